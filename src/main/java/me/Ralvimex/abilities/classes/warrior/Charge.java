/*
 * Dashes the caster forward and damages whatever they pass through. The cast gives a small upward
 * hop, waits two ticks, then launches the caster along the look direction. It then starts a
 * per-tick sweep that damages and knocks away each damageable entity within 1.5 blocks, once per
 * charge. The sweep stops on landing, in liquid, on logout or at its tick limit, and the cooldown
 * starts at cast time, before the dash.
 */
package me.Ralvimex.abilities.classes.warrior;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Charge extends Ability {

    public Charge(Core plugin, Player player) {
        super(plugin, player);

        mId = "Charge";
        mName = "Charge";
        mShortName = "CRGE";
        mClass = ClassType.WARRIOR;
        mManaCost = 5;
        mCooldown = 220;
        mCastable = true;
        mDescription = "Dashes forth a decent distance, dealing 90% physical damage and knocking all enemies away from you that you intersect.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1, 2);
        world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.15f);
        // The upward hop comes first, and the dash velocity replaces it two ticks later.
        player.setVelocity(new Vector(0, 0.6, 0));
        // getDirection gives a fresh vector, so changing it leaves the caster's facing alone. The
        // launch adds 0.3 upward and scales the horizontal part: looking level toward negative Z,
        // (0, 0, -1) becomes (0, 0.3, -1.3), or (0, 0.3, -1.5) from upgrade 1.
        Vector dir = player.getLocation().getDirection();
        double magnitude = 1.3;
        if(mUpgradeLevel >= 1) {
            magnitude = 1.5;
        }
        dir.setY(dir.getY() + 0.3);
        dir.setX(dir.getX() * magnitude);
        dir.setZ(dir.getZ() * magnitude);
        // The dash waits two ticks after the hop, so the hop has already acted when the launch
        // velocity replaces it.
        new BukkitRunnable() {
            public void run() {
                player.setVelocity(dir);
                new BukkitRunnable() {
                    int t = 0;
                    // Set.add returns false for an entity already struck, so each target is
                    // damaged and knocked back at most once per charge.
                    Set<LivingEntity> hit = new HashSet<>();

                    public void run() {
                        t++;
                        Location loc = player.getLocation();
                        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0, 1, loc, 40);
                        ParticleEffect.FLAME.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40);
                        for(Entity entity : player.getNearbyEntities(1.5, 1.5, 1.5)) {
                            if(Utils.canBeDamaged(player, entity)) {
                                LivingEntity le = (LivingEntity) entity;
                                if(hit.add(le)) {
                                    DamageInfo info = new DamageInfo();
                                    info.entity = le;
                                    info.weapon = weapon;
                                    // The first multiplier gives the 90% in the description, and
                                    // the second is zero.
                                    info.multipliers = new double[] {0.90, 0};
                                    if(mUpgradeLevel >= 3) {
                                        // From upgrade 3 the hit uses threat multiplier 3; below
                                        // that, the field is left as DamageInfo sets it.
                                        info.threatMultiplier = 3;
                                    }
                                    data.abilityDamage(info);
                                    // The knockback pushes away from where the caster is on this
                                    // tick, not from where the dash began.
                                    Utils.KnockAway(player.getLocation(), le, 0.5F);
                                }
                            }
                        }
                        // The first tick is skipped because the player may still be on the ground.
                        // Landing or entering liquid ends the sweep. It also ends if the caster goes offline,
                        // or once it has lasted as long as the cooldown.
                        if(!player.isOnline() || t >= mCooldown
                                || (t >= 2 && (player.isOnGround() || player.getLocation().getBlock().isLiquid()))) {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }
        }.runTaskLater(mPlugin,2);
        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increases the dash distance of Charge slightly.", 1);
        upgrades.addUpgrade("Charge refunds 2 mana on the first enemy hit.", 2);
        upgrades.addUpgrade("Charge now has a 300% threat multiplier.", 1);
        return upgrades;
    }
}
