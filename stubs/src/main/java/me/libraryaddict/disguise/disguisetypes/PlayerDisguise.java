// Stand-in for the LibsDisguises plug-in (me.libraryaddict.disguise.disguisetypes.PlayerDisguise): shown as a
// player with a name and a skin (a game profile with textures).
package me.libraryaddict.disguise.disguisetypes;

import com.comphenix.protocol.wrappers.WrappedGameProfile;

public class PlayerDisguise extends Disguise {
	private final String name;
	private WrappedGameProfile skin;
	private boolean nameVisible = true;

	public PlayerDisguise(String name) {
		super(DisguiseType.PLAYER);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public WrappedGameProfile getSkin() {
		return skin;
	}

	public PlayerDisguise setSkin(WrappedGameProfile profile) {
		this.skin = profile;
		return this;
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	public PlayerDisguise setNameVisible(boolean nameVisible) {
		this.nameVisible = nameVisible;
		return this;
	}
}
