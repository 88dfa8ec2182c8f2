/*
 * Counts the player's active cooldowns that belong to catalyst abilities, then shortens every
 * cooldown. It then applies an INSIGHT_DAMAGE status whose level depends on that count. The count
 * is taken before Insight puts itself on cooldown, so Insight's own new cooldown is not included.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;

public class Insight extends Ability {
    public Insight(Core plugin, Player player) {
        super(plugin, player);
        mId = "Insight";
        mName = "Insight";
        mShortName = "INS";
        mCooldown = 700;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 10;
        mDescription = "On cast, gain 5% Ability Damage per Catalyst Ability that is on cooldown when Insight is activated, and immediately reduce all cooldowns by 2 seconds. Insight lasts for 5 seconds.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        int cooldowns = 0;

        // Counted before the reduction, so abilities whose cooldown the reduction ends still add
        // to the bonus.
        for (String cdId : mPlugin.mCooldowns.getCooldowns(player)) {
            Ability abil = mPlugin.mAbilityManager.getAbility(cdId, player);
            if (abil.mWeapon == WeaponType.CATALYST)
                cooldowns++;
        }

        // 40 matches the 2 seconds in the description at 20 ticks per second, and 80 matches 4
        // seconds.
        int reduction = mUpgradeLevel >= 2 ? 80 : 40;
        // A negative amount shortens all of the player's cooldowns.
        mPlugin.mCooldowns.updateCooldowns(player, -reduction, false);
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        TemporaryStatuses statuses = TemporaryStatuses.INSIGHT_DAMAGE;
        TemporaryStatus status = data.addTemporaryStatus(statuses);
        status.mEntity = player;
        // 100 or 200 ticks, which is 5 or 10 seconds.
        status.mTime = mUpgradeLevel >= 3 ? 200 : 100;
        // For example, three catalyst cooldowns give level 3, or level 6 from upgrade level 1 on.
        status.mLevel = mUpgradeLevel >= 1 ? cooldowns * 2 : cooldowns;
        // Started only after entity, time and level are set, so the status runs with its final
        // values.
        status.run();
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Gain 10% Ability Damage per Catalyst Ability that is on cooldown instead.", 1);
        upgrades.addUpgrade("Reduce all cooldowns by 4 seconds instead.", 2);
        upgrades.addUpgrade("Increase the buff duration to 10 seconds.", 1);
        return upgrades;
    }
}
