/*
 * Builds and shows a 36-slot menu that lets a dead player respawn. It looks up the player's data
 * and frames the inventory with black glass panes. It then places one skull icon whose lore names
 * the nearest safe spot found by the death manager, or warns that the player will respawn at the
 * world spawn when no spot is found. Clicking the icon closes the inventory and respawns the
 * player through their PlayerData at the chosen location.
 */
package me.Ralvimex.player;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.death.DeathSafeSpot;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeathMenu
{
    public static void openDeathMenu(Core plugin, Player player)
    {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        MenuPage page = new MenuPage(player, "Death Menu", 36);
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        // A red colour code with no text after it gives the filler pane a blank-looking name.
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);
        // The four rows of nine map onto the 36 slots. True cells get the filler, which leaves
        // slots 10–16 and 19–25 open.
        page.setMenuElementDiagram(new MenuItem(filler),
                new Boolean[][]
                        {
                                {true, true, true, true, true, true, true, true, true},
                                {true, false, false, false, false, false, false, false, true},
                                {true, false, false, false, false, false, false, false, true},
                                {true, true, true, true, true, true, true, true, true}
                        }
        );

        // The safe spot is looked up once, when the menu opens, and the click action reuses this
        // same result, so the lore and the actual respawn target always agree.
        DeathSafeSpot safeSpot = plugin.mDeathManager.findNearestSafeSpot(data, player.getLocation());
        ItemStack respawnIcon = new ItemStack(Material.SKELETON_SKULL);
        ItemMeta respawnMeta = respawnIcon.getItemMeta();
        respawnMeta.setDisplayName(Utils.getColor("#cc0000") + "Respawn @ Safe Spot");
        List<String> lore = new ArrayList<>();
        // The description is split by Utils.getSplitLore with 24 as the length argument, and each
        // piece is prefixed with gray.
        for(String line : Utils.getSplitLore("Releases your soul and respawns you at the nearest Safe Spot.", 24))
            lore.add(ChatColor.GRAY + line);
        if(safeSpot != null)
            lore.add(ChatColor.GRAY + "Safe Spot Location: " + ChatColor.WHITE + safeSpot.mZone.mName);
        else
            for(String line : Utils.getSplitLore("You will respawn at this world's Spawn Location.", 24))
                lore.add(ChatColor.RED + line);
        respawnMeta.setLore(lore);
        respawnIcon.setItemMeta(respawnMeta);
        MenuItem menuItem = new MenuItem(respawnIcon);
        menuItem.setAction(new CodeSnip()
        {
            @Override
            public void run()
            {
                player.closeInventory();
                // If there is no safe spot, the player respawns at the spawn of whatever world
                // they are in when they click.
                if(safeSpot != null)
                    data.respawn(safeSpot.mLoc);
                else
                    data.respawn(player.getWorld().getSpawnLocation());
            }
        });
        // Slot 22 is the middle of the third row, centred in the open area.
        page.setMenuElement(menuItem, 22);

        page.displayShop();
    }
}
