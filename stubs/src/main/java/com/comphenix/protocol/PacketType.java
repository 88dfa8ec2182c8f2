// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.PacketType): packet kinds, with the number of
// fields of each value type a packet of the kind holds. Only the kinds this plug-in sends.
package com.comphenix.protocol;

public class PacketType {
	private final String name;
	private final int ints, doubles, bytes, booleans, watchableLists;

	private PacketType(String name, int ints, int doubles, int bytes, int booleans, int watchableLists) {
		this.name = name;
		this.ints = ints;
		this.doubles = doubles;
		this.bytes = bytes;
		this.booleans = booleans;
		this.watchableLists = watchableLists;
	}

	/** How many fields of the type (Integer, Double, Byte, Boolean, List of watchable objects) the packet has. */
	public int fieldCount(Class<?> type) {
		return type == Integer.class ? ints : type == Double.class ? doubles : type == Byte.class ? bytes
				: type == Boolean.class ? booleans : type == java.util.List.class ? watchableLists : 0;
	}

	@Override
	public String toString() {
		return name;
	}

	public static class Play {
		public static class Server {
			/** Entity id; x, y, z; yaw, pitch (256ths of a turn); on ground. */
			public static final PacketType ENTITY_TELEPORT = new PacketType("ENTITY_TELEPORT", 1, 3, 2, 1, 0);
			/** Entity id; the changed metadata values. */
			public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA", 1, 0, 0, 0, 1);
		}
	}
}
