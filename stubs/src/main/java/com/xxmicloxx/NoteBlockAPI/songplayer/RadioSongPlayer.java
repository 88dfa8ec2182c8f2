// Stand-in for the NoteBlockAPI plug-in (com.xxmicloxx.NoteBlockAPI.songplayer.RadioSongPlayer): a song player
// heard everywhere by its players. Keeps the song, players, volume, category and current tick (the plug-in
// sends the notes itself).
package com.xxmicloxx.NoteBlockAPI.songplayer;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.model.SoundCategory;

public class RadioSongPlayer {
	private final Song song;
	private final Set<UUID> players = new LinkedHashSet<>();
	private SoundCategory category = SoundCategory.MASTER;
	private byte volume = 100;
	private short tick = -1;
	private boolean enable10Octave = false;
	private boolean destroyed = false;

	public RadioSongPlayer(Song song) {
		this.song = song;
	}

	public Song getSong() {
		return song;
	}

	public void setCategory(SoundCategory category) {
		this.category = category;
	}

	public void addPlayer(Player player) {
		if (!destroyed) {
			players.add(player.getUniqueId());
		}
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public short getTick() {
		return tick;
	}

	public void setTick(short tick) {
		this.tick = tick;
	}

	public boolean isEnable10Octave() {
		return enable10Octave;
	}

	/** The playlist holds one song: starts it over from before its first tick. */
	public void playNextSong() {
		tick = -1;
	}

	public void destroy() {
		destroyed = true;
		players.clear();
	}
}
