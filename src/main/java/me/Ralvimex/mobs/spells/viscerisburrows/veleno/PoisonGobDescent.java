/*
 * Drops a poison gob from 70 blocks above a target's spot and draws a green marker column there
 * while it falls. On landing it bursts for area damage and poison, can spawn an add, and hands off
 * to a lingering PoisonGobPool. Each run lowers the gob 2 blocks in quarter-block steps, and it
 * reads the spell and the target through the PoisonGobFall that created it.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.rpg.RPGAI;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

class PoisonGobDescent extends BukkitRunnable {
	/**
	 * Ticks run so far; after 100 the descent stops even if it never landed.
	 */
	int t = 0;
	/**
	 * Current gob position; after landing it sits on top of the struck block, and PoisonGobPool
	 * reads it as the pool centre, so it must not move afterwards.
	 */
	Location loc;
	/**
	 * Target position captured at creation, so the gob does not follow the target after that.
	 */
	Location ogLoc;
	final World world;
	final PoisonGobFall fall;
	
	PoisonGobDescent(PoisonGobFall fall, World world) {
		this.fall = fall;
		this.world = world;
		this.loc = this.fall.target.getLocation().add(0, 70, 0);
		this.ogLoc = this.fall.target.getLocation();
	}
	
	@Override
	public void run() {
		++this.t;
		ParticleEffect.REDSTONE.display(this.fall.spell.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 1, 0.1f, 1, 1, 3, this.ogLoc, 40);
		ParticleEffect.SMOKE_LARGE.display(this.fall.spell.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 1, 0.1f, 1, 0.05f, 2, this.ogLoc, 40);
		Location l = this.ogLoc.clone();
		for (int i = 0; i < 30; ++i) {
			l.add(0, 0.5, 0);
			ParticleEffect.REDSTONE.display(this.fall.spell.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.1f, 0.1f, 0.1f, 1, 1, l, 40);
		}
		// Drop the gob in quarter-block steps until it lands near the target's height
		for (int i = 0; i < 8; ++i) {
			this.loc.subtract(0, 0.25, 0);
			// Landing needs a solid block no more than 2 blocks above the marked height (or below
			// it), so solid blocks higher up, such as a ceiling, are passed through. Starting 70
			// above at 2 blocks per tick, the gob reaches that 2-block band after 34 ticks.
			if (this.loc.getBlock().getType().isSolid() && this.loc.getY() - this.ogLoc.getY() <= 2) {
				// cancel only stops later runs; the rest of this tick, including the trail effects
				// after the loop, still runs at the landing spot.
				cancel();
				this.loc.setY(this.loc.getBlock().getY() + 1.1);
				ParticleEffect.ITEM_CRACK.display(this.fall.spell.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0, 0, 0, 0.3f, 125, this.loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(this.fall.spell.mBoss, 0, 0, 0, 0.2f, 75, this.loc, 40);
				ParticleEffect.SMOKE_LARGE.display(this.fall.spell.mBoss, 0, 0, 0, 0.2f, 50, this.loc, 40);
				ParticleEffect.EXPLOSION_HUGE.display(this.fall.spell.mBoss, 0, 0, 0, 0.1f, 1, this.loc, 40);
				this.world.playSound(this.loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.8f);
				this.world.playSound(this.loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.5f, 0.6f);
				this.world.playSound(this.loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1.5f, 0.8f);
				this.world.playSound(this.loc, Sound.ENTITY_SPIDER_STEP, 1.5f, 0.8f);
				if (this.fall.spell.mMob != null) {
					// Spawn the add with the boss's AI, then restore the mob's own AI
					RPGMobBoss boss = (RPGMobBoss)this.fall.spell.mBoss.getMetadata("MobRPGBossMetakey").get(0).value();
					RPGAI old = this.fall.spell.mMob.mAI;
					this.fall.spell.mMob.mAI = boss.mAI;
					this.fall.spell.mMob.spawnMob(this.loc, 0.6);
					// Putting the old AI back means later spawns of this mob use their own AI
					// again.
					this.fall.spell.mMob.mAI = old;
				}
				for (LivingEntity entity : Utils.targetsInRange(this.fall.spell.mBoss, this.loc, 7)) {
					MetadataUtils.checkOnceThisTick(this.fall.spell.mPlugin, entity, "MobAbilityMetakey");
					this.fall.spell.mData.abilityDamage(new DamageInfo().target(entity).multipliers(1.5, 0));
					VelenoBoss.applyPoison(this.fall.spell.mPlugin, entity, this.fall.spell.mBoss);
				}
				new PoisonGobPool(this).runTaskTimer(this.fall.spell.mPlugin, 0, 1);
				break;
			}
		}
		this.world.playSound(this.loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1, 0.8f);
		ParticleEffect.EXPLOSION_LARGE.display(this.fall.spell.mBoss, 0, 0, 0, 0, 1, this.loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(this.fall.spell.mBoss, 0.5f, 0.5f, 0.5f, 0.1f, 25, this.loc, 40);
		ParticleEffect.ITEM_CRACK.display(this.fall.spell.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.5f, 0.5f, 0.5f, 0.1f, 12, this.loc, 40);
		ParticleEffect.REDSTONE.display(this.fall.spell.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.6f, 0.6f, 0.6f, 1, 10, this.loc, 40);
		if (this.t >= 100) {
			cancel();
		}
	}
	
}
