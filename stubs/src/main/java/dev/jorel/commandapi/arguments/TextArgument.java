// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.TextArgument): a quoted string or one word.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

public class TextArgument extends Argument {
    public TextArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        return reader.readString();
    }
}
