/*
 * Implements a castable dagger stab. cast() plays an opening burst and starts a three-tick arc
 * animation. It then searches a box about one weapon range ahead and gives each enemy found
 * physical damage plus a venom status. The upgrade level read in cast() picks the status tier, its
 * duration and the hit radius; getUpgrades() only supplies the describing text. cast() ends by
 * calling putOnCooldown() and returns null.
 */
package me.Ralvimex.abilities.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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

public class VenomFang extends Ability
{
	public VenomFang(Core plugin, Player player)
	{
		super(plugin, player);

		mId = "Venom Fang";
		mName = "Venom Fang";
		mShortName = "VEN";
		mCooldown = 160;
		mWeapon = WeaponType.DAGGER;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Plunge your dagger downward in a stabbing motion, dealing 100% physical damage and applying Venom to enemies for 3 seconds, which deals 45% magic damage every 0.5 seconds.";
	}

	@Override
	public String cast()
	{
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();

		// Raised 1.15 above the feet, so the arc and the hit box sit around chest height. This
		// same Location is later moved forward in place, so anything needing the start point must
		// clone it first.
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 25, player.getLocation(), 40D);
		ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40D);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1f, 1.12f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.25f);
		Vector dir = player.getEyeLocation().getDirection().normalize();

		double range = weapon.mAttackRange;

		// Runs every tick from now, and each run draws one 60-degree slice of the arc. d goes 30,
		// 70, 110 and the check at 150 cancels it, so the slash takes three ticks covering 30–85,
		// 70–125 and 110–165 degrees.
		new BukkitRunnable()
		{
			double d = 30;
			// Cloned when the runnable is built, before the loop below advances loc, so every
			// frame of the animation stays anchored at the cast point.
			Location _loc = loc.clone();

			@Override
			public void run()
			{
				// With an integer range such as 3 this draws two rings, at radius 2 and 2.5,
				// giving a thin band at the weapon's reach.
				for (double r = range - 1; r < range; r += 0.5)
				{
					for (double degree = d; degree < d + 60; degree += 5)
					{
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The Z tilt, then the pitch rotation (offset by 25) and the yaw rotation
						// turn the flat ring into a slanted slash aligned with where the player
						// faced at cast time.
						vec = VectorUtils.rotateZAxis(vec, -70);
						vec = VectorUtils.rotateXAxis(vec, - _loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, _loc.getYaw());

						Location l = _loc.clone().add(vec);
						ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.075f, 1, l, 40D);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1f), 0f, 0f, 0f, 0.1f, 1, l, 40D);
						// Since d always stays a multiple of 10, this puts a sweep particle on
						// every other 5-degree point.
						if (degree % 10 == 0)
							ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, l, 40D);
					}

				}
				d += 40;
				if (d >= 150)
					cancel();
			}

		}.runTaskTimer(mPlugin, 0, 1);

		List<LivingEntity> hit = new ArrayList<LivingEntity>();
		// range*3 steps of about a third of a block move the hit point roughly one range ahead.
		// For example, range 3 gives 9 steps, about 3 blocks along the view direction.
		for (int i = 0; i < range * 3; i++)
		{
			loc.add(dir.clone().multiply(0.3333));
		}

		// Horizontal half-widths of the search box; the vertical half-extent stays 4 at every
		// level.
		double radius = mUpgradeLevel >= 3 ? 3 : 2;
		for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, 4, radius))
		{
			// Besides skipping repeats, the hit list decides below whether impact sounds play.
			if (!hit.contains(e) && Utils.canBeDamaged(player, e))
			{
				LivingEntity entity = (LivingEntity)e;
				data.abilityPhysicalDamage(weapon, 1, entity, this);
				Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
				ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.OAK_LEAVES, (byte)0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40D);
				ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte)0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40D);

				// Upgrade level 0 gives tier I, levels 1 and 2 tier II, and level 3 and above tier
				// III.
				TemporaryStatuses statuses = mUpgradeLevel >= 1 ? mUpgradeLevel >= 3 ? TemporaryStatuses.VENOM_FANG_POISON_III : TemporaryStatuses.VENOM_FANG_POISON_II : TemporaryStatuses.VENOM_FANG_POISON_I;
				// The status from the chosen entry is filled with target, duration and applier
				// before run() starts it.
				TemporaryStatus status = statuses.getStatus();
				status.mEntity = entity;
				// 100 ticks at level 2 and above, otherwise 60; at 20 ticks a second these are the
				// 5 and 3 seconds the texts give.
				status.mTime = mUpgradeLevel >= 2 ? 100 : 60;
				status.mApplier = player;
				status.run();

				hit.add(entity);
			}
		}

		// Impact sounds play at the moved-forward hit point, and only when at least one enemy was
		// struck.
		if (hit.size() > 0)
		{
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades()
	{
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase the damage of the poison to 55% per tick.", 1);
		upgrades.addUpgrade("Increase the duration of the poison to 5 seconds.", 2);
		upgrades.addUpgrade("Venom Fang's poison also reduces incoming healing by 40%.", 1);
		return upgrades;
	}
}
