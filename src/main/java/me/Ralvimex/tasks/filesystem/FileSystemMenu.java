/*
 * Builds the inventory menus for browsing folders and .json files on disk and for moving contents
 * between those files and a player's file workstation. openFileList shows one folder's subfolders
 * and .json files, 28 per page. It pages by reopening itself with a shifted start index and
 * descends into a clicked folder the same way; right-clicking a file opens openFileEditor for it.
 * Both screens fetch the clicking player's workstation from the plugin's content task manager and
 * show its current command text in item lore. When a save name is passed through these calls, the
 * list also offers a button that writes the workstation contents to a new file in the shown
 * folder, refusing to overwrite an existing one.
 */
package me.Ralvimex.tasks.filesystem;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FileSystemMenu
{
    /**
     * Shows a five-row page with two actions for one file: copy the file into the workstation, or
     * overwrite the file with the workstation's contents. The workstation must not be null,
     * because it is refreshed and read for lore before any item is built; openFileList only calls
     * this after checking that.
     */
    public static void openFileEditor(Core plugin, Player player, File file, FileWorkstation workstation)
    {
        MenuPage page = new MenuPage(player, "File Editor [" + file.getName() + "]", 45);

        // The workstation is refreshed before the lore below reads its command text.
        workstation.refreshWorkstation();

        //Set up base borders

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);

        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);

        // A true cell receives the filler pane, which leaves a 7-by-3 open area in the middle for
        // the two action items.
        page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {


                {true, true, true, true, true, true, true, true, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, true, true, true, true, true, true, true, true}
        });

        // One lore list is reused for both items and cleared between them.
        List<String> lore = new ArrayList<>();

        //Export to workstation
        ItemStack exportIcon = new ItemStack(workstation.mWorkStation.getType());
        ItemMeta exportMeta = exportIcon.getItemMeta();
        exportMeta.setDisplayName(ChatColor.GREEN + "Export to Workstation");

        lore.add(ChatColor.YELLOW + "Current Workstation Contents: ");
        // The workstation command is broken up by Utils.getSplitString with a width of 30, and
        // each piece becomes one white lore line.
        for(String str : Utils.getSplitString(workstation.mWorkStation.getCommand(), 30))
        {
            lore.add(ChatColor.WHITE + str);
        }

        exportMeta.setLore(lore);
        exportIcon.setItemMeta(exportMeta);

        MenuItem exportItem = new MenuItem(exportIcon);

        exportItem.setAction(new CodeSnip()
        {
            @Override
            public void run()
            {
                // Opening a reader first sends a file that was deleted, or can't be opened, into
                // the FileNotFoundException branch before anything is exported; the try block
                // closes the reader again.
                try (FileReader reader = new FileReader(file))
                {
                    if (workstation != null)
                    {
                        workstation.exportFile(file);
                    }
                    else
                    {
                        player.sendMessage(ChatColor.RED + "You do not have a Workstation! /targetworkstation to create one.");
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    player.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page and report this to the admins");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    player.sendMessage(ChatColor.RED + "An IOException occurred. Please reload the menu page and report this to the admins");
                }
            }
        });

        // Slot 20 is the third cell of the middle row, and the save item at slot 22 sits two cells
        // to its right.
        page.setMenuElement(exportItem, 20);

        lore.clear();

        //Save file from workstation
        ItemStack saveIcon = new ItemStack(Material.HOPPER);
        ItemMeta saveMeta = saveIcon.getItemMeta();
        saveMeta.setDisplayName(ChatColor.GREEN + "Save File from Workstation");

        // The warning text is wrapped by getSplitLore at a width of 25, and a blank line separates
        // it from the contents preview.
        for(String str : Utils.getSplitLore("Saves the file using the contents in your workstation. MAKE SURE YOU SAVE THE CORRECT FILE AND THE CORRECT CONTENTS. THIS CANNOT BE UNDONE.", 25))
            lore.add(ChatColor.WHITE + str);
        lore.add("");

        lore.add(ChatColor.YELLOW + "Current Workstation Contents:");
        for(String str : Utils.getSplitString(workstation.mWorkStation.getCommand(), 30))
        {
            lore.add(ChatColor.WHITE + str);
        }

        saveMeta.setLore(lore);
        saveIcon.setItemMeta(saveMeta);

        MenuItem saveItem = new MenuItem(saveIcon);

        saveItem.setAction(new CodeSnip()
        {
            @Override
            public void run()
            {
                // The file is overwritten with the workstation contents on a single click, with no
                // confirmation step, which is why the lore warns that it cannot be undone.
                workstation.saveFile(file);
            }
        });

        page.setMenuElement(saveItem, 22);

        page.displayShop();
    }

    /**
     * Lists the given folder, starting at entry startingIndex of its filtered contents. When
     * saveName is not null, it is the new file's name without the .json extension, and it is
     * passed on through every folder and page change so that the save button follows the player.
     */
    public static void openFileList(Core plugin, Player player, File file, int startingIndex, String saveName)
    {
        File[] files = file.listFiles();

        List<File> filteredFiles = new ArrayList<>();

        // Only subfolders and names ending in .json are kept, in the order listFiles returned
        // them, so other files are never shown.
        for(File f : files)
        {
            if(f.isDirectory() || f.getName().endsWith(".json"))
            {
                filteredFiles.add(f);
            }
        }

        MenuPage page = new MenuPage(player, "File Menu", 54);

        //Set up base borders

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);

        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {


                {true, true, true, true, true, true, true, true, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, true, true, true, true, true, true, true, true}
        });

        JsonParser parser = new JsonParser();
        List<String> lore = new ArrayList<>();

        // row and index fill the 7 inner columns starting at row 1, so a page holds 4 rows of 7,
        // which matches the 28-entry page size in the loop below.
        int row = 1;
        int index = 0;

        // The loop stops after 28 entries or at the end of the list, whichever comes first, so the
        // last page may be only partly filled.
        for(int i = startingIndex; i < startingIndex + 28 && i < filteredFiles.size(); i++)
        {
            lore.clear();

            File fileEntry = filteredFiles.get(i);

            ItemStack item;

            // Folders show as books and files as maps, and the lore below lists the clicks that
            // each kind accepts.
            if(fileEntry.isDirectory())
            {
                item = new ItemStack(Material.BOOK);
            }
            else
            {
                item = new ItemStack(Material.MAP);
            }

            ItemMeta meta = item.getItemMeta();

            meta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + fileEntry.getName());

            if(fileEntry.isDirectory())
            {
                lore.add(ChatColor.GREEN + "Click " + ChatColor.DARK_GREEN + "to open the folder");
            }
            else
            {
                lore.add(ChatColor.GREEN + "Left Click " + ChatColor.DARK_GREEN + "to export to workstation");
                lore.add(ChatColor.DARK_GREEN + "Right Click " + ChatColor.DARK_GREEN + "for more options");
            }

            meta.setLore(lore);

            item.setItemMeta(meta);

            MenuItem fileItem = new MenuItem(item);

            // Each item captures its own fileEntry, so a click acts on the entry that was shown
            // when the page was built.
            fileItem.setAction(new CodeSnip()
            {
                @Override
                public void run(ClickType click)
                {
                    // The entry is checked again at click time, because the menu may have stayed
                    // open while the file or folder was removed.
                    if (!fileEntry.exists())
                    {
                        player.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page");
                        return;
                    }

                    if (fileEntry.isDirectory())
                    {
                        // A newly opened folder starts on its first page
                        openFileList(plugin, player, fileEntry, 0, saveName);
                    }
                    else
                    {
                        // The workstation is looked up at click time. Clicks other than left,
                        // right and their shift forms fall through both branches and do nothing.
                        FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());
                        if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT)
                        {
                            // As in the editor, opening a reader first turns a vanished or
                            // unopenable file into the FileNotFoundException message before the
                            // export.
                            try (FileReader reader = new FileReader(fileEntry))
                            {
                                if (workstation != null)
                                {
                                    workstation.exportFile(fileEntry);
                                }
                                else
                                {
                                    player.sendMessage(ChatColor.RED + "You do not have a Workstation! /targetworkstation to create one.");
                                }

                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page and report this to the admins");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "An IOException occurred. Please reload the menu page and report this to the admins");
                            }
                        }
                        else if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT)
                        {
                            try (FileReader reader = new FileReader(fileEntry))
                            {
                                if (workstation != null)
                                {
                                    openFileEditor(plugin, player, fileEntry, workstation);
                                }
                                else
                                {
                                    player.sendMessage(ChatColor.RED + "You do not have a Workstation to open this file! /targetworkstation to create one.");
                                }
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page and report this to the admins");
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                player.sendMessage(ChatColor.RED + "An IOException occurred. Please reload the menu page and report this to the admins");
                            }
                        }
                    }
                }
            });

            // The slot is 1 + row*9 + index: the first entry lands in slot 10, the seventh in slot
            // 16, and the eighth wraps to slot 19 on the next row.
            page.setMenuElement(fileItem, 1 + (row * 9) + index);

            index++;

            if(index % 7 == 0)
            {
                row++;
                index = 0;
            }
        }

        // nextIndex is the first entry that did not fit on this page. For example, 30 entries
        // viewed from start 0 give nextIndex 28, so a next page exists and holds entries 28 and
        // 29.
        int nextIndex = startingIndex + 28;

        if(nextIndex < filteredFiles.size())
        {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            nextArrow.setItemMeta(nextMeta);

            MenuItem nextItem = new MenuItem(nextArrow);

            nextItem.setAction(new CodeSnip()
            {
                @Override
                public void run()
                {
                    openFileList(plugin, player, file, nextIndex, saveName);
                }
            });

            // Slot 53 is the last slot of the 54-slot page, in the bottom-right corner.
            page.setMenuElement(nextItem, page.inv.getSize() - 1);
        }

        // A previous arrow appears only when a full page of 28 fits before this one: a start of 28
        // gives 0 and an arrow, while a start of 0 gives -28 and none.
        int prevIndex = startingIndex - 28;

        if(prevIndex >= 0)
        {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            nextArrow.setItemMeta(nextMeta);

            MenuItem nextItem = new MenuItem(nextArrow);

            nextItem.setAction(new CodeSnip()
            {
                @Override
                public void run()
                {
                    openFileList(plugin, player, file, prevIndex, saveName);
                }
            });

            // Slot 45 is the first slot of the bottom row, in the bottom-left corner.
            page.setMenuElement(nextItem, page.inv.getSize() - 9);
        }

        if(saveName != null)
        {
            // A save name assumes the player has a workstation, since it is refreshed here and
            // read for the button's lore.
            FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());
            workstation.refreshWorkstation();

            lore.clear();

            ItemStack item = new ItemStack(Material.LIME_CONCRETE);
            // The enchantment only makes the block glow; HIDE_ENCHANTS keeps its name out of the
            // tooltip.
            item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);

            ItemMeta meta = item.getItemMeta();

            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

            meta.setDisplayName(ChatColor.GREEN + "Save " + saveName + ".json here");

            for(String str : Utils.getSplitLore("Saves your new file, " + saveName + ".json, in this folder location." , 25))
            {
                lore.add(ChatColor.WHITE + str);
            }
            lore.add("");

            lore.add(ChatColor.YELLOW + "Current Workstation Contents:");
            for(String str : Utils.getSplitString(workstation.mWorkStation.getCommand(), 30))
            {
                lore.add(ChatColor.WHITE + str);
            }

            meta.setLore(lore);

            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);

            menuItem.setAction(new CodeSnip()
            {
                @Override
                public void run()
                {
                    // The workstation is fetched again when the button is clicked, and nothing is
                    // written unless verifyWorkstation passes.
                    FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());

                    if(workstation.verifyWorkstation())
                    {
                        // The new file is saveName plus .json inside the folder being shown, so a
                        // save name of quest gives a file called quest.json here.
                        File newFile = new File(file, saveName + ".json");

                        // An existing file is never overwritten: the save is cancelled, with
                        // sounds and particles at the workstation block, and the menu is closed.
                        if(newFile.exists())
                        {
                            player.sendMessage(ChatColor.RED + "The file here already exists! Cancelling to prevent accidental overwriting...");

                            player.getWorld().playSound(workstation.mWorkStation.getBlock().getLocation(), Sound.BLOCK_IRON_DOOR_CLOSE, 1, 1.75f);
                            player.getWorld().playSound(workstation.mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1, 1.25f);
                            player.getWorld().playSound(workstation.mWorkStation.getBlock().getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1, 1.25f);

                            ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 10, workstation.mWorkStation.getBlock().getBoundingBox().getCenter().toLocation(player.getWorld()), 40.0);
                            ParticleEffect.SMOKE_LARGE.display(0.25f, 0.25f, 0.25f, 0.1f, 20, workstation.mWorkStation.getBlock().getBoundingBox().getCenter().toLocation(player.getWorld()), 40.0);

                            player.closeInventory();

                            return;
                        }

                        workstation.saveFile(newFile);

                        // The whole server is told the new file's name and its path.
                        Bukkit.broadcastMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has created a new file (" + ChatColor.GREEN + newFile.getName() + ChatColor.DARK_GREEN + ") at the path " + ChatColor.GREEN + newFile.getPath());
                    }
                    else
                    {
                        player.sendMessage(ChatColor.RED + "Your workstation is invalid! Please target a valid workstation.");
                    }
                }
            });

            // The save button takes slot 49, bottom-row centre, when the next-page arrow holds
            // slot 53, and takes slot 53 when there is no next page.
            page.setMenuElement(menuItem, nextIndex < filteredFiles.size() ? page.inv.getSize() - 5 : page.inv.getSize() - 1);
        }

        page.displayShop();
    }
}
