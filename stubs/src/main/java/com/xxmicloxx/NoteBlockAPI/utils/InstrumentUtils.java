// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.utils.InstrumentUtils): the 16 vanilla note
// block instruments of 1.16 (custom instruments are numbered after them) and the resource-pack sound names for
// notes outside a note block's two octaves.
package com.xxmicloxx.NoteBlockAPI.utils;

import java.util.Locale;

import org.bukkit.Sound;

public class InstrumentUtils {
	private static final Sound[] SOUNDS = {Sound.BLOCK_NOTE_BLOCK_HARP, Sound.BLOCK_NOTE_BLOCK_BASS,
			Sound.BLOCK_NOTE_BLOCK_BASEDRUM, Sound.BLOCK_NOTE_BLOCK_SNARE, Sound.BLOCK_NOTE_BLOCK_HAT,
			Sound.BLOCK_NOTE_BLOCK_GUITAR, Sound.BLOCK_NOTE_BLOCK_FLUTE, Sound.BLOCK_NOTE_BLOCK_BELL,
			Sound.BLOCK_NOTE_BLOCK_CHIME, Sound.BLOCK_NOTE_BLOCK_XYLOPHONE, Sound.BLOCK_NOTE_BLOCK_IRON_XYLOPHONE,
			Sound.BLOCK_NOTE_BLOCK_COW_BELL, Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, Sound.BLOCK_NOTE_BLOCK_BIT,
			Sound.BLOCK_NOTE_BLOCK_BANJO, Sound.BLOCK_NOTE_BLOCK_PLING};

	/** The vanilla sound of an instrument (harp for an unknown one). */
	public static Sound getInstrument(byte instrument) {
		return instrument >= 0 && instrument < SOUNDS.length ? SOUNDS[instrument] : SOUNDS[0];
	}

	public static byte getCustomInstrumentFirstIndex() {
		return (byte) SOUNDS.length;
	}

	public static boolean isCustomInstrument(byte instrument) {
		return instrument >= getCustomInstrumentFirstIndex();
	}

	/** The sound name of a vanilla instrument with the octave suffix a note outside 33-57 needs. */
	public static String warpNameOutOfRange(byte instrument, byte key, short pitch) {
		return warpNameOutOfRange("minecraft:" + getInstrument(instrument).name().toLowerCase(Locale.ROOT)
				.replace("block_note_block_", "block.note_block."), key, pitch);
	}

	/** name, name_-1 / name_-2 below a note block's range, name_1 / name_2 above it (two octaves each). */
	public static String warpNameOutOfRange(String name, byte key, short pitch) {
		int k = NoteUtils.applyPitchToKey(key, pitch);
		if (k < 9) {
			return name + "_-2";
		}
		if (k < 33) {
			return name + "_-1";
		}
		if (k <= 57) {
			return name;
		}
		if (k <= 81) {
			return name + "_1";
		}
		return name + "_2";
	}
}
