/*
 * Chat prefixes for each message category, each built once when the enum loads and returned by
 * getPrefix. They are made in three ways. Some concatenate ChatColor constants. Some translate '&'
 * codes. Others join hex colours from Utils.getColor or colour values from Constants around a
 * bracketed label, ending in ">" or "-".
 */
package me.Ralvimex.utils;

import me.Ralvimex.Constants;

import org.bukkit.ChatColor;

public enum MessageFormat {
    /**
     * translateAlternateColorCodes turns '&' plus a code character into a colour code, so &7
     * becomes grey and &f becomes white.
     */
    INFO(ChatColor.translateAlternateColorCodes('&', "&7[&f!&7] &f> ")),
    NOTICE(ChatColor.translateAlternateColorCodes('&', "&e[&f!&e] > ")),
    ALERT(ChatColor.RED + "[Alert] - "),
    WARNING(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] > ")),
    CHAT(ChatColor.BLUE + "[Chat] - "),
    SPELL(ChatColor.LIGHT_PURPLE + "[Spell] - "),
    SPELLBOOK(ChatColor.LIGHT_PURPLE + "[Spellbook] - "),
    BATTLEGROUNDS(ChatColor.GOLD + "[Battlegrounds] - "),
    DUELS(ChatColor.BLUE + "[Duel] - "),
    TOURNAMENTS(ChatColor.GOLD + "[Tournament] - "),
    DUNGEONS(ChatColor.GOLD + "[Dungeon] - "),
    /**
     * The brackets take one hex shade and the label another. These calls run when the enum class
     * first loads, so Utils must work at that point.
     */
    CLASS(Utils.getColor("#fcb103") + "[" + Utils.getColor("#ffdd00") + "Class" + Utils.getColor("#fcb103") + "] > "),
    WAR(ChatColor.RED + "[War] - "),
    SUBCLASS(ChatColor.AQUA + "[Warkit] - "),
    SCENE(ChatColor.BLUE + "[Scene] - "),
    PARTY(ChatColor.AQUA + "[Party] - "),
    BUFF(ChatColor.GOLD + "[Buff] - "),
    SHOP(ChatColor.BLUE + "[Shop] - "),
    TUTORIAL(ChatColor.AQUA + "[Tutorial] - "),
    EVENT_BOMB(ChatColor.DARK_AQUA + "[Event Bomb] - "),
    VOTE(ChatColor.GREEN + "[Vote] - "),
    MUSIC(Utils.getColor("#1c93c7") + "[" + Utils.getColor("#75e5ff") + "Music" + Utils.getColor("#1c93c7") + "] " + Utils.getColor("#00ceff") + "> "),
    TRACKING(Utils.getColor("#26a5ff") + "[" + Utils.getColor("#6ed8ff") + "Tracking" + Utils.getColor("#26a5ff") + "] " + Utils.getColor("#6ed8ff") + "> "),
    HANDBOOK(Utils.getColor("#fcff36") + "[" + Utils.getColor("#fdff87") + "Handbook" + Utils.getColor("#fcff36") + "] " + Utils.getColor("#fdff87") + "> "),
    /**
     * Takes its colours from Constants, so this prefix and SHARD follow any change there.
     */
    IMBUEMENT(Constants.IMBUE_COLOR_DARK + "[" + Constants.IMBUE_COLOR + "Imbuement" + Constants.IMBUE_COLOR_DARK + "] " + Constants.IMBUE_COLOR + "> "),
    SHARD(Constants.INSTANCE_COLOR_DARK + "[" + Constants.INSTANCE_COLOR + "Shards" + Constants.INSTANCE_COLOR_DARK + "] " + Constants.INSTANCE_COLOR + "> "),
    PROFESSIONS(ChatColor.translateAlternateColorCodes('&', "&6[&eProfessions&6] > ")),
    RP(ChatColor.AQUA + "[Resource Pack] - "),
    WAVE(ChatColor.BLUE + "[Wave] - "),
    BOSSFIGHT(ChatColor.GOLD + "[Boss Fights] - "),
    LEVEL(ChatColor.AQUA + "[Level] - "),
    UPGRADES(ChatColor.AQUA + "[Upgrades] - "),
    HOUSING(ChatColor.AQUA + "[Housing] - "),
    GUILD(ChatColor.DARK_AQUA + "[Guild] - "),
    BLUEPRINT(ChatColor.BLUE + "[Blueprints] - ");

    /**
     * Set once by the constructor and returned unchanged.
     */
    private String prefix;

    MessageFormat(String pre) {
        prefix = pre;
    }

    public String getPrefix() {
        return prefix;
    }
}
