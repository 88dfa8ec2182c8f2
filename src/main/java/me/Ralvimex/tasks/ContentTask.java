package me.Ralvimex.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Represents an individual content task.
 */
public class ContentTask {

    // Numeric ID.
    public final int mId;
    public final String mDescription;
    public ContentTaskType mTaskType = ContentTaskType.BUILDER;
    public boolean mDone = false;
    /**
     * Stored under the JSON key "closed". toggleDone clears it whenever the done state changes in
     * either direction.
     */
    public boolean mVerifiedClosed = false;
    public Location mLocation; // Where the related issue is, if relevant.
    public int mDifficulty = 1;
    public int mPriority = 3;
    public UUID mCreator;
    /**
     * Milliseconds since the epoch of the last bump. 0 means it was never bumped, and is also the
     * value kept when loaded JSON has no "bumpTime".
     */
    public long mBumpTime = 0;
    public List<UUID> mPlayers = new ArrayList<>(); // I.E. players who are working on this task.

    /**
     * Instantiates a new ContentTask.
     *
     * @param id Ticket ID.
     * @param description The description of the issue, build, etc.
     * @param location The Location that this issue/bug is at, if applicable.
     * @param creator The UUID of the player who initially created this ContentTask.
     */
    public ContentTask(int id, String description, Location location, UUID creator) {
        this.mId = id;
        this.mDescription = description;
        this.mLocation = location;
        this.mCreator = creator;
    }

    /**
     * Load a ContentTask from a GSON JsonElement.
     *
     * @param value The JsonElement representation of this ContentTask.
     *
     * @throws Exception If there are any errors.
     */
    public ContentTask(JsonElement value) throws Exception {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
        JsonObject json = value.getAsJsonObject();

        if (json == null) {
            throw new Exception("ContentTask value is not a JsonObject!");
        }

        // Every key read without a has() check is required. When one is missing, get returns null
        // and the chained call throws NullPointerException.
        this.mId = json.get("id").getAsInt();
        this.mDescription = json.get("description").getAsString();
        // valueOf throws IllegalArgumentException unless the string exactly matches a constant
        // name, as written by getAsJsonObject.
        this.mTaskType = ContentTaskType.valueOf(json.get("taskType").getAsString());
        this.mDone = json.get("done").getAsBoolean();
        this.mVerifiedClosed = json.get("closed").getAsBoolean();
        // Reads the comma-separated form that getAsJsonObject writes: world, x, y, z, yaw, pitch.
        this.mLocation = Utils.getLocation(json.get("location").getAsString(), true);
        this.mDifficulty = json.get("difficulty").getAsInt();
        // priority and bumpTime are optional, so files without them still load and keep the field
        // defaults of 3 and 0.
        if (json.has("priority")) {
            this.mPriority = json.get("priority").getAsInt();
        }

        this.mCreator = UUID.fromString(json.get("creator").getAsString());
        if (json.has("bumpTime")) {
            this.mBumpTime = json.get("bumpTime").getAsLong();
        }

        // Duplicate UUIDs in the stored array are kept as they are.
        JsonArray players = json.get("players").getAsJsonArray();
        for (JsonElement entry : players) {
            UUID uuid = UUID.fromString(entry.getAsString());
            mPlayers.add(uuid);
        }
    }

    /**
     * Apply a bump to the given ContentTask.
     *
     * @param player The player bumping it.
     */
    @SuppressWarnings("deprecation")
    public void bump(Player player) {
        // Wall-clock time that overwrites any earlier bump.
        this.mBumpTime = System.currentTimeMillis();

        // Give client feedback.
        player.playSound(player.getLocation(), Sound.BLOCK_BELL_USE, 1.0f, 2f);
        player.sendMessage(ChatColor.GREEN + "Bumped Task #" + this.mId);

        // Notify other OPs.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // If the bumping player is an op, they get this message as well as the one above.
            if (p.isOp()) {
                p.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has bumped Task #" + this.mId + " to the front.");
            }
        }
    }

    /**
     * Teleport to given issue, if applicable.
     *
     * @param player The player to teleport.
     */
    @SuppressWarnings("deprecation")
    public void teleport(Player player) {
        Location origin = player.getLocation();
        player.teleport(this.mLocation);

        // Play "teleport" sound at both locations.
        origin.getWorld().playSound(origin, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.75f);
        player.getWorld().playSound(this.mLocation, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.75f);

        player.sendMessage(ChatColor.GREEN + "Teleported to Task #" + this.mId);
    }

    /**
     * Sign up/take ownership of this given issue.
     *
     * @param player The player signing up or unassigning.
     */
    @SuppressWarnings("deprecation")
    public void signup(Player player) {
        // If we are already signed up, unassign.
        if (this.mPlayers.contains(player.getUniqueId())) {
            // Removes only the first matching entry.
            this.mPlayers.remove(player.getUniqueId());

            // Play sound.
            player.getWorld().playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.75f);

            // Give feedback.
            player.sendMessage(ChatColor.DARK_RED + "Unassigned yourself from " + ChatColor.RED + "Task #" + this.mId);

            // Notify other OPs.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.isOp()) {
                    p.sendMessage(ChatColor.DARK_RED + player.getName() + " has unassigned themselves from " + ChatColor.RED + "Task #" + this.mId);
                }
            }
        }

        // Otherwise, assign us.
        else {
            // The contains check above keeps signup from adding the same UUID twice.
            this.mPlayers.add(player.getUniqueId());

            // Play sound.
            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1.3f);

            // Give feedback.
            player.sendMessage(ChatColor.DARK_GREEN + "Assigned yourself to " + ChatColor.GREEN + "Task #" + this.mId);

            // Notify other OPs.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.isOp()) {
                    p.sendMessage(ChatColor.DARK_GREEN + player.getName() + " has signed up for " + ChatColor.GREEN + "Task #" + this.mId);
                }
            }
        }
    }

    /**
     * Mark this ticket/task as done or not done.
     *
     * @param player The player toggling the task.
     */
    @SuppressWarnings("deprecation")
    public void toggleDone(Player player) {
        // Any change of the done state drops the verified-closed flag, so a task that is reopened
        // or completed again is no longer marked verified.
        this.mDone = !this.mDone;
        this.mVerifiedClosed = false;

        // Notify other OPs.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.isOp()) {
                if (this.mDone) {
                    p.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has marked Task #" + this.mId + " as done.");
                } else {
                    p.sendMessage(ChatColor.RED + player.getName() + ChatColor.DARK_RED + " has marked Task #" + this.mId + " as un-done.");
                }
            }
        }
    }

    /**
     * Get this ContentTask as a JsonObject.
     *
     * @return The JsonObject prepared for saving.
     */
    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();

        // Add values.
        json.addProperty("id", mId);
        // mCreator and mLocation must be non-null here, or this throws NullPointerException.
        json.addProperty("creator", this.mCreator.toString());
        json.addProperty("description", this.mDescription);
        // This must yield the constant's name, because loading reads it back with valueOf.
        json.addProperty("taskType", this.mTaskType.toString());
        json.addProperty("done", this.mDone);
        json.addProperty("closed", this.mVerifiedClosed);
        json.addProperty("difficulty", this.mDifficulty);
        json.addProperty("priority", this.mPriority);
        json.addProperty("bumpTime", this.mBumpTime);
        // Example: world "world" at 10.5, 64.0, -3.0 with yaw 90.0 and pitch 0.0 gives
        // "world,10.5,64.0,-3.0,90.0,0.0".
        json.addProperty("location", this.mLocation.getWorld().getName() + "," + this.mLocation.getX() + "," + this.mLocation.getY() + "," + this.mLocation.getZ() + "," + this.mLocation.getYaw() + "," + this.mLocation.getPitch());

        // Add Players list.
        JsonArray players = new JsonArray();
        for (UUID uuid : mPlayers) {
            players.add(uuid.toString());
        }
        json.add("players", players);

        return json;
    }

}
