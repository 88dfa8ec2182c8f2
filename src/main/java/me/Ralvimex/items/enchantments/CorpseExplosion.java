/*
 * A weapon enchantment that blows up the corpses of the wearer's kills. On an ability death
 * credited to the wearer, it works out damage from the victim's max health, plays sound and
 * particles, and deals that damage through the wearer's PlayerData to each damageable living
 * entity near the corpse.
 */
package me.Ralvimex.items.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CorpseExplosion extends RPGEnchantment {

	private static final double RADIUS = 3;

	public CorpseExplosion(Core plugin, ItemStack item, Player player) {
		super(plugin, item, player);
		mId = "Corpse Explosion";
		mName = mId;
		mDescription = "Enemies you kill explode, dealing magical damage equal to 10% of their max health per level to" +
				" enemies within 3 blocks.";
		mSlots = new EnchantSlot[] {EnchantSlot.WEAPONS};
	}

	@Override
	public void onAbilityDeath(AbilityDeathEvent event) {
		LivingEntity corpse = event.getDamagee();
		// Only kills by this instance's own player count, and a death with no damagee or no
		// damager is ignored, so other players' kills never set it off.
		if (corpse == null || event.getDamager() == null || !event.getDamager().getUniqueId().equals(mPlayer.getUniqueId())) {
			return;
		}
		// The blast is centred at half the corpse's height rather than at its feet, so the search
		// box and the particles sit on the body.
		Location loc = corpse.getLocation().add(0, corpse.getHeight() / 2, 0);
		// Example: a corpse with 200 max health at level 3 gives 200 × 0.1 × 3 = 60 damage.
		double damage = corpse.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.1 * mLevel;

		loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1, 1.2f);
		ParticleEffect.EXPLOSION_LARGE.display(mPlayer, 0, 0, 0, 0, 1, loc, 40);
		ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.ROTTEN_FLESH, (byte) 0), 0.5f, 0.5f, 0.5f, 0.2f, 30, loc, 40);

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		// RADIUS is a half-size on each axis, so the search covers a 6-block cube, not a sphere.
		for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
			// The corpse can still be inside the box, so it is skipped here; canBeDamaged drops
			// the entities the wearer may not hurt.
			if (e instanceof LivingEntity && e != corpse && Utils.canBeDamaged(mPlayer, e)) {
				// The damage goes in the second amount, with 0 in the first. This is the reverse
				// of the physical hit in WaveSlash, and it matches the magical damage in the
				// description.
				data.damage((LivingEntity) e, 0, damage, false);
			}
		}
	}

	@Override
	public ItemStack getIcon() {
		ItemStack item = new ItemStack(Material.ROTTEN_FLESH);
		// The enchantment only adds the glint, and HIDE_ENCHANTS keeps it out of the tooltip.
		item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		item.setItemMeta(meta);
		return item;
	}
}
