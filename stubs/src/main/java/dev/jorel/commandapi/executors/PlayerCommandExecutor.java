// Stand-in for CommandAPI (dev.jorel.commandapi.executors.PlayerCommandExecutor): only the members this plug-in calls.
package dev.jorel.commandapi.executors;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface PlayerCommandExecutor {
    void run(Player player, Object[] args);
}
