package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * A mount item ("mountType": "boat") that puts its user in a boat, only in or right above water.
 */
public class RPGBoat extends RPGMount {

	public RPGBoat(Core plugin, JsonObject json) {
		super(plugin, json);
	}

	@Override
	protected Entity spawnMount(Player player) {
		Location loc = player.getLocation();
		if (loc.getBlock().getType() != Material.WATER && loc.clone().subtract(0, 1, 0).getBlock().getType() != Material.WATER) {
			player.sendMessage(ChatColor.RED + "You can only use a boat on water!");
			return null;
		}
		player.getWorld().playSound(loc, Sound.ENTITY_BOAT_PADDLE_WATER, 1, 1);
		return player.getWorld().spawn(loc, Boat.class);
	}
}
