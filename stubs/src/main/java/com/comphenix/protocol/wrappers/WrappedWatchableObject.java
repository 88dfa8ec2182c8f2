// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.wrappers.WrappedWatchableObject): one entity
// metadata value and its index.
package com.comphenix.protocol.wrappers;

public class WrappedWatchableObject {
	private final int index;
	private final Object value;

	public WrappedWatchableObject(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}
}
