/*
 * Implements a two-stage charged stab whose state spans separate calls: cast() starts a 60-tick
 * charge with a boss bar and a slowing status, and stores the running task in mRunnable. While
 * that task exists, onAbilityCast() either turns the player's next spear basic attack into the
 * stab, or, for any other cast, refunds mana, a charge and the cooldown; onItemHeld() likewise
 * refunds when the held item changes. The overridden cancel() of the charge task clears mRunnable,
 * resets the bar and ends the status, so every way the charge ends goes through the same cleanup.
 * mCharged flips to true after 40 ticks and selects the stronger stab values.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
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

public class Impale extends Ability
{
	/**
	 * Non-null exactly while a charge is in progress; the event hooks treat it as the "charging"
	 * flag.
	 */
	private BukkitRunnable mRunnable = null;
	/**
	 * Reset at the start of each cast and set by the charge task once the bar passes 40 ticks.
	 */
	private boolean mCharged = false;
	public Impale(Core plugin, Player player) 
	{
		super(plugin, player);
		
		mId = "Impale";
		mName = "Impale";
		mShortName = "IMP";
		mCooldown = 280;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 8;
		mDescription = "Upon activating enter a charge state losing 50% of your total movement speed for up to 3 seconds." + 
					   " Using a basic attack before 2 seconds of charging sends out a powerful stab that deals 150%" + 
					   " physical damage. Using a basic attack after 1 second of charging sends out a devastating stab" + 
					   " that deals 225% physical damage and has 1 extra range.";
		mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown.";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event)
	{
		// Outside a charge every cast passes through untouched.
		if (mRunnable != null)
		{
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			
			// Only a basic attack made with a spear releases the stab; anything else falls to the
			// refund branch.
			if (event.isAutoAttack() && weapon.mWeapon == WeaponType.SPEAR)
			{
				// Suppresses the normal basic attack so the stab replaces it.
				event.setCancelled(true);
				World world = player.getWorld();
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.25f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 0.75f);
				world.playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
				if (mCharged)
				{
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.0f, 1.15f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.0f);
				}
					
				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection();
				List<UUID> hits = new ArrayList<UUID>();
				
				// Uncharged: 150% damage, base range, 0.10 crit. Charged at level 3 with range 3:
				// 225% damage, range 4, 0.20 crit and 0.3 penetration.
				double damage = mCharged ? 2.25 : 1.5;
				double range = weapon.mAttackRange + (mCharged ? 1 : 0);
				double crit = mUpgradeLevel >= 2 && mCharged ? 0.10 : 0;
				// One DamageInfo is reused for every target; only its entity field changes per
				// hit.
				DamageInfo info = new DamageInfo();
				info.multipliers = new double[]{damage, 0};
				info.weapon = weapon;
				info.ability = this;
				info.critChance = 0.10 + crit;
				info.extraStats += data.getStat(Stat.ABILITY_DAMAGE);
				info.penetration = mUpgradeLevel >= 3 && mCharged ? 0.3 : 0;
				
				boolean sound = false;
				// Half-block steps, so range * 2 steps cover range blocks; a charged range of 4
				// gives 8 steps.
				for (int i = 0; i < range * 2; i++)
				{
					loc.add(dir.clone().multiply(0.5));
					if (mCharged)
						ParticleEffect.FLAME.display(player, 0.125f, 0.125f, 0.125f, 0.05f, 3, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 1, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(player, 0.125f, 0.125f, 0.125f, 0.05f, 6, loc, 40);
					ParticleEffect.CRIT.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 6, loc, 40);
					
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.65, 0.65, 0.65))
					{
						if (!hits.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e))
						{
							LivingEntity entity = (LivingEntity) e;
							info.entity = entity;
							data.abilityDamage(info);
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
							ParticleEffect.FLAME.display(player, 0, 0, 0, 0.15f, 15, loc, 40);
							ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
							
							// The sound flag also marks the first target, so the level 1 blast
							// happens only around the first entity struck.
							if (!sound)
							{
								loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 0.85f);
								if (mUpgradeLevel >= 1)
								{
									Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
									ParticleEffect.EXPLOSION_LARGE.display(player, 0, 1, 0, 0, 1, l, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 25, l, 40);
									ParticleEffect.FLAME.display(player, 0, 0, 0, 0.25f, 65, l, 40);
									
									world.playSound(l, Sound.ENTITY_GENERIC_EXPLODE, 1, 1.5f);
									world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 0.85f);
									// Hits damageable entities within 3 blocks of the struck
									// target at a 0.65 multiplier, separate from the shared
									// DamageInfo.
									for (Entity near : entity.getNearbyEntities(3, 3, 3))
									{
										if (Utils.canBeDamaged(player, near))
										{
											LivingEntity le = (LivingEntity) near;
											data.abilityDamage(weapon, new double[]{0.65, 0}, le, 2, 0.02, true);
										}
									}
								}
								sound = true;
							}
							hits.add(e.getUniqueId());
						}
					}
				}
				ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc, 40);
			}
			else
			{
				// Another ability interrupted the charge: refund mana and cooldown
				data.updateMana(mManaCost);
				mCharges++;
				mPlugin.mCooldowns.removeCooldown(player, this);
				// The overridden cancel() sets mRunnable to null, so the cleanup block below is
				// skipped on this path.
				mRunnable.cancel();
			}
			// Reached after the stab, ending the charge so a later basic attack behaves normally.
			if (mRunnable != null)
			{
				mRunnable.cancel();
				mRunnable = null;
			}
		}
		return true;
	}
	
	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event)
	{
		// Changing the held item mid-charge gives back the mana, the charge and the cooldown spent
		// by cast().
		if (mRunnable != null)
		{
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			data.updateMana(mManaCost);
			Location loc = player.getLocation().add(0, 1, 0);
			loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.75f);
			loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0f);
			ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.075f, 30, loc, 40);
			ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
			mCharges++;
			mPlugin.mCooldowns.removeCooldown(player, this);
			mRunnable.cancel();
		}
		return true;
	}
	
	@Override
	public String cast()
	{
		// Each cast starts uncharged; without this a previous full charge would carry over.
		mCharged = false;
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		
		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#ff7b00") + 
				"[" + Utils.getColor("#ffb26b") + "Casting " + mName + "..." + Utils.getColor("#ff7b00") + "]", 
				BarColor.WHITE, BarStyle.SEGMENTED_10);
		chargeBar.setVisible(true);
		chargeBar.setProgress(0);
		chargeBar.addPlayer(player);
		
		// The charge lasts 60 ticks, 3 seconds at 20 ticks per second.
		ChargeBar bar = new ChargeBar(60, chargeBar);
		
		world.playSound(player.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1f, 0.9f);
		world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1f, 0.9f);
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 0.85f);
		world.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.25f);
		
		// The slow lasts as long as the charge, and the task's cancel() ends it early if the
		// charge is released or interrupted.
		TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.IMPALE_SPEED);
		status.mEntity = player;
		status.mTime = 60;
		status.run();
		
		mRunnable = new BukkitRunnable()
		{
			int t = 0;
			float pitch = 0.5f;
			
			@Override
			public void cancel()
			{
				super.cancel();
				mRunnable = null;
				bar.reset();
				status.cancel();
			}
			
			@Override
			public void run()
			{
				t++;
				Location loc = mPlayer.getLocation().add(0, 1, 0);
				
				// Pitch rises by 0.1 every other tick, from 0.5 towards 3.5 over the 60 ticks.
				if (t % 2 == 0)
				{
					mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.UI_TOAST_IN, 1, pitch);
					pitch += 0.1f;
				}
				
				ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 3, loc, 40);
				// After 40 ticks (2 seconds) the bar turns yellow and the stab switches to its
				// charged values.
				if (bar.getTime() >= 40)
				{
					bar.getBossBar().setColor(BarColor.YELLOW);
					ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 1, loc, 40);
					mCharged = true;
				}
				// Running out the full charge ends it without a stab and, unlike an interruption,
				// without any refund.
				if (bar.nextTick())
				{
					this.cancel();
					loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.75f);
					loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0f);
					ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.075f, 30, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				}	
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		// Put on cooldown at the start of the charge, so the refund paths can remove it again.
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades()
	{
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("The first target Impale hits creates a blast of physical " + 
						    "power, dealing 60% physical damage to all other enemies in a 3 block radius.", 1);
		upgrades.addUpgrade("Impale has an additional 10% Critical Strike Chance when fully charged.", 2);
		upgrades.addUpgrade("Impale has 30% Defense Penetration when fully charged.", 1);
		return upgrades;
	}
}
