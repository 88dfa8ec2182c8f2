/*
 * Plays songs to one player with fades and an optional resume position. The audible notes come
 * from a ThreadRunnable that calls playTick once per beat off the main thread. That thread uses
 * the RadioSongPlayer's volume as the fade level and its tick as the shared position that
 * saveCombatMusic reads. Fades are one-tick Bukkit timers that change that volume: playSong fades
 * out before prepareSong swaps songs, and prepareSong fades the new song in from 0.
 */
package me.Ralvimex.player.music;

import com.xxmicloxx.NoteBlockAPI.model.CustomInstrument;
import com.xxmicloxx.NoteBlockAPI.model.Layer;
import com.xxmicloxx.NoteBlockAPI.model.Note;
import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.model.SoundCategory;
import com.xxmicloxx.NoteBlockAPI.songplayer.RadioSongPlayer;
import com.xxmicloxx.NoteBlockAPI.utils.InstrumentUtils;
import com.xxmicloxx.NoteBlockAPI.utils.NoteUtils;

import me.Ralvimex.Core;
import me.Ralvimex.threads.ThreadRunnable;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerMusic
{
    private Core mPlugin;

    private RadioSongPlayer mSongPlayer;

    public final Player mPlayer;
    public RPGSong mSong = null;

    private BukkitRunnable mFadeOutRunnable = null;
    private BukkitRunnable mFadeInRunnable = null;
    private ThreadRunnable mThreadRunnable = null;
    private BukkitRunnable mMusicRunnable = null;

    private BukkitRunnable mCombatRunnable = null;
    /**
     * mCombatSong and mCombatTick hold the snapshot from saveCombatMusic; they reset to null and
     * -1 when its timer fires.
     */
    public RPGSong mCombatSong = null;
    public short mCombatTick = -1;

    public PlayerMusic(Core plugin, Player player)
    {
        this.mPlugin = plugin;
        this.mPlayer = player;
    }

    /**
     * Expects a song player to exist, since it reads its tick. Restarting the timer on each call
     * keeps the snapshot for 300 server ticks after the latest call, which is 15 seconds at 20
     * ticks per second.
     */
    public void saveCombatMusic()
    {
        mCombatSong = mSong;
        mCombatTick = mSongPlayer.getTick();

        if (mCombatRunnable != null)
        {
            mCombatRunnable.cancel();
            mCombatRunnable = null;
        }

        mCombatRunnable = new BukkitRunnable()
        {
            @Override
            public void run()
            {
                mCombatSong = null;
                mCombatTick = -1;
                mCombatRunnable = null;
            }
        };
        mCombatRunnable.runTaskLater(mPlugin, 300);
    }

    public void playSong(RPGSong rpgSong, boolean noFade)
    {
        playSong(rpgSong, noFade, (short) -1);
    }

    /**
     * With nothing playing, or with noFade set, the switch is immediate; otherwise any earlier
     * fade-out is cancelled and a new one runs every server tick.
     */
    public void playSong(RPGSong rpgSong, boolean noFade, short tick)
    {
        if (mSongPlayer != null && mSong != null)
        {
            if (mFadeOutRunnable != null)
            {
                mFadeOutRunnable.cancel();
                mFadeOutRunnable = null;
            }
            if (!noFade)
            {
                mFadeOutRunnable = new BukkitRunnable()
                {
                    @Override
                    public void run()
                    {
                        // The check runs against mSong on every tick, so requesting the current
                        // song again mid-fade raises its volume by 2 per tick instead of
                        // restarting it; from 40 this takes 30 ticks.
                        if (rpgSong != null && mSong.mId.equalsIgnoreCase(rpgSong.mId))
                        {
                            // Requested song is already playing: fade it back in
                            mSongPlayer.setVolume((byte) (mSongPlayer.getVolume() + 2));
                            if (mSongPlayer.getVolume() >= 100)
                            {
                                cancel();
                                mFadeOutRunnable = null;
                            }
                        }
                        else
                        {
                            // Fade out current playing song
                            mSongPlayer.setVolume((byte) (mSongPlayer.getVolume() - 3));
                            // A step of 3 takes volume 100 to -2 after 34 ticks. Only then is the
                            // note thread stopped and the next song prepared, so a null rpgSong
                            // ends in silence with mSong set to null.
                            if (mSongPlayer.getVolume() <= 0)
                            {
                                cancel();

                                if (mThreadRunnable != null)
                                {
                                    mThreadRunnable.cancel();
                                    mThreadRunnable = null;
                                }

                                prepareSong(rpgSong, tick);

                                mFadeOutRunnable = null;
                            }
                        }
                    }
                };
                mFadeOutRunnable.runTaskTimer(mPlugin, 0, 1);
            }
            else
            {
                if (mThreadRunnable != null)
                {
                    mThreadRunnable.cancel();
                    mThreadRunnable = null;
                }

                prepareSong(rpgSong, tick);
            }
        }
        else
        {
            prepareSong(rpgSong, tick);
        }
    }

    /**
     * mSong is set before the null check, so null clears the current song without touching the old
     * song player. The new player starts at volume 0 so the fade-in begins silent.
     */
    private void prepareSong(RPGSong rpgSong, short tick)
    {
        mSong = rpgSong;

        if (rpgSong != null)
        {
            if (mSongPlayer != null)
            {
                mSongPlayer.destroy();
            }
            mSongPlayer = new RadioSongPlayer(rpgSong.mSong);
            mSongPlayer.setCategory(SoundCategory.RECORDS);
            mSongPlayer.addPlayer(mPlayer);
            mSongPlayer.setVolume((byte) 0);
            mSongPlayer.playNextSong();

            runSong(tick, rpgSong.mSong);
            tellNowPlaying();

            // A fade-in that is already running is left alone and, because it reads mSongPlayer
            // each tick, carries on with the new player. It steps by 4, so 0 reaches 100 in 25
            // ticks, and it stops early once a fade-out exists.
            if (mFadeInRunnable == null)
            {
                mFadeInRunnable = new BukkitRunnable()
                {
                    @Override
                    public void run()
                    {
                        mSongPlayer.setVolume((byte) (mSongPlayer.getVolume() + 4));
                        if (mSongPlayer.getVolume() >= 100 || mFadeOutRunnable != null)
                        {
                            cancel();
                            mFadeInRunnable = null;
                        }
                    }
                };
                mFadeInRunnable.runTaskTimer(mPlugin, 0, 1);
            }
        }
    }

    private void runSong(short startingTick, Song song)
    {
        if (mMusicRunnable != null)
        {
            mMusicRunnable.cancel();
            mMusicRunnable = null;
        }

        if (mThreadRunnable != null)
        {
            mThreadRunnable.cancel();
            mThreadRunnable = null;
        }

        // NBS speed is in song ticks per second, so the interval is its inverse; speed 20 gives
        // 0.05 s, passed on as 50 ms.
        double seconds = 1.0 / mSongPlayer.getSong().getSpeed();

        Location loc = mPlayer.getLocation();

        mThreadRunnable = new ThreadRunnable(mPlugin)
        {
            int tick = startingTick;
            short length = song.getLength();
            // Written by the main-thread task and read by the worker, hence volatile. The first
            // run uses the location captured in runSong, and each later run uses the position
            // fetched by the previous run's task.
            volatile Location pos = loc;
            // Held here, since destroy clears mSongPlayer while a run may still be in progress.
            RadioSongPlayer songPlayer = mSongPlayer;

            @Override
            public void runTask()
            {
                // Player location is read on the main thread; notes use the last known position
                Bukkit.getScheduler().runTask(mPlugin, () ->
                {
                    Location loc1 = mPlayer.getLocation();
                    this.pos = loc1;
                });

                // Volume and the 10-octave flag are read on every run, so fade changes are heard
                // from the next beat.
                playTick(song, pos, tick,
                        songPlayer.getVolume(), songPlayer.isEnable10Octave());

                tick++;
                // Mirrors the position into the song player, where saveCombatMusic reads it.
                songPlayer.setTick((short) tick);

                // The wrap comes after index length is played: with length 100, tick goes from 100
                // to 101, is stored as 101, then resets to 0.
                if (tick > length) tick = 0;
            }
        };
        mThreadRunnable.runThread((long) (seconds * 1000));
    }

    public void tellNowPlaying()
    {
        FormattedMessage.sendMessage(mPlayer, MessageFormat.MUSIC,
                ChatColor.GRAY + "Now playing " + Utils.getColor("#8cdcff") +
                        mSong.mName + " - [By " + mSong.mAuthor + "]");
    }

    public void destroy()
    {
        if (mSongPlayer != null)
        {
            mSongPlayer.destroy();
            mSongPlayer = null;
        }

        if (mThreadRunnable != null)
        {
            mThreadRunnable.cancel();
            mThreadRunnable = null;
        }

        if (mFadeOutRunnable != null)
        {
            mFadeOutRunnable.cancel();
            mFadeOutRunnable = null;
        }

        if (mFadeInRunnable != null)
        {
            mFadeInRunnable.cancel();
            mFadeInRunnable = null;
        }
    }

    /**
     * With the layer volume, song player volume, playerVolume and velocity all at 100, the product
     * is 100,000,000 and the volume is 1.0; setting only the song player volume to 50 gives 0.5.
     */
    private void playTick(Song song, Location loc, int tick, byte spVolume, boolean enable10Octave)
    {
        byte playerVolume = 100;
        for (Layer layer : song.getLayerHashMap().values())
        {
            Note note = layer.getNote(tick);
            if (note == null) continue;

            float volume = (layer.getVolume() * spVolume * playerVolume * note.getVelocity()) / 100000000F;
            play(loc, song, note, volume, !enable10Octave);
        }
    }

    /**
     * doTranspose is the inverse of the 10-octave flag. When set, the pitch is transposed; when
     * clear, the pitch stays in its octave and out-of-range keys use the name built by
     * warpNameOutOfRange.
     */
    private void play(Location location, Song song, Note note, float volume, boolean doTranspose)
    {
        float pitch;

        if (doTranspose) pitch = NoteUtils.getPitchTransposed(note);
        else pitch = NoteUtils.getPitchInOctave(note);

        if (InstrumentUtils.isCustomInstrument(note.getInstrument()))
        {
            // Custom instrument numbers start at getCustomInstrumentFirstIndex, so subtracting it
            // gives the index into the song's custom instrument array.
            CustomInstrument instrument = song.getCustomInstruments()[note.getInstrument() - InstrumentUtils.getCustomInstrumentFirstIndex()];

            if (!doTranspose)
            {
                mPlayer.playSound(location, InstrumentUtils.warpNameOutOfRange(
                        instrument.getSoundFileName(), note.getKey(), note.getPitch()),
                        org.bukkit.SoundCategory.RECORDS, volume, pitch);
            }
            else if (instrument.getSound() != null)
            {
                // When transposing, the instrument's Sound is used if it has one, and its sound
                // file name otherwise.
                mPlayer.playSound(location, instrument.getSound(),
                        org.bukkit.SoundCategory.RECORDS, volume, pitch);
            }
            else
            {
                mPlayer.playSound(location, instrument.getSoundFileName(),
                        org.bukkit.SoundCategory.RECORDS, volume, pitch);
            }
        }
        else if (NoteUtils.isOutOfRange(note.getKey(), note.getPitch()) && !doTranspose)
        {
            mPlayer.playSound(location, InstrumentUtils.warpNameOutOfRange(note.getInstrument(), note.getKey(),
                    note.getPitch()), org.bukkit.SoundCategory.RECORDS, volume, pitch);
        }
        else
        {
            mPlayer.playSound(location, InstrumentUtils.getInstrument(note.getInstrument()),
                    org.bukkit.SoundCategory.RECORDS, volume, pitch);
        }
    }
}
