// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): the effect types this plug-in names.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PotionEffectType {
    /**
     * Only the four constants below fill byName, so getByName knows no other name, unlike Bukkit,
     * where the server registers every type.
     */
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public static final PotionEffectType SLOW = new Type(2, "SLOW");
    public static final PotionEffectType FAST_DIGGING = new Type(3, "FAST_DIGGING");
    public static final PotionEffectType INVISIBILITY = new Type(14, "INVISIBILITY");
    public static final PotionEffectType NIGHT_VISION = new Type(16, "NIGHT_VISION");

    private final int id;

    protected PotionEffectType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract String getName();

    /** Case-insensitive; null for an unknown name. */
    public static PotionEffectType getByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        return byName.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + getName() + "]";
    }

    private static final class Type extends PotionEffectType {
        private final String name;

        private Type(int id, String name) {
            super(id);
            this.name = name;
            byName.put(name.toLowerCase(Locale.ENGLISH), this);
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
