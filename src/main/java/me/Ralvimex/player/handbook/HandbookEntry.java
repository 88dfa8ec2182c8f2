package me.Ralvimex.player.handbook;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A page of the handbook, read from handbook/ in the data folder. mItem is the page as the
 * recipe book shows it.
 */
public class HandbookEntry {

	public final String mId;
	public String mName;
	public Material mMaterial;
	public List<String> mDescription = new ArrayList<>();
	public ItemStack mItem;

	public HandbookEntry(String id) {
		mId = id;
	}

	/**
	 * Adds this entry to the player's learned entries. Returns false if it was already known.
	 */
	public boolean learn(Core plugin, Player player) {
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (!data.getGuidebookEntries().add(mId)) {
			return false;
		}
		FormattedMessage.sendMessage(player, MessageFormat.HANDBOOK, "New handbook entry: " + mName);
		return true;
	}
}
