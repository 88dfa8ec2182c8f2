// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.CraftServer): the server. It holds the worlds (the main world
// "world" exists from the start), the players, ops, recipes and the managers; tick() runs one server tick; show() is
// where everything players are shown gets printed.
package org.bukkit.craftbukkit.v1_16_R2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_16_R2.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_16_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R2.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_16_R2.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMerchantCustom;
import org.bukkit.craftbukkit.v1_16_R2.metadata.BlockMetadataStore;
import org.bukkit.craftbukkit.v1_16_R2.metadata.EntityMetadataStore;
import org.bukkit.craftbukkit.v1_16_R2.metadata.WorldMetadataStore;
import org.bukkit.craftbukkit.v1_16_R2.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.loot.LootTable;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.jorel.commandapi.CommandAPIHandler;

public class CraftServer implements Server {
    /** Every line shown so far, in order (see show). */
    public final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    private final File mServerFolder;
    private final Map<String, CraftWorld> mWorlds = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> mKnownPlayers = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> mOnlinePlayers = new LinkedHashMap<>();
    private final List<CraftBossBar> mBossBars = new ArrayList<>();
    private final Set<UUID> mOps = new HashSet<>();
    private final List<Recipe> mRecipes = new ArrayList<>();
    private final EntityMetadataStore mEntityMetadata = new EntityMetadataStore();
    private final WorldMetadataStore mWorldMetadata = new WorldMetadataStore();
    private final BlockMetadataStore mBlockMetadata = new BlockMetadataStore();
    private final SimplePluginManager mPluginManager;
    private final CraftScheduler mScheduler = new CraftScheduler();
    private final CraftScoreboardManager mScoreboardManager = new CraftScoreboardManager();
    private final CraftConsoleCommandSender mConsole = new CraftConsoleCommandSender(this);
    private final CraftLootTables mLootTables;
    private int mCurrentTick;

    /** A server on the folder; it becomes Bukkit's server and creates the main world "world". */
    public CraftServer(File serverFolder) {
        mServerFolder = serverFolder;
        Bukkit.setServer(this);
        mPluginManager = new SimplePluginManager(this);
        createWorld(new WorldCreator("world"));
        // Like a server's world manager, every other world folder (one with a uid.dat) is loaded at start.
        File[] folders = serverFolder.listFiles(folder -> new File(folder, "uid.dat").isFile());
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                createWorld(new WorldCreator(folder.getName()));
            }
        }
        mLootTables = new CraftLootTables(new File(new File(serverFolder, "world"), "datapacks"));
    }

    /** Prints the line and keeps it in {@link #shown}. */
    public void show(String line) {
        System.out.println(line);
        shown.add(line);
    }

    /** The text without colour and format codes (each § and the character after it). */
    public static String plain(String text) {
        return text == null ? null : text.replaceAll("§.?", "");
    }

    public EntityMetadataStore getEntityMetadata() { return mEntityMetadata; }

    public WorldMetadataStore getWorldMetadata() { return mWorldMetadata; }

    public BlockMetadataStore getBlockMetadata() { return mBlockMetadata; }

    public boolean isOp(UUID id) { return mOps.contains(id); }

    public void setOp(UUID id, boolean op) {
        if (op) {
            mOps.add(id);
        } else {
            mOps.remove(id);
        }
    }

    /**
     * The player of that name comes on line: the same player again if already known (where they were, or at the main
     * world's spawn when that world is gone), else a new one at the main world's spawn. Fires no event.
     */
    public CraftPlayer addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CraftPlayer player = mKnownPlayers.get(uuid);
        CraftWorld main = mWorlds.values().iterator().next();
        if (player == null) {
            GameProfile profile = new GameProfile(uuid, name);
            profile.getProperties().put("textures", new Property("textures", defaultTextures(uuid, name), null));
            player = new CraftPlayer(this, new EntityPlayer(main.getHandle(), profile));
            mKnownPlayers.put(uuid, player);
            place(player, main.getSpawnLocation());
        } else if (!mWorlds.containsValue(player.getWorld())) {
            place(player, main.getSpawnLocation());
        }
        if (!player.isOnline()) {
            player.getWorld().addEntity(player);
            player.setOnline(true);
            mOnlinePlayers.put(uuid, player);
        }
        return player;
    }

    /** The textures property of a player with the default skin (no skin or cape set), unsigned. */
    private static String defaultTextures(UUID uuid, String name) {
        String json = "{\"profileId\":\"" + uuid.toString().replace("-", "") + "\",\"profileName\":\"" + name + "\",\"textures\":{}}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static void place(CraftPlayer player, Location at) {
        player.getHandle().world = ((CraftWorld) at.getWorld()).getHandle();
        player.getHandle().setLocation(at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch());
    }

    /** The player goes off line: the open window closes, the player gets off any vehicle and leaves the world. */
    public void removePlayer(Player p) {
        CraftPlayer player = (CraftPlayer) p;
        if (!player.isOnline()) {
            return;
        }
        player.closeInventory();
        player.leaveVehicle();
        player.getWorld().removeEntity(player);
        player.setOnline(false);
        mOnlinePlayers.remove(player.getUniqueId());
    }

    /** One server tick: the scheduler's due tasks, then each world's entities (see CraftWorld.tick). */
    public void tick() {
        mCurrentTick++;
        mScheduler.tick();
        for (CraftWorld world : new ArrayList<>(mWorlds.values())) {
            world.tick();
        }
        showDisplays();
    }

    /** Shows each on-line player's sidebar and boss bars where they changed. */
    public void showDisplays() {
        for (CraftPlayer player : mOnlinePlayers.values()) {
            player.showDisplays(mBossBars);
        }
    }

    @Override
    public int getCurrentTick() { return mCurrentTick; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(mOnlinePlayers.values()));
    }

    /** The on-line player of that name, else the one whose name starts with it (the closest in length). */
    @Override
    public Player getPlayer(String name) {
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (CraftPlayer player : mOnlinePlayers.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && player.getName().length() - name.length() < delta) {
                found = player;
                delta = player.getName().length() - name.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) { return mOnlinePlayers.get(id); }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        for (CraftPlayer player : mKnownPlayers.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return new CraftOfflinePlayer(this, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        CraftPlayer player = mKnownPlayers.get(id);
        return player != null ? player : new CraftOfflinePlayer(this, id, null);
    }

    /** Every player who has been on line. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() { return mKnownPlayers.values().toArray(new OfflinePlayer[0]); }

    @Override
    public List<World> getWorlds() { return new ArrayList<>(mWorlds.values()); }

    @Override
    public World getWorld(String name) {
        for (CraftWorld world : mWorlds.values()) {
            if (world.getName().equalsIgnoreCase(name)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public World getWorld(UUID uid) {
        for (CraftWorld world : mWorlds.values()) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    /** Loads the world kept in the server folder's folder of that name (made if missing); fires WorldInitEvent. */
    @Override
    public World createWorld(WorldCreator creator) {
        World loaded = getWorld(creator.name());
        if (loaded != null) {
            return loaded;
        }
        CraftWorld world = new CraftWorld(this, creator.name(), new File(mServerFolder, creator.name()));
        mWorlds.put(creator.name().toLowerCase(), world);
        mPluginManager.callEvent(new WorldInitEvent(world));
        return world;
    }

    /** Unloads the world, unless it is the main world or players are in it. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        CraftWorld craftWorld = (CraftWorld) world;
        if (craftWorld == null || !mWorlds.containsValue(craftWorld) || mWorlds.values().iterator().next() == craftWorld || !craftWorld.getPlayers().isEmpty()) {
            return false;
        }
        mWorlds.remove(craftWorld.getName().toLowerCase());
        for (CraftEntity entity : new ArrayList<>(craftWorld.getEntityList())) {
            craftWorld.removeEntity(entity);
        }
        return true;
    }

    /** Sends the message to every on-line player and the console. */
    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> players = getOnlinePlayers();
        for (Player player : players) {
            player.sendMessage(message);
        }
        mConsole.sendMessage(message);
        return players.size();
    }

    @Override
    public ConsoleCommandSender getConsoleSender() { return mConsole; }

    @Override
    public PluginManager getPluginManager() { return mPluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return mScheduler; }

    @Override
    public CraftScoreboardManager getScoreboardManager() { return mScoreboardManager; }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        CraftBossBar bar = new CraftBossBar(title, color, style, flags);
        mBossBars.add(bar);
        return bar;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventoryCustom(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new CraftInventoryCustom(owner, type, title);
    }

    @Override
    public BlockData createBlockData(Material material) { return new CraftBlockData(material); }

    @Override
    public boolean addRecipe(Recipe recipe) { return mRecipes.add(recipe); }

    @Override
    public void clearRecipes() { mRecipes.clear(); }

    /** Runs the command line as the sender would type it (through the command registry). */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return CommandAPIHandler.dispatch(sender, commandLine);
    }

    @Override
    public Merchant createMerchant(String title) { return new CraftMerchantCustom(title); }

    /** The loot table of the main world's data packs under that key, or null. */
    @Override
    public LootTable getLootTable(NamespacedKey key) { return mLootTables.get(key); }
}
