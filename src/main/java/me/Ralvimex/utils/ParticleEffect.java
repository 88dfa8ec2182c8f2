/*
 * Every display overload passes a viewer list to send. Range forms pass every player near the
 * center, player forms pass the given array, and client-side forms pass one player. send converts
 * the data once through toParticleData. For each viewer it multiplies the amount by optionFactor
 * and rounds the result at random, so fractional amounts come out right on average. optionFactor
 * reads the viewer's percentage options through Core's player manager and uses 1 whenever that
 * data cannot be reached.
 */
package me.Ralvimex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The particles the plug-in shows. Each display form sends the particle to each viewer on its
 * own, with the amount scaled by that viewer's particle options: PARTICLE_GLOBAL always, then
 * PARTICLE_SELF, PARTICLE_PLAYERS or PARTICLE_NON_PLAYERS by who the source entity is (forms
 * without a source use the global option only).
 *
 * offsetX/Y/Z and speed are passed as Bukkit takes them; an amount of 0 sends one particle whose
 * offsets are a direction (or, for SPELL_MOB, a colour).
 */
public enum ParticleEffect {
	/**
	 * Each constant wraps the Bukkit Particle of the same name, and fromName matches these
	 * constant names.
	 */
	ASH(Particle.ASH),
	BARRIER(Particle.BARRIER),
	BLOCK_CRACK(Particle.BLOCK_CRACK),
	BLOCK_DUST(Particle.BLOCK_DUST),
	BUBBLE_COLUMN_UP(Particle.BUBBLE_COLUMN_UP),
	BUBBLE_POP(Particle.BUBBLE_POP),
	CAMPFIRE_COSY_SMOKE(Particle.CAMPFIRE_COSY_SMOKE),
	CAMPFIRE_SIGNAL_SMOKE(Particle.CAMPFIRE_SIGNAL_SMOKE),
	CLOUD(Particle.CLOUD),
	COMPOSTER(Particle.COMPOSTER),
	CRIMSON_SPORE(Particle.CRIMSON_SPORE),
	CRIT(Particle.CRIT),
	CRIT_MAGIC(Particle.CRIT_MAGIC),
	CURRENT_DOWN(Particle.CURRENT_DOWN),
	DAMAGE_INDICATOR(Particle.DAMAGE_INDICATOR),
	DOLPHIN(Particle.DOLPHIN),
	DRAGON_BREATH(Particle.DRAGON_BREATH),
	DRIPPING_HONEY(Particle.DRIPPING_HONEY),
	DRIPPING_OBSIDIAN_TEAR(Particle.DRIPPING_OBSIDIAN_TEAR),
	DRIP_LAVA(Particle.DRIP_LAVA),
	DRIP_WATER(Particle.DRIP_WATER),
	ENCHANTMENT_TABLE(Particle.ENCHANTMENT_TABLE),
	END_ROD(Particle.END_ROD),
	EXPLOSION_HUGE(Particle.EXPLOSION_HUGE),
	EXPLOSION_LARGE(Particle.EXPLOSION_LARGE),
	EXPLOSION_NORMAL(Particle.EXPLOSION_NORMAL),
	FALLING_DUST(Particle.FALLING_DUST),
	FALLING_HONEY(Particle.FALLING_HONEY),
	FALLING_LAVA(Particle.FALLING_LAVA),
	FALLING_NECTAR(Particle.FALLING_NECTAR),
	FALLING_OBSIDIAN_TEAR(Particle.FALLING_OBSIDIAN_TEAR),
	FALLING_WATER(Particle.FALLING_WATER),
	FIREWORKS_SPARK(Particle.FIREWORKS_SPARK),
	FLAME(Particle.FLAME),
	FLASH(Particle.FLASH),
	HEART(Particle.HEART),
	ITEM_CRACK(Particle.ITEM_CRACK),
	LANDING_HONEY(Particle.LANDING_HONEY),
	LANDING_LAVA(Particle.LANDING_LAVA),
	LANDING_OBSIDIAN_TEAR(Particle.LANDING_OBSIDIAN_TEAR),
	LAVA(Particle.LAVA),
	MOB_APPEARANCE(Particle.MOB_APPEARANCE),
	NAUTILUS(Particle.NAUTILUS),
	NOTE(Particle.NOTE),
	PORTAL(Particle.PORTAL),
	REDSTONE(Particle.REDSTONE),
	REVERSE_PORTAL(Particle.REVERSE_PORTAL),
	SLIME(Particle.SLIME),
	SMOKE_LARGE(Particle.SMOKE_LARGE),
	SMOKE_NORMAL(Particle.SMOKE_NORMAL),
	SNEEZE(Particle.SNEEZE),
	SNOWBALL(Particle.SNOWBALL),
	SNOW_SHOVEL(Particle.SNOW_SHOVEL),
	SOUL(Particle.SOUL),
	SOUL_FIRE_FLAME(Particle.SOUL_FIRE_FLAME),
	SPELL(Particle.SPELL),
	SPELL_INSTANT(Particle.SPELL_INSTANT),
	SPELL_MOB(Particle.SPELL_MOB),
	SPELL_MOB_AMBIENT(Particle.SPELL_MOB_AMBIENT),
	SPELL_WITCH(Particle.SPELL_WITCH),
	SPIT(Particle.SPIT),
	SQUID_INK(Particle.SQUID_INK),
	SUSPENDED(Particle.SUSPENDED),
	SUSPENDED_DEPTH(Particle.SUSPENDED_DEPTH),
	SWEEP_ATTACK(Particle.SWEEP_ATTACK),
	TOTEM(Particle.TOTEM),
	TOWN_AURA(Particle.TOWN_AURA),
	VILLAGER_ANGRY(Particle.VILLAGER_ANGRY),
	VILLAGER_HAPPY(Particle.VILLAGER_HAPPY),
	WARPED_SPORE(Particle.WARPED_SPORE),
	WATER_BUBBLE(Particle.WATER_BUBBLE),
	WATER_DROP(Particle.WATER_DROP),
	WATER_SPLASH(Particle.WATER_SPLASH),
	WATER_WAKE(Particle.WATER_WAKE),
	WHITE_ASH(Particle.WHITE_ASH);

	/**
	 * A material for ITEM_CRACK (shown as the item) or FALLING_DUST (shown as the block). The
	 * legacy data byte has no meaning since materials are flattened.
	 */
	public static class ItemData {
		private final Material mMaterial;

		/**
		 * The data byte is accepted but not kept; only the material is used.
		 */
		public ItemData(Material material, byte data) {
			mMaterial = material;
		}

		public Material getMaterial() {
			return mMaterial;
		}
	}

	private final Particle mParticle;

	ParticleEffect(Particle particle) {
		mParticle = particle;
	}

	/**
	 * The constant of that name, ignoring case, or null.
	 */
	public static ParticleEffect fromName(String name) {
		// A linear search over all constants. A name that matches nothing, or a null name, gives
		// null.
		for (ParticleEffect effect : values()) {
			if (effect.name().equalsIgnoreCase(name)) {
				return effect;
			}
		}
		return null;
	}

	// --- to every player within range of the center ---

	public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		// Range forms with no source entity scale by PARTICLE_GLOBAL alone.
		send(null, null, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
	}

	public void display(ItemData data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		send(null, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
	}

	public void display(Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		send(null, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
	}

	public void display(Entity source, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		send(source, null, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
	}

	public void display(Entity source, ItemData data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		send(source, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
	}

	public void display(Entity source, Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		send(source, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
	}

	// --- to the given players only ---

	public void display(Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
		// Null entries in the varargs are skipped by send rather than failing.
		send(null, data, offsetX, offsetY, offsetZ, speed, amount, center, Arrays.asList(players));
	}

	public void display(Entity source, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
		send(source, null, offsetX, offsetY, offsetZ, speed, amount, center, Arrays.asList(players));
	}

	public void display(Entity source, Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
		send(source, data, offsetX, offsetY, offsetZ, speed, amount, center, Arrays.asList(players));
	}

	// --- client-side: only the one player sees it (the first argument just names the form) ---

	public void display(String clientside, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player player) {
		// The clientside string is never read. This sends to one viewer, the same as the
		// player-list forms.
		send(null, null, offsetX, offsetY, offsetZ, speed, amount, center, Arrays.asList(player));
	}

	public void display(String clientside, ItemData data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player player) {
		send(null, data, offsetX, offsetY, offsetZ, speed, amount, center, Arrays.asList(player));
	}

	public void display(String clientside, Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player player) {
		send(null, data, offsetX, offsetY, offsetZ, speed, amount, center, Arrays.asList(player));
	}

	private static List<Player> inRange(Location center, double range) {
		List<Player> viewers = new ArrayList<>();
		for (Player player : center.getWorld().getPlayers()) {
			// Compares squared distances, so a range of 16 admits players up to 256 squared blocks
			// from the center. Only players in the center's world are looked at.
			if (player.getLocation().distanceSquared(center) <= range * range) {
				viewers.add(player);
			}
		}
		return viewers;
	}

	private void send(Entity source, Object data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, List<Player> viewers) {
		// The conversion does not depend on the viewer, so it is done once before the loop.
		Object particleData = toParticleData(data);
		for (Player viewer : viewers) {
			// Skips null viewers and viewers in another world from the center, since those cannot
			// be shown the particle at that location.
			if (viewer == null || !viewer.getWorld().equals(center.getWorld())) {
				continue;
			}
			// An amount of 0 is one directional particle; it is scaled like an amount of 1.
			double scaled = Math.max(amount, 1) * optionFactor(source, viewer);
			int count = (int) scaled;
			if (ThreadLocalRandom.current().nextDouble() < scaled - count) {
				count++;
			}
			if (count <= 0) {
				continue;
			}
			// A directional particle must be sent with a count of 0 so the offsets stay a
			// direction. A scaled count is therefore sent as that many separate single particles.
			if (amount == 0) {
				for (int i = 0; i < count; i++) {
					viewer.spawnParticle(mParticle, center, 0, offsetX, offsetY, offsetZ, speed, particleData);
				}
			} else {
				// A positive amount sends all the particles in one call, with the offsets used as
				// a spread.
				viewer.spawnParticle(mParticle, center, count, offsetX, offsetY, offsetZ, speed, particleData);
			}
		}
	}

	private Object toParticleData(Object data) {
		if (data instanceof ItemData) {
			Material material = ((ItemData) data).getMaterial();
			// ITEM_CRACK takes an ItemStack, and the other particles given ItemData take the
			// material's BlockData. Bukkit rejects data whose type does not match what the
			// particle expects.
			return this == ITEM_CRACK ? new ItemStack(material) : material.createBlockData();
		}
		if (data == null && this == REDSTONE) {
			// Dust needs a colour; plain redstone dust is red.
			return new Particle.DustOptions(Color.RED, 1f);
		}
		// Any other data goes through unchanged: DustOptions for dust, or null for particles that
		// take no data.
		return data;
	}

	/**
	 * The viewer's global particle percentage times the one for this kind of source, as a factor.
	 */
	private static double optionFactor(Entity source, Player viewer) {
		Core plugin = Core.getInstance();
		// If the plugin, its player manager, the player data or its options are missing, the
		// factor is 1 and the amount is sent unscaled.
		PlayerData data = plugin == null || plugin.mPlayerManager == null ? null : plugin.mPlayerManager.getPlayerData(viewer.getUniqueId());
		if (data == null || data.mOptions == null) {
			return 1;
		}
		// The global percentage multiplies the source percentage. With global 50 and self 40 the
		// factor is 0.5 × 0.4 = 0.2.
		double factor = percent(data, RPGOption.PARTICLE_GLOBAL);
		if (source != null) {
			// The self check comes first, so a player seeing their own particles uses
			// PARTICLE_SELF and not PARTICLE_PLAYERS.
			if (source.getUniqueId().equals(viewer.getUniqueId())) {
				factor *= percent(data, RPGOption.PARTICLE_SELF);
			} else if (source instanceof Player) {
				factor *= percent(data, RPGOption.PARTICLE_PLAYERS);
			} else {
				factor *= percent(data, RPGOption.PARTICLE_NON_PLAYERS);
			}
		}
		return factor;
	}

	private static double percent(PlayerData data, RPGOption option) {
		Object value = data.mOptions.getOptionValue(option);
		// An option value that is not a Number counts as 100 percent. Values above 100 give a
		// factor above 1 and so more particles than asked for.
		return value instanceof Number ? ((Number) value).doubleValue() / 100.0 : 1;
	}
}
