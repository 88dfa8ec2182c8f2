/*
 * Acts as the Bukkit plugin entry point and owns every manager as a public field that other code
 * reaches through getInstance. onLoad registers the commands. onEnable then stores the singleton,
 * reads the spawn location from global_config.json, ensures the players folder exists, clears
 * server recipes, and builds and loads the managers in a fixed sequence. After that it removes
 * tagged leftover entities, registers listeners and starts two repeating tasks: a 5-tick
 * ability/enchantment ticker and a 1200-tick autosave. onDisable tears down NPCs, tagged entities,
 * threads, scenes and shards, saves all player data and tasks, and restores lily pads.
 */
package me.Ralvimex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityManager;
import me.Ralvimex.abilities.core.CooldownManager;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectileManager;
import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.actorsystem.SceneManager;
import me.Ralvimex.classes.logins.ClassLoginManager;
import me.Ralvimex.commands.ActorSystemCommands;
import me.Ralvimex.commands.AltarReload;
import me.Ralvimex.commands.ApplyEffect;
import me.Ralvimex.commands.AttributeCommand;
import me.Ralvimex.commands.ClassCommand;
import me.Ralvimex.commands.Damage;
import me.Ralvimex.commands.Debug;
import me.Ralvimex.commands.DungeonReload;
import me.Ralvimex.commands.EnchantRPGItem;
import me.Ralvimex.commands.EnterShard;
import me.Ralvimex.commands.FormRoom;
import me.Ralvimex.commands.GenerateDungeon;
import me.Ralvimex.commands.GetItem;
import me.Ralvimex.commands.GiveXP;
import me.Ralvimex.commands.HandbookReload;
import me.Ralvimex.commands.Help;
import me.Ralvimex.commands.ItemInfo;
import me.Ralvimex.commands.ItemLock;
import me.Ralvimex.commands.ItemReload;
import me.Ralvimex.commands.JoinShard;
import me.Ralvimex.commands.LearnHandbook;
import me.Ralvimex.commands.LeaveShard;
import me.Ralvimex.commands.LoginReload;
import me.Ralvimex.commands.LootChestReload;
import me.Ralvimex.commands.MainScoreboard;
import me.Ralvimex.commands.MobReload;
import me.Ralvimex.commands.MusicReload;
import me.Ralvimex.commands.NPCReload;
import me.Ralvimex.commands.NightVision;
import me.Ralvimex.commands.PartyCommands;
import me.Ralvimex.commands.Played;
import me.Ralvimex.commands.ProfessionCommands;
import me.Ralvimex.commands.Refine;
import me.Ralvimex.commands.RefreshChunks;
import me.Ralvimex.commands.SafeSpotReload;
import me.Ralvimex.commands.ShardReload;
import me.Ralvimex.commands.Sidebar;
import me.Ralvimex.commands.Sit;
import me.Ralvimex.commands.SpawnMob;
import me.Ralvimex.commands.SpawnerReload;
import me.Ralvimex.commands.SpellCommand;
import me.Ralvimex.commands.StatusEffectReload;
import me.Ralvimex.commands.TradeReload;
import me.Ralvimex.dungeons.rework.DungeonManager;
import me.Ralvimex.entities.EntityManager;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.enchantments.core.EnchantmentManager;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.loot.LootChestManager;
import me.Ralvimex.items.loot.LootListener;
import me.Ralvimex.items.trades.TradeManager;
import me.Ralvimex.mobs.core.BossManager;
import me.Ralvimex.mobs.npcs.NPCManager;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.spawners.RPGSpawnerManager;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.PlayerDataManager;
import me.Ralvimex.player.PlayerListener;
import me.Ralvimex.player.death.DeathManager;
import me.Ralvimex.player.handbook.HandbookManager;
import me.Ralvimex.player.music.MusicManager;
import me.Ralvimex.player.parties.PartyManager;
import me.Ralvimex.player.statuseffects.TemporaryStatusManager;
import me.Ralvimex.professions.RecipeManager;
import me.Ralvimex.shards.ShardManager;
import me.Ralvimex.tasks.ContentTaskManager;
import me.Ralvimex.tasks.TaskCommands;
import me.Ralvimex.tasks.filesystem.FilesCommand;
import me.Ralvimex.threads.ThreadManager;
import me.Ralvimex.threads.ThreadRunnable;
import me.Ralvimex.utils.EntityHider;
import me.Ralvimex.utils.GlowingAPI;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuPageListener;
import me.Ralvimex.warps.WarpCommands;
import me.Ralvimex.warps.WarpManager;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Main class of the plugin, contains helper variables like the spawn
 * Location and loads in all of the different commands/managers that
 * the plugin uses
 *
 */
public class Core extends JavaPlugin {

	/**
	 * Manager references, all assigned in onEnable. They stay null before onEnable runs.
	 */
	public AbilityManager mAbilityManager;
	public EnchantmentManager mEnchantmentManager; 
	public CooldownManager mCooldowns;
	public ItemManager mItemManager;
	public PlayerDataManager mPlayerManager;
	public BossManager mBossManager;
	public MobManager mMobManager;
	public EntityManager mEntityManager;
	public LootChestManager mLootChestManager;
	public RPGSpawnerManager mSpawnerManager;
	public TemporaryStatusManager mStatusManager;
	public TradeManager mTradeManager;
	public NPCManager mNPCManager;
	public PartyManager mPartyManager;
	public DungeonManager mDungeonManager;
	public MusicManager mMusicManager;
	public HandbookManager mHandbookManager;
	public SceneManager mSceneManager;
	public RecipeManager mRecipeManager;
	public ShardManager mShardManager;
	public ClassLoginManager mLoginManager;
	public ThreadManager mThreadManager;
	public DeathManager mDeathManager;
	public ContentTaskManager mContentTaskManager;
	public WarpManager mWarpManager;

	// Light weight Packet based entity hider to have individual hidden entities
	// per player
	public EntityHider mHider;
	/**
	 * Stays null if global_config.json is missing or cannot be parsed, because onEnable only
	 * prints those errors.
	 */
	public Location mSpawnBox;

	/**
	 * Assigned at the very start of onEnable, so getInstance returns null before then, including
	 * during onLoad.
	 */
	private static Core mInstance;
	public PlayerListener mPlayerListener;

	public GlowingAPI mGlowingAPI;

	public static Core getInstance() {
		return mInstance;
	}

	/**
	 * Bukkit calls onLoad before onEnable, so commands are registered here while every manager
	 * field is still null. The commands receive the plugin directly rather than through
	 * getInstance. ItemInfo and NightVision are the two registrations that take no argument.
	 */
	public void onLoad() {
		Help.register(this);

		SpellCommand.register(this);

		ClassCommand.register(this);

		GetItem.register(this);
		ItemReload.register(this);

		MobReload.register(this);
		SpawnMob.register(this);

		ItemLock.register(this);
		
		Debug.register(this);
		
		LootChestReload.register(this);

		SpawnerReload.register(this);

		AttributeCommand.register(this);

		TradeReload.register(this);
		NPCReload.register(this);

		AltarReload.register(this);
		
		PartyCommands.register(this);
		
		Played.register(this);
		
		Sidebar.register(this);
		
		DungeonReload.register(this);
		
		FormRoom.register(this);
		
		GenerateDungeon.register(this);
		
		TaskCommands.register(this);
		
		Sit.register(this);
		
		FilesCommand.register(this);
		
		WarpCommands.register(this);
		
		ApplyEffect.register(this);
		
		StatusEffectReload.register(this);
		
		EnchantRPGItem.register(this);
		
		MainScoreboard.register(this);
		
		MusicReload.register(this);
		
		HandbookReload.register(this);
		LearnHandbook.register(this);
		
		GiveXP.register(this);
		
		Damage.register(this);
		
		Refine.register(this);
		
		ActorSystemCommands.register(this);
		
		ProfessionCommands.register(this);
		
		ShardReload.register(this);
		EnterShard.register(this);
		LeaveShard.register(this);
		
		LoginReload.register(this);
		SafeSpotReload.register(this);

		ItemInfo.register();
		NightVision.register();
		JoinShard.register(this);
		RefreshChunks.register(this);
	}

	public void onEnable() {
		// Assigned before any manager is constructed, so getInstance is non-null for everything
		// created below.
		mInstance = this;

		mGlowingAPI = new GlowingAPI(this);
		mHider = new EntityHider(this, EntityHider.Policy.BLACKLIST);

		{
			// Every failure here is printed and swallowed. If the "spawnBox" member is absent,
			// Gson's get returns null, and the resulting NullPointerException lands in the
			// RuntimeException branch. A non-object JSON root fails the same way. In both cases
			// mSpawnBox stays null.
			File globalConfig = new File(getDataFolder() + File.separator + "global_config.json");
			if (globalConfig.exists()) {
				JsonParser parser = new JsonParser();
				try (FileReader reader = new FileReader(globalConfig)) {
					JsonObject json = parser.parse(reader).getAsJsonObject();
					mSpawnBox = Utils.getLocation(json.get("spawnBox").getAsString(), false);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		{
			// Creates the players data folder, with any missing parents, on first start. The
			// boolean result of mkdirs is ignored.
			File playerFolder = new File(getDataFolder() + File.separator + "players");
			if (!playerFolder.exists())
				playerFolder.mkdirs();
		}

		// Clears server recipes before RecipeManager is created, so only the recipes built below
		// exist afterwards.
		Bukkit.clearRecipes();
		Bukkit.getServer().clearRecipes();

		
		mPartyManager = new PartyManager(this);
		
		mCooldowns = new CooldownManager(this);
		// The cooldown runnable is started as soon as the cooldown manager exists, ahead of the
		// other managers.
		mCooldowns.initiateRunnable();
		
		mStatusManager = new TemporaryStatusManager(this);
		mStatusManager.loadStatuses();

		// Recipes are loaded here but only constructed after the item manager has loaded its
		// modifiers, modifier groups and items. The recipe setup is therefore split around the
		// item load.
		mRecipeManager = new RecipeManager(this);
		mRecipeManager.loadRecipes();
		
		mItemManager = new ItemManager(this);
		mItemManager.loadModifiers();
		mItemManager.loadModifierGroups();
		mItemManager.loadItems();
		
		mRecipeManager.constructRecipes();
		
		mTradeManager = new TradeManager(this);
		mTradeManager.loadTrades();
		
		mLootChestManager = new LootChestManager(this);
		mLootChestManager.loadLootChests();
		
		mPlayerManager = new PlayerDataManager(this);

		mAbilityManager = new AbilityManager(this);
		
		mEnchantmentManager = new EnchantmentManager(this);
		mEnchantmentManager.loadAltars();
		
		mBossManager = new BossManager(this);

		mEntityManager = new EntityManager(this);
		
		mMobManager = new MobManager(this);
		mMobManager.loadMobAbilities();
		mMobManager.loadMobs();
		
		mSpawnerManager = new RPGSpawnerManager(this);
		mSpawnerManager.loadSpawners();
		
		mDungeonManager = new DungeonManager(this);
		mDungeonManager.loadDungeons();
		
		mMusicManager = new MusicManager(this);
		mMusicManager.loadMusic();
		mMusicManager.loadMusicPacks();
		
		mHandbookManager = new HandbookManager(this);
		mHandbookManager.loadEntries();
		
		mSceneManager = new SceneManager(this);
		mSceneManager.loadScenes();
		
		// getEntities only covers entities in currently loaded chunks, so tagged entities in
		// unloaded chunks survive this pass. The pass runs before NPCs and shards are loaded.
		for (World world : Bukkit.getWorlds()) {
			for (Entity entity : world.getEntities()) {
				if (entity.getScoreboardTags().contains(Constants.REMOVE_ONENABLE)) {
					entity.remove();
				}
			}
		}
		
		mNPCManager = new NPCManager(this);
		mNPCManager.loadNPCs();
		
		mShardManager = new ShardManager(this);
		mShardManager.loadShards();
		
		mLoginManager = new ClassLoginManager(this);
		mLoginManager.loadClassLogins();
		
		mDeathManager = new DeathManager(this);
		mDeathManager.loadSafeSpots();
		
		mContentTaskManager = new ContentTaskManager(this);
		mContentTaskManager.loadTasks();
		
		mWarpManager = new WarpManager(this);
		mWarpManager.loadWarps();
		
		// Kept in a field because onDisable later reads its mPadRestoration locations.
		mPlayerListener = new PlayerListener(this);

		mThreadManager = new ThreadManager(this); 
		
		getServer().getPluginManager().registerEvents(new LootListener(this), this);
		getServer().getPluginManager().registerEvents(mPlayerListener, this);
		getServer().getPluginManager().registerEvents(new MenuPageListener(this), this);
		getServer().getPluginManager().registerEvents(new SpecializedProjectileManager(this), this);
		getServer().getPluginManager().registerEvents(mBossManager, this);
		
		// Runs every 5 ticks after an initial 5-tick delay, and t accumulates the elapsed ticks.
		// The first run passes 5, the fourth passes 20 (one second at 20 TPS), and so on. Each
		// online player's abilities and enchantments all receive the same t.
		new BukkitRunnable() {

			int t = 0;
			public void run() {
				
				t += 5;
				
				for (Player player : Bukkit.getOnlinePlayers()) {
					PlayerData player_data = mPlayerManager.getPlayerData(player.getUniqueId());
					
					for (Ability ability : player_data.mAbilities.getAbilities()) {
						ability.onTick(t);
					}
					
					for (RPGEnchantment enchantment : player_data.mEnchantments.values()) {
						enchantment.onTick(t);
					}
				}
			}
		}.runTaskTimer(this, 5, 5);
		
		// Autosaves every 1200 ticks, which is 60 seconds at 20 TPS. Content tasks and warps are
		// saved unconditionally. Only scenes with a non-null director are saved, and they are
		// saved with the flag true.
		new BukkitRunnable() {

			public void run() {
				mContentTaskManager.saveTasks();
				mWarpManager.saveWarps();
				for (Scene scene : mSceneManager.getScenes()) {
					if (scene.mDirector != null) {
						mSceneManager.saveScene(scene, true);
					}
				}
			}
			
		}.runTaskTimer(this, 1200, 1200);
	}

	/**
	 * Shutdown order: NPCs and Citizens registrations, then tagged entities, threads, scenes,
	 * shards and player data, then pad restoration and a final task and warp save.
	 */
	public void onDisable() {
		mNPCManager.clear();
		CitizensAPI.getNPCRegistry().deregisterAll();
		
		for (World world : Bukkit.getWorlds()) {
			for (Entity entity : world.getEntities()) {
				if (entity.getScoreboardTags().contains(Constants.REMOVE_ONENABLE)) {
					entity.remove();
				}
			}
		}
		
		// Removes threads from a copied list, so the loop does not iterate over a collection that
		// removeThread may change.
		List<ThreadRunnable> threads = new ArrayList<ThreadRunnable>(mThreadManager.getThreads());
		for (ThreadRunnable thread : threads) {
			mThreadManager.removeThread(thread);
		}
		
		// Unlike the autosave, this saves every scene regardless of director, and it passes false.
		for (Scene scene : mSceneManager.getScenes()) {
			mSceneManager.saveScene(scene, false);
		}
		
		mShardManager.clearAllShards();
		
		// Saves every loaded player's data, passing null as the argument.
		for (PlayerData player : mPlayerManager.getAllData()) {
			player.saveData(null);
		}
		// Turns each recorded location back into a lily pad block.
		for (Location location : mPlayerListener.mPadRestoration) {
			location.getBlock().setType(Material.LILY_PAD);
		}
		// Repeats the autosave's task and warp saves, so changes made since the last 1200-tick
		// save are kept.
		mContentTaskManager.saveTasks();
		mWarpManager.saveWarps();
	}
}
