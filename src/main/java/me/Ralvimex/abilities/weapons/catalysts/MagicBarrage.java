/*
 * Catalyst ability that locks onto the first damageable entity along the player's line of sight
 * within 16 blocks, charges up behind a boss bar, then fires homing missiles at it. cast() does
 * the ray search and starts a per-tick charge task, held in mRunnable. When the ChargeBar
 * finishes, that task hands off to a second task that calls launchBolt every few ticks, and each
 * bolt runs its own per-tick task that steers, draws particles and deals damage on contact.
 * onAbilityCast and onItemHeld cancel mRunnable, and its overridden cancel gives back the charge
 * and the cooldown, but only while charging, because the field is cleared once firing starts.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/*
  MAGIC BARRAGE - Targets the enemy you're looking at and fires 2 Magic Missiles, each dealing 70% magical damage to the enemy hit. This ability has 2 charges.
  Upgrade 1: Shoot 3 magic missiles instead.
  Upgrade 2: Increases the max amount of charges from 2 to 3.
  Upgrade 3: Magic Barrage fires 25% faster.
*/

public class MagicBarrage extends Ability
{
    /**
     * Holds only the charge-up task, and is set to null when charging ends either way, so the
     * firing and bolt tasks cannot be cancelled through it.
     */
    private BukkitRunnable mRunnable = null;

    public MagicBarrage(Core plugin, Player player)
    {
        super(plugin, player);
        mId = "Magic Barrage";
        mName = "Magic Barrage";
        mShortName = "MBar";

        mCooldown = 120;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 5;
        // Base-tier charges; refreshAbilityProperties overwrites both values according to the
        // upgrade level.
        mMaxCharges = 2;
        mCharges = 2;

        mDescription = "Targets the enemy you're looking at and fires 2 Magic Missiles, each dealing 70% magical damage to the enemy hit. This ability has 2 charges.";
    }

    @Override
    public void refreshAbilityProperties()
    {
        // Current charges are reset to the new maximum as well, so every refresh refills all
        // charges.
        if (mUpgradeLevel >= 2)
        {
            mMaxCharges = 3;
            mCharges = 3;
        }
        else
        {
            mMaxCharges = 2;
            mCharges = 2;
        }
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event)
    {
        // Cancelling goes through the overridden cancel in cast(), so a cast event during the
        // charge-up returns the charge and clears the cooldown.
        if (mRunnable != null)
            mRunnable.cancel();

        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event)
    {
        // Switching the held item during the charge-up interrupts it the same way, with the same
        // refund.
        if (mRunnable != null)
            mRunnable.cancel();

        return true;
    }

    private void launchBolt(LivingEntity target, Player player, PlayerData data, RPGWeapon weapon, double maxDist)
    {
        // Random launch angle between -45 and 225 degrees, so successive bolts leave in different
        // directions before homing in.
        double radian1 = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));
        // The spawn point is 1.2 blocks above the feet and 0.5 blocks behind the player; setY(0)
        // keeps the look pitch from moving it.
        Location loc = player.getLocation().add(0, 1.2, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));

        Vector vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2); //attack orb's direction
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

        // The launch vector is set to length 1.5, and the 0.55 cap below shortens it on the first
        // step whenever it is still longer than that.
        vec = vec.normalize().multiply(1.5);
        Vector finalVec = vec;

        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.15f);
        world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1, 1.2f);

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);

        // Homing strength grows as the target gets closer. With maxDist 16 and the target 10
        // blocks away: 0.08 + (1 - 10/20) * 0.4 = 0.28. At 0 blocks it is 0.48, and from 20 blocks
        // on it stays 0.08.
        double arcCurve = 0.08 + Math.max(0, 1 - (loc.distance(target.getLocation()) / (maxDist + 4))) * 0.4;
        final double finalArcCurve = arcCurve;

        new BukkitRunnable()
        {
            // The bolt's position is the centre of this 1-block box, which is shifted by dir on
            // each step and also serves as the hit area.
            BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;
            Vector dir = finalVec.clone();
            int iterations = 0;

            public void run()
            {
                t++;
                boolean cancel = false;

                // Three sub-steps per tick, so a bolt moves up to 1.65 blocks per tick and hits
                // are checked at each sub-step.
                for (int i = 0; i < 3; i++)
                {
                    Location l = box.getCenter().toLocation(loc.getWorld());

                    // On its 31st tick the bolt ends before moving, giving at most 30 ticks or 90
                    // steps of flight.
                    if (t > 30)
                    {
                        cancel();
                        break;
                    }

                    // Steers toward a point 1 block above the target's feet, weighted by
                    // finalArcCurve, so nearer targets pull the bolt harder.
                    dir.add(Utils.getDirectionTo(target.getLocation().add(0, 1, 0), l).multiply(finalArcCurve));

                    // Caps the step length at 0.55 blocks.
                    if (dir.length() > 0.55)
                        dir.normalize().multiply(0.55);

                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.045f, 1, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1, 3, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1, 3, l, 40);

                    // Any damageable living entity touching the box takes the hit, not only the
                    // locked target; only the first such entity is damaged.
                    for (Entity ent : l.getWorld().getNearbyEntities(box, (e) -> e instanceof LivingEntity))
                    {
                        LivingEntity entity = (LivingEntity) ent;

                        if (!Utils.canBeDamaged(player, entity))
                            continue;

                        data.abilityMagicalDamage(weapon, 0.70, entity);

                        world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.2f);
                        world.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.0f);

                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                        // cancel() only stops future runs, so the flag is needed to leave the
                        // sub-step loop in this run.
                        cancel();
                        cancel = true;
                        break;
                    }

                    box.shift(dir);

                    if (cancel)
                        break;
                }

                if (t >= 100)
                    cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String cast()
    {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);
        LivingEntity target = null;
        boolean cancel = false;

        // Ray search: 32 steps of 0.5 blocks covers 16 blocks, which matches the maxDist of 16
        // passed to launchBolt.
        for (int i = 0; i < 32; i++)
        {
            loc.add(dir);

            // The first entity near the current ray point that canBeDamaged accepts becomes the
            // target.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5))
            {
                if (Utils.canBeDamaged(player, e))
                {
                    target = (LivingEntity) e;
                    cancel = true;
                    break;
                }
            }

            if (cancel)
                break;

            // A solid block ends the search, so entities behind walls are not found.
            if (loc.getBlock().getType().isSolid())
            {
                loc.subtract(dir);
                break;
            }
        }

        // Returns the message before any task or cooldown is set up.
        if (target == null)
            return "No target found...";

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]",
                BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);

        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);

        Ability ability = this;
        // The charge time comes from Utils.getScaledChargeTime, using a base of 15 and the main
        // weapon.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 15), chargeBar);

        World world = player.getWorld();
        loc = player.getEyeLocation();

        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.1f);

        LivingEntity finalTarget = target;

        mRunnable = new BukkitRunnable()
        {
            // Overridden so that any interruption of the charge-up, whether from this task or from
            // onAbilityCast or onItemHeld, calls updateMana with the mana cost, adds one charge
            // back, removes the cooldown and clears mRunnable.
            @Override
            public void cancel()
            {
                super.cancel();
                data.updateMana(mManaCost);

                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.0f);

                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.060f, 30, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);

                bar.reset();
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }

            public void run()
            {
                // Stop if the player is dead or offline, or the target is gone
                if (data.mBody != null || !mPlayer.isOnline() || finalTarget.isDead() || !finalTarget.isValid())
                {
                    cancel();
                    return;
                }

                Location loc = player.getLocation().add(0, 1, 0);
                Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc, 3);
                Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc, 3);

                if (bar.nextTick()) // ticks bar and returns true when charging finishes
                {
                    // super.cancel() skips the overridden refund because the charge completed;
                    // clearing mRunnable keeps later cast or item-held events from reaching the
                    // firing task.
                    super.cancel();
                    bar.reset();
                    mRunnable = null;

                    new BukkitRunnable()
                    {
                        int t = 0;
                        // Ticks between bolts: 8, or 6 from upgrade 3, which is the 25% faster
                        // rate (6 / 8 = 0.75).
                        int rate = mUpgradeLevel >= 3 ? 6 : 8;
                        int casts = 0;

                        public void run()
                        {
                            // t starts at 0 and drops to -1 on the first tick, so the first bolt
                            // fires at once; with rate 8 the next one fires 8 ticks later.
                            t--;

                            if (data.mBody != null || !mPlayer.isOnline() || finalTarget.isDead() || !finalTarget.isValid())
                            {
                                cancel();
                                return;
                            }

                            if (t <= 0)
                            {
                                t = rate;
                                casts++;
                                launchBolt(finalTarget, player, data, weapon, 16);

                                // Stops after two bolts, or three from upgrade 1.
                                if (casts >= (mUpgradeLevel >= 1 ? 3 : 2))
                                    cancel();
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }
            }
        };

        // The charge task starts in the same call that puts the ability on cooldown, and that
        // cooldown is only lifted again if the charge-up is cancelled.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();

        // null after a successful start, in contrast to the message string returned when no target
        // is found.
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades()
    {
        // Registers the three upgrade descriptions in order; their effects come from the
        // mUpgradeLevel checks in refreshAbilityProperties and in the firing task.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Shoot 3 magic missiles instead.", 1);
        upgrades.addUpgrade("Increases the max amount of charges from 2 to 3.", 2);
        upgrades.addUpgrade("Magic Barrage fires 25% faster.", 1);
        return upgrades;
    }
}
