/*
 * Builds two chest menus for one player: a list of the player's saved characters and a class
 * picker for making a new one. openCharacterMenu saves the player's data first and draws the list
 * only inside the save callback. In that list, left click loads a character and right click asks
 * to delete it. openClassMenu rebuilds its whole 54-slot page from the mClass and mInfoCategory
 * fields, so each selection or category switch sets a field and then calls the method again.
 * Confirming adds a new ClassData to the player's list and goes back to openCharacterMenu, which
 * saves before drawing.
 */
package me.Ralvimex.classes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.ClassData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.attributes.AttributeBooster;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds the menu state for one player across redraws, so the same instance has to be reused for
 * the class picker's buttons to remember the chosen class and info panel.
 */
public class ClassMenu
{
	/**
	 * Chooses which information panel fills the lower rows of the class picker once a class is
	 * selected.
	 */
	enum ClassInfoCategory
	{
		ATTRIBUTES,
		WEAPONS,
		WEIGHT;
	}
	
	interface OnClassSelect
	{
		void onSelect(ClassType selected);
	}
	
	private final Core mPlugin;
	private final Player mPlayer;
	/**
	 * Starts on WEAPONS and is kept when the class changes or when the picker is reopened from the
	 * character list.
	 */
	private ClassInfoCategory mInfoCategory = ClassInfoCategory.WEAPONS;
	/**
	 * Null means no class is chosen yet; the Create button resets it to null before opening the
	 * picker.
	 */
	private ClassType mClass;
	
	public ClassMenu(Core plugin, Player player)
	{
		mPlugin = plugin;
		mPlayer = player;
	}
	
	@SuppressWarnings("deprecation")
	public void openCharacterMenu()
	{
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		// While data is still loading the click is ignored with no message, unlike the saving case
		// below.
		if (data.mLoading)
			return;
		if (data.mSaving)
		{
			FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.RED + "Your data is still saving! Please wait...");
			return;
		}
			
		// The page is built only after the save finishes, so characters added in the class picker
		// are persisted before the list is shown.
		data.saveData(() -> {
			MenuPage page = new MenuPage(mPlayer, "Select a Character", 27);
			// In the 27-slot (3-row) page, characters fill the middle row from slot 11. With 2
			// characters they take 11 and 12, and the create button goes to 13.
			int slot = 11;
			// The one list is reused for every item and cleared before each character's lore is
			// built.
			List<String> lore = new ArrayList<String>();
			
			for (ClassData classData : data.mClasses)
			{
				ClassType cl = classData.mClass;
				ItemStack item = new ItemStack(cl.getIcon());
				ItemMeta meta = item.getItemMeta();
				meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);
				meta.setUnbreakable(true);
				meta.setDisplayName(Utils.getColor("#fcb103") + ChatColor.BOLD + "Select " + cl.getName());
				
				lore.clear();
				lore.add(Utils.getColor("#43d8fa") + "Level: " + Utils.getColor("#00a8d6") + classData.mLevel);
				// Index 0 holds seconds, 1 minutes, 2 hours and 3 days. Days, hours and minutes
				// are shown only when nonzero, but seconds is always shown. For example, 0 days, 1
				// hour, 0 minutes and 5 seconds gives "Time Played: 1 Hours, 5 Seconds".
				long[] times = Utils.convertTicksIntoTime(classData.mPlayTime);
				long days = times[3];
				long hours = times[2];
				long minutes = times[1];
				long seconds = times[0];
				String message = "Time Played:";
				List<String> toJoin = new ArrayList<String>(); 
				if (days > 0)
					toJoin.add(" " + days + " Days");
				if (hours > 0)
					toJoin.add(" " + hours + " Hours");
				if (minutes > 0)
					toJoin.add(" " + minutes + " Minutes");
				toJoin.add(" " + seconds + " Seconds");
				message += String.join(",", toJoin);
				
				lore.add(Utils.getColor("#ffea00") + message);
				lore.add("");
				lore.add(ChatColor.GREEN + "Left Click to select this character");
				lore.add(ChatColor.RED + "Right Click to delete this character");
				meta.setLore(lore);
				
				item.setItemMeta(meta);
				
				MenuItem menuItem = new MenuItem(item);
				menuItem.setAction(new CodeSnip() {

					@Override
					public void run(ClickType type) 
					{
						// Shift-clicks are treated the same as plain clicks on both sides.
						if (type == ClickType.LEFT || type == ClickType.SHIFT_LEFT) // Select this character
						{
							// The class data is loaded into the player first, so that
							// calculateStats works from the newly selected character.
							classData.loadData(data);
							data.calculateStats(true);
							mPlayer.closeInventory();
							FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.GRAY + "Selected " + Utils.getColor("#fcb103") + cl.getName());
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.75f);
						}
						else if (type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT) // Delete this character
						{
							// Characters are matched by mId rather than by object. If no character
							// is active (mClassData null), any character can be deleted.
							if ((data.mClassData != null && data.mClassData.mId == classData.mId))
							{
								FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.RED + "You are currently playing that character!");
							}
							else
							{
								// The character's own icon is shown as the preview. Both answers
								// return to the character list, so the player never ends up in a
								// closed menu.
								Utils.openYesNoMenu(mPlayer, "Delete this character?", item, () -> {
									data.mClasses.remove(classData);
									// The removal is saved before the list is reopened.
									// openCharacterMenu then saves once more before it draws.
									data.saveData(() -> {
										openCharacterMenu();
										FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.GREEN + "Character successfully deleted.");
									});
								}, () -> {
									openCharacterMenu();
								});
							}
						}
					}
				});
				page.setMenuElement(menuItem, slot);
				slot++;
			}
			
			// The create button takes the next free slot only if it is still inside the middle
			// row. With 5 characters, slot reaches 16 and no create button is shown.
			if (slot < 16)
			{
				ItemStack newClass = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
				newClass.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1);
				ItemMeta newMeta = newClass.getItemMeta();
				newMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
				newMeta.setDisplayName(ChatColor.GREEN + "[+] Create A New Character");
				newClass.setItemMeta(newMeta);
				
				MenuItem menuItem = new MenuItem(newClass);
				menuItem.setAction(new CodeSnip() {

					@Override
					public void run() 
					{
						// Clearing the selection makes the picker start with nothing chosen, while
						// the last info category is kept.
						mClass = null;
						openClassMenu();
					}
					
				});
				page.setMenuElement(menuItem, slot);
			}
			
			page.displayShop();
		});
	}
	
	@SuppressWarnings("deprecation")
	public void openClassMenu()
	{
		// The title shows the current choice, because the page is rebuilt after every click.
		String select = mClass == null ? "Select A Class" : "Selected Class - " + mClass.getName();
		MenuPage page = new MenuPage(mPlayer, select, 54);
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName(org.bukkit.ChatColor.RED + "");
		filler.setItemMeta(fillerMeta);
		// The six rows match the 54 slots. Rows 0, 2 and 5 and both edge columns get black panes.
		// This leaves slots 10-16, 28-34 and 37-43 open for the class row, the category buttons
		// and the info panel.
		page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][]
				{
					{true,  true,  true , true , true , true , true , true,  true},
					{true,  false, false , false, false, false, false, false,  true},
					{true,  true,  true , true , true , true , true, true,  true},
					{true,  false, false , false, false, false, false, false,  true},
					{true,  false, false , false, false, false, false, false,  true},
					{true,  true,  true , true , true , true , true, true,  true},
				}
		);
		
		// Class icons go in enum order from slot 10, so slots 10 to 15 hold six classes before the
		// confirm button at 16.
		int slot = 10;
		List<String> lore = new ArrayList<String>();
		for (ClassType classType : ClassType.values())
		{
			ItemStack item = new ItemStack(classType.getIcon());
			
			// The selected class gets an enchantment glow, and HIDE_ENCHANTS below keeps the
			// enchantment name out of its tooltip.
			if (mClass == classType)
			{
				item.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
			}
			
			ItemMeta meta = item.getItemMeta();
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
			meta.setUnbreakable(true);
			meta.setDisplayName(Utils.getColor("#fcb103") + ChatColor.BOLD + classType.getName());
			
			lore.clear();
			
			lore.add(ChatColor.GRAY + classType.getClassType());
			lore.add(ChatColor.WHITE + "Primary Attribute: " + classType.getPrimaryAttribute().getColor() + classType.getPrimaryAttribute().getName());
			lore.add(Utils.getColor("#ffdd00") + "Specialized Weapons: ");
			
			String strWeapons = "";
			List<WeaponType> weapons = classType.getWeapons();
			// Weapon names are pluralised with "s" and separated by commas, with none after the
			// last. For example, a sword and a bow give "Swords, Bows".
			for (int i = 0; i < weapons.size(); i++)
			{
				WeaponType weapon = weapons.get(i);
				strWeapons += weapon.getName() + "s";
				if (i + 1 < weapons.size())
					strWeapons += ", ";
			}
			lore.add(Utils.getColor("#ffec78") + "  " + strWeapons);

			lore.add("");
			
			// The description is wrapped at a width of 25 so the tooltip stays narrow.
			for (String str : Utils.getSplitLore(classType.getDescription(), 25))
				lore.add(Utils.getColor("#47c2ff") + str);
			
			lore.add("");
			if (mClass == classType)
			{
				lore.add(ChatColor.GREEN + "Selected!");
			}
			else
			{
				lore.add(ChatColor.GOLD + "Click to select " + classType.getName());
			}
			meta.setLore(lore);
			item.setItemMeta(meta);
			
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip() {

				@Override
				public void run() 
				{
					// Clicking the class that is already selected does nothing: no sound and no
					// redraw.
					if (classType == mClass)
					{
						return;
					}
					
					Location loc = mPlayer.getLocation();
					mPlayer.playSound(loc, Sound.UI_BUTTON_CLICK, 1.0f, 0.85f);
					// The selection is stored before the sounds and the redraw at the end, so the
					// reopened page shows it.
					mClass = classType;
					
					// Each class plays its own sound cue. Delayed sounds use the location captured
					// at the click, not wherever the player is when they play.
					switch (classType)
					{
					case ROGUE:
					{
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.15f);
						mPlayer.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0f, 0.85f);
						
						// The second part of the cue plays 5 ticks after the click.
						new BukkitRunnable() {

							@Override
							public void run() 
							{
								mPlayer.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.0f, 1.3f);
								mPlayer.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
								mPlayer.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
								mPlayer.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.2f);
								mPlayer.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1.0f, 2.0f);
							}
							
						}.runTaskLater(mPlugin, 5);
						
						break;
					}
					case MAGE:
					{
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.85f);
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.15f);
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.2f);
						break;
					}
					case RANGER:
					{
						// Runs every tick starting at once. t counts the runs, so the arrow sound
						// plays five times, the finale plays on the fifth run, and then the task
						// cancels itself.
						new BukkitRunnable() {

							int t = 0;
							@Override
							public void run() 
							{
								t++;
								mPlayer.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.4f);
								if (t >= 5)
								{
									mPlayer.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.1f);
									mPlayer.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.4f);
									mPlayer.playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.0f, 1.35f);
									mPlayer.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0f, 1.75f);
									cancel();
								}
							}
							
						}.runTaskTimer(mPlugin, 0, 1);
						break;
					}
					case WARRIOR:
					{
						mPlayer.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.75f);
						mPlayer.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.75f);
						new BukkitRunnable() {

							@Override
							public void run() 
							{
								mPlayer.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1.0f, 0.8f);
								mPlayer.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.0f, 0.85f);
								mPlayer.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.0f);
							}
							
						}.runTaskLater(mPlugin, 5);
						break;
					}
					case CLERIC:
					{
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.4f);
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.5f);
						mPlayer.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2f);
						mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
						break;
					}
					default:
						break;
					}
					
					// Redraws the picker with the new selection and its info panel.
					openClassMenu();
				}
				
			});
			page.setMenuElement(menuItem, slot);
			slot++;
		}
		
		// Yellow means the button does nothing yet, and lime means a class is ready to confirm.
		// Only the yellow version has the hint lore.
		ItemStack confirmIcon = new ItemStack(mClass == null ? Material.YELLOW_CONCRETE : Material.LIME_CONCRETE);
		ItemMeta confirmMeta = confirmIcon.getItemMeta();
		confirmMeta.setDisplayName(ChatColor.DARK_GREEN + "Confirm Class Selection");
		if (mClass == null)
			confirmMeta.setLore(Arrays.asList(ChatColor.GOLD + "Please select a Class first.", ChatColor.GOLD + "Be sure to read its information", ChatColor.GOLD + "at the bottom."));
		confirmIcon.setItemMeta(confirmMeta);
		MenuItem confirmItem = new MenuItem(confirmIcon);
		confirmItem.setAction(new CodeSnip() {

			@Override
			public void run() 
			{
				if (mClass == null)
					return;
				
				// The new id is the number of characters the player already has. For example, with
				// 2 characters the new one gets id 2.
				ClassData classData = new ClassData(data.mClasses.size(), mClass);
				data.mClasses.add(classData);
				
				mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
				mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.15f);
				FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.WHITE + "You have created a new " + Utils.getColor("#ffdd00") + mClass.getName() + "!");
				// The character list saves the new entry before it is drawn.
				openCharacterMenu();
			}
			
		});
		page.setMenuElement(confirmItem, 16);
		
		/*
		 *  Info category buttons
		 */
		
		ItemStack weaponIcon = new ItemStack(Material.DIAMOND_SWORD);
		// The glow marks the category that is currently shown, the same way the selected class is
		// marked.
		if (mInfoCategory == ClassInfoCategory.WEAPONS)
		{
			weaponIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		}
		ItemMeta weaponMeta = weaponIcon.getItemMeta();
		weaponMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
		weaponMeta.setDisplayName(Utils.getColor("#ffdd00") + "Specialized Weapons");
		weaponMeta.setLore(Arrays.asList(Utils.getColor("#ffec78") + "Click to view the weapon types", Utils.getColor("#ffec78") + "this class specializes in.", "", ChatColor.GRAY + "Classes specialize in specific weapons,", ChatColor.GRAY + "allowing them to cast abilities from those", ChatColor.GRAY + "weapons and use Weapon Abilities tied to", ChatColor.GRAY + "it."));
		weaponIcon.setItemMeta(weaponMeta);
		MenuItem weaponItem = new MenuItem(weaponIcon);
		weaponItem.setAction(new CodeSnip() {

			@Override
			public void run() 
			{
				// Ignored while no class is selected; see setInfoCategory.
				setInfoCategory(ClassInfoCategory.WEAPONS);
			}
			
		});
		page.setMenuElement(weaponItem, 29);
		
		ItemStack attributeIcon = new ItemStack(Material.ENCHANTING_TABLE);
		if (mInfoCategory == ClassInfoCategory.ATTRIBUTES)
		{
			attributeIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		}
		ItemMeta attributeMeta = attributeIcon.getItemMeta();
		attributeMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
		attributeMeta.setDisplayName(Utils.getColor("#ffdd00") + "Base Attribute Distribution");
		attributeMeta.setLore(Arrays.asList(Utils.getColor("#ffec78") + "Click to view the distribution", Utils.getColor("#ffec78") + "of your attributes that you will", Utils.getColor("#ffec78") + "gain as you level this class.", "", ChatColor.GRAY + "Each class gains different kinds of attributes", ChatColor.GRAY + "as they level based on the innate role and", ChatColor.GRAY + "needs of the class. However, you will gain", ChatColor.GRAY + "your own allocatable points to put into", ChatColor.GRAY + "attributes as you level."));
		attributeIcon.setItemMeta(attributeMeta);
		MenuItem attributeItem = new MenuItem(attributeIcon);
		attributeItem.setAction(new CodeSnip() {

			@Override
			public void run() 
			{
				setInfoCategory(ClassInfoCategory.ATTRIBUTES);
			}
			
		});
		page.setMenuElement(attributeItem, 31);
		
		
		ItemStack weightIcon = new ItemStack(Material.SADDLE);
		if (mInfoCategory == ClassInfoCategory.WEIGHT)
		{
			weightIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		}
		ItemMeta weightMeta = weightIcon.getItemMeta();
		weightMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
		weightMeta.setDisplayName(Utils.getColor("#ffdd00") + "Weapon & Armor Weight");
		weightMeta.setLore(Arrays.asList(Utils.getColor("#ffec78") + "Click to view information about", Utils.getColor("#ffec78") + "this class's innate Weapon and", Utils.getColor("#ffec78") + "Armor Weight maximum.", "", ChatColor.GRAY + "A class's Weapon and Armor Weight is the", ChatColor.GRAY + "maximum amount of weight they can have", ChatColor.GRAY + "equipped before becoming penalized.", ChatColor.GRAY + "These numbers are built into the class", ChatColor.GRAY + "innately."));
		weightIcon.setItemMeta(weightMeta);
		MenuItem weightItem = new MenuItem(weightIcon);
		weightItem.setAction(new CodeSnip() {

			@Override
			public void run() 
			{
				setInfoCategory(ClassInfoCategory.WEIGHT);
			}
			
		});
		page.setMenuElement(weightItem, 33);
		
		/*
		 * Display information
		 */
		if (mClass != null)
		{
			if (mInfoCategory == ClassInfoCategory.WEAPONS)
			{
				// Weapon cards start at slot 38 and skip a slot between each, so three weapons
				// land on 38, 40 and 42.
				slot = 38;
				for (WeaponType weapon : mClass.getWeapons())
				{
					lore.clear();
					ItemStack item = new ItemStack(weapon.getIcon());
					ItemMeta meta = item.getItemMeta();
					meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
					meta.setDisplayName(Constants.WEAPON_ABILITY_MENU_COLOR + "Weapon Specialization - " + weapon.getName() + "s");
					lore.add(Utils.getColor("#b340ed") + mClass.getName() + " Specialization: " + Utils.getColor("#b76bff") + mClass.getSpecializationName(weapon));
					lore.add("");
					
					for (String str : Utils.getSplitLore(weapon.getDescription(), 25))
						lore.add(ChatColor.GRAY + str);
					
					meta.setLore(lore);
					item.setItemMeta(meta);
					MenuItem menuItem = new MenuItem(item);
					
					page.setMenuElement(menuItem, slot);
					slot += 2;
				}
			}
			else if (mInfoCategory == ClassInfoCategory.ATTRIBUTES)
			{
				// Attribute cards sit side by side starting at slot 37 in the row that has slots
				// 37 to 43.
				slot = 37;
				for (AttributeStat attribute : AttributeStat.values())
				{
					lore.clear();
					ItemStack item = new ItemStack(attribute.getIcon());
					// The stack size shows the distribution as a whole percentage, cut short by
					// the int cast. For example, 0.25 gives 25 items.
					item.setAmount((int) (mClass.getAttributeDistribution(attribute) * 100));
					ItemMeta meta = item.getItemMeta();
					meta.setUnbreakable(true);
					meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);
					meta.setDisplayName(attribute.getColor() + attribute.getSymbol() + " " + attribute.getName() + " Distribution");
					
					// Builds one sentence listing what the attribute boosts. Each word of a stat
					// name gets the sub colour and a space after it. Multipliers drop trailing
					// zeros, so 2.0 shows as "2". Before the last booster the code adds ", and
					// your ". With boosters A (0.5, addon "%") and B (2.0), the result reads "A by
					// 0.5%, and your B by 2".
					String boosters = "";
					AttributeBooster[] boosterArray = attribute.getBoosters();
					for (int i = 0; i < boosterArray.length; i++)
					{
						AttributeBooster booster = boosterArray[i];
						String[] coloredStat = booster.mStatBoosted.getName().split(" ");
						String name = "";
						for (int j = 0; j < coloredStat.length; j++)
							name += attribute.getSubColor() + coloredStat[j] + " ";
						
						boosters += attribute.getSubColor() + name + ChatColor.GRAY + "by " + attribute.getSubColor() + new BigDecimal(Double.toString(booster.mMultiplier)).stripTrailingZeros().toPlainString() + booster.mStatBoosted.getAddon();
						if (i + 1 < boosterArray.length)
						{
							boosters += ChatColor.GRAY + ", ";
							if (i + 2 >= boosterArray.length)
								boosters += "and your ";
						}
					}
					
					// The sentence is wrapped at a width of 60, because the booster list can be
					// long.
					for (String str : Utils.getSplitLore("Increases your " + boosters + ChatColor.GRAY + " every point.", 60))
						lore.add(ChatColor.GRAY + str);
					
					lore.add("");
					// Shows the same truncated percentage as the stack size above.
					lore.add(" " + attribute.getColor() + (int)(mClass.getAttributeDistribution(attribute) * 100) + "%" + attribute.getSubColor() + " " + attribute.getName() + " Distribution");
					lore.add("");
					
					meta.setLore(lore);
					item.setItemMeta(meta);
					
					MenuItem menuItem = new MenuItem(item);
					page.setMenuElement(menuItem, slot);
					slot++;
				}
			}
			else if (mInfoCategory == ClassInfoCategory.WEIGHT)
			{
				// Weapon weight goes in slot 39 and armor weight in slot 41, one on each side of
				// the attribute button's column.
				ItemStack wepWeightIcon = new ItemStack(Material.IRON_SWORD);
				ItemMeta wepWeightMeta = wepWeightIcon.getItemMeta();
				wepWeightMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
				wepWeightMeta.setDisplayName(Constants.WEIGHT_COLOR + "Weapon Weight [" + Constants.WEIGHT_COLOR_LIGHT + mClass.getMaxWeaponWeight() + Constants.WEIGHT_COLOR + "]");
				wepWeightMeta.setLore(Arrays.asList(ChatColor.GRAY + mClass.getName() + "s can wield weapons in their", ChatColor.GRAY + "main-hands and off-hands that", ChatColor.GRAY + "equals up to " + Constants.WEIGHT_COLOR + mClass.getMaxWeaponWeight() + " Weight."));
				wepWeightIcon.setItemMeta(wepWeightMeta);
				MenuItem wepWeightItem = new MenuItem(wepWeightIcon);
				page.setMenuElement(wepWeightItem, 39);
				
				ItemStack armWeightIcon = new ItemStack(Material.IRON_CHESTPLATE);
				ItemMeta armWeightMeta = armWeightIcon.getItemMeta();
				armWeightMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
				armWeightMeta.setDisplayName(Constants.WEIGHT_COLOR + "Armor Weight [" + Constants.WEIGHT_COLOR_LIGHT + mClass.getMaxArmorWeight() + Constants.WEIGHT_COLOR + "]");
				armWeightMeta.setLore(Arrays.asList(ChatColor.GRAY + mClass.getName() + "s can equipment armor that", ChatColor.GRAY + "equals up to " + Constants.WEIGHT_COLOR + mClass.getMaxArmorWeight() + " Weight."));
				armWeightIcon.setItemMeta(armWeightMeta);
				MenuItem armWeightItem = new MenuItem(armWeightIcon);
				page.setMenuElement(armWeightItem, 41);
			}
		}
		else
		{
			// With no class chosen, gray panes cover slots 28-34 and 37-43, the area the info
			// panel and category buttons use.
			filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
			fillerMeta = filler.getItemMeta();
			fillerMeta.setDisplayName(org.bukkit.ChatColor.RED + "");
			filler.setItemMeta(fillerMeta);
			page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][]
					{
						{false,  false,  false , false , false , false , false , false,  false},
						{false,  false, false , false, false, false, false, false,  false},
						{false,  false,  false , false , false , false , false, false,  false},
						{false,  true, true , true, true, true, true, true,  false},
						{false,  true, true , true, true, true, true, true,  false},
						{false,  false,  false , false , false , false , false, false,  false},
					}
			);
		}
		
		/*
		 * Back item at the end
		 */
		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {

			@Override
			public void run() 
			{
				openCharacterMenu();
			}
			
		});
		
		// size minus 5 is slot 49 on a 54-slot page, the middle of the bottom row, and this
		// replaces the black filler there.
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		page.displayShop();
	}
	
	/**
	 * Switching category only works once a class is chosen. It plays a page-turn sound and then
	 * rebuilds the page so the new panel appears.
	 */
	private void setInfoCategory(ClassInfoCategory category)
	{
		if (mClass == null)
			return;
		
		mInfoCategory = category;
		mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
		openClassMenu();
	}
	
}
