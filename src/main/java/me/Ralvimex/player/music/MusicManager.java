/*
 * Loads song and music pack definitions from JSON files under the plugin's data folder and keeps
 * them in two lists for lookup by id. loadMusic walks the music folder recursively and decodes the
 * NBS file each definition names. loadMusicPacks walks music_packs and resolves song ids through
 * getSong, so songs must be loaded first. Packs keep the RPGSong objects found when they were
 * loaded, so they need reloading after a song reload.
 */
package me.Ralvimex.player.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.utils.NBSDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class MusicManager
{
    public static final String NBS_PATH = "/music/nbs/";

    private Core mPlugin;

    private List<RPGSong> mSongs = new ArrayList<>();
    private List<RPGMusicPack> mMusicPacks = new ArrayList<>();

    public MusicManager(Core plugin)
    {
        this.mPlugin = plugin;
    }

    /**
     * Matches ids case-insensitively and returns the first match, so with duplicate ids the song
     * loaded earlier wins; returns null when nothing matches.
     */
    public RPGSong getSong(String id)
    {
        for (RPGSong song : mSongs)
            if (song.mId.equalsIgnoreCase(id)) return song;

        return null;
    }

    public RPGMusicPack getMusicPack(String id)
    {
        for (RPGMusicPack musicPack : mMusicPacks)
            if (musicPack.mId.equalsIgnoreCase(id)) return musicPack;

        return null;
    }

    /**
     * Replaces the whole song list; creating the folder first means a fresh install walks an empty
     * directory and loads zero songs.
     */
    public void loadMusic()
    {
        mSongs.clear();

        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Music...");
        JsonParser parser = new JsonParser();
        File folder = new File(mPlugin.getDataFolder() + File.separator + "music");
        if (!folder.exists()) folder.mkdirs();

        int loaded = 0;
        for(File f : folder.listFiles())
            loaded += loadMusicFiles(parser, f);
        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Music Files!");
    }

    /**
     * Returns how many songs this file or directory tree added. Directories recurse and anything
     * not ending in .json counts 0, so .nbs files inside music/nbs are passed over here and read
     * only when a definition names them.
     */
    private int loadMusicFiles(JsonParser parser, File file)
    {
        int loaded = 0;
        if(file.isDirectory())
        {
            for(File f : file.listFiles())
                loaded += loadMusicFiles(parser, f);
        }
        else if(file.getName().endsWith(".json"))
        {
            try (FileReader reader = new FileReader(file))
            {
                // Parse errors, a non-object root, or a missing id, file or name key all throw
                // runtime exceptions caught below, so one bad file loses only itself and counts 0.
                JsonObject json = parser.parse(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                // The file key is resolved inside music/nbs in the data folder, so "intro.nbs"
                // reads music/nbs/intro.nbs.
                Song song = NBSDecoder.parse(new File(Core.getInstance().getDataFolder() + NBS_PATH + json.get("file").getAsString()));
                // A null decoder result skips this definition and announces it as a server-wide
                // broadcast, not just a console message.
                if (song == null)
                {
                    Bukkit.broadcastMessage("RPGSong " + id + " did not have a valid song file! Skipping...");
                    return loaded;
                }
                RPGSong rpgSong = new RPGSong(id, song);
                rpgSong.mName = json.get("name").getAsString();

                if (json.has("author")) rpgSong.mAuthor = json.get("author").getAsString();

                mSongs.add(rpgSong);
                loaded++;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
        return loaded;
    }

    public void loadMusicPacks()
    {
        mMusicPacks.clear();

        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Music Packs...");
        JsonParser parser = new JsonParser();
        File folder = new File(mPlugin.getDataFolder() + File.separator + "music_packs");
        if (!folder.exists()) folder.mkdirs();

        int loaded = 0;
        for(File f : folder.listFiles())
            loaded += loadMusicPacksFiles(parser, f);
        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Music Pack Files!");
    }

    private int loadMusicPacksFiles(JsonParser parser, File file)
    {
        int loaded = 0;
        if(file.isDirectory())
        {
            for(File f : file.listFiles())
                loaded += loadMusicPacksFiles(parser, f);
        }
        else if(file.getName().endsWith(".json"))
        {
            try (FileReader reader = new FileReader(file))
            {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                RPGMusicPack musicPack = new RPGMusicPack(id);
                // music must be an array of song id strings; ids with no loaded song are dropped
                // silently, so a pack can end up with fewer songs or none.
                for (JsonElement element : json.get("music").getAsJsonArray())
                {
                    String musicId = element.getAsString();
                    RPGSong song = getSong(musicId);
                    if (song != null) musicPack.mSongs.add(song);
                }

                // The pack is kept even when empty, and getRandomSong then returns null for it.
                mMusicPacks.add(musicPack);
                loaded++;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
