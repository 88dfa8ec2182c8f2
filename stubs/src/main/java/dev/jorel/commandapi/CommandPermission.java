// Stand-in for CommandAPI (dev.jorel.commandapi.CommandPermission): only the members this plug-in calls.
package dev.jorel.commandapi;

import org.bukkit.command.CommandSender;

/**
 * NONE admits any sender; OP admits only operator senders.
 */
public class CommandPermission {
    public static final CommandPermission NONE = new CommandPermission(false);
    public static final CommandPermission OP = new CommandPermission(true);

    private final boolean op;

    private CommandPermission(boolean op) {
        this.op = op;
    }

    boolean allows(CommandSender sender) {
        return !op || sender.isOp();
    }

    @Override
    public String toString() {
        return op ? "OP" : "NONE";
    }
}
