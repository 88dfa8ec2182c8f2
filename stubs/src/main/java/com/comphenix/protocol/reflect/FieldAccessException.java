// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.reflect.FieldAccessException): a packet field that can't be reached.
package com.comphenix.protocol.reflect;

public class FieldAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FieldAccessException(String message) {
		super(message);
	}
}
