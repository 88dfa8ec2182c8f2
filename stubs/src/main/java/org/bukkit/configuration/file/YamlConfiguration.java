// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): YAML read and written by snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object input;
		try {
			// The comment lines at the top are not kept as a header, and maps with a '==' type key
			// stay plain maps, unlike Bukkit, which restores both the header and those serialized
			// objects.
			input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		if (input == null) {
			return;
		}
		if (!(input instanceof Map<?, ?> values)) {
			throw new InvalidConfigurationException("Top level is not a Map.");
		}
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			set(String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		String dump = new Yaml(options).dump(toMap(this));
		return dump.equals("{}\n") ? "" : dump;
	}

	private static Map<String, Object> toMap(MemorySection section) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
			result.put(entry.getKey(), entry.getValue() instanceof MemorySection child ? toMap(child) : entry.getValue());
		}
		return result;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException | NoSuchFileException e) {
			// a missing file is an empty configuration
		} catch (IOException | InvalidConfigurationException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}
}
