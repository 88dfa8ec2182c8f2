// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.model.Song): a decoded .nbs song.
package com.xxmicloxx.NoteBlockAPI.model;

import java.io.File;
import java.util.HashMap;

/**
 * Holds a decoded song's layers, length, speed and custom instruments, with getters for these;
 * title, author, description, path and height are stored without getters.
 */
public class Song {
	private final HashMap<Integer, Layer> layerHashMap;
	private final short songHeight;
	private final short length;
	private final String title;
	private final String author;
	private final String description;
	private final float speed;
	private final File path;
	private final CustomInstrument[] customInstruments;

	public Song(float speed, HashMap<Integer, Layer> layerHashMap, short songHeight, short length, String title,
			String author, String description, File path, CustomInstrument[] customInstruments) {
		this.speed = speed;
		this.layerHashMap = layerHashMap;
		this.songHeight = songHeight;
		this.length = length;
		this.title = title;
		this.author = author;
		this.description = description;
		this.path = path;
		this.customInstruments = customInstruments;
	}

	public HashMap<Integer, Layer> getLayerHashMap() {
		return layerHashMap;
	}

	/** The last tick that holds a note. */
	public short getLength() {
		return length;
	}

	/** Song ticks per second. */
	public float getSpeed() {
		return speed;
	}

	public CustomInstrument[] getCustomInstruments() {
		return customInstruments;
	}
}
