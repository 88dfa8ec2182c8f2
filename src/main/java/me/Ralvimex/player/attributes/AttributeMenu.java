/*
 * Builds the attribute allocation menu. The unspent points are the points the level has
 * accumulated, minus whatever the player has put above each attribute's class base. One icon per
 * AttributeStat is placed from slot 19, showing the total, the bonus and the per-stat gains in its
 * lore. A left click adds one point and a right click adds up to five. Each change recalculates
 * stats and reopens the whole menu, so every count is rebuilt from PlayerData. Slot 13 resets all
 * attributes to the class base, and slot 31 calls onBack or closes the inventory.
 */
package me.Ralvimex.player.attributes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SpellMenu;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeMenu
{
    /**
     * Prints up to three decimals and drops trailing zeros, for example 2.5 as "2.5", 1.0 as "1"
     * and 0.12345 as "0.123".
     */
    private static final DecimalFormat df = new DecimalFormat("#.###");

    public static void openAttributeMenu(Core plugin, Player player, SpellMenu.OnBack onBack)
    {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        int level = data.mClassData.mLevel;
        int points = PlayerData.getAccumulativeAllocatablePoints(level);
        for(AttributeStat attribute : AttributeStat.values())
        {
                                    //Total allocated
            int allocatedPoints = data.getBaseAttribute(attribute) - PlayerData.getAccumulativeBaseAttribute(data.mClass, attribute, data.mClassData.mLevel);
            // Example: 10 accumulated points, with one attribute 3 above its class base and
            // another 2 above it, leaves 10 − 3 − 2 = 5 in the title.
            points -= allocatedPoints;
        }

        // The point count in the title stays fixed until the menu is reopened.
        MenuPage page = new MenuPage(player, "Attributes Menu [" + points + " points]", 36);
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);
        page.setMenuElementDiagram(new MenuItem(filler),
                new Boolean[][]
                        {
                                {true, true, true, true, true, true, true, true, true},
                                {true, false, false, false, false, false, false, false, true},
                                {true, false, false, false, false, false, false, false, true},
                                {true, true, true, true, true, true, true, true, true}
                        }
        );

        // Slot 19 is the first open cell of the third row. Slots 19–25 are open, so seven
        // attributes fit before the icons reach the border at slot 26.
        int slot = 19;

        for(AttributeStat attribute : AttributeStat.values())
        {
            ItemStack item = new ItemStack(attribute.getIcon());
            ItemMeta meta = item.getItemMeta();
            meta.setUnbreakable(true);
            // The hide flags keep the vanilla attribute and unbreakable lines out of the icon's
            // tooltip.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);
            int total = data.getTotalAttribute(attribute);
            int base = data.getBaseAttribute(attribute);
            int diff = total - base;
            // Example: base 10 and total 13 give " (10 + 3)", so the name reads "[13 (10 + 3)
            // Points]". A total of 8 gives " (-2)". When total equals base, no bracket is shown.
            String bonus = diff != 0 ? attribute.getColor() + " (" +
                    (diff > 0 ? base + attribute.getSubColor() + " + " + diff : diff) +
                    attribute.getColor() + ")" + attribute.getSubColor()
                    : "";
            meta.setDisplayName(attribute.getColor() + attribute.getSymbol() + " " + attribute.getName() + " [" +
                    attribute.getSubColor() + total + bonus + " Points" +
                    attribute.getColor() + "]");
            String boosters = "";
            AttributeBooster[] boosterArray = attribute.getBoosters();
            for(int i = 0; i < boosterArray.length; i++)
            {
                AttributeBooster booster = boosterArray[i];
                // Each word of the stat name gets its own sub-colour prefix, and a trailing space
                // follows the last word.
                String[] coloredStat = booster.mStatBoosted.getName().split(" ");
                String name = "";
                for(int j = 0; j < coloredStat.length; j++)
                    name += attribute.getSubColor() + coloredStat[j] + " ";
                // Going through Double.toString and stripTrailingZeros prints 2.0 as "2" and 0.5
                // as "0.5", without scientific notation.
                boosters += (attribute.getSubColor() + name + net.md_5.bungee.api.ChatColor.GRAY + "by " + attribute.getSubColor() +
                                    new BigDecimal(Double.toString(booster.mMultiplier)).stripTrailingZeros().toPlainString() +
                                    booster.mStatBoosted.getAddon());
                // Joining example: boosters A, B and C give "A by x, B by y, and your C by z". Two
                // give "A by x, and your B by y". One gives just "A by x".
                if(i + 1 < boosterArray.length)
                {
                    boosters += net.md_5.bungee.api.ChatColor.GRAY + ", ";

                    if(i + 2 >= boosterArray.length)
                        boosters += "and your ";
                }
            }

            List<String> lore = new ArrayList<>();
            // The sentence is split with 60 as the length argument, and each piece is prefixed
            // with gray.
            for(String str : Utils.getSplitLore("Increases your " + boosters + net.md_5.bungee.api.ChatColor.GRAY + " every point.", 60))
                lore.add(net.md_5.bungee.api.ChatColor.GRAY + str);


            lore.add("");
            for(AttributeBooster booster : boosterArray)
            {
                Stat stat = booster.mStatBoosted;
                // Each line shows the attribute total times the multiplier. For example, a total
                // of 12 with multiplier 0.5 gives "+6", followed by the stat's addon.
                lore.add(attribute.getColor() + " +" + df.format((total * booster.mMultiplier)) + stat.getAddon() + " " + attribute.getSubColor() + stat.getName());
            }

            lore.add("");
            lore.add(net.md_5.bungee.api.ChatColor.DARK_GRAY + "Left Click to " + net.md_5.bungee.api.ChatColor.GRAY + "add 1 point");
            lore.add(net.md_5.bungee.api.ChatColor.DARK_GRAY + "Right Click to " + net.md_5.bungee.api.ChatColor.GRAY + "add 5 points");
            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            // A copy the anonymous class can capture, because the loop variable points changes and
            // so is not effectively final.
            int finalPoints = points;
            menuItem.setAction(new CodeSnip()
            {
                // A per-icon counter of the points still spendable. Every successful click reopens
                // the menu with freshly computed points, so it only needs to last for one click.
                int points = finalPoints;

                private boolean addPoint(AttributeStat attribute)
                {
                    if(this.points > 0)
                    {
                        this.points--;
                        // Raising the base attribute is what counts as allocating, since spent
                        // points are measured as base minus the class base.
                        data.setAttribute(attribute, data.getBaseAttribute(attribute) + 1);
                        return true;
                    }
                    return false;
                }

                @Override
                public void run(ClickType type)
                {
                    // Shift clicks behave like plain clicks; any other click type does nothing.
                    if(type == ClickType.LEFT || type == ClickType.SHIFT_LEFT)
                    {
                        if(!addPoint(attribute))
                        {
                            FormattedMessage.sendMessage(player, MessageFormat.WARNING, net.md_5.bungee.api.ChatColor.RED + "You do not have enough points remaining!");
                            return;
                        }
                        // Stats are recalculated before reopening so that the new menu's totals
                        // include the added point.
                        data.calculateStats(true);
                        openAttributeMenu(plugin, player, onBack);
                        player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.5f, 1.25f);
                    }
                    else if(type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT)
                    {
                        // Warns when no points are left. Otherwise up to five points are added,
                        // stopping early when they run out, so 3 remaining points add 3.
                        if(points <= 0)
                        {
                            FormattedMessage.sendMessage(player, MessageFormat.WARNING, net.md_5.bungee.api.ChatColor.RED + "You do not have enough points remaining!");
                            return;
                        }
                        for(int i = 0; i < 5; i++)
                        {
                            if(!addPoint(attribute))
                                break;
                        }
                        data.calculateStats(true);
                        openAttributeMenu(plugin, player, onBack);
                        player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.5f, 1.25f);
                    }

                }
            });
            page.setMenuElement(menuItem, slot);
            slot++;
        }

        //Reset icon for attribute points
        ItemStack item = new ItemStack(Material.TNT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Reset Attribute Points");
        item.setItemMeta(meta);
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip()
        {
            @Override
            public void run()
            {
                // Setting each base back to the class base for the current level makes every
                // allocation zero, so all points become unspent again.
                for(AttributeStat attribute : AttributeStat.values())
                    data.setAttribute(attribute, PlayerData.getAccumulativeBaseAttribute(data.mClass, attribute, data.mClassData.mLevel));
                data.calculateStats(true);
                openAttributeMenu(plugin, player, onBack);
            }
        });
        // Slot 13 is the middle of the second row, above the attribute icons.
        page.setMenuElement(menuItem, 13);

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);
        backItem.setAction(new CodeSnip()
        {
            @Override
            public void run()
            {
                // With no onBack callback, Exit just closes the inventory.
                if(onBack != null)
                    onBack.onBack();
                else
                    player.closeInventory();
            }
        });
        // Slot 31 is the middle of the bottom border row.
        page.setMenuElement(backItem, 31);

        page.displayShop();
    }
}
