/*
 * Shows a cleric barrier as pale yellow dust and instant-spell particles at chest height on every
 * tick. When it expires at a level above zero, it plays a burst of sounds and particles. It then
 * adds a barrier-healing status to the same entity, lasting 5 × 20 = 100 ticks, and starts it. The
 * level is passed on, so the healing matches the barrier's strength.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;

public class BarrierAbsorption extends TemporaryStatus {
	public BarrierAbsorption(Core plugin) {
		super(plugin, "Barrier");
		mLinkedStatus = TemporaryStatuses.BARRIER_ABSORPTION;
	}
	
	@Override
	public void onTick(int tick) {
		Location loc = mEntity.getLocation().add(0, 1, 0);
		ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1), (float) 0.4, (float) 0.4, (float) 0.4, 1.0f, 3, loc, 40);
		ParticleEffect.SPELL_INSTANT.display(mEntity, (float) 0.4, (float) 0.4, (float) 0.4, 0.0f, 2, loc, 40);
		
	}
	
	@Override
	public void onExpire() {
		// At level 0 the barrier ends quietly and no healing follows.
		if(mLevel > 0) {
			World world = mEntity.getWorld();
			
			world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.5f);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2f);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.75f, 2f);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_HURT, 0.75f, 1.4f);
			
			Location loc = mEntity.getLocation().add(0, 1, 0);
			ParticleEffect.END_ROD.display(mEntity, (float) 0.4, (float) 0.4, (float) 0.4, 0.05f, 15, loc, 40);
			ParticleEffect.SPELL_INSTANT.display(mEntity, (float) 0.4, (float) 0.4, (float) 0.4, 1.0f, 40, loc, 40);
			ParticleEffect.VILLAGER_HAPPY.display(mEntity, (float) 0.4, (float) 0.4, (float) 0.4, 1.0f, 40, loc, 40);
			
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
			// The returned status is set up by hand before run(), with the level, duration and
			// entity copied from this barrier.
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BARRIER_HEALING);
			
			status.mLevel = mLevel;
			// Uses 20 ticks per second, so 5 seconds is 100 ticks.
			status.mTime = 5 * 20;
			status.mEntity = mEntity;
			status.run();
		}
	}
}
