// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.events.PacketContainer): one packet, its kind and
// its fields by value type (defaults 0 / false).
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

public class PacketContainer {
	private final PacketType type;
	private final StructureModifier<Integer> integers;
	private final StructureModifier<Double> doubles;
	private final StructureModifier<Byte> bytes;
	private final StructureModifier<Boolean> booleans;
	private final StructureModifier<List<WrappedWatchableObject>> watchables;

	/**
	 * Fields here are plain arrays sized by the kind's counts and filled with zeros, false or one
	 * empty list, whereas ProtocolLib builds an actual server packet and reaches its fields by
	 * reflection.
	 */
	public PacketContainer(PacketType type) {
		this.type = type;
		integers = new StructureModifier<>(filled(type.fieldCount(Integer.class), 0));
		doubles = new StructureModifier<>(filled(type.fieldCount(Double.class), 0.0));
		bytes = new StructureModifier<>(filled(type.fieldCount(Byte.class), (byte) 0));
		booleans = new StructureModifier<>(filled(type.fieldCount(Boolean.class), false));
		watchables = new StructureModifier<>(filled(type.fieldCount(List.class), new ArrayList<>()));
	}

	private static Object[] filled(int size, Object value) {
		Object[] fields = new Object[size];
		Arrays.fill(fields, value);
		return fields;
	}

	public PacketType getType() {
		return type;
	}

	public StructureModifier<Integer> getIntegers() {
		return integers;
	}

	public StructureModifier<Double> getDoubles() {
		return doubles;
	}

	public StructureModifier<Byte> getBytes() {
		return bytes;
	}

	public StructureModifier<Boolean> getBooleans() {
		return booleans;
	}

	public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
		return watchables;
	}
}
