package me.Ralvimex.items.loot;

import com.google.gson.JsonObject;

import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockState;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;

/**
 * A container at "location" ("world,x,y,z"; null while that world is not loaded) that rolls the
 * loot table "lootTable" ("namespace:key") when first opened. Once looted it is refilled after
 * "respawn" seconds, or on the next reload when respawn is 0 or absent.
 */
public class LootChest {

	public final Location mLocation;
	public final NamespacedKey mLootTable;
	public final int mRespawnTicks;

	public boolean mLooted = false;
	public int mTicksLooted = 0;

	public LootChest(JsonObject json) {
		mLocation = Utils.getLocation(json.get("location").getAsString(), false);
		String[] key = json.get("lootTable").getAsString().split(":", 2);
		mLootTable = key.length == 2 ? new NamespacedKey(key[0], key[1]) : NamespacedKey.minecraft(key[0]);
		mRespawnTicks = json.has("respawn") ? json.get("respawn").getAsInt() * 20 : 0;
	}

	/**
	 * Puts the loot table back on the container so the next opening rolls new loot. Returns false
	 * if the block is not a lootable container or the table is unknown.
	 */
	public boolean refill() {
		if (mLocation == null) {
			return false;
		}
		BlockState state = mLocation.getBlock().getState();
		LootTable table = Bukkit.getLootTable(mLootTable);
		if (!(state instanceof Lootable) || table == null) {
			return false;
		}
		((Lootable) state).setLootTable(table);
		state.update();
		mLooted = false;
		mTicksLooted = 0;
		return true;
	}

	public boolean isAt(Location loc) {
		return mLocation != null && loc != null && loc.getWorld() != null && loc.getWorld().equals(mLocation.getWorld())
				&& loc.getBlockX() == mLocation.getBlockX() && loc.getBlockY() == mLocation.getBlockY() && loc.getBlockZ() == mLocation.getBlockZ();
	}
}
