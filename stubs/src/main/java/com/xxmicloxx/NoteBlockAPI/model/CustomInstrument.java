// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.model.CustomInstrument): a song's own
// instrument, a sound file name (a resource-pack sound) and, when it names a vanilla sound, that Sound.
package com.xxmicloxx.NoteBlockAPI.model;

import java.util.Locale;

import org.bukkit.Sound;

public class CustomInstrument {
	private final byte index;
	private final String name;
	private final String soundFileName;
	private final Sound sound;

	public CustomInstrument(byte index, String name, String soundFileName) {
		this.index = index;
		this.name = name;
		this.soundFileName = soundFileName.replaceAll("\\.ogg$", "");
		Sound found = null;
		String enumName = this.soundFileName.replace("minecraft:", "").replace('.', '_').replace('/', '_').toUpperCase(Locale.ROOT);
		for (Sound s : Sound.values()) {
			if (s.name().equals(enumName)) {
				found = s;
			}
		}
		this.sound = found;
	}

	public String getSoundFileName() {
		return soundFileName;
	}

	/** The vanilla sound the file name names, or null for a resource-pack sound. */
	public Sound getSound() {
		return sound;
	}
}
