package me.Ralvimex.items.enchantments.core;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * An enchantment on an RPG item. The manager keeps one prototype of each and builds a new
 * instance per item and wearer. While the item is equipped, create() has run and the hooks below
 * are called; destroy() runs when it is taken off. It is stored on the item as {"id", "level"}.
 */
public abstract class RPGEnchantment {

	/**
	 * Runs once the enchanting animation has finished.
	 */
	public interface EnchantComplete {
		void onEnchantComplete();
	}

	public final Core mPlugin;
	public final ItemStack mItem;
	public final Player mPlayer;

	public String mId;
	public String mName;
	public String mDescription;
	public EnchantSlot[] mSlots = new EnchantSlot[0];
	public int mLevel = 1;

	public RPGEnchantment(Core plugin, ItemStack item, Player player) {
		mPlugin = plugin;
		mItem = item;
		mPlayer = player;
	}

	/**
	 * The plain animation: the item floats at loc for two seconds among enchanting particles, then
	 * glows and onComplete runs. The floating copy is removed three seconds later.
	 */
	public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {
		World world = loc.getWorld();
		Item drop = world.dropItem(loc, item);
		drop.setPickupDelay(Integer.MAX_VALUE);
		drop.setGravity(false);
		drop.setVelocity(new Vector(0, 0, 0));
		drop.addScoreboardTag("RemoveOnEnableTag");
		world.playSound(loc, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 1);
		new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				t++;
				ParticleEffect.ENCHANTMENT_TABLE.display(player, 0.3f, 0.3f, 0.3f, 0.5f, 6, loc, 40);
				if (t >= 40) {
					cancel();
					ItemStack enchanted = drop.getItemStack();
					enchanted.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
					drop.setItemStack(enchanted);
					world.playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1, 1.5f);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65f, 60, loc, 40);
					onComplete.onEnchantComplete();
					new BukkitRunnable() {
						@Override
						public void run() {
							drop.remove();
						}
					}.runTaskLater(mPlugin, 60);
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	/** Runs when the enchanted item is equipped. */
	public void create() {}

	/** Runs when the enchanted item is taken off. */
	public void destroy() {}

	/** Adds this enchantment's stats to its wearer's while stats are recalculated. */
	public void refreshPlayerStats() {}

	/** Called every 5 ticks with the server's tick count. */
	public void onTick(int ticks) {}

	public void onAbilityCast(AbilityCastEvent event) {}

	public void onSprintActivation(PlayerToggleSprintEvent event) {}

	public void onAbilityDeath(AbilityDeathEvent event) {}

	public abstract ItemStack getIcon();

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("id", mId);
		json.addProperty("level", mLevel);
		return json;
	}
}
