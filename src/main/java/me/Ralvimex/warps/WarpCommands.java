/*
 * Registers four operator-only commands that add, use, delete and list the warps held by the
 * plugin's WarpManager. Names typed by the player pass through squashName before lookup, and
 * lookups ignore case. Senders that are not players get no reply.
 */
package me.Ralvimex.warps;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommands
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("addwarp")
		.withArguments(new Argument[] { new StringArgument("name") })
		.withPermission(CommandPermission.OP)
		.executes((CommandSender sender, Object[] args) ->
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				String name = squashName((String) args[0]);
				// Duplicates are checked case-insensitively, so "Spawn" is refused if "spawn"
				// exists.
				if(plugin.mWarpManager.getWarp(name) != null)
				{
					player.sendMessage(ChatColor.RED + "This warp already exists!");
					return;
				}
				Location loc = player.getLocation();
				RPGWarp warp = new RPGWarp(name);
				warp.mX = loc.getX();
				warp.mY = loc.getY();
				warp.mZ = loc.getZ();
				warp.mYaw = loc.getYaw();
				warp.mPitch = loc.getPitch();
				warp.mWorld = loc.getWorld().getName();
				// Only the in-memory list changes here; nothing in this command writes the warp's
				// file.
				plugin.mWarpManager.getWarps().add(warp);
				player.sendMessage(ChatColor.DARK_GREEN + "Created a new warp named " + ChatColor.GREEN + warp.mName);
			}
		})
		.register();
		
		new CommandAPICommand("warp")
		.withArguments(new Argument[] { new StringArgument("name").overrideSuggestions((CommandSender sender) ->
		{
			// Suggestions are rebuilt from the current warp list each time they are requested, so
			// added and deleted warps show up at once.
			WarpManager manager = plugin.mWarpManager;
			String[] names = new String[manager.getWarps().size()];
			for(int i = 0; i < names.length; i++)
			{
				RPGWarp warp = manager.getWarps().get(i);
				names[i] = warp.mName;
			}
			return names;
		}) })
		.withPermission(CommandPermission.OP)
		.executes((CommandSender sender, Object[] args) ->
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				String name = squashName((String) args[0]);
				RPGWarp warp = plugin.mWarpManager.getWarp(name);
				// An unloaded world is reported separately, because teleport would otherwise do
				// nothing without telling the player.
				if(warp != null && Bukkit.getWorld(warp.mWorld) == null)
				{
					player.sendMessage(ChatColor.RED + "The world of this warp is not loaded!");
				}
				else if(warp != null)
				{
					warp.teleport(player);
					player.sendMessage(ChatColor.GREEN + "Teleported to Warp " + warp.mName);
				}
				else
				{
					player.sendMessage(ChatColor.RED + "That warp does not exist!");
				}
			}
		})
		.register();
		
		new CommandAPICommand("delwarp")
		.withArguments(new Argument[] { new StringArgument("name").overrideSuggestions((CommandSender sender) ->
		{
			WarpManager manager = plugin.mWarpManager;
			String[] names = new String[manager.getWarps().size()];
			for(int i = 0; i < names.length; i++)
			{
				RPGWarp warp = manager.getWarps().get(i);
				names[i] = warp.mName;
			}
			return names;
		}) })
		.withPermission(CommandPermission.OP)
		.executes((CommandSender sender, Object[] args) ->
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				String name = squashName((String) args[0]);
				RPGWarp warp = plugin.mWarpManager.getWarp(name);
				if(warp != null)
				{
					try 
					{
						// Throws only if the warp's file exists and cannot be deleted; the player
						// is then told to contact an admin.
						plugin.mWarpManager.deleteWarp(warp);
						player.sendMessage(ChatColor.DARK_RED + "Deleted Warp " + ChatColor.RED + warp.mName);
					} 
					catch (Exception e1)
					{
						e1.printStackTrace();
						player.sendMessage(ChatColor.RED + "Something bad happened trying to delete this warp! Contact an admin!");
					}
				}
				else
				{
					player.sendMessage(ChatColor.RED + "That warp does not exist!");
				}
			}
		})
		.register();
		
		new CommandAPICommand("warps")
		.withPermission(CommandPermission.OP)
		.executes((CommandSender sender, Object[] args) ->
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Available Warps:");
				// Each name is followed by ", ", so the line ends with a trailing separator, and
				// with no warps the line holds no names.
				String msg = "";
				for(RPGWarp warp : plugin.mWarpManager.getWarps())
				{
					msg += warp.mName + ", ";
				}
				player.sendMessage(ChatColor.GREEN + msg);
			}
		})
		.register();
	}
	
	/**
	 * Strips colour codes, then drops everything but ASCII letters, digits and hyphens, so "§aMy
	 * Warp_1" becomes "MyWarp1".
	 */
	public static String squashName(String name)
	{
		String noColorName = ChatColor.stripColor(name);
		return noColorName.replaceAll("[^a-zA-Z0-9-]", "");
	}
}
