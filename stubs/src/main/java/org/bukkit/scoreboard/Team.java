// Stand-in for the Bukkit API (org.bukkit.scoreboard.Team): only the members this plug-in calls.
// Every member throws IllegalStateException once the team is unregistered.
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.ChatColor;

public interface Team {
    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);

    ChatColor getColor();

    void setColor(ChatColor color);

    Set<String> getEntries();

    int getSize();

    Scoreboard getScoreboard();

    void addEntry(String entry);

    boolean removeEntry(String entry);

    void unregister();

    boolean hasEntry(String entry);
}
