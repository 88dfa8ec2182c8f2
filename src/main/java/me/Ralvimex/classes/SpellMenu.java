/*
 * Builds the chest-style menus through which a player learns, upgrades and unlearns abilities and
 * binds learned ones to weapon palette slots. openMainMenu is the entry point. It links to
 * openAbilitiesMenu for the class, weapon and class-weapon skill lists, and to openPalettes, which
 * leads on to openWeaponPalette and then pickAbility. Each screen is a new MenuPage filled with
 * decoration panes and MenuItems. Their CodeSnip actions change the shared PlayerData (point
 * balances, the ability collection and the palette arrays), then reopen a screen so it is redrawn
 * from the new state. Each screen passes an OnBack callback to the next, so Exit walks back along
 * the same chain.
 */
package me.Ralvimex.classes;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityCollection;
import me.Ralvimex.abilities.core.AbilityManager;
import me.Ralvimex.abilities.core.AbilityPalette;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds only static methods and keeps no state between calls. Everything a click needs is captured
 * by the anonymous actions at the moment the page is built.
 */
public class SpellMenu {

	/**
	 * Callback receiving the spell chosen from a menu
	 * The chosen spell can be null to remove a binding
	 */
	interface OnSpellChoose {
		/**
		 * Called by pickAbility, with null when Clear Binding is pressed. It is also called by the
		 * learn, unlearn and upgrade actions in the ability menus, which pass the clicked ability;
		 * there the callbacks in openAbilitiesMenu ignore the argument and only redraw the page.
		 */
		void onChoose(Ability chosenSpell);
	}

	/**
	 * Run by the Exit buttons. openMainMenu, openPalettes and openWeaponPalette close the
	 * inventory when it is null, while openAbilitiesMenu calls it directly and so needs a non-null
	 * one.
	 */
	public interface OnBack {
		void onBack();
	}

	/**
	 * Puts all given abilities into the menu into a 3x4 square and creates upgrade items too if needed
	 *
	 * @param plugin - the plugin instance
	 * @param data - the PlayerData to modify/view
	 * @param page - The MenuPage to put in the elements
	 * @param abils - A list of all abilities that need to be addressed
	 * @param index - The index in the ability list to start addressing from
	 * @param mirror - Whether or not to mirror this square to the right side for class abilities
	 *
	 * @return The index the list was on once all elements were finished
	 */
	private static int populateAbilitySquare(Core plugin, PlayerData data, MenuPage page, List<Ability> abils, int index, boolean mirror, OnSpellChoose onChoose) {

		// Walks the list from index and gives each entry one row. The ability book goes in column
		// 0 of rows 2 to 5 (slots 18, 27, 36, 45) and its upgrades go to its right, so at most
		// four entries are consumed per call. With mirror set, every slot is passed through
		// Utils.getMirrorSlot instead.
		Player player = data.mPlayer;
		AbilityCollection abilities = data.mAbilities;
		AbilityManager abManager = plugin.mAbilityManager;
		// One lore list is reused for the book and for each upgrade pane, and it is cleared before
		// each is built so lines don't carry over.
		List<String> lore = new ArrayList<>();

		// i advances by 9 on every pass, including for entries skipped below, so a hidden ability
		// leaves its row empty and still counts toward the four. For example, with index 0 and the
		// second entry hidden, rows 18, 36 and 45 are filled and 4 is returned.
		for (int i = 18; i < 54 && index < abils.size(); i += 9) {
			lore.clear();
			// An entry is shown only if its mUnlocked flag is set or the player's collection
			// returns it from getUnlocked; otherwise only index moves on.
			Ability ab = abils.get(index);

			// If the ability can be unlocked or the player already has it
			if (ab.mUnlocked || abilities.getUnlocked(ab) != null) {

				// Info about the ability
				Ability pAbil = abilities.getAbility(ab.mId);
				// owned and pAbil are fixed when the page is built and captured by the click
				// actions. Each action ends by calling onChoose, which rebuilds the page so these
				// values are read again.
				boolean owned = pAbil != null; // Check if the player has the ability after getUnlocked() is checked
				// An owned ability shows as an enchanted book, an unowned one as a plain book.
				ItemStack item = new ItemStack(owned ? Material.ENCHANTED_BOOK : Material.BOOK);
				ItemMeta meta = item.getItemMeta();

				// Set the name of the item and icon
				if (ab.mShortName != null) {
					meta.setDisplayName(Utils.getColor("#00a2ff") + ab.mName +
							Utils.getColor("#7acfff") + " [" +
							ab.mShortName + "]" + (owned ? Utils.getColor("#00ff66") + " [Unlocked]" : ""));
				} else {
					meta.setDisplayName(Utils.getColor("#00a2ff") + ab.mName + (owned ? Utils.getColor("#00ff66") + " [Unlocked]" : ""));
				}

				// Add description to item
				for (String str : Utils.getSplitLore(ab.mDescription, 25))
					lore.add(Utils.getColor("#a6deff") + str);

				// The optional note is split into 25-character-wide lines under a blank separator,
				// in gray.
				if (ab.mNote != null) {
					lore.add("");
					for (String str : Utils.getSplitLore("Note: " + ab.mNote, 25)) {
						lore.add(Utils.getColor("#9e9e9e") + str);
					}
				}

				// The cooldown is printed divided by 20 with an s suffix, so 100 shows as 5s. The
				// cooldown and mana lines appear only when their values are positive, while the
				// point cost line is always shown.
				lore.add("");
				// Add other info (cooldown/manacost)
				if (ab.mCooldown > 0)
					lore.add(Utils.getColor("#00ff66") + "Cooldown: " + Utils.getColor("#ff802b") + ab.mCooldown / 20 + "s");
				if (ab.mManaCost > 0)
					lore.add(Utils.getColor("#00ff66") + "Mana Cost: " + Utils.getColor("#00ddff") + ab.mManaCost);
				lore.add(Utils.getColor("#db4d00") + "Point Cost: " + Utils.getColor("#ffb300") + ab.mPointCost);
				if (ab.mLore != null) {
					for (String str : Utils.getSplitLore(ab.mLore, 25)) {
						lore.add(Utils.getColor("#ff9b29") + str);
					}
				}

				// Only owned abilities get the unlearn hint, matching the right-click branch that
				// acts only when owned.
				if (owned) {
					lore.add("");
					lore.add(ChatColor.RED + "Right click to unlearn and regain points");
				}

				// Set item info
				meta.setLore(lore);
				item.setItemMeta(meta);

				// Create menu object and set action for clicking
				MenuItem menuItem = new MenuItem(item);
				// Left and shift-left clicks learn and right and shift-right clicks unlearn; any
				// other click type does nothing.
				menuItem.setAction(new CodeSnip() {
					@Override
					public void run(ClickType type) {
						if (type == ClickType.LEFT || type == ClickType.SHIFT_LEFT) {
							if (!owned) {
								// An ability with no class spends weapon points and one with a
								// class spends class points. The same split is used for the refund
								// and the upgrade costs below.
								if (ab.mClass == null) {
									if (data.mWeaponPoints < ab.mPointCost) {
										player.sendMessage(ChatColor.RED + "You do not have enough Weapon Points!");
										return;
									}
								} else {
									if (data.mClassPoints < ab.mPointCost) {
										player.sendMessage(ChatColor.RED + "You do not have enough Class Points!");
										return;
									}
								}

								// Adds the clicked ability as a new object
								Ability add = abManager.getAbility(ab.mId, player);
								AbilityLearnEvent event = new AbilityLearnEvent(player, add);
								Bukkit.getPluginManager().callEvent(event);
								if (!event.isCancelled()) {
									add.refreshAbilityProperties();
									abilities.addAbility(add);
									player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 0.85f);
									player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 0.9f);
									player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1f);
									// Points are taken only after the ability has been added, on
									// the same balance that was checked above.
									if (ab.mClass != null)
										data.mClassPoints -= ab.mPointCost;
									else
										data.mWeaponPoints -= ab.mPointCost;

									// Passes the listed ability, not the new instance; the
									// caller's callback only reopens the page.
									onChoose.onChoose(ab);
								}
							} else {
								player.sendMessage(ChatColor.DARK_RED + "You already have that ability unlocked!");
							}
						} else if (type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT) {
							// A right click on an ability the player doesn't own does nothing.
							if (owned) {
								player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 0.75f);
								player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.75f);

								// Give points back
								if (ab.mClass != null)
									data.mClassPoints += pAbil.getTotalCost();
								else
									data.mWeaponPoints += pAbil.getTotalCost();

								// The refund above is read from getTotalCost before the upgrade
								// level is reset to 0 here, so it uses the level the player had.
								// The instance is then refreshed and removed from the collection.
								pAbil.mUpgradeLevel = 0;
								pAbil.refreshAbilityProperties();
								abilities.removeAbility(pAbil);

								// Remove ability from the palettes
								if (pAbil.mWeapon != null) {
									// pickAbility offers a weapon-bound ability only for its own
									// weapon, so only that weapon's palette is searched. The index
									// check skips the clear when getIndex reports it isn't bound.
									int index = data.getWeaponPalette(pAbil.mWeapon).getIndex(pAbil);
									if (index >= 0) {
										data.getWeaponPalette(pAbil.mWeapon).mAbilities[index] = null;
									}
								} else {
									// An ability with no weapon may be bound on any palette, so
									// every palette is searched and each slot holding it is
									// cleared.
									for (AbilityPalette palette : data.getWeaponPalettes().values()) {
										int index = palette.getIndex(pAbil);
										if (index >= 0) {
											palette.mAbilities[index] = null;
										}
									}
								}

								onChoose.onChoose(ab);
							}
						}
					}
				});

				// If the ability has upgrades, it needs to add them into the squares
				if (ab.getUpgrades() != null) {
					// upLevel is the number of upgrades already bought; an unowned ability counts
					// as 0.
					int upLevel = owned ? pAbil.mUpgradeLevel : 0;
					List<AbilityUpgrade.AbilityUpgradeInfo> upgrades = ab.getUpgrades().getUpgrades();
					// Upgrade j is level j + 1 and sits that many columns to the right of the
					// book.
					for (int j = 0; j < upgrades.size(); j++) {
						AbilityUpgrade.AbilityUpgradeInfo upgrade = upgrades.get(j);
						int level = j + 1;

						// Creates upgrade item
						Material mat = Material.LIME_STAINED_GLASS_PANE;
						if (owned) {
							if (upLevel < level) {
								if (upLevel + 1 == level && ((ab.mClass == null && data.mWeaponPoints >= upgrade.mPoints) || (ab.mClass != null && data.mClassPoints >= upgrade.mPoints)))
									mat = Material.YELLOW_STAINED_GLASS_PANE;
								else
									mat = Material.RED_STAINED_GLASS_PANE;
							}
						} else {
							mat = Material.RED_STAINED_GLASS_PANE;
						}
						// The stack size equals the level, so the pane count shows which upgrade
						// it is.
						ItemStack upgradeItem = new ItemStack(mat, level);
						ItemMeta upgradeMeta = upgradeItem.getItemMeta();
						upgradeMeta.setDisplayName(Utils.getColor("#47ff57") + "Upgrade " + Utils.toRoman(level));

						lore.clear();
						for (String str : Utils.getSplitLore(upgrade.mDescription, 25))
							lore.add(Utils.getColor("#94ff9d") + str);
						lore.add("");
						lore.add(Utils.getColor("#db4d00") + "Point Cost: " + Utils.getColor("#ffb300") + upgrade.mPoints);
						upgradeMeta.setLore(lore);
						upgradeItem.setItemMeta(upgradeMeta);

						// This action uses the no-argument run, so it doesn't look at the click
						// type and any click tries the purchase.
						MenuItem upgradeMenuItem = new MenuItem(upgradeItem);

						// Sets what happens when the upgrade is clicked
						upgradeMenuItem.setAction(new CodeSnip() {
							@Override
							public void run() {
								if (owned) {
									// Only the next level, upLevel + 1, can be bought. At upLevel
									// 1, level 2 is checked for points, level 3 gets the
									// higher-skill message and level 1 falls through to already
									// owned.
									if (upLevel < level) {
										if (upLevel + 1 == level) {
											if ((ab.mClass == null && data.mWeaponPoints < upgrade.mPoints)) {
												player.sendMessage(ChatColor.RED + "You do not have enough Weapon Points!");
												return;
											} else if (ab.mClass != null && data.mClassPoints < upgrade.mPoints) {
												player.sendMessage(ChatColor.RED + "You do not have enough Class Points!");
												return;
											}
										} else {
											player.sendMessage(ChatColor.RED + "You need to upgrade this skill higher before learning this one!");
											return;
										}

										// The level is raised and the properties refreshed before
										// the points are taken. A later unlearn refunds whatever
										// getTotalCost reports for this instance.
										pAbil.mUpgradeLevel++;
										pAbil.refreshAbilityProperties();

										player.sendMessage(ChatColor.GREEN + "Successfully upgraded!");
										player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 0.85f);
										player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 0.9f);
										player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1f);
										if (ab.mClass != null)
											data.mClassPoints -= upgrade.mPoints;
										else
											data.mWeaponPoints -= upgrade.mPoints;

										onChoose.onChoose(ab);
									} else {
										player.sendMessage(ChatColor.RED + "You already own this upgrade!");
									}
								} else {
									player.sendMessage(ChatColor.RED + "You do not own this skill!");
								}
							}
						});

						// Placed level slots after the book's slot, i.e. in the same row.
						if (!mirror)
							page.setMenuElement(upgradeMenuItem, i + level);
						else
							page.setMenuElement(upgradeMenuItem, Utils.getMirrorSlot(i + level));
					}
				}

				// The book is placed after its upgrade panes, in column 0 of the row, mirrored
				// when requested.
				if (!mirror)
					page.setMenuElement(menuItem, i);
				else
					page.setMenuElement(menuItem, Utils.getMirrorSlot(i));

				// index moves on in both branches, so the returned value counts hidden entries
				// too.
				index++;
			} else {
				index++;
			}
		}

		// The next unprocessed list position; it equals abils.size() once the list is exhausted.
		return index;
	}

	/**
	 * Opens the Ability main menu for the player
	 * @param plugin
	 * @param player
	 */
	public static void openMainMenu(Core plugin, Player player, OnBack onBack) {
		// Built fresh on each call, so reopening it after a change shows the current skills.
		MenuPage page = new MenuPage(player, "Abilities Main Menu", 54);
		// The player's data is looked up by UUID; learned skills and the class come from it.
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		AbilityManager abManager = plugin.mAbilityManager;
		// The player's class decides which weapon buttons appear and which class skills are
		// listed.
		ClassType type = data.mClass;

		// Design decoration
		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		// Each Boolean grid has 6 rows of 9 cells, one per slot of the 54-slot page, and marks
		// where this pane goes. Every colour is laid down by its own grid.
		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{true,  true,  false, false, false, false, false, true,  true},
																		{true,  true,  true,  true,  false, true,  true,  true,  true},
																		{false, false, false, false, true,  false, false, false, false},
																		{false, false, false, false, true,  false, false, false, false},
																		{false, false, false, false, true,  false, false, false, false},
																		{false, false, false, false, true,  false, false, false, false}});

		empty = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{false, false, false, false,false, false, false, false, false},
																		{false, false, false, false,false, false, false, false, false},
																		{true,  true,  false, false,false, false, false, false, false},
																		{false, false, false, false,false, false, false, false, false},
																		{false, false, true,  true, false, false, false, false, false},
																		{false, false, false, false,false, false, false, false, false}});

		empty = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{false, false, false, false,false, false, false, false, false},
																		{false, false, false, false,false, false, false, false, false},
																		{false, false, true,  false,false, false, false, false, false},
																		{false, false, false, true, false, false, false, false, false},
																		{true,  true,  false, false,false, false, false, false, false},
																		{false, false, false, false,false, false, false, false, false}});

		empty = new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{false, false, false, false, false, false, false, false, false},
																		{false, false, false, false, false, false, false, false, false},
																		{false, false, false, false, false, false, false, true,  true},
																		{false, false, false, false, false, false, false, false, false},
																		{false, false, false, false, false, true,  true,  false, false},
																		{false, false, false, false, false, false, false, false, false}});

		empty = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{false, false, false, false, false, false, false, false, false},
																		{false, false, false, false, false, false, false, false, false},
																		{false, false, false, false, false, false, true,  false, false},
																		{false, false, false, false, false, true,  false, false, false},
																		{false, false, false, false, false, false, false, true,  true},
																		{false, false, false, false, false, false, false, false, false}});

		empty = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty),
				new Boolean[][]{{false, true,  true,  true,  true,  true,  true,  true,  false},
								{false, false, false, false, false, false, false, false, false},
								{false, false, false, false, false, false, false, false, false},
								{false, false, false, false, false, false, false, false, false},
								{false, false, false, false, false, false, false, false, false},
								{true,  true,  true,  true,  false, true,  true,  true,  true}});

		// Shared by every button's lore and cleared before each is built.
		List<String> lore = new ArrayList<>();

		// Exit button: goes back if possible, otherwise closes the inventory
		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// With no back callback, Exit just closes the inventory.
				if (onBack != null) {
					onBack.onBack();
				} else {
					player.closeInventory();
				}
			}
		});

		// Exit sits in the middle of the second row.
		page.setMenuElement(backItem, 13);

		// Class abilities button
		List<Ability> classAbils = data.mAbilities.filterAbilities(type, null);
		ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);

		ItemMeta meta1 = item.getItemMeta();
		meta1.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
		meta1.setDisplayName(Utils.getColor("#b76bff") + "Core " + type.getName() + " Skills Menu");
		for (String str : Utils.getSplitLore("Click to open the Core " + type.getName() + " Skills Menu, where you can " +
				"learn their skills to bind on your Weapon Palettes and cast them", 25)) {
			lore.add(ChatColor.WHITE + str);
		}
		lore.add("");
		// With nothing learned, a single gray line replaces the skill list.
		if (classAbils.size() > 0) {
			lore.add(Utils.getColor("#4fad2d") + "Current Skills:");
			for (Ability abil : classAbils) {
				String info = " ";
				// The level is shown one higher than mUpgradeLevel, so an ability with no upgrades
				// bought reads Lv. I.
				String roman = Utils.toRoman(abil.mUpgradeLevel + 1);
				if (abil.mShortName != null) {
					info += Utils.getColor("#a6deff") + "[" + Utils.getColor("#c4eaff") + abil.mShortName +
							Utils.getColor("#a6deff") + ", " + Utils.getColor("#7acfff") + "Lv. " + roman + Utils.getColor("#a6deff") + "]";
				} else {
					info += Utils.getColor("#a6deff") + "[" + Utils.getColor("#7acfff") + "Lv. " + roman + Utils.getColor("#a6deff") + "]";
				}
				lore.add(Utils.getColor("#7acfff") + " - " + Utils.getColor("#00a2ff") + abil.mName + info);
			}
		} else {
			lore.add(ChatColor.GRAY + "No abilities learned...");
		}
		meta1.setLore(lore);
		item.setItemMeta(meta1);
		MenuItem menuItem = new MenuItem(item);

		menuItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Passing true makes the sub-menu title show class points. Its back action reopens
				// this menu with the same onBack, so Exit still leads out along the original
				// chain.
				player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
				// Opens the class abilities menu with all available class abilities
				openAbilitiesMenu(plugin, player, abManager.filterAbilities(type, null), 0, "Core " + type.getName() + " Skills",true,() -> {
					openMainMenu(plugin, player, onBack);
					player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
				});
			}
		});

		page.setMenuElement(menuItem, 23);

		// Weapon skill buttons start at slot 33 and move one slot per weapon, each placed through
		// Utils.getMirrorSlot. The class-weapon buttons below reuse the same numbers unmirrored.
		int slot = 33;
		for (WeaponType weapon : type.getWeapons()) {
			lore.clear();
			// Only the player's learned abilities for this weapon with no class are counted.
			List<Ability> classAbils1 = data.mAbilities.filterAbilities(null, weapon);
			item = new ItemStack(weapon.getIcon());
			// The enchantment is hidden by HIDE_ENCHANTS, so it adds only the glint, which marks
			// weapons with learned skills.
			if (classAbils1.size() > 0)
				item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);

			meta1 = item.getItemMeta();
			meta1.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
			meta1.setDisplayName(Utils.getColor("#7acfff") + weapon.getName() + " Skills Menu");
			for (String str : Utils.getSplitLore("Click to open the " + weapon.getName() + " Skills Menu, where you can " +
					"learn their skills to bind on your Weapon Palettes and cast them", 25)) {
				lore.add(ChatColor.WHITE + str);
			}
			lore.add("");
			if (classAbils1.size() > 0) {
				lore.add(Utils.getColor("#4fad2d") + "Current Skills:");
				for (Ability abil : classAbils1) {
					String info = " ";
					String roman = Utils.toRoman(abil.mUpgradeLevel + 1);
					if (abil.mShortName != null) {
						info += Utils.getColor("#a6deff") + "[" + Utils.getColor("#c4eaff") + abil.mShortName +
								Utils.getColor("#a6deff") + ", " + Utils.getColor("#7acfff") + "Lv. " + roman + Utils.getColor("#a6deff") + "]";
					} else {
						info += Utils.getColor("#a6deff") + "[" + Utils.getColor("#7acfff") + "Lv. " + roman + Utils.getColor("#a6deff") + "]";
					}
					lore.add(Utils.getColor("#7acfff") + " - " + Utils.getColor("#00a2ff") + abil.mName + info);
				}
			} else {
				lore.add(ChatColor.GRAY + "No abilities learned...");
			}
			meta1.setLore(lore);
			item.setItemMeta(meta1);
			MenuItem menuItem1 = new MenuItem(item);

			menuItem1.setAction(new CodeSnip() {
				@Override
				public void run() {
					// Passing false makes the sub-menu title show weapon points, matching how
					// classless abilities are paid for.
					player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
					// Opens the abilities menu with only weapon type abilities
					openAbilitiesMenu(plugin, player, abManager.filterAbilities(null, weapon), 0, weapon.getName() + " Skills",false,() -> {
						openMainMenu(plugin, player, onBack);
						player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
					});
				}
			});

			page.setMenuElement(menuItem1, Utils.getMirrorSlot(slot));
			slot++;
		}

		// Reset so the class-weapon buttons start at the same slot number as the weapon buttons.
		slot = 33;
		for (WeaponType weapon : type.getWeapons()) {
			lore.clear();
			// Filters on both the class and the weapon, so only abilities tied to this pairing are
			// listed.
			List<Ability> classAbils1 = data.mAbilities.filterAbilities(type, weapon);
			item = new ItemStack(weapon.getClassWeaponIcon());
			if (classAbils1.size() > 0)
				item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);

			meta1 = item.getItemMeta();
			meta1.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
			meta1.setDisplayName(Utils.getColor("#b76bff") + weapon.getName() + "-" + type.getName() + " Skills Menu");
			for (String str : Utils.getSplitLore("Click to open the " + weapon.getName() + "-" + type.getName() + " Skills Menu, where you can " +
					"learn their skills to bind on your Weapon Palettes and cast them", 25)) {
				lore.add(ChatColor.WHITE + str);
			}
			lore.add("");
			if (classAbils1.size() > 0) {
				lore.add(Utils.getColor("#4fad2d") + "Current Skills:");
				for (Ability abil : classAbils1) {
					String info = " ";
					String roman = Utils.toRoman(abil.mUpgradeLevel + 1);
					if (abil.mShortName != null) {
						info += Utils.getColor("#a6deff") + "[" + Utils.getColor("#c4eaff") + abil.mShortName +
								Utils.getColor("#a6deff") + ", " + Utils.getColor("#7acfff") + "Lv. " + roman + Utils.getColor("#a6deff") + "]";
					} else {
						info += Utils.getColor("#a6deff") + "[" + Utils.getColor("#7acfff") + "Lv. " + roman + Utils.getColor("#a6deff") + "]";
					}
					lore.add(Utils.getColor("#7acfff") + " - " + Utils.getColor("#00a2ff") + abil.mName + info);
				}
			} else {
				lore.add(ChatColor.GRAY + "No abilities learned...");
			}
			meta1.setLore(lore);
			item.setItemMeta(meta1);
			MenuItem menuItem1 = new MenuItem(item);

			menuItem1.setAction(new CodeSnip() {
				@Override
				public void run() {
					player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
					// Opens the abilities menu with the class abilities of this weapon type
					openAbilitiesMenu(plugin, player, abManager.filterAbilities(type, weapon), 0, weapon.getName() + "-" + type.getName() + " Skills",true,() -> {
						openMainMenu(plugin, player, onBack);
						player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
					});
				}
			});

			page.setMenuElement(menuItem1, slot);
			slot++;
		}

		// Cleared because the weapon loops above left their last lore in the list.
		lore.clear();
		// Opens the weapon palettes, where abilities are bound for casting
		item = new ItemStack(Material.WRITABLE_BOOK);

		meta1 = item.getItemMeta();
		meta1.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
		meta1.setDisplayName(Utils.getColor("#b76bff") + "Weapon Ability Palettes Menu");
		for (String str : Utils.getSplitLore("Click to open the the Weapon Ability Palettes, where you can select " +
				"a weapon type and bind up to 8 skills onto that type.", 25)) {
			lore.add(ChatColor.WHITE + str);
		}
		meta1.setLore(lore);
		item.setItemMeta(meta1);
		MenuItem menuItem1 = new MenuItem(item);

		menuItem1.setAction(new CodeSnip() {
			@Override
			public void run() {
				// The palette screen gets the data and class directly; its back action rebuilds
				// this menu with the original onBack.
				openPalettes(data, type, () -> {
					openMainMenu(plugin, player, onBack);
					player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
				});
			}
		});

		// The palette button sits at slot 22, between Exit at 13 and the core skills button at 23.
		page.setMenuElement(menuItem1, 22);

		page.displayShop();
	}

	/**
	 * Menu that displays the given abilities so they can be learned, unlearned and upgraded
	 * @param player - Player to open the menu for
	 * @param abilities - abilities to check for displaying
	 * @param index - the index to start at
	 */
	private static void openAbilitiesMenu(Core plugin, Player player, List<Ability> abilities, int index, String title, boolean classPoints, OnBack onBack) {
		// Shows one page of up to eight list entries starting at index: four on the left through
		// populateAbilitySquare and the next four on the mirrored side. The title carries the
		// class or weapon point balance as it was when the page was built.
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		MenuPage page = new MenuPage(player, title + " [" + (classPoints ? data.mClassPoints : data.mWeaponPoints) + " points]", 54);

		// Design decoration
		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty),new Boolean[][]{{true,  false, false, false, true,  false, false, false, true},
																	   {true,  true,  true,  true,  false, true,  true,  true,  true},
																	   {false, false, false, false, true,  false, false, false, false},
																	   {false, false, false, false, true,  false, false, false, false},
																	   {false, false, false, false, true,  false, false, false, false},
																	   {false, false, false, false, true,  false, false, false, false}});

		// The top border shows class menus in magenta and weapon menus in light blue.
		empty = new ItemStack(classPoints ? Material.MAGENTA_STAINED_GLASS_PANE : Material.LIGHT_BLUE_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);

		page.setMenuElementDiagram(new MenuItem(empty),new Boolean[][]{{false, true,  true,  true,  true,  true,  true,  true,  false},
		                                                              {false, false, false, false, false, false, false, false, false},
		                                                              {false, false, false, false, false, false, false, false, false},
		                                                              {false, false, false, false, false, false, false, false, false},
		                                                              {false, false, false, false, false, false, false, false, false},
		                                                              {false, false, false, false, false, false, false, false, false}});

		// Exit button: goes back to the previous menu
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = back.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		back.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(back);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Called without a null check, so callers must pass a callback; every call in this
				// file passes a lambda.
				onBack.onBack();
			}
		});

		page.setMenuElement(backItem, 13);

		// Displays the previous page and moves back on click if not on first page
		if (index > 0) {
			ItemStack arrow = new ItemStack(Material.ARROW);
			meta = arrow.getItemMeta();
			meta.setDisplayName(ChatColor.YELLOW + "Previous Page");
			arrow.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(arrow);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// A full page consumes exactly eight list entries (four rows per side, hidden
					// ones included), so stepping back 8 returns to the previous page start; for
					// example, 16 goes to 8. The clamp keeps the result at 0 or above.
					int newIndex = index - 8;
					if (newIndex <= 0)
						newIndex = 0;
					player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
					openAbilitiesMenu(plugin, player, abilities, newIndex, title, classPoints, onBack);
				}
			});

			page.setMenuElement(menuItem, 9);
		}

		// Iterates the spells and displays them;
		int newIndex = populateAbilitySquare(plugin, data, page, abilities, index, false, (ability -> {
			// Any learn, unlearn or upgrade reopens this same page at the same start index, which
			// redraws the point balance and the item states.
			openAbilitiesMenu(plugin, player, abilities, index, title, classPoints, onBack);
		}));
		// The right side is filled only if the left side didn't reach the end of the list.
		boolean iterated = newIndex >= abilities.size();

		if (!iterated) {
			newIndex = populateAbilitySquare(plugin, data, page, abilities, newIndex, true, (ability -> {
				openAbilitiesMenu(plugin, player, abilities, index, title, classPoints, onBack);
			}));
		}

		// Displays the next page and moves forward on click if more spells left
		if (newIndex < abilities.size()) {
			// The next arrow appears only when entries remain after both sides. For example, with
			// 20 abilities and a start of 8, entries 8 to 15 are consumed and the arrow opens
			// index 16.
			ItemStack arrow = new ItemStack(Material.ARROW);
			meta = arrow.getItemMeta();
			meta.setDisplayName(ChatColor.YELLOW + "Next Page");
			arrow.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(arrow);
			// Copied into an effectively final local so the anonymous action can capture it, since
			// newIndex was reassigned above.
			int nextIndex = newIndex;
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
					openAbilitiesMenu(plugin, player, abilities, nextIndex, title, classPoints, onBack);
				}
			});

			page.setMenuElement(menuItem, 17);
		}

		page.displayShop();
	}

	/**
	 * Shows one button per weapon of class cl, each listing what that weapon's palette holds and
	 * opening openWeaponPalette when clicked. Exit calls onBack, or closes the inventory when it
	 * is null.
	 */
	public static void openPalettes(PlayerData data, ClassType cl, OnBack onBack) {
		Player player = data.mPlayer;

		MenuPage page = new MenuPage(player, "Weapon Palette Menus", 27);

		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);
		// The first grid marks all 27 slots black and the second marks the outer columns light
		// blue; the buttons are then set over slots in the middle row.
		page.setMenuElementDiagram(new MenuItem(empty),
				new Boolean[][]	{{true, true, true, true, true, true, true, true, true},
								 {true, true, true, true, true, true, true, true, true},
								 {true, true, true, true, true, true, true, true, true}});

		empty = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);
		page.setMenuElementDiagram(new MenuItem(empty),
				new Boolean[][]	{{true, false, false, false, false, false, false, false, true},
								 {true, false, false, false, false, false, false, false, true},
								 {true, false, false, false, false, false, false, false, true}});

		List<String> lore = new ArrayList<>();
		// Weapon buttons go at 11, 13, 15 and onward, two slots apart.
		int slot = 11;
		for (WeaponType weapon : cl.getWeapons()) {
			lore.clear();
			Ability[] palette = data.getWeaponPalette(weapon).mAbilities;
			ItemStack item = new ItemStack(weapon.getIcon());
			List<Ability> validAbils = new ArrayList<>();
			// Only non-empty palette slots count; any one of them gives the weapon icon its glint.
			for (Ability ability : palette) {
				if (ability != null)
					validAbils.add(ability);
			}

			if (validAbils.size() > 0)
				item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);

			ItemMeta meta1 = item.getItemMeta();
			meta1.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
			meta1.setDisplayName(Utils.getColor("#7acfff") + "Edit " + weapon.getName() + " Skills Palette");
			for (String str : Utils.getSplitLore("Click to edit your " + weapon.getName() + " Skills Palette, where you bind " +
					"Class/Weapon Skills to the weapon type and cast them.", 25)) {
				lore.add(ChatColor.WHITE + str);
			}
			lore.add("");
			lore.add(Utils.getColor("#4fad2d") + "Current Assignments:");
			lore.add("");
			boolean space = false;
			// Entries 0 to 3 are labelled with the trigger of the same index, and entries from 4
			// up with Shift plus the trigger of index i - 4, so entry 5 uses trigger 1. One blank
			// line goes before the first shifted entry.
			for (int i = 0; i < palette.length; i++) {
				Ability abil = palette[i];
				String title = ChatColor.WHITE + "";
				if (i > 3) {
					if (!space) {
						space = true;
						lore.add("");
					}
					title += "Shift + " + AbilityTrigger.getAbilityTrigger(i - 4).getInputName() + ": ";
				}
				else {
					title += AbilityTrigger.getAbilityTrigger(i).getInputName() + ": ";
				}
				if (abil != null) {
					if (abil.mShortName != null)
						title += Utils.getColor("#7acfff") + abil.mName + Utils.getColor("#c4eaff") + " [" + abil.mShortName + "]";
					else
						title += Utils.getColor("#7acfff") + abil.mName;
				} else {
					title += ChatColor.GRAY + "None...";
				}
				lore.add("  " + title);
			}
			meta1.setLore(lore);
			item.setItemMeta(meta1);
			MenuItem menuItem = new MenuItem(item);

			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// Back from the weapon palette rebuilds this screen with the same class and
					// onBack.
					openWeaponPalette(data, weapon, () -> {
						openPalettes(data, cl, onBack);
					});
				}
			});

			page.setMenuElement(menuItem, slot);
			slot += 2;
		}

		//Exit button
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
					player.closeInventory();
				}
			}
		});

		page.setMenuElement(backItem, 22);

		page.displayShop();
	}

	/**
	 * Edits the eight slots of one weapon's palette. Each slot button opens pickAbility, and the
	 * ability chosen there is written straight into the palette's mAbilities array. The plain
	 * triggers fill one row and their Sneak variants a lower row, with Exit at slot 4 calling
	 * onBack, or closing the inventory when it is null.
	 */
	public static void openWeaponPalette(PlayerData data, WeaponType weaponType, OnBack onBack) {
		Player player = data.mPlayer;
		AbilityPalette palette = data.getWeaponPalette(weaponType);

		MenuPage page = new MenuPage(player, weaponType.getName() + " Skill Palette Menu", 54);

		// Design decoration
		ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);
		page.setMenuElementDiagram(new MenuItem(empty),
				new Boolean[][]{{true,  true,  false, false, true,  false, false, true,  true},
								{true,  true,  true,  true,  true,  true,  true,  true,  true},
								{true,  false, false, false, true,  false, false, false, true},
								{true,  false, false, false, true,  false, false, false, true},
								{true,  false, false, false, true,  false, false, false, true},
								{true,  true,  true,  true,  true,  true,  true,  true,  true}});
		empty = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
		meta = empty.getItemMeta();
		meta.setDisplayName(ChatColor.BLACK + "");
		empty.setItemMeta(meta);
		page.setMenuElementDiagram(new MenuItem(empty),
				new Boolean[][]{{false, false, false, false, false, false, false, false, false},
								{false, false, false, false, false, false, false, false, false},
								{false, false, false, false, false, false, false, false, false},
								{false, true,  true,  true,  true,  true,  true,  true,  false},
								{false, false, false, false, false, false, false, false, false},
								{false, false, false, false, false, false, false, false, false}});

		List<String> lore = new ArrayList<>();
		boolean shiftSection = false;
		int slot = 19;
		// Fixed at eight entries, so the palette array must hold at least eight. Entries 0 to 3 go
		// in row 2 at 19, 21, 23 and 25; entries 4 to 7 go in row 4 at 37, 39, 41 and 43.
		for (int i = 0; i < 8; i++) {
			lore.clear();
			Ability ability = palette.mAbilities[i];

			// Maps both halves onto triggers 0 to 3; i = 6 gives index 2 with shift set.
			int index = i - (i > 3 ? 4 : 0);
			boolean shift = i > 3;
			// The first shifted entry moves the cursor down to row 4, once only.
			if (!shiftSection && shift) {
				shiftSection = true;
				slot = 37;
			}

			AbilityTrigger trigger = AbilityTrigger.getAbilityTrigger(index);

			ItemStack item = new ItemStack(ability != null ? Material.ENCHANTED_BOOK : Material.WRITABLE_BOOK);
			ItemMeta meta1 = item.getItemMeta();
			meta1.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			if (shift)
				meta1.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + "Sneak + " + trigger.getInputName() + Utils.getColor("#00a2ff") + " Ability");
			else
				meta1.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + trigger.getInputName() + Utils.getColor("#00a2ff") + " Ability");

			if (ability == null) {
				lore.add(Utils.getColor("#ff6e6e") + "  No ability bound!");
			} else {
				String addon = "";
				// The numeral here is the raw upgrade level and is left out at 0, unlike the main
				// menu's Lv. count, which adds one.
				if (ability.mUpgradeLevel > 0) {
					addon = " " + Utils.toRoman(ability.mUpgradeLevel);
				}
				lore.add(Utils.getColor("#00ff66") + "  Ability Bound: " + Utils.getColor("#d885ff") + ability.mName + addon);
			}
			lore.add("");
			lore.add(ChatColor.WHITE + "  To cast this Ability Slot [w/ " + weaponType.getName() + "]:");
			lore.add(Utils.getColor("#8fd2ff") + "  Swap Key [F]" + Utils.getColor("#00a2ff") + " + " + (shift ? Utils.getColor("#8fd2ff") + "Sneak" + Utils.getColor("#00a2ff") + " + " : "") + Utils.getColor("#8fd2ff") + trigger.getInputName());

			meta1.setLore(lore);
			item.setItemMeta(meta1);
			MenuItem menuItem = new MenuItem(item);

			// Copied into an effectively final local because the loop variable can't be captured
			// by the anonymous action.
			int finalI = i;
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// The choice list is filtered by the player's current class from data.mClass
					// and by this weapon, and its title repeats this slot's trigger.
					pickAbility(data, weaponType, data.mClass, "Bind " + (shift ? "Sneak + " : "") + trigger.getInputName() + " Ability", chosenAbility -> {
						// Sets the chosen ability to bind onto that slot
						palette.mAbilities[finalI] = chosenAbility;
						openWeaponPalette(data, weaponType, onBack);
						AbilityBindEvent event = new AbilityBindEvent(player, chosenAbility, trigger, finalI);
						Bukkit.getPluginManager().callEvent(event);
						if (chosenAbility != null) {
							player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 1.25f);
						} else {
							player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 0.75f);
						}
						player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
					});
				}
			});

			page.setMenuElement(menuItem, slot);
			slot += 2;
		}

		//Exit button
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
					player.closeInventory();
				}
			}
		});

		// Exit sits in the top row's center, in the gap left in the black grid.
		page.setMenuElement(backItem, 4);

		page.displayShop();
	}

	/**
	 * Menu that displays the player's castable abilities and allows spell choosing
	 * <br/>
	 * Passes the chosen spell to the given callback
	 * @param data - PlayerData of the player to open the menu for
	 */
	public static void pickAbility(PlayerData data, WeaponType weapon, ClassType cl, String title, OnSpellChoose onChoose) {
		// Offers the player's learned abilities that are castable, belong to cl or to no class,
		// and fit this weapon or no weapon. The choice, or null from Clear Binding, goes to
		// onChoose; this method changes no data itself.
		Player player = data.mPlayer;
		MenuPage page = new MenuPage(player, title, 54);

		AbilityCollection abCollection = data.mAbilities;

		// The whole top row is black panes.
		for (int i = 0; i < 9; i++) {
			ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			ItemMeta meta = empty.getItemMeta();
			meta.setDisplayName(ChatColor.BLACK + "");
			empty.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(empty);
			page.setMenuElement(menuItem, i);
		}

		// Column 4 of rows 2 to 5 (slots 22, 31, 40, 49) is black, dividing the two sides.
		for (int i = 22; i < 50; i += 9) {
			ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			ItemMeta meta = empty.getItemMeta();
			meta.setDisplayName(ChatColor.BLACK + "");
			empty.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(empty);
			page.setMenuElement(menuItem, i);
		}

		// Clears the binding when clicked
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = back.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Clear Binding");
		back.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(back);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				onChoose.onChoose(null);
			}
		});

		page.setMenuElement(backItem, 13);

		// Two cursors both start at 9. Abilities of class cl go on the left at leftSlot, and the
		// rest (classless ones, given the filter) go at the mirror of rightSlot.
		int leftSlot = 9;
		int rightSlot = 9;
		List<String> lore = new ArrayList<>();
		for (Ability abil : abCollection.getAbilities()) {
			// An ability's weapon must equal the given weapon or be null; one tied to another
			// weapon is left out.
			if (abil.mCastable && (abil.mClass == null || abil.mClass == cl) && (abil.mWeapon == weapon || abil.mWeapon == null)) {
				lore.clear();

				ItemStack item = new ItemStack(Material.BOOK);
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(Utils.getColor("#00a2ff") + abil.mName);
				for (String str : Utils.getSplitLore(abil.mDescription, 25))
					lore.add(Utils.getColor("#a6deff") + str);
				// The cooldown and mana lines appear together when either value is positive, so a
				// zero may be printed beside a non-zero one.
				if (abil.mCooldown > 0 || abil.mManaCost > 0) {
					lore.add("");
					lore.add(Utils.getColor("#00ff66") + "Cooldown: " + Utils.getColor("#ff802b") + abil.mCooldown / 20 + "s");
					lore.add(Utils.getColor("#00ff66") + "Mana Cost: " + Utils.getColor("#00ddff") + abil.mManaCost);
				}
				if (abil.getUpgrades() != null) {
					lore.add("");
					// Shown as bought over total, e.g. 1/3 with one of three upgrades bought.
					lore.add(Utils.getColor("#c43100") + "Upgrade Level: " + Utils.getColor("#ffa600") + abil.mUpgradeLevel + "/" + abil.getUpgrades().getUpgrades().size());
				}
				meta.setLore(lore);
				item.setItemMeta(meta);
				MenuItem menuItem = new MenuItem(item);

				menuItem.setAction(new CodeSnip() {
					@Override
					public void run() {
						// Passes the player's own instance from the collection, which is what the
						// palette stores.
						onChoose.onChoose(abil);
					}
				});

				// Each side holds 4 columns; after the 4th column jump to the next row
				if (abil.mClass == cl) {
					page.setMenuElement(menuItem, leftSlot);
					// After filling column 3 the cursor jumps by 5 and then by 1 to column 0 of
					// the next row, e.g. 9, 10, 11, 12, then 18.
					if (leftSlot % 9 == 3)
						leftSlot += 5;
					leftSlot++;
				} else {
					// The right side uses the same column walk on rightSlot, passed through
					// Utils.getMirrorSlot.
					page.setMenuElement(menuItem, Utils.getMirrorSlot(rightSlot));
					if (rightSlot % 9 == 3)
						rightSlot += 5;
					rightSlot++;
				}
			}
		}

		// Shown only after both sides are filled.
		page.displayShop();
	}

}
