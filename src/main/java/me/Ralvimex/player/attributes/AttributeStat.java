/*
 * Defines seven attributes, each carrying display text (a name, an abbreviation, a string returned
 * by getJson and a symbol), a main and a sub hex color, an icon Material, and one or more
 * AttributeBooster pairs of a Stat and a number. The colors are stored as hex strings and are
 * turned into color codes by Utils.getColor only when they are read. spawnStat uses the symbol and
 * both colors to float a nameplate upward from a location for roughly 50 to 74 ticks.
 */
package me.Ralvimex.player.attributes;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitRunnable;

public enum AttributeStat {
    STRENGTH( "Strength",  "Str",  "strength",  "⚔", "#ff7b00", "#ffb26b", Material.BLAZE_POWDER,
        new AttributeBooster (Stat.PHYSICAL_POWER, 1),
            new AttributeBooster (Stat.MELEE_POWER, 1)),
    INTELLIGENCE("Intelligence",  "Int",  "intelligence",  "⭐", "#2b90e3", "#a5cef0", Material.ENCHANTED_BOOK,
        new AttributeBooster (Stat.MAGICAL_POWER, 1),
            new AttributeBooster (Stat.ABILITY_POWER, 1)),
    DEXTERITY( "Dexterity",  "Dex",  "dexterity",  "⚡", "#faf750", "#fffeb3", Material.GOLDEN_SWORD,
        new AttributeBooster (Stat.MELEE_POWER, 1),
            new AttributeBooster (Stat.CRIT_SCORE, 1)),
    /**
     * The symbol is written as an escaped UTF-16 surrogate pair, so it is one code point but
     * counts as two chars in String.length().
     */
    AGILITY( "Agility",  "Agi",  "agility",  "\uD83C\uDF0A", "#c7c7c7", "#e3e3e3", Material.FEATHER,
        new AttributeBooster (Stat.PHYSICAL_POWER, 1),
            new AttributeBooster (Stat.ATTACK_SPEED, 0.25), new AttributeBooster(Stat.MOVEMENT_SPEED, 0.25)),
    VITALITY( "Vitality",  "Vit",  "vitality",  "❤", "#4dff00", "#a4ff7d", Material.APPLE,
        new AttributeBooster (Stat.HEALTH, 1),
            new AttributeBooster (Stat.HEALTH_REGEN_RAW, 0.1), new AttributeBooster(Stat.HEALING_RECEIVED, 0.2)),
    ENDURANCE( "Endurance",  "End",  "endurance",  "\uD83D\uDEE1", "#eb2828", "#ff8585", Material.DIAMOND_CHESTPLATE,
        new AttributeBooster (Stat.PHYSICAL_POWER, 0.25),
            new AttributeBooster (Stat.ARMOR_RAW, 2), new AttributeBooster(Stat.SHIELD_STRENGTH, 0.1)),
    SPIRIT( "Spirit",  "Spr",  "spirit",  "☽", "#57ff68", "#b0ffb8", Material.NETHER_STAR,
        new AttributeBooster (Stat.MAGICAL_POWER, 1),
            new AttributeBooster (Stat.RESISTANCE_RAW, 2),
            new AttributeBooster (Stat.HEALING_POWER, 1),
            new AttributeBooster (Stat.MANA_REGEN_RAW, 0.005));

    private final String mName;
    private final String mAbbreviation;
    private final String mJson;
    private final String mSymbol;
    /**
     * Both hex strings are kept raw, and getColor and getSubColor convert them through
     * Utils.getColor on every call.
     */
    private final String mHexColor;
    private final String mHexSubColor;
    private final Material mIcon;
    /**
     * Holds the varargs array built for the constant. getBoosters hands out this same array, so
     * any write through it changes the constant for every caller.
     */
    private final AttributeBooster[] mBoosters;

    AttributeStat(String name, String abbreviation, String json, String symbol, String hexColor, String hexSubColor,
                  Material icon, AttributeBooster... boosters) {
        mName = name;
        mAbbreviation = abbreviation;
        mJson = json;
        mSymbol = symbol;
        mHexColor = hexColor;
        mHexSubColor = hexSubColor;
        mIcon = icon;
        mBoosters = boosters;
    }

    public String getName() {
        return mName;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getJson() {
        return mJson;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public Material getIcon() {
        return mIcon;
    }

    public String getColor() {
        return Utils.getColor(mHexColor);
    }

    public String getSubColor() {
        return Utils.getColor(mHexSubColor);
    }

    public AttributeBooster[] getBoosters() {
        return mBoosters;
    }

    /**
     * Schedules a task that starts on the next tick and then runs every tick on the main thread.
     * The first run spawns the stand, each run lifts it by y, and the task cancels itself and
     * removes the stand once t reaches its limit.
     */
    public void spawnStat(Location loc) {
        new BukkitRunnable() {
            // Works on a clone, so moving l each tick never shifts the caller's Location.
            Location l = loc.clone();
            ThreadLocalRandom rand = ThreadLocalRandom.current();
            // This is the rise per tick, fixed for this stand and drawn from [0.01, 0.025). At
            // 0.02 over 60 ticks the stand climbs 1.2 blocks.
            double y = rand.nextDouble(0.01, 0.025);
            int t = 0;
            boolean initialize = false;
            ArmorStand stand;
            @Override
            public void run() {
                // The stand is only spawned inside the first run, so it is null before then and is
                // always set before the first teleport.
                if (!initialize) {
                    // Bukkit applies this consumer before the entity is added to the world, so the
                    // stand never appears visible or falls for a tick.
                    stand = loc.getWorld().spawn(l, ArmorStand.class, entity -> {
                        entity.setVisible(false);
                        entity.setGravity(false);
                        entity.setMarker(true);
                        entity.addScoreboardTag("RemoveOnEnableTag");
                        entity.setCustomName(getSubColor() + "↑" + getColor() + getSymbol());
                        entity.setCustomNameVisible(true);
                    });
                    initialize = true;
                }
                t++;
                l.add(0D, y, 0D);
                stand.teleport(l);
                // The limit is re-rolled each tick as 50 plus 0..24. The stand can therefore end
                // at any t from 50, and at the latest at t = 74.
                if (t >= 50 + rand.nextInt(25)) {
                    this.cancel();
                    stand.remove();
                }
            }
        }.runTaskTimer(Core.getInstance(), 0, 1L);
    }
}
