/*
 * Registers the operator-only chat commands for creating, looking up, visiting, signing up for,
 * finishing, bumping, reloading and listing content tasks. Every handler requires the sender to be
 * a player and does nothing for any other sender, such as the console. Each id-based command looks
 * the task up through the plugin's content task manager, calls one action on the task it finds,
 * and reports an unknown id in red. Creation and listing hand off to ContentTaskMenu for the
 * inventory screens that follow. The manager is read from the plugin each time a command runs, not
 * when the commands are registered.
 */
package me.Ralvimex.tasks;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.GreedyStringArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TaskCommands
{
    public static void register(Core plugin)
    {
        new CommandAPICommand("newtask").withArguments(new GreedyStringArgument("description")).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                String description = "";
                // The greedy argument arrives as one value holding the rest of the command line,
                // so this loop copies that text as typed, spaces included.
                for(int i = 0; i < args.length; i++)
                {
                    description += args[i];
                }

                // New ids continue from the current maximum: if the highest existing id is 7, this
                // task gets 8. The task is anchored at the player's current location and records
                // the creator's UUID.
                ContentTask task = new ContentTask(plugin.mContentTaskManager.getHighestId() + 1, description, player.getLocation(), player.getUniqueId());

                plugin.mContentTaskManager.getTasks().add(task);

                // The creator gets a private confirmation, and the whole server then gets the
                // announcement with the /gettask hint for the new id.
                player.sendMessage(ChatColor.GREEN + "Task #" + task.mId + ChatColor.DARK_GREEN + " has been created, and your current position has been set as the task's location.");

                Bukkit.broadcastMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has created " + ChatColor.GREEN + "Task #" + task.mId + ChatColor.DARK_GREEN + ". '/gettask " + task.mId + "' to view its details.");

                // The editor opens last, after both messages, so the creator can go on to edit the
                // new task straight away.
                ContentTaskMenu.openTaskEditor(plugin, player, task);
            }
        }).register();


        new CommandAPICommand("gettask").withArguments(new IntegerArgument("id")).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                // IntegerArgument supplies a boxed Integer, which this cast unboxes.
                int id = (int) args[0];

                // A null result means no task has this id, and the else branch reports that
                // instead of opening the editor.
                ContentTask task = plugin.mContentTaskManager.getTask(id);
                if(task != null)
                {
                    ContentTaskMenu.openTaskEditor(plugin, player, task);
                }
                else
                {
                    player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
                }
            }
        }).register();

        new CommandAPICommand("tptask").withArguments(new IntegerArgument("id")).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                int id = (int) args[0];

                ContentTask task = plugin.mContentTaskManager.getTask(id);
                if(task != null)
                {
                    // Teleporting, signing up, marking done and bumping are each handed to the
                    // task itself, together with the player who asked.
                    task.teleport(player);
                }
                else
                {
                    player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
                }
            }
        }).register();

        new CommandAPICommand("signuptask").withArguments(new IntegerArgument("id")).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                int id = (int) args[0];

                ContentTask task = plugin.mContentTaskManager.getTask(id);
                if(task != null)
                {
                    task.signup(player);
                }
                else
                {
                    player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
                }
            }
        }).register();

        new CommandAPICommand("done").withArguments(new IntegerArgument("id")).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                int id = (int) args[0];

                ContentTask task = plugin.mContentTaskManager.getTask(id);
                if(task != null)
                {
                    task.toggleDone(player);
                }
                else
                {
                    player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
                }
            }
        }).register();

        new CommandAPICommand("bumptask").withArguments(new IntegerArgument("id")).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                int id = (int) args[0];

                ContentTask task = plugin.mContentTaskManager.getTask(id);
                if(task != null)
                {
                    task.bump(player);
                }
                else
                {
                    player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
                }
            }
        }).register();

        new CommandAPICommand("reloadtasks").withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                // Reloading goes through the manager's loadTasks, and the result is announced to
                // everyone, although only a player can trigger it.
                plugin.mContentTaskManager.loadTasks();

                Bukkit.broadcastMessage(ChatColor.GREEN + "Tasks reloaded!");
            }
        }).register();


        // Two commands share the name tasklist: this one has no argument and opens the unfiltered
        // list at its first page, while the one below takes a task type.
        new CommandAPICommand("tasklist").withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;
                ContentTaskMenu.openTaskList(plugin, player, 0);
            }
        }).register();

        new CommandAPICommand("tasklist").withArguments(new StringArgument("type").overrideSuggestions(commandSender ->
        {
            // Tab completion offers every ContentTaskType name in declaration order, and the array
            // is sized to the enum so each constant gets exactly one slot.
            String[] suggestions = new String[ContentTaskType.values().length];

            for(int i = 0; i < suggestions.length; i++)
            {
                suggestions[i] = ContentTaskType.values()[i].getName();
            }

            return suggestions;
        })).withPermission(CommandPermission.OP).executes((sender, args) ->
        {
            if(sender instanceof Player)
            {
                Player player = (Player) sender;

                // The suggestions don't restrict what can be typed, so any name is matched back to
                // a type here, and a null result leads to the Invalid Task Type message.
                ContentTaskType type = ContentTaskType.getTaskFromName((String) args[0]);

                if(type != null)
                {
                    // Opens the type-filtered overload of the list, with zero for both of its
                    // numeric arguments.
                    ContentTaskMenu.openTaskList(plugin, player, 0, type, 0);
                }
                else
                {
                    player.sendMessage(ChatColor.RED + "Invalid Task Type!");
                }
            }
        }).register();
    }
}
