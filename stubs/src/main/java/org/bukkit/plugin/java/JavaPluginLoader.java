// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPluginLoader): only the members this plug-in calls.
// The stand-in loads plug-ins from the class path (no jar of their own), so loadPlugin takes the
// description and the data folder instead of a jar file.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    static final class Pending {
        final Server server;
        final PluginDescriptionFile description;
        final File dataFolder;

        Pending(Server server, PluginDescriptionFile description, File dataFolder) {
            this.server = server;
            this.description = description;
            this.dataFolder = dataFolder;
        }
    }

    static final ThreadLocal<Pending> PENDING = new ThreadLocal<>();

    private final Server server;

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    public Plugin loadPlugin(PluginDescriptionFile description, File dataFolder) {
        if (dataFolder.exists() && !dataFolder.isDirectory()) {
            throw new IllegalArgumentException("Projected datafolder: `" + dataFolder + "' for " + description.getFullName() + " exists and is not a directory");
        }
        PENDING.set(new Pending(server, description, dataFolder));
        try {
            Class<?> main = Class.forName(description.getMain(), true, JavaPluginLoader.class.getClassLoader());
            return main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot find main class `" + description.getMain() + "'", e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("main class `" + description.getMain() + "' does not extend JavaPlugin", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Abnormal plugin type", e);
        } finally {
            PENDING.remove();
        }
    }

    /**
     * Bukkit first rejects a plugin that is not a JavaPlugin with IllegalArgumentException and
     * calls PluginEnableEvent after enabling; this stub calls no event, and a failed JavaPlugin
     * cast is caught below and only logged.
     */
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable ex) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
    }

    /**
     * Likewise no PluginDisableEvent is called here, while Bukkit calls it before disabling.
     */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
    }
}
