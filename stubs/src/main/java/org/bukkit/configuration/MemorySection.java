// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection): a section of values kept in memory; paths
// are '.'-separated keys through nested sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();

	protected MemorySection() {
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(getValues(deep).keySet());
	}

	@Override
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
			if (deep && entry.getValue() instanceof MemorySection section) {
				for (Map.Entry<String, Object> inner : section.getValues(true).entrySet()) {
					values.put(entry.getKey() + "." + inner.getKey(), inner.getValue());
				}
			}
		}
		return values;
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public boolean isSet(String path) {
		return get(path) != null;
	}

	@Override
	public Object get(String path) {
		// No default section is consulted, whereas Bukkit's get(path) falls back to the value at
		// the same path among the root's defaults.
		return get(path, null);
	}

	@Override
	public Object get(String path, Object def) {
		if (path.isEmpty()) {
			return this;
		}
		int dot = path.indexOf('.');
		if (dot < 0) {
			Object value = map.get(path);
			return value == null ? def : value;
		}
		Object child = map.get(path.substring(0, dot));
		return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
	}

	@Override
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot >= 0) {
			String key = path.substring(0, dot);
			ConfigurationSection child = getConfigurationSection(key);
			if (child == null) {
				if (value == null) {
					return;
				}
				child = createSection(key);
			}
			child.set(path.substring(dot + 1), value);
		} else if (value == null) {
			map.remove(path);
		} else if (value instanceof Map<?, ?> values) {
			// A Map becomes a nested section here, whereas Bukkit's set stores the Map itself as
			// the value and turns maps into sections only while loading YAML.
			ConfigurationSection section = createSection(path);
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				section.set(String.valueOf(entry.getKey()), entry.getValue());
			}
		} else {
			map.put(path, value);
		}
	}

	@Override
	public ConfigurationSection createSection(String path) {
		int dot = path.lastIndexOf('.');
		if (dot >= 0) {
			ConfigurationSection parent = getConfigurationSection(path.substring(0, dot));
			if (parent == null) {
				parent = createSection(path.substring(0, dot));
			}
			return parent.createSection(path.substring(dot + 1));
		}
		MemorySection section = new MemorySection();
		map.put(path, section);
		return section;
	}

	@Override
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@Override
	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	@Override
	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	@Override
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean bool && bool;
	}

	@Override
	public List<?> getList(String path) {
		return get(path) instanceof List<?> list ? list : null;
	}

	/** The list's strings and plain values as text; an empty list when the path holds no list. */
	@Override
	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object object : list) {
				if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) {
					result.add(String.valueOf(object));
				}
			}
		}
		return result;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection section ? section : null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + map;
	}
}
