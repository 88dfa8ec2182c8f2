/*
 * Stores one character of a player's class, both as fields (id, class type, level, health, XP,
 * play time) and as the JSON object mJson that holds everything else. A new character gets default
 * JSON from the first constructor, and a saved one is read back by the second. loadData writes
 * mJson onto a live PlayerData in a fixed order: it clears state, then rebuilds attributes,
 * abilities, palettes, statuses, inventory, quests, zones, professions and timers, then recomputes
 * stats, sets health, teleports and fires ClassLoginEvent. serialize captures the live state back
 * into a new JSON object, which also replaces mJson. Items are stored as NBT container strings
 * written by jsonifyItem and read back by updateItem.
 */
package me.Ralvimex.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestDataLink;
import com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData;
import com.playmonumenta.scriptedquests.utils.InventoryUtils;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityPalette;
import me.Ralvimex.abilities.misc.ShieldBlock;
import me.Ralvimex.abilities.misc.SprintDash;
import me.Ralvimex.abilities.misc.UnhandedMelee;
import me.Ralvimex.abilities.weapons.axes.AutoAttackAxe;
import me.Ralvimex.abilities.weapons.bows.AutoAttackBow;
import me.Ralvimex.abilities.weapons.catalysts.AutoAttackCatalyst;
import me.Ralvimex.abilities.weapons.daggers.AutoAttackDagger;
import me.Ralvimex.abilities.weapons.scythes.AutoAttackScythe;
import me.Ralvimex.abilities.weapons.spears.AutoAttackSpear;
import me.Ralvimex.abilities.weapons.swords.AutoAttackSword;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.ClassLoginEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.statuseffects.ConsumableStatus;
import me.Ralvimex.player.statuseffects.RPGStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionRecipe;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ClassData
{
	/**
	 * Keys inside each saved item's NBT container string. jsonifyItem writes them and updateItem
	 * reads them, so renaming one stops items saved under the old key from loading. SAVED_ITEM_KEY
	 * holds a whole stack for non-RPG items; the others hold an RPG item's JSON and its per-copy
	 * extras.
	 */
	private static final String SAVED_ITEM_KEY = "savedItem";
	private static final String SAVED_RPG_KEY = "savedRPGItem";
	private static final String SAVED_IMBUE_KEY = "savedImbue";
	private static final String SAVED_MODIFIER_KEY = "savedModifier";
	private static final String SAVED_ENCHANT_KEY = "savedEnchant";
	private static final String SAVED_AMOUNT_KEY = "savedAmount";

	public int mId;
	public ClassType mClass;
	/**
	 * Capped at load to PlayerData.LEVEL_INFO.length + 1; serialize writes this capped value back.
	 */
	public int mLevel;
	/**
	 * Only refreshed by serialize, from the player's rounded current health; loadData applies it
	 * after max health is recalculated.
	 */
	private int mHealth;
	/**
	 * Saved as "totalXp"; left at 0 when a save has no such key.
	 */
	public int mXp;
	public long mPlayTime;

	/**
	 * What loadData reads. Each serialize call replaces it, so a loadData after serialize restores
	 * the state that was just captured.
	 */
	public JsonObject mJson;

	/**
	 * Builds a fresh character: level 1, 50 health, zero coins, XP and play time, zero allocated
	 * points in every attribute, and an empty ability collection and palette list.
	 */
	public ClassData(int id, ClassType type)
	{
		mId = id;
		mClass = type;
		mLevel = 1;
		mHealth = 50;
		mPlayTime = 0;
		JsonObject json = new JsonObject();
		json.addProperty("id", mId);
		json.addProperty("class", mClass.getId());
		json.addProperty("level", mLevel);
		json.addProperty("totalXp", 0);
		json.addProperty("health", mHealth);
		json.addProperty("coins", 0);
		json.addProperty("lastLogin", System.currentTimeMillis());
		json.addProperty("playTime", 0);

		JsonObject attributes = new JsonObject();
		for (AttributeStat attribute : AttributeStat.values())
		{
			// These are allocated points on top of the class base, not totals, matching what
			// serialize writes and loadData re-applies.
			attributes.addProperty(attribute.getJson(), 0);
		}
		json.add("attributes", attributes);
		JsonObject abilities = new JsonObject();
		JsonObject collection = new JsonObject();
		abilities.add("collection", collection);
		JsonArray palettes = new JsonArray();
		// loadData reads abilities.collection and abilities.palettes without checking for them, so
		// both entries must exist.
		abilities.add("palettes", palettes);

		json.add("abilities", abilities);
		mJson = json;
	}

	/**
	 * "id" and "class" must be present. Level defaults to 1 and health to 50, while totalXp and
	 * playTime stay 0 when missing.
	 */
	public ClassData(JsonObject json)
	{
		mJson = json;

		mId = json.get("id").getAsInt();
		mClass = ClassType.getClassType(json.get("class").getAsString());
		if (json.has("level"))
		{
			mLevel = json.get("level").getAsInt();
		}
		else
		{
			mLevel = 1;
		}

		if (json.has("health"))
		{
			mHealth = json.get("health").getAsInt();
		}
		else
		{
			mHealth = 50;
		}

		// Example: if LEVEL_INFO has 49 entries, a saved level of 60 loads as 50. Only the field
		// changes; mJson keeps the old number until the next serialize.
		if (mLevel > PlayerData.LEVEL_INFO.length + 1)
		{
			mLevel = PlayerData.LEVEL_INFO.length + 1;
		}

		if (json.has("totalXp"))
		{
			mXp = json.get("totalXp").getAsInt();
		}

		if (json.has("playTime"))
		{
			mPlayTime = json.get("playTime").getAsLong();
		}
	}

	/**
	 * Must be given the PlayerData of the player who owns this character. Every per-character
	 * collection is cleared first, so nothing from a previously loaded character survives.
	 */
	public void loadData(PlayerData data)
	{
		Player player = data.mPlayer;

		JsonParser parser = new JsonParser();

		// The player leaves any shard instance before their state is swapped out.
		ShardInstance shardInstance = data.mPlugin.mShardManager.getShard(player);
		if (shardInstance != null)
		{
			shardInstance.removePlayer(player, true, true);
		}

		data.mClass = mClass;
		data.mAbilities.clearAbilities();
		data.getWeaponPalettes().clear();
		data.getAttributes().clear();
		data.getQuestDataList().clear();
		data.getTimerData().clear();
		data.getProfessions().clear();

		data.mAccessoryData.mCharm = null;
		data.mAccessoryData.mRing = null;
		data.mAccessoryData.mTrinket = null;
		data.mAccessoryData.mGem = null;

		// Coins fall back to 0 when the save has no "coins" entry.
		data.mCoins = 0;
		if (mJson.has("coins"))
		{
			data.mCoins = mJson.get("coins").getAsInt();
		}

		// Reset to the base attributes, then allocate the saved points again
		for (AttributeStat attribute : AttributeStat.values())
		{
			data.setAttribute(attribute, PlayerData.getAccumulativeBaseAttribute(mClass, attribute, mLevel));
		}

		if (mJson.has("attributes"))
		{
			JsonObject attributes = mJson.get("attributes").getAsJsonObject();
			// The level's allocatable-point budget; saved counts are re-applied one point at a
			// time until it runs out.
			int points = PlayerData.getAccumulativeAllocatablePoints(mLevel);
			int strength = attributes.get("strength").getAsInt();
			int intelligence = attributes.get("intelligence").getAsInt();
			int dexterity = attributes.get("dexterity").getAsInt();
			int agility = attributes.get("agility").getAsInt();
			int vitality = attributes.get("vitality").getAsInt();
			int endurance = attributes.get("endurance").getAsInt();
			int spirit = attributes.get("spirit").getAsInt();
			// Element i is paired with stats[i], so this order must follow the declaration order
			// of AttributeStat.
			int[] statArray = new int[]{strength, intelligence, dexterity, agility, vitality, endurance, spirit};
			AttributeStat[] stats = AttributeStat.values();
			boolean cancel = false;

			for (int i = 0; i < statArray.length; i++)
			{
				int attributePoints = statArray[i];
				AttributeStat attribute = stats[i];
				// Example: budget 5, strength 3, intelligence 4. Strength gets +3 and intelligence
				// +2, then the budget is empty, so the warning is sent once and cancel also skips
				// every later attribute.
				for (int j = attributePoints; j > 0; j--)
				{
					if (points > 0)
					{
						points--;
						data.setAttribute(attribute, data.getBaseAttribute(attribute) + 1);
					}
					else
					{
						cancel = true;
						player.sendMessage(ChatColor.RED + "Some of your allocated Attribute Points could not be loaded! This could be due to some of the points you gained in previous levels being changed. Please re-allocate your points.");
						break;
					}
				}

				if (cancel)
				{
					break;
				}
			}
		}

		// The ten built-in abilities are added before any saved one and are not charged against
		// the point budgets below.
		data.mAbilities.addAbility(new AutoAttackSword(data.mPlugin, player), true);
		data.mAbilities.addAbility(new AutoAttackAxe(data.mPlugin, player), true);
		data.mAbilities.addAbility(new AutoAttackSpear(data.mPlugin, player), true);
		data.mAbilities.addAbility(new AutoAttackDagger(data.mPlugin, player), true);
		data.mAbilities.addAbility(new AutoAttackScythe(data.mPlugin, player), true);
		data.mAbilities.addAbility(new AutoAttackBow(data.mPlugin, player), true);
		data.mAbilities.addAbility(new AutoAttackCatalyst(data.mPlugin, player), true);
		data.mAbilities.addAbility(new ShieldBlock(data.mPlugin, player), true);
		data.mAbilities.addAbility(new SprintDash(data.mPlugin, player), true);
		data.mAbilities.addAbility(new UnhandedMelee(data.mPlugin, player), true);

		// A save without "abilities" fails here with an exception.
		JsonObject abilities = mJson.get("abilities").getAsJsonObject();

		// The point budgets for this level. Each kept ability's getTotalCost is subtracted, and
		// whatever remains becomes the player's free points. Example: 3 + 4 gives 7 weapon points;
		// abilities costing 3 and then 5 leave 4 after the first, so the second is dropped.
		int maxWeaponPoints = 3 + PlayerData.getAccumulativeWeaponPoints(mLevel);
		int maxClassPoints = 2 + PlayerData.getAccumulativeClassPoints(mLevel);

		JsonObject collection = abilities.get("collection").getAsJsonObject();
		JsonObject unlocked = new JsonObject();
		// Saves without an "unlocked" map load with no unlocked abilities.
		if (abilities.has("unlocked"))
		{
			unlocked = abilities.get("unlocked").getAsJsonObject();
			if (unlocked == null)
			{
				unlocked = new JsonObject();
			}
		}

		// Unlocked abilities are registered first so the collection loop below can look them up
		// with getUnlocked.
		for (Map.Entry<String, JsonElement> entry : unlocked.entrySet())
		{
			String key = entry.getKey();
			JsonObject abilData = entry.getValue().getAsJsonObject();

			Ability ability = data.mPlugin.mAbilityManager.getAbility(key, player);
			if (ability != null)
			{
				ability.loadData(abilData);
				data.mAbilities.addUnlocked(ability);
			}
		}

		boolean abilityError = false;
		for (Map.Entry<String, JsonElement> entry : collection.entrySet())
		{
			String key = entry.getKey();
			JsonObject abilData = entry.getValue().getAsJsonObject();

			Ability ability = data.mPlugin.mAbilityManager.getAbility(key, player);
			if (ability != null)
			{
				ability.loadData(abilData);
				// An ability not flagged mUnlocked after loading is kept only if it also appears
				// in the unlocked set; otherwise it is reported as lost. abilityError makes the
				// header lines appear once per load, followed by one line per lost ability.
				if (!ability.mUnlocked)
				{
					Ability unlockedAbil = data.mAbilities.getUnlocked(ability);
					if (unlockedAbil == null)
					{
						if (!abilityError)
						{
							abilityError = true;
							player.sendMessage(ChatColor.RED + "Some of your abilities could not load due to their point costs being changed to be higher, or becoming locked abilities! Be sure to check out your Ability list to see what you lost and can re-learn!");
							player.sendMessage(ChatColor.RED + "Abilities lost:");
						}
						player.sendMessage(Utils.getColor("#47c2ff") + "  - " + Utils.getColor("#00a2ff") + ability.mName);
						continue;
					}
				}

				// Abilities tied to a class spend class points and all others spend weapon points.
				// Entries are checked in the collection's order, so when a budget is short the
				// later entries are the ones lost.
				if (ability.mClass != null)
				{
					//  Check class points
					if (ability.getTotalCost() <= maxClassPoints)
					{
						maxClassPoints -= ability.getTotalCost();
					}
					else
					{
						if (!abilityError)
						{
							abilityError = true;
							player.sendMessage(ChatColor.RED + "Some of your abilities could not load due to their point costs being changed to be higher, or becoming locked abilities! Be sure to check out your Ability list to see what you lost and can re-learn!");
							player.sendMessage(ChatColor.RED + "Abilities lost:");
						}
						player.sendMessage(Utils.getColor("#47c2ff") + "  - " + Utils.getColor("#00a2ff") + ability.mName);
						continue;
					}
				}
				else
				{
					// Check weapon points
					if (ability.getTotalCost() <= maxWeaponPoints)
					{
						maxWeaponPoints -= ability.getTotalCost();
					}
					else
					{
						if (!abilityError)
						{
							abilityError = true;
							player.sendMessage(ChatColor.RED + "Some of your abilities could not load due to their point costs being changed to be higher, or becoming locked abilities! Be sure to check out your Ability list to see what you lost and can re-learn!");
							player.sendMessage(ChatColor.RED + "Abilities lost:");
						}
						player.sendMessage(Utils.getColor("#47c2ff") + "  - " + Utils.getColor("#00a2ff") + ability.mName);
						continue;
					}
				}

				// Only abilities that passed the unlock check and their point check reach this
				// line.
				data.mAbilities.addAbility(ability);
			}
		}

		// Palettes are rebuilt after the collection so that their slots resolve against the
		// abilities actually kept.
		JsonArray palettes = abilities.get("palettes").getAsJsonArray();
		for (JsonElement element : palettes)
		{
			JsonObject paletteJson = element.getAsJsonObject();
			WeaponType weapon = WeaponType.getWeapon(paletteJson.get("weapon").getAsString());
			JsonArray palette = paletteJson.get("palette").getAsJsonArray();

			AbilityPalette pal = new AbilityPalette(data.mPlugin, player, weapon);

			for (int i = 0; i < palette.size(); i++)
			{
				JsonElement palElement = palette.get(i);
				// Saved slot i fills palette slot i. A null slot, or an id that is no longer among
				// the player's abilities, leaves that slot empty.
				if (!palElement.isJsonNull())
				{
					Ability ability = data.mAbilities.getAbility(palElement.getAsString());
					if (ability != null)
					{
						pal.mAbilities[i] = ability;
					}
				}
			}

			data.getWeaponPalettes().put(weapon, pal);
		}

		// The leftover budgets become the player's unspent points.
		data.mWeaponPoints = maxWeaponPoints;
		data.mClassPoints = maxClassPoints;

		// Clear old statuses first
		List<TemporaryStatus> statuses = new ArrayList<TemporaryStatus>(data.mStatuses);
		// The shared list is emptied before the old statuses are cancelled, iterating over a copy,
		// so none of them stays listed.
		data.mStatuses.clear();
		for (TemporaryStatus status : statuses)
		{
			status.cancel();
		}

		if (mJson.has("statuses"))
		{
			JsonArray statusArray = mJson.get("statuses").getAsJsonArray();
			for (JsonElement element : statusArray)
			{
				JsonObject statusJson = element.getAsJsonObject();
				// The save format is chosen by key: "potionMeta" gives a ConsumableStatus,
				// "rpgStatus" is re-applied through the status manager, and anything else must
				// name a TemporaryStatuses constant under "status".
				if (statusJson.has("potionMeta"))
				{
					// This is probably a ConsumableStatus?
					ConsumableStatus status = new ConsumableStatus(data.mPlugin, player, statusJson.get("name").getAsString(), statusJson);
					data.mStatuses.add(status);
					status.run();
				}
				else if (statusJson.has("rpgStatus"))
				{
					// This is an RPGStatus type
					String name = statusJson.get("rpgStatus").getAsString();
					RPGStatus rpgStatus = data.mPlugin.mStatusManager.getStatus(name);

					if (rpgStatus != null)
					{
						// "level" and "duration" are required here, while absorption defaults to
						// 0; the effect is applied with a null source.
						int level = statusJson.get("level").getAsInt();
						int duration = statusJson.get("duration").getAsInt();
						double absorption = 0;
						if (statusJson.has("absorption"))
						{
							absorption = statusJson.get("absorption").getAsDouble();
						}

						rpgStatus.applyEffect(player, null, level, duration, absorption);
					}
					else
					{
						player.sendMessage(ChatColor.RED + "One of the previous status effects that you had no longer exists! As such, it was removed.");
					}
				}
				else
				{
					// This is a temporaryStatuses type?
					// FIXME: This may need to handle old TemporaryStatuses enums that have been removed!
					TemporaryStatuses statusEnum = TemporaryStatuses.valueOf(statusJson.get("status").getAsString());
					// "duration" is required; level, absorption and stun are optional and
					// otherwise keep the values addTemporaryStatus gave them.
					int time = statusJson.get("duration").getAsInt();

					TemporaryStatus status = data.addTemporaryStatus(statusEnum);
					status.mEntity = player;
					status.mTime = time;
					if (statusJson.has("level"))
					{
						status.mLevel = statusJson.get("level").getAsInt();
					}
					if (statusJson.has("absorption"))
					{
						status.mAbsorption = statusJson.get("absorption").getAsDouble();
					}
					if (statusJson.has("stun"))
					{
						status.mStun = statusJson.get("stun").getAsBoolean();
					}
					// Started only after every saved field has been set on it.
					status.run();
				}
			}
		}

		PlayerInventory playerInventory = player.getInventory();
		if (mJson.has("inventory"))
		{
			JsonObject inventory = mJson.get("inventory").getAsJsonObject();

			JsonArray contents = inventory.get("contents").getAsJsonArray();
			// Contents entry i maps to inventory slot i. Null entries and items that updateItem
			// cannot load become air, so each saved slot overwrites what was there before.
			for (int i = 0; i < contents.size(); i++)
			{
				JsonElement element = contents.get(i);

				if (!element.isJsonNull())
				{
					NBTContainer container = new NBTContainer(element.getAsString());

					ItemStack updated = updateItem(data.mPlugin, player, container, parser);
					// If updateItem returns null, the slot is emptied.
					if (updated != null)
					{
						playerInventory.setItem(i, updated);
					}
					else
					{
						playerInventory.setItem(i, new ItemStack(Material.AIR));
					}
				}
				else
				{
					playerInventory.setItem(i, new ItemStack(Material.AIR));
				}
			}

			// The off hand is emptied first, so a missing or unloadable off-hand item leaves it
			// empty; mOffHandItem is set only when an item loads.
			playerInventory.setItemInOffHand(new ItemStack(Material.AIR));
			if (inventory.has("offhand"))
			{
				NBTContainer container = new NBTContainer(inventory.get("offhand").getAsString());

				ItemStack updated = updateItem(data.mPlugin, player, container, parser);
				if (updated != null)
				{
					playerInventory.setItemInOffHand(updated);
					data.mOffHandItem = updated;
				}
			}

			if (inventory.has("accessories"))
			{
				JsonObject accessoryJson = inventory.get("accessories").getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : accessoryJson.entrySet())
				{
					String key = entry.getKey();
					NBTContainer container = new NBTContainer(entry.getValue().getAsString());

					ItemStack updated = updateItem(data.mPlugin, player, container, parser);
					// The key picks the accessory slot. A failed load stores null in that slot,
					// and an unrecognised key hands the item to the player's inventory instead.
					switch (key)
					{
						case "ring":
							data.mAccessoryData.mRing = updated;
							break;
						case "trinket":
							data.mAccessoryData.mTrinket = updated;
							break;
						case "gem":
							data.mAccessoryData.mGem = updated;
							break;
						case "charm":
							data.mAccessoryData.mCharm = updated;
							break;
						default:
							player.sendMessage(ChatColor.RED + "One of your Accessories tried to load under the '" + key + "' entry, but it could not find that case!");
							player.sendMessage(ChatColor.RED + "Please screenshot this message and report this! The Accessory in question has been added back into your inventory.");
							InventoryUtils.giveItems(player, Arrays.asList(updated), false);
							break;
					}
				}
			}
		}
		else
		{
			playerInventory.clear();
		}

		// Load quest data
		if (mJson.has("quests"))
		{
			JsonArray quests = mJson.getAsJsonArray("quests");
			for (JsonElement value : quests)
			{
				JsonObject questJson = value.getAsJsonObject();
				// Entries that do not yield a JSON object are skipped rather than added as quests.
				if (questJson == null)
				{
					continue;
				}

				QuestData questData = new QuestData(questJson);
				data.getQuestDataList().add(questData);
			}
		}

		// Load Map Zone data
		data.mZones.clear();
		// Zone ids are stored as plain strings and reloaded as-is.
		if (mJson.has("zones"))
		{
			JsonArray zones = mJson.get("zones").getAsJsonArray();
			for (JsonElement value : zones)
			{
				String zone_id = value.getAsString();
				data.mZones.add(zone_id);
			}
		}

		data.getProfessions().clear();
		// Load Profession Recipes
		if (mJson.has("professions"))
		{
			JsonObject profObject = mJson.get("professions").getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : profObject.entrySet())
			{
				// Each profession is loaded in its own try, so an unknown ProfessionType name or a
				// missing "level", "xp" or "recipes" entry loses only that profession. A missing
				// recipe is reported but does not drop the profession.
				try
				{
					ProfessionType professionType = ProfessionType.valueOf(entry.getKey());
					JsonObject jsonObject = entry.getValue().getAsJsonObject();
					ProfessionData professionData = new ProfessionData(professionType);
					professionData.mLevel = jsonObject.get("level").getAsInt();
					professionData.mXP = jsonObject.get("xp").getAsInt();

					JsonArray recipeArray = jsonObject.get("recipes").getAsJsonArray();
					for (JsonElement element : recipeArray)
					{
						String recipeId = element.getAsString();

						ProfessionRecipe recipe = data.mPlugin.mRecipeManager.getRecipe(recipeId);
						if (recipe != null)
						{
							professionData.mRecipes.add(recipe);
						}
						else
						{
							FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Profession ERROR: Could not find Profession Recipe " + recipeId + ". Report this to an admin.");
						}
					}

					data.getProfessions().put(professionType, professionData);
					// Default recipes are learned only after the profession has been put into the
					// map.
					data.mPlugin.mRecipeManager.learnDefaults(player, professionType);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Something went wrong with loading your professions! Please report this to an admin.");
				}
			}
		}

		// Load player timer data
		if (mJson.has("timers"))
		{
			JsonArray timers = mJson.get("timers").getAsJsonArray();
			for (JsonElement value : timers)
			{
				PlayerTimerData timerData = new PlayerTimerData(value.getAsJsonObject());
				data.getTimerData().add(timerData);
			}
		}

		// From here on, data refers to this character.
		data.mClassData = this;

		//Base stats stuff - needs to be after items equipped
		data.calculateStats(true);

		// Let HP be set after MaxHP is properly set
		int health = mHealth;
		// Make sure the health set is reasonable
		if (health > data.mMaxHealth)
		{
			health = data.mMaxHealth;
		}
		player.setHealth(health);

		Utils.updateInventory(player);
		data.updateXP();
		data.updateCoinPurse();
		data.updateCharacterInfo();
		data.updateNameTag();

		player.setGameMode(GameMode.ADVENTURE);

		// Give access to universal abilities
		for (Ability ability : data.mPlugin.mAbilityManager.getGivenAbilities())
		{
			// Only abilities whose requirements are currently met are added
			if (ability.meetsRequirements(player))
			{
				Ability add = data.mPlugin.mAbilityManager.getAbility(ability.mId, player);
				data.mAbilities.addAbility(add);
			}
		}

		// Set up quest name if tracking a current quest
		QuestData trackingQuest = null;
		// Only the first tracked quest is considered. If its link exists but is not visible, no
		// quest is tracked at all, even when other tracked quests exist.
		for (QuestData questData : data.getQuestDataList())
		{
			if (questData.mTracked)
			{
				QuestDataLink link = Plugin.getInstance().mQuestDataLinkManager.getQuestDataLink(questData.mId);
				if (link == null || link.mVisible)
				{
					trackingQuest = questData;
				}
				break;
			}
		}

		PlayerScoreboard scoreboard = data.mScoreboard;
		if (trackingQuest != null && !trackingQuest.mCompleted)
		{
			// A quest template is installed only when no template, or a quest template, is shown;
			// any other template is left in place.
			if (scoreboard.mTemplate == null || scoreboard.mTemplate instanceof QuestTemplate)
			{
				scoreboard.mTemplate = new QuestTemplate();
				scoreboard.updateScoreboard();
			}
		}
		else if (scoreboard.mTemplate instanceof QuestTemplate)
		{
			scoreboard.mTemplate = null;
			scoreboard.updateScoreboard();
		}

		data.mSeat = null;

		// Now teleport the player to their saved location
		if (mJson.has("location"))
		{
			// A dead character goes to the world spawn and the method returns here, so
			// ClassLoginEvent is not called on that load.
			if (mJson.has("dead"))
			{
				boolean dead = mJson.get("dead").getAsBoolean();
				if (dead)
				{
					player.teleport(player.getWorld().getSpawnLocation());
					FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "Your character was dead when logging in, so you were revived at the nearest town.");
					return;
				}
			}

			Location loc = Utils.getLocation(mJson.get("location").getAsString(), true);
			// A null location is taken to mean the saved world no longer exists.
			if (loc != null)
			{
				player.teleport(loc);
			}
			else
			{
				player.teleport(player.getWorld().getSpawnLocation());
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "The world you were in no longer existed, so you were teleported back to the regular world.");
			}
		}
		else
		{
			player.teleport(player.getWorld().getSpawnLocation());
			FormattedMessage.sendMessage(player, MessageFormat.INFO, ChatColor.GREEN + "Please remember to turn your " + ChatColor.AQUA + "Particles to All " + ChatColor.GREEN + "in your settings. This server uses many of them to show effects and abilities!");
		}

		// Allow external plugins to do things now that most things are loaded/set
		ClassLoginEvent event = new ClassLoginEvent(player, this);
		Bukkit.getPluginManager().callEvent(event);
	}

	/**
	 * Builds a new JSON object from the live PlayerData, stores it as mJson, and refreshes mHealth
	 * as a side effect.
	 */
	public JsonObject serialize(PlayerData data)
	{
		Player player = data.mPlayer;
		JsonObject json = new JsonObject();

		Location loc = player.getLocation();
		if (data.mSeat != null)
		{
			// A seated player's saved position is raised by half a block. Bukkit's getLocation
			// returns a copy, so the player does not move.
			loc.add(0, 0.5, 0);
		}

		json.addProperty("id", mId);
		json.addProperty("class", mClass.getId());
		json.addProperty("level", mLevel);
		json.addProperty("totalXp", mXp);
		// The assignment updates mHealth at the same time, e.g. 37.6 health is saved and kept as
		// 38.
		json.addProperty("health", mHealth = (int) Math.round(player.getHealth()));
		json.addProperty("coins", data.mCoins);
		// While mInstanceOrigin is set it is saved instead of the current position, so a reload
		// puts the player at that origin.
		json.addProperty("location", Utils.serializeLocation(data.mInstanceOrigin != null ? data.mInstanceOrigin : loc));
		json.addProperty("lastLogin", System.currentTimeMillis());
		json.addProperty("playTime", mPlayTime);
		if (data.mBody != null)
		{
			// A player with a body is dead
			json.addProperty("dead", true);
		}
		else
		{
			json.addProperty("dead", false);
		}

		JsonObject attributes = new JsonObject();

		for (AttributeStat attribute : AttributeStat.values())
		{
			// Saves allocated points only, as the total base value minus the class base for this
			// level. Example: 14 total and 10 class base saves 4, which loadData adds back on top
			// of the base.
			int value = data.getBaseAttribute(attribute) - PlayerData.getAccumulativeBaseAttribute(mClass, attribute, mLevel);
			attributes.addProperty(attribute.getJson(), value);
		}

		json.add("attributes", attributes);

		JsonObject abilities = new JsonObject();

		abilities.add("collection", data.mAbilities.getAsJsonObject());
		abilities.add("unlocked", data.mAbilities.getUnlockedAsJsonObject());

		JsonArray palettes = new JsonArray();
		for (AbilityPalette palette : data.getWeaponPalettes().values())
		{
			// Palettes for weapons outside this character's class are not saved.
			if (!mClass.isClassWeapon(palette.mWeapon))
			{
				continue;
			}

			JsonObject paletteJson = palette.getAsJsonObject();
			palettes.add(paletteJson);
		}
		abilities.add("palettes", palettes);

		json.add("abilities", abilities);

		List<TemporaryStatus> statuses = data.mStatuses;
		// "statuses" is written only when the list is non-empty, and statuses with no time left
		// are skipped; loadData accepts a save without this key.
		if (statuses.size() > 0)
		{
			JsonArray statusArray = new JsonArray();

			for (TemporaryStatus status : statuses)
			{
				if (status.mTime > 0)
				{
					statusArray.add(status.getAsJsonObject());
				}
			}

			json.add("statuses", statusArray);
		}

		JsonObject inventory = new JsonObject();

		PlayerInventory playerInv = player.getInventory();

		JsonArray contents = new JsonArray();
		// One entry is written per slot, with JsonNull for empty slots and for items tagged
		// IgnoreSaveNBTTag, so that indexes line up with loadData's setItem(i).
		for (ItemStack item : playerInv.getContents())
		{
			if (item != null && item.getType() != Material.AIR)
			{
				NBTItem nbt = new NBTItem(item);
				if (!nbt.hasKey("IgnoreSaveNBTTag"))
				{
					contents.add(jsonifyItem(item));
				}
				else
				{
					contents.add(JsonNull.INSTANCE);
				}
			}
			else
			{
				contents.add(JsonNull.INSTANCE);
			}
		}

		if (data.mOffHandItem != null)
		{
			// The off hand is saved from mOffHandItem rather than read from the inventory.
			inventory.addProperty("offhand", jsonifyItem(data.mOffHandItem));
		}
		inventory.add("contents", contents);

		AccessoryData accessoryData = data.mAccessoryData;
		JsonObject accessories = new JsonObject();
		// Only filled accessory slots are written; an empty slot has no key, and loadData leaves
		// it null.
		if (accessoryData.mRing != null)
		{
			accessories.addProperty("ring", jsonifyItem(accessoryData.mRing));
		}
		if (accessoryData.mTrinket != null)
		{
			accessories.addProperty("trinket", jsonifyItem(accessoryData.mTrinket));
		}
		if (accessoryData.mGem != null)
		{
			accessories.addProperty("gem", jsonifyItem(accessoryData.mGem));
		}
		if (accessoryData.mCharm != null)
		{
			accessories.addProperty("charm", jsonifyItem(accessoryData.mCharm));
		}
		inventory.add("accessories", accessories);

		json.add("inventory", inventory);

		JsonArray questJson = new JsonArray();
		for (QuestData questData : data.getQuestDataList())
		{
			questJson.add(questData.getAsJsonObject());
		}
		json.add("quests", questJson);

		JsonArray zoneJson = new JsonArray();
		for (String zone_id : data.mZones)
		{
			zoneJson.add(zone_id);
		}
		json.add("zones", zoneJson);

		Map<ProfessionType, ProfessionData> professions = data.getProfessions();
		// The "professions" key is omitted when the player has none, and loadData accepts that.
		if (professions.size() > 0)
		{
			JsonObject profObject = new JsonObject();
			for (ProfessionType professionType : professions.keySet())
			{
				ProfessionData professionData = professions.get(professionType);
				profObject.add(professionType.toString(), professionData.getAsJsonObject());
			}
			json.add("professions", profObject);
		}

		JsonArray timerJson = new JsonArray();
		for (PlayerTimerData timerData : data.getTimerData())
		{
			timerJson.add(timerData.getAsJsonObject());
		}
		json.add("timers", timerJson);

		mJson = json;
		return json;
	}

	/**
	 * Returns the restored stack, or null after messaging the player when the container is in an
	 * unknown format or the saved RPG JSON cannot be rebuilt. SAVED_ITEM_KEY holds a whole stack,
	 * which is rebuilt from ItemJsonNBTTag when that tag is present. SAVED_RPG_KEY rebuilds the
	 * item from its saved JSON and re-applies the per-copy NBT.
	 */
	private ItemStack updateItem(Core plugin, Player player, NBTContainer container, JsonParser parser)
	{
		if (container.hasKey(SAVED_ITEM_KEY))
		{
			ItemStack item = container.getItemStack(SAVED_ITEM_KEY);

			NBTItem nbt = new NBTItem(item);
			if (nbt.hasKey("ItemJsonNBTTag"))
			{
				JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
				RPGItem rpgItem = plugin.mItemManager.constructItem(json);
				if (rpgItem != null)
				{
					// The currently registered definition for the id wins; the JSON saved on the
					// item is used only when no definition is registered.
					RPGItem updated = plugin.mItemManager.getItem(rpgItem.mId);
					if (updated != null)
					{
						return updated.updateItemStack(item);
					}

					return rpgItem.updateItemStack(item);
				}
				else
				{
					player.sendMessage(ChatColor.RED + "One of your items could not update correctly! Please report this!");

					return item;
				}
			}
			else
			{
				return item;
			}
		}
		else if (container.hasKey(SAVED_RPG_KEY))
		{
			JsonObject json = parser.parse(container.getString(SAVED_RPG_KEY)).getAsJsonObject();
			RPGItem rpgItem = plugin.mItemManager.constructItem(json);
			if (rpgItem != null)
			{
				ItemStack item = rpgItem.getItemStack();
				if (container.hasKey(SAVED_AMOUNT_KEY))
				{
					// Without a saved amount, the stack keeps whatever amount getItemStack
					// produced.
					item.setAmount(container.getInteger(SAVED_AMOUNT_KEY));
				}
				NBTItem nbt = new NBTItem(item);
				if (container.hasKey(SAVED_ENCHANT_KEY))
				{
					nbt.setString("EnchantmentJson", container.getString(SAVED_ENCHANT_KEY));
				}
				if (container.hasKey("ItemLockNBTTag"))
				{
					nbt.setBoolean("ItemLockNBTTag", true);
				}
				if (container.hasKey(SAVED_IMBUE_KEY))
				{
					nbt.setString("imbuement", container.getString(SAVED_IMBUE_KEY));
				}
				if (container.hasKey(SAVED_MODIFIER_KEY))
				{
					nbt.setString("modifier", container.getString(SAVED_MODIFIER_KEY));
				}
				// The NBT edits above are taken back into the stack here, before the definition is
				// applied to it.
				item = nbt.getItem();

				RPGItem updated = plugin.mItemManager.getItem(rpgItem.mId);
				// Reapply current values!
				if (updated != null)
				{
					// Parsing the string makes an independent copy, so adding "refinement" below
					// does not change the registered item's mJson.
					JsonObject newJson = parser.parse(updated.mJson.toString()).getAsJsonObject();
					if (rpgItem instanceof RPGRefineable)
					{
						// Carry the saved refinement data over to the new version
						RPGRefineable refineable = (RPGRefineable) rpgItem;
						RefinementData refinementData = refineable.getRefinementData();

						if (updated instanceof RPGRefineable)
						{
							// Take the refinement XP from the current version of the item
							RPGRefineable updatedRefineable = (RPGRefineable) updated;
							// The refinement XP from the registered definition replaces the saved
							// value, and updateLevel then recomputes the level from it.
							refinementData.mRefinementXP = updatedRefineable.getRefinementData().mRefinementXP;
						}

						refinementData.updateLevel();

						newJson.add("refinement", refinementData.getAsJsonObject());
					}
					// The merged JSON is rebuilt into an item and applied to the stack that
					// carries the restored NBT.
					updated = plugin.mItemManager.constructItem(newJson);

					return updated.updateItemStack(item);
				}
				else
				{
					// Seems to have no update, but we keep the old version as-is
					return rpgItem.updateItemStack(item);
				}
			}
			else
			{
				// Falls through to return null, which loadData turns into an empty slot.
				player.sendMessage(ChatColor.RED + "One of your saved items could not be loaded in. Please report this to an Admin immediately!");
			}
		}
		else
		{
			// Unknown save format
			player.sendMessage(ChatColor.RED + "One of your saved items could not be loaded in. Please report this to an Admin immediately!");
		}

		return null;
	}

	/**
	 * RPG items are saved as their JSON plus amount, enchantment, imbuement, modifier and lock,
	 * and are rebuilt from that JSON on load. Any other item is stored whole under SAVED_ITEM_KEY.
	 * The returned container string is what loadData hands back to the NBTContainer constructor.
	 */
	private String jsonifyItem(ItemStack item)
	{
		RPGItem rpgItem = Utils.getRPGItem(item);

		NBTItem nbt = new NBTItem(item);
		NBTContainer container = new NBTContainer();

		if (rpgItem != null)
		{
			container.setString(SAVED_RPG_KEY, rpgItem.mJson.toString());
			container.setInteger(SAVED_AMOUNT_KEY, item.getAmount());

			// The enchantment is read from the stack with a null first argument.
			RPGEnchantment enchantment = Utils.getEnchantment(null, item);
			if (enchantment != null)
			{
				container.setString(SAVED_ENCHANT_KEY, enchantment.getAsJsonObject().toString());
			}

			if (nbt.hasKey("imbuement"))
			{
				container.setString(SAVED_IMBUE_KEY, nbt.getString("imbuement"));
			}
			if (nbt.hasKey("modifier"))
			{
				container.setString(SAVED_MODIFIER_KEY, nbt.getString("modifier"));
			}
			if (nbt.hasKey("ItemLockNBTTag"))
			{
				// Only the lock tag's presence is recorded; updateItem sets it to true whenever
				// the key exists.
				container.setBoolean("ItemLockNBTTag", true);
			}
		}
		else
		{
			container.setItemStack(SAVED_ITEM_KEY, item);
		}

		return container.toString();
	}
}
