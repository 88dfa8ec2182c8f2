/*
 * Registers four operator-only commands through CommandAPI, each acting only when the sender is a
 * player. /files opens the file browser menu at page 0, either in the parent of the plugin's data
 * folder or, with a folder argument, in the player's world folder. /targetworkstation hands the
 * player to the content task manager. /savenewfile first requires a valid workstation, then opens
 * the same browser with its file name as the last argument, where the browse paths pass null.
 */
package me.Ralvimex.tasks.filesystem;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class FilesCommand {

    public static void register(Core plugin) {
        new CommandAPICommand("files").withPermission(CommandPermission.OP).executes((sender, args) -> {
            if(sender instanceof Player) {
                Player player = (Player) sender;
                // The parent of the plugin's data folder is the server's plugins directory,
                // matching the plugins option below.
                FileSystemMenu.openFileList(plugin, player, plugin.getDataFolder().getParentFile(), 0, null);
            }
        }).register();

        // The suggestions only prompt; any string is accepted, and the comparisons ignore case, so
        // World works and any other value gets the error message.
        new CommandAPICommand("files").withArguments(new StringArgument("folder").overrideSuggestions("plugins", "world")).withPermission(CommandPermission.OP).executes((sender, args) -> {
            if(sender instanceof Player) {
                Player player = (Player) sender;
                String folder = (String) args[0];
                if(folder.equalsIgnoreCase("plugins")) FileSystemMenu.openFileList(plugin, player, plugin.getDataFolder().getParentFile(), 0, null);
                else if(folder.equalsIgnoreCase("world")) FileSystemMenu.openFileList(plugin, player, player.getWorld().getWorldFolder(), 0, null);
                else player.sendMessage(ChatColor.RED + "Invalid file type.");
            }
        }).register();

        new CommandAPICommand("targetworkstation").withPermission(CommandPermission.OP).executes((sender, args) -> {
            if(sender instanceof Player) {
                Player player = (Player) sender;
                plugin.mContentTaskManager.targetWorkstation(player);
            }
        }).register();

        new CommandAPICommand("savenewfile").withPermission(CommandPermission.OP).withArguments(new StringArgument("filename")).executes((sender, args) -> {
            if(sender instanceof Player) {
                Player player = (Player) sender;
                FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());
                // A player with no workstation entry and one whose block is no longer a command
                // block both get this same error.
                if(workstation == null || !workstation.verifyWorkstation()) player.sendMessage(ChatColor.RED + "You do not have a valid workstation! Please target one.");
                else {
                    FileSystemMenu.openFileList(plugin, player, plugin.getDataFolder().getParentFile(), 0, (String)args[0]);
                }
            }
        }).register();
    }

}
