package me.Ralvimex.player.statuseffects;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

/**
 * The kind of a status effect, which sets the colour its name is shown in.
 */
public enum StatusType {
	BUFF("#5cff6a"),
	DEBUFF("#ff5c5c"),
	WOUND("#b30000"),
	CC("#ffd84a"),
	CURSE("#a14dff");

	private final String mHex;

	StatusType(String hex) {
		mHex = hex;
	}

	public String getColor() {
		return Utils.getColor(mHex);
	}

	public ChatColor getChatColor() {
		return ChatColor.of(mHex);
	}
}
