// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftScoreboard): objectives with their
// scores, display slots and teams, kept in memory.
package org.bukkit.craftbukkit.v1_16_R2.scoreboard;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class CraftScoreboard implements Scoreboard {
    /**
     * These maps hold all the state, so changes reach no player; CraftBukkit keeps them in the
     * server's own scoreboard, which sends updates to players viewing it.
     */
    final Map<String, CraftObjective> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, CraftObjective> slots = new EnumMap<>(DisplaySlot.class);
    final Map<String, CraftTeam> teams = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        return registerNewObjective(name, criteria, name);
    }

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (name == null || criteria == null || displayName == null) {
            throw new IllegalArgumentException("Objective name, criteria and display name cannot be null");
        }
        if (name.length() > 16) {
            throw new IllegalArgumentException("The name '" + name + "' is longer than the limit of 16 characters");
        }
        if (displayName.length() > 128) {
            throw new IllegalArgumentException("The display name '" + displayName + "' is longer than the limit of 128 characters");
        }
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        CraftObjective objective = new CraftObjective(this, name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        return objectives.get(name);
    }

    @Override
    public Objective getObjective(DisplaySlot slot) {
        if (slot == null) {
            throw new IllegalArgumentException("Display slot cannot be null");
        }
        return slots.get(slot);
    }

    @Override
    public Set<Objective> getObjectives() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(objectives.values()));
    }

    @Override
    public Set<Score> getScores(String entry) {
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        Set<Score> result = new LinkedHashSet<>();
        for (CraftObjective objective : objectives.values()) {
            if (objective.scores.containsKey(entry)) {
                result.add(new CraftScore(objective, entry));
            }
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public void resetScores(String entry) {
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        for (CraftObjective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    @Override
    public Team getEntryTeam(String entry) {
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        for (CraftTeam team : teams.values()) {
            if (team.entries.contains(entry)) {
                return team;
            }
        }
        return null;
    }

    @Override
    public Team getTeam(String teamName) {
        if (teamName == null) {
            throw new IllegalArgumentException("Team name cannot be null");
        }
        return teams.get(teamName);
    }

    @Override
    public Set<Team> getTeams() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(teams.values()));
    }

    @Override
    public Team registerNewTeam(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Team name cannot be null");
        }
        if (name.length() > 16) {
            throw new IllegalArgumentException("Team name '" + name + "' is longer than the limit of 16 characters");
        }
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        CraftTeam team = new CraftTeam(this, name);
        teams.put(name, team);
        return team;
    }

    /** Every entry that holds a score in some objective. */
    @Override
    public Set<String> getEntries() {
        Set<String> result = new LinkedHashSet<>();
        for (CraftObjective objective : objectives.values()) {
            result.addAll(objective.scores.keySet());
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public void clearSlot(DisplaySlot slot) {
        if (slot == null) {
            throw new IllegalArgumentException("Slot cannot be null");
        }
        slots.remove(slot);
    }
}
