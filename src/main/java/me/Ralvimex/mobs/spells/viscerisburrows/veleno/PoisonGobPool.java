/*
 * Keeps a poison pool alive at the gob's landing spot, drawing the cloud every tick and hitting
 * each target within 4 blocks once every 20 ticks. Its lifetime doubles in phase 2.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

class PoisonGobPool extends BukkitRunnable {
	int t = 0;
	/**
	 * Supplies the pool centre (descent.loc) and, through its fall, the spell's boss, plugin and
	 * data.
	 */
	final PoisonGobDescent descent;
	
	PoisonGobPool(PoisonGobDescent descent) {
		this.descent = descent;
	}
	
	@Override
	public void run() {
		// Damage and poison everyone in the pool once per second
		if (this.t % 20 == 0) {
			for (LivingEntity entity : Utils.targetsInRange(this.descent.fall.spell.mBoss, this.descent.loc, 4)) {
				MetadataUtils.checkOnceThisTick(this.descent.fall.spell.mPlugin, entity, "MobAbilityMetakey");
				this.descent.fall.spell.mData.damage(entity, 0, 40, false);
				this.descent.fall.spell.mData.abilityDamage(new DamageInfo().target(entity).multipliers(1.5, 0));
				VelenoBoss.applyPoison(this.descent.fall.spell.mPlugin, entity, this.descent.fall.spell.mBoss);
			}
		}
		++this.t;
		ParticleEffect.REDSTONE.display(this.descent.fall.spell.mBoss, new Particle.DustOptions(Color.fromRGB(0, 200, 0), 1.5f), 2, 0.1f, 2, 1, 14, this.descent.loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(this.descent.fall.spell.mBoss, 2, 0.1f, 2, 0.05f, 12, this.descent.loc, 40);
		ParticleEffect.SMOKE_LARGE.display(this.descent.fall.spell.mBoss, 2, 0.1f, 2, 0.1f, 5, this.descent.loc, 40);
		ParticleEffect.REDSTONE.display(this.descent.fall.spell.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 2, 2.5f, 2, 1, 15, this.descent.loc, 40);
		// At one run per tick, 500 ticks gives pulses at t = 0, 20, ..., 480, which is 25 pulses;
		// phase 2's 1000 ticks gives 50.
		if (this.t >= (this.descent.fall.spell.mPhase2 ? 1000 : 500)) {
			cancel();
		}
	}
	
}
