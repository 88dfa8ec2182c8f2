/*
 * Builds a questbook inventory menu from the player's quest list, with one book icon per visible
 * quest, colored names, lore made from quest fields, and a tracking toggle. openQuestMenu reads
 * quest state from PlayerData and looks up each quest's scripted-quests link for display names,
 * levels and field rules. It lays the icons into a bordered grid of up to four inner rows.
 * Clicking an unfinished quest flips its mTracked flag, swaps the sidebar to a QuestTemplate or
 * clears it, and reopens the menu so the icons show the new state. getQuestColor turns the gap
 * between player and quest level into a name color.
 */
package me.Ralvimex.player.quests;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestDataLink;
import com.playmonumenta.scriptedquests.quests.components.QuestFieldLink;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SpellMenu;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class QuestBookMenu {

    /**
     * Maps player level minus quest level to a color. A gap of 0 or 1 gives yellow, larger
     * positive gaps shade toward green, and anything above 7 falls to grey. Negative gaps, where
     * the quest is above the player, shade from orange toward red, and -8 or lower gives full red.
     * For example, a level 10 player and a level 13 quest give -3, the orange case.
     */
    public static String getQuestColor(int levelDiff){
        if (levelDiff >= 0){
            switch (levelDiff){
                case 0:
                case 1:
                    return Utils.getColor("#ffff00"); //yellow
                case 2:
                    return Utils.getColor("#d0ff00"); //yellowgreen
                case 3:
                    return Utils.getColor("#bbff00"); //greenyellow
                case 4:
                    return Utils.getColor("#91ff00"); //green
                case 5:
                    return Utils.getColor("#4dff00"); //greenish
                case 6:
                    return Utils.getColor("#5fb352"); //darkgreenish
                case 7:
                    return Utils.getColor("#7e9c79"); //darkestgreenish
                default:
                    return Utils.getColor("#858585");
            }
        } else {
            switch (levelDiff){
                case -1:
                    return Utils.getColor("#fcdf03"); //very light orange
                case -2:
                    return Utils.getColor("#fcc203"); //light orange
                case -3:
                    return Utils.getColor("#fcb103"); //orange
                case -4:
                    return Utils.getColor("#fc9003"); //dark orange
                case -5:
                    return Utils.getColor("#fc7703"); //red orange
                case -6:
                    return Utils.getColor("#fc5203"); //very red orange
                case -7:
                    return Utils.getColor("#fc3503"); //dark red

                default:
                    return Utils.getColor("#ff0000"); //red
            }

        }

    }
    public static void openQuestMenu(Core plugin, Player player, SpellMenu.OnBack onBack){
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        List<QuestData> questData = data.getQuestDataList();
        // One inner row per 7 quests, plus one, capped at 4 so the menu fits in 54 slots. For
        // example, 6 quests give 1 row and 7 give 2, so an exact multiple of 7 leaves an empty row.
        int rows = Math.min(4, 1 + (questData.size() / 7));
        MenuPage page = new MenuPage(player, "Questbook", 18 + rows * 9);

        // Marks which slots get filler glass: row 0 and row rows+1 are solid borders, and each
        // inner row fills only columns 0 and 8, so columns 1 to 7 stay open for quest icons. Rows
        // past rows+1 stay null and lie outside the page size of (rows+2)*9.
        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i ++){
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);
        page.setMenuElementDiagram(new MenuItem(filler), grid);

        // row and index track the next free inner slot, and index runs 0 to 6 within a row.
        int row = 1;
        int index = 0;
        for (QuestData quest : questData){
            Material mat = Material.BOOK;
            // Completed takes priority over tracked, so a completed quest never shows the writable
            // book even if its flag is still set.
            if (quest.mCompleted)
                mat = Material.ENCHANTED_BOOK;
            else if (quest.mTracked)
                mat = Material.WRITABLE_BOOK;

            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            String name = ChatColor.YELLOW + quest.mId;
            List<String> lore = new ArrayList<>();

            QuestDataLink link = Plugin.getInstance().mQuestDataLinkManager.getQuestDataLink(quest.mId);
            if (link != null){
                // Hidden quests are skipped before they take a slot, so they leave no gap in the
                // grid.
                if (!link.mVisible)
                    continue;

                if (!quest.mCompleted){
                    // Unfinished quests are colored by the level gap, while finished ones use a
                    // fixed green with a check mark; the level tag is added either way.
                    name = getQuestColor(data.mClassData.mLevel - link.mLevel) + link.mDisplayName;
                } else {
                    name = Utils.getColor("#36de33") + link.mDisplayName + Utils.getColor("#78ff47") + " ✔";
                }
                name += " [Lv. " + link.mLevel + "]";
            } else {
                // Without a link there is no display name or level, so the raw quest id is shown,
                // turned green with a check mark only when completed.
                if (quest.mCompleted){
                    name = Utils.getColor("#36de33") + quest.mId + Utils.getColor("#78ff47") + " ✔";
                }
            }
            if (quest.mTracked)
                name += Utils.getColor("#78ff47") + " <Tracking>";

            meta.setDisplayName(name);
            if (link != null){
                // Linked fields show only when marked visible and their prerequisites hold for
                // this player. The value is appended only if mDisplayNumber is set, and a check
                // mark is added once the value reaches mMax, where an mMax of -1 means no goal.
                // Text is wrapped to width 25 by Utils.getSplitLore. Fields the link does not
                // describe fall back to the raw id and value.
                for (String fieldId : quest.getEntryKeys()){
                    Integer value = quest.getEntry(fieldId);
                    QuestFieldLink fieldLink = link.getFieldLink(fieldId);
                    String entry;
                    if (fieldLink != null){
                        if (fieldLink.mVisible && fieldLink.getPrerequisites().prerequisiteMet(player, null)){
                            entry = fieldLink.mDisplay;
                            if (fieldLink.mDisplayNumber) entry += ": " + value + fieldLink.mAddon;
                            if (fieldLink.mMax > -1 && value >= fieldLink.mMax)
                                entry += " " + Utils.getColor("#78ff47") + "✔";

                            for (String str : Utils.getSplitLore(entry, 25)){
                                lore.add(Utils.getColor("#ffdc6b") + str);
                            }
                        }
                    } else {
                        entry = Utils.getColor("#ffdc6b") + fieldId + ": " + value;
                        lore.add(entry);
                    }
                }
            } else {
                for (String fieldId : quest.getEntryKeys()) {
                    Integer value = quest.getEntry(fieldId);
                    String entry = Utils.getColor("#ffdc6b") + fieldId + ": " + value;
                    lore.add(entry);
                }
            }

            if (!quest.mCompleted){
                lore.add("");
                lore.add(ChatColor.WHITE + "Click to toggle tracking for this quest.");
                lore.add(ChatColor.WHITE + "You may only have 1 quest tracked at a time.");
            }
            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            // Completed quests get no click action, matching the missing tracking hint in their
            // lore.
            if (!quest.mCompleted){
                menuItem.setAction(new CodeSnip() {
                    @Override
                    public void run() {
                        PlayerScoreboard scoreboard = data.mScoreboard;
                        // Untracking clears the sidebar only if it currently shows a
                        // QuestTemplate, leaving any other template in place.
                        if (quest.mTracked){
                            quest.mTracked = false;
                            if (scoreboard.mTemplate instanceof QuestTemplate)
                                scoreboard.mTemplate = null;
                            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, .85f);
                        } else {
                            // Clearing every quest first keeps at most one quest tracked, as the
                            // lore tells the player.
                            for (QuestData qData : questData){
                                qData.mTracked = false;
                            }
                            quest.mTracked = true;
                            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 1.3f);
                            scoreboard.mTemplate = new QuestTemplate();
                        }
                        scoreboard.updateScoreboard();
                        // Reopening rebuilds the whole page so icons, names and lore show the new
                        // tracking state.
                        QuestBookMenu.openQuestMenu(plugin, player, onBack);
                    }
                });
            }
            // The check runs after the icon is built, so once the inner rows are full every later
            // quest is dropped; with 4 rows, only the first 28 visible quests are shown.
            if (row > rows)
                break;
            // Row 1, index 0 gives slot 10, the first open cell after the left border; the eighth
            // icon wraps to row 2 at slot 19.
            int slot = 1+ row * 9 + index;
            page.setMenuElement(menuItem, slot);
            if (++index % 7 == 0){
                row++;
                index = 0;
            }
        }
        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);

        backItem.setAction(new CodeSnip() {
            @Override
            public void run() {
            // With no back handler, the exit button just closes the inventory.
            if (onBack != null)
                onBack.onBack();
            else player.closeInventory();
            }
        });
        // size - 5 is column 4 of the bottom border row, its center; for a 27-slot page that is
        // slot 22.
        page.setMenuElement(backItem, page.inv.getSize() - 5);
        page.displayShop();
    }
}
