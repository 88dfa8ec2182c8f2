/*
 * Holds shared string keys, numeric tuning values and chat colours for the plugin. Every member is
 * a public static final field, so the class is never instantiated and its values never change at
 * run time. The colour fields are computed once, when the class is first initialised.
 */
package me.Ralvimex;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

public class Constants {
	
	/**
	 * Key strings grouped by the METAKEY suffix. Each value is distinct, and any code that looks a
	 * key up through these constants follows a change to the string automatically.
	 */
	public static final String MOBABILITY_METAKEY = "MobAbilityMetakey";
	public static final String MOBMELEE_METAKEY = "MobMeleeMetakey";
	public static final String MOBRPGBOSS_METAKEY = "MobRPGBossMetakey";
	public static final String PLAYERCAST_METAKEY = "PlayerCastMetakey";
	public static final String SPAWNERGROUP_METAKEY = "SpawnerGroupMetakey";
	public static final String NPC_METAKEY = "NPCMetakey";
	public static final String OFFHAND_METAKEY = "OffHandMetakey";
	public static final String ITEMDROP_METAKEY = "ItemDropMetakey";
	public static final String DISMOUNT_METAKEY = "DismountMetakey";
	public static final String SHARD_METAKEY = "ShardMetakey";
	public static final String CHATRESPONSE_METAKEY = "ChatResponseMetakey";

	
	/**
	 * Tag names grouped by the NBT suffix. The last three JSON-related values are lowercase plain
	 * words, unlike the CamelCase style of the rest, so check the exact spelling when matching
	 * them.
	 */
	public static final String ITEMJSON_NBT = "ItemJsonNBTTag";
	public static final String REFORGEJSON_NBT = "ReforgeJsonNBTTag";
	public static final String ENCHANTMENTJSON_NBT = "EnchantmentJson";
	public static final String REFINEMENTJSON_NBT = "refinement";
	public static final String IMBUEMENTJSON_NBT = "imbuement";
	public static final String MODIFIERJSON_NBT = "modifier";
	public static final String ITEMLOCK_NBT = "ItemLockNBTTag";
	public static final String INVENTORYLOCK_NBT = "InventoryLockNBTTag";
	public static final String LOOTNAME_NBT = "lootName";
	public static final String PURSE_NBT = "PurseNBTTag";
	public static final String CHARACTER_INFO_NBT = "CharacterInfoNBTTag";
	public static final String IGNORESAVE_NBT = "IgnoreSaveNBTTag";
	/**
	 * Core removes every entity carrying this scoreboard tag from all loaded worlds, both in
	 * onEnable and in onDisable.
	 */
	public static final String REMOVE_ONENABLE = "RemoveOnEnableTag";
	public static final String CUTSCENE_ENTITY = "CutsceneEntity";
	public static final String PVP_TAG = "PVP_TAG";
	
	/**
	 * Matches Bukkit's default player walk speed of 0.2.
	 */
	public static final float DEFAULT_WALK_SPEED = 0.2f;
	
	/**
	 * Coin values in silver units. One gold is 100 silver, and one platinum is 10000 silver, which
	 * is 100 gold.
	 */
	public static final int SILVER_COIN_WORTH = 1;
	public static final int GOLD_COIN_WORTH = 100;
	public static final int PLATINUM_COIN_WORTH = 10000;
	
	public static final double DAMAGE_REDUCTION_CONSTANT = 0.0025;
	public static final double DUAL_WIELDING_REDUCTION = 0.55;
	public static final double AMBIDEXTRIOUS_REDUCTION = 0.65;
	//Flat crit chance of 2%	
	public static final double BASE_CRIT_CHANCE = 0.02;
	/**
	 * These are declared double, so dividing an int by them still gives a fractional result. For
	 * example, 40 / DEFENSE_DIVIDER is about 2.22 rather than 2.
	 */
	public static final double DEFENSE_DIVIDER = 18;
	public static final double POWER_DIVIDER = 10;
	public static final double SPAWNER_DYNAMIC_RATE = 1.0d;
	
	public static final String UNICODE_CHECKMARK = "✔"; 
	
	/**
	 * Hex colours are turned into colour strings by Utils.getColor while Constants is
	 * initialising. Utils must therefore be usable whenever any Constants field is first touched.
	 */
	public static final String IMBUE_COLOR = Utils.getColor("#a5cef0");
	public static final String IMBUE_COLOR_DARK = Utils.getColor("#7dc4ff");
	
	/**
	 * Concatenating with "" turns the ChatColor into a String, so these fields have the same type
	 * as the hex-based colour constants.
	 */
	public static final String INSTANCE_COLOR = ChatColor.WHITE + "";
	public static final String INSTANCE_COLOR_DARK = ChatColor.GRAY + "";
	
	public static final String WEAPON_ABILITY_MENU_COLOR = Utils.getColor("#7acfff");
	
	public static final String WEIGHT_COLOR = Utils.getColor("#bd6c26");
	public static final String WEIGHT_COLOR_LIGHT = Utils.getColor("#b09278");
	
	public static final String MONEY_COLOR = Utils.getColor("#8bff85");
}
