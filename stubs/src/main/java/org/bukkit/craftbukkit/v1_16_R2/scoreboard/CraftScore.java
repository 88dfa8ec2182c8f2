// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftScore): a live view of one entry's
// score in one objective (unset reads 0).
package org.bukkit.craftbukkit.v1_16_R2.scoreboard;

import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class CraftScore implements Score {
    private final CraftObjective objective;
    private final String entry;

    CraftScore(CraftObjective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    @Override
    public String getEntry() {
        return entry;
    }

    @Override
    public Objective getObjective() {
        return objective;
    }

    @Override
    public int getScore() {
        objective.checkState();
        Integer score = objective.scores.get(entry);
        return score == null ? 0 : score;
    }

    @Override
    public void setScore(int score) {
        objective.checkState();
        objective.scores.put(entry, score);
    }

    @Override
    public boolean isScoreSet() {
        objective.checkState();
        return objective.scores.containsKey(entry);
    }

    @Override
    public Scoreboard getScoreboard() {
        return objective.getScoreboard();
    }
}
