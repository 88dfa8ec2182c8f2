// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.ProtocolLibrary): the server's protocol manager.
package com.comphenix.protocol;

import com.comphenix.protocol.injector.PacketFilterManager;

public class ProtocolLibrary {
	private static final PacketFilterManager MANAGER = new PacketFilterManager();

	public static ProtocolManager getProtocolManager() {
		return MANAGER;
	}
}
