// Stand-in for the Bukkit API (org.bukkit.scoreboard.Scoreboard): only the members this plug-in calls.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    /** @throws IllegalArgumentException when an objective of that name already exists */
    Objective registerNewObjective(String name, String criteria);

    Objective registerNewObjective(String name, String criteria, String displayName);

    Objective getObjective(String name);

    Objective getObjective(DisplaySlot slot);

    Set<Objective> getObjectives();

    Set<Score> getScores(String entry);

    void resetScores(String entry);

    Team getEntryTeam(String entry);

    Team getTeam(String teamName);

    Set<Team> getTeams();

    /** @throws IllegalArgumentException when a team of that name already exists */
    Team registerNewTeam(String name);

    Set<String> getEntries();

    void clearSlot(DisplaySlot slot);
}
