/*
 * Channels a revive on a dead player. The caster looks at a player whose PlayerData has a body,
 * and a repeating task then counts 200 ticks while a boss bar fills. If the count finishes, the
 * target is revived with 20% of max health and mana, the cooldown starts, and a rising particle
 * spiral plays. Casting another ability, changing the held item or meeting an abort condition
 * calls the task's overridden cancel(). That stops the channel, ends the slowness status, passes
 * the mana cost to updateMana and increments mCharges, and no cooldown is applied. mRunnable holds
 * the running channel so the event hooks can reach it.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ResurrectionLesser extends Ability {
	
	/**
	 * Non-null only while a channel is running. Both the success path and the overridden cancel()
	 * set it back to null.
	 */
	private BukkitRunnable mRunnable = null;
	
	public ResurrectionLesser(Core plugin, Player player) {
		super(plugin, player);
		mId = "Lesser Resurrection";
		mName = "Lesser Resurrection";
		mShortName = "RES";
		mClass = ClassType.CLERIC;
		mManaCost = 40;
		mCooldown = 6000;
		mUnlocked = true;
		mCastable = true;
		mDescription = "Targets the dead player you are looking at to revive them after 10 seconds," +
				" bringing them back to life with 20% health and mana." +
				" During casting, you have 50% reduced total movement speed.";
		mNote = "Casting a different ability or switching hand items during this time will cancel this," +
				" and refund the mana cost and the cooldown.";
		mLore = "'The ability to revive one from the dead is not in defiance of the laws of nature, but the altercation of it.'";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// This runs the refunding cancel() below rather than the plain scheduler cancel.
		if (mRunnable != null) mRunnable.cancel();
		return true;
	}
	
	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		if (mRunnable != null) mRunnable.cancel();
		return true;
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5d);
		World world = loc.getWorld();
		
		Player target = null;
		boolean cancel = false;
		
		// 24 half-block steps give a reach of 12 blocks. Unlike Restore, the beam is drawn at
		// every step even when nothing is hit.
		for (int i = 0; i < 24; i++) {
			loc.add(dir);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, loc, player);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, loc, 40);
			Collection<Entity> list = loc.getWorld().getNearbyEntities(loc, 1, 1, 1);
			for (Entity e : list) {
				if (Utils.canBeDamaged(player, e)) continue;
				if (e instanceof Player) {
					Player p = (Player) e;
					PlayerData pData = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
					// A non-null mBody is the test used for "dead". Living allies on the ray are
					// passed over and the search goes on.
					if (pData.mBody != null) {
						target = p;
						cancel = true;
						break;
					}
				}
			}
			if (cancel) break;
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		
		if (target != null) {
			// The slowness status is tied to the same 200-tick length as the channel, and cancel()
			// ends it early.
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.RESURRECTION_SLOWNESS);
			status.mTime = 200;
			status.mEntity = player;
			status.run();
			BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#fffeb5") + "[" + Utils.getColor("#ffe770") +
					"Casting Lesser Resurrection..." + Utils.getColor("#fffeb5") + "]", BarColor.WHITE, BarStyle.SEGMENTED_10);
			chargeBar.setVisible(true);
			chargeBar.setProgress(0d);
			chargeBar.addPlayer(player);
			final Player finalTarget = target;
			// Runs every tick from the moment it starts. It closes over data, status, chargeBar
			// and finalTarget from this cast.
			mRunnable = new BukkitRunnable() {
				int t = 0;
				float pitch = 0.25f;
				
				@Override
				public void cancel() {
					// super.cancel() must come first so the task stops even if a later step fails.
					// The steps after it undo the cast: status, mana, charge and bar.
					super.cancel();
					status.cancel();
					data.updateMana(mManaCost);
					
					Location loc = player.getLocation();
					loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1.5f, 0);
					loc.getWorld().playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.5f, 0);
					loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0);
					loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0);
					ParticleEffect.FIREWORKS_SPARK.display(player, 0.2f, 5f, 0.2f, 0.1f, 125, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.2f, 5f, 0.2f, 0.05f, 50, loc, 40);
					
					chargeBar.setVisible(false);
					mCharges++;
					mRunnable = null;
				}
				
				@Override
				public void run() {
					t++;
					PlayerData pData = mPlugin.mPlayerManager.getPlayerData(finalTarget.getUniqueId());
					
					// The channel aborts with a refund if the target is no longer dead, the caster
					// has died, or the caster has gone offline.
					if (pData.mBody == null || data.mBody != null || !mPlayer.isOnline()) {
						cancel();
						return;
					}
					
					Location ploc = player.getLocation();
					// For example, t = 50 gives a progress of 0.25, and the bar is full at t =
					// 200.
					double progress = t / 200d;
					chargeBar.setProgress(progress);
					
					// Sounds play on even ticks only. The pitch still rises every tick, from 0.25
					// to about 2.0 by tick 200.
					if (t % 2 == 0) {
						loc.getWorld().playSound(ploc, Sound.UI_TOAST_IN, 1.5f, pitch);
						loc.getWorld().playSound(ploc, Sound.ENTITY_EVOKER_CAST_SPELL, 0.7f, pitch);
					}
					
					ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.1f, 0.2f, 1, 10, ploc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.5f, 0.5f, 0.5f, 0f, 1, ploc, 40);
					ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 5f, 0.4f, 0, 20, ploc, 40);
					pitch += 0.00875f;
					
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 252, 105, 0.8d, 0.8d, 0.8d, ploc.clone().add(0, 1, 0), 2);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 254, 181, 0.8d, 0.8d, 0.8d, ploc.clone().add(0, 1, 0), 2);
					
					if (t >= 200) {
						// super.cancel() is called here and not cancel(), so the overridden refund
						// path is skipped on success.
						super.cancel();
						mRunnable = null;
						putOnCooldown();
						chargeBar.setVisible(false);
						
						// Health is 20% of the target's max health. Mana is 20% of max mana
						// truncated to an int, so 47 max mana gives 9.
						pData.revive(player, pData.mMaxHealth * 0.2d, (int) (pData.mMaxMana * 0.2d));
						
						Location loc = finalTarget.getLocation();
						world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1.5f, 2f);
						world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1);
						world.playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1.5f, 0.85f);
						world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 2f);
						ParticleEffect.FLASH.display(player, 0, 0, 0, 0, 1, loc, 40);
						ParticleEffect.FIREWORKS_SPARK.display(player, 0, 0, 0, 0.35f, 50, loc, 40);
						ParticleEffect.END_ROD.display(player, 0, 0, 0, 0.3f, 80, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.25f, 40, loc, 40);
						ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.3f, 35, loc, 40);
						
						Location l = loc.clone();
						// A column of particles is drawn one block apart, up to 12 blocks above
						// the revived player.
						for (int i = 0; i < 12; i++) {
							l.add(0, 1, 0);
							
							ParticleEffect.SPELL_INSTANT.display(player, 0.25f, 0.25f, 0.25f, 1, 3, l, 40);
							ParticleEffect.REDSTONE.display(new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.25f), 0.3f, 0.3f, 0.3f, 1, 3, l, player);
							ParticleEffect.REDSTONE.display(new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.25f), 0.3f, 0.3f, 0.3f, 1, 3, l, 40);
						}
						
						// Runs for 40 ticks. Each tick takes two sub-steps that raise l by 0.125
						// and turn by 12 degrees, so the spiral climbs 10 blocks and turns 960
						// degrees in total.
						new BukkitRunnable() {
							Location l = loc.clone();
							double rotation = 0d;
							int t = 0;
							@Override
							public void run() {
								t++;
								for (int j = 0; j < 2; j++) {
									l.add(0, 0.125, 0);
									rotation += 12d;
									// Three points 120 degrees apart on a ring of radius 1 around
									// the target's feet. Each offset is subtracted again so loc
									// stays fixed.
									for (int i = 0; i < 3; i++) {
										double radian = FastMath.toRadians(rotation + i * 120);
										
										loc.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
										ParticleEffect.SPELL_INSTANT.display(player, 0.1f, 0.1f, 0.1f, 1, 2, loc, 40);
										loc.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
									}
									// The same three-point ring, drawn around the rising point l,
									// which forms the climbing helix.
									for (int i = 0; i < 3; i++) {
										double radian = FastMath.toRadians(rotation + i * 120);
										
										l.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
										ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.2f, 0.2f, 1, 2, l, 40);
										ParticleEffect.END_ROD.display(player, 0.2f, 0.2f, 0.2f, 0.1f, 1, l, 40);
										l.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
									}
								}
								if (t >= 40) cancel();
							}
						}.runTaskTimer(mPlugin, 0, 1);
					}
					
				}
			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
			return null;
		}
		
		// Returned only when the ray found no dead player. No task is started and no cooldown is
		// set.
		return "No dead player selected...";
	}

}
