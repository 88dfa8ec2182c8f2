// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): only the members this plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	boolean hasCustomModelData();

	int getCustomModelData();

	void setCustomModelData(Integer data);

	boolean hasEnchant(Enchantment ench);

	int getEnchantLevel(Enchantment ench);

	Map<Enchantment, Integer> getEnchants();

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	boolean removeEnchant(Enchantment ench);

	void addItemFlags(ItemFlag... itemFlags);

	void removeItemFlags(ItemFlag... itemFlags);

	Set<ItemFlag> getItemFlags();

	boolean isUnbreakable();

	void setUnbreakable(boolean unbreakable);

	ItemMeta clone();
}
