// Stand-in for CommandAPI (dev.jorel.commandapi.CommandAPICommand): only the members this plug-in calls.
// As in the library, withArguments appends to the command's one argument list and each executes/executesPlayer
// adds an executor to the command; when it runs, the first executor that fits the sender runs.
package dev.jorel.commandapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.executors.CommandExecutor;
import dev.jorel.commandapi.executors.PlayerCommandExecutor;

public class CommandAPICommand {
    final String commandName;
    String[] aliases = new String[0];
    CommandPermission permission = CommandPermission.NONE;
    final List<Argument> args = new ArrayList<>();
    /** CommandExecutors and PlayerCommandExecutors, in the order given. */
    final List<Object> executors = new ArrayList<>();
    final List<CommandAPICommand> subcommands = new ArrayList<>();

    public CommandAPICommand(String commandName) {
        this.commandName = commandName;
    }

    public CommandAPICommand withAliases(String... aliases) {
        this.aliases = aliases;
        return this;
    }

    public CommandAPICommand withPermission(CommandPermission permission) {
        this.permission = permission;
        return this;
    }

    public CommandAPICommand withArguments(Argument... args) {
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public CommandAPICommand withArguments(List<Argument> args) {
        this.args.addAll(args);
        return this;
    }

    public CommandAPICommand withSubcommand(CommandAPICommand subcommand) {
        this.subcommands.add(subcommand);
        return this;
    }

    public CommandAPICommand executes(CommandExecutor executor) {
        executors.add(executor);
        return this;
    }

    public CommandAPICommand executesPlayer(PlayerCommandExecutor executor) {
        executors.add(executor);
        return this;
    }

    public void register() {
        CommandAPIHandler.register(this);
    }
}
