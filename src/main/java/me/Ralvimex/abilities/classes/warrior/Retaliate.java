/*
 * Implements a warrior frontal swing whose damage, threat and crit bonus depend on how recently
 * the caster blocked with a shield. onShieldBlock opens a 20-tick window in mTime and records
 * whether the block succeeded, and a single timer task counts mTime down to zero. cast reads that
 * shared state to pick its multipliers, damages damageable entities in a cone through one reused
 * DamageInfo, can refund mana, and animates the arc. Upgrade levels change the unsuccessful-block
 * branch, add an early-window crit bonus and add the refund.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Retaliate extends Ability {

	/**
	 * Ticks left in the post-block window; 0 means the caster is outside it.
	 */
	private int mTime = 0;
	/**
	 * Outcome of the most recent block. It is kept after the window ends, but cast only uses it
	 * while mTime is above 0.
	 */
	public boolean mSuccessful = false;
	/**
	 * The running countdown task, or null when none is active; it prevents a second timer from
	 * being scheduled.
	 */
	private BukkitRunnable mRunnable = null;
	
	public Retaliate(Core plugin, Player player) {
		super(plugin, player);
		mId = "Retaliate";

		mName = "Retaliate";
		mShortName = "RETAL";
		mClass = ClassType.WARRIOR;
		mManaCost = 6;
		mCooldown = 100;
		mCastable = true;
		
		mDescription = "Swing your weapon in an upward arc dealing 80% physical damage and generating an additional 75% threat. If you use Retaliate "
				+ "within 1 second of a successful shield block, the damage is increased to 100% and the additional threat to 125%.";
	}
	
	@Override
	public boolean onShieldBlock(ShieldBlockEvent event) {
		// Each block restarts the window at 20 ticks even if a countdown is already running, so
		// only the latest block counts.
		mTime = 20;
		mSuccessful = event.successfullyBlocked();
		if (mRunnable == null) {
			mRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					mTime--;
					if (mTime <= 0) {
						this.cancel();
						// Cleared so that the next block schedules a fresh task.
						mRunnable = null;
					}
				}
			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
		}
		return true;
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.75f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);

		Vector dir = player.getEyeLocation().getDirection().normalize();
		// The reach is one block beyond the weapon's attack range.
		double range = weapon.mAttackRange + 1;
		// Inside the window: 1 after a successful last block, 1.15 with upgrade 1+ after an
		// unsuccessful one, else 0.8. Outside the window: 0.8. Threat follows the same branches
		// with 2.25, 2.65 and 1.75.
		double damage = mTime > 0 ? mSuccessful ? 1 : mUpgradeLevel >= 1 ? 1.15 : 0.8 : 0.8;
		double threat = mTime > 0 ? mSuccessful ? 2.25 : mUpgradeLevel >= 1 ? 2.65 : 1.75 : 1.75;
		// Bonus crit only in the first half of the window (mTime 20 down to 10), after a
		// successful block and from upgrade level 2.
		double crit = mTime >= 10 && mSuccessful && mUpgradeLevel >= 2 ? 0.25 : 0;
		boolean hit = false;
		
		// One DamageInfo is shared by every target and only its entity changes per hit, so all
		// targets get the same multipliers, crit and threat.
		DamageInfo info = new DamageInfo();
		info.weapon = weapon;
		info.multipliers = new double[]{ damage, 0 };
		info.critChance += crit;
		info.threatMultiplier = threat;
		// The search box is centred on the caster's feet, but the cone direction is measured from
		// loc, which is 1.15 blocks higher.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, range, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				if (dir.dot(toMobVector) > 0.33 /*Roughly 70 degree cone check*/) {
					LivingEntity le = (LivingEntity) e;
					info.entity = le;
					data.abilityDamage(info);
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 20, l, 40);
				}
			}
		}
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 1.15f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.9f);
			// The window sounds play once per cast, and the upgrade-3 refund of 3 mana is also
			// given once per cast, not per target. Both happen only if something was hit.
			if (mTime > 0) {
				world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1);
				world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.15f);
				world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
				if (mUpgradeLevel >= 3) data.updateMana(3);
			}
		}
		
		// Arc animation: each tick draws a 45-degree slice, and d moves from 30 to 75 to 120. The
		// task cancels after the third tick, when d reaches 165. Each slice has 9 points per
		// radius, for radii from 1 up to just below range in steps of 0.5.
		new BukkitRunnable() {
			double d = 30;
			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 45; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The flat arc is tilted by 37 degrees, then aligned with the caster's
						// pitch and yaw so it follows the view.
						vec = VectorUtils.rotateZAxis(vec, 37);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.025f, 1, l, 40);
						// The outermost radii get extra explosion puffs; with range 4 the radii
						// run from 1 to 3.5, and this holds for 3 and 3.5.
						if (r >= range - 1) {
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.015f, 1, l, 40);
						}
					}
				}
				d += 45;
				if (d >= 150) this.cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		// The cooldown applies whether or not anything was hit.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("If you retaliate against a hit that dealt more than 25% of your total block, increases the damage to 115% physical damage, and the additional threat to 165%.", 1);
		upgrades.addUpgrade("Using Retaliate within 0.5 seconds of a successful block will cause it to have an additional 25% Critical Strike Chance.", 2);
		upgrades.addUpgrade("Successfully Retaliating refunds 3 mana.", 1);
		return upgrades;
	}
}
