/*
 * Implements one player's hidden, cooldown-free sword basic attack, along with a charged wide
 * swing. Main-hand swings from onAnimate and off-hand swings from onSwingOffHand both go through
 * autoAttack. autoAttack applies its gates, fires an AbilityCastEvent, then damages the first
 * target along a short forward ray. A right-click with a lone sword feeds updateChargedAttack, and
 * onChargedAttack then strikes every target in a cone and plays a two-tick arc. Both attack paths
 * check the same "PlayerCastMetakey" once-per-tick key, so at most one of them gets past that gate
 * in a tick.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AutoAttackSword extends Ability {
	/**
	 * Combo counter that animationFrame advances; a delayed task sets it back to zero.
	 */
	private int mFrame;
	private BukkitRunnable mFrameRunnable;

	public AutoAttackSword(Core plugin, Player player) {
		super(plugin, player);
		mId = "Auto Attack (Sword)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeapon = WeaponType.SWORD;
		mVisible = false;
		mDescription = "Sword's Auto Attack";
	}

	/**
	 * Returns the next frame in the cycle 1..max, so with max 3 calls give 1, 2, 3, 1. Each call
	 * cancels the pending reset and schedules a new one for the attack-speed time plus 15 ticks.
	 * If no further call comes within that time, the next call starts again at 1.
	 */
	private int animationFrame(RPGWeapon weapon, int max) {
		if (mFrame >= max) {
			mFrame = 0;
		}

		mFrame++;

		if (mFrameRunnable != null) {
			mFrameRunnable.cancel();
			mFrameRunnable = null;
		}

		mFrameRunnable = new BukkitRunnable() {
			@Override
			public void run() {
				mFrame = 0;
			}
		};

		mFrameRunnable.runTaskLater(mPlugin, weapon.getAttackSpeedTime() + 15);

		return mFrame;
	}

	
	/**
	 * Auto attack
	 * 
	 * @param data    - player data class
	 * @param slot    - weapon slot that fired this
	 * @param damage - damage multiplier
	 */
	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage) {
		if (data.mBody != null) {
			return;
		}

		if (mPlugin.mStatusManager.isStunned(mPlayer)) {
			return;
		}
		
		RPGWeapon weapon = slot.mWeapon;
		if (weapon == null) {
			return;
		}

		if (weapon.mWeapon != WeaponType.SWORD) {
			return;
		}
		
		if (slot.isOnCooldown()) {
			return;
		}

		// Returns early when this key was already used this tick. onChargedAttack checks the same
		// key.
		if (!MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
			return;
		}

		
		/* Call the Ability cast event */
		AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
		// Listeners can cancel the swing here. This happens before any sound, damage or cooldown,
		// so a cancelled swing costs nothing.
		Bukkit.getPluginManager().callEvent(abilEvent);
		if (abilEvent.isCancelled()) {
			return;
		}

		World world = player.getWorld();

		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.0f);

		Location loc = player.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection();

		ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc.clone().add(dir), 40);

		LivingEntity entity;
		boolean hit = false;
		
		Location l = player.getLocation().add(0, 1.1, 0);
		// Walks mAttackRange * 2 steps of half a block, reaching mAttackRange blocks ahead. For
		// example, a range of 3 gives 6 steps. Each step searches a one-block cube around the
		// point. The inner break only leaves the entity loop; the hit flag is what stops the ray,
		// so at most one entity is damaged.
		for (int i = 0; i < (weapon.mAttackRange * 2); i++) {
			l.add(dir.clone().multiply(0.5));
			for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5)) {
				if (Utils.canBeDamaged(player, e)) {
					entity = (LivingEntity) e;
					data.abilityDamage(weapon, new double[] { damage, 0 }, entity, 2, 0.02, true);
					hit = true;
					break;
				}
			}
			
			if (hit) {
				break;
			}
		}

		// Both cooldowns are applied even when nothing was hit, so a miss still costs a full
		// attack interval.
		player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
		data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());

		return;
	}

	@Override
	public boolean onSwingOffHand(final PlayerSwingOffhandEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if (data.mCasting) {
			return true;
		}

		ItemStack item = event.getItem();
		RPGItem rpgItem = Utils.getRPGItem(item);

		if (rpgItem == null || !(rpgItem instanceof RPGWeapon)) {
			return true;
		}

		
		// Sets the damage multiplier. While dual wielding it is 0.55, or 0.65 if the player has
		// the Ambidextrous ability; otherwise it is 1.0.
		autoAttack(player, data, data.mOffHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1.00);
		return true;
	}

	@Override
	public boolean onAnimate(final PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if (data.mCasting) {
			return true;
		}

		// The main hand takes priority. Only while it is on cooldown can a click become an
		// off-hand swing, and only if the dual-wield-click option is on, an off-hand item is held
		// and no off-hand swing happened this tick.
		if (!data.mMainHand.isOnCooldown()) {
			autoAttack(player, data, data.mMainHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1.00);
		} else if ((Boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && data.mOffHandItem != null && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
			RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);
			// Skipped when the main weapon is a bow.
			if (rpgItem != null && rpgItem instanceof RPGWeapon && (data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW))) {
				PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, data.mOffHandItem);
				Bukkit.getPluginManager().callEvent(ev);
				if (!ev.isCancelled()) {
					// Marks the off-hand key for this tick, so a second animation event in the
					// same tick fails the happenedThisTick check above.
					MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
					player.swingOffHand();
					data.startOffhandCheck();
				}
			}
		}
		
		
		
		return true;
	}
	
	@Override
	public boolean onInteract(PlayerInteractEvent event) {
		// Charging needs a right-click with a sword in the main hand and nothing in the off hand,
		// no shield, no cast in progress and the main hand off cooldown.
		if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
			RPGWeapon weapon = data.mMainHand.mWeapon;
			if (weapon == null) {
				return true;
			}
			
			if (data.mOffHandItem == null && data.mShield.getShield() == null && weapon.mWeapon == WeaponType.SWORD && !data.mCasting && !data.mMainHand.isOnCooldown()) {
				data.updateChargedAttack(10);
			}
		}
		
		return true;
	}
	
	@Override
	public void onChargedAttack() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Repeats the autoAttack gates on the main hand, and also rejects dual wielding and
		// shields.
		if (data.isDualWielding() || data.mShield.getShield() != null || data.mCasting) {
			return;
		}
		
		RPGWeapon weapon = data.mMainHand.mWeapon;
		if (data.mBody != null) {
			return;
		}

		if (mPlugin.mStatusManager.isStunned(mPlayer)) {
			return;
		}
		
		if (weapon == null) {
			return;
		}

		if (weapon.mWeapon != WeaponType.SWORD) {
			return;
		}
		
		if (data.mMainHand.isOnCooldown()) {
			return;
		}

		if (!MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
			return;
		}
		
		player.swingMainHand();
		
		double range = weapon.mAttackRange;
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.8f);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.65f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		LivingEntity le;
		Vector toMobVector;
		boolean hit = false;
		
		// Searches a box of range horizontally and 5 vertically around the feet. A dot product
		// above 0.4 keeps targets within about 66 degrees of the look direction. Unlike
		// autoAttack, every target in the cone is hit.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
			if (Utils.canBeDamaged(player, e)) {
				toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				if (dir.dot(toMobVector) > 0.4) {
					le = (LivingEntity) e; 
					
					data.abilityDamage(weapon, new double[] { 0.75, 0 }, le, 2, 0.02, true, 0, 0, this);
					hit = true;
				}
			}
		}
		
		if (hit) {
			world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.0f, 0.75f);
		}
		
		// The arc runs twice, first with d at 30 and then at 90; after the second run d reaches
		// 150 and the task cancels. Each run draws 60 degrees in 5-degree steps on rings range -
		// 1, range - 0.5 and range. Flames go on the outer two rings and smoke bursts on the last
		// one. The arc is tilted 30 degrees and turned to the player's pitch and yaw.
		new BukkitRunnable() {
			double d = 30;

			@Override
			public void run() {
				Vector vec;
				Location l;

				for (double r = range - 1; r < range + 0.5; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = FastMath.toRadians(degree);
						vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);

						vec = VectorUtils.rotateZAxis(vec, 30);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						if (r >= range - 0.5) {
							ParticleEffect.FLAME.display(player, 0.015f, 0.015f, 0.015f, 0.00f, 1, l, 40);
							if (r >= range) {
								ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0f, 1, l, 40);
							}
						}
					}
				}
				d += 60;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		// Set only when the charged swing passed every gate above; an early return leaves the flag
		// unchanged.
		data.mBlockNextMainSwing = true;
	}
	
}
