/*
 * Builds custom biomes from JSON files under the "custom_biomes" folder and registers them in the
 * running server's writable biome registry, then reads "minecraft_biomes.json" to map built-in
 * biome names onto those custom biomes. getBiomeReplacementId uses the result to turn a built-in
 * biome id into the server-registry id of its replacement. The constructor fills the name-to-id
 * table once, while loadFiles rebuilds the other two maps on each call and must load custom biomes
 * before the mapping file, since the mapping looks names up in mCustomBiomes.
 */
package me.Ralvimex.biomes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Lifecycle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import me.Ralvimex.Core;
import me.Ralvimex.utils.SFManager;

import net.minecraft.core.IRegistry;
import net.minecraft.core.IRegistryWritable;
import net.minecraft.data.RegistryGeneration;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.level.biome.BiomeBase;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;

public class BiomeManager extends SFManager {
    /**
     * Key is the getKey() part of each RegistryGeneration.i key, value its id there; filled only
     * in the constructor and never cleared by loadFiles.
     */
    private final Map<String, Integer> mBiomeIDMappings = new HashMap<>();
    /**
     * Built-in biome id to replacement biome; a value can be null when the mapping file names a
     * custom biome that did not load.
     */
    private final Map<Integer, BiomeBase> mBiomeMappings = new HashMap<>();
    /**
     * Custom biome name from the JSON "name" field to the biome built from that file.
     */
    private final Map<String, BiomeBase> mCustomBiomes = new HashMap<>();

    public BiomeManager(Core plugin) {
        super(plugin, new File(plugin.getDataFolder() + File.separator + "biomes"));

        for (MinecraftKey biomeBaseResourceKey : RegistryGeneration.i.keySet()) {
            mBiomeIDMappings.put(biomeBaseResourceKey.getKey(), RegistryGeneration.i.getId(RegistryGeneration.i.get(biomeBaseResourceKey)));
        }
    }

    @Override
    public void loadFiles() {
        // Clearing first lets a reload drop mappings and biomes whose files were removed or
        // changed.
        mBiomeMappings.clear();
        mCustomBiomes.clear();

        File customFolder = new File(mFolder + File.separator + "custom_biomes");
        if (!customFolder.exists()) {
            customFolder.mkdirs();
        }
        // Must run before loadMinecraftBiomes, which resolves custom names through mCustomBiomes.
        loadCustomBiomes(customFolder);

        File minecraft_biomes = new File(mFolder, "minecraft_biomes.json");
        if (!minecraft_biomes.exists()) {
            try { // generate an empty biome mapping file if one does not already exist
                minecraft_biomes.createNewFile();

                Gson gson = new GsonBuilder().setPrettyPrinting().create();

                // Writes {"biomes": {}}, which loadMinecraftBiomes parses to zero mappings.
                try (FileWriter writer = new FileWriter(minecraft_biomes)) {
                    JsonObject json = new JsonObject();
                    json.add("biomes", new JsonObject());
                    gson.toJson(json, writer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        loadMinecraftBiomes(minecraft_biomes);
    }

    /**
     * Returns biomeId unchanged unless a replacement is mapped; e.g. if the mapping file says
     * "plains": "ashland" and plains has id 1 in RegistryGeneration.i, passing 1 returns ashland's
     * id in the server's registry.
     */
    public int getBiomeReplacementId(int biomeId) {
        BiomeBase biomeBase = mBiomeMappings.get(biomeId);

        if (biomeBase != null) {
            DedicatedServer ds = ((CraftServer) Bukkit.getServer()).getHandle().getServer();
            return ds.getCustomRegistry().d(IRegistry.aO).getId(biomeBase);
        } else {
            return biomeId;
        }
    }

    /**
     * Walks directories recursively, so every .json file anywhere below the folder becomes one
     * biome.
     */
    private int loadCustomBiomes(File file) {
        int loaded = 0;

        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loaded += loadCustomBiomes(f);
            }
        } else {
            if (file.getName().endsWith(".json")) {
                try (FileReader reader = new FileReader(file)) {
                    JsonObject json = mParser.parse(reader).getAsJsonObject();

                    // A missing "name" or colour field throws here or in the build call, the catch
                    // below prints it, and that file registers nothing.
                    String name = json.get("name").getAsString();

                    DedicatedServer ds = ((CraftServer) Bukkit.getServer()).getHandle().getServer();

                    // Every custom biome shares one fixed namespace, so the JSON name alone must
                    // be unique.
                    MinecraftKey key = new MinecraftKey("spellforged", name);

                    ResourceKey<BiomeBase> newKey = ResourceKey.a(IRegistry.aO, key);

                    BiomeBase biomeBase = new BiomeBuilder().build(
                        json.get("fogColor").getAsString(),
                        json.get("waterColor").getAsString(),
                        json.get("waterFogColor").getAsString(),
                        json.get("skyColor").getAsString(),
                        json.get("grassColor").getAsString(),
                        json.get("foliageColor").getAsString()
                    );

                    IRegistryWritable<BiomeBase> rw = ds.getCustomRegistry().b(IRegistry.aO);

                    // On a reload the key is already present, so the new biome is registered with
                    // the id the existing entry holds; otherwise it is added fresh.
                    Optional<BiomeBase> optionalBiomeBase = rw.c(newKey);

                    if (optionalBiomeBase.isPresent()) {
                        rw.a(OptionalInt.of(ds.getCustomRegistry().d(IRegistry.aO).getId(optionalBiomeBase.get())), newKey, biomeBase, Lifecycle.stable());
                    } else {
                        rw.a(newKey, biomeBase, Lifecycle.stable());
                    }

                    // Two files with the same name end with the later one read winning here and in
                    // the registry.
                    mCustomBiomes.put(name, biomeBase);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return loaded;
    }

    private int loadMinecraftBiomes(File file) {
        int loaded = 0;

        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loaded += loadMinecraftBiomes(f);
            }
        } else {
            if (file.getName().endsWith(".json")) {
                try (FileReader reader = new FileReader(file)) {
                    // Expects a top-level "biomes" object whose keys are built-in biome names and
                    // whose values are custom biome names.
                    JsonObject json = mParser.parse(reader).getAsJsonObject().get("biomes").getAsJsonObject();

                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        // Names absent from mBiomeIDMappings are skipped silently.
                        Integer biomeId = mBiomeIDMappings.get(entry.getKey());

                        if (biomeId != null) {
                            // An unknown custom name stores null, which getBiomeReplacementId
                            // treats as no replacement.
                            mBiomeMappings.put(biomeId, mCustomBiomes.get(entry.getValue().getAsString()));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return loaded;
    }
}
