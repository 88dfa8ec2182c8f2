/*
 * Loads handbook entries from JSON files under the plugin's handbook folder, builds a display item
 * for each, and registers each as a shapeless recipe keyed by its id so the recipe book can show
 * it. A player's discovered recipes mirror the entry ids in their PlayerData: refreshEntries
 * resets them and learnEntries adds to them. loadEntries wipes every server recipe, queues each
 * entry's recipe 10 ticks later and the refresh of online players at 20 ticks, so refreshes run
 * after the recipes exist.
 */
package me.Ralvimex.player.handbook;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class HandbookManager {
    /**
     * Kept in load order. Lookups scan it linearly, so when ids are duplicated (ignoring case) the
     * first entry wins.
     */
    private List<HandbookEntry> mEntries = new ArrayList<>();
    private Core mPlugin;

    public HandbookManager(Core plugin) {
        mPlugin = plugin;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<HandbookEntry> getEntries() {
        return mEntries;
    }

    public void refreshEntries(Player player, PlayerData data) {
        // Undiscovers every recipe the player knows, not only handbook ones. It then re-adds keys
        // for saved ids that still match a loaded entry, and drops unknown ids.
        player.undiscoverRecipes(player.getDiscoveredRecipes());

        List<NamespacedKey> keys = new ArrayList<>();
        for (String id : data.getGuidebookEntries()) {
            HandbookEntry entry = getEntry(id);
            // The key uses the entry's own id casing, so a saved id that differs only in case
            // still maps to the registered recipe.
            if (entry != null)
                keys.add(new NamespacedKey(mPlugin, entry.mId));
        }
        player.discoverRecipes(keys);
    }

    public void learnEntries(Player player, HandbookEntry... entries) {
        learnEntries(player, Arrays.asList(entries));
    }

    /**
     * Every entry must be non-null. Recipes are discovered before learn runs, and learn is called
     * on every entry with no early exit. The two sounds play once if any of those calls returned
     * true.
     */
    public void learnEntries(Player player, List<HandbookEntry> entries) {
        List<NamespacedKey> keys = new ArrayList<>();
        for (HandbookEntry entry : entries) {
            keys.add(new NamespacedKey(mPlugin, entry.mId));
        }

        player.discoverRecipes(keys);

        boolean learned = false;
        for (HandbookEntry entry : entries) {
            if (entry.learn(mPlugin, player)) learned = true;
        }
        if (learned) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1f);
            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
        }
    }

    public HandbookEntry getEntry(String id) {
        for (HandbookEntry entry : mEntries) {
            // A null id never matches, because equalsIgnoreCase(null) is false, so the method
            // returns null.
            if (entry.mId.equalsIgnoreCase(id)) {
                return entry;
            }
        }
        return null;
    }

    public void loadEntries() {
        mEntries.clear();
        // Bukkit clears all recipes here, including the game's built-in ones, not just handbook
        // ones from an earlier load.
        Bukkit.getServer().clearRecipes();
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Handbook Entries...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "handbook");
        if (!folder.exists())
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();

        int loaded = 0;
        for (File file : folder.listFiles()) {
            loaded += loadEntryFiles(parser, file);
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Handbook Entries!");

        // The 20-tick delay is longer than the 10-tick delay of each recipe task queued during
        // loading, so players are refreshed after the keys are registered.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    refreshEntries(player, mPlugin.mPlayerManager.getPlayerData(player.getUniqueId()));
                }
            }
        }.runTaskLater(mPlugin, 20);
    }

    private int loadEntryFiles(JsonParser parser, File file) {
        int loaded = 0;
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loaded += loadEntryFiles(parser, f);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                // The fields id, name, material and description are required. A missing field
                // makes get return null, and the resulting NullPointerException is not caught by
                // the IOException handlers.
                String id = json.get("id").getAsString();
                HandbookEntry entry = new HandbookEntry(id);
                String name = json.get("name").getAsString();
                // matchMaterial returns null when the name matches no Material.
                Material material = Material.matchMaterial(json.get("material").getAsString());
                entry.mName = name;
                entry.mMaterial = material;
                for (JsonElement element : json.get("description").getAsJsonArray()) {
                    entry.mDescription.add(element.getAsString());
                }

                ItemStack item = new ItemStack(material);
                ItemMeta meta = item.getItemMeta();
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_UNBREAKABLE,
                        ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_DYE);
                meta.setDisplayName(Utils.getColor("#fdff87") + entry.mName);
                List<String> lore = new ArrayList<>();
                for (String description : entry.mDescription) {
                    // Each description string has its & color codes translated and is split by
                    // Utils.getSplitLore with 26. Every resulting piece becomes a gray lore line.
                    for (String s : Utils.getSplitLore(ChatColor.translateAlternateColorCodes('&', description), 26)) {
                        lore.add(ChatColor.GRAY + s);
                    }
                }
                meta.setLore(lore);
                item.setItemMeta(meta);

                entry.mItem = item;

                mEntries.add(entry);

                // Register a placeholder recipe so the entry shows up in the recipe book
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        NamespacedKey key = new NamespacedKey(mPlugin, id);
                        ShapelessRecipe recipe = new ShapelessRecipe(key, item);
                        recipe.addIngredient(Material.AIR);
                        Bukkit.addRecipe(recipe);
                    }
                }.runTaskLater(mPlugin, 10);

                // The entry is counted when its recipe task is scheduled, before the recipe
                // exists.
                loaded++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
