/*
 * A weapon enchantment that, on each ability cast, sends a wave forward from just below the
 * wearer's eyes along their horizontal facing. A repeating task moves the wave one block per tick
 * for up to RANGE steps. At each step it hits each damageable living entity within 1.2 blocks
 * once, for physical damage through the wearer's PlayerData. The wave stops early when it enters a
 * solid block.
 */
package me.Ralvimex.items.enchantments;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class WaveSlash extends RPGEnchantment {

	private static final int RANGE = 8;

	public WaveSlash(Core plugin, ItemStack item, Player player) {
		super(plugin, item, player);
		mId = "Wave Slash";
		mName = mId;
		mDescription = "Casting an ability sends a slashing wave forward 8 blocks, dealing 5 physical damage per level" +
				" to each enemy it passes through.";
		mSlots = new EnchantSlot[] {EnchantSlot.WEAPONS};
	}

	@Override
	public void onAbilityCast(AbilityCastEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		// The task captures loc and moves it in place each tick, so it holds the wave's current
		// position, not a fixed origin.
		Location loc = mPlayer.getEyeLocation().subtract(0, 0.4, 0);
		// Setting Y to zero keeps the wave level whatever the wearer's pitch, and normalizing
		// makes each step exactly one block.
		Vector dir = loc.getDirection().setY(0).normalize();
		double damage = 5 * mLevel;
		// These are the entities this wave has already damaged, so a target that stays in the box
		// over several steps is hit only once.
		Set<Entity> hit = new HashSet<>();
		mPlayer.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.8f);
		mPlayer.getWorld().playSound(loc, Sound.ENTITY_PLAYER_SPLASH, 0.6f, 1.4f);

		// The wave moves one block per tick.
		new BukkitRunnable() {
			// Steps taken so far. There is one per tick, starting at once because the delay is 0.
			int t = 0;

			@Override
			public void run() {
				t++;
				// The wave moves before the hit check, so the first check is one block ahead of
				// the start and the eighth step reaches 8 blocks out.
				loc.add(dir);
				ParticleEffect.SWEEP_ATTACK.display(mPlayer, 0.2f, 0.1f, 0.2f, 0, 1, loc, 40);
				ParticleEffect.WATER_SPLASH.display(mPlayer, 0.5f, 0.2f, 0.5f, 0, 10, loc, 40);
				for (Entity e : loc.getWorld().getNearbyEntities(loc, 1.2, 1.2, 1.2)) {
					if (e instanceof LivingEntity && !hit.contains(e) && Utils.canBeDamaged(mPlayer, e)) {
						hit.add(e);
						// The damage goes in the first amount, with 0 in the second; for example,
						// level 3 deals 5 × 3 = 15.
						data.damage((LivingEntity) e, damage, 0, false);
					}
				}
				// The solid check comes after the damage, so entities at the step that enters a
				// wall are still hit.
				if (t >= RANGE || loc.getBlock().getType().isSolid()) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.IRON_SWORD);
		item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta meta = item.getItemMeta();
		// HIDE_ATTRIBUTES also keeps the sword's default attack stats out of the icon's tooltip.
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
		item.setItemMeta(meta);
		return item;
	}
}
