/*
 * A plain holder for an altar's id, display name, plugin and location, and for its offers, which
 * map each enchantment prototype to the ingredients it costs. The map is stored as given.
 */
package me.Ralvimex.items.enchantments.core;

import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;

import org.bukkit.Location;

/**
 * A place where enchantments are offered, each for its list of ingredients.
 */
public class EnchantAltar {

	public final String mId;
	public final String mName;
	public final Core mPlugin;
	public final Location mLocation;
	public final Map<RPGEnchantment, List<EnchantIngredient>> mEnchantments;

	public EnchantAltar(String id, String name, Core plugin, Location location, Map<RPGEnchantment, List<EnchantIngredient>> enchantments) {
		mId = id;
		mName = name;
		mPlugin = plugin;
		mLocation = location;
		mEnchantments = enchantments;
	}
}
