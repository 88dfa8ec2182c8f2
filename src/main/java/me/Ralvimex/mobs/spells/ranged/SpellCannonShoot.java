/*
 * A mob ranged spell that launches a barrier falling block at the caster's current target like a
 * cannonball, then explodes where it lands and damages every target within four blocks. run()
 * gates firing with mCooldown, which is cleared after mRate ticks, optionally slows the caster,
 * and either fires at once or after a charge lasting mChargeTime ticks. shootArrow spawns the
 * projectile and starts a per-tick timer that draws a particle trail and resolves the impact using
 * the caster's EntityData stats.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellCannonShoot extends SpellBaseRange {

	public int mRate, mChargeTime;
	public boolean mCooldown = false, mSlow = true;
	public DamageRange mPhysicalRange, mMagicalRange;

	/**
	 * With a null par nothing is read, so mRate and mChargeTime stay 0 and both damage ranges stay
	 * null. "rate" and "charge_time" are required keys; a missing "slow" keeps true, and a missing
	 * damage type becomes a 0 to 0 range.
	 */
	public SpellCannonShoot(Core plugin, LivingEntity caster, JsonObject par) {
		super(plugin, caster, par);
		mId = "cannon_shoot";
		if (par != null) {
			JsonObject parameters = par.get("ability_parameters").getAsJsonObject();
			mRate = parameters.get("rate").getAsInt();
			mChargeTime = parameters.get("charge_time").getAsInt();

			if (parameters.has("slow"))
				mSlow = parameters.get("slow").getAsBoolean();

			JsonObject damageValues = par.get("damage_values").getAsJsonObject();

			if (damageValues.has("physical_damage"))
				mPhysicalRange = new DamageRange(damageValues.getAsJsonObject("physical_damage").get("min").getAsInt(), damageValues.getAsJsonObject("physical_damage").get("max").getAsInt());
			else
				mPhysicalRange = new DamageRange(0.0, 0.0);

			if (damageValues.has("magical_damage"))
				mMagicalRange = new DamageRange(damageValues.getAsJsonObject("magical_damage").get("min").getAsInt(), damageValues.getAsJsonObject("magical_damage").get("max").getAsInt());
			else
				mMagicalRange = new DamageRange(0.0, 0.0);
		}
	}

	public void shootArrow(LivingEntity target) {
		World world = mEntity.getWorld();
		Vector dir = Utils.getDirectionTo(target.getLocation(), mEntity.getLocation());
		FallingBlock fallingBlock = mEntity.getWorld().spawnFallingBlock(mEntity.getLocation().add(0, 1, 0), Bukkit.createBlockData(Material.BARRIER));
		fallingBlock.setDropItem(false);
		fallingBlock.setHurtEntities(false);
		fallingBlock.addScoreboardTag("RemoveOnEnableTag");
		fallingBlock.setInvulnerable(true);
		// Scaling the direction by 1.3 and adding 0.3 upward gives the block an arc rather than a
		// flat line.
		fallingBlock.setVelocity(dir.multiply(1.3).add(new Vector(0, 0.3, 0)));

		Location loc = fallingBlock.getLocation();
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5F, 1, loc, 40);
		ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40);
		ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.175F, 100, loc, 40);
		ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.175F, 30, loc, 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 3, 0.85F);
		world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 3, 1.4F);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 3, 0.85F);

		new BukkitRunnable() {
			// Stats are fetched once when the timer is created, so the damage uses the caster's
			// stats at launch, not at impact.
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

			@Override
			public void run() {
				Location loc = fallingBlock.getLocation().add(0, 0.5, 0);

				ParticleEffect.CRIT.display(mEntity, 0.15F, 0.15F, 0.15F, 0.1F, 7, loc, 40);
				ParticleEffect.FLAME.display(mEntity, 0.15F, 0.15F, 0.15F, 0.1F, 5, loc, 40);

				// Landing triggers a single damage roll that is applied to every target in range.
				if (fallingBlock.isOnGround()) {
					double rand = Math.random();
					// Math.random returns a value in [0, 1), so the crit chance is about 10
					// percent.
					boolean crit = rand <= 0.1;
					int physicalDamage = mPhysicalRange.getMeleeDamage(1, data.getStat(Stat.PHYSICAL_DAMAGE) / 100.0, 0, crit, 0);
					int magicalDamage = mMagicalRange.getMeleeDamage(1, data.getStat(Stat.MAGICAL_DAMAGE) / 100.0, 0, crit, 0);
					for (LivingEntity entity : Utils.targetsInRange(mEntity, loc, 4)) {
						MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
						data.damage(entity, physicalDamage, magicalDamage, crit);
						Utils.KnockAway(loc, entity, 0.25F);
					}

					ParticleEffect.EXPLOSION_LARGE.display(mEntity, 2, 2, 2, 0, 12, loc, 40);
					ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.175F, 100, loc, 40);
					ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.175F, 30, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.135F, 40, loc, 40);
					world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 3, 0.85F);
					world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 3, 0.755F);

					// Cancelling before removal stops this timer from running again on a removed
					// block.
					this.cancel();
					fallingBlock.remove();
				} else if (!fallingBlock.isValid() || fallingBlock.isDead()) {
					this.cancel();
					fallingBlock.remove();
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);

		// When farEnough returns false for the target, the slowness applied in run is lifted as
		// soon as the shot is fired.
		if (!farEnough(target))
			mEntity.removePotionEffect(PotionEffectType.SLOW);
	}

	@Override
	public void run() {
		// The flag is set before the reset is scheduled, so any call within the next mRate ticks
		// does nothing.
		if (!mCooldown && canRun()) {
			mCooldown = true;
			new BukkitRunnable() {

				@Override
				public void run() {
					mCooldown = false;
				}

			}.runTaskLater(mPlugin, mRate);
			// The target is captured here, so a charged shot still goes at the target chosen when
			// charging began.
			Creature creature = (Creature) mEntity;
			LivingEntity target = creature.getTarget();

			if (mChargeTime <= 0) {
				if (mSlow)
					mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate + 5, 100));
				shootArrow(target);
			} else {
				if (mSlow)
					mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mChargeTime + 5, 100));
				new BukkitRunnable() {

					int t = 0;

					@Override
					public void run() {
						// t is incremented before the check, so with mChargeTime 20 the shot fires
						// on the 20th run of this timer.
						t++;

						// If the caster dies or is removed mid-charge, the charge is dropped and
						// no shot fires.
						if (!mEntity.isValid() || mEntity.isDead()) {
							this.cancel();
						} else {
							ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.1F, 3, creature.getLocation(), 40);

							if (t >= mChargeTime) {
								cancel();
								shootArrow(target);
							}
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);
			}
		}
	}

	@Override
	public int cooldownTicks() {
		return mRate;
	}
}
