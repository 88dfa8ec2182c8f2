/*
 * Holds a launch velocity made of fixed X/Y/Z components plus an optional component along the
 * player's look direction, and builds a chest menu for editing it. launch combines these and sets
 * the player's velocity. In the editor, slots 0 to 3 show the numeric values, using ids 0 to 3
 * that index PARAMETER_INFO and map to fields through getNumericProperty and setNumericProperty;
 * slots 9 to 11 hold three boolean toggles. Every click changes the ActorVelocity passed in and
 * reopens the editor so the lore shows the new values.
 */
package me.Ralvimex.actorsystem.actors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class ActorVelocity {

    /**
     * Shows at most two decimals, so the 0.30000000000000004 left by three 0.1 steps displays as
     * 0.3.
     */
    private static final DecimalFormat df = new DecimalFormat("#.##");

    public final Core mPlugin;

    public double mX;
    public double mY;
    public double mZ;
    /**
     * Scales the unit look direction before it is added; defaults to 1.
     */
    public double mDirMult;

    /**
     * One row per numeric property id (0 to 3), giving the menu title and description.
     */
    public static final String[][] PARAMETER_INFO = {
            {
                    "X-Velocity",
                    "Sets the X-Velocity"
            },
            {
                    "Y-Velocity",
                    "Sets the Y-Velocity"
            },
            {
                    "Z-Velocity",
                    "Sets the Z-Velocity"
            },
            {
                    "Direction Mult.",
                    "Sets the player's direction launch multiplier"
            }
    };

    /**
     * mOpposite and mNoYDirection only have an effect while this is true.
     */
    public boolean mDirection;
    public boolean mOpposite; // Negates the direction
    public boolean mNoYDirection;

    /**
     * With these defaults launch sets a zero velocity.
     */
    public ActorVelocity(Core plugin) {
        mPlugin = plugin;

        mX = 0;
        mY = 0;
        mZ = 0;
        mDirMult = 1;
        mDirection = false;
        mOpposite = false;
        mNoYDirection = false;
    }

    /**
     * Example: mY = 0.5, direction on, mDirMult = 2, looking level along +Z gives dir (0, 0, 2)
     * and velocity (0, 0.5, 2); with opposite on it becomes (0, 0.5, -2).
     */
    public void launch(Player player) {
        Vector v = new Vector(mX, mY, mZ);

        if (mDirection) {
            Vector dir = player.getLocation().getDirection().normalize();
            dir.multiply(mDirMult);

            // Y is zeroed after scaling without renormalizing, so looking 45 degrees up with a
            // multiplier of 1 leaves only about 0.707 of horizontal push.
            if (mNoYDirection) {
                dir.setY(0);
            }

            if (mOpposite) {
                dir.multiply(-1);
            }

            v.add(dir);
        }

        // Replaces the player's current motion rather than adding to it.
        player.setVelocity(v);
    }

    public static void openVelocityEditor(Player player, ActorVelocity velocity) {
        // 27 slots gives three rows.
        MenuPage page = new MenuPage(player, "Velocity Editor", 27);

        List<String> lore = new ArrayList<>();
        int slot = 0;

        for (int i = 0; i < 4; i++) {
            ItemStack item = new ItemStack(Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.AQUA + PARAMETER_INFO[i][0]);

            lore.clear();
            lore.addAll(Arrays.asList(
                    ChatColor.GREEN + PARAMETER_INFO[i][1],
                    "",
                    ChatColor.GRAY + "Left/Right Click to add/subtract 0.1",
                    ChatColor.GRAY + "Shift Left/Right Click to add/subtract .01",
                    ChatColor.AQUA + "Current Amount: " + ChatColor.GOLD + df.format(getNumericProperty(velocity, i))
            ));
            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            // Effectively final copy of the loop index so the click handler can capture it.
            final int _i = i;
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run(ClickType click) {
                    // Left adds 0.1, shift-left 0.01, right subtracts 0.1, shift-right 0.01; there
                    // are no bounds, so values can go negative, and other click types change
                    // nothing but still reopen the menu.
                    if (click.isLeftClick()) {
                        ActorVelocity.setNumericProperty(
                                velocity,
                                ActorVelocity.getNumericProperty(velocity, _i) + (click.isShiftClick() ? 0.01 : 0.1),
                                _i
                        );
                    } else if (click.isRightClick()) {
                        ActorVelocity.setNumericProperty(
                                velocity,
                                ActorVelocity.getNumericProperty(velocity, _i) + (click.isShiftClick() ? -0.01 : -0.1),
                                _i
                        );
                    }
                    // Reopening rebuilds the page so the item's lore shows the updated amount.
                    ActorVelocity.openVelocityEditor(player, velocity);
                }
            };
            menuItem.setAction(snip);
            page.setMenuElement(menuItem, slot);
            ++slot;
        }

        // Player directional velocity option
        ItemStack dirIcon = new ItemStack(Material.BOOK);
        ItemMeta dirMeta = dirIcon.getItemMeta();
        dirMeta.setDisplayName(ChatColor.AQUA + "Toggle Player Directional Velocity");
        lore.clear();
        lore.addAll(Arrays.asList(
                ChatColor.GREEN + "Toggles on/off the ability for this",
                ChatColor.GREEN + "velocity control to launch the player",
                ChatColor.GREEN + "in their current looking direction.",
                ChatColor.AQUA + "Current State: " + ChatColor.GOLD + velocity.mDirection
        ));
        dirMeta.setLore(lore);
        dirIcon.setItemMeta(dirMeta);

        MenuItem dirItem = new MenuItem(dirIcon);
        CodeSnip dirSnip = new CodeSnip() {
            @Override
            public void run(ClickType click) {
                // Any click type flips the toggle.
                velocity.mDirection = !velocity.mDirection;
                ActorVelocity.openVelocityEditor(player, velocity);
            }
        };
        dirItem.setAction(dirSnip);

        // Opposite launch option
        ItemStack oppIcon = new ItemStack(Material.BOOK);
        ItemMeta oppMeta = oppIcon.getItemMeta();
        oppMeta.setDisplayName(ChatColor.AQUA + "Toggle Opposite Launch");
        lore.clear();
        lore.addAll(Arrays.asList(
                ChatColor.GREEN + "Toggles on/off launch the player in the",
                ChatColor.GREEN + "opposite direction they're looking.",
                ChatColor.GREEN + "Player Directional Velocity must be toggled on.",
                ChatColor.AQUA + "Current State: " + ChatColor.GOLD + velocity.mOpposite
        ));
        oppMeta.setLore(lore);
        oppIcon.setItemMeta(oppMeta);

        MenuItem oppItem = new MenuItem(oppIcon);
        CodeSnip oppSnip = new CodeSnip() {
            @Override
            public void run(ClickType click) {
                velocity.mOpposite = !velocity.mOpposite;
                ActorVelocity.openVelocityEditor(player, velocity);
            }
        };
        oppItem.setAction(oppSnip);

        // Negate y-direction option
        ItemStack noYDirIcon = new ItemStack(Material.BOOK);
        ItemMeta noYDirMeta = noYDirIcon.getItemMeta();
        noYDirMeta.setDisplayName(ChatColor.AQUA + "Toggle No Y-Direction");
        lore.clear();
        lore.addAll(Arrays.asList(
                ChatColor.GREEN + "Toggles on/off if the y-direction for the player's",
                ChatColor.GREEN + "direction should be negated.",
                ChatColor.GREEN + "Player Directional Velocity must be toggled on.",
                ChatColor.AQUA + "Current State: " + ChatColor.GOLD + velocity.mNoYDirection
        ));
        noYDirMeta.setLore(lore);
        noYDirIcon.setItemMeta(noYDirMeta);

        MenuItem noYDirItem = new MenuItem(noYDirIcon);
        CodeSnip noYDirSnip = new CodeSnip() {
            @Override
            public void run(ClickType click) {
                velocity.mNoYDirection = !velocity.mNoYDirection;
                ActorVelocity.openVelocityEditor(player, velocity);
            }
        };
        noYDirItem.setAction(noYDirSnip);

        // Slots 9 to 11 sit on the second row, under the first three numeric items.
        page.setMenuElement(dirItem, 9);
        page.setMenuElement(oppItem, 10);
        page.setMenuElement(noYDirItem, 11);

        page.displayShop();
    }

    /**
     * Ids outside 0 to 3 return -1.0.
     */
    public static double getNumericProperty(ActorVelocity v, int id) {
        switch (id) {
            case 0:
                return v.mX;
            case 1:
                return v.mY;
            case 2:
                return v.mZ;
            case 3:
                return v.mDirMult;
            default:
                return -1.0;
        }
    }

    /**
     * Ids outside 0 to 3 change nothing.
     */
    public static void setNumericProperty(ActorVelocity v, double num, int id) {
        switch (id) {
            case 0:
                v.mX = num;
                break;
            case 1:
                v.mY = num;
                break;
            case 2:
                v.mZ = num;
                break;
            case 3:
                v.mDirMult = num;
                break;
        }
    }

}
