/*
 * Passive cleric bonus applied on every stats recalculation: armor grows by a share of resistance,
 * and higher upgrades add resistance and healing received.
 */
package me.Ralvimex.abilities.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;

import org.bukkit.entity.Player;

public class EnchantedRaiment extends Ability {

    public EnchantedRaiment(Core plugin, Player player) {
        super(plugin, player);
        mId = "Enchanted Raiment";
        mName = "Enchanted Raiment";
        mClass = ClassType.CLERIC;
        mDescription = "Gain Armor equal to 10% of your total Resistance.";
    }

    @Override
    public void onStatsCalculated(StatsCalculatedEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        double multiplier = mUpgradeLevel >= 1 ? 0.2 : 0.1;
        // Armor uses resistance before the second upgrade's bonus; with 100 resistance it gains
        // 10, or 20 after the first upgrade.
        data.mArmor += data.mResistance * multiplier;

        if(mUpgradeLevel >= 2) {
            // The cast truncates, so 103 resistance adds 25.
            int addtionalRes = (int) (data.mResistance / 4d);
            data.mResistance += addtionalRes;
            // Adds 15 to healing received; it sits inside the second-upgrade branch and is only
            // reached at level 3.
            if(mUpgradeLevel >= 3) data.mStats.put(Stat.HEALING_RECEIVED, data.getStat(Stat.HEALING_RECEIVED) + 15.0);
        }
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Gain Armor equal to 20% of your total Resistance stat instead.", 1);
        upgrades.addUpgrade("Every 4 points of Resistance grants you 1 additional point of resistance.", 2);
        upgrades.addUpgrade("Increases Healing Received by 15%", 1);
        return upgrades;
    }
}
