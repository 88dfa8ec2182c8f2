// Stand-in for the Bukkit API (org.bukkit.inventory.meta.Damageable): only the members this plug-in calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
	int getDamage();

	void setDamage(int damage);

	@Override
	Damageable clone();
}
