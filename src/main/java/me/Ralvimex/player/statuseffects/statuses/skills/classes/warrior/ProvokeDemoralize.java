/*
 * Debuff that, while on an entity, cuts incoming ability damage to 90% and lowers its movement
 * speed by 20 through an extra stat on its EntityData. onApply adds the stat, onAbilityDamaged
 * scales each ability hit, and onExpire takes the same stat and amount back off, so the two
 * amounts must stay equal.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class ProvokeDemoralize extends TemporaryStatus
{
	public ProvokeDemoralize(Core plugin)
	{
		super(plugin, "Demoralized");
		this.mLinkedStatus = TemporaryStatuses.PROVOKE_DEMORALIZE;
		this.mType = StatusType.DEBUFF;
	}

	/**
	 * Reduces incoming ability damage.
	 * 
	 * @param event	- Event
	 */
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event)
	{
		// Both parts are scaled, so 100 magical and 50 physical become 90 and 45.
		event.setMagicalDamage(event.getMagicalDamage() * 0.9);
		event.setPhysicalDamage(event.getPhysicalDamage() * 0.9);
		return true;
	}

	/**
	 * Slows down the entity.
	 */
	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.addExtraStat(Stat.MOVEMENT_SPEED, -20);
	}

	/**
	 * Stops the entity from being slowed.
	 */
	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, -20);
	}
}
