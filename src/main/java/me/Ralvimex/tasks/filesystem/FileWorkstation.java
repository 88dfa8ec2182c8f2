/*
 * Links one player to a command block used as a workstation and copies JSON between files on disk
 * and the block's command text. mWorkStation starts null and must be assigned by a caller.
 * exportFile, saveFile and getEntry each call verifyWorkstation first and stop if it fails.
 * exportFile reads a .json file into the block's command in compact form. saveFile writes the
 * block's command back to the file pretty-printed, then plays sounds and a rising particle column.
 */
package me.Ralvimex.tasks.filesystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import me.Ralvimex.Core;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.CommandBlock;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FileWorkstation {

    public final Core mPlugin;
    public final Player mPlayer;

    public String mFileName;

    /**
     * Stays null until a caller stores a command block state, so every check below fails until
     * then.
     */
    public CommandBlock mWorkStation = null;

    public FileWorkstation(Core plugin, Player player) {
        mPlugin = plugin;
        mPlayer = player;
    }

    /**
     * Checks the live block at the stored position rather than the snapshot, so a command block
     * that was broken or replaced since it was stored fails the check.
     */
    public boolean verifyWorkstation() {
        if(mWorkStation == null) return false;
        else if(mWorkStation.getBlock().getState() instanceof CommandBlock) return true;
        else return false;
    }

    public void refreshWorkstation() {
        // Replaces the stored snapshot with a fresh state so later getCommand and setCommand calls
        // see the block's current contents; does nothing when the check fails.
        if(verifyWorkstation()) mWorkStation = ((CommandBlock) mWorkStation.getBlock().getState());
    }

    public void exportFile(File file) {
        if(!verifyWorkstation()) {
            mPlayer.sendMessage(ChatColor.RED + "You need a valid Command Block Workstation in order to export this file!");
            return;
        }

        JsonParser parser = new JsonParser();

        // Only names ending in .json are read; for any other file the method returns without a
        // message.
        if(file.getName().endsWith(".json")) {
            try(FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();

                mPlayer.closeInventory();

                mWorkStation.setCommand(json.toString());
                // update(true) forces the snapshot onto the block, so the new command is written
                // to the world.
                mWorkStation.update(true);

                mPlayer.sendMessage(ChatColor.GREEN + file.getName() + " has been exported to your Command Block Workstation.");
                mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1.75f);
                mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1.25f);

                ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 20, mWorkStation.getBlock().getBoundingBox().getCenter().toLocation(mPlayer.getWorld()), 40);


            } catch(FileNotFoundException e) {
                // This handler has to come before the IOException one, because
                // FileNotFoundException is its subclass.
                e.printStackTrace();
                mPlayer.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page and report this to the admins");
            }catch (IOException e) {
                e.printStackTrace();
                mPlayer.sendMessage(ChatColor.RED + "An IOException occurred. Please reload the menu page and report this to the admins");
            }
        }
    }

    public void saveFile(File file) {
        if(!verifyWorkstation()) {
            mPlayer.sendMessage(ChatColor.RED + "You need a valid Command Block Workstation in order to save this file!");
            return;
        }

        JsonParser parser = new JsonParser();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        // The command text must parse as a JSON object, before the writer empties the file. It is
        // written pretty-printed, the reverse of exportFile's compact form.
        JsonObject json = parser.parse(mWorkStation.getCommand()).getAsJsonObject();

        // The writer is flushed and closed when this block ends, which is after the effects below
        // have been scheduled.
        try(FileWriter writer = new FileWriter(file)) {

            gson.toJson(json, writer);

            mPlayer.closeInventory();

            mPlayer.sendMessage(ChatColor.GREEN + file.getName() + " has been saved using the contents in your workstation.");
            mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1.75f);
            mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.5f);
            mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1.25f);

            // center is shared with the timer task below, which moves it in place, so each tick
            // starts where the previous one stopped.
            Location center = mWorkStation.getBlock().getBoundingBox().getCenter().toLocation(mPlayer.getWorld());

            ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 20, center, 40);

            // Runs every tick starting at once and lifts the point twice by 0.5 per run. After 15
            // runs the column has climbed 15 blocks above the block's centre.
            new BukkitRunnable() {
                int t = 0;
                @Override
                public void run() {
                    for(int i = 0; i < 2; i++) {
                        center.add(0, 0.5, 0);
                        ParticleEffect.EXPLOSION_NORMAL.display(0.1f, 0.1f, 0.1f, 0.05f, 2, center, 40);
                        ParticleEffect.END_ROD.display(0.15f, 0.15f, 0.15f, 0.025f, 3, center, 40);
                        ParticleEffect.VILLAGER_HAPPY.display(0.3f, 0.3f, 0.3f, 0.075f, 6, center, 40);
                    }

                    t++;
                    if(t >= 15) cancel();
                }
            }.runTaskTimer(mPlugin, 0, 1);

        } catch (IOException e) {
            e.printStackTrace();
            mPlayer.sendMessage(ChatColor.RED + "Failed to save to the file " + file.getName() + "... Please report this to an admin.");
        }
    }

    /**
     * Returns the command text from the stored snapshot, or null when there is no valid
     * workstation.
     */
    public String getEntry() {
        if(!verifyWorkstation()) return null;
        else return mWorkStation.getCommand();
    }

}
