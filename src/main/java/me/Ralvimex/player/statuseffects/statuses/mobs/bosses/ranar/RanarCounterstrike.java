/*
 * Makes a boss parry ability hits and answer with a spinning area strike. While the status is
 * active, onTick keeps showing sweep particles. onAbilityDamaged zeroes the incoming hit, plays
 * parry effects and calls cyclonicStrike. cyclonicStrike damages and knocks back everyone nearby,
 * cancels this status, and then starts a separate per-tick task that draws the swirl.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.ranar;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class RanarCounterstrike extends TemporaryStatus {
/**
 * Gives each swing sound a pitch between 0.7 and 1.2.
 */
private final Random RANDOM = new Random();
	
	public RanarCounterstrike(Core plugin) {
		super(plugin, "Ranar's Counterstrike");
		mLinkedStatus = TemporaryStatuses.RANAR_COUNTSTRIKE;
	}
	
	/**
	 * Hits are dealt at once. Only the circle of particles is spread over later ticks.
	 */
	public void cyclonicStrike() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		
		// Without entity data the boss has no damage source, so nothing happens at all, not even
		// the cancel.
		if(data != null) {
			World world = mEntity.getWorld();
			
			double range = 4;
			// Every living target within 4 blocks of the boss is hit once, with the same
			// multipliers and a knock-away strength of 0.25.
			for(LivingEntity target : Utils.targetsInRange(mEntity, mEntity.getLocation(), range)) {
				MetadataUtils.checkOnceThisTick(mPlugin, target, "MobAbilityMetakey");
				
				data.abilityDamage(new DamageInfo()
	    				.target(target)
	    				.multipliers(new double[] {1.5, 0.0}));
				Utils.KnockAway(mEntity.getLocation(), target, 0.25f);
			}
			
			// The status is cancelled before the visual task is scheduled. The visual keeps
			// running on its own afterwards.
			this.cancel();
			
			new BukkitRunnable() {
	            double rotation = 0;
	            double radius = range - 0.5;
	            // The centre is read once, when the task is created, so the swirl stays where the
	            // boss stood at the moment of the strike.
	            Location loc = mEntity.getLocation();
	            double y = 0;

	            @Override
	            public void run() {
	                boolean sound = false;

	                // Two 15° steps per tick means 24 steps, or 12 ticks, reach 360°. The 1 +
	                // sin(y) term makes each point rise and fall between 0 and 2 blocks above the
	                // centre.
	                for (int i = 0; i < 2; i++) {
	                    double radian = Math.toRadians(rotation);
	                    loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
	                    ParticleEffect.SWEEP_ATTACK.display(mEntity, (float) 0.2, (float) 0.2, (float) 0.2, 0, 3, loc, 40);
	                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, (float) 0.2, (float) 0.2, (float) 0.2, 0.1f, 2, loc, 40);
	                    ParticleEffect.CRIT.display(mEntity, (float) 0.3, (float) 0.3, (float) 0.3, 0.4f, 15, loc, 40);

	                    // The flag is reset on every run, so the sounds play once per tick, on
	                    // that tick's first step.
	                    if (!sound) {
	                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.7f + RANDOM.nextFloat() * 0.5f);
	                        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.7f + RANDOM.nextFloat() * 0.5f);
	                        sound = true;
	                    }

	                    // Undoes the offset so that loc is back at the centre before the next
	                    // angle is added.
	                    loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
	                    rotation += 15;
	                    y += 0.15;

	                    if (rotation >= 360) {
	                        this.cancel();
	                        break;
	                    }
	                }
	            }
			}.runTaskTimer(me.Ralvimex.Core.getInstance(), 0, 1);
		}
	}
	
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		// Both damage parts are set to zero, which negates the entire hit that triggered the
		// counter.
		event.setMagicalDamage(0);
		event.setPhysicalDamage(0);
		
		Location loc = mEntity.getLocation();
		World world = loc.getWorld();
		
		loc.add(0, 1.25, 0);
		
		ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.5f, 0.5f, 0.5f, 1.0f, 8, loc, 40);
		ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 40, loc, 40);
		
		world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1, 0.75f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
		
		loc.add(loc.getDirection().multiply(2));
		
		cyclonicStrike();
		
		return true;
	}

	@Override
	public void onApply() {
		Location loc = mEntity.getLocation();
		World world = loc.getWorld();
		
		world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.1f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 0.95f);
	}
	
	@Override
	public void onTick(int tick) {
		ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.6f, 0.5f, 0.6f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
	}
}
