package me.Ralvimex.player.music;

import com.xxmicloxx.NoteBlockAPI.model.Song;

/**
 * A decoded song with the name and author shown when it starts playing.
 */
public class RPGSong {

	public final String mId;
	public final Song mSong;
	public String mName;
	public String mAuthor = "Unknown";

	public RPGSong(String id, Song song) {
		mId = id;
		mSong = song;
		mName = id;
	}
}
