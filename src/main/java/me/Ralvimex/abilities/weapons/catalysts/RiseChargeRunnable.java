/*
 * Runs each scheduled tick to charge the Rise ability, drawing two colored particle effects at the
 * player and advancing the charge bar. When the bar finishes, it stops, clears Rise's runnable
 * slot and casts the wave. An early stop goes through the overridden cancel, which undoes the
 * cast.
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

class RiseChargeRunnable extends BukkitRunnable {
	final PlayerData data;
	final Player player;
	final ChargeBar bar;
	final Ability ability;
	final RPGWeapon weapon;
	final Rise rise;
	
	RiseChargeRunnable(Rise rise, PlayerData data, Player player, ChargeBar bar, Ability ability, RPGWeapon weapon) {
		this.rise = rise;
		this.data = data;
		this.player = player;
		this.bar = bar;
		this.ability = ability;
		this.weapon = weapon;
	}

	/**
	 * Undo path: passes Rise's mana cost to updateMana, resets the bar, adds back one charge,
	 * removes the ability's cooldown and clears Rise's runnable slot.
	 */
	@Override
	public void cancel() {
		super.cancel();
		data.updateMana(rise.mManaCost);
		Location loc = player.getLocation().add(0, 1f, 0);
		loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.75f);
		loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.f);
		ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.06f, 30, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
		bar.reset();
		rise.mCharges++;
		rise.mPlugin.mCooldowns.removeCooldown(player, ability);
		rise.mRunnable = null;
	}

	@Override
	public void run() {
		// Calls the overridden cancel, so a set mBody or an offline player also runs the undo
		// steps above.
		if (data.mBody != null || !rise.mPlayer.isOnline()) {
			cancel();
			return;
		}
		
		Location loc = player.getLocation();
		
		Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
		Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);

		// Completion calls super.cancel on purpose, so the undo in the overridden cancel never
		// runs on a successful cast.
		if (bar.nextTick()) {
			super.cancel();
			bar.reset();
			rise.mRunnable = null;
			rise.castWave(player, data, weapon);
		}
	}
}
