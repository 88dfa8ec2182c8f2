/*
 * Holds one player's RPG state on top of EntityData and drives it with Bukkit scheduler tasks.
 * Stat recalculation rebuilds mStats from a CalculateStatsEvent, the worn and held items,
 * attributes and extra stats. It then writes the results into vanilla max health, walk speed, the
 * food bar (used as a mana gauge), the name tag and the character-menu item. The damage methods
 * fire PlayerAbilityDamageEvent so listeners can change multipliers and crit odds before damage is
 * rolled and applied. initiateRunnable starts a per-tick loop that regenerates mana and health,
 * refills ability charges, runs tracking particles, autosaves and builds the action bar from
 * mMiddleMessage. Death, respawn, XP gain and level-up each run their own short-lived tasks, which
 * share fields such as mBody, mClassData and mMana.
 */
package me.Ralvimex.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.nametagedit.plugin.NametagEdit;
import com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData;
import com.playmonumenta.scriptedquests.utils.InventoryUtils;
import com.playmonumenta.scriptedquests.zones.ZoneInfo;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityCollection;
import me.Ralvimex.abilities.core.AbilityPalette;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.CooldownManager;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.actorsystem.SceneActive;
import me.Ralvimex.classes.ClassMenu;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.classes.SpellMenu;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGCurrency;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGShield;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.items.types.accessories.RPGAccessory;
import me.Ralvimex.player.attributes.AttributeBooster;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.death.DeathSafeSpot;
import me.Ralvimex.player.music.PlayerMusic;
import me.Ralvimex.player.music.RPGMusicPack;
import me.Ralvimex.player.options.PlayerOptions;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.player.scoreboards.CooldownTemplate;
import me.Ralvimex.player.scoreboards.GeneralTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.statuseffects.StatusTemplate;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuManager;
import me.Ralvimex.utils.menus.MenuPage;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.Gravity;
import net.citizensnpcs.trait.SkinTrait;
import net.citizensnpcs.util.PlayerAnimation;
import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_16_R2.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Each instance wraps the Player passed to its constructor and relies on EntityData for mStats,
 * mExtraStats, mStatuses, mPlugin and the damage routine that the abilityDamage overloads end in.
 */
public class PlayerData extends EntityData {
	/**
	 * Row i describes the step from level i+1 to level i+2, so a player at level L reads row L-1.
	 * With 14 rows, lookups by current level work up to level 14, and the accumulative helpers
	 * accept levels up to 15. Only columns 0, 1, 2 and 4 are read in this class.
	 */
	public static final int[][] LEVEL_INFO = {
		// [0] XP required, [1] Weapon Points, [2] Class Points, [4] Allocatable Points
		{100, 1, 0, 5, 2, 0, 0, 1, 3}, // 1-->2
		{200, 1, 0, 6, 2, 1, 0, 1, 3}, // 2-->3
		{350, 0, 1, 5, 2, 0, 0, 1, 4}, // 3-->4
		{550, 1, 0, 6, 2, 1, 0, 1, 3}, // 4-->5
		{825, 1, 0, 5, 2, 0, 0, 1, 3}, // 5-->6
		{950, 0, 1, 6, 2, 1, 0, 1, 4}, // 6-->7
		{1300, 1, 0, 5, 2, 0, 0, 1, 3}, // 7-->8
		{1600, 1, 0, 6, 2, 1, 0, 1, 3}, // 8-->9
		{1800, 2, 2, 6, 5, 0, 0, 3, 4}, // 9-->10
		{2400, 1, 1, 11, 2, 2, 0, 1, 3},// 10-->11
		{2800, 0, 1, 11, 2, 2, 0, 0, 3},// 11-->12
		{3500, 1, 1, 11, 2, 2, 0, 1, 3},// 12-->13
		{4000, 0, 1, 11, 2, 2, 0, 0, 3},// 13-->14
		{4750, 1, 1, 11, 2, 2, 0, 1, 3},// 14-->15
	};

	/**
	 * Sums column 1 over every level-up already completed. For levels = 3 it adds rows 0 and 1,
	 * giving 1 + 1 = 2. Level 1 gives 0, and levels above 15 would index past the table.
	 */
	public static int getAccumulativeWeaponPoints(int levels) {
		int points = 0;

		for (int i = 0; i < levels - 1; i++) {
			points += LEVEL_INFO[i][1];
		}

		return points;
	}

	/**
	 * Same summation over column 2. For levels = 4 it adds 0 + 0 + 1 = 1 class point.
	 */
	public static int getAccumulativeClassPoints(int levels) {
		int points = 0;

		for (int i = 0; i < levels - 1; i++) {
			points += LEVEL_INFO[i][2];
		}

		return points;
	}

	/**
	 * Max health at level 1; the constructor also uses it to seed mMaxHealth before any class is
	 * loaded.
	 */
	public static final int BASE_HEALTH = 50;

	/**
	 * Combines 7% compound growth with a linear 5% per level, rounded up. Level 3 gives 50 ×
	 * (1.1449 + 0.10) = 62.245, which becomes 63; level 1 gives exactly 50.
	 */
	public static int getAccumulativeHealth(int levels) {
		return (int) Math.ceil(BASE_HEALTH * ((Math.pow(1.07, levels - 1)) + (0.05 * (levels - 1))));
	}

	/**
	 * The inner floor is taken on (1.05^(L-1) + 0.25·(L-1)) × 0.075 × 250, which is the same for
	 * every class; only the class distribution changes the result before it is rounded up. Level 1
	 * gives floor(18.75) = 18 and level 2 gives floor(1.3 × 18.75) = 24. With a distribution of
	 * 0.5 those become 9 and 12, so the level-up in updateXP adds 3 points.
	 */
	public static int getAccumulativeBaseAttribute(ClassType classType, AttributeStat attribute, int levels) {
		return (int) Math.ceil(Math.floor(10 * (((Math.pow(1.05, levels - 1)) + (0.25 * (levels - 1))) * 0.075) * 10 * 2.5)
			* classType.getAttributeDistribution(attribute));
	}

	/**
	 * Starts from 5 free points and adds column 4 for each completed level, so level 2 yields 5 +
	 * 2 = 7.
	 */
	public static int getAccumulativeAllocatablePoints(int levels) {
		int points = 0;

		for (int i = 0; i < (levels - 1); i++) {
			points += LEVEL_INFO[i][4];
		}

		return points + 5;
	}

	/**
	 * The class supplies both the base constant and the linear scaling factor; at level 1 the
	 * result reduces to the constant rounded up.
	 */
	public static int getAccumulativeMana(int levels, ClassType classType) {
		return (int) Math.ceil(classType.getManaConstant() * ((Math.pow(1.025, levels - 1)) + (classType.getManaScaling() * (levels - 1))));
	}

	//Player variables
	public final Player mPlayer;
	/**
	 * True while loadData's asynchronous read is running; the per-tick loop does not open the
	 * class menu during that time.
	 */
	public boolean mLoading = false;
	/**
	 * Built once in the constructor; getHead hands out clones so callers can change the meta
	 * without touching this copy.
	 */
	private final ItemStack mHead;
	/**
	 * Palette for the held main-hand weapon type, or null when no usable weapon is held;
	 * beginCasting refuses to start a cast while it is null.
	 */
	public AbilityPalette mPalette;
	/**
	 * Recomputed on every stat pass from the class level, equipment and HEALTH stats, and pushed
	 * into the GENERIC_MAX_HEALTH base value.
	 */
	public int mMaxHealth;
	public int mMaxMana;
	/**
	 * Remembers the main-hand weapon after it is dropped or swapped out; calculateStat clears it
	 * again when the same weapon id comes back.
	 */
	public RPGWeapon mPreviousWeapon;
	public PlayerShield mShield;
	/**
	 * Offhand stack kept across recalculations. It lets the bow logic put the item back into the
	 * offhand after a bow leaves the main hand.
	 */
	public ItemStack mOffHandItem;
	public ArmorStand mWeaponHolder;
	public WeaponSlot mMainHand;
	public WeaponSlot mOffHand;
	/**
	 * Weight limits come from the class plus WEIGHT_CAPACITY, and current weights are summed by
	 * calculateStat; a weight above its limit blocks casting and adds stat penalties.
	 */
	public int mMaxWeaponWeight;
	public int mWeaponWeight;
	public int mMaxArmorWeight;
	public int mArmorWeight;
	/**
	 * Stored in the smallest unit; updateCoinPurse splits it into platinum, gold and silver using
	 * the 10000:1 and 100:1 rates shown in its lore.
	 */
	public int mCoins;

	public int mWeaponPoints;
	public int mClassPoints;
	/**
	 * Base attribute points, raised on each level-up; item points are added on top in
	 * getTotalAttribute.
	 */
	private Map<AttributeStat, Integer> mAttributes = new HashMap<AttributeStat, Integer>();
	/**
	 * A double so fractional regeneration can accumulate; the action bar shows it truncated to an
	 * int.
	 */
	private double mMana;
	/**
	 * Both flags are set by beginCasting and cleared by the task it schedules 60 ticks later; the
	 * per-tick loop shows the click-combo hint while mCasting is true.
	 */
	public boolean mCasting = false;
	public boolean mShifted = false;
	public ClassType mClass = ClassType.WARRIOR;
	/**
	 * Raised by startOffhandCheck and lowered automatically after at most 3 ticks.
	 */
	public boolean mBlockNextMainSwing = false;
	public ClassData mClassData;
	public List<ClassData> mClasses;
	/**
	 * Enchantments created from held or worn items, keyed by id. Each stat pass marks the ids it
	 * still sees in mTempEnchantments, and any unmarked one is destroyed and dropped.
	 */
	public Map<String, RPGEnchantment> mEnchantments = new HashMap<String, RPGEnchantment>();
	private Set<String> mTempEnchantments = new HashSet<String>();
	private Map<WeaponType, AbilityPalette> mPalettes;
	public AbilityCollection mAbilities;
	/**
	 * Scratch text appended during one run of the per-tick loop and cleared at the end of that
	 * run.
	 */
	public String mMiddleMessage = "";
	/**
	 * Cast or refusal message shown in the action bar until its 60-tick clear task runs.
	 */
	private String mLastSpellCasted = "";
	/**
	 * Set to 100 on each cast and lowered by one per tick; while it is positive, mana regen waits
	 * 4 extra ticks per step.
	 */
	private int mCastTimer = 0;
	private BukkitRunnable mCastRunnable = null;
	private BukkitRunnable mLastCastRunnable = null;
	private BukkitRunnable mOffHandRunnable = null;
	private List<QuestData> mQuestData = new ArrayList<QuestData>();
	private List<PlayerTimerData> mTimerData = new ArrayList<PlayerTimerData>();
	private Set<String> mGuidebookEntries = new HashSet<String>();
	private Map<ProfessionType, ProfessionData> mProfessions = new HashMap<ProfessionType, ProfessionData>();

	public PlayerScoreboard mScoreboard;
	public PlayerOptions mOptions;
	public PlayerMusic mMusic;
	public AccessoryData mAccessoryData = new AccessoryData();
	/**
	 * Mount, tracking, scene and instance fields are read and written by other code; in this class
	 * only mTrackedPlayer is used, by the tracking menu and the per-tick loop.
	 */
	public PlayerMount mMount = null;
	public Player mTrackedPlayer = null;
	/**
	 * Boss bar for the charged attack; updateChargedAttack replaces the starting length of 20
	 * ticks with its maxTicks argument.
	 */
	public ChargeBar mRightClickBar = new ChargeBar(20, Bukkit.createBossBar(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Charged Attack Meter" + Utils.getColor("#fcad03") + "]", BarColor.YELLOW, BarStyle.SEGMENTED_10));
	/**
	 * Short keep-alive task: as long as it is non-null, the charge keeps filling.
	 */
	public BukkitRunnable mChargeAttackRunnable = null;
	/**
	 * Non-null exactly while the out-of-combat countdown is running.
	 */
	public BukkitRunnable mCombatRunnable = null;
	public Location mInstanceOrigin = null;
	public SceneActive mSceneActive = null;
	/**
	 * Citizens NPC lying where the player died. It is non-null only while the player is dead, and
	 * revive, respawn, beginCasting and the body tether in the per-tick loop all check it.
	 */
	public NPC mBody = null;

	/**
	 * Zone names and the current zone; triggerCombatTimer reads mZone to pick music when combat
	 * ends.
	 */
	public List<String> mZones = new ArrayList<String>();
	public ZoneInfo mZone = null;

	/**
	 * Starts at the origin of the player's world.
	 */
	public Location mRelativePosition;

	/**
	 * Callback run by saveData after the JSON has been written.
	 */
	public static interface OnDataSave {
		public void onDataSave();
	}

	/**
	 * Restarts the out-of-combat countdown, cancelling any previous one so only a single timer
	 * runs. The task runs every 5 ticks and resets t whenever isInCombat() is true, so it ends
	 * after about 60 ticks with no combat and then swaps the music back.
	 */
	public void triggerCombatTimer() {
		if (mCombatRunnable != null) {
			mCombatRunnable.cancel();
			mCombatRunnable = null;
		}

		mCombatRunnable = new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				if (isInCombat()) {
					t = 0;
				}
				t += 5;

				if (t >= 60) {
					cancel();
					mCombatRunnable = null;

					ZoneInfo zoneInfo = mZone;
					if (zoneInfo != null)
					{
						// The current combat track is saved before switching, but only when the
						// zone has a combat pack. The ambience pack then gives a random song, or
						// null is played when the zone has no ambience pack.
						RPGMusicPack musicPack = mPlugin.mMusicManager.getMusicPack(zoneInfo.mAmbienceMusicPack);
						if (mPlugin.mMusicManager.getMusicPack(zoneInfo.mCombatMusicPack) != null)
							mMusic.saveCombatMusic();
						if (musicPack != null)
							mMusic.playSong(musicPack.getRandomSong(), false);
						else
							mMusic.playSong(null, false);
					}
				}
			}
		};
		mCombatRunnable.runTaskTimer(mPlugin, 0, 5);
	}

	public boolean isCombatTimerActive() {
		if (mCombatRunnable != null)
			return true;
		return false;
	}

	/**
	 * Sets vanilla attack damage and armor bases far below zero, knockback resistance to 1 and
	 * attack speed to 20. This leaves damage and defense to this class's own stat and damage
	 * methods.
	 */
	public PlayerData(Core plugin, Player player) {
		super(plugin, player);
		mPlayer = player;
		mName = mPlayer.getName();

		mHead = new ItemStack(Material.PLAYER_HEAD);
		SkullMeta meta = (SkullMeta) mHead.getItemMeta();
		meta.setOwningPlayer(mPlayer);
		mHead.setItemMeta(meta);

		// Containers are created empty; loadData fills mClasses later, and mClassData stays null
		// until a class is chosen.
		mClasses = new ArrayList<ClassData>();
		mPalettes = new HashMap<WeaponType, AbilityPalette>();
		mAbilities = new AbilityCollection(new ArrayList<Ability>());

		mMaxHealth = BASE_HEALTH;
		mMaxMana = 40;
		mMana = 20;
		mMainHand = new WeaponSlot();
		mOffHand = new WeaponSlot();
		mOffHand.mOffhand = true;
		mShield = new PlayerShield();
		mScoreboard = new PlayerScoreboard(plugin, player);
		mOptions = new PlayerOptions(this);
		mMusic = new PlayerMusic(plugin, player);

		// Placeholder position at the origin of the player's current world.
		mRelativePosition = new Location(player.getWorld(), 0, 0, 0, 0, 0);

		player.setCollidable(false);
		mPlayer.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(-50);
		mPlayer.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(-30);
		mPlayer.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS).setBaseValue(-30);
		mPlayer.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(1);
		mPlayer.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.100);
		mPlayer.getAttribute(Attribute.GENERIC_ATTACK_SPEED).setBaseValue(20);
		mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(mMaxHealth);
		mPlayer.setHealth(mMaxHealth);
		player.setAbsorptionAmount(0.0);
		// Health scale 20 means the client always shows ten hearts, whatever mMaxHealth is.
		player.setHealthScale(20);

		mPlayer.addScoreboardTag("player");
		// The bar starts empty and is shown to this player for the whole session.
		mRightClickBar.reset();
		mRightClickBar.getBossBar().addPlayer(player);
	}

	/**
	 * Returns a clone so menus can rename or relore the head freely.
	 */
	public ItemStack getHead() {
		return mHead.clone();
	}

	/**
	 * Acts only while dead. It restores the given health, sets the given mana (clamped by setMana)
	 * and moves the player to the body. Destroying the body and clearing mBody also makes
	 * death()'s per-tick task stop and remove the name stand on its next run. A null resurrecter
	 * only skips the chat message.
	 */
	public void revive(Player resurrecter, double health, int mana) {
		if (mBody != null) {
			mPlayer.setGameMode(GameMode.ADVENTURE);
			mPlayer.setHealth(health);

			setMana(mana);

			Location newLoc = mBody.getEntity().getLocation();
			mPlayer.teleport(newLoc);

			mPlayer.playSound(newLoc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.85f);
			mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
			mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1.0f, 2.0f);
			ParticleEffect.SPELL_INSTANT.display(resurrecter, 0.4f, 0.4f, 0.4f, 1, 50, newLoc, 40);
			ParticleEffect.CRIT_MAGIC.display(resurrecter, 0, 0.4f, 0, 0.4f, 40, newLoc, 40);
			ParticleEffect.END_ROD.display(resurrecter, 0, 0, 0, 0.225f, 80, newLoc, 40);

			if (resurrecter != null) {
				mPlayer.sendMessage(ChatColor.GREEN + "You have been resurrected by " + resurrecter.getName() + "!");
			}
			mBody.destroy();
			mBody = null;
		}
	}

	/**
	 * Acts only while dead. It plays a particle column at the body that rises 0.25 blocks per tick
	 * for 30 ticks, which is 7.5 blocks. It then clears the body, heals, adds 50 mana (capped at
	 * max) and teleports to respawnLoc.
	 */
	public void respawn(Location respawnLoc) {
		if (mBody != null) {

			// The body's location is read before the body is destroyed below, because the rising
			// particle task keeps using it afterwards.
			Location loc = mBody.getEntity().getLocation();
			World world = loc.getWorld();

			world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1.0f, 2.0f);
			world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);

			ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.75f, 70, loc, 40);
			ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0.225f, 80, loc, 40);

			new BukkitRunnable() {
				Location l = loc.clone();
				int t = 0;

				@Override
				public void run() {
					t++;

					l.add(0, 0.25, 0);
					ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.2f, 0.2f, 0.2f, 1, 4, l, 40);

					if (t >= 30) {
						this.cancel();
						world.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
						world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.0f);

						ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.75f, 70, l, 40);
						ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0.225f, 80, l, 40);
					}
				}
			}.runTaskTimer(mPlugin, 0, 1);

			mBody.destroy();
			mBody = null;

			// Leaves spectator mode and restores the fly speed that the death loop kept at 0.
			mPlayer.setGameMode(GameMode.ADVENTURE);
			mPlayer.setFlySpeed(0.1f);
			Utils.healEntity(mPlayer, mMaxHealth);
			updateMana(50);

			Location newLoc = respawnLoc.clone();
			mPlayer.teleport(newLoc);

			mPlayer.playSound(newLoc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.85f);
			mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
			mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1.0f, 2.0f);
			ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 50, newLoc, 40);
			ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0.4f, 0, 0.4f, 40, newLoc, 40);
			ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0.225f, 80, newLoc, 40);

			// Lets each ability reset any state tied to the previous life.
			for (Ability ability : mAbilities.getAbilities()) {
				ability.refreshAbilityAfterDeath();
			}

			mPlayer.sendMessage(ChatColor.GREEN + "You have respawned! Welcome back.");
		}
	}

	/**
	 * Does nothing if a body already exists. It announces the death within 50 blocks, naming the
	 * killer when mKillerData is set. The body is built one tick later inside a task, and that
	 * task also switches to spectator and sets mBody.
	 */
	public void death() {
		if (mBody == null) {
			String message = ChatColor.RED + mPlayer.getName() + ChatColor.GOLD + " has fallen...";
			if (mKillerData != null) {
				message = ChatColor.RED + mPlayer.getName() + ChatColor.GOLD + " was slain by " + ChatColor.DARK_RED + mKillerData.mName + ".";
			}

			for (Player player : Utils.getNearbyPlayers(mPlayer.getLocation(), 50)) {
				FormattedMessage.sendMessage(player, MessageFormat.WARNING, message);
			}

			final World world = mPlayer.getWorld();
			// The NPC is created with an empty name and its nameplate is hidden below; the
			// floating armor stand carries the visible "[Dead]" label.
			final NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "");
			Location loc = mPlayer.getLocation();
			final PlayerData data = this;

			// An invisible, gravity-free marker stand placed 1.25 blocks above the body; the body
			// loop keeps moving it to follow the body.
			final ArmorStand nameStand = (ArmorStand) loc.getWorld().spawn(loc.clone().add(0, 1.25, 0), ArmorStand.class);
			nameStand.setMarker(true);
			nameStand.setVisible(false);
			nameStand.setGravity(false);
			nameStand.setInvulnerable(true);
			nameStand.setSmall(true);
			nameStand.setCustomName(Utils.getColor("#cc0000") + "[Dead] " + ChatColor.RED + mPlayer.getName());
			nameStand.setCustomNameVisible(true);
			nameStand.addScoreboardTag("RemoveOnEnableTag");

			new BukkitRunnable() {
				Location loc = mPlayer.getLocation();

				@Override
				public void run() {
					npc.setProtected(true);
					npc.data().setPersistent("nameplate-visible", false);

					EntityPlayer ep = ((CraftPlayer) mPlayer).getHandle();
					GameProfile gp = ep.getProfile();
					PropertyMap pm = gp.getProperties();
					// Copies the first "textures" property of the live player's profile so the
					// body wears the player's skin. next() throws if the profile has no textures
					// property.
					Property property = pm.get("textures").iterator().next();

					SkinTrait skinTrait = npc.getTrait(SkinTrait.class);
					skinTrait.setSkinPersistent(mPlayer.getName(), property.getSignature(), property.getValue());

					Gravity gravity = npc.getTrait(Gravity.class);
					gravity.setEnabled(false);

					// The body copies all six equipment slots, so it looks like the player as they
					// fell.
					Equipment equipment = npc.getTrait(Equipment.class);

					EntityEquipment playerEquips = mPlayer.getEquipment();

					equipment.set(Equipment.EquipmentSlot.BOOTS, playerEquips.getBoots());
					equipment.set(Equipment.EquipmentSlot.LEGGINGS, playerEquips.getLeggings());
					equipment.set(Equipment.EquipmentSlot.CHESTPLATE, playerEquips.getChestplate());
					equipment.set(Equipment.EquipmentSlot.HELMET, playerEquips.getHelmet());
					equipment.set(Equipment.EquipmentSlot.HAND, playerEquips.getItemInMainHand());
					equipment.set(Equipment.EquipmentSlot.OFF_HAND, playerEquips.getItemInOffHand());

					npc.spawn(loc);

					// The sleep pose is started a tick after spawn, once the NPC entity exists.
					new BukkitRunnable() {

						@Override
						public void run() {
							Player playerNPC = (Player) npc.getEntity();
							PlayerAnimation.SLEEP.play(playerNPC);
						}

					}.runTaskLater(mPlugin, 1);

					// Spectator mode with fly speed 0 keeps the dead player from drifting away;
					// the per-tick loop also pulls them back to the body.
					mPlayer.setGameMode(GameMode.SPECTATOR);
					mPlayer.setFlySpeed(0);

					mBody = npc;
					mCasting = false;

					// Per-tick body loop: t counts ticks, so 600 is 30 seconds and 1200 is 60
					// seconds at 20 ticks per second.
					new BukkitRunnable() {
						int t = 0;

						@Override
						public void run() {
							// mBody becomes null when revive or respawn runs; the loop then stops
							// and removes the name stand.
							if (mBody == null) {
								this.cancel();
								nameStand.remove();
								return;
							}
							t++;
							// Fly speed is reset to 0 every tick in case anything else changed it.
							mPlayer.setFlySpeed(0);

							if (t == 600) // Notify the player they will respawn in 30 seconds
							{
								mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 2.0f);
								mPlayer.sendMessage(ChatColor.RED + "You will naturally respawn in 30 seconds...");
							}

							if (mBody != null) {
								Location loc = mBody.getEntity().getLocation();
								nameStand.teleport(loc.clone().add(0, 1.25, 0));
							}

							// At 60 seconds the player respawns at the nearest safe spot, or at
							// the world spawn when none is found. respawn clears mBody, so the
							// next run ends this loop.
							if (t >= 1200 && mBody != null) {
								DeathSafeSpot safeSpot = mPlugin.mDeathManager.findNearestSafeSpot(data, mPlayer.getLocation());
								if (safeSpot != null) {
									respawn(safeSpot.mLoc);
								} else {
									respawn(mPlayer.getWorld().getSpawnLocation());
								}
							}
						}
					}.runTaskTimer(mPlugin, 0, 1);
				}
			}.runTaskLater(mPlugin, 1);

			world.playSound(mPlayer.getLocation(), Sound.ENTITY_VILLAGER_DEATH, 1.0f, 0.95f);

			// Hit particles appear at the spot where the player fell; they do not wait for the
			// delayed body spawn.
			ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.65f, 60, loc, 40);
			ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.2f, 0.2f, 0f, 0.225f, 40, loc, 40);
			ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.2f, 0.0f, 0.2f, 0.225f, 70, loc, 40);

			mPlayer.sendTitle(ChatColor.YELLOW + "You have " + Utils.getColor("#cc0000") + "died!",
				ChatColor.GOLD + "Press Shift/Sneak to open the Death Menu", 5, 75, 25);
			mPlayer.sendMessage(ChatColor.RED + "You have died! You will naturally respawn in 60 seconds...");
			mPlayer.sendMessage(ChatColor.RED + "Sneak to open the Death Menu");
		}
	}

	/**
	 * Builds a page with one border row above, one below and up to seven heads per inner row. rows
	 * is ceil(n / 7): 7 players give 1 row, 8 give 2, and 0 give 0 rows and an 18-slot page. The
	 * grid has 6 rows, so at most 4 inner rows, or 28 players, fit.
	 */
	public void openTrackingMenu(List<Player> trackable, SpellMenu.OnBack onBack) {
		int rows = (1 + trackable.size() / 7);
		if (trackable.size() % 7 == 0) {
			rows = rows - 1;
		}

		MenuPage page = new MenuPage(mPlayer, "Player Tracking Menu", 18 + rows * 9);

		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName(org.bukkit.ChatColor.RED + "");
		filler.setItemMeta(fillerMeta);

		// true marks a filler pane and false leaves a slot free for a head; inner rows keep only
		// the left and right border panes.
		Boolean[][] grid = new Boolean[6][9];
		grid[0] = new Boolean[] { true, true, true, true, true, true, true, true, true };

		for (int i = 1; i < rows + 1; i++) {
			grid[i] = new Boolean[] { true, false, false, false, false, false, false, false, true };
		}

		grid[1 + rows] = new Boolean[] { true, true, true, true, true, true, true, true, true };

		page.setMenuElementDiagram(new MenuItem(filler), grid);

		// Slot 10 is the first free slot of the first inner row, just inside the left border.
		int slot = 10;

		List<String> lore = new ArrayList<String>();

		for (Player tracked : trackable) {
			lore.clear();

			PlayerData data = mPlugin.mPlayerManager.getPlayerData(tracked.getUniqueId());
			// Assumes every listed player has PlayerData registered with the player manager.
			ItemStack item = data.getHead().clone();
			ItemMeta meta = item.getItemMeta();

			meta.setDisplayName(Utils.getColor("#26a5ff") + tracked.getName());
			lore.add(ChatColor.WHITE + "Click to track this player!");

			meta.setLore(lore);
			item.setItemMeta(meta);

			MenuItem menuItem = new MenuItem(item);

			menuItem.setAction(new CodeSnip() {

				@Override
				public void run() {
					// Checks are repeated when the head is clicked because the target may have
					// moved or left since the menu opened. The 8-block limit matches the distance
					// at which the per-tick loop ends tracking.
					if (!tracked.getWorld().equals(mPlayer.getWorld())) {
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
							ChatColor.RED + "This player is in a separate Instance. You cannot track them.");
					} else if (!tracked.isOnline()) {
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
							ChatColor.RED + "This player is no longer online...");
					} else if (tracked.getLocation().distance(mPlayer.getLocation()) <= 8) {
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
							ChatColor.RED + "You are already near this player!");
					} else {
						//Track this Player
						mTrackedPlayer = tracked;
						mPlayer.closeInventory();
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
							ChatColor.GREEN + "You are now tracking " + Utils.getColor("#6ed8ff") + tracked.getName() + "! "
								+ ChatColor.GREEN + "Follow the particles to get to them.");
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.25f);
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.6f);
					}
				}
			});

			// After placing a head, the slot moves on one. When the next slot's coordinate at
			// index 1 is 8, the right border column in this 9-wide grid, two slots are skipped: 16
			// → 17 → 19, the first free slot of the next row.
			page.setMenuElement(menuItem, slot);
			slot++;
			int[] invCoords = Utils.getInventoryCoords(slot);
			if (invCoords[1] == 8) {
				slot += 2;
			}
		}

		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				if (onBack != null) {
					onBack.onBack();
				} else {
					mPlayer.closeInventory();
				}
			}
		});
		// The exit button goes 5 slots before the end, in the middle of the bottom border: for a
		// 27-slot page that is slot 22.
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		page.displayShop();
	}

	/**
	 * Meant to be called repeatedly while a charge is held. If a keep-alive task exists it is
	 * cancelled and replaced; otherwise this call also starts the ticking task. Each keep-alive
	 * clears itself after 5 ticks, so if calls stop for 5 ticks the ticking task sees null, resets
	 * the bar and stops.
	 */
	public void updateChargedAttack(int maxTicks) {
		mRightClickBar.setMaxTime(maxTicks);

		if (mChargeAttackRunnable != null) {
			mChargeAttackRunnable.cancel();
			mChargeAttackRunnable = null;
		} else {
			new BukkitRunnable() {
				@Override
				public void run() {
					if (mChargeAttackRunnable == null) {
						cancel();
						mRightClickBar.reset();
					} else {
						// nextTick reports a full bar. Every ability then gets onChargedAttack
						// once, and both tasks and the bar are reset, so the next charge starts
						// from zero.
						if (mRightClickBar.nextTick()) {
							for (Ability ability : mAbilities.getAbilities()) {
								ability.onChargedAttack();
							}

							cancel();
							mRightClickBar.reset();
							mChargeAttackRunnable.cancel();
							mChargeAttackRunnable = null;
						}
					}
				}
			}.runTaskTimer(mPlugin, 0, 1);
		}

		mChargeAttackRunnable = new BukkitRunnable() {

			@Override
			public void run() {
				mChargeAttackRunnable = null;
			}
		};
		mChargeAttackRunnable.runTaskLater(mPlugin, 5);
	}

	/**
	 * Cancels the keep-alive; the ticking task sees null on its next run and stops by itself.
	 */
	public void resetChargedAttack() {
		if (mChargeAttackRunnable != null) {
			mChargeAttackRunnable.cancel();
			mChargeAttackRunnable = null;
		}

		mRightClickBar.reset();
	}

	/**
	 * These getters return the live collections, so changes made by callers are saved and shown
	 * directly.
	 */
	public List<QuestData> getQuestDataList() {
		return mQuestData;
	}

	public List<PlayerTimerData> getTimerData() {
		return mTimerData;
	}

	public Set<String> getGuidebookEntries() {
		return mGuidebookEntries;
	}

	public ProfessionData getProfessionData(ProfessionType professionType) {
		return mProfessions.get(professionType);
	}

	public Map<ProfessionType, ProfessionData> getProfessions() {
		return mProfessions;
	}

	/**
	 * Case-insensitive linear search; returns the first match or null.
	 */
	public QuestData getQuestData(String id) {
		for (QuestData data : mQuestData) {
			if (data.mId.equalsIgnoreCase(id)) {
				return data;
			}
		}

		return null;
	}

	/**
	 * Rebuilds the RPG item from the JSON stored under ItemJsonNBTTag and adds its worth times the
	 * stack size: 3 coins worth 100 add 300. Returns false for air, untagged items and
	 * non-currency items, and leaves mCoins unchanged in those cases.
	 */
	public boolean attemptCoinage(ItemStack item) {
		if (item != null && item.getType() != Material.AIR) {
			NBTItem nbt = new NBTItem(item);
			if (nbt.hasKey("ItemJsonNBTTag")) {
				JsonParser parser = new JsonParser();
				RPGItem rpgItem = mPlugin.mItemManager
					.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());

				if (rpgItem instanceof RPGCurrency) {
					RPGCurrency currency = (RPGCurrency) rpgItem;
					mCoins += currency.mWorth * item.getAmount();

					mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1, 2);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1, 1.5f);

					updateCoinPurse();
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Rebuilds the purse item in inventory slot 35 from mCoins. Only the denominations with a
	 * non-zero count get a lore line. The NBT flags mark it as locked, as the purse and as not
	 * saved with the inventory.
	 */
	public void updateCoinPurse() {
		Player player = mPlayer;

		int[] coinCounts = Utils.getCoinCounts(mCoins);
		int platinumCoins = coinCounts[2];
		int goldCoins = coinCounts[1];
		int silverCoins = coinCounts[0];

		ItemStack item = new ItemStack(Material.GOLD_INGOT);
		// The hidden Silk Touch enchantment only adds the enchant glint.
		item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);

		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.setDisplayName(Utils.getColor("#8bff85") + ChatColor.BOLD + "Coin Pouch");
		List<String> lore = new ArrayList<String>();
		lore.add("");
		if (platinumCoins > 0) {
			lore.add(Constants.MONEY_COLOR + "" + platinumCoins + Utils.getColor("#c5dde6") + " Platinum Coins (" + 10000 + ":1)");
		}
		if (goldCoins > 0) {
			lore.add(Constants.MONEY_COLOR + "" + goldCoins + Utils.getColor("#ffd633") + " Gold Coins (" + 100 + ":1)");
		}
		if (silverCoins > 0) {
			lore.add(Constants.MONEY_COLOR + "" + silverCoins + Utils.getColor("#ffffff") + " Silver Coins (" + 1 + ":1)");
		}
		lore.add("");
		lore.add(ChatColor.GRAY + "Right Click " + ChatColor.DARK_GRAY + "to drop " + Utils.getColor("#8bff85") + "1 " + ChatColor.WHITE + "Silver Coin");
		lore.add(ChatColor.GRAY + "Shift + Right Click " + ChatColor.DARK_GRAY + "to drop " + Utils.getColor("#8bff85") + "1 " + Utils.getColor("#ffd633") + "Gold Coin");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		nbt.setBoolean("InventoryLockNBTTag", true);
		nbt.setBoolean("PurseNBTTag", true);
		nbt.setBoolean("IgnoreSaveNBTTag", true);
		player.getInventory().setItem(35, nbt.getItem());
		Utils.updateInventory(player);
	}

	/**
	 * Rewrites the locked character-menu item in hotbar slot 8. While a bow is the main-hand
	 * weapon it becomes a stack of 16 arrows and explains why in its lore.
	 */
	public void updateCharacterInfo() {
		Player player = mPlayer;

		// This is done because otherwise players can't fire arrows
		boolean arrow = (player.getOpenInventory().getTopInventory().getType() != InventoryType.CRAFTING
			|| player.getOpenInventory().getTopInventory().getType() != InventoryType.CHEST)
			&& mMainHand.mWeapon != null && mMainHand.mWeapon.mWeapon == WeaponType.BOW;

		ItemStack item = new ItemStack(arrow ? Material.ARROW : Material.NETHER_STAR);
		if (arrow) {
			item.setAmount(16);
		}
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Utils.getColor("#66d4ff") + "Character Menu " + Utils.getColor("#c9c9c9") + "(Right Click)");
		List<String> lore = new ArrayList<String>();
		lore.add("");
		for (String str : Utils
			.getSplitLore("Select your abilities, assign your Attribute Points, and toggle on PvP Mode (temporary feature) in this menu!", 26)) {
			lore.add(ChatColor.WHITE + str);
		}
		if (arrow) {
			for (String str : Utils.getSplitLore(
				"Don't worry! The Character Menu just looks like this so that way you can drawback your Bow.",
				26)) {
				lore.add(ChatColor.YELLOW + str);
			}
		}
		lore.add("");
		lore.add(ChatColor.GRAY + "Click to open!");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		nbt.setBoolean("InventoryLockNBTTag", true);
		nbt.setBoolean("IgnoreSaveNBTTag", true);
		nbt.setBoolean("CharacterInfoNBTTag", true);
		player.getInventory().setItem(8, nbt.getItem());
		Utils.updateInventory(player);
	}

	/**
	 * Maps absorption onto the 20-point scaled heart bar: 25 absorption with 100 max health shows
	 * 20 × 0.25 = 5.
	 */
	public void updateAbsorptionPercentage() {
		double hearts = 20 * (getAbsorption() / mMaxHealth);

		if (hearts > 0) {
			mPlayer.setAbsorptionAmount(hearts);
		} else {
			mPlayer.setAbsorptionAmount(0);
		}
	}

	public TemporaryStatus getFirstAbsorptionStatus() {
		for (TemporaryStatus status : mStatuses) {
			if (status.mAbsorption > 0) {
				return status;
			}
		}

		return null;
	}

	/**
	 * Uses up absorption statuses one after another. A status whose absorption is no larger than
	 * the remaining damage is cancelled and the next one is fetched. Otherwise it is reduced,
	 * damage drops below zero and the loop ends. Example: damage 30 against statuses of 20 and 15
	 * ends the first, leaves the second at 5 and returns 0. With no absorption, the damage comes
	 * back unchanged.
	 */
	public double absorptionReduction(double damage) {
		TemporaryStatus status = getFirstAbsorptionStatus();

		while (status != null) {
			double oldDamage = damage;
			damage -= status.mAbsorption;

			if (status.mAbsorption <= oldDamage) {
				status.cancel();
				status.onAbsorptionExpire();

				status = getFirstAbsorptionStatus();
			} else {
				status.mAbsorption -= oldDamage;
			}

			if (damage < 0) {
				damage = 0;
				break;
			}
		}

		// Runs even when nothing was absorbed, so the heart display always matches the remaining
		// absorption.
		updateAbsorptionPercentage();
		return damage;
	}

	/**
	 * Sum of the absorption left on all active statuses; statuses without absorption add 0.
	 */
	public double getAbsorption() {
		if (mStatuses.isEmpty()) {
			return 0;
		}

		double absorption = 0;

		for (TemporaryStatus status : mStatuses) {
			absorption += status.mAbsorption;
		}

		return absorption;
	}

	public int getMaxHealth() {
		return mMaxHealth;
	}

	/**
	 * Keeps a running total per stat and removes the entry when it returns to exactly 0. The
	 * recalculation is deferred by one tick, so several changes in the same tick are all in place
	 * when stats are rebuilt.
	 */
	@Override
	public void addExtraStat(Stat stat, double amount) {
		Double amt = mExtraStats.get(stat);
		if (amt != null) {
			amt = amt + amount;
		} else {
			amt = amount;
		}

		if (amt == 0) {
			mExtraStats.remove(stat);
		} else {
			mExtraStats.put(stat, amt);
		}

		calculateStats(false);
	}

	/**
	 * Mirror of addExtraStat: a missing entry starts at minus the amount, so a removal before any
	 * add leaves a negative bonus.
	 */
	@Override
	public void removeExtraStat(Stat stat, double amount) {
		Double amt = mExtraStats.get(stat);
		if (amt != null) {
			amt = amt - amount;
		} else {
			amt = -amount;
		}

		if (amt == 0) {
			mExtraStats.remove(stat);
		} else {
			mExtraStats.put(stat, amt);
		}

		calculateStats(false);
	}

	public Map<AttributeStat, Integer> getAttributes() {
		return mAttributes;
	}

	/**
	 * Base points only; missing attributes count as 0.
	 */
	public int getBaseAttribute(AttributeStat attribute) {
		Integer amt = mAttributes.get(attribute);
		if (amt != null) {
			return amt;
		}

		return 0;
	}

	public void setAttribute(AttributeStat attribute, int amt) {
		mAttributes.put(attribute, amt);
	}

	/**
	 * Base points plus the matching *_POINTS stat from items and effects; attributes without a
	 * case get base points only.
	 */
	public int getTotalAttribute(AttributeStat attribute) {
		int amt = getBaseAttribute(attribute);

		switch (attribute) {
			case STRENGTH:
				amt += getStat(Stat.STRENGTH_POINTS);
				break;
			case INTELLIGENCE:
				amt += getStat(Stat.INTELLIGENCE_POINTS);
				break;
			case DEXTERITY:
				amt += getStat(Stat.DEXTERITY_POINTS);
				break;
			case AGILITY:
				amt += getStat(Stat.AGILITY_POINTS);
				break;
			case ENDURANCE:
				amt += getStat(Stat.ENDURANCE_POINTS);
				break;
			case SPIRIT:
				amt += getStat(Stat.SPIRIT_POINTS);
				break;
			case VITALITY:
				amt += getStat(Stat.VITALITY_POINTS);
				break;
			default:
				break;
		}

		return amt;
	}

	/**
	 * Uses the live sneaking state to decide whether the shifted combo applies.
	 */
	public boolean beginCasting() {
		return beginCasting(mPlayer.isSneaking());
	}

	/**
	 * Returns true when the click was handled: either a refusal message was shown or a new 60-tick
	 * cast window was opened. Refusals are checked in a fixed order (stunned, no palette, dead,
	 * overweight), and each shows its message for 60 ticks. Returns false only when a cast window
	 * is already open, leaving the click to the combo input.
	 */
	public boolean beginCasting(boolean sneaking) {
		if (mPlugin.mStatusManager.isStunned(mPlayer)) {
			mLastSpellCasted = Utils.getColor("#1293b0") + ChatColor.BOLD + " [ " + Utils.getColor("#b40000") + "You are currently stunned!" + Utils.getColor("#1293b0") + ChatColor.BOLD + " ]";
			mLastCastRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					mLastSpellCasted = "";
					mLastCastRunnable = null;
				}
			};
			mLastCastRunnable.runTaskLater(mPlugin, 60);
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1.1f);
			return true;
		} else if (mPalette == null) {
			mLastSpellCasted = Utils.getColor("#1293b0") + ChatColor.BOLD + " [ " + Utils.getColor("#b40000") + "No weapon in hand!" + Utils.getColor("#1293b0") + ChatColor.BOLD + " ]";
			mLastCastRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					mLastSpellCasted = "";
					mLastCastRunnable = null;
				}
			};
			mLastCastRunnable.runTaskLater(mPlugin, 60);
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1.1f);
			return true;
		} else if (mBody != null) { // Dead Players cannot cast spells
			mLastSpellCasted = Utils.getColor("#1293b0") + ChatColor.BOLD + " [ " + Utils.getColor("#b40000") + "You are dead." + Utils.getColor("#1293b0") + ChatColor.BOLD + " ]";
			mLastCastRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					mLastSpellCasted = "";
					mLastCastRunnable = null;
				}
			};
			mLastCastRunnable.runTaskLater(mPlugin, 60);
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1.1f);
			return true;
		} else if (mWeaponWeight > mMaxWeaponWeight) {
			if (mLastCastRunnable != null) {
				mLastCastRunnable.cancel();
				mLastCastRunnable = null;
			}

			mLastSpellCasted = Utils.getColor("#1293b0") + ChatColor.BOLD + " [ " + Utils.getColor("#b40000") + "Your hands are too heavy! (" + (mWeaponWeight - mMaxWeaponWeight) + " overweight)" + Utils.getColor("#1293b0") + ChatColor.BOLD + " ]";
			mLastCastRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					mLastSpellCasted = "";
					mLastCastRunnable = null;
				}
			};
			mLastCastRunnable.runTaskLater(mPlugin, 60);
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1.1f);
			return true;
		}

		// Opening a window first clears any leftover cast message. The optional prime sound plays
		// once, and a second, higher click marks a sneaking start. The window closes after 60
		// ticks unless the per-tick loop finds mCasting already false.
		if (!mCasting) {
			if (mLastCastRunnable != null) {
				mLastCastRunnable.cancel();
				mLastCastRunnable = null;

				mLastSpellCasted = "";
			}

			boolean sound = (Boolean) mOptions.getOptionValue(RPGOption.ABILITY_PRIME_SOUND);

			if (sound) {
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2, 0.9f);
			}

			mCasting = true;

			if (sneaking) {
				mShifted = true;

				if (sound) {
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2, 1.15f);
				}
			}

			mCastRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					mCasting = false;
					mShifted = false;
				}
			};

			mCastRunnable.runTaskLater(mPlugin, 60);
			return true;
		}
		return false;
	}

	/**
	 * Replaces the previous message and its clear task, so only the newest cast is shown, for 60
	 * ticks. mCastTimer = 100 slows mana regen for 5 seconds after the cast.
	 */
	public void setLastCast(Ability ability) {
		if (mLastCastRunnable != null) {
			mLastCastRunnable.cancel();
			mLastCastRunnable = null;
		}

		mLastSpellCasted = Utils.getColor("#1293b0") + ChatColor.BOLD + " [ " + Utils.getColor("#55ffff") + "Casted "
			+ Utils.getColor("#4f93ff") + ability.mName + "! " + ChatColor.DARK_AQUA + "[" + Utils.getColor("#57f1ff") + "-" + ability.mManaCost + ChatColor.DARK_AQUA + "] "
			+ Utils.getColor("#1293b0") + ChatColor.BOLD + "]";
		mCastTimer = 100;

		mLastCastRunnable = new BukkitRunnable() {
			@Override
			public void run() {
				mLastSpellCasted = "";
				mLastCastRunnable = null;
			}
		};
		mLastCastRunnable.runTaskLater(mPlugin, 60);
	}

	/**
	 * Starts at most one watcher. It clears itself as soon as mBlockNextMainSwing is consumed
	 * elsewhere, and otherwise lowers the flag after 3 ticks.
	 */
	public void startOffhandCheck() {
		if (mOffHandRunnable == null) {
			mBlockNextMainSwing = true;

			mOffHandRunnable = new BukkitRunnable() {
				int t = 0;

				@Override
				public void run() {
					t += 1;

					if (!mBlockNextMainSwing) {
						this.cancel();
						mOffHandRunnable = null;
					}
					if (t >= 3) {
						this.cancel();
						mOffHandRunnable = null;
						mBlockNextMainSwing = false;
					}
				}
			};
			mOffHandRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	/**
	 * Writes every active status with its remaining time as mTime / 20 seconds into the tab-list
	 * footer, or "None..." when there are none. The sidebar is refreshed only while the status
	 * template is shown.
	 */
	public void updateStatusList() {
		Player player = mPlayer;

		String footer = "\n" + Utils.getColor("#00ff91") + ChatColor.UNDERLINE + "Active Status Effects";

		if (!mStatuses.isEmpty()) {
			for (TemporaryStatus status : mStatuses) {
				footer += "\n" + status.mType.getColor() + status.getStatusName() + ": " + ChatColor.WHITE + status.mTime / 20 + "s";
			}
		} else {
			footer += "\n" + ChatColor.GRAY + "" + ChatColor.ITALIC + "None...";
		}

		footer += "\n";

		player.setPlayerListFooter(footer);

		if (mScoreboard.mTemplate != null && mScoreboard.mTemplate instanceof StatusTemplate) {
			mScoreboard.updateScoreboard();
		}
	}

	public Map<WeaponType, AbilityPalette> getWeaponPalettes() {
		return mPalettes;
	}

	/**
	 * Rolls melee damage from the held weapon's range with crit off; needs a non-null main-hand
	 * weapon.
	 */
	public double baseDamage(double damage) {
		return baseDamage(damage, 0);
	}

	public double baseDamage(double damage, double power) {
		return mMainHand.mWeapon.mDamageRange.getMeleeDamage(damage, 0, 2, 1, false, power);
	}

	/**
	 * Computes the same numbers as abilityDamage but only stores them in info without dealing
	 * damage. The event may change multipliers, crit chance, crit multiplier and extra stats. Crit
	 * succeeds when Math.random() ≤ the final chance: a base 0.02 plus 3 CRIT_CHANCE gives 0.05.
	 */
	public void generateDamage(DamageInfo info) {
		double statBoost = info.statBoost;
		PlayerAbilityDamageEvent event = new PlayerAbilityDamageEvent(mPlayer, info.weapon, info.entity,
			info.multipliers, info.critMult + (getStat(Stat.CRIT_DAMAGE) / 100), info.critChance + (getStat(Stat.CRIT_CHANCE) / 100), info.melee, info.extraStats, info.ability);
		Bukkit.getPluginManager().callEvent(event);
		boolean crit = Math.random() <= event.getCritChance();

		statBoost += event.getExtraStats();

		// Power comes from the melee or ability stat, plus the extra power in info; each damage
		// type then adds its own PHYSICAL_POWER or MAGICAL_POWER.
		double basePower = info.extraPower + (info.melee ? getStat(Stat.MELEE_POWER) : getStat(Stat.ABILITY_POWER));

		// The damage bonus percent is statBoost plus PHYSICAL_DAMAGE (or MAGICAL_DAMAGE) divided
		// by 100: 20 + 10 gives 0.3.
		int physicalDamage = info.weapon.mDamageRange.getMeleeDamage(event.getMultipliers()[0],
			(statBoost + getStat(Stat.PHYSICAL_DAMAGE)) / 100, 0, event.getCritMult(), crit,
			basePower + getStat(Stat.PHYSICAL_POWER));
		int magicalDamage = info.weapon.mDamageRange.getSpellDamage(event.getMultipliers()[1],
			(statBoost + getStat(Stat.MAGICAL_DAMAGE)) / 100, 0, crit,
			basePower + getStat(Stat.MAGICAL_POWER));
		info.resultingMagicalDamage = magicalDamage;
		info.resultingPhysicalDamage = physicalDamage;
		info.crit = crit;
	}

	/**
	 * Same roll as generateDamage, but the knockback bonus also goes through the event, and the
	 * result is applied through damage with the penetration and threat multiplier from info.
	 * Returns whether it was a crit.
	 */
	@Override
	public boolean abilityDamage(DamageInfo info) {
		double statBoost = info.statBoost;
		PlayerAbilityDamageEvent event = new PlayerAbilityDamageEvent(mPlayer, info.weapon, info.entity,
			info.multipliers, info.critMult + (getStat(Stat.CRIT_DAMAGE) / 100), info.critChance + (getStat(Stat.CRIT_CHANCE) / 100), info.melee, info.extraStats, info.ability, info.knockbackBonus);
		Bukkit.getPluginManager().callEvent(event);
		boolean crit = Math.random() <= event.getCritChance();

		statBoost += event.getExtraStats();

		double basePower = info.extraPower + (info.melee ? getStat(Stat.MELEE_POWER) : getStat(Stat.ABILITY_POWER));

		int physicalDamage = info.weapon.mDamageRange.getMeleeDamage(event.getMultipliers()[0],
			(statBoost + getStat(Stat.PHYSICAL_DAMAGE)) / 100, 0, event.getCritMult(), crit,
			basePower + getStat(Stat.PHYSICAL_POWER));
		int magicalDamage = info.weapon.mDamageRange.getMeleeDamage(event.getMultipliers()[1],
			(statBoost + getStat(Stat.MAGICAL_DAMAGE)) / 100, 0, crit,
			basePower + getStat(Stat.MAGICAL_POWER));
		damage(info.entity, info.weapon, physicalDamage, magicalDamage, crit, info.melee, info.penetration, info.threatMultiplier, event.getKnockbackBonus());
		return crit;
	}

	/**
	 * Variant with explicit arguments: power has no extra term, threat multiplier is 1, the event
	 * can change the melee flag, and no knockback bonus is passed.
	 */
	public boolean abilityDamage(RPGWeapon weapon, double[] multipliers, LivingEntity entity, double critMult,
		double critChance, boolean melee, double extraStats, double statBoost, double penetration, Ability ability) {
		PlayerAbilityDamageEvent event = new PlayerAbilityDamageEvent(mPlayer, weapon, entity,
			multipliers, critMult + (getStat(Stat.CRIT_DAMAGE) / 100), critChance + (getStat(Stat.CRIT_CHANCE) / 100), melee, extraStats, ability);
		Bukkit.getPluginManager().callEvent(event);
		boolean crit = Math.random() <= event.getCritChance();

		statBoost += event.getExtraStats();

		double basePower = melee ? getStat(Stat.MELEE_POWER) : getStat(Stat.ABILITY_POWER);

		int physicalDamage = weapon.mDamageRange.getMeleeDamage(event.getMultipliers()[0],
			(statBoost + getStat(Stat.PHYSICAL_DAMAGE)) / 100, 0, event.getCritMult(), crit,
			basePower + getStat(Stat.PHYSICAL_POWER));
		int magicalDamage = weapon.mDamageRange.getSpellDamage(event.getMultipliers()[1],
			(statBoost + getStat(Stat.MAGICAL_DAMAGE)) / 100, 0, crit,
			basePower + getStat(Stat.MAGICAL_POWER));
		damage(entity, weapon, physicalDamage, magicalDamage, crit, event.isMelee(), penetration, 1);
		return crit;
	}

	public boolean abilityDamage(RPGWeapon weapon, double[] multipliers, LivingEntity entity, double critMult,
		double critChance, boolean melee, double extraStats, double statBoost, Ability ability) {
		return abilityDamage(weapon, multipliers, entity, critMult, critChance, melee, extraStats, statBoost, 0, ability);
	}

	/**
	 * Here statBoost is not a parameter; it is the event's extra stats plus MELEE_DAMAGE or
	 * ABILITY_DAMAGE, depending on the event's melee flag. A null weapon falls back to a fixed 1–1
	 * damage range, so weaponless abilities still work.
	 */
	public boolean abilityDamage(RPGWeapon weapon, double[] multipliers, LivingEntity entity, double critMult,
		double critChance, boolean melee, double extraStats, Ability ability) {
		PlayerAbilityDamageEvent event = new PlayerAbilityDamageEvent(mPlayer, weapon, entity,
			multipliers, critMult + (getStat(Stat.CRIT_DAMAGE) / 100), critChance + (getStat(Stat.CRIT_CHANCE) / 100), melee, extraStats, ability);
		Bukkit.getPluginManager().callEvent(event);
		boolean crit = Math.random() <= event.getCritChance();

		double statBoost = event.getExtraStats()
			+ (event.isMelee() ? getStat(Stat.MELEE_DAMAGE) : getStat(Stat.ABILITY_DAMAGE));
		double basePower = melee ? getStat(Stat.MELEE_POWER) : getStat(Stat.ABILITY_POWER);

		DamageRange range = new DamageRange(1, 1);
		if (weapon != null)
			range = weapon.mDamageRange;

		int physicalDamage = range.getMeleeDamage(event.getMultipliers()[0],
			(statBoost + getStat(Stat.PHYSICAL_DAMAGE)) / 100, 0, event.getCritMult(), crit,
			basePower + getStat(Stat.PHYSICAL_POWER));
		int magicalDamage = range.getSpellDamage(event.getMultipliers()[1],
			(statBoost + getStat(Stat.MAGICAL_DAMAGE)) / 100, 0, crit,
			basePower + getStat(Stat.MAGICAL_POWER));
		damage(entity, weapon, physicalDamage, magicalDamage, crit, event.isMelee(), 0, 1, event.getKnockbackBonus());
		return crit;
	}

	/**
	 * These overloads only fill in defaults: no ability, then 0 extra stats.
	 */
	public void abilityDamage(RPGWeapon weapon, double[] multipliers, LivingEntity entity, double critMult,
		double critChance, boolean melee, double extraStats) {
		abilityDamage(weapon, multipliers, entity, critMult, critChance, melee, extraStats, null);
	}

	public void abilityDamage(RPGWeapon weapon, double[] multipliers, LivingEntity entity, double critMult,
		double critChance, boolean melee) {
		abilityDamage(weapon, multipliers, entity, critMult, critChance, melee, 0);
	}

	public void physicalDamage(RPGWeapon weapon, double meleeMult, LivingEntity entity, double critMult,
		double critChance) {
		physicalDamage(weapon, meleeMult, entity, critMult, critChance, 0);
	}

	public void physicalDamage(RPGWeapon weapon, double meleeMult, LivingEntity entity, double critMult, double critChance, Ability ability) {
		physicalDamage(weapon, meleeMult, entity, critMult, critChance, 0, ability);
	}

	/**
	 * Physical-only hit: the magic multiplier is 0 and melee is false, so ability power and
	 * ABILITY_DAMAGE apply; statBoost goes through as the event's extra stats.
	 */
	public void physicalDamage(RPGWeapon weapon, double meleeMult, LivingEntity entity, double critMult,
		double critChance, double statBoost) {
		abilityDamage(weapon, new double[] { meleeMult, 0 }, entity, critMult, critChance, false, statBoost);
	}

	public void physicalDamage(RPGWeapon weapon, double meleeMult, LivingEntity entity, double critMult,
		double critChance, double statBoost, Ability ability) {
		abilityDamage(weapon, new double[] { meleeMult, 0 }, entity, critMult, critChance, false, statBoost, ability);
	}

	@Override
	public void abilityPhysicalDamage(double meleeMult, LivingEntity entity) {
		abilityPhysicalDamage(mMainHand.mWeapon, meleeMult, 0, entity);
	}

	public void abilityPhysicalDamage(RPGWeapon weapon, double meleeMult, LivingEntity entity) {
		abilityPhysicalDamage(weapon, meleeMult, 0, entity);
	}

	public void abilityPhysicalDamage(RPGWeapon weapon, double meleeMult, LivingEntity entity, Ability ability) {
		abilityPhysicalDamage(weapon, meleeMult, 0, entity, ability);
	}

	/**
	 * Fixed defaults for ability hits: crit multiplier 2 and a 2% base crit chance before
	 * CRIT_CHANCE is added.
	 */
	public void abilityPhysicalDamage(RPGWeapon weapon, double meleeMult, int statBoost, LivingEntity entity) {
		physicalDamage(weapon, meleeMult, entity, 2, 0.02, statBoost);
	}

	public void abilityPhysicalDamage(RPGWeapon weapon, double meleeMult, int statBoost, LivingEntity entity,
		Ability ability) {
		physicalDamage(weapon, meleeMult, entity, 2, 0.02, statBoost, ability);
	}

	/**
	 * Magic-only hit with the main-hand weapon and the same 2× / 2% crit defaults.
	 */
	@Override
	public void abilityMagicalDamage(double magicMult, LivingEntity entity) {
		abilityDamage(mMainHand.mWeapon, new double[] { 0, magicMult }, entity, 2, 0.02, false);
	}

	public void abilityMagicalDamage(RPGWeapon weapon, double magicMult, LivingEntity entity) {
		abilityDamage(weapon, new double[] { 0, magicMult }, entity, 2, 0.02, false);
	}

	/**
	 * Knockback factor of the held weapon, or 1.0 with an empty hand.
	 */
	public double getKnockback() {
		if (mMainHand.mWeapon != null) {
			return mMainHand.mWeapon.mKnockbackModifier;
		} else {
			return 1.0;
		}
	}

	public RPGWeapon getMainWeapon() {
		return mMainHand.mWeapon;
	}

	public RPGWeapon getOffWeapon() {
		return mOffHand.mWeapon;
	}

	public boolean isDualWielding() {
		return getMainWeapon() != null && getOffWeapon() != null;
	}

	/**
	 * Creates palettes lazily, one per weapon type, and caches them, so abilities assigned to a
	 * type survive weapon swaps.
	 */
	public AbilityPalette getWeaponPalette(WeaponType weapon) {
		AbilityPalette palette = mPalettes.get(weapon);
		if (palette == null) {
			palette = new AbilityPalette(mPlugin, mPlayer, weapon);
			mPalettes.put(weapon, palette);
		}
		return palette;
	}

	/**
	 * The plain recalculation never puts the weapon on cooldown.
	 */
	@Override
	public void calculateStats() {
		calculateStatsCooldown(false);
	}

	/**
	 * Rebuilds all stats from scratch, in an order that later steps depend on. First the event and
	 * extra stats, then armor, main hand, offhand and accessories. Then attribute boosters,
	 * enchantment cleanup and percent scaling, and last the weight rules and display updates.
	 * Without a class, it returns after clearing, leaving mStats empty.
	 */
	public void calculateStatsCooldown(boolean cooldown) {
		mStats.clear();
		mTempEnchantments.clear();

		if (mClassData == null) {
			return;
		}

		// Listeners fill the event with the base stats that everything else is added to.
		CalculateStatsEvent event = new CalculateStatsEvent(mPlayer);
		Bukkit.getPluginManager().callEvent(event);

		for (Stat stat : event.getStats().keySet()) {
			mStats.put(stat, event.getStats().get(stat));
		}

		// Stun takes 100 points off multiplicative speed; with no other modifiers, the walk speed
		// factor (1 + multiplicative) becomes 0 and the player cannot walk.
		if (mPlugin.mStatusManager.isStunned(mPlayer)) {
			mStats.put(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE) - 100);
		}

		for (Stat stat : mExtraStats.keySet()) {
			mStats.put(stat, (getStat(stat) + mExtraStats.get(stat)));
		}

		if (mClassData != null) {
			// Base health from the level; equipment health is added during calculateStat, before
			// the HEALTH stats are applied further down.
			mMaxHealth = getAccumulativeHealth(mClassData.mLevel);
		} else {
			mMaxHealth = BASE_HEALTH;
		}

		mMaxMana = getAccumulativeMana(mClassData.mLevel, mClass);

		// Accumulators that calculateStat adds into must start from zero on every pass.
		mDefense = 0;
		mArmor = 0;
		mResistance = 0;
		mWeaponWeight = 0;
		mArmorWeight = 0;

		PlayerInventory inv = mPlayer.getInventory();
		ItemStack main = inv.getItemInMainHand();
		ItemStack[] items = { inv.getHelmet(), inv.getChestplate(), inv.getLeggings(), inv.getBoots() };

		for (ItemStack item : items) {
			if (item != null && item.getType() != Material.AIR) {
				RPGItem rpgItem = Utils.getRPGItem(item);
				// Armor above the class level gives no stats and sends a warning on every
				// recalculation while worn.
				if (rpgItem != null && mClassData != null && mClassData.mLevel < rpgItem.mLevel) {
					mPlayer.sendMessage(ChatColor.DARK_RED + "You are too low level to gain the stats from " + rpgItem.mDisplayName);
				} else {
					calculateStat(item, false);
				}
			}
		}

		// Snapshot of the main-hand weapon before this pass; the offhand and bow-arrow rules below
		// compare against it.
		RPGWeapon prevWeapon = mMainHand.mWeapon;

		// An empty hand, or one calculateStat rejects, drops the weapon and its palette and keeps
		// the old weapon as mPreviousWeapon.
		if (main.getType() == Material.AIR) {
			if (mMainHand.mWeapon != null) {
				mPreviousWeapon = mMainHand.mWeapon;
			}
			mPalette = null;
			mMainHand.mWeapon = null;
		} else if (!calculateStat(main, true)) {
			if (mMainHand.mWeapon != null) {
				mPreviousWeapon = mMainHand.mWeapon;
			}
			mPalette = null;
			mMainHand.mWeapon = null;
		}

		ItemStack offhand = mPlayer.getInventory().getItemInOffHand();

		if (offhand.getType() != Material.AIR) {
			RPGItem rpgItem = Utils.getRPGItem(offhand);

			if (rpgItem != null) {
				if (rpgItem instanceof RPGWeapon) {
					RPGWeapon weapon = (RPGWeapon) rpgItem;
					// Bows are never kept in the offhand. The item is moved back into the
					// inventory and both offhand fields are cleared (through offhand, which mOffHandItem is set to below).
					if (weapon.mWeapon == WeaponType.BOW) {
						mPlayer.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
						InventoryUtils.giveItems(mPlayer, new HashSet<ItemStack>(Collections.singletonList(offhand)), false);
						mPlayer.sendMessage(ChatColor.DARK_RED + "You cannot put Bows in your offhand.");
						offhand = null;
						mOffHand.mWeapon = null;
					} else if (weapon.mLevel <= mClassData.mLevel) {
						mOffHand.mWeapon = weapon;
						weapon.mInOffhand = true;
						mWeaponWeight += weapon.mWeight;
					} else {
						mOffHandItem = null;
						mOffHand.mWeapon = null;
					}
				} else {
					// Other RPG items, such as shields, are kept as mOffHandItem without setting
					// an offhand weapon.
					mOffHand.mWeapon = null;
				}

				mOffHandItem = offhand;
			} else {
				// Only give the player the item back if they don't have a Bow already (For performing the arrow trick)
				if (prevWeapon == null || prevWeapon.mWeapon != WeaponType.BOW) {
					mPlayer.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
					InventoryUtils.giveItems(mPlayer, new HashSet<ItemStack>(Collections.singletonList(offhand)), false);
					mPlayer.sendMessage(ChatColor.DARK_RED + "You cannot put that item in your offhand.");
					mOffHandItem = null;
					mOffHand.mWeapon = null;
					mOffHandItem = null;
				}
				// Don't reset their offhand slot who carry the arrow to trigger their charged shot
			}
		} else {
			// Player took out shield, etc from offhand and got the arrow back
			if (mOffHandItem != null) {
				if (prevWeapon == null || prevWeapon.mWeapon != WeaponType.BOW) {
					mOffHandItem = null;
					mOffHand.mWeapon = null;
				}
			}
		}

		// Offhand stats are added with offhand = true, so non-offhandable equipment adds nothing;
		// anything other than a shield clears the shield slot.
		if (mOffHandItem != null) {
			calculateStat(mOffHandItem, false, true);
			RPGItem rpgItem = Utils.getRPGItem(mOffHandItem);
			if (rpgItem != null) {
				if (!(rpgItem instanceof RPGShield)) {
					//Offhand is not a shield
					mShield.setShield(null);
				}
			}
		} else {
			mShield.setShield(null);
		}

		// Enforce Bow Offhand arrow fix
		if (mMainHand.mWeapon != null) {
			if (mMainHand.mWeapon.mWeapon == WeaponType.BOW) {
				mPlayer.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
			} else if (prevWeapon != null && prevWeapon.mWeapon == WeaponType.BOW) {
				if (mOffHandItem != null) {
					mPlayer.getInventory().setItemInOffHand(mOffHandItem);
				} else {
					mPlayer.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
				}
			}
		} else if (prevWeapon != null && prevWeapon.mWeapon == WeaponType.BOW) {
			if (mOffHandItem != null) {
				mPlayer.getInventory().setItemInOffHand(mOffHandItem);
			} else {
				mPlayer.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
			}
		}

		// Accessories add their stats after all hand and armor items.
		mAccessoryData.calculateStats(this);

		// Each booster adds multiplier × total attribute points to its stat: a multiplier of 2
		// with 10 points adds 20.
		for (AttributeStat attribute : AttributeStat.values()) {
			int amt = getTotalAttribute(attribute);

			for (AttributeBooster booster : attribute.getBoosters()) {
				mStats.put(booster.mStatBoosted, getStat(booster.mStatBoosted) + (booster.mMultiplier * amt));
			}
		}

		// Enchantments not seen in this pass belong to items no longer equipped, so they are
		// destroyed and removed.
		Iterator<String> it = mEnchantments.keySet().iterator();
		while (it.hasNext()) {
			String next = it.next();
			if (!mTempEnchantments.contains(next)) {
				RPGEnchantment enchantment = mEnchantments.get(next);
				if (enchantment != null) {
					enchantment.destroy();
				}
				it.remove();
				mEnchantments.remove(next);
			}
		}

		// Enchantments that are still active get to react to the freshly rebuilt stats.
		for (RPGEnchantment enchantment : mEnchantments.values()) {
			enchantment.refreshPlayerStats();
		}

		// Flat health first, then the percent: 63 base + 20 HEALTH = 83, and with
		// HEALTH_MULTIPLICATIVE 10 that becomes (int) 91.3 = 91.
		mMaxHealth = (int) (mMaxHealth + getStat(Stat.HEALTH));
		mMaxHealth = (int) (mMaxHealth * (1 + (getStat(Stat.HEALTH_MULTIPLICATIVE) * 0.01)));
		mMaxMana = (int) (mMaxMana + getStat(Stat.MANA_RAW));
		// Adding 0 re-runs the clamp, so current mana never stays above a lowered maximum.
		updateMana(0.0);

		// Flat values, including item totals, are scaled by the percent stat and truncated: 40 +
		// 10 raw with DEFENSE 20 gives 60.
		mDefense = (int) ((mDefense + getStat(Stat.DEFENSE_RAW)) * (1 + (getStat(Stat.DEFENSE) * 0.01)));
		mArmor = (int) ((mArmor + getStat(Stat.ARMOR_RAW)) * (1 + (getStat(Stat.ARMOR) * 0.01)));
		mResistance = (int) ((mResistance + getStat(Stat.RESISTANCE_RAW)) * (1 + (getStat(Stat.RESISTANCE) * 0.01)));

		// Max health never drops below 1.
		if (mMaxHealth < 1) {
			mMaxHealth = 1;
		}
		mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(mMaxHealth);

		if (mPlayer.getHealth() > mMaxHealth)
			mPlayer.setHealth(mMaxHealth);

		mMaxWeaponWeight = (int) (mClass.getMaxWeaponWeight() + getStat(Stat.WEIGHT_CAPACITY));
		mMaxArmorWeight = (int) (mClass.getMaxArmorWeight() + getStat(Stat.WEIGHT_CAPACITY));

		// Weapon loads between 1 and 39 convert the missing weight into ability power, scaled by
		// the average level of the weapon or shield items held. Weight 30 with a level-5 weapon
		// gives 10 × ((5 − 1) × 0.5 + 1) = 30.
		if (mWeaponWeight < 40 && mWeaponWeight > 0) {
			double diff = 40 - mWeaponWeight;

			double lvlAverage = 0.0;
			int divider = 0;

			if (getMainWeapon() != null) {
				divider++;
				lvlAverage += getMainWeapon().mLevel;
			}

			if (getOffWeapon() != null) {
				divider++;
				lvlAverage += getOffWeapon().mLevel;
			} else if (mShield.getShield() != null) {
				divider++;
				lvlAverage += mShield.getShield().mLevel;
			}

			lvlAverage /= divider;

			mStats.put(Stat.ABILITY_POWER, getStat(Stat.ABILITY_POWER) + (diff * ((lvlAverage - 1) * 0.5 + 1)));
		}

		// Overweight armor costs 30 points each of attack speed and both damage types; overweight
		// weapons cost 15 points each of melee damage and attack speed. These match the warnings
		// in the per-tick loop.
		if (mArmorWeight > mMaxArmorWeight) {
			mStats.put(Stat.ATTACK_SPEED, getStat(Stat.ATTACK_SPEED) - 30);
			mStats.put(Stat.MAGICAL_DAMAGE, getStat(Stat.MAGICAL_DAMAGE) - 30);
			mStats.put(Stat.PHYSICAL_DAMAGE, getStat(Stat.PHYSICAL_DAMAGE) - 30);
		}

		if (mWeaponWeight > mMaxWeaponWeight) {
			mStats.put(Stat.MELEE_DAMAGE, getStat(Stat.MELEE_DAMAGE) - 15);
			mStats.put(Stat.ATTACK_SPEED, getStat(Stat.ATTACK_SPEED) - 15);
		}

		// WALK_SPEED and MOVEMENT_SPEED add up, and the multiplicative stat scales the total on
		// top of the vanilla 0.2: 10 and 5 give 0.2 × 1.15 = 0.23.
		double movementSpeed = getStat(Stat.MOVEMENT_SPEED) / 100;
		double multiplicativeSpeed = getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE) / 100;

		float walkSpeed = (float) ((float) (getStat(Stat.WALK_SPEED) * 0.01F) + movementSpeed);
		mPlayer.setWalkSpeed((float) (0.2F * (1 + walkSpeed) * (1 + multiplicativeSpeed)));

		// Attack speed is scaled in place on the weapon object: ATTACK_SPEED 20 multiplies it by
		// 1.2.
		if (mMainHand.mWeapon != null) {
			mMainHand.mWeapon.mAttackSpeed *= (1 + (getStat(Stat.ATTACK_SPEED) / 100));
		}

		if (mOffHand.mWeapon != null) {
			mOffHand.mWeapon.mAttackSpeed *= (1 + (getStat(Stat.ATTACK_SPEED) / 100));
		}

		// Block capacity is the SHIELD_STRENGTH stat plus the held shield's own block value.
		mShield.mMaxBlock = getStat(Stat.SHIELD_STRENGTH);
		if (mShield.getShield() != null) {
			mShield.mMaxBlock += mShield.getShield().getBlock();
		}

		if (cooldown) {
			putOnCooldown();
		}

		updateAbsorptionPercentage();
		updateMana();

		updateNameTag();

		if (mPlayer.getGameMode() != GameMode.CREATIVE) {
			updateCharacterInfo();
		}

		if (mScoreboard.mTemplate != null && mScoreboard.mTemplate instanceof CooldownTemplate) {
			mScoreboard.updateScoreboard();
		}

		// Fired last, so listeners see the finished stats and the updated displays.
		StatsCalculatedEvent calculatedEvent = new StatsCalculatedEvent(mPlayer);
		Bukkit.getPluginManager().callEvent(calculatedEvent);
	}

	/**
	 * A non-instant call runs one tick later, so the recalculation reads the inventory as it
	 * stands on the next tick.
	 */
	public void calculateStats(boolean instant, boolean cooldown) {
		if (instant) {
			calculateStatsCooldown(cooldown);
		} else {
			new BukkitRunnable() {
				@Override
				public void run() {
					calculateStatsCooldown(cooldown);
				}
			}.runTaskLater(mPlugin, 1);
		}
	}

	public void calculateStats(boolean instant) {
		calculateStats(instant, false);
	}

	/**
	 * Adds one item's stats to mStats and reports whether it counted. It returns false for items
	 * without the JSON tag, for non-weapons or too-high weapons in the main hand, and for weapons
	 * in armor slots. An offhand item that is not offhandable also returns false. Imbuement and
	 * modifier stats are added before these checks, so they apply even when false is returned.
	 */
	boolean calculateStat(ItemStack item, boolean hand, boolean offhand) {
		NBTItem nbt = new NBTItem(item);

		if (nbt.hasKey("ItemJsonNBTTag")) {
			RPGItem rpgItem = Utils.getRPGItem(item);
			RPGImbuementMaterial imbue = Utils.getImbuement(item);

			if (imbue != null) {
				for (Stat stat : imbue.getStats().keySet()) {
					mStats.put(stat, getStat(stat) + imbue.getStat(stat));
				}
			}

			if (rpgItem instanceof RPGStatItem) {
				RPGStatItem statItem = (RPGStatItem) rpgItem;

				RPGModifier modifier = Utils.getModifier(item, statItem.mModifierGroup);
				if (modifier != null) {
					Map<Stat, Double> modifierStats = modifier.getStats();
					for (Stat stat : modifierStats.keySet()) {
						// Modifier values are per item level and truncated: 1.5 on a level-7 item
						// adds (int) 10.5 = 10.
						int amt = (int) (modifierStats.get(stat) * statItem.mLevel);
						mStats.put(stat, getStat(stat) + amt);
					}
				}
			}

			if (hand) {
				if (rpgItem instanceof RPGWeapon) {
					// An accepted main-hand weapon adds its stats and any enchantment, then
					// becomes mMainHand.mWeapon. It also selects that weapon type's palette and
					// adds its weight.
					if (rpgItem.mLevel <= mClassData.mLevel) {
						RPGWeapon weapon = (RPGWeapon) rpgItem;

						for (Stat stat : weapon.getStats().keySet()) {
							mStats.put(stat, getStat(stat) + weapon.getStat(stat));
						}

						RPGEnchantment enchantment = Utils.getEnchantment(mPlayer, item);

						if (enchantment != null) {
							// A new enchantment is created only once per id; later passes just
							// mark it as still present.
							if (!mEnchantments.containsKey(enchantment.mId)) {
								mEnchantments.put(enchantment.mId, enchantment);
								enchantment.create();
							}

							mTempEnchantments.add(enchantment.mId);
						}

						// Picking the same weapon id back up forgets the remembered previous
						// weapon.
						if (mPreviousWeapon != null) {
							if (mPreviousWeapon.mId.equalsIgnoreCase(weapon.mId)) {
								mPreviousWeapon = null;
							} else {
								mPreviousWeapon = mMainHand.mWeapon;
							}
						}

						mMainHand.mWeapon = weapon;
						mPalette = getWeaponPalette(weapon.mWeapon);
						mWeaponWeight += weapon.mWeight;

						return true;
					} else {
						mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1, 1);
						mPlayer.sendMessage(ChatColor.DARK_RED + "You are too low level for this weapon!");
					}
				} else {
					if (mMainHand.mWeapon != null) {
						mPreviousWeapon = mMainHand.mWeapon;
					}
					mMainHand.mWeapon = null;
					mPalette = null;
				}
			} else {
				if (rpgItem instanceof RPGWeapon) {
					if (offhand && rpgItem.mLevel <= mClassData.mLevel) {
						RPGWeapon weapon = (RPGWeapon) rpgItem;

						for (Stat stat : weapon.getStats().keySet()) {
							mStats.put(stat, getStat(stat) + weapon.getStat(stat));
						}

						RPGEnchantment enchantment = Utils.getEnchantment(mPlayer, item);

						if (enchantment != null) {
							if (!mEnchantments.containsKey(enchantment.mId)) {
								mEnchantments.put(enchantment.mId, enchantment);
								enchantment.create();
							}

							mTempEnchantments.add(enchantment.mId);
						}

						return true;
					}
				} else {
					if (rpgItem instanceof RPGEquipment) {
						RPGEquipment equipment = (RPGEquipment) rpgItem;

						if (offhand && !equipment.mOffhandable) {
							return false;
						}

						for (Stat stat : equipment.getStats().keySet()) {
							mStats.put(stat, getStat(stat) + equipment.getStat(stat));
						}

						RPGEnchantment enchantment = Utils.getEnchantment(mPlayer, item);

						if (enchantment != null) {
							if (!mEnchantments.containsKey(enchantment.mId)) {
								mEnchantments.put(enchantment.mId, enchantment);
								enchantment.create();
							}

							mTempEnchantments.add(enchantment.mId);
						}

						// Equipment adds its flat defense, armor, resistance and health to the
						// totals that calculateStatsCooldown scales afterwards.
						mDefense += equipment.getDefense();
						mArmor += equipment.getArmor();
						mResistance += equipment.getResistance();
						mMaxHealth += equipment.getHealth();

						// Shields are only replaced when the id changes, and their weight counts
						// toward the weapon load; other equipment adds armor weight, but not from
						// the offhand.
						if (rpgItem instanceof RPGShield) {
							RPGShield shield = (RPGShield) rpgItem;
							if (mShield.getShield() == null) {
								mShield.setShield(shield);
							} else if (!shield.mId.equalsIgnoreCase(mShield.getShield().mId)) {
								mShield.setShield(shield);
							}

							mWeaponWeight += shield.getWeight();
						} else {
							if (!offhand) {
								mArmorWeight += equipment.getWeight();
							}
						}
					} else if (rpgItem instanceof RPGAccessory) {
						RPGAccessory accessory = (RPGAccessory) rpgItem;
						for (Stat stat : accessory.getStats().keySet()) {
							mStats.put(stat, getStat(stat) + accessory.getStat(stat));
						}

						RPGEnchantment enchantment = Utils.getEnchantment(mPlayer, item);

						if (enchantment != null) {
							if (!mEnchantments.containsKey(enchantment.mId)) {
								mEnchantments.put(enchantment.mId, enchantment);
								enchantment.create();
							}

							mTempEnchantments.add(enchantment.mId);
						}

						// Accessories add their main stats on top of their regular stats.
						for (Stat stat : accessory.getMainStats().keySet()) {
							mStats.put(stat, getStat(stat) + accessory.getMainStats().get(stat));
						}
					}

					return true;
				}
			}
		}

		return false;
	}

	private boolean calculateStat(ItemStack item, boolean hand) {
		return calculateStat(item, hand, false);
	}

	/**
	 * Applies the vanilla item cooldown for the weapon's material using its attack speed time;
	 * bows are left free.
	 */
	public void putOnCooldown() {
		if (mMainHand.mWeapon != null) {
			if (mMainHand.mWeapon.mWeapon != WeaponType.BOW) {
				mPlayer.setCooldown(mMainHand.mWeapon.mMaterial, mMainHand.mWeapon.getAttackSpeedTime());
			}
		}
	}

	/**
	 * Reads the player file off the main thread; options and guidebook entries are written from
	 * that thread. Class data is added and the handbook refreshed back on the main thread. If the
	 * player has left by then, that step is skipped and mLoading stays true.
	 */
	public void loadData() {
		mLoading = true;
		PlayerData pData = this;

		FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.GRAY + "Loading your player data...");

		Bukkit.getScheduler().runTaskAsynchronously(mPlugin,
			() -> {
				UserConfigHandler user = new UserConfigHandler(mPlugin, mPlayer.getUniqueId());
				user.createData(mPlayer, this);
				user.update(mPlayer);

				JsonObject json = user.getJsonObject();
				if (json.has("options")) {
					mOptions.deserialize(json.get("options").getAsJsonObject());
				}

				if (json.has("guidebook_entries")) {
					for (JsonElement element : json.getAsJsonArray("guidebook_entries")) {
						mGuidebookEntries.add(element.getAsString());
					}
				}

				List<ClassData> data = user.getClasses();

				Bukkit.getScheduler().runTask(mPlugin, () -> {
					if (!mPlayer.isOnline())
						return;
					mClasses.addAll(data);
					mPlugin.mHandbookManager.refreshEntries(mPlayer, pData);
					mLoading = false;
					FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE,
						ChatColor.WHITE + "Player data loaded successfully!");
				});
			});
	}

	public boolean mSaving = false;

	/**
	 * Rebuilds the JSON from memory: options, the class list and the guidebook entries. The class
	 * array is rebuilt from mClasses, and ids are renumbered 0..n-1 in list order, so ids always
	 * match list positions. For example, after removing the second of three classes the third
	 * becomes id 1.
	 */
	private void save(UserConfigHandler user) {
		JsonObject json = user.getJsonObject();

		json.add("options", mOptions.serialize());

		JsonArray classes = json.get("classes").getAsJsonArray();
		if (mClassData != null) {
			JsonObject classData = mClassData.serialize(this);
			if (mClasses.size() > classes.size()) {
				classes.add(classData);
			}
		}

		JsonArray newClasses = new JsonArray();
		int newId = 0;
		for (ClassData data : mClasses) {
			data.mId = newId;
			data.mJson.addProperty("id", newId);
			newClasses.add(data.mJson);
			newId += 1;
		}
		classes = newClasses;

		json.add("classes", classes);

		JsonArray guidebookEntries = new JsonArray();
		for (String str : mGuidebookEntries) {
			guidebookEntries.add(str);
		}

		json.add("guidebook_entries", guidebookEntries);

		user.writeJson(json);
	}

	/**
	 * Writes on the calling thread; the per-tick loop calls it with no callback every 900 ticks.
	 */
	public void saveData(OnDataSave onDataSave) {
		UserConfigHandler user = new UserConfigHandler(mPlugin, mPlayer.getUniqueId());
		save(user);

		if (onDataSave != null) {
			onDataSave.onDataSave();
		}
	}

	/**
	 * XP earned inside the current level: the total minus the requirements of all lower levels.
	 * Level 3 with 400 XP gives 400 − (100 + 200) = 100. Without a class, or past the table, it
	 * returns 0.
	 */
	public int getXP() {
		if (mClassData != null && mClassData.mLevel <= LEVEL_INFO.length) {
			int totalReq = 0;
			for (int i = 0; i < mClassData.mLevel - 1; i++) {
				totalReq += LEVEL_INFO[i][0];
			}

			return mClassData.mXp - totalReq;
		}

		return 0;
	}

	/**
	 * Returns the full requirement of the current level, not what is left: level 3 gives 350.
	 */
	public int getXPUntilNext() {
		if (mClassData != null && mClassData.mLevel <= LEVEL_INFO.length) {
			int requirement = LEVEL_INFO[mClassData.mLevel - 1][0];

			return requirement;
		}
		return 0;
	}

	/**
	 * Shared by giveXP calls: amounts queued while the drip task runs are added to mXpGive, and
	 * only one task exists at a time.
	 */
	private BukkitRunnable mRunnable;
	private int mXpGive;

	/**
	 * Drips the queued XP in steps of 2% of the current level's requirement each tick, updating
	 * the bar each time. At level 1 (requirement 100), giving 7 adds 2, 2, 2 and then the
	 * remaining 1. Past the table, everything is added at once.
	 */
	public void giveXP(int amount) {
		if (mClassData != null) {
			mXpGive += amount;

			if (mRunnable == null) {
				mRunnable = new BukkitRunnable() {

					@Override
					public void run() {
						if (!mPlayer.isOnline() || mClassData == null) {
							this.cancel();
							return;
						}

						if (mClassData.mLevel <= LEVEL_INFO.length) {
							int requirement = LEVEL_INFO[mClassData.mLevel - 1][0];

							if (mXpGive >= (int) (requirement * 0.02)) {
								int add = (int) (requirement * 0.02);
								mClassData.mXp += add;
								mXpGive = mXpGive - add;
							} else {
								mClassData.mXp += mXpGive;
								mXpGive = 0;

								this.cancel();
								mRunnable = null;
							}

							updateXP();
						} else {
							mClassData.mXp += mXpGive;
							mXpGive = 0;

							this.cancel();
							mRunnable = null;
						}
					}
				};
				mRunnable.runTaskTimer(mPlugin, 0, 1);
			}
		}
	}

	/**
	 * Sets the bar from progress within the level. At 100% or more it levels up: it grants points
	 * and attributes, refills mana and health, recalculates stats and calls itself again, so
	 * surplus XP can carry into further levels. Negative progress is repaired; past the table the
	 * bar stays empty.
	 */
	public void updateXP() {
		if (mClassData != null) {
			if (mClassData.mLevel <= LEVEL_INFO.length) {
				int requirement = LEVEL_INFO[mClassData.mLevel - 1][0];

				int totalReq = 0;
				for (int i = 0; i < mClassData.mLevel - 1; i++) {
					totalReq += LEVEL_INFO[i][0];
				}

				float percent = (float) (mClassData.mXp - totalReq) / requirement;

				if (percent >= 1) {
					mPlayer.setExp(0);

					// Rewards come from the row of the level being left, read before mLevel is
					// increased.
					int weaponPoints = LEVEL_INFO[mClassData.mLevel - 1][1];
					int classPoints = LEVEL_INFO[mClassData.mLevel - 1][2];
					int allocatePoints = LEVEL_INFO[mClassData.mLevel - 1][4];
					int oldHealth = getAccumulativeHealth(mClassData.mLevel);
					int newHealth = getAccumulativeHealth(mClassData.mLevel + 1);
					int oldMana = getAccumulativeMana(mClassData.mLevel, mClass);
					int newMana = getAccumulativeMana(mClassData.mLevel + 1, mClass);

					mClassData.mLevel += 1;

					mWeaponPoints += weaponPoints;
					mClassPoints += classPoints;

					// Mana is refilled to the new base maximum; the calculateStats below adds
					// MANA_RAW, and updateMana(0.0) then re-clamps.
					mMaxMana = newMana;
					mMana = mMaxMana;

					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2.0f, 1.25f);
					mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f,
						1.25f);
					mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.5f, 1.25f);
					mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1.0f);

					FormattedMessage.sendMessage(mPlayer, MessageFormat.LEVEL, ChatColor.GREEN + "You have leveled up to "
						+ ChatColor.AQUA + "" + ChatColor.BOLD + "Level " + mClassData.mLevel + "!");

					int healthChange = (newHealth - oldHealth);
					int manaChange = (newMana - oldMana);

					if (newHealth - oldHealth > 0) {
						mPlayer.sendMessage("  " + Utils.getColor("#e87474") + "+" + healthChange
							+ Utils.getColor("#ff4a4a") + " Base Health");
					}
					if (newMana - oldMana > 0) {
						mPlayer.sendMessage("  " + Utils.getColor("#5fd6e8") + "+" + manaChange
							+ Utils.getColor("#3bdeff") + " Base Mana");
					}
					if (weaponPoints > 0) {
						mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + Utils.getColor("#ffb300") + weaponPoints
							+ Utils.getColor("#db4d00") + " Weapon Points");
					}
					if (classPoints > 0) {
						mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + Utils.getColor("#ffc130") + classPoints
							+ Utils.getColor("#ff7f0f") + " Class Points");
					}

					mPlayer.sendMessage("");

					if (allocatePoints > 0) {
						mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + allocatePoints + ChatColor.WHITE
							+ " Attribute Points");
					}

					// Points gained this level to the attributes that gained that many
					Map<Integer, List<AttributeStat>> samePoints = new HashMap<Integer, List<AttributeStat>>();
					//This is an attribute stat to the amount of points given to it (i.e STR -> 3)
					Map<AttributeStat, Integer> points = new HashMap<AttributeStat, Integer>();

					// Each attribute grows by the difference between its accumulated base at the
					// new and the old level. Attributes with equal gains are grouped so each gain
					// amount gets a single chat line.
					for (AttributeStat attribute : AttributeStat.values()) {
						int totalPoints = getAccumulativeBaseAttribute(mClass, attribute, mClassData.mLevel);
						int diff = totalPoints - getAccumulativeBaseAttribute(mClass, attribute, mClassData.mLevel - 1);

						if (diff > 0) {
							List<AttributeStat> pointsList = samePoints.get(diff);
							if (pointsList == null) {
								pointsList = new ArrayList<AttributeStat>();
							}

							pointsList.add(attribute);
							samePoints.put(diff, pointsList);
							points.put(attribute, diff);
						}

						setAttribute(attribute, getBaseAttribute(attribute) + diff);
					}

					for (Integer amt : samePoints.keySet()) {
						List<String> attributeNames = new ArrayList<String>();
						List<AttributeStat> attributeStats = samePoints.get(amt);
						for (AttributeStat stat : attributeStats) {
							attributeNames.add(stat.getColor() + "" + stat.getSymbol() + " " + stat.getName());
						}

						mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + attributeStats.get(0).getColor() + amt + " "
							+ String.join(", ", attributeNames));
					}

					calculateStats(true);
					updateXP();
					updateMana(0.0);
					Utils.healEntity(mPlayer, 99999);

					// Level-up effect: three particle points 120° apart circle the player. Each
					// tick they rise 0.165 and turn 10°, while the radius shrinks by 0.1 from 2,
					// so it runs about 20 ticks. Each point is added to the shared location and
					// then subtracted again so the next point starts from the player.
					new BukkitRunnable() {
						double radius = 2;
						double rotation = 0;
						double y = 0;
						int r = 255;
						int g = 255;
						int b = 100;

						@Override
						public void run() {
							y += 0.165;
							rotation += 10;

							Location loc = mPlayer.getLocation();

							for (int i = 0; i < 3; i++) {
								double radian = Math.toRadians(rotation + (i * 120));
								loc.add(Math.cos(radian) * radius, y, Math.sin(radian) * radius);

								ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(r, g, b), 1), 0.1f, 0.1f, 0.1f,
									0.0f,
									2, loc, 40);
								ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.1f, 0.1f, 0.1f, 0.0f, 3, loc, 40);

								// When the radius reaches zero, the finale runs. It sprays
								// particles for each attribute that gained points, scaled by the
								// gain, adds a 50-tick sparkle and plays sounds. The optional
								// title shows the old and new level.
								if (radius <= 0) {
									this.cancel();

									World world = mPlayer.getWorld();

									for (AttributeStat attribute : points.keySet()) {
										int totalPoints = points.get(attribute);
										ParticleEffect.SPELL_INSTANT.display(mPlayer, 2f, 0.25f, 2f, 1, totalPoints * 8,
											mPlayer.getLocation().add(0, 0.4, 0), 40);

										new BukkitRunnable() {
											Location loc = mPlayer.getLocation();
											int t = 0;

											@Override
											public void run() {
												t++;

												Location l = loc.clone();
												l.add(RANDOM.nextDouble(-3.25, 3.25), RANDOM.nextDouble() * 0.75, RANDOM.nextDouble(-3.25, 3.25));
												attribute.spawnStat(l);

												if (t >= (int) Math.round(totalPoints * 1.5)) {
													this.cancel();
												}
											}
										}.runTaskTimer(mPlugin, 0, 1);
									}

									ParticleEffect.FIREWORKS_SPARK.display(mPlayer, 0, 0, 0, 0.325f, 165, loc, 40);
									ParticleEffect.CLOUD.display(mPlayer, 0, 0, 0, 0.2f, 50, loc, 40);

									new BukkitRunnable() {
										int t = 0;

										@Override
										public void run() {
											t++;

											Location loc = mPlayer.getLocation().add(0, 1, 0);

											ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 2, loc, 40);
											ParticleEffect.VILLAGER_HAPPY.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 1, loc, 40);

											if (t >= 50) {
												this.cancel();
											}
										}
									}.runTaskTimer(mPlugin, 0, 1);

									world.playSound(mPlayer.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST,
										2.0f, 1.25f);
									world.playSound(mPlayer.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 2.0f, 1.5f);
									world.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 2.0f, 1.0f);
									world.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2.0f, 1.0f);

									Boolean showTitle = (Boolean) mOptions.getOptionValue(RPGOption.LEVEL_UP_TITLE);

									if (showTitle) {
										mPlayer.sendTitle(ChatColor.GREEN + "" + ChatColor.AQUA + "Level Up!"
											+ ChatColor.GREEN + "", ChatColor.YELLOW + "[" + ChatColor.GREEN
												+ (mClassData.mLevel - 1) + ChatColor.YELLOW + " -> "
												+ ChatColor.GREEN + mClassData.mLevel + ChatColor.YELLOW
												+ "]",
											10, 60, 10);
									}
									break;
								}

								loc.subtract(Math.cos(radian) * radius, y, Math.sin(radian) * radius);
							}

							radius -= 0.1;
						}
					}.runTaskTimer(Core.getInstance(), 0, 1);
				} else if (percent < 0) {
					// Moves the XP to 20% of the way through the current level: at level 2 that is
					// 100 + 200 × 0.2 = 140.
					mClassData.mXp = (int) (totalReq + requirement * 0.2);
					updateXP();

					mPlayer.sendMessage(ChatColor.RED + "The XP amounts were changed in a way where your experience for this level was in the negative percentages. This has been restored, and as compensation you are at 20% of the way until the next level.");
				} else {
					mPlayer.setExp(percent);
				}

				mPlayer.setLevel(mClassData.mLevel);
			} else {
				mPlayer.setExp(0);
				mPlayer.setLevel(mClassData.mLevel);
			}
		}
	}

	/**
	 * Clamps to 0..max before updating the food display.
	 */
	public void setMana(int mana) {
		mMana = mana;

		if (mMana >= mMaxMana) {
			mMana = mMaxMana;
		} else if (mMana < 0) {
			mMana = 0;
		}

		updateMana();
	}

	/**
	 * Only the upper bound is enforced here, so a negative change can leave mMana below zero.
	 */
	public void updateMana(double change) {
		mMana += change;

		if (mMana >= mMaxMana) {
			mMana = mMaxMana;
		}

		updateMana();
	}

	/**
	 * The food bar shows mana. With the LOW_MANA_SPRINT option, food stays at 7 or more, since
	 * vanilla blocks sprinting at 6 food or less; 30/40 mana gives 7 + (int) 9.75 = 16, otherwise
	 * (int) 15. Any mana above 0 shows at least 1.
	 */
	private void updateMana() {
		double manaPercent = mMana / mMaxMana;
		int foodLevel;

		if ((Boolean) mOptions.getOptionValue(RPGOption.LOW_MANA_SPRINT)) {
			foodLevel = (7 + (int) (13 * manaPercent));
		} else {
			foodLevel = (int) (20 * manaPercent);
		}
		if (foodLevel <= 0 && mMana > 0) {
			foodLevel = 1;
		}

		ItemStack item = mPlayer.getInventory().getItemInMainHand();
		RPGItem rpgItem = Utils.getRPGItem(item);
		if (rpgItem != null) {
			// Holding a non-potion consumable caps food at 19, because vanilla only lets players
			// eat normal food when the food bar is not full.
			if (rpgItem instanceof RPGConsumable) {
				if (!(item.getItemMeta() instanceof PotionMeta)) {
					if (foodLevel > 19) {
						foodLevel = 19;
					}
				}
			}
		}

		mPlayer.setFoodLevel(foodLevel);
	}

	/**
	 * Besides the slot's own cooldown, both hands get a 2-count dual-wield cooldown.
	 */
	public void setWeaponSlotCooldown(WeaponSlot slot, int cd) {
		slot.setCooldown(cd);
		mOffHand.mDualWieldCD = 2;
		mMainHand.mDualWieldCD = 2;
	}

	public double getMana() {
		return mMana;
	}

	private String getClickEncase(String inner) {
		return Utils.getColor("#2997ff") + ChatColor.BOLD + "[" + Utils.getColor("#29dfff") + ChatColor.BOLD + inner
			+ Utils.getColor("#2997ff") + ChatColor.BOLD + "]";
	}

	/**
	 * UUIDs of party members currently glowing for this player because of low health.
	 */
	private Set<UUID> mLowHP = new HashSet<UUID>();

	/**
	 * The option is a whole percent: with 25, a member at 20/100 health (0.2 ≤ 0.25) is added to
	 * the set; the glow itself is applied in updateLowHPGlows.
	 */
	public void updateLowHPGlow(Player target) {
		double optionPercent = new Double((Integer) mOptions.getOptionValue(RPGOption.LOW_HEALTH_GLOW)) / 100.0;
		double hpPercent = target.getHealth() / target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();

		if (hpPercent <= optionPercent) {
			mLowHP.add(target.getUniqueId());
		}
	}

	/**
	 * Makes members still at or under the threshold glow for this player. Members who have
	 * recovered or gone offline are removed, and their glow is stopped when it was on.
	 */
	public void updateLowHPGlows() {
		double optionPercent = new Double((Integer) mOptions.getOptionValue(RPGOption.LOW_HEALTH_GLOW)) / 100.0;

		Iterator<UUID> it = mLowHP.iterator();
		while (it.hasNext()) {
			UUID uuid = it.next();

			Player player = Bukkit.getPlayer(uuid);
			if (player != null) {
				double hpPercent = player.getHealth() / player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();

				if (hpPercent <= optionPercent) {
					mPlugin.mGlowingAPI.setGlowing(player, mPlayer);
				} else {
					it.remove();
					mLowHP.remove(uuid);

					if (mPlugin.mGlowingAPI.isGlowingFor(player, mPlayer)) {
						mPlugin.mGlowingAPI.stopGlowing(player, mPlayer);
					}
				}
			} else {
				it.remove();
				mLowHP.remove(uuid);
			}
		}
	}

	/**
	 * Prefix shows the class level, or 0 without a class. The suffix shows rounded health and
	 * switches to yellow with absorption added, so 18.6 health plus 5 absorption shows 24.
	 */
	public void updateNameTag() {
		if (mClassData != null) {
			NametagEdit.getApi().setPrefix(mPlayer,
				ChatColor.translateAlternateColorCodes('&', "&7[Lv. " + mClassData.mLevel + "] &r"));
		} else {
			NametagEdit.getApi().setPrefix(mPlayer, ChatColor.translateAlternateColorCodes('&', "&7[Lv. 0] &r"));
		}

		double absorption = getAbsorption();

		if (absorption > 0) {
			NametagEdit.getApi().setSuffix(mPlayer, "" + ChatColor.YELLOW + " [" + (int) Math.round((mPlayer.getHealth() + absorption)) + " \u2764]");
		} else {
			NametagEdit.getApi().setSuffix(mPlayer, "" + ChatColor.RED + " [" + (int) Math.round(mPlayer.getHealth()) + " \u2764]");
		}

	}

	private int mBowChargeTime = 0;

	public int getBowChargeTime() {
		return mBowChargeTime;
	}

	/**
	 * First quest marked as tracked, or null.
	 */
	public QuestData getTrackedQuest() {
		for (QuestData questData : mQuestData) {
			if (questData.mTracked) {
				return questData;
			}
		}
		return null;
	}

	public void updateQuestVisibility() {
		mPlugin.mNPCManager.updateQuestVisibility(mPlayer);
	}

	/**
	 * Main per-tick loop; it must be started once per player and stops when the player goes
	 * offline. t counts ticks, and the slower jobs run when t is a multiple of their interval.
	 * Other code may append to mMiddleMessage during the tick, and it is sent with the health and
	 * mana bars and then cleared.
	 */
	public void initiateRunnable() {
		new BukkitRunnable() {
			CooldownManager cooldown = mPlugin.mCooldowns;
			ClassMenu classMenu = new ClassMenu(mPlugin, mPlayer);

			int t = 0;
			int manaCD = 0;
			int overweightCD = 0;

			@Override
			public void run() {
				if (!mPlayer.isOnline()) {
					this.cancel();
					return;
				}

				// While a cast window is open, the expected click sequence is shown, with the
				// extra Sneak step for a shifted cast.
				if (mCasting) {
					if (mShifted) {
						mMiddleMessage += " " + getClickEncase("Swap") + " " + ChatColor.DARK_BLUE + ChatColor.BOLD
							+ "- " + getClickEncase("Sneak") + " "
							+ ChatColor.DARK_BLUE + ChatColor.BOLD + "- " + getClickEncase(" ? ");
					} else {
						mMiddleMessage += " " + getClickEncase("Swap") + " " + ChatColor.DARK_BLUE + ChatColor.BOLD
							+ "- " + getClickEncase(" ? ");
					}
				} else {
					// After the window has closed, the finished task's reference is dropped.
					if (mCastRunnable != null) {
						mCastRunnable.cancel();
						mCastRunnable = null;
					}
				}

				// Overweight warnings repeat at most every 600 ticks (30 seconds) while any limit
				// is exceeded and the option is on.
				overweightCD--;
				if ((Boolean) mOptions.getOptionValue(RPGOption.OVERWEIGHT_NOTIFICATION) && overweightCD <= 0
					&& (mWeaponWeight > mMaxWeaponWeight || mArmorWeight > mMaxArmorWeight)) {
					overweightCD = 600;
					mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 2.0f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_HORSE_SADDLE, 1.0f, 0.75f);
					mPlayer.sendTitle(ChatColor.RED + "[" + ChatColor.DARK_RED + "Overweight" + ChatColor.RED
						+ "]", Utils.getColor("#e31e10") + "Unequip some equipment/weapons!", 15, 60,
						15);
					if (mWeaponWeight > mMaxWeaponWeight) {
						mPlayer.sendMessage(ChatColor.DARK_RED + "Your hands are overweight ("
							+ (mWeaponWeight - mMaxWeaponWeight) + " overweight) and cannot hold your item(s) reliably!");
						mPlayer.sendMessage(ChatColor.DARK_RED + "Your Melee Damage and Attack Speed is reduced by 15%, and you will be unable to cast abilities or block until you go underweight!");
					}
					if (mArmorWeight > mMaxArmorWeight) {
						mPlayer.sendMessage(ChatColor.DARK_RED + "Your armor is overweight ("
							+ (mArmorWeight - mMaxArmorWeight) + " overweight) and is weighting you down, reducing your ability to attack!");
						mPlayer.sendMessage(
							ChatColor.DARK_RED + "You will have -30% Attack Speed, Magical Damage, and Physical Damage until you go underweight!");
					}
				}

				mMainHand.reduceCD();
				mOffHand.reduceCD();

				if (mClassData != null) {
					// Play time is counted in ticks.
					mClassData.mPlayTime += 1;
				}

				// A dead player who drifts more than one block from the body is pulled back and
				// has any spectator target cleared.
				if (mBody != null) {
					if (mPlayer.getLocation().distance(mBody.getEntity().getLocation()) > 1) {
						mPlayer.teleport(mBody.getEntity().getLocation());
						mPlayer.sendMessage(ChatColor.RED + "You cannot leave your body! Sneak to open the Death Menu.");
						if (mPlayer.getSpectatorTarget() != null)
							mPlayer.setSpectatorTarget(null);
					}
				}

				t++;
				manaCD--;
				mCastTimer--;

				// Mana rises by 1 + MANA_REGEN_RAW every 20 / (1 + rate%) ticks: a rate of 25
				// gives 16 ticks, and 20 while a recent cast keeps mCastTimer positive.
				if (manaCD <= 0) {
					if (mMana < mMaxMana) {
						updateMana(1 + getStat(Stat.MANA_REGEN_RAW));
					}
					manaCD = (int) Math.round((20d / (1 + (getStat(Stat.MANA_REGEN_RATE) * 0.01))));

					if (mCastTimer > 0) {
						manaCD += 4;
					}
				}

				// Every 35 ticks tracking ends if the target has left, is in another world or is
				// within 8 blocks. Otherwise it draws an 18-tick particle trail toward the target,
				// moving 2 × 0.33 blocks per tick, visible only to this player.
				if (t % 35 == 0) {
					if (mTrackedPlayer != null) {
						if (!mTrackedPlayer.isOnline()) {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
								ChatColor.RED + "The player you were tracking is no longer online. Tracking cancelled.");
							mTrackedPlayer = null;
						} else if (!mTrackedPlayer.getWorld().equals(mPlayer.getWorld())) {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
								ChatColor.RED + "The player you were tracking is no longer in the same Instance as you. Tracking cancelled.");
							mTrackedPlayer = null;
						} else if (mTrackedPlayer.getLocation().distance(mPlayer.getLocation()) <= 8) {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING,
								ChatColor.GREEN + "You are now within 8 blocks of your Tracked Player! Tracking cancelled.");
							mTrackedPlayer = null;
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.5f, 1.6f);
						} else {
							new BukkitRunnable() {
								Vector dir = Utils.getDirectionTo(mTrackedPlayer.getLocation(), mPlayer.getLocation())
									.multiply(0.33);
								Location loc = mPlayer.getLocation().add(0, 1, 0);
								int t = 0;

								@Override
								public void run() {
									t++;

									if (mTrackedPlayer == null) {
										this.cancel();
										return;
									}

									for (int i = 0; i < 2; i++) {
										loc.add(dir);
										ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.225f, 0.225f, 0.225f, 0, 3, loc,
											new Player[] { mPlayer });
										ParticleEffect.VILLAGER_HAPPY.display(mPlayer, 0.225f, 0.225f, 0.225f, 0, 3,
											loc, new Player[] { mPlayer });
									}

									if (t >= 18) {
										this.cancel();
									}
								}
							}.runTaskTimer(mPlugin, 0, 1);
						}
					}
				}

				// Autosaves every 900 ticks, which is 45 seconds.
				if (t >= 900 && t % 900 == 0) {
					saveData(null);
				}

				// Once a second, a loaded player without a class is sent to the class menu unless
				// another menu page is open, and party members' low-health glows are refreshed.
				if (t % 20 == 0) {
					if (!mLoading && mClassData == null && !MenuManager.hasShopPage(mPlayer)) {
						classMenu.openCharacterMenu();
					}

					Party party = mPlugin.mPartyManager.getParty(mPlayer);

					if (party != null) {
						for (OfflinePlayer offline : party.getOfflinePlayers()) {
							if (offline.isOnline()) {
								Player player = offline.getPlayer();

								updateLowHPGlow(player);
							}
						}

						updateLowHPGlows();
					}
				}

				if (t % 2 == 0) {
					if (mScoreboard.mTemplate instanceof GeneralTemplate) {
						mScoreboard.updateScoreboard();
					}
				}

				if (t % 6 == 0) {
					updateStatusList();
				}

				// Regen happens every 30 ticks, or every 60 in combat. A heal is 1 +
				// HEALTH_REGEN_RAW + 1% of max health scaled by the multiplier: 100 max health
				// with no bonuses heals 2.
				if (t % (isInCombat() ? 60 : 30) == 0) {
					double heal = 1 + getStat(Stat.HEALTH_REGEN_RAW) + mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * (0.01
						* (1 + (getStat(Stat.HEALTH_REGEN_MULTIPLIER) * 0.01)));
					Utils.healEntity(mPlayer, heal, HealType.REGEN);
				}

				mMiddleMessage += mLastSpellCasted;

				// When an ability's cooldown reaches 0 and it has charges left to refill, it gains
				// a charge and an optional sound plays. If it is still below max charges, the
				// cooldown restarts at once for the next charge.
				Set<String> cds = cooldown.getCooldowns(mPlayer);

				if (cds != null && cds.size() > 0) {
					for (String str : cds) {
						Ability abil = mAbilities.getAbility(str);

						if (abil != null) {
							int cd = cooldown.getCooldown(mPlayer, str);

							if (cd <= 0 && abil.mCharges < abil.mMaxCharges) {
								abil.mCharges++;
								abil.offCooldown();

								Boolean sound = (Boolean) mOptions.getOptionValue(RPGOption.OFF_COOLDOWN_ALERT);

								if (sound) {
									mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.75f,
										1.45f);
								}

								if (abil.mCharges < abil.mMaxCharges) {
									abil.putOnCooldown();
								}
							}

							// Abilities bound to another weapon type still refill charges but are
							// left out of the display.
							if (abil.mWeapon != null) {
								if (mMainHand.mWeapon == null || abil.mWeapon != mMainHand.mWeapon.mWeapon) {
									continue;
								}
							}

							String charges = "";

							if (abil.mMaxCharges > 1) {
								charges = "[" + abil.mCharges + "] ";
							}

							mMiddleMessage += Utils.getColor("#ffd000") + ChatColor.BOLD + " || ";

							// Remaining cooldown is shown in whole seconds, cd / 20 with integer
							// division: 45 ticks shows 2.
							if (cd <= 0) {
								mMiddleMessage += Utils.getColor("#00d639") + ChatColor.BOLD + charges + abil.mShortName
									+ ": "
									+ Utils.getColor("#00ffd5") + ChatColor.BOLD + "0";
							} else {
								mMiddleMessage += Utils.getColor("#ff8d36") + charges + abil.mShortName + ": "
									+ Utils.getColor("#ffc800") + cd / 20;
							}
						}
					}

					if (t % 10 == 0) {
						if (mScoreboard.mTemplate != null && mScoreboard.mTemplate instanceof CooldownTemplate) {
							mScoreboard.updateScoreboard();
						}
					}
				}

				// Absorption is added to the shown health and switches the bracket colors; the
				// maximum shown stays mMaxHealth.
				String health = Utils.getColor("#eb2828") + "[" + Utils.getColor("#ff8585") + "" + (int) (Math
					.round(mPlayer.getHealth())) + "/" + mMaxHealth + "\u2764" + Utils.getColor("#eb2828") + "]";

				if (getAbsorption() > 0) {
					health = "" + ChatColor.GOLD + "[" + ChatColor.YELLOW + "" + (int) (Math
						.round((mPlayer.getHealth() + getAbsorption()))) + "/" + mMaxHealth + "\u2764"
						+ ChatColor.GOLD + "]";
				}

				Utils.sendActionBarMessage(mPlayer, health + "    " + mMiddleMessage + "    " + Utils.getColor("#137ed6") + "[" + Utils.getColor("#91cdff")
					+ "" + (int) mMana + "/" + mMaxMana + "\u2b50" + Utils.getColor("#137ed6") + "]");

				// Cleared so the next tick starts with an empty middle section.
				mMiddleMessage = "";
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
}
