// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.model.Note): one note block of a song.
package com.xxmicloxx.NoteBlockAPI.model;

public class Note {
	private final byte instrument;
	private final byte key;
	private final byte velocity;
	private final int panning;
	private final short pitch;

	/** key 0-87 (33-57 is a note block's range), velocity 0-100, panning 0-200 (100 = centre), pitch in cents. */
	public Note(byte instrument, byte key, byte velocity, int panning, short pitch) {
		this.instrument = instrument;
		this.key = key;
		this.velocity = velocity;
		this.panning = panning;
		this.pitch = pitch;
	}

	public byte getInstrument() {
		return instrument;
	}

	public byte getKey() {
		return key;
	}

	public byte getVelocity() {
		return velocity;
	}

	public short getPitch() {
		return pitch;
	}
}
