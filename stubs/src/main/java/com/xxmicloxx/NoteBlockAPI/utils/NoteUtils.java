// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.utils.NoteUtils): note keys to sound pitch.
// Key 45 (F#4) plays at pitch 1; a note block spans keys 33-57 (pitch 0.5-2); pitch fine-tuning is in cents.
package com.xxmicloxx.NoteBlockAPI.utils;

import com.xxmicloxx.NoteBlockAPI.model.Note;

public class NoteUtils {

	/** The key the fine-tuning reaches, whole semitones only. */
	static int applyPitchToKey(byte key, short pitch) {
		return key + pitch / 100;
	}

	private static float pitchOf(double key) {
		return (float) Math.pow(2.0, (key - 45) / 12.0);
	}

	/** The pitch with the key moved by whole octaves into a note block's range. */
	public static float getPitchTransposed(Note note) {
		double key = note.getKey() + note.getPitch() / 100.0;
		while (key < 33) {
			key += 12;
		}
		while (key > 57) {
			key -= 12;
		}
		return pitchOf(key);
	}

	/** The pitch within the two-octave range the key falls in (for the octave sounds warpNameOutOfRange names). */
	public static float getPitchInOctave(Note note) {
		double key = note.getKey() + note.getPitch() / 100.0;
		while (key < 33) {
			key += 24;
		}
		while (key > 57) {
			key -= 24;
		}
		return pitchOf(key);
	}

	public static boolean isOutOfRange(byte key, short pitch) {
		int k = applyPitchToKey(key, pitch);
		return k < 33 || k > 57;
	}
}
