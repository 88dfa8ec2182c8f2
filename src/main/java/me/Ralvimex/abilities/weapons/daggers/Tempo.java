/*
 * A passive dagger effect that reacts to damage events. When the main weapon is a dagger and the
 * hit is a melee crit, it works on one of two paths. If its own cooldown is free, it grants the
 * player a temporary buff, plays a chime, clears both weapon slot cooldowns one tick later and
 * starts its 80-tick cooldown. If it is on cooldown, level 2 instead shortens that cooldown by 5
 * ticks per crit. onAbilityDamage returns true on every path.
 */
package me.Ralvimex.abilities.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Tempo extends Ability {
    public Tempo(Core plugin, Player player) {
        super(plugin, player);
        mId = "Tempo";
        mName = "Tempo";
        mWeapon = WeaponType.DAGGER;
        mCooldown = 80;
        mDescription = "Critical hits on basic attacks with Daggers will reset your basic attack cooldowns, " +
                "and " + "causes your next basic attack with a Dagger within the next 3 seconds to deal 15% more Melee Damage.";
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        // The main weapon is checked for null before its type is read.
        if (weapon != null && weapon.mWeapon == WeaponType.DAGGER) {
            if (event.isCrit() && event.isMelee()) {
                // The cooldown is looked up by mId here, while the reduction below passes the
                // ability itself.
                if (!mPlugin.mCooldowns.isOnCooldown(mPlayer, mId)) {
                    // The buff lasts 60 ticks and stores the current upgrade level on the status.
                    TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.TEMPO_BUFF);
                    status.mTime = 60;
                    status.mLevel = mUpgradeLevel;
                    status.mEntity = player;
                    status.run();
                    player.getWorld().playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME,
                            1, 1);
                    // The slot reset is deferred by one tick so it runs after the handling of the
                    // current event rather than inside it.
                    new BukkitRunnable() {
                        public void run() {
                            data.setWeaponSlotCooldown(data.mMainHand, 0);
                            data.setWeaponSlotCooldown(data.mOffHand, 0);
                        }
                    }.runTaskLater(mPlugin, 1L);
                    putOnCooldown();
                } else if (mUpgradeLevel >= 2) {
                    // At 20 ticks per second, 5 ticks is 0.25 seconds. Sixteen crits during
                    // cooldown would clear the full 80 ticks.
                    mPlugin.mCooldowns.updateCooldown(player, this, -5);
                }
            }
        }
        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Your next basic attack deals 25% more damage instead.", 1);
        upgrades.addUpgrade("If your Dagger Basic attacks crit while Tempo is on cooldown," +
                " its cooldown " + "will be reduced by 0.25 seconds.", 2);
        upgrades.addUpgrade("Your next basic attack has 10% bonus Critical Strike Chance.",
                1);
        return upgrades;
    }
}
