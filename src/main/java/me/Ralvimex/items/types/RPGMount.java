package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.PlayerMount;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * An item that spawns a vehicle and seats its user in it. The player's previous mount is removed
 * first.
 */
public abstract class RPGMount extends RPGItem {

	protected final Core mPlugin;

	public RPGMount(Core plugin, JsonObject json) {
		super(json);
		mPlugin = plugin;
	}

	/**
	 * Returns the spawned vehicle, or null (after telling the player why) if none can be spawned.
	 */
	protected abstract Entity spawnMount(Player player);

	public boolean mount(Player player) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (data.mMount != null) {
			data.mMount.dismount();
			data.mMount = null;
		}

		Entity vehicle = spawnMount(player);
		if (vehicle == null) {
			return false;
		}
		// The tag makes a vehicle left behind by a restart disappear on the next start.
		vehicle.addScoreboardTag("RemoveOnEnableTag");
		vehicle.addPassenger(player);
		data.mMount = new PlayerMount(player, vehicle);
		return true;
	}
}
