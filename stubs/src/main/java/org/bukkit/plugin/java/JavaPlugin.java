// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): only the members this plug-in calls.
// As on a real server, the constructor takes its server, description and data folder from the loader.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled = false;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;

    public JavaPlugin() {
        JavaPluginLoader.Pending pending = JavaPluginLoader.PENDING.get();
        if (pending == null) {
            throw new IllegalStateException("JavaPlugin requires to be created by JavaPluginLoader");
        }
        JavaPluginLoader.PENDING.remove();
        this.server = pending.server;
        this.description = pending.description;
        this.dataFolder = pending.dataFolder;
        // A plain named logger is used here, while Bukkit gives each plug-in a PluginLogger that
        // prefixes its messages with the plug-in's name in brackets.
        this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
