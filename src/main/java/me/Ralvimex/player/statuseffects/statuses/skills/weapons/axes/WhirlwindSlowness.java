package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class WhirlwindSlowness extends TemporaryStatus
{
	public WhirlwindSlowness(Core plugin)
	{
		super(plugin, "Whirlwinding");
		this.mLinkedStatus = TemporaryStatuses.WHIRLWIND_SLOWNESS;
	}

	/**
	 * Slows down the entity, called when the status is applied to the entity.
	 */
	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// Uses the multiplicative speed stat, unlike the flat MOVEMENT_SPEED used by the warrior
		// statuses.
		data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
	}

	/**
	 * Removes the slowness effect from the entity, called when the status expires.
	 */
	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// Must match the -30 added in onApply, or the slow would outlast the status.
		data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
	}
}
