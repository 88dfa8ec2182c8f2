// Stand-in for CommandAPI (dev.jorel.commandapi.CommandAPIHandler): the registry of registered commands
// (cleared when a new server is set) and the dispatcher of typed command lines, answering failures with
// the lines a real server sends.
package dev.jorel.commandapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.executors.CommandExecutor;
import dev.jorel.commandapi.executors.PlayerCommandExecutor;

public final class CommandAPIHandler {
    /** One runnable command: labels, the permissions on its path, literals (String[]) and arguments, the executors. */
    private static final class Entry {
        final List<String> labels;
        final List<CommandPermission> permissions;
        final List<Object> parts;
        final List<Object> executors;

        Entry(List<String> labels, List<CommandPermission> permissions, List<Object> parts, List<Object> executors) {
            this.labels = labels;
            this.permissions = permissions;
            this.parts = parts;
            this.executors = executors;
        }
    }

    private static Server sServer;
    private static final List<Entry> sEntries = new ArrayList<>();

    private CommandAPIHandler() {
    }

    private static List<Entry> entries() {
        if (Bukkit.getServer() != sServer) {
            sServer = Bukkit.getServer();
            sEntries.clear();
        }
        return sEntries;
    }

    static void register(CommandAPICommand command) {
        List<String> labels = new ArrayList<>();
        labels.add(command.commandName.toLowerCase(Locale.ROOT));
        for (String alias : command.aliases) {
            labels.add(alias.toLowerCase(Locale.ROOT));
        }
        List<CommandPermission> permissions = new ArrayList<>();
        permissions.add(command.permission);
        flatten(labels, permissions, new ArrayList<>(), command);
    }

    private static void flatten(List<String> labels, List<CommandPermission> permissions, List<Object> prefix, CommandAPICommand command) {
        for (CommandAPICommand sub : command.subcommands) {
            List<Object> path = new ArrayList<>(prefix);
            String[] literals = new String[sub.aliases.length + 1];
            literals[0] = sub.commandName;
            System.arraycopy(sub.aliases, 0, literals, 1, sub.aliases.length);
            path.add(literals);
            List<CommandPermission> subPermissions = new ArrayList<>(permissions);
            subPermissions.add(sub.permission);
            flatten(labels, subPermissions, path, sub);
        }
        if (!command.executors.isEmpty()) {
            List<Object> parts = new ArrayList<>(prefix);
            parts.addAll(command.args);
            entries().add(new Entry(labels, permissions, parts, command.executors));
        }
    }

    /**
     * The force flag is not read here, so both values remove the label from every entry. In
     * CommandAPI the flag changes which registered forms of the command are removed.
     */
    static void unregister(String command, boolean force) {
        String label = command.toLowerCase(Locale.ROOT);
        for (Entry entry : entries()) {
            entry.labels.remove(label);
        }
        entries().removeIf(e -> e.labels.isEmpty());
    }

    /** Runs a typed command line (with or without its slash) as the sender; false when no such command is registered. */
    public static boolean dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        String label = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        List<Entry> named = new ArrayList<>();
        for (Entry entry : entries()) {
            if (entry.labels.contains(label)) {
                named.add(entry);
            }
        }
        if (named.isEmpty()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        List<Entry> allowed = new ArrayList<>();
        for (Entry entry : named) {
            if (entry.permissions.stream().allMatch(p -> p.allows(sender))) {
                allowed.add(entry);
            }
        }
        if (allowed.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is a mistake.");
            return true;
        }
        String error = null;
        int errorAt = -1;
        for (Entry entry : allowed) {
            Argument.Reader reader = new Argument.Reader(line, label.length());
            Object[] values;
            try {
                values = parse(entry, reader, sender);
            } catch (IllegalArgumentException e) {
                if (reader.getCursor() > errorAt) {
                    errorAt = reader.getCursor();
                    error = e.getMessage();
                }
                continue;
            }
            Object executor = null;
            for (Object candidate : entry.executors) {
                if (executor == null && (candidate instanceof CommandExecutor || sender instanceof Player)) {
                    executor = candidate;
                }
            }
            if (executor == null) {
                error = "This command has no implementations for "
                        + (sender instanceof ConsoleCommandSender ? "console" : sender.getClass().getSimpleName().toLowerCase(Locale.ROOT));
                errorAt = Integer.MAX_VALUE;
                continue;
            }
            try {
                if (executor instanceof PlayerCommandExecutor) {
                    ((PlayerCommandExecutor) executor).run((Player) sender, values);
                } else {
                    ((CommandExecutor) executor).run(sender, values);
                }
            } catch (RuntimeException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Command exception: /" + line, e);
                sender.sendMessage(ChatColor.RED + "An unexpected error occurred trying to execute that command");
            }
            return true;
        }
        sender.sendMessage(ChatColor.RED + error);
        // Only the text before the error position is echoed here. The vanilla server also prints
        // the rest of the line after that position, underlined in red, ahead of the marker.
        if (errorAt <= line.length()) {
            sender.sendMessage(ChatColor.GRAY + (errorAt > 10 ? "..." : "") + line.substring(Math.max(0, errorAt - 10), errorAt)
                    + ChatColor.RED + ChatColor.ITALIC + "<--[HERE]");
        }
        return true;
    }

    private static Object[] parse(Entry entry, Argument.Reader reader, CommandSender sender) {
        List<Object> values = new ArrayList<>();
        for (Object part : entry.parts) {
            if (!reader.canRead() || reader.getRemaining().equals(" ")) {
                throw new IllegalArgumentException("Unknown or incomplete command, see below for error");
            }
            reader.skip();
            int start = reader.getCursor();
            if (part instanceof String[]) {
                String word = reader.readWord();
                if (!List.of((String[]) part).contains(word)) {
                    reader.setCursor(start);
                    throw new IllegalArgumentException("Incorrect argument for command");
                }
            } else {
                values.add(((Argument) part).parse(reader, sender));
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new IllegalArgumentException("Expected whitespace to end one argument, but found trailing data");
                }
            }
        }
        if (reader.canRead()) {
            throw new IllegalArgumentException("Incorrect argument for command");
        }
        return values.toArray();
    }
}
