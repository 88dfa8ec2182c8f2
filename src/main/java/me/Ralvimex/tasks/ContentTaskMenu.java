/*
 * Builds inventory menus for browsing and editing ContentTask objects. openTaskList asks
 * plugin.mContentTaskManager for tasks matching an optional type and priority filter, sorts them,
 * and lays out up to 28 per page inside a glass-pane border, with page arrows and filter icons in
 * the border. Clicking a task opens openTaskEditor, whose icons either change the task's fields
 * directly or call its methods, then reopen the editor so the icons redraw from the new state.
 * Page position and filters live only in method parameters captured by the click callbacks, so
 * each click rebuilds a fresh page.
 */
package me.Ralvimex.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Represents a menu for interacting with a particular {@link ContentTask}
 */
public class ContentTaskMenu {
    /**
     * Constructs and opens a new TaskEditor menu for the supplied {@link Player} and {@link ContentTask} objects.
     *
     * @param plugin Instance of the {@link Core} bukkit plugin
     * @param player Player who is editing the task
     * @param task Task to edit
     */
    public static void openTaskEditor(Core plugin, Player player, ContentTask task) {
        // Five rows of nine slots (45), matching the five-row border diagram below.
        MenuPage page = new MenuPage(player, "Task Editor [ID #" + task.mId + "]", 9 * 5);

        // The display name holds only a color code, so the border panes show no readable name.
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);

        // True marks a filler slot, so the border frames a free inner area of three rows by seven
        // columns for the icons placed below.
        page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {
                {true, true, true, true, true, true, true, true, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, true, true, true, true, true, true, true, true}
        });

        // A single lore list is reused for every icon: each block clears it, fills it and hands it
        // to setLore before the next icon starts.
        List<String> lore = new ArrayList<>();
        ItemStack descIcon = new ItemStack(Material.OAK_SIGN);
        // The enchantment only adds the glint; HIDE_ENCHANTS below keeps its text out of the
        // tooltip.
        descIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta descMeta = descIcon.getItemMeta();
        descMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        descMeta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Task #" + task.mId);
        // The author name is looked up from the stored creator UUID each time the menu is built.
        OfflinePlayer creator = Bukkit.getOfflinePlayer(task.mCreator);
        lore.add(ChatColor.DARK_GREEN + "Author: " + ChatColor.GREEN + creator.getName());
        lore.add("");
        // The description is broken into lines by Utils.getSplitLore with a width argument of 25,
        // and each line is colored white.
        for (String desc : Utils.getSplitLore(task.mDescription, 25)) {
            lore.add(ChatColor.WHITE + desc);
        }
        lore.add("");
        lore.add(ChatColor.GREEN + "Left Click to teleport to the task");
        lore.add(ChatColor.YELLOW + "Right Click to set your current location as");
        lore.add(ChatColor.YELLOW + "the task's new location.");
        descMeta.setLore(lore);
        descIcon.setItemMeta(descMeta);
        MenuItem descItem = new MenuItem (descIcon);
        // This callback uses the run overload that receives the ClickType, so one icon can handle
        // left and right clicks differently.
        descItem.setAction(new CodeSnip() {
            @Override
            public void run(ClickType type) {
                // The inventory is closed before teleporting, so the player is not left with the
                // menu open after moving.
                if (type == ClickType.LEFT || type == ClickType.SHIFT_LEFT) {
                    player.closeInventory();
                	task.teleport(player);
                }
                else if (type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT) {
                	// Right click overwrites the task location with the player's current one, then
                	// reopens the editor so the page is rebuilt.
                	task.mLocation = player.getLocation();
                	openTaskEditor(plugin, player, task);
                	player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                    player.sendMessage(ChatColor.GREEN + "Set your current location as Task #" + task.mId + "'s Location");
                }
            }
        });
        // Slot 12 is row 1, column 3.
        page.setMenuElement(descItem, 9 + 3);

        // The type is read once here, so the click handler steps forward from the type that is
        // shown on the icon.
        ContentTaskType type = task.mTaskType;
        lore.clear();
        ItemStack typeIcon = new ItemStack(Material.NAME_TAG);
        ItemMeta typeMeta = typeIcon.getItemMeta();
        typeMeta.setDisplayName(ChatColor.WHITE + "" + ChatColor.BOLD + type.getName());
        for (String desc : Utils.getSplitLore(type.getDescription(), 25)) {
            lore.add(ChatColor.GRAY + desc);
        }
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click to alternate Task Types");
        typeMeta.setLore(lore);
        typeIcon.setItemMeta(typeMeta);
        MenuItem typeItem = new MenuItem (typeIcon);
        typeItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Selects the type whose id is one above the type shown on the icon.
                task.mTaskType = ContentTaskType.getTaskFromId(type.getId() + 1);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                openTaskEditor(plugin, player, task);
            }
        });
        // Slot 19 is row 2, column 1.
        page.setMenuElement(typeItem, 9 * 2 + 1);

        lore.clear();
        ItemStack signupIcon = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta signupMeta = signupIcon.getItemMeta();
        signupMeta.setDisplayName(ChatColor.GREEN + "Assignment List");
        // An empty assignment list gets a placeholder line instead of no names at all.
        if (task.mPlayers.isEmpty()) {
            lore.add(ChatColor.GRAY + " No one is assigned...");
        }
        else {
            for (UUID uuid : task.mPlayers) {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                lore.add(ChatColor.YELLOW + " - " + ChatColor.WHITE + offlinePlayer.getName());
            }
        }
        lore.add("");
        // The prompt depends on whether the viewer's UUID is already in mPlayers; both cases are
        // handled by the same task.signup call.
        if (task.mPlayers.contains(player.getUniqueId())) {
            lore.add(ChatColor.RED + "Click to unassign yourself from this task");
        }
        else {
            lore.add(ChatColor.GREEN + "Click to assign yourself to this task");
        }
        signupMeta.setLore(lore);
        signupIcon.setItemMeta(signupMeta);
        MenuItem signupItem = new MenuItem (signupIcon);
        signupItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                task.signup(player);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                openTaskEditor(plugin, player, task);
            }
        });
        // Slot 23 is row 2, column 5.
        page.setMenuElement(signupItem, 9 * 2 + 5);

        lore.clear();
        ItemStack doneIcon = new ItemStack(Material.YELLOW_CONCRETE);
        // The glint appears only while the task is marked done, so the icon shows its state at a
        // glance.
        if (task.mDone) {
            doneIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        }
        ItemMeta doneMeta = doneIcon.getItemMeta();
        doneMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        doneMeta.setDisplayName(ChatColor.YELLOW + "Mark/Unmark as Done");
        lore.add(ChatColor.WHITE + "Done: " + ChatColor.AQUA + task.mDone);
        doneMeta.setLore(lore);
        doneIcon.setItemMeta(doneMeta);
        MenuItem doneItem = new MenuItem(doneIcon);
        doneItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                task.toggleDone(player);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                openTaskEditor(plugin, player, task);
            }
        });
        // Slot 29 is row 3, column 2.
        page.setMenuElement(doneItem, 9 * 3 + 2);

        lore.clear();
        ItemStack bumpIcon = new ItemStack(Material.BELL);
        ItemMeta bumpMeta = bumpIcon.getItemMeta();
        bumpMeta.setDisplayName(ChatColor.YELLOW + "Bump Task to top");
        for (String desc : Utils.getSplitLore("Bumps this task to the first task on the list of TODO.", 25)) {
            lore.add(ChatColor.WHITE + desc);
        }
        bumpMeta.setLore(lore);
        bumpIcon.setItemMeta(bumpMeta);
        MenuItem bumpItem = new MenuItem(bumpIcon);
        bumpItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Done tasks are refused with a message, and the editor is not reopened, so the
                // page stays as it was.
                if (task.mDone) {
                    player.sendMessage(ChatColor.RED + "You cannot bump tasks that are marked as 'done!'");
                    return;
                }

                task.bump(player);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                openTaskEditor(plugin, player, task);
            }
        });
        // Slot 16 is row 1, column 7.
        page.setMenuElement(bumpItem, 9+7);

        lore.clear();
        ItemStack prioIcon = new ItemStack(Material.NETHER_STAR);
        ItemMeta prioMeta = prioIcon.getItemMeta();
        prioMeta.setDisplayName(ChatColor.AQUA + "Change Priority");
        String stars = "";
        // Always draws five stars: the first mPriority are aqua and the rest dark gray, so
        // priority 3 gives three aqua stars and two gray ones.
        for (int i = 1; i < 6; i++) {
            if (i <= task.mPriority) {
                stars += ChatColor.AQUA + "⭐";
            }
            else {
                stars += ChatColor.DARK_GRAY + "⭐";
            }
        }
        lore.add(ChatColor.DARK_AQUA + "Priority Level: " + stars);
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click to change priority levels");
        prioMeta.setLore(lore);
        prioIcon.setItemMeta(prioMeta);
        MenuItem prioItem = new MenuItem(prioIcon);
        prioItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Priority cycles through 1 to 5: from 5 it becomes 6, which is reset to 1.
                task.mPriority++;
                if (task.mPriority > 5) {
                    task.mPriority = 1;
                }
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                openTaskEditor(plugin, player, task);
            }
        });
        // Slot 25 is row 2, column 7.
        page.setMenuElement(prioItem, 9*2+7);

        lore.clear();
        ItemStack deleteIcon = new ItemStack(Material.TNT);
        ItemMeta deleteMeta = deleteIcon.getItemMeta();
        deleteMeta.setDisplayName(ChatColor.RED + "Delete Task");
        lore.add(ChatColor.DARK_RED + "WARNING: THIS CANNOT BE UNDONE");
        deleteMeta.setLore(lore);
        deleteIcon.setItemMeta(deleteMeta);
        MenuItem deleteItem = new MenuItem(deleteIcon);
        deleteItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // The menu closes before deletion is attempted. Success is announced to the whole
                // server with the task's id and description; any exception instead gives the
                // clicking player a warning and prints its stack trace.
                player.closeInventory();
                try {
                    plugin.mContentTaskManager.deleteTask(task);
                    Bukkit.broadcastMessage(ChatColor.RED + player.getName() + ChatColor.DARK_RED + " has deleted Task #" + task.mId + " (" + task.mDescription + ")");
                }
                catch (Exception e) {
                    player.sendMessage(ChatColor.RED + "WARNING: An error occurred attempting to delete this Task. Please report it to an Admin!");
                    e.printStackTrace();
                }
            }
        });
        // Slot 34 is row 3, column 7.
        page.setMenuElement(deleteItem, 9*3+7);

        // Called after every element has been placed, so the page is shown complete.
        page.displayShop();
    }
    
    /**
     * Opens a menu displaying a paginated list of {@link ContentTask} objects
     *
     * @param plugin Instance of the {@link Core} bukkit plugin
     * @param player Player to display the menu to
     * @param startingIndex First index in the list of tasks to start this page with
     */
    
    public static void openTaskList(Core plugin, Player player, final int startingIndex) {
    	// A null type and priority 0 mean no filter, matching the "None..." lore the filter icons
    	// show for those values.
    	ContentTaskMenu.openTaskList(plugin, player, startingIndex, null, 0);
    }
    
    public static void openTaskList(Core plugin, Player player, final int startingIndex, final ContentTaskType filterType, final int priority) {
    	// The returned list is sorted in place below, before it is paged.
    	List<ContentTask> tasks = plugin.mContentTaskManager.getTasks(filterType, priority);
    	
    	// Orders by mBumpTime descending, so the most recently bumped task comes first; equal bump
    	// times fall back to descending id. Long.compare returns -1, 0 or 1, so the int cast keeps
    	// the sign.
    	tasks.sort((a, b) -> {
    		final long cmp0 = Long.compare(b.mBumpTime, a.mBumpTime);
    		if (cmp0 != 0) {
    			return (int)cmp0;
    		}
    		
    		final int cmp1 = Integer.compare(b.mId, a.mId);
    		if (cmp1 != 0) {
    			return cmp1;
    		}
    		
    		return 0;
    	});
    	
        // One inner row per seven tasks, plus one, capped at four: 10 tasks give 2 rows, 7 give 2
        // rows, and 30 give 4. The page then holds 18 + rows*9 slots, for example 36 for two rows.
        int rows = 1 + tasks.size() / 7;
        if (rows > 4) {
            rows = 4;
        }
        
        MenuPage page = new MenuPage(player, "Task List", (9 * 2) + (rows * 9));
        // Six rows are allocated, but only rows 0 through rows+1 are filled; with the cap of four,
        // the bottom border lands on index 5.
        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[] { true, true, true, true, true, true, true, true, true };
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[] { true, false, false, false, false, false, false, false, true };
        }
        grid[1 + rows] = new Boolean[] { true, true, true, true, true, true, true, true, true };
        
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        List<String> lore = new ArrayList<>();
        // row and index track the current inner row and column while tasks are placed.
        int row = 1;
        int index = 0;
        // 28 is four inner rows of seven tasks, the most one page can hold.
        final int nextIndex = startingIndex + 28;
        final int prevIndex = startingIndex - 28;
        
        // Stops at the end of the page or at the end of the list, whichever comes first.
        for (int i = startingIndex; i < startingIndex + 28 && i < tasks.size(); i++) {
        	final ContentTask task = tasks.get(i);
            lore.clear();
            ItemStack item = new ItemStack(Material.MAP);
            // The stack amount shows the number of assignees, raised to at least 1 so that tasks
            // with nobody assigned still show an item.
            int signedUp = task.mPlayers.size();
            if (signedUp < 1) {
                signedUp = 1;
            }
            item.setAmount(signedUp);

            // Done tasks are shown as an enchanted book instead of a map.
            if (task.mDone) {
                item.setType(Material.BOOK);
                item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
            }

            ItemMeta meta = item.getItemMeta();
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

            meta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Task #" + task.mId);

            OfflinePlayer creator = Bukkit.getOfflinePlayer(task.mCreator);
            lore.add(ChatColor.DARK_GREEN + "Author: " + ChatColor.GREEN + creator.getName());
            lore.add(ChatColor.DARK_GREEN + "Type: " + ChatColor.GREEN + task.mTaskType.getName());

            String stars = "";
            for (int j = 1; j < 6; j++) {
                if (j <= task.mPriority) {
                    stars += ChatColor.AQUA + "⭐";
                }
                else {
                    stars += ChatColor.DARK_GRAY + "⭐";
                }
            }
            lore.add(ChatColor.DARK_AQUA + "Priority Level: " + stars);

            if (task.mDone) {
                lore.add(ChatColor.AQUA + "Finished Task ✔");
            }
            lore.add("");

            for (String desc : Utils.getSplitLore(task.mDescription, 25)) {
                lore.add(ChatColor.WHITE + desc);
            }
            lore.add("");

            lore.add(ChatColor.GREEN + "Assigned People:");
            if (task.mPlayers.isEmpty()) {
                lore.add(ChatColor.GRAY + " No people assigned...");
            }
            else {
                for (UUID uuid : task.mPlayers) {
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                    lore.add(ChatColor.YELLOW + " - " + ChatColor.WHITE + offlinePlayer.getName());
                }
            }
            lore.add(ChatColor.GREEN + "Click to view/edit to the task");
            meta.setLore(lore);

            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // The task is captured per iteration, so each icon opens the editor for its
                    // own task.
                    openTaskEditor(plugin, player, task);
                }
            });
            // The inner area starts at column 1. For example, the eighth task on a page lands at
            // row 2, index 0, which is slot 19.
            page.setMenuElement(menuItem, 1 + (row * 9) + index);
            index++;
            // After seven tasks in a row, placement moves to the first inner column of the next
            // row.
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }
        
        // The next arrow appears only when tasks remain after this page. It goes in the last slot,
        // the bottom-right corner, and keeps the current filters.
        if (nextIndex < tasks.size()) {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            nextItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    openTaskList(plugin, player, nextIndex, filterType, priority);
                }
            });
            page.setMenuElement(nextItem, page.inv.getSize() - 1);
        }
        
        // The previous arrow goes in the first slot of the bottom row; a 54-slot page puts it at
        // slot 45.
        if (prevIndex >= 0) {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            nextItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    openTaskList(plugin, player, prevIndex, filterType, priority);
                }
            });
            page.setMenuElement(nextItem, page.inv.getSize() - 9);
        }

        lore.clear();
        ItemStack filterIcon = new ItemStack(Material.NAME_TAG);
        ItemMeta filterMeta = filterIcon.getItemMeta();
        filterMeta.setDisplayName(ChatColor.GREEN + "Task Filter");
        // A null type filter is shown as "None...".
        if (filterType == null) {
        	lore.add(ChatColor.YELLOW + "Type Filter: " + ChatColor.GRAY + "None...");
        } else {
        	lore.add(ChatColor.YELLOW + "Type Filter: " + ChatColor.WHITE + filterType.getName());
        }
        lore.add("");
        lore.add(ChatColor.GREEN + "Click to change the filter");
        filterMeta.setLore(lore);
        filterIcon.setItemMeta(filterMeta);
        MenuItem filterItem = new MenuItem(filterIcon);
        filterItem.setAction(new CodeSnip() {
            @Override
            public void run() {
            	// The filter cycles from none to id 0, then up through the ids, and back to none
            	// after the last entry of values(). Every change restarts the list at index 0.
            	if (filterType == null) {
                	openTaskList(plugin, player, 0, ContentTaskType.getTaskFromId(0), priority);
                }
            	else if (filterType.getId() + 1 >= ContentTaskType.values().length) {
                    openTaskList(plugin, player, 0, null, priority);
            	}
            	else {
            		openTaskList(plugin, player, 0, ContentTaskType.getTaskFromId(filterType.getId() + 1), priority);
            	}
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        });
        // Slots 6 and 7 sit in the top border row, replacing filler panes.
        page.setMenuElement(filterItem, 6);

        lore.clear();
        ItemStack prioIcon = new ItemStack(Material.NETHER_STAR);
        ItemMeta prioMeta = prioIcon.getItemMeta();
        prioMeta.setDisplayName(ChatColor.GREEN + "Priority Filter");
        // Priority 0 means no priority filter; any other value is drawn as stars in the same way
        // as a task's own priority.
        if (priority == 0) {
        	lore.add(ChatColor.YELLOW + "Priority Filter: " + ChatColor.GRAY + "None...");
        } else {
        	String stars = "";
        	for (int j = 1; j < 6; j++) {
                if (j <= priority) {
                    stars += ChatColor.AQUA + "⭐";
                }
                else {
                    stars += ChatColor.DARK_GRAY + "⭐";
                }
            }
            lore.add(ChatColor.YELLOW + "Priority Filter: " + stars);
        }
        lore.add("");
        lore.add(ChatColor.GREEN + "Click to change the Priority Level");
        prioMeta.setLore(lore);
        prioIcon.setItemMeta(prioMeta);
        MenuItem prioItem = new MenuItem(prioIcon);
        prioItem.setAction(new CodeSnip() {
            @Override
            public void run() {
            	// The priority filter cycles 0, 1, 2, 3, 4, 5 and then back to 0, always
            	// restarting at the first page and keeping the type filter.
            	if (priority >= 5) {
                    openTaskList(plugin, player, 0, filterType, 0);
            	}
            	else {
            		openTaskList(plugin, player, 0, filterType, priority + 1);
            	}
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        });
        page.setMenuElement(prioItem, 7);

        page.displayShop();
    }
}
