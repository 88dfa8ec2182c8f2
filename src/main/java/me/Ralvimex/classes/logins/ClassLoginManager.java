/*
 * Loads login definitions from every JSON file under the plugin's "logins" data folder, including
 * subfolders, into one list, and replays all of them when a class login event arrives.
 * loadClassLogins must run before classLogin for anything to happen; until then the list is empty.
 */
package me.Ralvimex.classes.logins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.events.ClassLoginEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ClassLoginManager
{
    private Core mPlugin;

    private List<ClassLogin> mLogins;

    public ClassLoginManager(Core plugin)
    {
        mLogins = new ArrayList<>();
        mPlugin = plugin;
    }

    public void loadClassLogins()
    {
        // Clearing first makes a reload replace the earlier definitions instead of adding
        // duplicates.
        mLogins.clear();
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Class Logins...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "logins");
        if(!folder.exists())
            folder.mkdirs();

        int loaded = 0;
        for(File file: folder.listFiles())
        {
            loaded += loadClassLoginFiles(parser, file);
        }
        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Class Logins!");
    }

    /**
     * Walks directories depth-first and returns how many files became logins; a file is counted
     * only if it ends in ".json" and parses into a ClassLogin, and all other files are skipped
     * silently.
     */
    private int loadClassLoginFiles(JsonParser parser, File file)
    {
        int loaded = 0;
        if(file.isDirectory())
        {
            for(File f: file.listFiles())
                loaded += this.loadClassLoginFiles(parser, f);
        }
        else if(file.getName().endsWith(".json"))
        {
            try(FileReader reader = new FileReader(file))
            {
                // Any read, parse or component error lands in the catches below, which print the
                // stack trace and leave the file out of both the list and the count.
                JsonObject json = parser.parse(reader).getAsJsonObject();
                ClassLogin classLogin = new ClassLogin(json);


                mLogins.add(classLogin);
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
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return loaded;

    }

    /**
     * Passes the event to every loaded login in load order, and the result of each is ignored.
     */
    public void classLogin(ClassLoginEvent event)
    {
        for(ClassLogin classLogin: mLogins)
            classLogin.loginEvent(event);
    }


}
