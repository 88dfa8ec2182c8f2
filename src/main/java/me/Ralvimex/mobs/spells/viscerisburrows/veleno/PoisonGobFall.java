package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A launched gob coming back down: it starts its descent over where the target stands now, unless
 * the target is gone or in another world.
 */
class PoisonGobFall extends BukkitRunnable {
	final SpellPoisonGobs spell;
	final LivingEntity target;

	PoisonGobFall(SpellPoisonGobs spell, LivingEntity target) {
		this.spell = spell;
		this.target = target;
	}

	@Override
	public void run() {
		if (this.target.isDead() || !this.target.isValid() || !this.target.getWorld().equals(this.spell.mBoss.getWorld())) {
			return;
		}
		this.target.getWorld().playSound(this.target.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.5f, 0.5f);
		new PoisonGobDescent(this, this.target.getWorld()).runTaskTimer(this.spell.mPlugin, 0, 1);
	}
}
