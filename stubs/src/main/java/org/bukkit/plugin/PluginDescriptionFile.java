// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): only the members this plug-in calls.
// Read from a plugin.yml with snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml().load(stream);
        if (!(loaded instanceof Map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        // Bukkit checks the name's characters and turns its spaces into underscores; here it stays
        // as written, so getPlugin, which swaps spaces, never finds a name with spaces.
        name = required(map, "name");
        main = required(map, "main");
        version = required(map, "version");
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        }
        return value.toString();
    }

    private static List<String> list(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                out.add(o.toString());
            }
        } else if (value != null) {
            // Bukkit rejects a single non-list value here.
            out.add(value.toString());
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
