// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.GameRules): a world's game rules by name; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final GameRuleKey<GameRuleBoolean> UNIVERSAL_ANGER = new GameRuleKey<>("universalAnger");

    private static final Map<String, String> DEFAULTS = new HashMap<>();
    static {
        // Only these ten rules have defaults, kept as plain text; the real class registers every
        // vanilla rule, each with a typed value.
        String[][] defaults = { { "universalAnger", "false" }, { "doMobSpawning", "true" }, { "doImmediateRespawn", "false" },
                { "doFireTick", "true" }, { "keepInventory", "false" }, { "commandBlockOutput", "true" }, { "randomTickSpeed", "3" },
                { "doWeatherCycle", "true" }, { "doDaylightCycle", "true" }, { "doInsomnia", "true" } };
        for (String[] rule : defaults) {
            DEFAULTS.put(rule[0], rule[1]);
        }
    }

    private final Map<String, String> mValues = new HashMap<>(DEFAULTS);

    public boolean getBoolean(GameRuleKey<GameRuleBoolean> key) {
        return Boolean.parseBoolean(mValues.get(key.a()));
    }

    /** The rule's value as text, null for an unknown rule. */
    public String get(String name) {
        return mValues.get(name);
    }

    public void set(String name, String value) {
        mValues.put(name, value);
    }

    public static final class GameRuleKey<T extends GameRuleValue<T>> {
        private final String mName;

        public GameRuleKey(String name) {
            mName = name;
        }

        public String a() {
            return mName;
        }
    }

    public abstract static class GameRuleValue<T extends GameRuleValue<T>> {
    }

    public static class GameRuleBoolean extends GameRuleValue<GameRuleBoolean> {
    }
}
