// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): only the members this plug-in calls.
// isOp comes from Permissible/ServerOperator on a real server; declared here directly.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();
}
