// Stand-in for CraftBukkit's loot table registry: the loot tables of the main world's data packs
// (datapacks/<pack>/data/<namespace>/loot_tables/<path>.json), read when first asked for.
package org.bukkit.craftbukkit.v1_16_R2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

import com.google.gson.JsonParser;

class CraftLootTables {
    private final File mDatapacks;
    private final Map<NamespacedKey, CraftLootTable> mTables = new HashMap<>();

    CraftLootTables(File datapacks) {
        mDatapacks = datapacks;
    }

    /** The table under the key, or null when no data pack has it. */
    CraftLootTable get(NamespacedKey key) {
        if (!mTables.containsKey(key)) {
            mTables.put(key, load(key));
        }
        return mTables.get(key);
    }

    private CraftLootTable load(NamespacedKey key) {
        File[] packs = mDatapacks.listFiles(File::isDirectory);
        if (packs == null) {
            return null;
        }
        for (File pack : packs) {
            File file = new File(pack, "data/" + key.getNamespace() + "/loot_tables/" + key.getKey() + ".json");
            if (file.isFile()) {
                try (Reader reader = new FileReader(file)) {
                    return new CraftLootTable(key, JsonParser.parseReader(reader).getAsJsonObject());
                } catch (IOException | RuntimeException e) {
                    throw new IllegalStateException("Cannot read loot table " + file, e);
                }
            }
        }
        return null;
    }
}
