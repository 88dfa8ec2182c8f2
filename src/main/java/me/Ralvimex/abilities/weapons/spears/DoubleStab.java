/*
 * Fires two successive piercing jabs in the direction the player faces, the first at 110% and the
 * second at 130% physical damage. A repeating task runs twice, `period` ticks apart, and each run
 * re-reads the player's position and aim, walks a line of points out to the weapon's attack range,
 * and damages each damageable entity near each point. The cooldown is applied when the ability is
 * cast, not when the jabs land.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DoubleStab extends Ability
{
	public DoubleStab(Core plugin, Player player) 
	{
		super(plugin, player);
		
		mId = "Double Stab";
		mName = "Double Stab";
		mShortName = "DStb";
		mCooldown = 120;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Sends out a quick jab, followed by a second jab" + 
					   " dealing 110% and 130% physical damage respectively" + 
					   " and piercing through targets.";
	}
	
	@Override
	public String cast()
	{
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		RPGWeapon weapon = data.getMainWeapon();
		// Level 2 shortens the gap between jabs from 10 to 7 ticks, the "30% faster" of the
		// upgrade text.
		int period = mUpgradeLevel >= 2 ? 7 : 10;
		
		// Kept so the damage call inside the anonymous runnable can pass the ability, since `this`
		// there is the runnable.
		Ability abil = this;
		
		new BukkitRunnable()
		{
			// Counts jabs; the first run sets it to 1 and picks the 110% multiplier, the second
			// sets it to 2.
			int t = 0;
			@Override
			public void run()
			{
				t++;
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
				
				// Taken fresh on each run, so the second jab follows wherever the player has
				// turned or moved since the first.
				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection().normalize();
				
				// The level 3 bonus raises the chance from 0.02 to 0.05 and is computed for both
				// jabs alike.
				double critChance = 0.02 + (mUpgradeLevel >= 3 ? 0.03 : 0);
				boolean cancel = false;
				boolean sound = false;
				// Reset for each jab, so one target is damaged at most once per jab but can still
				// take both jabs.
				List<LivingEntity> hit = new ArrayList<LivingEntity>();
				// Three steps of a third of a block per unit of range; a range of 4 gives 12
				// steps, about 4 blocks of reach.
				for (int i = 0; i < weapon.mAttackRange * 3; i++)
				{
					loc.add(dir.clone().multiply(0.3333));
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
					
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5))
					{
						if (!hit.contains(e) && Utils.canBeDamaged(player, e))
						{
							LivingEntity entity = (LivingEntity) e;
							data.physicalDamage(weapon, t == 1 ? 1.1 : 1.3, entity, 2, critChance, abil);
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
							
							// Limits the hit sounds to once per jab however many targets it
							// pierces.
							if (!sound)
							{
								loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
								loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
								sound = true;
							}
							hit.add(entity);
						}
					}
					if (cancel)
						break;
				}
				ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0, 3, loc, 40);
				// Stops after the second jab, so the task runs exactly twice.
				if (t >= 2)
					this.cancel();
			}
		}.runTaskTimer(mPlugin, 0, period);
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades()
	{
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("The second strike stuns targets for 0.5 seconds on hit.", 1);
		upgrades.addUpgrade("Double Stab jabs 30% faster.", 1);
		upgrades.addUpgrade("The second strike has an extra 3% Critical Strike Chance.", 2);
		return upgrades;
	}
}
