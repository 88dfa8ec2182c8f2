// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.BooleanArgument): true or false, delivered as Boolean.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

public class BooleanArgument extends Argument {
    public BooleanArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        int start = reader.getCursor();
        String value = reader.readString();
        if (value.isEmpty()) {
            // Here and below, Brigadier throws CommandSyntaxException; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("Expected bool");
        }
        if (value.equals("true")) {
            return Boolean.TRUE;
        }
        if (value.equals("false")) {
            return Boolean.FALSE;
        }
        reader.setCursor(start);
        throw new IllegalArgumentException("Invalid bool, expected true or false but found '" + value + "'");
    }
}
