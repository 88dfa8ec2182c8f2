// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): only the members this plug-in calls.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
	public static final String MINECRAFT = "minecraft";
	private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
	private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

	private final String namespace;
	private final String key;

	/** Deprecated in Bukkit but public: any namespace. */
	public NamespacedKey(String namespace, String key) {
		if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
			throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
		}
		if (key == null || !VALID_KEY.matcher(key).matches()) {
			throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
		}
		this.namespace = namespace;
		this.key = key;
	}

	public NamespacedKey(Plugin plugin, String key) {
		// A null plugin or key fails here with NullPointerException, where Bukkit's constructor
		// rejects either one with IllegalArgumentException.
		this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey(MINECRAFT, key);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + key.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
