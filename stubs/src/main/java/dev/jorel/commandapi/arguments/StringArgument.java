// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.StringArgument): one unquoted word.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

public class StringArgument extends Argument {
    public StringArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        return reader.readUnquotedString();
    }
}
