// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValueAdapter): the conversions of a metadata value.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public abstract class MetadataValueAdapter implements MetadataValue {
    protected final Plugin owningPlugin;

    protected MetadataValueAdapter(Plugin owningPlugin) {
        if (owningPlugin == null) {
            throw new IllegalArgumentException("owningPlugin cannot be null");
        }
        this.owningPlugin = owningPlugin;
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }

    @Override
    public int asInt() {
        // Bukkit uses intValue or Integer.parseInt instead, so the string "2.5" gives 0 there but
        // 2 here.
        return (int) asDouble();
    }

    @Override
    public float asFloat() {
        return (float) asDouble();
    }

    /** Numbers convert, booleans are 1/0, strings are parsed (0 when not a number). */
    @Override
    public double asDouble() {
        Object value = value();
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Bukkit gives 0 for true, as it tries to parse the value's text as a number.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public long asLong() {
        Object value = value();
        return value instanceof Number ? ((Number) value).longValue() : (long) asDouble();
    }

    @Override
    public short asShort() {
        return (short) asLong();
    }

    @Override
    public byte asByte() {
        return (byte) asLong();
    }

    @Override
    public boolean asBoolean() {
        Object value = value();
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return value != null;
    }

    @Override
    public String asString() {
        Object value = value();
        return value == null ? "" : value.toString();
    }
}
