/*
 * Turns main-hand and off-hand swings into a spear thrust that moves forward in half-block steps
 * and damages the living targets it passes. onAnimate handles main-hand swings. When the main slot
 * is on cooldown and the dual-wield click option is set, it fires a PlayerSwingOffhandEvent
 * instead. onSwingOffHand handles off-hand swings. Both route to autoAttack with a damage
 * multiplier that drops while dual wielding. autoAttack fires a cancellable AbilityCastEvent
 * before dealing damage and putting the slot on its attack-speed cooldown.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.HashSet;
import java.util.Set;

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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class AutoAttackSpear extends Ability {

	public AutoAttackSpear(Core plugin, Player player) {
		super(plugin, player);

		mId = "Auto Attack (Spear)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeapon = WeaponType.SPEAR;
		mVisible = false;

		mDescription = "Spear's Auto Attack";
	}

	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage) {
		if(data.mBody != null) return;
		if(mPlugin.mStatusManager.isStunned(mPlayer)) return;

		RPGWeapon weapon = slot.mWeapon;
		// The slot must hold a spear and be off cooldown, and both hands share the same
		// PlayerCastMetakey once-per-tick check.
		if (weapon != null && weapon.mWeapon == WeaponType.SPEAR && !slot.isOnCooldown() && MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
			AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
			Bukkit.getPluginManager().callEvent(abilEvent);

			if(!abilEvent.isCancelled()) {
				World world = player.getWorld();
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.25f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 0.925f);

				Location loc = player.getLocation().add(0, 1.1 , 0);
				Vector dir = loc.getDirection();
				// Tracks entities already damaged, so a target that overlaps several steps is hit
				// only once.
				Set<LivingEntity> hits = new HashSet<LivingEntity>();

				boolean pierce = false;
				// Spear Mastery at level 1 or above lets the thrust carry on past the first step
				// that hits something.
				SpearMastery mastery = (SpearMastery)data.mAbilities.getAbility("Spear Mastery");
				if(mastery != null && mastery.mUpgradeLevel >= 1) {
					pierce = true;
				}

				boolean hit = false;
				boolean sound = false;
				// Each step moves 0.5 blocks and the loop runs while i is below range * 2; a
				// 2.5-block weapon takes 5 steps and ends 2.5 blocks ahead.
				for (int i = 0; i < (weapon.mAttackRange * 2.0); i++) {
					loc.add(dir.clone().multiply(0.5));

					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 3, loc, 40);

					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
						if (Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;

							if(hits.add(entity)) {
								// The first array entry carries the hand multiplier chosen by the
								// caller, and the second entry is zero.
								data.abilityDamage(weapon, new double[] {damage, 0}, entity, 2.0, 0.02, true);

								hit = true;

								if(!sound) {
									loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.0f);
									sound = true;
								}
							}
						}
					}

					// Without pierce the thrust stops after the first step that hit anything, but
					// every target inside that step's 0.5-block box is still damaged.
					if(hit && !pierce) {
						break;
					}
				}

				// Drawn wherever the thrust stopped: at the first hitting step, or at full range.
				ParticleEffect.SWEEP_ATTACK.display(player, 0.0f, 0.0f, 0.0f, 0, 1, loc, 40);

				// The item cooldown and the slot cooldown both take the weapon's attack-speed
				// time.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
				data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
			}
		}
	}

	@Override
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if(data.mCasting) {
			// We are casting so don't auto attack
			return true;
		}

		ItemStack item = event.getItem();
		RPGItem rpgItem = Utils.getRPGItem(item);
		if (rpgItem != null && rpgItem instanceof RPGWeapon) {
			// Dual wielding scales damage to 0.55, or 0.65 with the Ambidextrous ability; a single
			// weapon deals the full 1.0.
			autoAttack(player, data, data.mOffHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55 : 1.0);
		}

		return true;
	}

	@Override
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if(data.mCasting) {
			// We are casting so don't auto attack
			return true;
		}

		// The main hand takes priority, and the off-hand path runs only while the main slot is on
		// cooldown.
		if(!data.mMainHand.isOnCooldown()) {
			autoAttack(player, data, data.mMainHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55 : 1.0);
		} else if((Boolean)data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)
		    && data.mOffHandItem != null && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {

			// Needs the off-hand item to be a weapon and the main weapon not to be a bow; having
			// no main weapon also passes.
			RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);
			if (rpgItem != null && rpgItem instanceof RPGWeapon
					&& (data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW))) {
				PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, data.mOffHandItem);
				Bukkit.getPluginManager().callEvent(ev);
				if (!ev.isCancelled()) {
					// OffHandMetakey is marked only after the event goes through, and it is the
					// key the happenedThisTick test above reads before any further off-hand swing
					// that tick.
					MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
					player.swingOffHand();
					data.startOffhandCheck();
				}
			}
		}

		return true;
	}

}
