// Stand-in for the NBT-API plug-in (de.tr7zw.nbtapi.NbtApiException): thrown for text that is not valid NBT.
package de.tr7zw.nbtapi;

public class NbtApiException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NbtApiException(String message) {
		super(message);
	}
}
