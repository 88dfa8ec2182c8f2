// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.injector.PacketFilterManager): the protocol
// manager. A packet sent to a player changes what that player is shown, kept per player and entity id: an
// entity teleport sets where the entity is shown, entity metadata sets the metadata values shown.
package com.comphenix.protocol.injector;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

public class PacketFilterManager implements ProtocolManager {
	private final Map<UUID, Map<Integer, Location>> mShownPositions = new HashMap<>();
	private final Map<UUID, Map<Integer, Map<Integer, Object>>> mShownMetadata = new HashMap<>();

	@Override
	public void sendServerPacket(Player receiver, PacketContainer packet) {
		int entityId = packet.getIntegers().read(0);
		if (packet.getType() == PacketType.Play.Server.ENTITY_TELEPORT) {
			Location shown = new Location(receiver.getWorld(), packet.getDoubles().read(0), packet.getDoubles().read(1),
					packet.getDoubles().read(2), packet.getBytes().read(0) * 360.0F / 256.0F,
					packet.getBytes().read(1) * 360.0F / 256.0F);
			mShownPositions.computeIfAbsent(receiver.getUniqueId(), k -> new HashMap<>()).put(entityId, shown);
		} else if (packet.getType() == PacketType.Play.Server.ENTITY_METADATA) {
			Map<Integer, Object> shown = mShownMetadata.computeIfAbsent(receiver.getUniqueId(), k -> new HashMap<>())
					.computeIfAbsent(entityId, k -> new HashMap<>());
			for (WrappedWatchableObject value : packet.getWatchableCollectionModifier().read(0)) {
				shown.put(value.getIndex(), value.getValue());
			}
		}
	}

	/** Where the last teleport packet sent to the player put the entity, or null. */
	public Location getShownPosition(Player viewer, int entityId) {
		Map<Integer, Location> shown = mShownPositions.get(viewer.getUniqueId());
		return shown == null ? null : shown.get(entityId);
	}

	/** The metadata value at the index the player was last sent for the entity, or null. */
	public Object getShownMetadata(Player viewer, int entityId, int index) {
		Map<Integer, Map<Integer, Object>> shown = mShownMetadata.get(viewer.getUniqueId());
		return shown == null || !shown.containsKey(entityId) ? null : shown.get(entityId).get(index);
	}
}
