/*
 * Fires bow auto attacks in two ways: by drawing and releasing, or by a quick swing. onTick lazily
 * starts a per-tick task while a bow is the main weapon and tears it down otherwise. That task
 * counts draw ticks while the hand is raised, shows progress on a boss bar or a title meter, and
 * on release fires with a force that grows with draw time. onAnimate fires a fixed-force quickshot
 * when the bow's item cooldown is over and the cast event is not cancelled. Both paths go through
 * fireAutoAttack, which launches the arrow, fires ArrowAutoAttackCastEvent, scales the arrow's
 * speed and attaches the impact damage logic. onBowShoot cancels vanilla bow shots.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.ranger.ChargedArrow;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AutoAttackBow extends Ability {
	private BukkitRunnable mRunnable = null;
	private static final double ARROW_VELOCITY_MAX = 2.5D;

	/**
	 * Draw ticks accumulated while the hand is raised. The task resets it to 0 after each release.
	 */
	private int mBowChargeTime = 0;

	/**
	 * Set once full draw is reached, so the ready sound plays only once per draw.
	 */
	private boolean mCharged = false;
	
	/**
	 * Created together with mRunnable and cleared together with it, which is why teardown only
	 * touches it when mRunnable is non-null.
	 */
	private BossBar mChargeBar;

	/**
	 * Text version of the meter: the message is padded with five bars on each side, and characters
	 * fill left to right in proportion to mPercent.
	 */
	private class ChargeBar {
		private String mMessage;
		public double mPercent = 0.0D;
		public boolean mFlash = false;

		public ChargeBar(String message) {
			this.mMessage = message;
		}

		public String toString() {
			int health_length = this.mMessage.length();
			char[] chars = ("|||||" + this.mMessage + "|||||").toCharArray();

			// For a message of "50%" the array has 13 characters, so character i is filled once
			// mPercent reaches i/13.
			double percentPerChar = 1.0D / chars.length;

			String str = "";

			for (int i = 0; i < chars.length; i++) {
				if (this.mPercent >= i * percentPerChar) {
					// A character counts as part of the message while i is 5 or more and message
					// characters remain. The countdown makes the trailing bars fall back to the
					// bar colors. Filled message characters turn white while mFlash is set.
					if ((i >= 5) && (health_length > 0)) {
						health_length--;
						if (this.mFlash)
							str = str + ChatColor.WHITE + "" + chars[i];
						else
							str = str + Utils.getColor("#0fa7d9") + chars[i];
					} else {
						str = str + Utils.getColor("#8ad4ed") + chars[i];
					}
				} else if ((i >= 5) && (health_length > 0)) {
					health_length--;
					str = str + ChatColor.GRAY + Character.toString(chars[i]);
				} else {
					str = str + ChatColor.DARK_GRAY + Character.toString(chars[i]);
				}
			}
			return str;
		}
	}

	public AutoAttackBow(Core plugin, Player player) {
		super(plugin, player);

		this.mId = "Auto Attack (Bow)";
		this.mName = this.mId;
		this.mShortName = this.mId;

		this.mCooldown = 0;
		this.mWeapon = WeaponType.BOW;

		this.mVisible = false;

		this.mDescription = "Bow Auto Attack";
	}

	public void destroy() {
		if (this.mRunnable != null) {
			this.mRunnable.cancel();
			this.mRunnable = null;
			this.mChargeBar.setVisible(false);
			this.mChargeBar = null;
		}
	}

	public void onTick(int ticks) {
		Player player = this.mPlayer;
		PlayerData data = this.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		// Switching away from a bow stops the task and hides the bar. A later onTick with a bow
		// builds both again.
		if ((data.getMainWeapon() == null) || (data.getMainWeapon().mWeapon != WeaponType.BOW)) {
			if (this.mRunnable != null) {
				this.mRunnable.cancel();
				this.mRunnable = null;
				this.mChargeBar.setVisible(false);
				this.mChargeBar = null;
			}
		} else {
			// The task captures this value when it is created, so a changed option only takes
			// effect after the task is rebuilt.
			boolean crosshair = ((Boolean) data.mOptions.getOptionValue(RPGOption.BOW_CROSSHAIR_METER)).booleanValue();
			if (this.mRunnable == null) {
				mChargeBar = Bukkit.createBossBar(Utils.getColor("#8ad4ed") + "[" + Utils.getColor("#0fa7d9") + "Bow Drawback Meter" + Utils.getColor("#8ad4ed") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);
				mChargeBar.addPlayer(player);
				mChargeBar.setProgress(0);
				// The bar starts hidden and only appears once drawing begins, and only when the
				// crosshair meter is off.
				mChargeBar.setVisible(false);
				
				this.mRunnable = new BukkitRunnable() {
					int t = 0;

					public void run() {
						this.t += 1;

						RPGWeapon weapon = data.getMainWeapon();

						// The item actually held is checked as well as the weapon data.
						if ((player.isHandRaised()) && (player.getInventory().getItemInMainHand().getType() == Material.BOW)) {
							AutoAttackBow.this.mBowChargeTime += 1;

							if (weapon != null) {
								// Full draw takes 1.5 times the attack-speed time. With a 20-tick
								// attack speed, 15 drawn ticks give 0.5 and 30 ticks give 1.0.
								double progress = AutoAttackBow.this.mBowChargeTime / (weapon.getAttackSpeedTime() * 1.5D);

								ChargeBar chargeBar = new ChargeBar("" + Math.round(progress * 100.0D) + "%");
								// Display progress is clamped to 1 so the meter never overfills.
								// The release force uses its own cap of 1.25.
								if (progress >= 1.0D) {
									progress = 1.0D;
									chargeBar = new ChargeBar("" + Math.round(progress * 100.0D) + "%");
									if (!AutoAttackBow.this.mCharged) {
										AutoAttackBow.this.mCharged = true;

										player.playSound(player.getLocation(), Sound.BLOCK_BEEHIVE_SHEAR, 1.0F, 2.0F);
									}

									// At full draw the bar alternates between blue and white every
									// other tick. The text meter flashes on the ticks where the
									// bar turns white.
									if (this.t % 2 == 0) {
										if (AutoAttackBow.this.mChargeBar.getColor() == BarColor.BLUE) {
											AutoAttackBow.this.mChargeBar.setColor(BarColor.WHITE);
											chargeBar.mFlash = true;
										} else if (AutoAttackBow.this.mChargeBar.getColor() == BarColor.WHITE) {
											AutoAttackBow.this.mChargeBar.setColor(BarColor.BLUE);
										}
									}
								}
								// The crosshair option shows the title meter instead of the boss
								// bar. Progress is written to the bar in both cases.
								if (!crosshair) {
									mChargeBar.setVisible(true);
								} else {
									chargeBar.mPercent = progress;
									AutoAttackBow.this.mPlayer.sendTitle("", Utils.getColor("#0fa7d9") + "[" + chargeBar.toString() + Utils.getColor("#0fa7d9") + "]", 0, 20, 0);
								}
								mChargeBar.setProgress(progress);
							}
						} else if (AutoAttackBow.this.mBowChargeTime > 0) {
							if (!data.mCasting) {
								if (weapon == null)
									return;

								// Overdrawing adds up to 25% force. With a 20-tick attack speed,
								// 45 ticks give 1.5, which is capped to 1.25.
								double newForce = AutoAttackBow.this.mBowChargeTime / (weapon.getAttackSpeedTime() * 1.5D);

								if (newForce >= 1.25D) {
									newForce = 1.25D;
								}
								AutoAttackBow.this.fireAutoAttack(player, data, weapon, newForce, false);
							}
							// The draw state and meter are reset after each release, including
							// when the shot was skipped because the player was casting.
							AutoAttackBow.this.mBowChargeTime = 0;
							AutoAttackBow.this.mCharged = false;
							AutoAttackBow.this.mChargeBar.setProgress(0);
							AutoAttackBow.this.mChargeBar.setVisible(false);
							AutoAttackBow.this.mChargeBar.setColor(BarColor.BLUE);
							if (crosshair)
								AutoAttackBow.this.mPlayer.sendTitle("", "", 0, 0, 0);
						}
					}
				};
				this.mRunnable.runTaskTimer(this.mPlugin, 0L, 1L);
			}
		}
	}

	/**
	 * Quick shot on swing: it is blocked while data.mBody is set or the player is stunned, and
	 * otherwise fires at a fixed force of 0.85.
	 */
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = this.mPlayer;
		PlayerData data = this.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if (data.mBody != null) {
			return false;
		}
		if (this.mPlugin.mStatusManager.isStunned(this.mPlayer)) {
			return false;
		}
		if (!data.mCasting) {
			RPGWeapon weapon = data.getMainWeapon();
			if (weapon == null)
				return true;
			if (weapon.mWeapon == WeaponType.BOW) {
				if (player.getCooldown(weapon.mMaterial) <= 0) {
					// The attack goes ahead only if the once-per-tick check on the shared cast
					// metadata key passes.
					if (MetadataUtils.checkOnceThisTick(this.mPlugin, this.mPlayer, "PlayerCastMetakey")) {
						// The event is flagged as an auto attack, so other abilities'
						// onAbilityCast can cancel it and replace the shot.
						AbilityCastEvent abilEvent = new AbilityCastEvent(this.mPlayer, this, true);
						Bukkit.getPluginManager().callEvent(abilEvent);
						if (!abilEvent.isCancelled()) {
							Location loc = player.getLocation().add(0.0D, 1.5D, 0.0D);
							Vector dir = loc.getDirection();
							ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.5F, 8, loc.clone().add(dir), 40.0D);
							fireAutoAttack(player, data, weapon, 0.85D, true);
							player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
						}
					}
				}
			}
		}
		return true;
	}

	private void fireAutoAttack(Player player, PlayerData data, RPGWeapon weapon, double newForce, boolean quickshot) {
		Arrow arrow = (Arrow) player.launchProjectile(Arrow.class);
		// The arrow's speed is reset to 2.5 times the force along its launch direction.
		amplifyArrow(arrow, newForce);

		// The critical flag is captured before the event fires and before it is cleared below.
		// Later changes therefore do not affect which multiplier or trail applies.
		boolean critical = arrow.isCritical();
		ArrowAutoAttackCastEvent event = new ArrowAutoAttackCastEvent(player, this, true, arrow, newForce, quickshot);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0F, 1.0F * (0.4F + (float) newForce));

			ChargedArrow chargedArrow = ((ChargedArrow) data.mAbilities.getAbility("Focused Shots"));

			Marksmanship marksmanship = ((Marksmanship) data.mAbilities.getAbility("Marksmanship"));

			// With range 20 and a full draw with Focused Shots, the multiplier is 0.05*20+0.15 =
			// 1.15, giving a speed of 2.5*1.15 = 2.875. Marksmanship at upgrade 3 then scales that
			// by 1.15.
			double extraVel = (chargedArrow != null) && (newForce >= 1.0D) ? 0.15D : 0.0D;
			Vector vel = arrow.getVelocity().multiply(0.05D * weapon.mAttackRange + extraVel);
			if ((marksmanship != null) && (marksmanship.mUpgradeLevel >= 3))
				vel = vel.multiply(1.15D);
			arrow.setVelocity(vel);
			arrow.setCritical(false);

			SpecializedProjectile sProj = new SpecializedProjectile(arrow);
			sProj.setImpact(new CodeSnip() {
				// tick() adds up the distance flown between ticks, and Marksmanship bonuses are
				// computed from that total on impact.
				Location prev = arrow.getLocation();
				double distance = 0.0D;

				public void tick() {
					Location loc = arrow.getLocation();
					this.distance += this.prev.distance(loc);
					this.prev = loc;
				}

				public void runOnTarget(Entity entity) {
					if ((entity instanceof LivingEntity) && (Utils.canBeDamaged(player, entity))) {
						DamageInfo info = new DamageInfo();
						info.entity = ((LivingEntity) entity);
						info.melee = true;
						info.weapon = weapon;
						// Multipliers are chosen in priority order: 1.5 for a critical arrow with
						// Focused Shots, 1.0 for a quickshot, otherwise force plus 0.25 with extra
						// crit. A drawn shot capped at 1.25 therefore deals 1.5.
						if ((critical) && (chargedArrow != null)) {
							info.multipliers = new double[] { 1.5D, 0.0D };
						} else if (quickshot) {
							info.multipliers = new double[] { 1.0D, 0.0D };
						} else {
							info.multipliers = new double[] { newForce + 0.25D, 0.0D };
							info.critMult += 0.25D;
							info.critChance += 0.03D;
							player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.75F, 0.0F);
							if (newForce >= 1.0D) {
								player.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 0.75F, 1.5F);
								ParticleEffect.CLOUD.display(AutoAttackBow.this.mPlayer, 0.0F, 0.0F, 0.0F, 0.15F, 6, arrow.getLocation(), 40.0D);
							}
						}
						if (marksmanship != null) {
							// Index 0 of the distance-based bonuses goes to extra stats and index
							// 1 to crit chance.
							info.extraStats += marksmanship.getBonuses(this.distance)[0];
							info.critChance += marksmanship.getBonuses(this.distance)[1];
						}
						data.abilityDamage(info);
					}
				}
			});
			// Only critical arrows get a trail, and the task removes the arrow once it is invalid,
			// dead or on the ground.
			if (critical)
				if (chargedArrow != null) {
					new BukkitRunnable() {
						public void run() {
							ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, arrow.getLocation(), 40.0D);
							if ((!arrow.isValid()) || (arrow.isDead()) || (arrow.isOnGround())) {
								cancel();
								arrow.remove();
							}
						}
					}
					.runTaskTimer(this.mPlugin, 0L, 1L);
				} else {
					new BukkitRunnable() {
						public void run() {
							ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, arrow.getLocation(), 40.0D);
							if ((!arrow.isValid()) || (arrow.isDead()) || (arrow.isOnGround())) {
								cancel();
								arrow.remove();
							}
						}
					}
					.runTaskTimer(this.mPlugin, 0L, 1L);
				}
		} else {
			// If the event is cancelled, the launched arrow is removed so no shot remains in the
			// world.
			arrow.remove();
		}
	}

	public boolean onBowShoot(EntityShootBowEvent event) {
		// Vanilla bow shots are always cancelled, so arrows come only from fireAutoAttack.
		event.setCancelled(true);

		return true;
	}

	@Deprecated
	public static void amplifyArrow(Arrow arrow, double originalForce, double newForce) {
		amplifyArrow(arrow, newForce);
	}

	public static void amplifyArrow(Arrow arrow, double newForce) {
		Vector vel = arrow.getVelocity().normalize().multiply(2.5D * newForce);

		arrow.setVelocity(vel);
	}
}
