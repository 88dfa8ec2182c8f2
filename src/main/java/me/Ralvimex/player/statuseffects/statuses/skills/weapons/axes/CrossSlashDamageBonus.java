/*
 * Status that raises both physical and magical ability damage taken by the entity by 15%, e.g. 100
 * physical becomes 115, and shows damage-indicator particles one block above its position on each
 * tick call. It changes no stats and overrides neither onApply nor onExpire, so there is nothing
 * to undo.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class CrossSlashDamageBonus extends TemporaryStatus
{
	public CrossSlashDamageBonus(Core plugin)
	{
		super(plugin, "Cross Crippled");
		this.mLinkedStatus = TemporaryStatuses.CROSS_SLASH_DAMAGE_BONUS;
	}

	/**
	 * Increases incoming ability damage.
	 * 
	 * @param event	- Event
	 */
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event)
	{
		event.setPhysicalDamage(event.getPhysicalDamage() * 1.15);
		event.setMagicalDamage(event.getMagicalDamage() * 1.15);
		return true;
	}

	/**
	 * Visual effect.
	 * 
	 * @param tick	- Tick
	 */
	@Override
	public void onTick(int tick)
	{
		ParticleEffect.DAMAGE_INDICATOR.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 1, mEntity.getLocation().add(0, 1, 0), 40);
	}
}
