/*
 * Runs a charged area attack. cast() captures the main weapon, resets damage and radius, and
 * starts a per-tick task. That task shrinks mDamage, grows mRadius, draws a widening circle and
 * advances a boss-bar charge meter. When the ChargeBar reports completion, or the ability is
 * recast while charging, blast() puts the ability on cooldown, damages every damageable entity in
 * a box around the player with the current mDamage, and animates a ring out to mRadius. The
 * charging task, the recast handler and blast() share mRunnable, mUsedWeapon, mDamage and mRadius,
 * and aborting through the task's overridden cancel refunds mana and a charge and clears the
 * cooldown.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Manablast extends Ability
{

    /**
     * Holds the charging task only while a charge is in progress; a non-null value is what lets
     * onAbilityRecast fire the early blast, and every path that ends the charge sets it back to
     * null.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Weapon captured when the cast starts, so blast damage uses it even if the player swaps items
     * mid-charge; blast() clears it after use.
     */
    private RPGWeapon mUsedWeapon = null;

    /**
     * Both values are overwritten at the start of each cast (radius 4, damage 2), so these initial
     * values only matter before the first cast.
     */
    private double mRadius = 4;
    private double mDamage = 1.75;

    public Manablast(Core plugin, Player player)
    {
        super(plugin, player);

        mId = "Manablast";
        mName = "Manablast";
        mShortName = "MABL";

        // Cooldown in ticks: 20 * 13 = 260, which is 13 seconds at 20 ticks per second.
        mCooldown = 20 * 13;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 10;

        mDescription = "Slowly charges up mana for a large Manablast for 3 seconds, at base dealing 200% Magical Damage in 4 block radius. However it gains 2 radius and loses 10% magical damage every second for 3 seconds.";
        mNote = "While charging up, you can recast this ability to trigger Manablast early.";
    }

    private void blast(Player player, PlayerData data)
    {
        // The cooldown starts when the blast fires, not when charging begins, so time spent
        // charging does not count against it.
        putOnCooldown();

        //Can't let the player change items, so get the weapon now
        RPGWeapon weapon = mUsedWeapon;
        Location loc = player.getLocation();
        World world = loc.getWorld();
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.225F, 175, loc, 40);
        ParticleEffect.EXPLOSION_LARGE.display(player, 0, 0, 0, 0, 1, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15F, 60, loc, 40);
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5F, 1.55F);
        world.playSound(loc, Sound.ITEM_TOTEM_USE, 1.5F, 1.5F);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5F, 0.9F);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5F, 1.2F);

        //Damage mobs
        for (Entity e : loc.getWorld().getNearbyEntities(loc, mRadius, 4, mRadius))
        {
            // getNearbyEntities takes half-extents, so the box reaches mRadius in each horizontal
            // direction and 4 blocks up and down; without upgrades, after 60 charging ticks
            // mRadius is 4 + 6 = 10.
            if (Utils.canBeDamaged(player, e))
            {
                data.abilityMagicalDamage(weapon, mDamage, (LivingEntity)e);

                // From upgrade level 2, each damaged entity adjusts the cooldown by -10, matching
                // the upgrade text's 0.5 seconds per enemy hit.
                if (mUpgradeLevel >= 2)
                    mPlugin.mCooldowns.updateCooldown(player, this, -10);
            }
        }

        //Expanding ring out to the blast radius
        new BukkitRunnable()
        {
            // Ring state belongs to this animation: radius starts at 0 and loc is taken when
            // blast() runs, so the ring stays where the blast happened even if the player moves.
            double radius = 0;
            Location loc = player.getLocation();

            public void run()
            {
                // Draws up to three rings per tick, each 0.66 wider; with mRadius 4 the radii are
                // 0.66 to 1.98, then 2.64 to 3.96, and 4.62 on the third tick stops the task. The
                // check reads the mRadius field live.
                for (int j = 0; j < 3; j++)
                {
                    radius += 0.66;

                    for (int i = 0; i < 360; i += 10)
                    {
                        double radian = Math.toRadians(i);
                        // Location.add mutates loc in place, so the matching subtract below
                        // returns it to the centre before the next angle; without it the points
                        // would drift.
                        loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);

                        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.15F, 0.1F, 0.15F, 0.15F, 2, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.03F, 1, loc, 40);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.175F, 0.175F, 0.175F, 1, 1, loc, 40);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.175F, 0.175F, 0.175F, 1, 1, loc, 40);

                        loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    }

                    if (radius >= mRadius)
                    {
                        this.cancel();
                        break;
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // Cleared once the ring is scheduled; the ring task does not use the weapon.
        mUsedWeapon = null;
    }

    @Override
    public boolean onAbilityRecast()
    {
        // Acts only while charging. cancel() runs the overridden version, which refunds mana and
        // a charge and clears the cooldown; the mana and charge are taken back here. blast() then
        // sets the cooldown again, so this order matters.
        if (mRunnable != null)
        {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            mRunnable.cancel();
            mRunnable = null;
            data.updateMana(-mManaCost);
            mCharges -= 1;
            blast(mPlayer, data);
        }
        return false;
    }

    @Override
    public String cast()
    {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        mUsedWeapon = data.getMainWeapon();

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);

        Ability ability = this;
        // Charge length is 60 base ticks scaled by the weapon; ChargeBar drives the boss-bar
        // progress, and its nextTick() signals when the charge is complete.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(mUsedWeapon, 60), chargeBar);

        // Reset because the previous charge left mDamage and mRadius at their decayed and grown
        // values.
        mDamage = 2;
        mRadius = 4;

        // Rates per second; run() applies a twentieth of each per tick. Without upgrades, after 20
        // ticks mDamage = 2 - 0.1 = 1.9 and mRadius = 4 + 2 = 6. Level 1 lowers the loss to 0.06
        // and level 3 raises the gain to 2.5.
        double damageLoss = mUpgradeLevel >= 1 ? 0.06 : 0.1;
        double radiusGain = mUpgradeLevel >= 3 ? 2.5 : 2;

        mRunnable = new BukkitRunnable()
        {
            int t = 0;
            int barTime = 0;
            double rotation = 0;
            float pitch = 0.5F;

            // Used by every abort path (player offline, mBody set, recast): refunds the mana cost,
            // adds back a charge, clears the cooldown and resets the bar. Normal completion calls
            // super.cancel() to skip all of this.
            @Override
            public void cancel()
            {
                super.cancel();
                data.updateMana(mManaCost);

                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75F);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0);

                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4F, 0.4F, 0.4F, 0.06F, 30, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4F, 0.4F, 0.4F, 0.05F, 10, loc, 40);

                bar.reset();
                mCharges += 1;
                mPlugin.mCooldowns.removeCooldown(player, ability);

                mRunnable = null;
            }

            @Override
            public void run()
            {
                // Aborts with the refund when the player's data has a non-null mBody or the player
                // has logged off.
                if (data.mBody != null || !mPlayer.isOnline())
                {
                    this.cancel();
                    return;
                }

                Location loc = mPlayer.getLocation();

                // Plays a rising tone every second tick; pitch climbs 0.04 per play, so the 30th
                // play in 60 ticks is at 1.66.
                if (t % 2 == 0)
                {
                    loc.getWorld().playSound(loc, Sound.UI_TOAST_IN, 1.5F, pitch);
                    pitch += 0.04F;
                }

                t++;
                barTime = bar.getTime();
                rotation += 4;

                mDamage -= (damageLoss / 20);
                mRadius += (radiusGain / 20);

                Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);
                Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);

                // Markers sit on the current mRadius, 60 degrees apart and turned 4 degrees
                // further each tick, so the outline both spins and widens with the blast radius.
                for (int i = 0; i < 5; i++)
                {
                    double radian = FastMath.toRadians(i * 60 + rotation);
                    loc.add(FastMath.cos(radian) * mRadius, 0.1, FastMath.sin(radian) * mRadius);


                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, loc, 3);
                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, loc, 3);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.2F, 0.175F, 0.2F, 1, 6, loc, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.2F, 0.175F, 0.2F, 1, 6, loc, 40);

                    loc.subtract(FastMath.cos(radian) * mRadius, 0.1, FastMath.sin(radian) * mRadius);
                }

                // Completion uses BukkitRunnable's own cancel through super, which skips the
                // refunding override, then fires the blast with the decayed damage and grown
                // radius.
                if (bar.nextTick())
                {
                    super.cancel();
                    blast(player, data);
                    mRunnable = null;
                    bar.reset();
                }
            }
        };

        mRunnable.runTaskTimer(mPlugin, 0, 1);
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades()
    {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Deal 6% less magical damage per every second the spell is channeled instead.", 1);
        upgrades.addUpgrade("Reduce the cooldown of Manablast by 0.5 seconds for every enemy hit.", 2);
        upgrades.addUpgrade("Gain 2.5 range per second channeled instead.", 1);
        return upgrades;
    }
}
