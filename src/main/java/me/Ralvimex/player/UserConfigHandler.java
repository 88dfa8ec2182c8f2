/*
 * Reads and writes one player's JSON file, named after their UUID, in a players folder under the
 * plugin data folder, using Gson. createData writes a starting object, only when the file is
 * missing. It holds the uuid, the name, a previousNames array, the serialized options and an empty
 * classes array. update re-reads the file, records a new or changed name and rewrites the file.
 * getClasses parses each classes entry into a ClassData. Every call goes to disk, and update uses
 * the parsed object without a null check, so createData must have run first. I/O errors are
 * printed and swallowed: a write is lost, and a read returns null or an empty list.
 */
package me.Ralvimex.player;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

public class UserConfigHandler
{
    private Core mPlugin;
    private UUID mUUID;
    private File mFile;

    public UserConfigHandler(Core plugin, UUID uuid)
    {
        mPlugin = plugin;
        mUUID = uuid;
        // Writing needs the players folder to exist already, since FileWriter does not create
        // parent directories.
        mFile = new File(mPlugin.getDataFolder() + File.separator + "players", uuid + ".json");
    }

    //Creates the player's json file if it doesn't exist yet
    public void createData(Player player, PlayerData data)
    {
        if(!mFile.exists())
        {
            JsonObject json = new JsonObject();
            json.addProperty("uuid", mUUID.toString());
            json.addProperty("name", player.getName());

            JsonArray previousNames = new JsonArray();
            // The first name also goes into previousNames, so update does not later treat it as
            // new.
            previousNames.add(player.getName());
            json.add("previousNames", previousNames);

            // The options come from data.mOptions, so the PlayerData must be set up before this is
            // called.
            json.add("options", data.mOptions.serialize());

            JsonArray classes = new JsonArray();

            json.add("classes", classes);

            writeJson(json);
        }
    }

    //Write the updated json to file
    public void writeJson(JsonObject json)
    {
        // Pretty printing keeps the file readable. FileWriter truncates the file, so each call
        // replaces the whole file.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try(FileWriter writer = new FileWriter(mFile))
        {
            gson.toJson(json, writer);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    //Reads the player's json file, returns null if it can't be read
    public JsonObject getJsonObject()
    {
        JsonObject json = null;
        JsonParser parser = new JsonParser();
        try(FileReader reader = new FileReader(mFile))
        {
            // Only I/O errors are caught here; a file whose root is not a JSON object makes
            // getAsJsonObject throw to the caller.
            json = parser.parse(reader).getAsJsonObject();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // Returns null if the file is missing or could not be read.
        return json;
    }

    //Adds name to previous names array
    public void update(Player player)
    {
        JsonObject json = getJsonObject();
        // Relies on previousNames being present, which createData always writes.
        JsonArray previousNames = json.get("previousNames").getAsJsonArray();
        List<String> names = new ArrayList<>();
        for(JsonElement element : previousNames)
            names.add(element.getAsString());
        // Writes when the current name is new or differs from the stored "name" field. A name
        // already in the list is not added again.
        if(!names.contains(player.getName()) || json.has("name") && !player.getName().equals(json.get("name").getAsString()))
        {
            // Example: the stored name is "A", the list is ["A","B"] and the current name is "B".
            // The second clause passes, "B" is not added again, and the name becomes "B".
            if(!names.contains(player.getName()))
                previousNames.add(player.getName());
            json.addProperty("name", player.getName());
            // previousNames is the same array object already inside json, so this just sets the
            // property to the same value.
            json.add("previousNames", previousNames);
            writeJson(json);
        }
    }

    //Gets the player's list of ClassData based on their json
    public List<ClassData> getClasses()
    {
        List<ClassData> classes = new ArrayList<>();
        JsonParser parser = new JsonParser();
        try(FileReader reader = new FileReader(mFile))
        {
            //Parse the json
            JsonObject json = parser.parse(reader).getAsJsonObject();
            // A file written by createData has an empty classes array, so a new player gets an
            // empty list.
            JsonArray classArray = json.get("classes").getAsJsonArray();
            for(JsonElement element : classArray)
            {
                JsonObject classJson = element.getAsJsonObject();
                classes.add(new ClassData(classJson));
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // If the file cannot be read, the list is still empty, because the parse fails before any
        // class is added.
        return classes;
    }
}
