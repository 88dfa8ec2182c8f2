/*
 * Implements a scythe cleave. cast puts the ability on cooldown, then damages each damageable
 * entity in a forward cone. From upgrade 2 it also applies or refreshes a wound status on each
 * target, and it draws a diagonal arc with a four-tick particle task. At upgrade 3,
 * onPlayerAbilityDamage cuts the cooldown that cast has just started whenever a Laceration hit
 * lands on a target that already has a wound status.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Laceration extends Ability {

	public Laceration(Core plugin, Player player) {
		super(plugin, player);
		mId = "Laceration";
		mName = "Laceration";
		mShortName = "LAC";
		mCooldown = 180;
		mWeapon = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Cleaves your Scythe in a diagonal arc in front of you, dealing 120% physical damage.";
	}

	/**
	 * Sets the maximum and current charges together, so every call refills charges: 2 from upgrade
	 * 1, otherwise 1.
	 */
	@Override
	public void refreshAbilityProperties() {
		if (mUpgradeLevel >= 1) {
			mMaxCharges = 2;
			mCharges = 2;
		} else {
			mMaxCharges = 1;
			mCharges = 1;
		}
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		// This acts only at upgrade 3 and only for events whose ability is a Laceration. Each such
		// hit on a target with any WOUND status gives one 30-unit cut, which the upgrade text
		// gives as 1.5 seconds, so two bleeding targets give two cuts.
		if (mUpgradeLevel >= 3) {
			if (event.getAbility() != null && event.getAbility() instanceof Laceration) {
				LivingEntity damagee = event.getDamagee();
				boolean bleeding = false;
				// Any WOUND status counts, whichever ability or player applied it.
				for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(damagee)) {
					if (status.mType == StatusType.WOUND) {
						bleeding = true;
						break;
					}
				}
				if (bleeding) {
					mPlugin.mCooldowns.updateCooldown(mPlayer, this, -30);
				}
				return true;
			}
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
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);
		Vector dir = player.getEyeLocation().getDirection().normalize();
		// Reach is the weapon's attack range alone, with no added base range.
		double range = (weapon.mAttackRange);
		boolean hit = false;
		// Put on cooldown before the hits, so the refunds they give shorten this cooldown.
		putOnCooldown();
		// Searches a box around the feet, range horizontally and 4 blocks vertically; the cone
		// test below narrows it.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// Both vectors have unit length, so the cosine of the angle from the aim must
				// exceed 0.2, about 78 degrees; entities to the side or behind are skipped.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					data.abilityPhysicalDamage(weapon, 1.2, le, this);
					hit = true;
					// The hit effects are centred at half the entity's height.
					Location l = e.getLocation().add(0, e.getHeight()/2, 0);
					ParticleEffect.CRIT.display(0,0,0,0.7f,20,l,40);
					world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
					if (mUpgradeLevel >= 2) {
						ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40);
						ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 40, l, 40);
						// Reuses the first WOUND status already on the target rather than stacking
						// a second one. That status keeps its own applier and only has its time
						// reset to 100; a new LACERATION_BLEED starts only when none is found.
						TemporaryStatus status = null;
						for (TemporaryStatus s : mPlugin.mStatusManager.getStatuses(le)) {
							if (s.mType == StatusType.WOUND) {
								status = s;
								break;
							}
						}
						if (status == null) {
							status = TemporaryStatuses.LACERATION_BLEED.getStatus();
							status.mEntity = le;
							// 100 matches the 5 seconds in the upgrade text, and the caster is
							// recorded as the applier.
							status.mTime = 100;
							status.mApplier = mPlayer;
							status.run();
						} else {
							status.mTime = 100;
						}
					}
				}
			}
		}
		// The hit sounds play once per cast at the chest-height origin, however many targets were
		// hit.
		if (hit) {
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
		}
		new BukkitRunnable() {
			// d advances 30 per tick while each band spans 60 degrees, so the bands overlap: 30 to
			// 90, 60 to 120, 90 to 150 and 120 to 180. The task ends after the fourth tick, when d
			// reaches 150.
			double d = 30;

			@Override
			public void run() {
				// Each arc point, from radius 1 to just under range, gets magic crits, dark red
				// dust and smoke. Angles lie in the XZ plane around 90 degrees, are tilted 15
				// degrees about Z, then are turned by the cast-time pitch and yaw.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						vec = VectorUtils.rotateZAxis(vec, 15);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1), 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						}
					}
				}
				d += 30;
				if (d >= 150) {
					this.cancel();
					return;
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		// The entries in order are an extra charge, the bleed and the cooldown cut;
		// refreshAbilityProperties, cast and onPlayerAbilityDamage test levels 1, 2 and 3 for
		// them.
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Laceration gains an additional charge", 1);
		upgrades.addUpgrade("Inflicts targets hit with Lacerated Wound, dealing 30% physical damage every second and reducing incoming healing by 40% for 5 seconds.", 2);
		upgrades.addUpgrade("Hitting a bleeding target with Laceration reduces the cooldown by 1.5 seconds.", 1);
		return upgrades;
	}

}
