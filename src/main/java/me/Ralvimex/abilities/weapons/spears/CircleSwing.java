/*
 * Performs a spear spin that hits every damageable entity within 4 blocks horizontally and 3
 * vertically at once, then plays a circling trail effect around the cast point. The damage,
 * knockback and cooldown refunds all happen synchronously inside cast(), and only afterwards is a
 * per-tick task started that is purely visual. Upgrade level gates the extras: knockback from
 * level 1, cooldown refund from level 2, and a second charge from level 3 via
 * refreshAbilityProperties().
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CircleSwing extends Ability
{
	/**
	 * Shared across all casts; used only to jitter sound pitch.
	 */
	private static final Random RANDOM = new Random();
	public CircleSwing(Core plugin, Player player) 
	{
		super(plugin, player);
		
		mId = "Spear Twirl";
		mName = "Circle Swing";
		mShortName = "CIR";
		mCooldown = 160;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Spins and sweeps your spear around you, dealing 90% physical damage.";
	}
	
	@Override
	public void refreshAbilityProperties()
	{
		// Refilling mCharges here means any refresh also restores the charges to full.
		if (mUpgradeLevel >= 3)
		{
			mMaxCharges = 2;
			mCharges = 2;
		}
		else
		{
			mMaxCharges = 1;
			mCharges = 1;
		}
	}
	
	@Override
	public String cast()
	{
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		RPGWeapon weapon = data.getMainWeapon();
		
		// Put on cooldown before the hits, so the refunds they give shorten this cooldown.
		putOnCooldown();
		for (Entity e : player.getNearbyEntities(4, 3, 4))
		{
			if (Utils.canBeDamaged(player, e))
			{
				LivingEntity entity = (LivingEntity) e;
				// The 0.9 entry is the 90% physical damage from the description; the second
				// multiplier is left at zero.
				data.abilityDamage(weapon, new double[]{0.9, 0.0}, entity, 2, 0.02, false, 0, this);
				Location loc = entity.getLocation().add(0, 1, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, loc, 40);
				ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.2f, 30, loc, 40);
				
				if (mUpgradeLevel >= 1)
				{
					Utils.KnockAway(player.getLocation(), entity, 0.25f, 0.35f);
					
					// Applied once per target hit, so three targets shave 30 off the cooldown; 10
					// ticks is the upgrade text's 0.5 seconds at 20 ticks per second.
					if (mUpgradeLevel >= 2)
						mPlugin.mCooldowns.updateCooldown(mPlayer, this, -10);
				}
			}
		}
		
		new BukkitRunnable()
		{
			double rotation = 0, radius = 4, y = 0;
			// Read once when the task is created, so the circle stays centred where the player
			// stood at cast time even if they move.
			Location loc = player.getLocation();
			
			@Override
			public void run()
			{
				boolean sound = false;
				// Two 15-degree steps per tick, so the full 360 degrees takes 24 steps over 12
				// ticks.
				for (int i = 0; i < 2; i++)
				{
					// Temporarily shift loc onto the circle, undone after drawing
					double radian = Math.toRadians(rotation);
					// The height offset 1 + sin(y) rises from 1.0 to about 2.0 near step 10 and
					// falls to about 0.7 by step 23 (y = 3.45).
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					
					Location l = loc.clone().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// Draws a short streak from the point one block above, bounded at 100 steps
					// and cut short once it comes within 0.5 of the circle point.
					for (int j = 0; j < 100; j++)
					{
						l.add(dir);
						ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						if (l.distance(loc) <= 1)
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						if (l.distance(loc) < 0.5)
							break;
					}
					
					ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);
					
					if (!sound)
					{
						world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.9f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1f, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					
					// Reverses the earlier add with the same values so loc returns to the centre
					// before the next angle is applied.
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					rotation += 15;
					y += 0.15;
					if (rotation >= 360)
					{
						this.cancel();
						break;
					}
				}	
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades()
	{
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Knockback enemies slightly on hit.", 1);
		upgrades.addUpgrade("Every target hit reduces the cooldown by 0.5 seconds.", 2);
		upgrades.addUpgrade("Circle Swing now has 2 charges.", 1);
		return upgrades;
	}
}
