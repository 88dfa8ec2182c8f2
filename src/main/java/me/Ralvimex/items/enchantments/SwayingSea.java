/*
 * An armour enchantment that gives a movement speed bonus for a short time after the wearer starts
 * sprinting. mTide also acts as the active flag: while it is non-null, refreshPlayerStats adds the
 * bonus in each recalculation and onTick shows splash particles. The scheduled task clears it and
 * recalculates, which removes the bonus. destroy cancels a pending tide when the item is taken
 * off.
 */
package me.Ralvimex.items.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class SwayingSea extends RPGEnchantment {

	/**
	 * Counted in ticks: 60 / 20 = 3 seconds, matching the description.
	 */
	private static final int DURATION = 60;

	private BukkitRunnable mTide = null;

	public SwayingSea(Core plugin, ItemStack item, Player player) {
		super(plugin, item, player);
		mId = "Swaying Sea";
		mName = mId;
		mDescription = "Starting to sprint carries you like the tide, increasing your Movement Speed by 5% per level" +
				" for 3 seconds.";
		mSlots = new EnchantSlot[] {EnchantSlot.ARMOR};
	}

	@Override
	public void onSprintActivation(PlayerToggleSprintEvent event) {
		// Stopping and starting a sprint again while a tide runs does nothing, so the bonus never
		// stacks and is never extended.
		if (!event.isSprinting() || mTide != null) {
			return;
		}
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.AMBIENT_UNDERWATER_EXIT, 1, 1.3f);
		mTide = new BukkitRunnable() {
			@Override
			public void run() {
				// The flag must be cleared before the recalculation, or refreshPlayerStats would
				// add the bonus once more.
				mTide = null;
				data.calculateStats(true);
			}
		};
		// Set before the recalculation, since refreshPlayerStats reads it.
		mTide.runTaskLater(mPlugin, DURATION);
		// Recalculating now, with mTide already set, applies the bonus at once instead of at the
		// next recalculation.
		data.calculateStats(true);
	}

	@Override
	public void refreshPlayerStats() {
		if (mTide != null) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			// Example: level 2 adds 10 to the movement speed stat. It adds to the value already
			// gathered, so it only makes sense inside a recalculation.
			data.mStats.put(Stat.MOVEMENT_SPEED, data.getStat(Stat.MOVEMENT_SPEED) + 5 * mLevel);
		}
	}

	@Override
	public void onTick(int ticks) {
		if (mTide != null) {
			ParticleEffect.WATER_SPLASH.display(mPlayer, 0.3f, 0.1f, 0.3f, 0, 12, mPlayer.getLocation().add(0, 0.2, 0), 40);
		}
	}

	@Override
	public void destroy() {
		if (mTide != null) {
			mTide.cancel();
			// Clearing the flag makes onTick and refreshPlayerStats stop treating the tide as
			// active.
			mTide = null;
		}
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.HEART_OF_THE_SEA);
		item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		item.setItemMeta(meta);
		return item;
	}
}
