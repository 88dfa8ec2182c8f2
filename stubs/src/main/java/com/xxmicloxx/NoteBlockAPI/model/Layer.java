// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.model.Layer): one layer of a song, its notes by tick.
package com.xxmicloxx.NoteBlockAPI.model;

import java.util.HashMap;

public class Layer {
	private final HashMap<Integer, Note> notesAtTicks = new HashMap<>();
	private byte volume = 100;
	private int panning = 100;
	private String name = "";

	public Note getNote(int tick) {
		return notesAtTicks.get(tick);
	}

	public void setNote(int tick, Note note) {
		notesAtTicks.put(tick, note);
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public void setPanning(int panning) {
		this.panning = panning;
	}

	public void setName(String name) {
		this.name = name;
	}
}
