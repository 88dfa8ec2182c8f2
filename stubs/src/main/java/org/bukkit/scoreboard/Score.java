// Stand-in for the Bukkit API (org.bukkit.scoreboard.Score): only the members this plug-in calls.
package org.bukkit.scoreboard;

public interface Score {
    String getEntry();

    Objective getObjective();

    int getScore();

    void setScore(int score);

    boolean isScoreSet();

    Scoreboard getScoreboard();
}
