/*
 * Status that makes the entity take 10% more ability damage, raises its movement speed by 30 and
 * draws red dust and angry-villager particles around it on each tick call. From level 3, hits by
 * the entity that applied it also add 0.5 to the event's threat multiplier. onApply and onExpire
 * add and remove the same speed stat, so both amounts must stay equal.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;

public class TauntFrenzy extends TemporaryStatus
{
	public TauntFrenzy(Core plugin)
	{
		super(plugin, "Taunt Frenzied");
		this.mLinkedStatus = TemporaryStatuses.TAUNT_FRENZY;
	}

	/**
	 * Increases incoming ability damage.
	 * 
	 * @param event	- Event
	 */
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event)
	{
		event.setMagicalDamage(event.getMagicalDamage() * 1.1);
		event.setPhysicalDamage(event.getPhysicalDamage() * 1.1);
		// Checking mApplier for null first keeps getUniqueId from being called on a missing
		// applier; a threat multiplier of 1.0 becomes 1.5.
		if (mLevel >= 3 && mApplier != null && event.getDamager().getUniqueId().equals(mApplier.getUniqueId()))
		{
			event.setThreatMultiplier(event.getThreatMultiplier() + 0.5);
		}
		return true;
	}

	/**
	 * Speeds up the entity.
	 */
	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.addExtraStat(Stat.MOVEMENT_SPEED, 30);
	}

	/**
	 * Visual effect.
	 * 
	 * @param tick	- Tick
	 */
	@Override
	public void onTick(int tick)
	{
		// The effects are centred one block up from the entity's position, around its body.
		Location l = mEntity.getLocation().add(0, 1, 0);
		ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(150, 0, 0), 1.1f), 0.4f, 0.4f, 0.4f, 1, 3, l, 40);
		ParticleEffect.VILLAGER_ANGRY.display(mEntity, 0.4f, 0.4f, 0.4f, 1, 1, l, 40);
	}

	/**
	 * Removes the speed.
	 */
	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, 30);
	}
}
