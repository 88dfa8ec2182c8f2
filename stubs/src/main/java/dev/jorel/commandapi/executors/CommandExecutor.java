// Stand-in for CommandAPI (dev.jorel.commandapi.executors.CommandExecutor): only the members this plug-in calls.
package dev.jorel.commandapi.executors;

import org.bukkit.command.CommandSender;

@FunctionalInterface
public interface CommandExecutor {
    void run(CommandSender sender, Object[] args);
}
