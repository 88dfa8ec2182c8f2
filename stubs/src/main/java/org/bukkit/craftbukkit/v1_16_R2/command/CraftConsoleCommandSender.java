// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.command.CraftConsoleCommandSender): the console; what it is
// sent is printed as plain text.
package org.bukkit.craftbukkit.v1_16_R2.command;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final CraftServer mServer;

    public CraftConsoleCommandSender(CraftServer server) {
        mServer = server;
    }

    @Override
    public void sendMessage(String message) {
        mServer.show(CraftServer.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
