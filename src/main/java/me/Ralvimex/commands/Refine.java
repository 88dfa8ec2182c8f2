/*
 * Registers the operator-only /refine command, which opens the refinement menu for the player who
 * runs it. A non-player sender gets no response.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;
import me.Ralvimex.items.refinements.RefinementMenu;

import org.bukkit.entity.Player;

/*
    Command for Refinements
 */

public class Refine 
{

    public static void register(Core plugin)
	{
		new CommandAPICommand("refine")
				.withPermission(CommandPermission.OP)
                .executes((sender, args) ->
				{
					if (sender instanceof Player player)
					{
						RefinementMenu.openMenu(plugin, player);
					}
				})
				.register();
	}
	
}
