// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): only the members and types this plug-in uses.
package org.bukkit.potion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PotionEffectType {
    private static final PotionEffectType[] byId = new PotionEffectType[33];
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public static final PotionEffectType SPEED = new Type(1, "SPEED", false);
    public static final PotionEffectType SLOW = new Type(2, "SLOW", false);
    public static final PotionEffectType FAST_DIGGING = new Type(3, "FAST_DIGGING", false);
    public static final PotionEffectType JUMP = new Type(8, "JUMP", false);
    public static final PotionEffectType INVISIBILITY = new Type(14, "INVISIBILITY", false);
    public static final PotionEffectType BLINDNESS = new Type(15, "BLINDNESS", false);
    public static final PotionEffectType NIGHT_VISION = new Type(16, "NIGHT_VISION", false);
    public static final PotionEffectType POISON = new Type(19, "POISON", false);
    public static final PotionEffectType GLOWING = new Type(24, "GLOWING", false);
    public static final PotionEffectType LEVITATION = new Type(25, "LEVITATION", false);

    private final int id;

    protected PotionEffectType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract String getName();

    public abstract boolean isInstant();

    public PotionEffect createEffect(int duration, int amplifier) {
        return new PotionEffect(this, isInstant() ? 1 : duration, amplifier);
    }

    public static PotionEffectType getById(int id) {
        return id >= 0 && id < byId.length ? byId[id] : null;
    }

    public static PotionEffectType getByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        return byName.get(name.toLowerCase(Locale.ENGLISH));
    }

    public static PotionEffectType[] values() {
        return Arrays.stream(byId).filter(t -> t != null).toArray(PotionEffectType[]::new);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + getName() + "]";
    }

    private static final class Type extends PotionEffectType {
        private final String name;
        private final boolean instant;

        private Type(int id, String name, boolean instant) {
            super(id);
            this.name = name;
            this.instant = instant;
            byId[id] = this;
            byName.put(name.toLowerCase(Locale.ENGLISH), this);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isInstant() {
            return instant;
        }
    }
}
