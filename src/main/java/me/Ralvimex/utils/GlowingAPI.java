/*
 * Keeps, for each viewer, the set of targets that glow for them, and sends every change as an
 * entity-metadata packet. setGlowing records the pair and then sends the flags. stopGlowing sends
 * a packet only if the pair was recorded, and it drops a viewer's set once that set is empty.
 * isGlowingFor only reads the map and sends nothing.
 */
package me.Ralvimex.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import me.Ralvimex.Core;

/**
 * Makes a player glow for single viewers only, by sending the viewer the target's entity flags
 * with the glowing bit set.
 */
public class GlowingAPI {

	// Entity flag bits (metadata index 0).
	private static final byte ON_FIRE = 0x01;
	private static final byte SNEAKING = 0x02;
	private static final byte SPRINTING = 0x08;
	private static final byte GLOWING = 0x40;

	private final Core mPlugin;
	// viewer -> targets glowing for that viewer
	private final Map<UUID, Set<UUID>> mGlowing = new HashMap<>();

	public GlowingAPI(Core plugin) {
		mPlugin = plugin;
	}

	public void setGlowing(Player target, Player viewer) {
		mGlowing.computeIfAbsent(viewer.getUniqueId(), k -> new HashSet<>()).add(target.getUniqueId());
		sendFlags(target, viewer, true);
	}

	public boolean isGlowingFor(Player target, Player viewer) {
		Set<UUID> targets = mGlowing.get(viewer.getUniqueId());
		return targets != null && targets.contains(target.getUniqueId());
	}

	public void stopGlowing(Player target, Player viewer) {
		Set<UUID> targets = mGlowing.get(viewer.getUniqueId());
		if (targets != null && targets.remove(target.getUniqueId())) {
			if (targets.isEmpty()) {
				mGlowing.remove(viewer.getUniqueId());
			}
			// Sends what the viewer would see without this API, which is the target's own glowing
			// state, so a target that glows for everyone stays lit.
			sendFlags(target, viewer, target.isGlowing());
		}
	}

	private void sendFlags(Player target, Player viewer, boolean glowing) {
		// Starts from the server's current flag byte with the glow bit cleared, then sets the
		// fire, sneak and sprint bits from the live state. For example, a stored 0x42 with glowing
		// false becomes 0x02.
		byte flags = (byte) (WrappedDataWatcher.getEntityWatcher(target).getByte(0) & ~GLOWING);
		if (target.getFireTicks() > 0) flags |= ON_FIRE;
		if (target.isSneaking()) flags |= SNEAKING;
		if (target.isSprinting()) flags |= SPRINTING;
		if (glowing) flags |= GLOWING;

		PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
		packet.getIntegers().write(0, target.getEntityId());
		WrappedDataWatcher watcher = new WrappedDataWatcher();
		watcher.setObject(new WrappedDataWatcher.WrappedDataWatcherObject(0, WrappedDataWatcher.Registry.get(Byte.class)), flags);
		packet.getWatchableCollectionModifier().write(0, watcher.getWatchableObjects());
		try {
			// A failed send is only logged, and the map change already made is kept.
			ProtocolLibrary.getProtocolManager().sendServerPacket(viewer, packet);
		} catch (Exception e) {
			mPlugin.getLogger().warning("Could not send glowing flags: " + e.getMessage());
		}
	}
}
