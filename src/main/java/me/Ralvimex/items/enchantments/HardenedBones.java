/*
 * Implements an enchantment that, while its holder is below half health, adds 20 raw Defense and
 * 12 Threat Generation and shows bone particles around them. onTick tracks the low-health state in
 * mHarden, asks the player's data to recalculate stats only when that state changes, and starts or
 * cancels the particle task. refreshPlayerStats adds the bonus whenever mHarden is set.
 * enchantItem plays an animation around a hovering drop of the item, then marks it with an
 * enchantment and signals completion.
 */
package me.Ralvimex.items.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HardenedBones extends RPGEnchantment {

	/**
	 * Starts false, so the first tick spent below half health counts as a change and triggers a
	 * recalculation.
	 */
	boolean mHarden = false;

	public HardenedBones(Core plugin, ItemStack item, Player player) {
		super(plugin, item, player);
		mId = "Hardened Bones";
		mName = mId;
		mDescription = "While below 50% health, your Defense is increased by 20, but you generate 12% additional" +
				" threat on attacks.";
		mSlots = new EnchantSlot[] {EnchantSlot.SHIELDS, EnchantSlot.ARMOR};
	}

	@Override
	public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {
		World world = loc.getWorld();
		Item drop = world.dropItem(loc, item);
		// The drop only serves as a display: the huge pickup delay keeps it from being collected,
		// and no gravity with zero velocity holds it still at loc, where the effects play.
		drop.setPickupDelay(Integer.MAX_VALUE);
		drop.setGravity(false);
		drop.setVelocity(new Vector(0, 0, 0));
		drop.addScoreboardTag("RemoveOnEnableTag");
		ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0,0.15F, 25, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0,0.65F, 40, loc, 40);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85f);
		ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0,0.15F, 30, loc, 40);
		// Begins 20 ticks later and then runs every tick; radius falls by 0.15 from 3 each run, so
		// the ring closes after about 20 runs while pitch climbs from 1 toward 2, with the hurt
		// sound on every other run.
		new BukkitRunnable() {
			int t = 0;
			double radius = 3;
			float pitch = 1;
			@Override
			public void run() {
				if (t % 2 == 0) {
					world.playSound(loc, Sound.ENTITY_WITHER_SKELETON_HURT,1, pitch);
				}
				t++;
				radius -= 0.15;
				pitch += 0.05f;
				// Shrinking ring of bone particles around the drop
				for (int i = 0; i < 360; i += 15) {
					double radian = Math.toRadians(i);
					// loc is shifted in place and shifted back after the particles, so it must be
					// restored before the next angle and before the final sounds and burst use it.
					loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.BONE_MEAL, (byte) 0), 0.05F,
							0.05F, 0.05F, 0.05F, 1, loc, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.BONE, (byte) 0), 0.05F,
							0.05F, 0.05F, 0.05F, 1, loc, 40);
					loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
				}
				// cancel stops later runs only; the rest of this run still finishes the enchant.
				if (radius <= 0) {
					cancel();
					world.playSound(loc, Sound.ENTITY_WITHER_SKELETON_DEATH,1, 0.75f);
					world.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH,1, 1.75f);
					world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED,1, 0.9f);
					// The enchanted stack is written back to the drop so the hovering item shows
					// the change; this is the same enchantment getIcon adds.
					ItemStack enchanted = drop.getItemStack();
					enchanted.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
					drop.setItemStack(enchanted);
					onComplete.onEnchantComplete();
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.BONE_BLOCK, (byte) 0), 0,
							0, 0, 0.35F, 50, loc, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.BONE_MEAL, (byte) 0), 0,
							0, 0, 0.35F, 50, loc, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0,0.65F, 75, loc, 40);
					ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0,0.15F, 50, loc, 40);
					ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0,0.15F, 35, loc, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0,0.175F, 40, loc, 40);
					new BukkitRunnable() {
						@Override
						public void run() {
							drop.remove();
						}
					}.runTaskLater(mPlugin, 60);
				}
			}
		}.runTaskTimer(mPlugin, 20, 1);
	}

	@Override
	public void refreshPlayerStats() {
		// Adds to the value already in mStats, e.g. 50 raw Defense becomes 70.
		if (mHarden) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			data.mStats.put(Stat.DEFENSE_RAW, data.getStat(Stat.DEFENSE_RAW) + 20);
			data.mStats.put(Stat.THREAT_GENERATION, data.getStat(Stat.THREAT_GENERATION) + 12);
		}
	}

	@Override
	public void onTick(int ticks) {
		// Ratio of current to max health: 9 of 20 gives 0.45 and hardens, while exactly 10 gives
		// 0.5 and does not.
		double percentage = mPlayer.getHealth() / mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		if (percentage < 0.5) {
			if (!mHarden) {
				mHarden = true;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
				data.calculateStats(true);
			}
		} else {
			if (mHarden) {
				mHarden = false;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
				data.calculateStats(true);
				if (mRunnable != null) {
					mRunnable.cancel();
					mRunnable = null;
				}
			}
		}
		// The null check keeps to a single particle task; it spawns one bone-meal particle a block
		// above the player each tick until it is cancelled here or in destroy.
		if (mHarden && mRunnable == null) {
			mRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.BONE_MEAL, (byte) 0),
							0.4F, 0.4F, 0.4F, 0.05F, 1, mPlayer.getLocation().add(0, 1, 0), 40);
				}
			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	private BukkitRunnable mRunnable = null;

	@Override
	public void destroy() {
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.BONE);
		item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		item.setItemMeta(meta);
		return item;
	}
}
