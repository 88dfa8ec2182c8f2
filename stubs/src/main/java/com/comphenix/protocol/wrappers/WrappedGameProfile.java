// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.wrappers.WrappedGameProfile): wraps a game profile.
package com.comphenix.protocol.wrappers;

import com.mojang.authlib.GameProfile;

public class WrappedGameProfile {
	private final GameProfile handle;

	private WrappedGameProfile(GameProfile handle) {
		this.handle = handle;
	}

	public static WrappedGameProfile fromHandle(Object handle) {
		return new WrappedGameProfile((GameProfile) handle);
	}

	public GameProfile getHandle() {
		return handle;
	}

	public String getName() {
		return handle.getName();
	}
}
