/*
 * Runs the charging phase of Repulsion: each run shows colored particles around the player until
 * the ChargeBar completes, then stops and casts the wave with the weapon captured at creation. An
 * interruption (data.mBody set or the player offline) goes through the overridden cancel, which
 * returns the mana cost, the charge and the cooldown.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class RepulsionChargeTask extends BukkitRunnable {
	
	final PlayerData data;
	final Player player;
	final ChargeBar bar;
	final Ability ability;
	final RPGWeapon weapon;
	final Repulsion repulsion;
	
	RepulsionChargeTask(Repulsion repulsion, PlayerData data, Player player, ChargeBar bar, Ability ability, RPGWeapon weapon) {
		this.repulsion = repulsion;
		this.data = data;
		this.player = player;
		this.bar = bar;
		this.ability = ability;
		this.weapon = weapon;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		data.updateMana(repulsion.getManaCost());
		
		Location loc = player.getLocation().add(0, 1, 0);
		loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75F);
		loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1F, 0);
		ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4F, 0.4F, 0.4F, 0.06F, 30, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4F, 0.4F, 0.4F, 0.05F, 10, loc, 40);
		
		bar.reset();
		
		repulsion.mCharges++;
    	repulsion.mPlugin.mCooldowns.removeCooldown(player, ability);
    	repulsion.mRunnable = null;
	}
	
	@Override
	public void run() {
		if (data.mBody == null && repulsion.mPlayer.isOnline()) {
			Location loc = player.getLocation();
			Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
			Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
			
	        if (bar.nextTick()) {
	        	// Calls super.cancel so the refund in the override is skipped; mRunnable is
	        	// cleared before castWave runs.
	        	super.cancel();	        	
	        	bar.reset();
	        	repulsion.mRunnable = null;
	        	repulsion.castWave(player, data, weapon);
	        }
		} else {
			this.cancel();
		}
	}
}
