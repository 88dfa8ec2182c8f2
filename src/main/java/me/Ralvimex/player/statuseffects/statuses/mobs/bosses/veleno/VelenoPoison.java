/*
 * Gives the Veleno boss a poison debuff with the same pulse as the plague. On every 20th tick, if
 * an applier is set, it deals 15 damage, through the applier's entity data when that exists and
 * through a source-less damage call otherwise. Each pulse also takes 5 raw armour from the target.
 * The amount field keeps a running negative total of that armour loss, and onExpire passes it to
 * removeExtraStat.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.veleno;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;

public class VelenoPoison extends TemporaryStatus {
	/**
	 * Sum of the armour changes made so far, e.g. after four pulses it is -20. It is lowered
	 * whether or not the target has entity data.
	 */
	double amount = 0;
	
	public VelenoPoison(Core plugin) {
		super(plugin, "Veleno's Poison");
		mLinkedStatus = TemporaryStatuses.VELENO_POSION;
		mType = StatusType.DEBUFF;
	}
	
	@Override
	public void onApply() {
		World world = mEntity.getWorld();
		
		world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1, 0.75f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1, 0.7f);
	}
	
	@Override
	public void onTick(int tick) {
		// Pulses need an applier. Without one the debuff only shows its apply sounds.
		if(tick % 20 == 0 && mApplier != null) {
			EntityData data = mPlugin.mEntityManager.getEntityData(mApplier);
			
			if(data != null) {
				MetadataUtils.checkOnceThisTick(mPlugin, mEntity, "MobAbilityMetakey");
				data.damage(mEntity, 0, 15, false);
			} else {
				// Used when the applier has no entity data, so damage still lands without a known
				// source.
				EntityData.unspecificDamage(mPlugin, mEntity, 0, 15, false, false, 0);
			}
			
			amount = amount - 5;
			
			ParticleEffect.FALLING_DUST.display(mEntity, new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), (float) 0.4, (float) 0.4, (float) 0.4, 0.05f, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);
			ParticleEffect.SPELL_MOB.display(mEntity, (float) 0.4, (float) 0.4, (float) 0.4, 0.0f, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);
			
			// The applier's data is swapped for the target's here, because the armour change
			// belongs to the poisoned entity.
			data = mPlugin.mEntityManager.getEntityData(mEntity);
			if(data != null)
				data.addExtraStat(Stat.ARMOR_RAW, -5);
		}
	
	}
	
	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if(data != null)
			data.removeExtraStat(Stat.ARMOR_RAW, amount);
	}

}
