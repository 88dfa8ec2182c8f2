// Stand-in for the Bukkit API (org.bukkit.scoreboard.Objective): only the members this plug-in calls.
// Every member throws IllegalStateException once the objective is unregistered.
package org.bukkit.scoreboard;

public interface Objective {
    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    String getCriteria();

    Scoreboard getScoreboard();

    void unregister();

    void setDisplaySlot(DisplaySlot slot);

    DisplaySlot getDisplaySlot();

    Score getScore(String entry);
}
