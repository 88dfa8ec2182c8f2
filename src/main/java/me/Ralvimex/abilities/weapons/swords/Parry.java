/*
 * Opens a short parry window on cast and reduces the next attack from a damager in front of the
 * player during it. cast() sets mCounter and starts a per-tick particle task that closes the
 * window after 10 or 14 ticks, or once the flag is consumed. onAbilityDamaged consumes the flag on
 * a frontal hit and cuts both damage types to 40%. From upgrade level 1 it also stores a timed
 * bonus status in mStatus, which onAbilityDamage ends on the player's next non-melee ability hit.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Parry extends Ability {

    /**
     * True only while the parry window is open; cast() sets it, and both a successful parry and
     * the window task clear it.
     */
    private boolean mCounter = false;
    /**
     * The status granted by the last successful parry, or null once it has been used or none was
     * granted.
     */
    private TemporaryStatus mStatus = null;

    public Parry(Core plugin, Player player) {
        super(plugin, player);
        mId = "Parry";
        mName = "Parry";
        mShortName = "PRY";
        mCooldown = 140;
        mWeapon = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 3;
        mDescription = "Causes you to deflect the next incoming attack in the next 0.5 seconds, negating 60% of the damage.";
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        // The damage bonus is consumed by the next non-melee ability hit
        if (this.mStatus != null && this.mStatus.mTime > 0 && !event.isMelee()) {
            // The cancel is deferred one tick so the status is still in place for the rest of this
            // damage event's handling. The runnable keeps its own reference because mStatus is
            // cleared right after, and clearing mStatus also stops further hits from scheduling
            // another cancel.
            new BukkitRunnable() {
                TemporaryStatus status = mStatus;
                @Override
                public void run() {
                    status.cancel();
                }
            }.runTaskLater(mPlugin, 1);
            this.mStatus = null;
        }
        return true;
    }

    @Override
    public boolean onAbilityDamaged(AbilityDamageEvent event) {
        if (this.mCounter) {
            Player player = mPlayer;
            Vector dir = player.getEyeLocation().getDirection().normalize();
            // Direction from the player's chest height to the damager; a dot product above 0.4
            // means the damager lies within about 66 degrees of where the player looks. Attacks
            // from outside that cone are taken in full and leave the window open.
            Vector toMobVector = event.getDamager().getLocation().toVector().subtract(player.getLocation().add(0, 1.25, 0).toVector()).normalize();
            if (dir.dot(toMobVector) > 0.4) {
                // Keeping 40% negates 60%: a hit of 10 physical and 5 magical becomes 4 and 2.
                event.setMagicalDamage(event.getMagicalDamage() * 0.4);
                event.setPhysicalDamage(event.getPhysicalDamage() * 0.4);

                Location loc = player.getLocation();
                World world = loc.getWorld();
                loc.add(0, 1.25, 0);
                // Effects appear one block in front of the chest along the player's view.
                loc.add(loc.getDirection());

                ParticleEffect.SWEEP_ATTACK.display(player, 0.5f, 0.5f, 0.5f, 1f, 8, loc, 40.);
                ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 40, loc, 40.);

                world.playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1, 1.25f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);

                loc.add(loc.getDirection().multiply(2));

                // Consuming the flag makes the window task cancel on its next tick and lets only
                // one attack be parried per cast.
                this.mCounter = false;

                if (Parry.this.mUpgradeLevel >= 1) {
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    this.mStatus = data.addTemporaryStatus(TemporaryStatuses.PARRY_DAMAGE_BONUS);
                    this.mStatus.mEntity = player;
                    // 100 ticks, five seconds at 20 ticks per second.
                    this.mStatus.mTime = 5 * 20;
                    this.mStatus.run();

                    if (Parry.this.mUpgradeLevel >= 3) {
                        // At level 3 the remaining cooldown is moved by -60, which the upgrade
                        // text describes as 3 seconds.
                        mPlugin.mCooldowns.updateCooldown(mPlayer, this, -60);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String cast() {
        Player player = mPlayer;

        this.mCounter = true;

        Location loc = player.getLocation();
        World world = loc.getWorld();
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.1f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 0.95f);

        // Parry window in ticks
        final int window = Parry.this.mUpgradeLevel >= 2 ? 14 : 10;

        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                // t is incremented before the check, so a window of 10 closes on the tenth run.
                ++t;
                Location loc = player.getLocation();

                loc.add(0, 1.25, 0);
                loc.add(loc.getDirection());

                ParticleEffect.SWEEP_ATTACK.display(player, 0.5f, 0.5f, 0.5f, 1f, 2, loc, 40.);

                // Ends when the window has elapsed or when a parry already consumed mCounter;
                // clearing the flag again covers the timeout case.
                if (t >= window || !mCounter) {
                    cancel();
                    mCounter = false;
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Successful parries will grant you Retaliate, which will cause your next ability within the next 5 seconds to deal 30% more ability damage.", 1);
        upgrades.addUpgrade("Parry now has a parry window of 0.7 seconds.", 2);
        upgrades.addUpgrade("Successfully parrying an attack will reduce Parry's cooldown by 3 seconds.", 1);
        return upgrades;
    }
    
}
