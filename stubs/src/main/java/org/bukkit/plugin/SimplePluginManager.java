// Stand-in for the Bukkit API (org.bukkit.plugin.SimplePluginManager): only the members this plug-in calls.
// Plug-ins are found by their plugin.yml on the class path. An event goes, by priority and honouring
// ignoreCancelled, to each @EventHandler whose parameter type accepts it and whose HandlerList (that of
// the nearest class declaring getHandlerList) is the event's own.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_16_R2.scheduler.CraftScheduler;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {
    private static final class Handler {
        final Listener listener;
        final Method method;
        final Class<?> eventClass;
        final EventHandler annotation;
        final Plugin plugin;
        /** The list of the nearest event class declaring getHandlerList (null if none does). */
        final HandlerList list;

        Handler(Listener listener, Method method, Class<?> eventClass, EventHandler annotation, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.eventClass = eventClass;
            this.annotation = annotation;
            this.plugin = plugin;
            this.list = handlerList(eventClass);
        }

        private static HandlerList handlerList(Class<?> eventClass) {
            for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod("getHandlerList");
                    if (Modifier.isStatic(method.getModifiers())) {
                        method.setAccessible(true);
                        return (HandlerList) method.invoke(null);
                    }
                } catch (NoSuchMethodException e) {
                    continue;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            // With no getHandlerList found, the handler still registers with a null list and hears
            // every event its parameter type accepts; Bukkit refuses such a listener with
            // IllegalPluginAccessException.
            return null;
        }
    }

    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public SimplePluginManager(Server instance) {
        this.server = instance;
        this.loader = new JavaPluginLoader(instance);
    }

    /** Loads every plug-in whose plugin.yml is on the class path, dependencies first; data folders under directory. */
    public Plugin[] loadPlugins(File directory) {
        Map<String, PluginDescriptionFile> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> urls = SimplePluginManager.class.getClassLoader().getResources("plugin.yml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    PluginDescriptionFile description = new PluginDescriptionFile(in);
                    found.putIfAbsent(description.getName(), description);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
        List<Plugin> result = new ArrayList<>();
        Set<String> done = new HashSet<>();
        boolean progress = true;
        while (progress && done.size() < found.size()) {
            progress = false;
            for (PluginDescriptionFile description : found.values()) {
                if (done.contains(description.getName())) {
                    continue;
                }
                List<String> needs = new ArrayList<>(description.getDepend());
                needs.addAll(description.getSoftDepend());
                needs.retainAll(found.keySet());
                if (done.containsAll(needs)) {
                    done.add(description.getName());
                    progress = true;
                    Plugin plugin = loader.loadPlugin(description, new File(directory, description.getName()));
                    plugins.add(plugin);
                    result.add(plugin);
                }
            }
        }
        return result.toArray(new Plugin[0]);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name.replace(' ', '_'))) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            // These steps run unguarded, so a throw from one skips the rest; Bukkit catches and
            // logs a failure in each step and also unregisters the plug-in's services and
            // messaging channels.
            loader.disablePlugin(plugin);
            ((CraftScheduler) server.getScheduler()).finishStarted(plugin);
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }

    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException for a plug-in that is not enabled; this stub
        // registers the listener anyway.
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Walking the superclasses also finds their non-public handlers, which Bukkit does not
        // register, since it reads only getMethods and the listener class's own
        // getDeclaredMethods.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Method[] declared = c.getDeclaredMethods();
            java.util.Arrays.sort(declared, Comparator.comparing(Method::getName).thenComparing(Method::toString));
            for (Method method : declared) {
                if (method.isBridge() || method.isSynthetic() || method.getAnnotation(EventHandler.class) == null) {
                    continue;
                }
                String key = method.getName() + java.util.Arrays.toString(method.getParameterTypes());
                if (!Modifier.isPrivate(method.getModifiers()) && !seen.add(key)) {
                    continue;
                }
                methods.add(method);
            }
        }
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                Logger.getLogger("Minecraft").severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            Handler handler = new Handler(listener, method, params[0], method.getAnnotation(EventHandler.class), plugin);
            int at = handlers.size();
            while (at > 0 && handlers.get(at - 1).annotation.priority().compareTo(handler.annotation.priority()) > 0) {
                at--;
            }
            handlers.add(at, handler);
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made, whereas Bukkit throws IllegalStateException for a synchronous
        // event called off the main thread or an asynchronous one called on it.
        HandlerList lists = event.getHandlers();
        for (Handler handler : handlers.toArray(new Handler[0])) {
            // Bukkit also skips handlers whose plug-in is not enabled; here they run.
            if ((handler.list != null && handler.list != lists) || !handler.eventClass.isInstance(event)) {
                continue;
            }
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + (handler.plugin == null ? "?" : handler.plugin.getDescription().getFullName()), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
