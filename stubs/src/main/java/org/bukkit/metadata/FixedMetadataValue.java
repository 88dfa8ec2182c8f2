// Stand-in for the Bukkit API (org.bukkit.metadata.FixedMetadataValue): a metadata value that never changes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue extends MetadataValueAdapter {
    private final Object internalValue;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        super(owningPlugin);
        this.internalValue = value;
    }

    @Override
    public Object value() {
        return internalValue;
    }

    @Override
    public void invalidate() {
        // A fixed value has nothing to recompute.
    }
}
