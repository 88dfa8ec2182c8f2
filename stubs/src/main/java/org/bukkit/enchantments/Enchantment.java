// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): only the members this plug-in calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
	private static final Map<NamespacedKey, Enchantment> byKey = new LinkedHashMap<>();

	public static final Enchantment PROTECTION_ENVIRONMENTAL = new Vanilla("protection", "PROTECTION_ENVIRONMENTAL", 4);
	public static final Enchantment PROTECTION_FALL = new Vanilla("feather_falling", "PROTECTION_FALL", 4);
	public static final Enchantment SILK_TOUCH = new Vanilla("silk_touch", "SILK_TOUCH", 1);
	public static final Enchantment DURABILITY = new Vanilla("unbreaking", "DURABILITY", 3);
	public static final Enchantment ARROW_DAMAGE = new Vanilla("power", "ARROW_DAMAGE", 5);

	private final NamespacedKey key;

	public Enchantment(NamespacedKey key) {
		this.key = key;
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}

	public abstract String getName();

	public abstract int getMaxLevel();

	public int getStartLevel() {
		return 1;
	}

	/**
	 * Only the five keys registered below resolve here, and any other vanilla key gives null,
	 * unlike Bukkit, where the server registers every vanilla enchantment at startup.
	 */
	public static Enchantment getByKey(NamespacedKey key) {
		return key == null ? null : byKey.get(key);
	}

	@Override
	public String toString() {
		return "Enchantment[" + key + ", " + getName() + "]";
	}

	/** The vanilla enchantments this stand-in knows; registered by key on creation. */
	private static final class Vanilla extends Enchantment {
		private final String name;
		private final int maxLevel;

		Vanilla(String key, String name, int maxLevel) {
			super(NamespacedKey.minecraft(key));
			this.name = name;
			this.maxLevel = maxLevel;
			byKey.put(getKey(), this);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getMaxLevel() {
			return maxLevel;
		}
	}
}
