/*
 * Implements a short channelled wave aimed ahead of the player. cast() puts the ability on
 * cooldown and starts a per-tick task that shows particles and advances a boss-bar ChargeBar. When
 * the bar completes, castWave() damages and knocks back damageable living entities within about 70
 * degrees of the player's horizontal facing. While channelling, an ability cast event or a hotbar
 * slot change cancels the task through its overridden cancel, which refunds the mana cost and a
 * charge and removes the cooldown. castWave() also applies the upgrade mana refunds and draws an
 * expanding arc marking the hit area.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.Set;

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
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Repulsion extends Ability
{

    public Repulsion(Core plugin, Player player)
    {
        super(plugin, player);

        mId = "Repulsion";
        mName = "Repulsion";
        mShortName = "REPL";

        // 200 ticks, ten seconds at 20 ticks per second.
        mCooldown = 20 * 10;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 6;

        mDescription = "Channels for 0.75 seconds, then casts out a repulsion wave, dealing 100% magical damage and knocking back enemies.";
    }

    /**
     * Non-null only while channelling; the event handlers use it to abort the channel, and both
     * completion and cancel set it back to null.
     */
    private BukkitRunnable mRunnable = null;

    @Override
    public boolean onAbilityCast(AbilityCastEvent event)
    {
        // An ability cast while channelling aborts it through the refunding cancel override, so
        // mana, the charge and the cooldown are restored.
        if (mRunnable != null)
            mRunnable.cancel();

        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event)
    {
        // Changing the held slot aborts the channel the same way; the wave would otherwise still
        // use the weapon captured at cast time.
        if (mRunnable != null)
            mRunnable.cancel();

        return true;
    }

    private void castWave(Player player, PlayerData data, RPGWeapon weapon)
    {
        Location loc = player.getLocation();
        World world = loc.getWorld();

        // Horizontal facing as a unit vector; flattening it and the per-mob vector makes the cone
        // test ignore height.
        Vector playerDir = mPlayer.getEyeLocation().getDirection().setY(0).normalize();

        int mana = 0;
        // Upgrade 2 refund: one mana for each catalyst ability with a positive cooldown whose id
        // is absent from the player's cooldown set; below level 2 the count stays 0.
        if (mUpgradeLevel >= 2)
        {
            Set<String> cds = mPlugin.mCooldowns.getCooldowns(player);

            for (Ability ability : data.mAbilities.getAbilities())
            {
                if (ability.mWeapon == WeaponType.CATALYST && ability.mCooldown > 0 && !cds.contains(ability.mId))
                    mana++;
            }
        }
        data.updateMana(mana);

        // Half the weapon's attack range, used as the search cube's half-extent and the arc's
        // reach; for mAttackRange 8 it is 4 blocks on every axis.
        double range = weapon.mAttackRange / 2.0;

        // Knockback strength from upgrade level 1 on; otherwise KnockAway receives 0.
        float magnitude = mUpgradeLevel >= 1 ? 0.175F : 0;
        boolean hit = false;

        for (Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, e -> e instanceof LivingEntity))
        {
            LivingEntity entity = (LivingEntity)ent;

            if (Utils.canBeDamaged(player, entity))
            {
                // Vector from player to mob, flattened and normalized so its dot product with
                // playerDir is the cosine of the horizontal angle; 0.33 admits roughly 70.7
                // degrees either side.
                Vector toMobVector = entity.getLocation().toVector().subtract(mPlayer.getLocation().toVector()).setY(0).normalize();

                //If the mob is in front of the player by 70ish degrees ish
                if (playerDir.dot(toMobVector) > 0.33)
                {
                    Utils.KnockAway(loc, entity, magnitude);
                    data.abilityMagicalDamage(weapon, 1.0, entity);

                    // The hit flag limits the upgrade-3 refund of 4 mana to the first entity
                    // struck in a cast.
                    if (!hit && mUpgradeLevel >= 3)
                    {
                        hit = true;
                        data.updateMana(4.0);
                    }
                }
            }
        }

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.6F);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15F);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85F);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.175F, 35, loc, range);

        //Indicate knockback area
        new BukkitRunnable()
        {
            // Position fixed when the wave fires; on the first tick its direction is set to the
            // flattened facing, so pitch is 0 and the arc lies level, turned by yaw.
            Location loc = mPlayer.getLocation();
            double radius = 0;

            public void run()
            {
                if (radius == 0)
                    loc.setDirection(mPlayer.getLocation().getDirection().setY(0).normalize());

                // The arc widens 1.25 per tick; with range 4 it draws radii 1.25, 2.5, 3.75 and 5,
                // then stops because 5 >= range + 1.
                radius += 1.25;

                //x = radius * cos(degree), z = radius * sin(degree)
                for (double degree = 30; degree <= 150; degree += 10)
                {
                    // Thirteen points from 30 to 150 degrees form a 120-degree arc, rotated by the
                    // stored pitch and yaw before being offset from loc.
                    double radian1 = Math.toRadians(degree);

                    Vector vec = new Vector(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                    Location l = loc.clone().add(0, 0.1, 0).add(vec);

                    ParticleEffect.CRIT_MAGIC.display(player, 0.15F, 0.1F, 0.15F, 0.45F, 3, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.03F, 1, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.175F, 0.175F, 0.175F, 1, 12, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.175F, 0.175F, 0.175F, 1, 12, l, 40);
                }

                if (radius >= range + 1)
                    this.cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String cast()
    {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Weapon captured at cast start; it sets the channel length and is passed to castWave for
        // range and damage.
        RPGWeapon weapon = data.getMainWeapon();
        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.15F);
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.1F);

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);

        Ability ability = this;
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 15), chargeBar);

        mRunnable = new BukkitRunnable()
        {
            // Abort path shared by the event handlers and the offline or mBody check: refunds mana
            // and a charge, removes the cooldown set in cast(), resets the bar and clears
            // mRunnable.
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
                if (data.mBody != null || !mPlayer.isOnline())
                {
                    this.cancel();
                    return;
                }

                Location loc = player.getLocation();

                Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
                Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);

                // Completion calls BukkitRunnable's own cancel, skipping the refund, and clears
                // mRunnable before castWave so the handlers no longer cancel a finished channel.
                if (bar.nextTick())
                {
                    super.cancel();
                    bar.reset();
                    mRunnable = null;
                    castWave(player, data, weapon);
                }
            }
        };

        mRunnable.runTaskTimer(mPlugin, 0, 1);
        // The cooldown starts as the channel begins; an aborted channel removes it again in the
        // cancel override.
        putOnCooldown();
        return null;
    }


    @Override
    public AbilityUpgrade getUpgrades()
    {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increase the knock back effect of Repulsion.", 1);
        upgrades.addUpgrade("For every Catalyst ability not on cooldown, regain 1 mana on cast.", 2);
        upgrades.addUpgrade("Successfully hitting an enemy will give you back 4 mana. This only occurs once per cast.", 1);
        return upgrades;
    }
}
