// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.IntegerArgument): an int, delivered as Integer.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

public class IntegerArgument extends Argument {
    public IntegerArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        return reader.readInt();
    }
}
