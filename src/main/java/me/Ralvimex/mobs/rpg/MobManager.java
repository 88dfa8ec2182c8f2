/*
 * Loads mob definitions and scripted mob abilities from JSON files under the plugin data folder,
 * searching subfolders too, and keeps them in memory for lookup by id. loadMobs and
 * loadMobAbilities each empty their store before rereading, so calling them again replaces what
 * was loaded rather than adding to it. Each file is parsed inside its own try block, so a broken
 * file prints a stack trace and is skipped while the other files still load. A mob's equipment is
 * copied from a chest in the world, at a location given in its JSON, and each piece is made
 * unbreakable.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.spells.scripted.actions.SoundAction;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class MobManager {
    private Core mPlugin;
    /**
     * Filled by loadMobs and searched by getMob; if two files share an id, both entries stay and
     * the first one in the list wins lookups.
     */
    private List<RPGMob> mMobs = new ArrayList<>();
    /**
     * Keyed by the exact id string, so a later file with the same id replaces the earlier spell.
     */
    private Map<String, ScriptedSpell> mMobSpells = new HashMap<>();

    public MobManager(Core plugin) {
        mPlugin = plugin;
    }

    public List<RPGMob> getMobs() {
        return mMobs;
    }

    public void loadMobAbilities() {
        mMobSpells.clear();
        // A missing folder is created first, so a fresh install lists an empty folder and loads
        // nothing instead of failing.
        File folder = new File(mPlugin.getDataFolder() + File.separator + "mob_abilities");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // File.listFiles gives no guaranteed order, so which duplicate id wins can depend on the
        // file system.
        for (File file : folder.listFiles()) {
            loadMobAbilityFiles(file);
        }
    }

    public void loadMobs() {
        mMobs.clear();
        File folder = new File(mPlugin.getDataFolder() + File.separator + "mobs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        for (File file : folder.listFiles()) {
            loadMobFiles(file);
        }
    }

    /**
     * Walks directories depth-first and reads only names ending in ".json" in any letter case, so
     * "Boss.JSON" is loaded and "notes.txt" is ignored.
     */
    private void loadMobAbilityFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadMobAbilityFiles(f);
            }
        } else {
            if (file.getName().toLowerCase().endsWith(".json")) {
                JsonParser parser = new JsonParser();
                try (FileReader reader = new FileReader(file)) {
                    JsonObject json = parser.parse(reader).getAsJsonObject();
                    // Both "id" and "template" are required; Gson returns null for a missing key,
                    // and the call on it throws, which the last catch reports before the file is
                    // skipped.
                    String id = json.get("id").getAsString();
                    ScriptedSpell scriptedSpell = new ScriptedSpell(id, json.get("template").getAsJsonObject());
                    mMobSpells.put(id, scriptedSpell);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadMobFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadMobFiles(f);
            }
        } else {
            if (file.getName().toLowerCase().endsWith(".json")) {
                JsonParser parser = new JsonParser();
                try (FileReader reader = new FileReader(file)) {
                    JsonObject json = parser.parse(reader).getAsJsonObject();
                    // The string must match an EntityType constant name exactly, such as "ZOMBIE";
                    // any other value throws, and the whole mob file is skipped.
                    final EntityType type = EntityType.valueOf(json.get("entityType").getAsString());
                    final RPGMob mob = new RPGMob(mPlugin, json.get("id").getAsString(), type);
                    final Block mobChest = Utils.getLocation(json.get("chestLoc").getAsString(), false).getBlock();
                    // If the block at chestLoc is not a chest, the equipment fields keep whatever
                    // values RPGMob starts with.
                    if (mobChest.getState() instanceof Chest) {
                        Chest chest = (Chest) mobChest.getState();
                        ItemStack[] contents = chest.getInventory().getContents();
                        // Chest slot layout: slots 0 to 3 hold helmet, chestplate, leggings and
                        // boots, slot 8 holds the main-hand item and slot 7 the off-hand item; an
                        // empty slot becomes air through getUnbreakable.
                        mob.mHelmet = getUnbreakable(contents[0]);
                        mob.mChestplate = getUnbreakable(contents[1]);
                        mob.mLeggings = getUnbreakable(contents[2]);
                        mob.mBoots = getUnbreakable(contents[3]);
                        mob.mMainHand = getUnbreakable(contents[8]);
                        mob.mOffHand = getUnbreakable(contents[7]);
                    }
                    // "name", "health", "vision", "speed" and "level" are required; a missing key
                    // aborts this mob.
                    mob.mName = json.get("name").getAsString();
                    mob.mHealth = json.get("health").getAsInt();
                    mob.mVision = json.get("vision").getAsInt();
                    if (json.has("aggroRange")) {
                        mob.mAggroRange = json.get("aggroRange").getAsInt();
                    } else {
                        // With no aggroRange given, the aggro range is twice the vision, so a
                        // vision of 16 gives an aggro range of 32.
                        mob.mAggroRange = mob.mVision * 2;
                    }
                    mob.mSpeed = json.get("speed").getAsDouble();
                    mob.mLevel = json.get("level").getAsInt();

                    // The defense_values object is required and must contain all three keys.
                    JsonObject defenses = json.get("defense_values").getAsJsonObject();
                    mob.mDefense = defenses.get("defense").getAsInt();
                    mob.mArmor = defenses.get("armor").getAsInt();
                    mob.mResistance = defenses.get("resistance").getAsInt();
                    JsonObject damages = json.get("damage_values").getAsJsonObject();
                    // Each damage type is optional and is stored as a "min-max" string; min 4 and
                    // max 7 give "4-7". An absent type leaves its field unchanged.
                    if (damages.has("physical_damage")) {
                        JsonObject physicalDamage = damages.get("physical_damage").getAsJsonObject();
                        mob.mDamageRangeString = physicalDamage.get("min").getAsString() + "-" + physicalDamage.get("max").getAsString();
                    }
                    if (damages.has("magical_damage")) {
                        JsonObject magicalDamage = damages.get("magical_damage").getAsJsonObject();
                        mob.magicDamageRangeString = magicalDamage.get("min").getAsString() + "-" + magicalDamage.get("max").getAsString();
                    }
                    // "tags" is required and keeps its order; an empty array gives a zero-length
                    // array.
                    JsonArray tags = json.get("tags").getAsJsonArray();
                    mob.mTags = new String[tags.size()];
                    for (int i = 0; i < tags.size(); i++) {
                        mob.mTags[i] = tags.get(i).getAsString();
                    }
                    if (json.has("targetTags")) {
                        JsonArray targetTags = json.get("targetTags").getAsJsonArray();
                        mob.mTargetTags = new String[targetTags.size()];
                        for (int i = 0; i < targetTags.size(); i++) {
                            mob.mTargetTags[i] = targetTags.get(i).getAsString();
                        }
                    }
                    // XP is required and uses the same "min-max" form as the damage values.
                    JsonObject xp = json.get("xp_values").getAsJsonObject();
                    mob.mXPRangeString = xp.get("min").getAsString() + "-" + xp.get("max").getAsString();
                    String loottable = json.get("loottable").getAsString();
                    if (loottable != null && !loottable.isEmpty()) {
                        // The value is split on ":" into namespace and key, so
                        // "minecraft:entities/zombie" gives namespace "minecraft" and key
                        // "entities/zombie"; a value with no colon throws, and the file is
                        // skipped.
                        String[] split = loottable.split(":");
                        mob.mLootTable = Bukkit.getLootTable(new NamespacedKey(split[0], split[1]));
                    }
                    // The sounds object must contain all three arrays, even if they are empty;
                    // each element becomes its own SoundAction.
                    JsonObject sounds = json.get("sounds").getAsJsonObject();
                    JsonArray ambient = sounds.get("soundAmbient").getAsJsonArray();
                    for (JsonElement element : ambient) {
                        mob.mAmbientSounds.add(new SoundAction(element));
                    }
                    JsonArray hurt = sounds.get("soundHurt").getAsJsonArray();
                    for (JsonElement element : hurt) {
                        mob.mHurtSounds.add(new SoundAction(element));
                    }
                    JsonArray death = sounds.get("soundDeath").getAsJsonArray();
                    for (JsonElement element : death) {
                        mob.mDeathSounds.add(new SoundAction(element));
                    }

                    // "quest_components" is required; each element is parsed into a QuestComponent
                    // when the mob loads.
                    JsonArray components = json.get("quest_components").getAsJsonArray();
                    for (JsonElement element : components) {
                        QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
                        mob.mComponents.add(component);
                    }
                    // The ranged settings and the on_* action arrays below are stored as raw JSON
                    // and are not interpreted here.
                    if (json.has("ranged")) {
                        mob.mRanged = json.get("ranged").getAsJsonObject();
                    }
                    // Ability ids are stored as plain strings and are not checked against
                    // mMobSpells, so the order of loadMobs and loadMobAbilities does not matter at
                    // this step.
                    if (json.has("abilities")) {
                        JsonArray array = json.get("abilities").getAsJsonArray();
                        for (JsonElement element : array) {
                            final String str = element.getAsString();
                            mob.mAbilities.add(str);
                        }
                    }


                    if (json.has("visible")) {
                        mob.mVisible = json.get("visible").getAsBoolean();
                    }

                    if (json.has("knockbackResistance")) {
                        mob.mKnockbackResistance = json.get("knockbackResistance").getAsDouble();
                    }

                    if (json.has("meleeKnockbackResistance")) {
                        mob.mMeleeKnockbackResistance = json.get("meleeKnockbackResistance").getAsDouble();
                    }

                    if (json.has("npcKnockbackResistance")) {
                        mob.mNPCKnockbackResistance = json.get("npcKnockbackResistance").getAsDouble();
                    }

                    if (json.has("unpushable")) {
                        mob.mUnpushable = json.get("unpushable").getAsBoolean();
                    }

                    if (json.has("on_spawn")) {
                        mob.mOnSpawnActions = json.get("on_spawn").getAsJsonArray();
                    }

                    if (json.has("on_targethit")) {
                        mob.mOnTargetHitActions = json.get("on_targethit").getAsJsonArray();
                    }

                    if (json.has("on_tick")) {
                        mob.mOnTickActions = json.get("on_tick").getAsJsonArray();
                    }

                    if (json.has("on_death")) {
                        mob.mOnDeathActions = json.get("on_death").getAsJsonArray();
                    }

                    if (json.has("ai")) {
                        // The value must be an exact RPGAI constant name such as "HOSTILE"; any
                        // other name throws, and the mob is not added.
                        mob.mAI = RPGAI.valueOf(json.get("ai").getAsString());
                    }

                    if (json.has("strafe_settings")) {
                        JsonObject strafeJson = json.get("strafe_settings").getAsJsonObject();
                        // Each strafe key is optional; a missing key keeps the default that
                        // StrafeSettings starts with.
                        StrafeSettings settings = new StrafeSettings();
                        if (strafeJson.has("distance")) settings.mDistance = strafeJson.get("distance").getAsDouble();
                        if (strafeJson.has("spacing")) settings.mSpacing = strafeJson.get("spacing").getAsFloat();
                        if (strafeJson.has("switch_frequency"))
                            settings.mSwitchFrequency = strafeJson.get("switch_frequency").getAsFloat();
                        if (strafeJson.has("speed")) settings.mSpeed = strafeJson.get("speed").getAsDouble();
                        mob.mSettings = settings;
                    }

                    if (json.has("model")) {
                        // The model is looked up two server ticks later on the scheduler, so
                        // mModel stays unset until that task runs, even though the mob is already
                        // in mMobs.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                mob.mModel = Plugin.getInstance().mModelManager.getModel(json.get("model").getAsString());
                            }
                        }.runTaskLater(mPlugin, 2);
                    }

                    if (json.has("invulnerable")) {
                        mob.mInvunlerable = json.get("invulnerable").getAsBoolean();
                    }

                    if (json.has("gravity")) {
                        mob.mGravity = json.get("gravity").getAsBoolean();
                    }
                    if (json.has("hideName")) {
                        mob.mHideName = json.get("hideName").getAsBoolean();
                    }
                    if (json.has("turnable")) {
                        mob.mTurn = json.get("turnable").getAsBoolean();
                    }
                    if (json.has("skin")) {
                        JsonObject skinObject = json.get("skin").getAsJsonObject();
                        mob.mSkinData = skinObject.get("skin_data").getAsString();
                        mob.mSkinSignature = skinObject.get("skin_signature").getAsString();
                    }

                    if (json.has("seeThroughWalls")) {
                        mob.mSeeThroughWalls = json.get("seeThroughWalls").getAsBoolean();
                    }

                    if (json.has("attackSpeed")) {
                        // The value is multiplied by 20, the server's ticks per second, and
                        // truncated, so 1.5 gives 30 and 0.07 gives 1.
                        mob.mAttackSpeed = (int) (20 * json.get("attackSpeed").getAsDouble());
                    }

                    if (json.has("attackRange")) {
                        mob.mAttackRange = json.get("attackRange").getAsDouble();
                    }

                    if (json.has("npcHealthMinimum")) {
                        mob.mNPCHealthMinimum = json.get("npcHealthMinimum").getAsDouble();
                    }

                    if (json.has("friendlyFire")) {
                        mob.mFriendlyFire = json.get("friendlyFire").getAsBoolean();
                    }
                    if (json.has("knockback")) {
                        mob.mKnockback = json.get("knockback").getAsDouble();
                    }

                    // A mob is added only after every required key has been read; any exception
                    // before this line leaves it out completely.
                    mMobs.add(mob);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear search that ignores letter case and returns the first match, or null when no mob has
     * that id.
     */
    public RPGMob getMob(String id) {
        for (RPGMob mob : mMobs) {
            if (mob.mId.equalsIgnoreCase(id)) {
                return mob;
            }
        }
        return null;
    }

    /**
     * Unlike getMob, this lookup is case-sensitive; it returns null for an unknown id.
     */
    public ScriptedSpell getScriptedSpell(String id) {
        return mMobSpells.get(id);
    }

    public ItemStack getUnbreakable(ItemStack item) {
        if (item != null) {
            // Works on a clone so the item in the chest is not changed; a null slot gives a new
            // air stack instead.
            ItemStack i = item.clone();
            ItemMeta meta = i.getItemMeta();
            meta.setUnbreakable(true);
            i.setItemMeta(meta);
            return i;
        }
        return new ItemStack(Material.AIR);
    }
}
