/*
 * Buffs allied players near the caster when cast. Each nearby player that Utils.canBeDamaged says
 * the caster cannot hurt gets a BATTLE_CRY_BUFF status, unless they already have one, and its
 * level follows the upgrade tier. From upgrade 2 the caster also gets a BATTLE_CRY_THREAT status.
 * Particles and sounds then play at eye height, a BukkitRunnable draws particle rings growing
 * outward from the cast spot for a few ticks, and the ability goes on cooldown.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BattleCry extends Ability {

    public BattleCry(Core plugin, Player player) {
        super(plugin, player);

        mId = "Battle Cry";
        mName = "Battle Cry";
        mShortName = "BCry";
        mClass = ClassType.WARRIOR;
        mManaCost = 5;
        mCooldown = 480;
        mCastable = true;
        mDescription = "Shouts with vigor to boost nearby ally's confidence within 12 blocks, grants allies 10% bonus Physical Damage and increasing Healing Received by 10% for 12 seconds.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;

        // The search box reaches 12 blocks each way horizontally but only 4 vertically, so allies
        // more than 4 blocks above or below the caster are not found.
        for(Entity e : player.getWorld().getNearbyEntities(player.getLocation(), 12, 4, 12)) {
            // An entity counts as an ally when the caster cannot damage it and it is a player, so
            // non-player entities never get the buff.
            if(!Utils.canBeDamaged(player, e) && e instanceof Player) {
                Player p = (Player) e;
                PlayerData pData = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
                TemporaryStatus status = mPlugin.mStatusManager.getStatus(p, TemporaryStatuses.BATTLE_CRY_BUFF);
                // A player who already has the buff keeps it unchanged, so recasting neither
                // extends its time nor raises its level.
                if(status == null) {
                    status = pData.addTemporaryStatus(TemporaryStatuses.BATTLE_CRY_BUFF);
                    status.mEntity = p;
                    status.mApplier = player;
                    status.mTime = 240;
                    // Upgrade level maps to buff level: 0 gives 1, 1 or 2 give 2, and 3 and above
                    // give 3.
                    int level = 1;
                    if(mUpgradeLevel >= 1) {
                        level = 2;
                        if(mUpgradeLevel >= 3) {
                            level = 3;
                        }
                    }
                    status.mLevel = level;
                    // run is called only after the target, applier, time and level have all been
                    // filled in.
                    status.run();
                }
            }
        }

        // The threat status goes to the caster alone, and no level is set on it here.
        if(mUpgradeLevel >= 2) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BATTLE_CRY_THREAT);
            status.mEntity = player;
            status.mTime = 240;
            status.run();
        }

        Location loc = player.getEyeLocation();
        World world = loc.getWorld();

        ParticleEffect.CRIT.display(player, 0, 0.1f, 0, 1f, 60, loc, 40);
        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 20, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.2f, 20, loc, 40);

        world.playSound(loc, Sound.ENTITY_VINDICATOR_CELEBRATE, 2, 0.85f);
        world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 2, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 2, 1.35f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 2, 0.7f);

        new BukkitRunnable() {
            // The ring centre is copied once when the task is made, so the rings stay where the
            // cast happened even if the caster moves.
            Location loc = player.getLocation();
            double radius = 0;
            @Override
            public void run() {
                // Each tick grows the radius by 0.9 twice and draws a 24-point ring, one point
                // every 15 degrees, at each size. After six ticks the radius is about 10.8, which
                // is past 10, so the task cancels.
                for(int j = 0; j < 2; j++) {
                    radius += 0.9;
                    for(double i = 0; i < 360; i += 15) {
                        double radian1 = Math.toRadians(i);
                        // The offset is added and then subtracted so that the one Location object
                        // serves as the centre for every point of the ring.
                        loc.add(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
                        ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.5f, 3, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.075f, 1, loc, 40);
                        ParticleEffect.FLAME.display(player, 0.2f, 0.2f, 0.2f, 0.065f, 3, loc, 40);
                        loc.subtract(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
                    }
                }
                if(radius >= 10) {
                    this.cancel();
                }
            }
        }.runTaskTimer(Core.getInstance(), 0, 1);
        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Battle Cry now also boosts your ally's Defense by 10%.", 1);
        upgrades.addUpgrade("The user of Battle Cry gains 15% Threat Generation for the duration of Battle Cry", 2);
        upgrades.addUpgrade("Battle Cry now boosts Healing Received by 30%", 1);
        return upgrades;
    }

}
