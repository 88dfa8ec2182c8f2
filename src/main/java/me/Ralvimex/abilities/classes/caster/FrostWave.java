/*
 * Channels a frost cone. cast shows a boss bar, puts the ability on cooldown and starts a per-tick
 * runnable, held in mRunnable, that advances a ChargeBar while spawning particles. When the bar
 * completes, the runnable stops itself without a refund and calls castWave, which damages and
 * slows damageable living entities in a horizontal cone and draws an expanding arc of particles.
 * Casting another ability, switching the held item, going offline or having mBody set cancels the
 * channel through its overridden cancel, which refunds mana, a charge and the cooldown.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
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
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FrostWave extends Ability {

	/**
	 * Holds the pending channel task, or null when there is none. The event hooks cancel the
	 * channel through this field, so it is cleared however the channel ends.
	 */
	private BukkitRunnable mRunnable = null;

	public FrostWave(Core plugin, Player player) {
		super(plugin, player);
		this.mId = "Frost Wave";
		this.mName = "Frost Wave";
		this.mShortName = "FrWav";
		this.mClass = ClassType.MAGE;
		this.mManaCost = 6;
		this.mCooldown = 240;
		this.mCastable = true;
		this.mDescription = "Channel for 1.5 seconds and send out a cone of frost that deals 110% magical damage to targets and reduces their total Movement Speed by 20% for 4 seconds.";
		this.mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown. Using a Scythe or Spear will give Frost Wave a range of 5.";
	}

	private void castWave(Player player, PlayerData data, RPGWeapon weapon) {
		Location loc = player.getLocation();
		World world = loc.getWorld();
		Vector playerDir = this.mPlayer.getEyeLocation().getDirection().setY(0).normalize();
		// Catalysts reach two thirds of their attack range, so 9 becomes 5.94, while other weapons
		// use 5. statusLevel becomes 2 from upgrade level 2, and statusTime becomes 120 instead of
		// 80 from upgrade level 1.
		double range = weapon.mWeapon == WeaponType.CATALYST ? weapon.mAttackRange * 0.66 : 5.0;
		int statusLevel = this.mUpgradeLevel >= 2 ? 2 : 1;
		int statusTime = this.mUpgradeLevel >= 1 ? 120 : 80;

		// The search box reaches range along each axis, so its corners extend past range; the cone
		// test below then narrows the set.
		for(Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, (e) -> {return e instanceof LivingEntity;})) {
			LivingEntity entity = (LivingEntity) ent;
			if(!Utils.canBeDamaged(player, entity)) continue;
			// Both vectors are horizontal unit vectors, so their dot product is the cosine of the
			// angle between them, and 0.33 admits roughly 70 degrees on each side of the facing.
			// An entity straight above or below the player normalizes a zero vector to NaN and
			// fails the test.
			Vector toMobVector = entity.getLocation().toVector().subtract(this.mPlayer.getLocation().toVector()).setY(0).normalize();
			// Only hit targets inside the horizontal cone in front of the player
			if(playerDir.dot(toMobVector) > 0.33) {
				data.abilityMagicalDamage(weapon, 1.1, entity);
				EntityData eData = this.mPlugin.mEntityManager.getEntityData(entity);
				if(eData != null) {
					TemporaryStatus status = this.mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.FROST_WAVE_SLOW);
					// An existing slow keeps whichever timer and level is larger, so a weaker
					// recast never shortens or weakens it.
					if(status != null) {
						status.mTime = Math.max(status.mTime, statusTime);
						status.mLevel = Math.max(statusLevel, status.mLevel);
						status.onApply();
					}else {
						status = eData.addTemporaryStatus(TemporaryStatuses.FROST_WAVE_SLOW);
						status.mLevel = statusLevel;
						status.mTime = statusTime;
						status.mApplier = this.mPlayer;
						status.mEntity = entity;
						status.run();
					}
				}
			}
		}

		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.6f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.3f);
		world.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1.0f, 1.3f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.85f);

		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.175f, 35, loc, range);
		new BukkitRunnable() {

			// The animation captures the player's position once. On the first tick its direction
			// is flattened, which sets pitch to zero so the X rotation leaves the arc level.
			Location loc = FrostWave.this.mPlayer.getLocation();
			double radius = 0.0;
			@Override
			public void run() {
				if(this.radius == 0) {
					this.loc.setDirection(FrostWave.this.mPlayer.getLocation().getDirection().setY(0).normalize());
				}
				// Each tick the arc grows by 1.5 blocks and draws 11 points from 50 to 130
				// degrees. With range 5 it draws at radii 1.5, 3, 4.5 and 6, then stops because 6
				// reaches range plus one.
				this.radius += 1.5;
				for(double degree = 50.0; degree <= 130.0; degree += 8.0) {
					double radian1 = Math.toRadians(degree);
					Vector vec = new Vector(Math.cos(radian1) * this.radius, 0.1, Math.sin(radian1) * this.radius);
					vec = VectorUtils.rotateXAxis(vec, -this.loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, this.loc.getYaw());
					Location l = this.loc.clone().add(0.0, 0.1, 0.0).add(vec);
					ParticleEffect.CRIT_MAGIC.display(player, 0.15f, 0.1f, 0.15f, 0.45f, 3, l, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.05f, 1.0f, 0.03f, 2, l, 40);
					ParticleEffect.SNOWBALL.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 4, l, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f), 0.175f, 0.175f, 0.175f, 1.0f, 12, l, 40);
				}
				if(this.radius >= range + 1.0)
					this.cancel();
			}

		}.runTaskTimer(this.mPlugin, 0, 1);
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Cancelling goes through the overridden cancel, so casting another ability during the
		// channel refunds this one.
		if(this.mRunnable != null)
			this.mRunnable.cancel();
		return true;
	}

	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		if(this.mRunnable != null)
			this.mRunnable.cancel();
		return true;
	}

	@Override
	public String cast() {
		Player player = this.mPlayer;
		PlayerData data = this.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();

		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + this.mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[] {});
		chargeBar.setVisible(true);
		chargeBar.setProgress(0.0);
		chargeBar.addPlayer(player);
		Ability ability = this;
		// Upgrade level 3 lowers the base charge time passed to getScaledChargeTime from 30 to 20
		// before the weapon scales it.
		ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, this.mUpgradeLevel >= 3 ? 20 : 30), chargeBar);

		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.15f);
		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.1f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.0f, 1.2f);

		this.mRunnable = new BukkitRunnable() {

			int t = 0;

			// Interrupting the channel refunds the mana and the cooldown
			@Override
			public void cancel() {
				// Stops the task before refunding. The mCharges increment and removeCooldown undo
				// the cooldown set when the channel started.
				super.cancel();
				data.updateMana(FrostWave.this.mManaCost);
				Location loc = player.getLocation().add(0.0, 1.0, 0.0);
				loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.75f);
				loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.0f);
				ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				bar.reset();
				FrostWave.this.mCharges++;
				FrostWave.this.mPlugin.mCooldowns.removeCooldown(player, ability);
				FrostWave.this.mRunnable = null;
			}

			@Override
			public void run() {
				this.t++;
				// The channel continues only while mBody is null and the player is online;
				// otherwise this.cancel refunds everything.
				if(data.mBody == null && FrostWave.this.mPlayer.isOnline()) {
					Location loc = player.getLocation().add(0.0, 1.0, 0.0);
					ParticleEffect.CLOUD.display(player, 0.5f, 0.5f, 0.5f, 0.0f, 1, loc, 40);
					ParticleEffect.SNOWBALL.display(player, 0.5f, 0.5f, 0.5f, 0.075f, 2, loc, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.4f, 0.4f, 0.4f, 1.0f, 2, loc, 40);
					if(bar.nextTick()) {
						// Completion calls super.cancel instead of the override so no refund
						// happens. It clears mRunnable before castWave so a later ability cast
						// cannot cancel and refund a finished channel.
						super.cancel();
						bar.reset();
						FrostWave.this.mRunnable = null;
						FrostWave.this.castWave(player, data, weapon);
					}
				}else
					this.cancel();
			}

		};
		this.mRunnable.runTaskTimer(this.mPlugin, 0, 1);
		// The cooldown starts together with the channel, so the override's removal is what makes
		// an interrupted cast free.
		this.putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Frost Wave's slow now lasts for 6 seconds.", 1);
		upgrades.addUpgrade("Frost Wave now also reduces the target's Resistance by 20%.", 2);
		upgrades.addUpgrade("Reduces the cast time of Frost Wave by 0.5 seconds.", 1);
		return upgrades;
	}

}
