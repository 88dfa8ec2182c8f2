/*
 * Drives the charging phase of Manablast as a repeating task. Each run plays rising sounds and a
 * rotating particle ring, and trades the ability's damage for radius. When the ChargeBar reports
 * completion, the task stops itself and fires the blast. If data.mBody becomes non-null or the
 * player goes offline, it aborts through the overridden cancel, which undoes the cast's costs. The
 * task writes directly into Manablast's mDamage, mRadius, mCharges and mRunnable, and it clears
 * mRunnable on both exits.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class ManablastChargeTask extends BukkitRunnable {
	 
	/**
	 * Counts completed runs; the sound plays on even counts, so pitch climbs 0.04 every second
	 * run.
	 */
	int t = 0;
	int barTime = 0;
	double rotation = 0;
	float pitch = 0.5F;
	final PlayerData data;
	final Player player;
	final ChargeBar bar;
	final Ability ability;
	final double damageLoss;
	final double radiusGain;
	final Manablast manablast;
	
	ManablastChargeTask(Manablast manablast, PlayerData data, Player player, ChargeBar bar, Ability ability, double damageLoss, double radiusGain) {
		this.manablast = manablast;
		this.data = data;
		this.player = player;
		this.bar = bar;
		this.ability = ability;
		this.damageLoss = damageLoss;
		this.radiusGain = radiusGain;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		data.updateMana(manablast.getManaCost());
		
		Location loc = player.getLocation().add(0, 1, 0);
		loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75F);
		loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1F, 0);
		ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4F, 0.4F, 0.4F, 0.06F, 30, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4F, 0.4F, 0.4F, 0.05F, 10, loc, 40);
		
		bar.reset();
		
		manablast.mCharges++;
    	manablast.mPlugin.mCooldowns.removeCooldown(player, ability);
    	manablast.mRunnable = null;
	}
	
	@Override
	public void run() {
		if (data.mBody == null && manablast.mPlayer.isOnline()) {
			Location loc = manablast.mPlayer.getLocation();
			
			if (t % 2 == 0) {
				loc.getWorld().playSound(loc, Sound.UI_TOAST_IN, 1.5F, pitch);
				pitch += 0.04F;
			}
			
			t++;
			barTime = bar.getTime();
			rotation += 4;
			// Each run applies a twentieth of the configured loss and gain; for example,
			// radiusGain 2 adds 0.1 per run, so after 10 runs the radius has grown by 1.0.
			manablast.mDamage -= this.damageLoss / 20;
			manablast.mRadius += this.radiusGain / 20;
			
			Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);
			Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);
			
	        // Places points 60 degrees apart on a circle of the current radius, turned 4 more
	        // degrees each run; loc is shifted out and back so every point starts from the
	        // player's position.
	        for (int i = 0; i < 5; i++) {
				double radian = FastMath.toRadians((i * 60) + rotation);
				loc.add(FastMath.cos(radian) * manablast.mRadius, 0.1, FastMath.sin(radian) * manablast.mRadius);
				Utils.playColorEffect(this.player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, loc, 3);
				Utils.playColorEffect(this.player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, loc, 3);
				ParticleEffect.REDSTONE.display(this.player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.2F, 0.175F, 0.2F, 1, 6, loc, 40);
				ParticleEffect.REDSTONE.display(this.player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.2F, 0.175F, 0.2F, 1, 6, loc, 40);
				loc.subtract(FastMath.cos(radian) * manablast.mRadius, 0.1, FastMath.sin(radian) * manablast.mRadius);
			}	
	        
	        if (bar.nextTick()) {
	        	// Calls super.cancel rather than cancel, so a finished charge skips the refund and
	        	// effects in the override.
	        	super.cancel();
	        	manablast.blast(player, data, null);
	        	manablast.mRunnable = null;
	        	bar.reset();
	        }
		} else {
			this.cancel();
		}
	}
}
