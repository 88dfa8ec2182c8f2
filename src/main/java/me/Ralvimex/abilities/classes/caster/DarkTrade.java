/*
 * Mage ability whose cast() removes a share of the player's health, computed from the plugin's max
 * health and the upgrade level; getUpgrades() supplies the upgrade texts.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.player.PlayerData;

import org.bukkit.entity.Player;

public class DarkTrade extends Ability {

    public DarkTrade(Core plugin, Player player) {
        super(plugin, player);

        this.mId = "Dark Trade";
        this.mName = "Dark Trade";
        this.mShortName = "DrkTr";

        this.mClass = ClassType.MAGE;
        this.mCooldown = 80;
        this.mCastable = true;
        this.mDescription = "Lose 10% of your max HP and gain 10 mana over 5 seconds. For the duration of Dark Trade, healing taken is reduced by 80%.";
    }

    /** Run on activation.
     *
     * @return Error message or Null if successful
     */
    @Override
    public String cast() {

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        // Takes 10% of max health, or 15% from upgrade level 1, truncated by the int cast. A max
        // of 25 loses 2, and at level 0 any max below 10 gives 0, leaving health unchanged.
        int health = (int) (data.getMaxHealth() * (mUpgradeLevel >= 1 ? 0.15 : 0.1));

        // Bukkit's setHealth rejects negative values, so a loss that would reach or pass zero sets
        // health to exactly 0.
        if(mPlayer.getHealth() - health <= 0) {
            mPlayer.setHealth(0); return null;
        }

        mPlayer.setHealth(mPlayer.getHealth() - health);

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {

        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Lose 15% of your max HP instead, but gain 15 mana over 5 seconds.", 1);
        upgrades.addUpgrade("If you are below 20% of your max mana, you gain the mana from Dark Trade instantly.", 2);
        upgrades.addUpgrade("Dark Trade now reduces Healing Taken by 60% instead.", 1);

        return upgrades;
    }
}
