// Stand-in for CommandAPI (dev.jorel.commandapi.CommandAPICommand): only the members this plug-in calls.
// Each executes/executesPlayer call records a form: the arguments given so far and that executor.
package dev.jorel.commandapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.executors.CommandExecutor;
import dev.jorel.commandapi.executors.PlayerCommandExecutor;

public class CommandAPICommand {
    /** Arguments and the executor (a CommandExecutor or PlayerCommandExecutor) of one form. */
    static final class Form {
        final List<Argument> arguments;
        final Object executor;

        Form(List<Argument> arguments, Object executor) {
            this.arguments = arguments;
            this.executor = executor;
        }
    }

    final String commandName;
    String[] aliases = new String[0];
    CommandPermission permission = CommandPermission.NONE;
    final List<Argument> args = new ArrayList<>();
    final List<Form> forms = new ArrayList<>();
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
        forms.add(new Form(new ArrayList<>(args), executor));
        return this;
    }

    public CommandAPICommand executesPlayer(PlayerCommandExecutor executor) {
        forms.add(new Form(new ArrayList<>(args), executor));
        return this;
    }

    public void register() {
        CommandAPIHandler.register(this);
    }
}
