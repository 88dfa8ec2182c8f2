// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.utils.NBSDecoder): reads a Note Block Studio
// .nbs file, the original format and the versioned one (versions 1-5), into a Song. Numbers are little-endian;
// strings are an int length and that many bytes.
package com.xxmicloxx.NoteBlockAPI.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import com.xxmicloxx.NoteBlockAPI.model.CustomInstrument;
import com.xxmicloxx.NoteBlockAPI.model.Layer;
import com.xxmicloxx.NoteBlockAPI.model.Note;
import com.xxmicloxx.NoteBlockAPI.model.Song;

public class NBSDecoder {

	/** The song in the file, or null when it can't be read. */
	public static Song parse(File songFile) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(songFile))) {
			return parse(new DataInputStream(in), songFile);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Song parse(DataInputStream in, File file) throws IOException {
		short length = readShort(in);
		int version = 0;
		int firstCustomInstrument = 10; // the original format knows 10 vanilla instruments
		if (length == 0) {
			// Versioned format: a zero where the length was, then version and vanilla instrument count.
			version = in.readByte();
			firstCustomInstrument = in.readByte();
			if (version >= 3) {
				length = readShort(in);
			}
		}
		short songHeight = readShort(in);
		String title = readString(in);
		String author = readString(in);
		readString(in); // original author
		String description = readString(in);
		float speed = readShort(in) / 100f;
		in.readBoolean(); // auto-save
		in.readByte(); // auto-save minutes
		in.readByte(); // time signature
		readInt(in); // minutes spent
		readInt(in); // left clicks
		readInt(in); // right clicks
		readInt(in); // note blocks added
		readInt(in); // note blocks removed
		readString(in); // imported file name
		if (version >= 4) {
			in.readByte(); // loop
			in.readByte(); // max loop count
			readShort(in); // loop start tick
		}

		HashMap<Integer, Layer> layers = new HashMap<>();
		int tick = -1;
		int lastTick = 0;
		while (true) {
			short jumpTicks = readShort(in);
			if (jumpTicks == 0) {
				break;
			}
			tick += jumpTicks;
			int layer = -1;
			while (true) {
				short jumpLayers = readShort(in);
				if (jumpLayers == 0) {
					break;
				}
				layer += jumpLayers;
				byte instrument = in.readByte();
				byte key = in.readByte();
				byte velocity = 100;
				int panning = 100;
				short pitch = 0;
				if (version >= 4) {
					velocity = in.readByte();
					panning = Byte.toUnsignedInt(in.readByte());
					pitch = readShort(in);
				}
				if (instrument >= firstCustomInstrument) {
					// custom instruments follow the vanilla ones; renumber them after this server's vanilla set
					instrument = (byte) (instrument - firstCustomInstrument + InstrumentUtils.getCustomInstrumentFirstIndex());
				}
				layers.computeIfAbsent(layer, l -> new Layer()).setNote(tick, new Note(instrument, key, velocity, panning, pitch));
				lastTick = Math.max(lastTick, tick);
			}
		}
		if (version < 3 || length <= 0) {
			length = (short) lastTick;
		}

		try {
			for (int i = 0; i < songHeight; i++) {
				Layer layer = layers.computeIfAbsent(i, l -> new Layer());
				layer.setName(readString(in));
				if (version >= 4) {
					in.readByte(); // locked
				}
				layer.setVolume(in.readByte());
				if (version >= 2) {
					layer.setPanning(Byte.toUnsignedInt(in.readByte()));
				}
			}
		} catch (EOFException e) {
			// some old files end after the notes
		}

		CustomInstrument[] customInstruments = new CustomInstrument[0];
		try {
			int count = Byte.toUnsignedInt(in.readByte());
			customInstruments = new CustomInstrument[count];
			for (int i = 0; i < count; i++) {
				String name = readString(in);
				String soundFile = readString(in);
				in.readByte(); // key
				in.readByte(); // press key
				customInstruments[i] = new CustomInstrument((byte) i, name, soundFile);
			}
		} catch (EOFException e) {
			// no custom instrument section
		}

		return new Song(speed, layers, songHeight, length, title, author, description, file, customInstruments);
	}

	private static short readShort(DataInputStream in) throws IOException {
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		return (short) (b1 | (b2 << 8));
	}

	private static int readInt(DataInputStream in) throws IOException {
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		int b4 = in.readUnsignedByte();
		return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
	}

	private static String readString(DataInputStream in) throws IOException {
		int length = readInt(in);
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
