// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.CraftLootTable): a data-pack loot table. Each pool rolls
// its count (a number or {min,max}) and picks item entries by weight; set_count and set_nbt are applied.
package org.bukkit.craftbukkit.v1_16_R2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CraftLootTable implements LootTable {
    private final NamespacedKey mKey;
    private final JsonObject mJson;

    public CraftLootTable(NamespacedKey key, JsonObject json) {
        mKey = key;
        mJson = json;
    }

    @Override
    public NamespacedKey getKey() { return mKey; }

    @Override
    public Collection<ItemStack> populateLoot(Random random, LootContext context) {
        List<ItemStack> loot = new ArrayList<>();
        if (!mJson.has("pools")) {
            return loot;
        }
        for (JsonElement poolElement : mJson.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            int rolls = roll(pool.get("rolls"), random);
            List<JsonObject> entries = new ArrayList<>();
            int totalWeight = 0;
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                entries.add(entry.getAsJsonObject());
                totalWeight += weight(entry.getAsJsonObject());
            }
            for (int i = 0; i < rolls && totalWeight > 0; i++) {
                int pick = random.nextInt(totalWeight);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        ItemStack item = item(entry, random);
                        if (item != null) {
                            loot.add(item);
                        }
                        break;
                    }
                }
            }
        }
        return loot;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static int roll(JsonElement value, Random random) {
        if (value == null) {
            return 1;
        }
        if (value.isJsonObject()) {
            int min = (int) value.getAsJsonObject().get("min").getAsDouble();
            int max = (int) value.getAsJsonObject().get("max").getAsDouble();
            return min + random.nextInt(Math.max(1, max - min + 1));
        }
        return (int) value.getAsDouble();
    }

    private static ItemStack item(JsonObject entry, Random random) {
        String type = entry.has("type") ? entry.get("type").getAsString() : "";
        // Non-item entries such as nested tables, tags or groups yield nothing here, whereas
        // Minecraft expands them.
        if (!type.endsWith("item")) {
            return null;
        }
        Material material = Material.matchMaterial(entry.get("name").getAsString());
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material, 1);
        if (entry.has("functions")) {
            for (JsonElement functionElement : entry.getAsJsonArray("functions")) {
                JsonObject function = functionElement.getAsJsonObject();
                String name = function.get("function").getAsString();
                // Other functions, such as enchant_randomly, are skipped here, though Minecraft
                // applies them.
                if (name.endsWith("set_count")) {
                    item.setAmount(roll(function.get("count"), random));
                } else if (name.endsWith("set_nbt")) {
                    item.setNbtStandIn(function.get("tag").getAsString());
                }
            }
        }
        return item.getAmount() > 0 ? item : null;
    }
}
