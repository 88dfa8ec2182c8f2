// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.GreedyStringArgument): the rest of the line.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

public class GreedyStringArgument extends Argument {
    public GreedyStringArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        String rest = reader.getRemaining();
        reader.setCursor(reader.getText().length());
        return rest;
    }
}
