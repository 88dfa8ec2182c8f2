/*
 * Performs a bare-handed melee swing on an arm-swing animation, but only when the player is not
 * casting, has no main weapon and holds nothing in the main hand. A 10-tick task held in mRunnable
 * acts as a swing lockout: while it is pending, further swings are ignored, and it clears the
 * field itself when it fires. The hit check steps a point forward from 1.5 blocks above the feet
 * and damages only the first damageable entity it meets.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class UnhandedMelee extends Ability {
    /**
     * Non-null only while the lockout task is pending; the task resets it to null, which
     * re-enables swinging.
     */
    private BukkitRunnable mRunnable = null;

    public UnhandedMelee(Core plugin, Player player) {
        super(plugin, player);
        mId = "Auto Attack (Unhanded)";
        mName = mId;
        mShortName = mId;
        mCooldown = 0;
        mVisible = false;
        mDescription = "Unhanded Melee";
    }

    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (!data.mCasting) {
            if (data.getMainWeapon() == null) {
                // A swing during the lockout window does nothing, so bare-handed attacks happen at
                // most once per 10 ticks.
                if (mRunnable == null) {
                    if (player.getInventory().getItemInMainHand().getType() == Material.AIR) {
                        mRunnable = new BukkitRunnable(){
                            @Override
                            public void run() {
                                mRunnable = null;
                            }
                        };
                        // Scheduled before the hit scan, so the lockout applies whether or not
                        // anything is hit.
                        mRunnable.runTaskLater(mPlugin, 10);

                        boolean hit = false;

                        World world = player.getWorld();
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1f, 1.3f);
                        Location loc = player.getLocation().add(0, 1.5, 0);
                        Vector dir = loc.getDirection();
                        // Separate from loc so that l can be advanced while loc only supplies the
                        // look direction.
                        Location l = player.getLocation().add(0, 1.5, 0);
                        // Six steps of 0.5 blocks give a reach of 3 blocks from the starting
                        // point.
                        for (int i = 0; i < 6; i++) {
                            l.add(dir.clone().multiply(0.5));

                            // The cast below relies on Utils.canBeDamaged rejecting anything that
                            // is not a LivingEntity; otherwise it would throw ClassCastException.
                            for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5)) {
                                if (!Utils.canBeDamaged(player, e)) {
                                    continue;
                                }
                                LivingEntity entity = (LivingEntity) e;

                                // Physical multiplier: 1 normally, 0.55 when dual wielding, or
                                // 0.65 when dual wielding with the Ambidextrous ability; magical
                                // is 0 and no weapon is passed.
                                data.abilityDamage(null, new double[] {data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55): 1, 0}, entity, 2, 0.02, true);
                                hit = true;

                                ParticleEffect.CRIT.display(0, 0, 0, 0.65f, 15, l, 40);
                                world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1f, 1.15f);
                                break;
                            }

                            // The inner break only leaves the entity loop, so this stops the
                            // forward scan after the first hit.
                            if (hit) {
                                break;
                            }
                        }
                    }

                }
            }
        }

        return true;
    }
}
