/*
 * Implements a charged spear thrust. cast() opens a boss-bar charge and starts a per-tick task,
 * kept in mRunnable, that draws conjuring particles until the ChargeBar completes, then sweeps a
 * 9-block line along the caster's facing and damages each enemy in it once. Casting another
 * ability or switching held items calls the task's overridden cancel(), which refunds the mana,
 * restores a charge and removes the cooldown that cast() sets right after scheduling. A completed
 * thrust stops through super.cancel(), so nothing is refunded.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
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

public class HolyThrust extends Ability {

	/**
	 * The active conjure task, or null; both the completion path and cancel() set it back to null.
	 */
	private BukkitRunnable mRunnable = null;

	public HolyThrust(Core plugin, Player player) {
		super(plugin, player);
		mId = "Holy Thrust";
		mName = "Holy Thrust";
		mShortName = "HThr";
		mClass = ClassType.CLERIC;
		mManaCost = 5;
		mCooldown = 180;
		mCastable = true;
		mDescription = "Conjures a spear of light for 1.25 seconds. Afterwards, thrusts it forward 9 blocks, dealing 145% magical damage and piercing through targets.";
		mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown.";
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		//Cancels channel if a different ability is casted
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		//Cancels channel if hand items are switched
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();
		//Creates the boss bar
		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#fffeb5") + "[" + Utils.getColor("#ffe770") + "Conjuring " + mName + "..." + Utils.getColor("#fffeb5") + "]", BarColor.WHITE, BarStyle.SEGMENTED_10);
		chargeBar.setVisible(true);
		chargeBar.setProgress(0.0);
		chargeBar.addPlayer(player);

		// The base conjure time is 25 ticks (1.25 s at 20 ticks/s), or 15 ticks (0.75 s) at
		// upgrade level 1 or higher, before weapon scaling.
		int channel = Utils.getScaledChargeTime(weapon, (mUpgradeLevel >= 1 ? 15 : 25));

		// Kept so the anonymous runnable can pass the ability, not itself, to removeCooldown.
		Ability ability = this;
		ChargeBar bar = new ChargeBar(channel, chargeBar);

		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.5f);
		world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.2f);
		world.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.6f);

		mRunnable = new BukkitRunnable() {
			int t = 0;
			float pitch = 0.25f;
			// Interrupt path: refunds mManaCost, plays the fizzle effects, resets the bar, adds
			// back the charge and clears the cooldown.
			@Override
			public void cancel() {
				super.cancel();
				data.updateMana(mManaCost);
				Location loc = player.getLocation().add(0, 1, 0);
				loc.getWorld().playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.5f, 0);
				loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0);
				loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0);
				ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 25, loc, 40);
				ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				bar.reset();
				mCharges++;
				mPlugin.mCooldowns.removeCooldown(player, ability);
				mRunnable = null;
			}

			@Override
			public void run() {
				t++;
				// Unlike Heal there is no second player to check; a non-null mBody or the caster
				// logging off cancels with a refund.
				if (data.mBody != null || !mPlayer.isOnline()) {
					cancel();
					return;
				}
				Location ploc = player.getLocation().add(0, 1, 0);

				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f), 0.4f, 0.4f, 0.4f, 1f, 1, ploc, 40);
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.15f), 0.4f, 0.4f, 0.4f, 1f, 1, ploc, 40);
				Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 252, 105, 0.4, 0.4, 0.4, ploc, 1);
				Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 254, 181, 0.4, 0.4, 0.4, ploc, 1);

				// On completion super.cancel() ends the task without running the refunding
				// override, then the thrust is resolved in this same tick.
				if (bar.nextTick()) {
					super.cancel();
					bar.reset();
					mRunnable = null;
					//Deals damage to Enemies in front of the player
					DamageInfo info = new DamageInfo();
					info.weapon = weapon;
					// The first multiplier is zero and the second is 1.45, the 145% magical damage
					// in the description.
					info.multipliers = new double[] {0.0, 1.45};
					info.extraStats = data.getStat(Stat.ABILITY_DAMAGE);
					if (mUpgradeLevel >= 3) {
						// 2.25 is 1 + 1.25, the 125% additional threat named in the third upgrade.
						info.threatMultiplier = 2.25;
					}

					ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 12, player.getLocation(), 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.75f, 50, player.getLocation(), 40);
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.15f);
					world.playSound(player.getLocation(), Sound.ENTITY_SHULKER_SHOOT, 1f, 1.25f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 1.3f);
					// The spear starts 1.1 blocks above the feet and follows the direction the
					// caster faces when the charge ends, not at cast time.
					Location loc = player.getLocation().add(0, 1.1, 0);
					Vector dir = loc.getDirection().normalize();
					boolean hit = false;
					Set<LivingEntity> hits = new HashSet<>();
					// 27 steps of 0.3333 blocks give the 9-block reach: 27 × 0.3333 ≈ 9.0.
					for (int i = 0; i < 27; i++) {
						loc.add(dir.clone().multiply(0.3333));
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 1, loc, 40);
						ParticleEffect.END_ROD.display(player, 0.2f, 0.2f, 0.2f, 0.05f, 1, loc, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f), 0.2f, 0.2f, 0.2f, 1f, 2, loc, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.15f), 0.2f, 0.2f, 0.2f, 1f, 2, loc, 40);

						Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 252, 105, 0.8, 0.8, 0.8, loc, 2);
						Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 254, 181, 0.8, 0.8, 0.8, loc, 2);

						// Each step searches a box of half-width 0.5; boxes of neighbouring steps
						// overlap, so the hits set ensures each entity is damaged only once while
						// the thrust still pierces through every enemy in line.
						for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
							if (Utils.canBeDamaged(player, e)) {
								LivingEntity entity = (LivingEntity) e;
								if (hits.add(entity)) {
									info.entity = entity;
									data.abilityDamage(info);
									if (mUpgradeLevel >= 2) {
										EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
										if (eData != null) {
											// At upgrade level 2 the weakness status gets mTime
											// 80, matching the 4 seconds in the upgrade text at 20
											// ticks per second, and is started at once; a null
											// status from addTemporaryStatus is left alone.
											TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.HOLY_THRUST_WEAKNESS);
											if (status != null) {
												status.mTime = 80;
												status.mApplier = player;
												status.mEntity = entity;
												status.run();
											}
										}
									}
									// The hit flag limits the impact burst and sounds to the first
									// entity struck.
									if (!hit) {
										ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.75f, 50, loc, 40);
										ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.GLOWSTONE_DUST, (byte) 0), 0f, 0f, 0f, 0.35f, 40, loc, 40);
										loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
										loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
										loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1f, 1f);
										hit = true;
									}
								}
							}
						}
					}
					// loc has advanced through all 27 steps, so the sweep marks the end of the
					// thrust.
					ParticleEffect.SWEEP_ATTACK.display(player, 0.3f, 0.3f, 0.3f, 0f, 5, loc, 40);
				}
			}

		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		// The cooldown starts as soon as the task is scheduled; the task's cancel() removes it if
		// the conjure is interrupted.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Reduces the conjure time by 0.5 seconds.", 1);
		upgrades.addUpgrade("Enemies hit deal 10% less Physical and Magical Damage for 4 seconds. This debuff does not stack.", 2);
		upgrades.addUpgrade("Holy Thrust now generates 125% additional threat.", 1);
		return upgrades;
	}
}
