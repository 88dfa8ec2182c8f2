/*
 * Implements a cleric ward. cast() traces the caster's gaze for the first non-spectator player the
 * caster cannot damage, falls back to the caster, and hands that player to barrier(). barrier()
 * refuses with a message while the target carries the prevent status. Otherwise it turns a magical
 * damage roll into an absorption status, adds the prevent status and plays effects. It then starts
 * a short spiral animation around the target and puts the ability on cooldown.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Barrier extends Ability {

    private double mSavedAbsorption = -1;
    private BukkitRunnable mRunnable = null;

    public Barrier(Core plugin, Player player) {
        super(plugin, player);
        mId = "Barrier";
        mName = "Barrier";
        mShortName = "BRIR";
        mClass = ClassType.CLERIC;
        mManaCost = 8;
        mCooldown = 140;
        mCastable = true;
        mDescription = "Select an ally and enshroud them with a barrier that " +
                "is worth 250% magical damage and lasts for 7 seconds. The target " +
                "cannot be targeted again by other Barriers for 30 seconds once applied. " +
                "Not targeting a player will instead target yourself.";
        mNote = "Using a Sword will give Heal a range of 10.";
    }

    /**
     * Returns a refusal message or null. The cooldown is set only at its end, so a refused cast
     * starts no cooldown.
     */
    private String barrier(Player caster, Player player, RPGWeapon weapon, PlayerData data) {
        PlayerData pData = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        TemporaryStatus barrierPrevent = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.BARRIER_PREVENT);
        // The remaining time is mTime divided by 20 ticks per second, so 300 ticks left reads as
        // 15 seconds.
        if(barrierPrevent != null) return "You cannot apply Barrier to this player for another " + barrierPrevent.mTime / 20 + " seconds...";

        World world = caster.getWorld();
        Location loc = caster.getLocation();

        DamageInfo info = new DamageInfo();
        info.weapon = weapon;
        // The second multiplier slot is 2.5, or 3.5 with the first upgrade; generateDamage fills
        // resultingMagicalDamage from it together with the weapon and the ability damage stat.
        info.multipliers = new double[]{0, mUpgradeLevel >= 1 ? 3.5 : 2.5};
        info.extraStats = data.getStat(Stat.ABILITY_DAMAGE);
        data.generateDamage(info);

        double absorption = info.resultingMagicalDamage;
        // 140 ticks is 7 seconds; the second upgrade raises it to 200 ticks, 10 seconds.
        int duration = mUpgradeLevel >= 2 ? 200 : 140;

        TemporaryStatus status = pData.addTemporaryStatus(TemporaryStatuses.BARRIER_ABSORPTION);
        status.mAbsorption = absorption;
        status.mTime = duration;
        status.mEntity = player;

        // With the third upgrade, mLevel carries a second roll at multiplier 1 from the main
        // weapon, without the ability damage stat; otherwise it is -1.
        if(mUpgradeLevel >= 3) {
            info = new DamageInfo();
            info.weapon = data.getMainWeapon();
            info.multipliers = new double[]{0, 1};
            data.generateDamage(info);

            status.mLevel = info.resultingMagicalDamage;
        } else status.mLevel = -1;

        status.run();

        // The prevent status is added on every successful barrier, self-casts included, and lasts
        // 500 ticks, 25 seconds.
        status = pData.addTemporaryStatus(TemporaryStatuses.BARRIER_PREVENT);
        status.mTime = 500;
        status.mEntity = player;
        status.run();

        // Caster-side effects and the message naming the caster happen only when the target is
        // someone else; a self-cast gets the plain message and the single set of effects below.
        if(!player.getUniqueId().equals(caster.getUniqueId())) {
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 2);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.5f);
            world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
            ParticleEffect.SPELL.display(caster, 0.4f, 0.4f, 0.4f, 1, 25, loc, 40);
            ParticleEffect.SPELL_INSTANT.display(caster, 0.4f, 0.4f, 0.4f, 1, 35, loc, 40);
            ParticleEffect.REDSTONE.display(caster, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1), 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
            FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&6[&e+" + absorption + " Absorption \u2764 from " + caster.getName() + "&6]"));
        } else FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&6[&e+" + absorption + " Absorption \u2764&6]"));


        // Effects at the target's position, played for every successful barrier.
        loc = player.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 2);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.5f);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
        ParticleEffect.SPELL.display(caster, 0.4f, 0.4f, 0.4f, 1, 25, loc, 40);
        ParticleEffect.SPELL_INSTANT.display(caster, 0.4f, 0.4f, 0.4f, 1, 35, loc, 40);
        ParticleEffect.REDSTONE.display(caster, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1), 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);

        // Spiral animation: five points 72 degrees apart on a 1.25-block circle that turns 8
        // degrees per tick and rises 0.18333 blocks per tick, so it ends after about 15 ticks at
        // 2.75 blocks.
        new BukkitRunnable() {
            int t = 0;
            double radius = 0;
            double rotation = 0;
            double y = 0;
            public void run() {
                t++;
                rotation += 8;
                // Read again each tick so the spiral follows the target as it moves.
                Location loc = player.getLocation().subtract(0, 0.5, 0);
                y += 0.18333333333333332;
                if(y <= 0) y = 2.75f;

                for(double i = 0; i < 360; i+=72) {
                    double radian1 = FastMath.toRadians((rotation + i));
                    // The offset is added and then subtracted back, so the same loc serves all
                    // five points.
                    loc.add(FastMath.cos(radian1) * 1.25, y, FastMath.sin(radian1) * 1.25);
                    ParticleEffect.SPELL_INSTANT.display(caster, 0.05f, 0.05f, 0.05f, 0, 1, loc, 40);
                    ParticleEffect.SPELL.display(caster, 0.05f, 0.05f, 0.05f, 0, 2, loc, 40);
                    ParticleEffect.REDSTONE.display(caster, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1), 0.1f, 0.1f, 0.1f, 1, 2, loc, 40);
                    loc.subtract(FastMath.cos(radian1) * 1.25, y, FastMath.sin(radian1) * 1.25);
                }

                if(y >= 2.75) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();

        return null;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);

        // The loop runs two 0.5-block steps per block of range, so a sword's 10 reaches 10 blocks.
        double range = weapon.mWeapon == WeaponType.SWORD ? 10 : weapon.mAttackRange * 1.5;
        Player target = null;
        boolean cancel = false;

        List<Location> points = new ArrayList<>();

        // With an attack range of 4 the range is 6, giving 12 steps of 0.5 blocks; every step is
        // saved in points for the trail.
        for(int i = 0; i < range * 2; i++) {
            loc.add(dir);

            points.add(loc.clone());

            // The 1-block box skips the caster and anything the caster could damage, so only
            // players outside spectator mode whom the caster cannot damage are picked.
            for(Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
                if(player.getUniqueId().equals(e.getUniqueId()) || Utils.canBeDamaged(player, e)) continue;
                if(!(e instanceof Player)) continue;
                else {
                    Player p = (Player) e;
                    if(p.getGameMode() != GameMode.SPECTATOR) {
                        target = p;
                        cancel = true;
                        break;
                    }
                }
            }

            if(cancel) break;

            if(loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }

        // The trail is drawn only when another player was found; the fallback self-cast shows no
        // trail.
        if(target != null) {
            for(Location l : points) {
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, l, player);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, l, 40);
            }
            return barrier(player, target, weapon, data);
        } else {
            return barrier(player, player, weapon, data);
        }
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increases the Barrier\u2019s strength to 350% magical damage.", 1);
        upgrades.addUpgrade("Barrier now lasts for 10 seconds.", 2);
        upgrades.addUpgrade("When the Barrier expires, the target gets healed " +
                "for 175% magical damage over 5 seconds.", 1);
        return upgrades;
    }
}
