/*
 * Builds and opens a 45-slot chest menu that acts as a player's character hub, reading the
 * player's PlayerData from the plugin's player manager and turning it into icons. Their lore
 * summarizes ability and attribute points, active quests, combat stats, accessories and trackable
 * party members. Most clickable icons get a CodeSnip action that opens a sub-menu and passes a
 * callback which calls openCharacterMenu again, so returning rebuilds the whole page from current
 * data. One lore list is reused across the icons: each section clears it, fills it and hands it to
 * setLore before the next section starts.
 */
package me.Ralvimex.player;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestDataLink;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SpellMenu;
import me.Ralvimex.items.ItemTier;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.attributes.AttributeMenu;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.quests.QuestBookMenu;
import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CharacterMenu {
	/**
	 * Shared formatter that keeps at most two decimals and drops trailing zeros, e.g. 3.14159
	 * becomes "3.14" and 2.0 becomes "2".
	 */
	public static final DecimalFormat df = new DecimalFormat("#.##");
	public static void openCharacterMenu(Core plugin, Player player) {
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		int level = data.mClassData.mLevel;
		MenuPage page = new MenuPage(player, "Character Menu", 45);
		
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fMeta = filler.getItemMeta();
		// The name is only a color code, so hovering over a border pane shows no visible text.
		fMeta.setDisplayName(ChatColor.RED + "");
		filler.setItemMeta(fMeta);
		
		// Each row of the diagram maps to one 9-slot row of the 45-slot page. True cells receive
		// the filler pane, which leaves the 7x3 interior (slots 10-16, 19-25 and 28-34) for the
		// icons placed below.
		page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {
			{ true, true, true, true, true, true, true, true, true },
			{ true, false, false, false, false, false, false, false, true },
			{ true, false, false, false, false, false, false, false, true },
			{ true, false, false, false, false, false, false, false, true },
			{ true, true, true, true, true, true, true, true, true }
		});
		
		ItemStack abilityIcon = new ItemStack(Material.DIAMOND_SWORD);
		// The enchantment only adds a glint as a cue for unspent class or weapon points;
		// HIDE_ENCHANTS below keeps it out of the tooltip.
		if(data.mWeaponPoints > 0 || data.mClassPoints > 0) {
			abilityIcon.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		ItemMeta abMeta = abilityIcon.getItemMeta();
		abMeta.addItemFlags(new ItemFlag[] { ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES });
		abMeta.setDisplayName(Utils.getColor("#00a2ff") + "Class & Weapon Abilities");
		List<String> lore = new ArrayList<String>();
		for(String s : Utils.getSplitLore("View and assign your Class and Weapon Abilities here.", 24)) {
			lore.add(ChatColor.WHITE + s);
		}
		lore.add("");
		lore.add(ChatColor.WHITE + "  To cast abilities:");
		lore.add(Utils.getColor("#8fd2ff") + "  Swap Key [F] " + Utils.getColor("#00a2ff") + "+" + Utils.getColor("#8fd2ff") + " <Bound Combo>");
		lore.add("");
		for(String s : Utils.getSplitLore("Class & Weapon abilities are your foundation. They allow you to define what actions you take on the battlefield, and progress your character's power in a satisfying and noticeable way.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		if(data.mWeaponPoints > 0 || data.mClassPoints > 0) {
			lore.add("");
			if(data.mClassPoints > 0) {				
				lore.add(ChatColor.GRAY + "You have " + Utils.getColor("#8fd2ff") + data.mClassPoints + " Class Points " + ChatColor.GRAY + "to use!");
			}
			if(data.mWeaponPoints > 0) {				
				lore.add(ChatColor.GRAY + "You have " + Utils.getColor("#78ff47") + data.mWeaponPoints + " Weapon Points "  + ChatColor.GRAY + "to use!");
			}
		}
		abMeta.setLore(lore);
		abilityIcon.setItemMeta(abMeta);
		MenuItem abilityItem = new MenuItem(abilityIcon);
		abilityItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				SpellMenu.openMainMenu(plugin, player, () -> openCharacterMenu(plugin, player));
			}
		});
		// 10 + 9 * 2 = slot 28, the first interior column of the fourth row.
		page.setMenuElement(abilityItem, 10 + 9 * 2);
		
		ItemStack attributeIcon = new ItemStack(Material.ENCHANTING_TABLE);
		// Unspent attribute points are the total granted up to this level, minus what was spent on
		// each attribute. Spending is measured as the base value above what the class gives by
		// this level. Example: 10 allocatable, strength base 7 against a class base of 5 (2
		// spent), dexterity 4 against 4 (0 spent), leaves 8.
		int points = PlayerData.getAccumulativeAllocatablePoints(level);
		for(AttributeStat attribute : AttributeStat.values()) {
			int allocatedPoints = data.getBaseAttribute(attribute) - PlayerData.getAccumulativeBaseAttribute(data.mClass, attribute, data.mClassData.mLevel);
			points -= allocatedPoints;
		}
		if(points > 0) {
			attributeIcon.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		ItemMeta attMeta = attributeIcon.getItemMeta();
		attMeta.addItemFlags(new ItemFlag[] { ItemFlag.HIDE_ENCHANTS });
		attMeta.setDisplayName(AttributeStat.STRENGTH.getColor() + "Attributes");
		lore.clear();
		for(String s : Utils.getSplitLore("View and assign your Attribute Stats here.", 24)) {
			lore.add(ChatColor.WHITE + s);
		}
		lore.add("");
		for(String s : Utils.getSplitLore("Attributes grant you minor, stacking bonuses for your character, allowing you to enhance your playstyle and power.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		if(points > 0) {
			lore.add("");
			lore.add(ChatColor.GRAY + "You have " + AttributeStat.STRENGTH.getSubColor() + points + " Attribute Points " + ChatColor.GRAY + "to use!");
		}
		attMeta.setLore(lore);
		attributeIcon.setItemMeta(attMeta);
		MenuItem attributeItem = new MenuItem(attributeIcon);
		attributeItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				AttributeMenu.openAttributeMenu(plugin, player, () -> openCharacterMenu(plugin, player));
			}
		});
		page.setMenuElement(attributeItem, 12 + 9 * 2);
		
		// Counts uncompleted quests for the glint and the summary. A quest is skipped only when it
		// has a link marked not visible; quests with no link still count.
		List<QuestData> questData = data.getQuestDataList();
		int activeQuests = 0;
		for(QuestData q : questData) {
			if(!q.mCompleted) {
				QuestDataLink link = Plugin.getInstance().mQuestDataLinkManager.getQuestDataLink(q.mId);
				if(link != null && !link.mVisible) continue;
				activeQuests++;
			}
		}
		ItemStack questIcon = new ItemStack(Material.WRITABLE_BOOK);
		if(activeQuests > 0) {
			// Only a glint for when active quests exist; the enchantment is hidden by the flag set
			// below.
			questIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		}
		ItemMeta qMeta = questIcon.getItemMeta();
		qMeta.addItemFlags(new ItemFlag[] { ItemFlag.HIDE_ENCHANTS });
		qMeta.setDisplayName(Utils.getColor("#ffd500") + "Quests");
		lore.clear();
		for(String s : Utils.getSplitLore("View your current and completed quests here.", 24)) {
			lore.add(ChatColor.WHITE + s);
		}
		lore.add("");
		for(String s : Utils.getSplitLore("Quests are objectives that you complete to get rewards, such as experience and items. You can complete them by yourself, or with other adventurers.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		if(activeQuests > 0) {
			lore.add("");
			lore.add(ChatColor.GRAY + "You have " + Utils.getColor("#f7e99e") + activeQuests + " Quests " + ChatColor.GRAY + "active!");
			// shown counts the quest lines added, skipping hidden quests. Once 5 are shown and
			// another active quest remains, one summary line ends the list.
			int shown = 0;
			for(QuestData q : questData) {
				if(!q.mCompleted) {
					QuestDataLink link = Plugin.getInstance().mQuestDataLinkManager.getQuestDataLink(q.mId);
					if(link != null && !link.mVisible) continue;
					if(shown >= 5) {
						// Example: with 8 visible active quests, five are listed and then this
						// adds "3 more...".
						lore.add(ChatColor.WHITE + "" + (activeQuests - 5) + ChatColor.GRAY + " more...");
						break;
					}
					if(link != null) {
						// The color is chosen from the player's level minus the quest's level,
						// e.g. a level 20 player and a level 18 quest pass 2.
						lore.add("  " + QuestBookMenu.getQuestColor(data.mClassData.mLevel - link.mLevel) + link.mDisplayName + " [Lv. " + link.mLevel + "]");	
					}
					else
						lore.add("  " + ChatColor.YELLOW + q.mId);
					shown++;
				}
			}
		}
		qMeta.setLore(lore);
		questIcon.setItemMeta(qMeta);
		MenuItem questItem = new MenuItem(questIcon);
		questItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				QuestBookMenu.openQuestMenu(plugin, player, () -> openCharacterMenu(plugin, player));
			}
		});
		page.setMenuElement(questItem, 14 + 9 * 2);
		
		ItemStack optionsIcon = new ItemStack(Material.NAME_TAG);
		ItemMeta oMeta = optionsIcon.getItemMeta();
		oMeta.setDisplayName(Utils.getColor("#5aff36") + "Game Options");
		lore.clear();
		for(String s : Utils.getSplitLore("Tune and toggle on/off your Game Options here.", 24)) {
			lore.add(ChatColor.WHITE + s);
		}
		lore.add("");
		for(String s : Utils.getSplitLore("Game Options allow you to fine-tune different parts of your game to improve your quality of life. From particle density to useful additions such as low-health glowing.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		oMeta.setLore(lore);
		optionsIcon.setItemMeta(oMeta);
		MenuItem optionsItem = new MenuItem(optionsIcon);
		optionsItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// The options menu belongs to the player's own options object and gets the same
				// reopen callback.
				data.mOptions.openOptionsMenu(() -> openCharacterMenu(plugin, player));
			}
		});
		page.setMenuElement(optionsItem, 22);
		
		ItemStack pvpIcon = new ItemStack(Material.BLAZE_POWDER);
		// PvP state lives only as the "PVP_TAG" scoreboard tag on the player; the glint marks it
		// as on.
		if(player.getScoreboardTags().contains("PVP_TAG")) {
			pvpIcon.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		ItemMeta pMeta = pvpIcon.getItemMeta();
		pMeta.addItemFlags(new ItemFlag[] { ItemFlag.HIDE_ENCHANTS });
		pMeta.setDisplayName(ChatColor.RED + "Toggle PvP");
		lore.clear();
		for(String s : Utils.getSplitLore("Toggle on/off PvP, allowing you to fight other players who also have PvP toggled on.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		lore.add("");
		lore.add(ChatColor.DARK_RED + "WARNING: " + ChatColor.DARK_GRAY + "PvP is an experimental");
		lore.add(ChatColor.DARK_GRAY + "feature that has not been fully tested.");
		lore.add(ChatColor.DARK_GRAY + "This option is just for testing purposes and");
		lore.add(ChatColor.DARK_GRAY + "will be removed in the future for proper");
		lore.add(ChatColor.DARK_GRAY + "implementation.");
		pMeta.setLore(lore);
		pvpIcon.setItemMeta(pMeta);
		MenuItem pvpItem = new MenuItem(pvpIcon);
		pvpItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Flips the tag, then plays the sound and reopens this menu, so the icon's glint
				// reflects the new state.
				if(player.getScoreboardTags().contains("PVP_TAG")) {
					player.removeScoreboardTag("PVP_TAG");
					player.sendMessage(ChatColor.RED + "PvP Toggled off.");
				}
				else {
					player.addScoreboardTag("PVP_TAG");
					player.sendMessage(ChatColor.GREEN + "PvP Toggled on.");
				}
				player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1, 1.5f);
				openCharacterMenu(plugin, player);
			}
		});
		// Slot 20 is the second interior slot of the third row.
		page.setMenuElement(pvpItem, 20);
		
		// The player's head item from PlayerData; it gets no action, so it only shows information.
		ItemStack infoIcon = data.getHead();
		ItemMeta iMeta = infoIcon.getItemMeta();
		iMeta.setDisplayName(Utils.getColor("#66d4ff") + "Character Info");
		lore.clear();
		lore.add(ChatColor.GRAY + "Name: " + ChatColor.WHITE + player.getName());
		lore.add(ChatColor.GRAY + "Class: " + Utils.getColor("#fcb103") + data.mClass.getName());
		lore.add(ChatColor.GRAY + "Level: " + Utils.getColor("#03e3fc") + data.mClassData.mLevel);
		lore.add(ChatColor.GRAY + "Weapon Weight: " + Utils.getColor("#bd6c26") + data.mWeaponWeight + "/" + data.mMaxWeaponWeight);
		lore.add(ChatColor.GRAY + "Armor Weight: " + Utils.getColor("#bd6c26") + data.mArmorWeight + "/" + data.mMaxArmorWeight);
		lore.add("");
		double power = data.getStat(Stat.PHYSICAL_POWER);
		// Each power line shows the raw stat and, in brackets, the bonus Utils.getPowerAmount
		// derives from that stat.
		lore.add(AttributeStat.STRENGTH.getSubColor() + "Physical Power: " + AttributeStat.STRENGTH.getColor() + df.format(power) + " (+" + df.format(Utils.getPowerAmount(data.getStat(Stat.PHYSICAL_POWER))) + " Physical Damage)");
		lore.add(Utils.getColor("#c060f0") + "Magical Power: " + Utils.getColor("#a51aeb") + df.format(data.getStat(Stat.MAGICAL_POWER)) + " (+" + df.format(Utils.getPowerAmount(data.getStat(Stat.MAGICAL_POWER))) + " Magical Damage)");
		lore.add(AttributeStat.DEXTERITY.getSubColor() + "Melee Power: " + AttributeStat.DEXTERITY.getColor() + df.format(data.getStat(Stat.MELEE_POWER)) + " (+" + df.format(Utils.getPowerAmount(data.getStat(Stat.MELEE_POWER))) + " Melee Damage)");
		lore.add(AttributeStat.INTELLIGENCE.getSubColor() + "Ability Power: " + AttributeStat.INTELLIGENCE.getColor() + df.format(data.getStat(Stat.ABILITY_POWER)) + " (+" + df.format(Utils.getPowerAmount(data.getStat(Stat.ABILITY_POWER))) + " Ability Damage)");
		lore.add(AttributeStat.SPIRIT.getSubColor() + "Healing Power: " + AttributeStat.SPIRIT.getColor() + df.format(data.getStat(Stat.HEALING_POWER)) + " (+" + df.format(Utils.getPowerAmount(data.getStat(Stat.HEALING_POWER))) + " Healing Done)");
		// Tracks whether a blank separator was already added. The first positive defensive stat
		// adds the one blank line, and if any stat was shown, the DR explanation follows. With all
		// three at zero nothing is added.
		boolean addSpace = false;
		if(data.mDefense > 0) {
			lore.add("");
			addSpace = true;
			// Defense reduction is computed against the player's own level and scaled by 100 into
			// a percent.
			double dr = Utils.getDamageReduction(data.mDefense, level) * 100d;
			lore.add(Utils.getColor("#61ff5c") + "Defense: " + Utils.getColor("#00d91b") + df.format(data.mDefense) + " (" + df.format(dr) + "% Global DR)");
		}
		if(data.mArmor > 0) {
			if(!addSpace) {
				lore.add("");
				addSpace = true;
			}
			// Armor and resistance lines each combine defense with their own value before
			// computing reduction, so they show the total reduction for that damage type.
			double dr = Utils.getDamageReduction(data.mDefense + data.mArmor, level) * 100d;
			lore.add(Utils.getColor("#4dbaff") + "Armor: " + Utils.getColor("#009dff") + df.format(data.mArmor) + " (" + df.format(dr) + "% Physical DR)");
		}
		if(data.mResistance > 0) {
			if(!addSpace) {
				lore.add("");
				addSpace = true;
			}
			double dr = Utils.getDamageReduction(data.mDefense + data.mResistance, level) * 100d;
			lore.add(Utils.getColor("#d359ff") + "Resistance: " + Utils.getColor("#ae00ed") + df.format(data.mResistance) + " (" + df.format(dr) + "% Magical DR)");
		}
		if(addSpace) {
			// This text wraps at 25 characters rather than 24, and each wrapped line is indented
			// two spaces.
			for(String s : Utils.getSplitLore("DR = Damage Reduction. The number is the percentage of damage reduced when hit by a level " + data.mClassData.mLevel + " enemy. The damage can never go below 1.", 25)) {
				lore.add(ChatColor.DARK_GRAY + "  " + s);
			}
		}
		lore.add("");
		// Only attributes with a positive total are listed.
		for(AttributeStat a : AttributeStat.values()) {
			int amt = data.getTotalAttribute(a);
			if(amt > 0) {
				lore.add(a.getColor() + " " + a.getSymbol() + " " + a.getName() + ": " + ChatColor.WHITE + amt);
			}
		}
		lore.add("");
		iMeta.setLore(lore);
		infoIcon.setItemMeta(iMeta);
		MenuItem infoItem = new MenuItem(infoIcon);
		page.setMenuElement(infoItem, 12);
		
		ItemStack accessoryIcon = new ItemStack(Material.ITEM_FRAME);
		ItemMeta aMeta = accessoryIcon.getItemMeta();
		AccessoryData accessoryData = data.mAccessoryData;
		aMeta.addItemFlags(new ItemFlag[] { ItemFlag.HIDE_ENCHANTS });
		aMeta.setDisplayName(Utils.getColor("#b340ed") + "Manage Accessories");
		lore.clear();
		for(String s : Utils.getSplitLore("Equip and un-equip your Accessories here.", 24)) {
			lore.add(ChatColor.WHITE + s);
		}
		lore.add("");
		for(String s : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		lore.add("");
		// The array order fixes the switch indices below: 0 trinket, 1 gem, 2 ring, 3 charm.
		ItemStack[] accessories = new ItemStack[] { accessoryData.mTrinket, accessoryData.mGem, accessoryData.mRing, accessoryData.mCharm };
		lore.add(ChatColor.WHITE + "Accessories Equipped:");
		for(int i = 0; i < accessories.length; i++) {
			ItemStack item = accessories[i];
			String str = "";
			switch(i) {
			case 0:
				str += Utils.getColor("#63c763") + "  Trinket: ";
				break;
			case 1:
				str += Utils.getColor("#6dc0e3") + "  Gem: ";
				break;
			case 2:
				str += Utils.getColor("#a566cc") + "  Ring: ";
				break;
			case 3:
				str += Utils.getColor("#fad850") + "  Charm: ";
				break;
			}
			if(item != null) {
				// A filled slot is converted to its RPGItem so the name can use the item tier's
				// colors; an empty (null) slot shows "None...".
				RPGItem rpg = Utils.getRPGItem(accessories[i]);
				ItemTier tier = rpg.mTier;
				str += tier.getColor() + "[" + tier.getSubColor() + rpg.mDisplayName + tier.getColor() + "]";
			}
			else {
				str += ChatColor.GRAY + "None...";
			}
			lore.add(str);
		}
		aMeta.setLore(lore);
		accessoryIcon.setItemMeta(aMeta);
		MenuItem accessoryItem = new MenuItem(accessoryIcon);
		accessoryItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Unlike the other icons, no reopen callback is passed here.
				accessoryData.openMenu(player, data);
			}
		});
		page.setMenuElement(accessoryItem, 25);
		
		ItemStack trackingIcon = new ItemStack(Material.COMPASS);
		ItemMeta tMeta = trackingIcon.getItemMeta();
		tMeta.setDisplayName(Utils.getColor("#26a5ff") + "Player Tracking");
		lore.clear();
		for(String s : Utils.getSplitLore("Track Party Members and Friends using this tool.", 24)) {
			lore.add(ChatColor.WHITE + s);
		}
		lore.add("");
		for(String s : Utils.getSplitLore("Player Tracking guides you to the targeted player, allowing you to find them easier.", 24)) {
			lore.add(ChatColor.GRAY + s);
		}
		// Collected once when the menu is built. It holds the party members other than the viewer
		// who are currently online, and the click action below uses this same list.
		List<Player> trackables = new ArrayList<Player>();
		Party party = plugin.mPartyManager.getParty(player);
		if(party != null) {
			for(UUID uuid : party.getPlayerUUIDs()) {
				Player p = Bukkit.getPlayer(uuid);
				if(p != null && !p.getUniqueId().equals(player.getUniqueId())) {
					if(p.isOnline()) {
						trackables.add(p);
					}
				}
			}
		}
		// Empty when the player has no party or no other party member is online.
		if(trackables.isEmpty()) {
			lore.add("");
			lore.add(ChatColor.RED + "You have no friends or party members to track...");
		}
		tMeta.setLore(lore);
		trackingIcon.setItemMeta(tMeta);
		MenuItem trackingItem = new MenuItem(trackingIcon);
		trackingItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Clicking with nothing to track does nothing.
				if(trackables.size() > 0)
					data.openTrackingMenu(trackables, () -> openCharacterMenu(plugin, player));
			}
		});
		page.setMenuElement(trackingItem, 16 + 9 * 2);
		
		// Shows the page only after every element has been placed.
		page.displayShop();
	}
}
