// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.model.SoundCategory): the sound channel a song plays on.
package com.xxmicloxx.NoteBlockAPI.model;

public enum SoundCategory {
	MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
