// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataStoreBase): one value per plug-in under each
// subject's key; subclasses say how a subject and key become one string (disambiguate).
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public abstract class MetadataStoreBase<T> {
    private final Map<String, Map<Plugin, MetadataValue>> metadataMap = new HashMap<>();

    public synchronized void setMetadata(T subject, String metadataKey, MetadataValue newMetadataValue) {
        if (newMetadataValue == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        Plugin owningPlugin = newMetadataValue.getOwningPlugin();
        if (owningPlugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        // Plug-ins are held strongly in an insertion-ordered map, so getMetadata lists values in
        // the order their plug-ins first set them; Bukkit keys this map weakly by plug-in, in no
        // set order.
        metadataMap.computeIfAbsent(disambiguate(subject, metadataKey), k -> new LinkedHashMap<>())
                .put(owningPlugin, newMetadataValue);
    }

    public synchronized List<MetadataValue> getMetadata(T subject, String metadataKey) {
        Map<Plugin, MetadataValue> entry = metadataMap.get(disambiguate(subject, metadataKey));
        return entry == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(entry.values()));
    }

    public synchronized boolean hasMetadata(T subject, String metadataKey) {
        return metadataMap.containsKey(disambiguate(subject, metadataKey));
    }

    public synchronized void removeMetadata(T subject, String metadataKey, Plugin owningPlugin) {
        if (owningPlugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        String key = disambiguate(subject, metadataKey);
        Map<Plugin, MetadataValue> entry = metadataMap.get(key);
        if (entry != null) {
            entry.remove(owningPlugin);
            if (entry.isEmpty()) {
                metadataMap.remove(key);
            }
        }
    }

    protected abstract String disambiguate(T subject, String metadataKey);
}
