// Stand-in for CommandAPI (dev.jorel.commandapi.CommandAPI): only the members this plug-in calls.
package dev.jorel.commandapi;

public final class CommandAPI {
    private CommandAPI() {
    }

    /** Removes every registered form of the command (by its name or a namespaced name). */
    public static void unregister(String command, boolean force) {
        CommandAPIHandler.unregister(command, force);
    }
}
