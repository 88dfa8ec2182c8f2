/*
 * Handles scythe basic attacks for the player. onAnimate (an arm swing) and onSwingOffHand both
 * route into autoAttack, passing a damage factor that is lower when dual wielding. autoAttack
 * checks that the player can attack and fires a cancellable AbilityCastEvent. It then plays a
 * two-tick arc animation, damages the first enemy along the view line at the full factor and
 * others in a forward cone at 55%, and puts the weapon slot on cooldown. mSwitch flips on each
 * attack, so successive swings draw the arc from opposite sides.
 */
package me.Ralvimex.abilities.weapons.scythes;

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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AutoAttackScythe extends Ability 
{	
	/**
	 * Flipped on every attack that passes the checks; its value when the animation starts picks
	 * which side the arc is drawn from.
	 */
	private boolean mSwitch = false;
	
	public AutoAttackScythe(Core plugin, Player player)
	{
		super(plugin, player);

		mId = "Auto Attack (Scythe)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeapon = WeaponType.AXE;
		mVisible = false;
		mDescription = "Scythe's Auto Attack";
	}
	
	@SuppressWarnings("deprecation")
	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage)
	{
		// No attack happens while mBody is set or while the player is stunned.
		if (data.mBody != null)
			return;
		
		if (mPlugin.mStatusManager.isStunned(mPlayer))
			return;
		
		RPGWeapon weapon = slot.mWeapon;
		
		if (weapon == null)
			return;

		// All three gates must pass: the slot's weapon is a scythe, that slot is off cooldown, and
		// checkOnceThisTick allows it for the PlayerCastMetakey key.
		if (weapon.mWeapon == WeaponType.SCYTHE && !slot.isOnCooldown() && MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey"))
		{
			AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true);
			Bukkit.getPluginManager().callEvent(abilEvent);
			if (!abilEvent.isCancelled())
			{
				
				World world = player.getWorld();
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 0.85f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.85f);
				
				Location loc = player.getLocation().add(0, 1, 0);
				Vector dir = loc.getDirection();
	
				double range = weapon.mAttackRange;
				
				// Each tick draws a 60-degree slice on rings from radius 1 up to just under range.
				// d goes 30 then 90, and the check at 150 cancels after the second run, so the arc
				// covers 30 to 145 degrees over two ticks.
				new BukkitRunnable()
				{
					double d = 30;
					// Captured before mSwitch is toggled below, so this swing uses the old value;
					// -165 versus -15 around the Z axis mirrors the arc.
					boolean swingDir = mSwitch;
					
					@Override
					public void run()
					{
						for (double r = 1; r < range; r += 0.5)
						{
							for (double degree = d; degree < d + 60; degree += 5)
							{
								double radian1 = Math.toRadians(degree);
								Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
								vec = VectorUtils.rotateZAxis(vec, swingDir ? -165 : -15);
								vec = VectorUtils.rotateXAxis(vec, - loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
		
								Location l = loc.clone().add(vec);
								ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40D);
								// Sweep particles go only on the outermost ring (within 1 of
								// range) and on every other angle step.
								if (r >= range - 1 && degree % 10 == 0)
									ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, l, 40D);
							}
	
						}
						d += 60;
						if (d >= 150)
							cancel();
					}
		
				}.runTaskTimer(mPlugin, 0, 1);
				
				/* switch loop */
				if (!mSwitch)
				{
					// Together with the else branch this flips mSwitch. The runnable started here
					// only counts to the attack speed time plus 12 ticks and then cancels, or
					// cancels sooner once mSwitch is false.
					mSwitch = true;
					new BukkitRunnable()
					{
						int t = 0;
						int max = weapon.getAttackSpeedTime() + 12;
						@Override
						public void run()
						{
							if (!mSwitch)
								cancel();
		
							t++;
							if (t >= max)
								cancel();
						}
					
					}.runTaskTimer(mPlugin, 0, 1);
				}
				/* end switch loop */
				else
				{
					mSwitch = false;
				}

				Location l = loc.clone();
				LivingEntity target = null;
				boolean hit = false;
				// Walks range*2 half-block steps, about range blocks, from one block above the
				// feet. The first damageable entity inside a 0.5 box takes full damage and both
				// loops stop, so there is at most one primary target.
				for (int i = 0; i < range * 2; i++)
				{
					l.add(dir.clone().multiply(0.5));
					for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5))
					{
						if (Utils.canBeDamaged(player, e))
						{
							LivingEntity entity = (LivingEntity)e;
							data.abilityDamage(weapon, new double[] {damage, 0}, entity, 2, 0.02, true);
							hit = true;
							target = entity;
							break;
						}
					}
					if (hit)
						break;
				}
				// Cleave pass: the box is centred on the player's feet with a half-height of 4.
				// The primary target is skipped so it is not hit twice.
				for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range))
				{
					if (target != null && e.getUniqueId().equals(target.getUniqueId()))
						continue;
					if (Utils.canBeDamaged(player, e))
					{	
						Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();				
						// dir is unit length, so a dot product above 0.2 keeps enemies within
						// roughly 78 degrees of the facing direction. An enemy straight to the
						// side gives about 0 and is skipped.
						if (dir.dot(toMobVector) > 0.2)
						{
							LivingEntity le = (LivingEntity)e;
							// Secondary targets take 55% of the factor; with the dual-wield factor
							// of 0.55 that is 0.3025.
							data.abilityDamage(weapon, new double[] {damage * 0.55, 0}, le, 2, 0.02, true);
						}
					}
				}
				// Both the item cooldown on the weapon's material and the plugin's slot cooldown
				// are set to the attack speed time, so the next swing waits for it.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
				data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
			}
		}
	}
	
	@Override
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event)
	{
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (data.mCasting)
			return true;

		ItemStack item = event.getItem();
		RPGItem rpgItem = Utils.getRPGItem(item);

		if (rpgItem != null && rpgItem instanceof RPGWeapon)
		{
			// Off-hand factor: 1 when not dual wielding, otherwise 0.65 with the Ambidextrous
			// ability or 0.55 without it.
			autoAttack(player, data, data.mOffHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55 : 1);
		}
		return true;
	}
	
	@Override
	public boolean onAnimate(PlayerAnimationEvent event)
	{
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (data.mCasting)
			return true;

		// A swing attacks with the main slot when that slot is ready; only while it is on cooldown
		// can the click fall through to an off-hand swing.
		if (!data.mMainHand.isOnCooldown())
		{
			autoAttack(player, data, data.mMainHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55 : 1);
		}
		else if ((Boolean)data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && data.mOffHandItem != null && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0))
		{
			RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);

			if (rpgItem != null && rpgItem instanceof RPGWeapon)
			{
				// No main weapon, or any main weapon other than a bow, allows the off-hand attack.
				if (data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW))
				{
					PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, data.mOffHandItem);
					// Firing the event lets listeners cancel the off-hand swing. The
					// OffHandMetakey mark, which the happenedThisTick check above reads, is set
					// only if the swing goes ahead.
					Bukkit.getPluginManager().callEvent(ev);

					if (!ev.isCancelled())
					{
						MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
						player.swingOffHand();
						data.startOffhandCheck();
					}
				}
			}
		}
		return true;
	}
}
