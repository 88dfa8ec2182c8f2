// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.PlayerArgument): one online player, by name or selector.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

public class PlayerArgument extends Argument {
    public PlayerArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        return EntitySelectorArgument.select(reader, sender, true, true).get(0);
    }
}
