// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.reflect.StructureModifier): reads and writes the
// fields of one value type of a packet, by index.
package com.comphenix.protocol.reflect;

public class StructureModifier<T> {
	private final Object[] fields;

	public StructureModifier(Object[] fields) {
		this.fields = fields;
	}

	@SuppressWarnings("unchecked")
	public T read(int fieldIndex) {
		check(fieldIndex);
		return (T) fields[fieldIndex];
	}

	public StructureModifier<T> write(int fieldIndex, T value) {
		check(fieldIndex);
		fields[fieldIndex] = value;
		return this;
	}

	private void check(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= fields.length) {
			throw new FieldAccessException("Field index out of bounds. (Index: " + fieldIndex + ", Size: " + fields.length + ")");
		}
	}
}
