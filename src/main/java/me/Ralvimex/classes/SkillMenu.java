/*
 * Builds the chest-inventory menus in which a player learns and unlearns skills and their
 * upgrades, spends class or weapon points, and binds learned skills to weapon palettes.
 * openMainMenu is the entry point. Its buttons open openAbilitiesMenu for the class, weapon or
 * class-weapon skill lists, and openPalettes for binding. Each submenu gets an OnBack callback
 * that rebuilds its parent. openAbilitiesMenu fills its page through populateAbilitySquare, which
 * draws icons with getSkillIcon and attaches click actions that change the shared PlayerData: its
 * ability collection, its two point counters and its weapon palettes. After a change, the page is
 * rebuilt from scratch through a callback rather than patched in place, so what is shown matches
 * the data as of the last rebuild.
 */
package me.Ralvimex.classes;

import java.text.DecimalFormat;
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
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.kyori.adventure.text.Component;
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
 * Holds only static menu builders and two callback interfaces, with no fields, so every page reads
 * PlayerData afresh each time it is built.
 */
public class SkillMenu {

    /**
     * Renders one ability as an item: an enchanted book when the player owns it, a plain book
     * otherwise. The display name has the short name in brackets when one exists. After it comes
     * either a red level requirement when lowLevel is set, or a Learned tag when both ownSkill and
     * displayLearn are set. lowLevel takes priority, so an owned skill above the player's level
     * shows no Learned tag. displayPoints adds the point cost and, for owned skills, the
     * right-click unlearn hint that matches the click action in populateAbilitySquare.
     */
    private static ItemStack getSkillIcon(Ability ability, boolean ownSkill, boolean displayPoints, boolean displayLearn,
                                          boolean lowLevel) {
        List<String> lore = new ArrayList<>();
        ItemStack item = new ItemStack(ownSkill ? Material.ENCHANTED_BOOK : Material.BOOK);
        ItemMeta meta = item.getItemMeta();

        if (ability.getShortName() != null) {
            if (lowLevel) {
                meta.setDisplayName(Utils.getColor("#00a2ff") + ability.mName + Utils.getColor("#7acfff") + " [" + ability.getShortName() + "] " + ChatColor.RED + "[Requires Lvl. " + ability.getLevel() + "]");
            }
            else {
                meta.setDisplayName(Utils.getColor("#00a2ff") + ability.mName + Utils.getColor("#7acfff") + " [" + ability.getShortName() + "]" + (ownSkill && displayLearn ? Utils.getColor("#00ff66") + " [Learned]" : ""));
            }
        }
        else {
            if (lowLevel) {
                meta.setDisplayName(Utils.getColor("#00a2ff") + ability.mName + " " + ChatColor.RED + "[Requires Lvl. " + ability.getLevel() + "]");
            } else {
                meta.setDisplayName(Utils.getColor("#00a2ff") + ability.mName + (ownSkill && displayLearn ? Utils.getColor("#00ff66") + " [Learned]" : ""));
            }
        }

        // The description is wrapped by getSplitLore at width 25, and each resulting line gets its
        // own colour prefix so every lore line is tinted the same.
        for(String str : Utils.getSplitLore(ability.mDescription, 25)){
            lore.add(Utils.getColor("#a6deff") + str);
        }
        // The note section, preceded by a blank separator line, appears only when mNote is set;
        // the word Note is wrapped together with the text.
        if (ability.mNote != null) {
            lore.add("");
            for (String str : Utils.getSplitLore("Note: " + ability.mNote, 25)) {
                lore.add(Utils.getColor("#9e9e9e") + str);
            }
        }
        lore.add("");
        // The cooldown is divided by 20 in integer arithmetic and labelled as seconds, so
        // fractions are dropped: 50 shows as 2s and 10 as 0s. A value of zero or below hides the
        // line entirely.
        if (ability.getCooldown() > 0) {
            lore.add(" " + Utils.getColor("#ff8d36") + ability.getCooldown() / 20 + "s " + Utils.getColor("#00ff66") + "Cooldown");
        }
        // Channel time is divided by 20.0 and formatted with at most two decimals and no trailing
        // zeros: 25 shows as 1.25s and 40 as 2s.
        if (ability.getChannelTime() > 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            lore.add(" " + Utils.getColor("#fcad03") + df.format(ability.getChannelTime() / 20.0) + "s " + Utils.getColor("#00ff66") + "Channel Time");
        }
        // The mana cost line is added only for a positive cost.
        if (ability.getManaCost() > 0) lore.add(" " + Utils.getColor("#00a2ff") + ability.getManaCost() + "⭐ " + Utils.getColor("#00ff66") + "Mana Cost");
        // The point cost and unlearn hint appear only where the icon is used for learning;
        // pickAbility passes false, so its icons omit them.
        if (displayPoints) {
            lore.add(" " + Utils.getColor("#ffb300") + ability.mPointCost + Utils.getColor("#db4d00") + " Points Required");
            lore.add("");
            if (ownSkill) lore.add(ChatColor.RED + "Right click to unlearn and regain points");
        }
        // Flavour lore, when present, always comes last, after the stats and point lines.
        if(ability.mLore != null){
            for(String str : Utils.getSplitLore(ability.mLore, 25)){
                lore.add(Utils.getColor("#ff9b29") + str);
            }
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Fills up to four rows of a 54-slot page, starting at slot 18 and stepping by 9. The ability
     * icon goes in the row's first column and its first three upgrades in the next three columns,
     * or all four go to the slots Utils.getMirrorSlot gives when mirror is set. It walks abils
     * from index and returns the first index it did not consume. openAbilitiesMenu uses that value
     * to fill a second block and to decide on a Next Page arrow. points is the balance read when
     * the page was built.
     */
    private static int populateAbilitySquare(Core plugin, PlayerData data, MenuPage page, List<Ability> abils, int index, int points,
                                             boolean mirror, OnSpellChoose onChoose) {
        Player player = data.mPlayer;
        AbilityCollection abilities = data.mAbilities;
        AbilityManager abManager = plugin.mAbilityManager;
        // One lore list is reused for every upgrade item on the page and cleared before each use.
        List<String> lore = new ArrayList<>();
        // i is the slot of each row's first column: 18, 27, 36 and 45.
        for (int i = 18; i < 54; i += 9) {
            lore.clear();
            // Stops as soon as the list runs out, so the returned index then equals abils.size(),
            // which tells the caller there is nothing more to page to.
            if (index >= abils.size()) break;
            Ability ab = abils.get(index);
            // An ability is skipped when it is neither flagged mUnlocked nor found by getUnlocked
            // in the player's collection. The index still advances but no row is used, so a block
            // can consume more than four entries while drawing fewer rows.
            if (!ab.mUnlocked && abilities.getUnlocked(ab) == null) {
                index++;
                continue;
            }
            // The player's own instance, looked up by id; null means not learned. Unlearning and
            // the upgrade panes work on this instance, not on the listed entry ab.
            Ability pAbil = abilities.getAbility(ab.mId);
            boolean ownSkill = pAbil != null;
            // lowLevel is true when the ability's level is above the player's class level; such
            // icons show the red requirement instead of a Learned tag.
            ItemStack item = getSkillIcon(ab, ownSkill, true, true, ab.getLevel() > data.mClassData.mLevel);
            MenuItem menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run(ClickType type) {
                    // Left click learns. The checks run in this order: level, then the point pool
                    // that pays for the ability, then the learn event, so a failed check changes
                    // nothing.
                    if (type.isLeftClick()) {
                        if (!ownSkill) {
                            if (ab.getLevel() > data.mClassData.mLevel) {
                                FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You are too low level to learn this Skill!");
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                            } else {
                                // Abilities with no mClass are paid from weapon points and all
                                // others from class points; the refunds further down use the same
                                // split.
                                if (ab.mClass == null && data.mWeaponPoints < ab.mPointCost) {
                                    FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You do not have enough Weapon Points!");
                                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                                } else if (ab.mClass != null && data.mClassPoints < ab.mPointCost) {
                                    FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You do not have enough Class Points!");
                                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                                } else {
                                    // The instance that gets stored comes from the ability manager
                                    // for this player, not from ab itself.
                                    Ability add = abManager.getAbility(ab.mId, player);

                                    // Other listeners may cancel the event. Only when it goes
                                    // through is the instance refreshed, added to the collection
                                    // and its point cost deducted.
                                    AbilityLearnEvent event = new AbilityLearnEvent(player, add);
                                    Bukkit.getPluginManager().callEvent(event);
                                    if (!event.isCancelled()) {
                                        add.refreshAbilityProperties();
                                        abilities.addAbility(add);
                                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.85f);
                                        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 0.9f);
                                        player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
                                        if (ab.mClass != null) {
                                            data.mClassPoints -= ab.mPointCost;
                                        } else {
                                            data.mWeaponPoints -= ab.mPointCost;
                                        }
                                        // In openAbilitiesMenu this callback reopens the same
                                        // page, so the icon becomes an owned one and the title
                                        // shows the reduced balance.
                                        onChoose.onChoose(ab);
                                    }
                                }
                            }
                        } else {
                            FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You already have that Skill unlocked!");
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                        }
                    }
                    else if (type.isRightClick()) {
                        // Right click unlearns, and does nothing on a skill the player does not
                        // own. The refund is getTotalCost of the player's instance, paid back to
                        // the pool chosen by mClass.
                        if (ownSkill) {
                            player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 0.75f);
                            player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.75f);
                            if (ab.mClass != null) data.mClassPoints += pAbil.getTotalCost();
                            else data.mWeaponPoints += pAbil.getTotalCost();

                            // Deactivate all upgrades
                            for (AbilityUpgrade upgrade : pAbil.getUpgrades().getUpgrades()) {
                                // Null entries in the upgrade list are skipped; only upgrades
                                // still active are switched off.
                                if (upgrade != null && upgrade.isActive()) upgrade.setActive(false);
                            }
                            // Properties are refreshed after the upgrades are switched off and
                            // before the instance leaves the collection.
                            pAbil.refreshAbilityProperties();
                            abilities.removeAbility(pAbil);
                            // pickAbility only offers a weapon-bound ability for its own weapon,
                            // so only that weapon's palette is searched. An ability with no weapon
                            // may be bound on any palette, so every palette is scanned. A negative
                            // getIndex means the ability is not bound there, and any slot that is
                            // found is set to null.
                            if (pAbil.mWeapon != null) {
                                int index = data.getWeaponPalette(pAbil.mWeapon).getIndex(pAbil);
                                if (index >= 0) {
                                    data.getWeaponPalette(pAbil.mWeapon).mAbilities[index] = null;
                                }
                            } else {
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
            // Owned skills show the player's instance's upgrades, so the active flags are the
            // player's; otherwise the listed entry's upgrades are shown for preview only.
            List<AbilityUpgrade> upgrades = ownSkill ? pAbil.getUpgrades().getUpgrades() : ab.getUpgrades().getUpgrades();
            // Exactly three upgrade slots are drawn per row. Missing entries become gray Empty
            // Upgrade Slot panes, and upgrades beyond the third are not shown here.
            for (int j = 0; j < 3; j++) {
                AbilityUpgrade upgrade = j < upgrades.size() ? upgrades.get(j) : null;
                int level = j + 1;
                // Pane colour: gray for an empty slot, red when the skill is not owned, lime when
                // the upgrade is active, yellow when points cover its cost, and orange otherwise.
                Material mat = Material.GRAY_STAINED_GLASS_PANE;
                ItemStack upgradeItem = new ItemStack(mat);
                ItemMeta upgradeMeta = upgradeItem.getItemMeta();
                if (upgrade == null) {
                    upgradeMeta.displayName(Component.text(ChatColor.GRAY + "Empty Upgrade Slot..."));
                } else {
                    if (ownSkill) {
                        if (upgrade.isActive()) mat = Material.LIME_STAINED_GLASS_PANE;
                        else {
                            if (points >= upgrade.getRequiredPoints()) mat = Material.YELLOW_STAINED_GLASS_PANE;
                            else mat = Material.ORANGE_STAINED_GLASS_PANE;
                        }
                    } else {
                        mat = Material.RED_STAINED_GLASS_PANE;
                    }
                    upgradeItem.setType(mat);

                    // Upgrade names are prefixed with the ability name, the same form the learn
                    // and unlearn messages below use.
                    upgradeMeta.setDisplayName(Utils.getColor("#47ff57") + ab.mName + ": " + upgrade.getName());
                    lore.clear();
                    for (String str : Utils.getSplitLore(upgrade.getDescription(), 25)) {
                        lore.add(Utils.getColor("#94ff9d") + str);
                    }
                    lore.add("");
                    lore.add(Utils.getColor("#db4d00") + "Point Cost: " + Utils.getColor("#ffb300") + upgrade.getRequiredPoints());
                    // Hint lines appear only for owned skills and mirror the three outcomes of the
                    // click action.
                    if (ownSkill) {
                        if (upgrade.isActive()) lore.add(ChatColor.RED + "Right Click to unlearn this Upgrade");
                        else {
                            if (points >= upgrade.getRequiredPoints()) lore.add(ChatColor.GREEN + "Click to learn this Upgrade");
                            else lore.add(ChatColor.RED + "Not enough points");
                        }
                    }
                    upgradeMeta.setLore(lore);
                }
                upgradeItem.setItemMeta(upgradeMeta);
                MenuItem upgradeMenuItem = new MenuItem(upgradeItem);
                upgradeMenuItem.setAction(new CodeSnip() {
                    @Override
                    public void run(ClickType type) {
                        // Clicking an empty slot only reports an error and returns.
                        if (upgrade == null) {
                            FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "That is an empty Upgrade Slot...");
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                            return;
                        }
                        // An active upgrade can only be unlearned with a right click; a left click
                        // just reports that it is already learned. Unlearning refunds
                        // getRequiredPoints to the pool chosen by mClass.
                        if (upgrade.isActive()) {
                            if (type.isRightClick()) {
                                upgrade.setActive(false);
                                pAbil.refreshAbilityProperties();
                                if (ab.mClass != null) data.mClassPoints += upgrade.getRequiredPoints();
                                else data.mWeaponPoints += upgrade.getRequiredPoints();
                                FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You have successfully unlearned " + Utils.getColor("#47ff57") + ab.mName + ": " + upgrade.getName());
                                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 0.75f);
                                player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.75f);
                                onChoose.onChoose(ab);
                            } else {
                                FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You have already learned this Upgrade!");
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                            }
                        } else {
                            if (ownSkill) {
                                // The affordability check uses points as captured when the page
                                // was built. Each successful change calls onChoose, which rebuilds
                                // the page, so the next click sees the updated balance.
                                if (points < upgrade.getRequiredPoints()) {
                                    FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You do not have enough points to learn this Upgrade!");
                                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                                } else {
                                    // The upgrade is activated and the ability's properties
                                    // refreshed before the cost is deducted from the matching
                                    // pool.
                                    upgrade.setActive(true);
                                    pAbil.refreshAbilityProperties();
                                    FormattedMessage.sendMessage(player, MessageFormat.SKILLS, Utils.getColor("#94ff9d") + "You have successfully learned " + Utils.getColor("#47ff57") + ab.mName + ": " + upgrade.getName());
                                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.85f);
                                    player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 0.9f);
                                    player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
                                    if (ab.mClass != null) data.mClassPoints -= upgrade.getRequiredPoints();
                                    else data.mWeaponPoints -= upgrade.getRequiredPoints();
                                    onChoose.onChoose(ab);
                                }
                            } else {
                                FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + "You do not own this skill!");
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2.0f, 0.0f);
                            }
                        }
                    }
                });
                // Upgrade panes take the three slots right of the icon, e.g. 19, 20 and 21 for the
                // row at 18, or their mirrored counterparts.
                if (!mirror) {
                    page.setMenuElement(upgradeMenuItem, i + level);
                } else {
                    page.setMenuElement(upgradeMenuItem, Utils.getMirrorSlot(i + level));
                }
            }
            // The icon itself goes last; index advances only for rows actually drawn, besides the
            // skips above.
            if (!mirror) {
                page.setMenuElement(menuItem, i);
            } else {
                page.setMenuElement(menuItem, Utils.getMirrorSlot(i));
            }
            index++;
        }
        // The first index not yet shown; it equals abils.size() when the list was exhausted.
        return index;
    }

    /**
     * Builds the 54-slot main skills page for the player's class. It has an Exit button at slot
     * 13, the palettes button at 22 and the core class skills button at 23. Then comes one pair of
     * buttons per class weapon: class-weapon buttons from slot 33 on, and plain weapon buttons at
     * the mirror of those same slots. Every submenu opened from here receives a callback that
     * rebuilds this menu with the same onBack, so the learned-skill lists are fresh on return.
     */
    public static void openMainMenu(Core plugin, Player player, OnBack onBack) {
        MenuPage page = new MenuPage(player, "Skills Main Menu", 54);
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        AbilityManager abManager = plugin.mAbilityManager;
        ClassType type = data.mClass;
        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        // Decorative panes are laid out as six rows of nine flags, matching the 54 slots. Each
        // diagram uses a different pane colour with a blank black name so hovering shows no text.
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {true, true, false, false, false, false, false, true, true},
                {true, true, true, true, false, true, true, true, true},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
        });

        empty = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {true, true, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, true, true, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
        });

        empty = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, true, false, false, false, false, false, false},
                {false, false, false, true, false, false, false, false, false},
                {true, true, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
        });

        empty = new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, true, true},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, true, true, false, false},
                {false, false, false, false, false, false, false, false, false},
        });

        empty = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, true, false, false},
                {false, false, false, false, false, true, false, false, false},
                {false, false, false, false, false, false, false, true, true},
                {false, false, false, false, false, false, false, false, false},
        });

        empty = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, true, true, true, true, true, true, true, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {true, true, true, true, false, true, true, true, true},
        });

        List<String> lore = new ArrayList<>();
        ItemStack item;
        ItemMeta meta2;

        item = new ItemStack(Material.BARRIER);
        meta2 = item.getItemMeta();
        meta2.setDisplayName(ChatColor.RED + "Exit");
        item.setItemMeta(meta2);
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // With no parent menu, Exit simply closes the inventory.
                if (onBack != null) {
                    onBack.onBack();
                } else player.closeInventory();
            }
        });
        page.setMenuElement(menuItem, 13);

        // The player's learned class skills that have no weapon, used only to list current skills
        // in the button's lore.
        List<Ability> classAbils = data.mAbilities.filterAbilities(type, null);
        item = new ItemStack(Material.ENCHANTED_BOOK);
        meta = item.getItemMeta();
        // HIDE_ENCHANTS and HIDE_ATTRIBUTES keep the book's tooltip limited to the custom name and
        // lore.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        meta.setDisplayName(Utils.getColor("#b76bff") + "Core " + type.getName() + " Skills Menu");
        for (String str : Utils.getSplitLore("Click to open the Core " + type.getName() + " Skills Menu, where you can learn their skills to bind on your Weapon Palettes and cast them", 25)) lore.add(ChatColor.WHITE + str);
        lore.add("");
        // Lists each learned skill with its short name when it has one, or a gray placeholder when
        // none are learned.
        if (classAbils.size() > 0) {
            lore.add(Utils.getColor("#4fad2d") + "Current Skills:");
            for (Ability abil : classAbils) {
                String info = " ";
                if (abil.getShortName() != null) info += Utils.getColor("#a6deff") + "[" + abil.getShortName() + "]";
                lore.add(Utils.getColor("#7acfff") + " - " + Utils.getColor("#00a2ff") + abil.mName + info);
            }
        } else lore.add(ChatColor.GRAY + "No abilities learned...");
        meta.setLore(lore);
        item.setItemMeta(meta);
        menuItem = new MenuItem(item);
        // The button opens the manager's full class list, not the player's, starting at index 0
        // and priced in class points.
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                SkillMenu.openAbilitiesMenu(plugin, player, abManager.filterAbilities(type, null), 0, "Core " + type.getName() + " Skills", true, () -> {
                    openMainMenu(plugin, player, onBack);
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                });
            }
        });
        page.setMenuElement(menuItem, 23);

        // Slot 33 is the row 3 position right of the centre divider. Each weapon advances it by
        // one.
        int slot = 33;
        for (WeaponType weapon : type.getWeapons()) {
            lore.clear();
            // Learned skills tied to this weapon with no class; these are paid from weapon points.
            List<Ability> weaponAbils = data.mAbilities.filterAbilities(null, weapon);

            item = new ItemStack(weapon.getIcon());
            // The enchantment is added only for its glint when the player has learned skills here;
            // HIDE_ENCHANTS below keeps it out of the tooltip.
            if (weaponAbils.size() > 0) item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);

            meta = item.getItemMeta();
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            meta.setDisplayName(Utils.getColor("#7acfff") + weapon.getName() + " Skills Menu");
            for (String str : Utils.getSplitLore("Click to open the " + weapon.getName() + " Skills Menu, where you can learn their skills to bind on your Weapon Palettes and cast them", 25)) lore.add(ChatColor.WHITE + str);
            lore.add("");
            if (weaponAbils.size() > 0) {
                lore.add(Utils.getColor("#4fad2d") + "Current Skills:");
                for (Ability abil : weaponAbils) {
                    String info = " ";
                    if (abil.getShortName() != null) info += Utils.getColor("#a6deff") + "[" + abil.getShortName() + "]";
                    lore.add(Utils.getColor("#7acfff") + " - " + Utils.getColor("#00a2ff") + abil.mName + info);
                }
            } else lore.add(ChatColor.GRAY + "No abilities learned...");
            meta.setLore(lore);
            item.setItemMeta(meta);
            menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                    // Plain weapon skills are paid from weapon points, so classPoints is false and
                    // the page frame turns light blue.
                    SkillMenu.openAbilitiesMenu(plugin, player, abManager.filterAbilities(null, weapon), 0, weapon.getName() + " Skills", false, () -> {
                        openMainMenu(plugin, player, onBack);
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                    });
                }
            });
            // Plain weapon buttons go to the mirror of the slot used by the matching class-weapon
            // button in the loop below.
            page.setMenuElement(menuItem, Utils.getMirrorSlot(slot));
            slot++;
        }

        // The second loop restarts at 33 so each class-weapon button shares its slot number with
        // the weapon button mirrored above it.
        slot = 33;
        for (WeaponType weapon : type.getWeapons()) {
            lore.clear();
            // Learned skills tied to both this class and this weapon.
            List<Ability> weaponAbils = data.mAbilities.filterAbilities(type, weapon);

            item = new ItemStack(weapon.getClassWeaponIcon());
            if (weaponAbils.size() > 0) item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);

            meta = item.getItemMeta();
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            // Without a specialization name, the weapon and class names are joined directly: a
            // weapon named Sword and a class named Mage give SwordMage.
            String weaponClassName = type.getSpecializationName(weapon) != null ? type.getSpecializationName(weapon) : weapon.getName() + type.getName();
            meta.setDisplayName(Utils.getColor("#b76bff") + weaponClassName + " Skills Menu");
            for (String str : Utils.getSplitLore("Click to open the " + weaponClassName + " Skills Menu, where you can learn their skills to bind on your Weapon Palettes and cast them.", 25)) lore.add(ChatColor.WHITE + str);
            lore.add("");
            if (weaponAbils.size() > 0) {
                lore.add(Utils.getColor("#4fad2d") + "Current Skills:");
                for (Ability abil : weaponAbils) {
                    String info = " ";
                    if (abil.getShortName() != null) info += Utils.getColor("#a6deff") + "[" + abil.getShortName() + "]";
                    lore.add(Utils.getColor("#7acfff") + " - " + Utils.getColor("#00a2ff") + abil.mName + info);
                }
            } else lore.add(ChatColor.GRAY + "No abilities learned...");
            meta.setLore(lore);
            item.setItemMeta(meta);
            menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                    // Class-weapon skills have an mClass, so they are paid from class points,
                    // matching the learn logic in populateAbilitySquare.
                    SkillMenu.openAbilitiesMenu(plugin, player, abManager.filterAbilities(type, weapon), 0, weaponClassName + " Skills", true, () -> {
                        openMainMenu(plugin, player, onBack);
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                    });
                }
            });
            page.setMenuElement(menuItem, slot);
            slot++;
        }

        lore.clear();
        item = new ItemStack(Material.WRITABLE_BOOK);
        meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        meta.setDisplayName(Utils.getColor("#b76bff") + "Weapon Skill Palettes Menu");
        for (String str : Utils.getSplitLore("Click to open the the Weapon Skill Palettes, where you can select a weapon type and bind up to 8 skills onto that type.", 25)) lore.add(ChatColor.WHITE + str);
        meta.setLore(lore);
        item.setItemMeta(meta);
        menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Opens the palette overview for the class; going back from it rebuilds this menu
                // and plays a page-turn sound.
                openPalettes(data, type, () -> {
                    openMainMenu(plugin, player, onBack);
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                });
            }
        });
        page.setMenuElement(menuItem, 22);

        // Shown only after every element is placed.
        page.displayMenu();
    }

    /**
     * Shows one page of an ability list. The title carries the current balance of the pool chosen
     * by classPoints: class points when true, weapon points when false. Up to four rows fill the
     * left side through populateAbilitySquare, and if entries remain, up to four more fill the
     * mirrored side. The Previous and Next arrows page by calling this method again with a new
     * start index, passing the same list each time.
     */
    private static void openAbilitiesMenu(Core plugin, Player player, List<Ability> abilities, int index, String title,
                                          boolean classPoints, OnBack onBack) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        int points = classPoints ? data.mClassPoints : data.mWeaponPoints;
        MenuPage page = new MenuPage(player, title + " [" + points + " Points]", 54);

        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {true, false, false, false, true, false, false, false, true},
                {true, true, true, true, false, true, true, true, true},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
        });

        // The frame colour tells the pools apart: magenta for class points, light blue for weapon
        // points.
        empty = new ItemStack(classPoints ? Material.MAGENTA_STAINED_GLASS_PANE : Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, true, true, true, true, true, true, true, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
        });

        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta2 = item.getItemMeta();
        meta2.setDisplayName(ChatColor.RED + "Exit");
        item.setItemMeta(meta2);
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Unlike the other Exit buttons this one has no null fallback; each call in
                // openMainMenu passes a lambda.
                onBack.onBack();
            }
        });
        page.setMenuElement(menuItem, 13);

        // A Previous Page arrow appears only when this page does not start at the beginning of the
        // list.
        if (index > 0) {
            item = new ItemStack(Material.ARROW);
            meta2 = item.getItemMeta();
            meta2.setDisplayName(ChatColor.YELLOW + "Previous Page");
            item.setItemMeta(meta2);
            menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // Steps back eight entries, the capacity of two four-row blocks, clamped at
                    // zero: from 12 it goes to 4, and from 5 to 0.
                    int index2 = index - 8;
                    if (index2 <= 0) index2 = 0;
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
                    SkillMenu.openAbilitiesMenu(plugin, player, abilities, index2, title, classPoints, onBack);
                }
            });
            page.setMenuElement(menuItem, 9);
        }

        // Both callbacks reopen the page at its original start index, so after learning or
        // unlearning the player stays on the same page with fresh values.
        int newIndex = populateAbilitySquare(plugin, data, page, abilities, index, points, false,
                (ability) -> openAbilitiesMenu(plugin, player, abilities, index, title, classPoints, onBack));
        // iterated is true when the left block already consumed the whole list, in which case the
        // mirrored block is left empty.
        boolean iterated = newIndex >= abilities.size();
        if (!iterated) {
            newIndex = populateAbilitySquare(plugin, data, page, abilities, newIndex, points, true,
                    (ability) -> openAbilitiesMenu(plugin, player, abilities, index, title, classPoints, onBack));
        }

        // A Next Page arrow appears only when entries remain after both blocks.
        if (newIndex < abilities.size()) {
            item = new ItemStack(Material.ARROW);
            meta2 = item.getItemMeta();
            meta2.setDisplayName(ChatColor.YELLOW + "Next Page");
            item.setItemMeta(meta2);
            menuItem = new MenuItem(item);
            // Copied into an effectively final local because newIndex is reassigned above and the
            // anonymous class can only capture final values.
            int nextIndex = newIndex;
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
                    SkillMenu.openAbilitiesMenu(plugin, player, abilities, nextIndex, title, classPoints, onBack);
                }
            });
            page.setMenuElement(menuItem, 17);
        }

        page.displayMenu();
    }

    /**
     * Shows a 27-slot page with one button per weapon of the class, at slots 11, 13, 15 and so on,
     * each describing that weapon's current palette bindings. Clicking a button opens
     * openWeaponPalette, whose back action rebuilds this page. Exit sits at slot 22 and falls back
     * to closing the inventory when onBack is null.
     */
    public static void openPalettes(PlayerData data, ClassType cl, OnBack onBack) {
        Player player = data.mPlayer;
        MenuPage page = new MenuPage(player, "Weapon Palette Menus", 27);
        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
        });

        empty = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
        });

        ItemStack item;
        ItemMeta meta2;
        List<String> lore = new ArrayList<>();
        int slot = 11;
        for (WeaponType weapon : cl.getWeapons()) {
            lore.clear();
            Ability[] palette = data.getWeaponPalette(weapon).mAbilities;
            item = new ItemStack(weapon.getIcon());
            List<Ability> validAbils = new ArrayList<>();
            // Only non-null entries count, and only to decide whether the weapon icon gets the
            // glint.
            for (Ability ability : palette) if (ability != null) validAbils.add(ability);
            if (validAbils.size() > 0) item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);
            meta = item.getItemMeta();
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            meta.setDisplayName(Utils.getColor("#7acfff") + "Edit " + weapon.getName() + " Skills Palette");
            for (String str : Utils.getSplitLore("Click to edit your " + weapon.getName() + " Skills Palette, " +
                    "where you bind Class/Weapon Skills to the weapon type and cast them.", 25)) lore.add(ChatColor.WHITE + str);
            lore.add("");
            lore.add(Utils.getColor("#4fad2d") + "Current Assignments:");
            lore.add("");
            boolean space = false;
            // Entries 0 to 3 are plain triggers, and entries from 4 on are sneak variants that
            // reuse trigger i minus 4; entry 5, for example, is labelled Sneak plus the trigger of
            // index 1. A single blank line separates the two groups.
            for (int i = 0; i < palette.length; i++) {
                Ability abil = palette[i];
                String title = "" + ChatColor.WHITE;
                if (i > 3) {
                    if (!space) {
                        space = true;
                        lore.add("");
                    }
                    title += "Sneak + " + AbilityTrigger.getAbilityTrigger(i - 4).getInputName() + ": ";
                }
                else title += AbilityTrigger.getAbilityTrigger(i).getInputName() + ": ";
                // A bound skill shows its name and short name; an empty entry shows a gray None.
                if (abil != null) {
                    if (abil.getShortName() != null) {
                        title += Utils.getColor("#7acfff") + abil.mName + Utils.getColor("#c4eaff") + " ["
                                + abil.getShortName() + "]";
                    } else {
                        title += Utils.getColor("#7acfff") + abil.mName;
                    }
                }
                else title += ChatColor.GRAY + "None...";
                lore.add("  " + title);
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
            MenuItem menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // The palette editor's back action reopens this overview with the same class
                    // and onBack.
                    openWeaponPalette(data, weapon, () -> {
                        openPalettes(data, cl, onBack);
                    });
                }
            });
            page.setMenuElement(menuItem, slot);
            // Buttons sit two slots apart, leaving a pane between neighbours.
            slot += 2;
        }

        item = new ItemStack(Material.BARRIER);
        meta2 = item.getItemMeta();
        meta2.setDisplayName(ChatColor.RED + "Exit");
        item.setItemMeta(meta2);
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else player.closeInventory();
            }
        });
        page.setMenuElement(menuItem, 22);

        page.displayMenu();
    }

    /**
     * Edits the eight binding slots of one weapon's palette. Slots 0 to 3 are drawn at 19, 21, 23
     * and 25, and slots 4 to 7, the sneak variants, at 37, 39, 41 and 43. Each click opens
     * pickAbility, whose choice is written straight into palette.mAbilities. Exit sits at slot 4.
     */
    public static void openWeaponPalette(PlayerData data, WeaponType weaponType, OnBack onBack) {
        Player player = data.mPlayer;
        AbilityPalette palette = data.getWeaponPalette(weaponType);
        MenuPage page = new MenuPage(player, weaponType.getName() + " Skill Palette Menu", 54);
        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {true, true, false, false, true, false, false, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, false, false, false, true, false, false, false, true},
                {true, false, false, false, true, false, false, false, true},
                {true, false, false, false, true, false, false, false, true},
                {true, true, true, true, true, true, true, true, true},
        });

        empty = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, true, true, true, true, true, true, true, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
        });

        ItemStack item;
        ItemMeta meta2;
        List<String> lore = new ArrayList<>();
        boolean shiftSection = false;
        int slot = 19;
        for (int i = 0; i < 8; i++) {
            lore.clear();
            Ability ability = palette.mAbilities[i];
            // The trigger index wraps the sneak half back onto 0 to 3: for i = 6 it is 2.
            int index = i - (i > 3 ? 4 : 0);
            boolean shift = i > 3;
            // After the four plain buttons slot has reached 27, so it jumps once to 37 to start
            // the sneak row.
            if (!shiftSection && shift) {
                shiftSection = true;
                slot = 37;
            }
            AbilityTrigger trigger = AbilityTrigger.getAbilityTrigger(index);
            // An enchanted book marks a bound slot and a writable book an empty one.
            item = new ItemStack(ability != null ? Material.ENCHANTED_BOOK : Material.WRITABLE_BOOK);
            meta2 = item.getItemMeta();
            meta2.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            if (!shift) meta2.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + trigger.getInputName() + Utils.getColor("#00a2ff") + " Skill");
            else meta2.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + "Sneak + " + trigger.getInputName() + Utils.getColor("#00a2ff") + " Skill");
            if (ability == null) lore.add(Utils.getColor("#ff6e6e") + "  No Skill bound!");
            else {
                String addon = "";
                // A Roman numeral is appended only when the bound ability's upgrade level is above
                // zero.
                if (ability.mUpgradeLevel > 0) addon = " " + Utils.toRoman(ability.mUpgradeLevel);
                lore.add(Utils.getColor("#00ff66") + "  Skill Bound: " + Utils.getColor("#d885ff") + ability.mName + addon);
            }
            lore.add("");
            lore.add(ChatColor.WHITE + "To cast this Skill Slot [w/ " + weaponType.getName() + "]:");
            // The cast hint spells out the key combination: the swap key, optionally sneak, then
            // the trigger input.
            lore.add(Utils.getColor("#8fd2ff") + " Swap Key [F]" + Utils.getColor("#00a2ff") + " + " + (shift ? Utils.getColor("#8fd2ff") + "Sneak" + Utils.getColor("#00a2ff") + " + " : "") + Utils.getColor("#8fd2ff") + trigger.getInputName());
            meta2.setLore(lore);
            item.setItemMeta(meta2);
            MenuItem menuItem = new MenuItem(item);
            // A final copy of i is needed because the anonymous class and lambda below can only
            // capture effectively final values.
            int finalI = i;
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    pickAbility(data, weaponType, data.mClass, "Bind " + (shift ? "Sneak + " : "") + trigger.getInputName() + " Skill", (chosen) -> {
                        // The choice is stored first, or null from Clear Binding, and then the
                        // page is rebuilt. AbilityBindEvent is fired only after that, so listeners
                        // see a palette that already holds the new value.
                        palette.mAbilities[finalI] = chosen;
                        openWeaponPalette(data, weaponType, onBack);
                        AbilityBindEvent event = new AbilityBindEvent(player, chosen, trigger, finalI);
                        Bukkit.getPluginManager().callEvent(event);
                        // A bound skill plays an enchanting sound and a cleared slot a teleport
                        // sound, followed in both cases by a page turn.
                        if (chosen != null) {
                            player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.25f);
                        } else {
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.75f);
                        }
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
                    });
                }
            });
            page.setMenuElement(menuItem, slot);
            slot += 2;
        }

        item = new ItemStack(Material.BARRIER);
        meta2 = item.getItemMeta();
        meta2.setDisplayName(ChatColor.RED + "Exit");
        item.setItemMeta(meta2);
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else player.closeInventory();
            }
        });
        // Exit is placed in the top centre slot, which the black diagram above leaves open.
        page.setMenuElement(menuItem, 4);

        page.displayMenu();
    }

    /**
     * Lists the player's castable abilities that fit the given class and weapon, and reports the
     * clicked one through onChoose; Clear Binding at slot 13 reports null. Abilities whose mClass
     * equals cl fill the left block from slot 9, four per row. The other matching ones, those with
     * no class, fill the mirrored block the same way.
     */
    public static void pickAbility(PlayerData data, WeaponType weapon, ClassType cl, String title, OnSpellChoose onChoose) {
        Player player = data.mPlayer;
        MenuPage page = new MenuPage(player, title, 54);
        AbilityCollection abCollection = data.mAbilities;
        ItemStack item;
        ItemMeta meta;
        MenuItem menuItem;

        // The whole top row is filled with black panes.
        for (int i = 0; i < 9; i++) {
            item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            meta = item.getItemMeta();
            meta.setDisplayName("" + ChatColor.BLACK);
            item.setItemMeta(meta);
            menuItem = new MenuItem(item);
            page.setMenuElement(menuItem, i);
        }

        // Slots 22, 31, 40 and 49, the centre column of rows 2 to 5, form the divider between the
        // two blocks.
        for (int i = 22; i < 50; i += 9) {
            item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            meta = item.getItemMeta();
            meta.setDisplayName("" + ChatColor.BLACK);
            item.setItemMeta(meta);
            menuItem = new MenuItem(item);
            page.setMenuElement(menuItem, i);
        }

        item = new ItemStack(Material.BARRIER);
        meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Clear Binding");
        item.setItemMeta(meta);
        MenuItem backItem = new MenuItem(item);
        backItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                onChoose.onChoose(null);
            }
        });
        page.setMenuElement(backItem, 13);

        int leftSlot = 9;
        int rightSlot = 9;
        // Abilities are placed in the collection's iteration order.
        for (Ability abil : abCollection.getAbilities()) {
            if (abil.mCastable) {
                // An ability fits when its class is absent or equals cl, and its weapon is absent
                // or equals weapon.
                if ((abil.mClass == null || abil.mClass == cl) && (abil.mWeapon == weapon || abil.mWeapon == null)) {
                    // Icons are drawn without point cost, Learned tag or level requirement, since
                    // this page only chooses a binding.
                    item = getSkillIcon(abil, false, false, false, false);
                    menuItem = new MenuItem(item);
                    menuItem.setAction(new CodeSnip() {
                        @Override
                        public void run() {
                            onChoose.onChoose(abil);
                        }
                    });
                    if (abil.mClass == cl) {
                        page.setMenuElement(menuItem, leftSlot);
                        // Once the fourth slot of a row has been used, the counter skips five extra
                        // slots. For example, 9, 10, 11 and 12 are followed by 18.
                        if (leftSlot % 9 == 3) leftSlot += 5;
                        leftSlot++;
                    } else {
                        // Weaponless-class abilities use the same four-per-row counter as the left
                        // side, passed through getMirrorSlot.
                        page.setMenuElement(menuItem, Utils.getMirrorSlot(rightSlot));
                        if (rightSlot % 9 == 3) rightSlot += 5;
                        rightSlot++;
                    }
                }
            }
        }

        page.displayMenu();
    }

    /**
     * Callback for an Exit button. Each menu passes one that reopens the menu it came from. In
     * openMainMenu, openPalettes and openWeaponPalette a null OnBack makes Exit close the
     * inventory instead.
     */
    public interface OnBack {
        void onBack();
    }

    /**
     * Receives an ability after a choice or change. populateAbilitySquare calls it after each
     * learn or unlearn so the page is rebuilt. pickAbility calls it with the selected ability, or
     * with null for Clear Binding.
     */
    interface OnSpellChoose {
        void onChoose(Ability ability);
    }
}
