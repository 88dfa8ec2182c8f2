/*
 * A named group of songs filled through its public list; getRandomSong picks one uniformly from a
 * shared Random, or returns null when the list is empty.
 */
package me.Ralvimex.player.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RPGMusicPack
{
    private static final Random RANDOM = new Random();

    public final String mId;
    public List<RPGSong> mSongs = new ArrayList<>();

    public RPGMusicPack(String id)
    {
        this.mId = id;
    }

    public RPGSong getRandomSong()
    {
        if (mSongs.isEmpty()) return null;
        return mSongs.get(RANDOM.nextInt(mSongs.size()));
    }
}
