// Stand-in for the Bukkit API (org.bukkit.block.CommandBlock): only the members this plug-in calls.
package org.bukkit.block;

public interface CommandBlock extends TileState {
    String getCommand();

    void setCommand(String command);
}
