/*
 * Callback base whose hooks all have empty defaults, so a subclass overrides only those it needs;
 * checkBool gives false unless overridden.
 */
package me.Ralvimex.utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;

public abstract class CodeSnip {

	public void tick() {}

	public void run() {}

	public void run(ClickType clickType) {}

	public void run(Player player, ClickType clickType) {}

	public void runOnTarget(Entity target) {}

	public void runAtLocation(Location location) {}

	public boolean checkBool(Player player) { return false; }
	
	public void onDamaged(EntityDamageByEntityEvent event, LivingEntity entity) {}

}
