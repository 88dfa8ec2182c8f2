// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.SimpleMetadataStore): NPC data kept in a map.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

public class SimpleMetadataStore implements MetadataStore {
	private final Map<String, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key, T def) {
		// Unlike Citizens, which also stores the default for a missing key, this stub only returns
		// it.
		Object value = values.get(key);
		return value == null ? def : (T) value;
	}

	@Override
	public void set(String key, Object data) {
		if (data == null) {
			values.remove(key);
		} else {
			values.put(key, data);
		}
	}

	@Override
	public void setPersistent(String key, Object data) {
		set(key, data);
	}
}
