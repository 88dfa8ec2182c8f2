/*
 * Status that every 20 ticks plays blood particles and hurt sounds at the entity's mid-height and
 * then has the applying player deal ability damage through the general abilityDamage call. The
 * weapon is read from data.getMainWeapon() at each pulse instead of from a weapon stored on the
 * status, so it follows whatever that call returns at the time.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class DeepCleaveBleedIII extends TemporaryStatus
{
	public DeepCleaveBleedIII(Core plugin)
	{
		super(plugin, "Deep Wounds III");
		this.mLinkedStatus = TemporaryStatuses.DEEP_CLEAVE_BLEED_III;
	}

	/**
	 * Deals damage to the entity every second, displays visual effects, and plays sounds.
	 * 
	 * @param tick	- tick
	 */
	@Override
	public void onTick(int tick)
	{
		// Only ticks that are multiples of 20 pulse, e.g. 0, 20 and 40.
		if (tick % 20 == 0)
		{
			if (mApplier == null)
				return;

			LivingEntity entity = mEntity;
			Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
			World world = loc.getWorld();

			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 50, loc, 40);

			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);

			if (mApplier instanceof Player)
			{
				Player player = (Player) mApplier;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				// The coefficient pair {0.45, 0} goes in the array; this call is the only damage
				// dealt here and runs only for player appliers.
				data.abilityDamage(data.getMainWeapon(), new double[] {0.45, 0}, entity, 2, 0.1, false, 0, 0, 0.3, null);
			}
		}
	}
}
