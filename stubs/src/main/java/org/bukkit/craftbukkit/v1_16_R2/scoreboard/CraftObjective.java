// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftObjective): an objective's names,
// display slot and its entries' scores.
package org.bukkit.craftbukkit.v1_16_R2.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public class CraftObjective extends CraftScoreboardComponent implements Objective {
    private final String criteria;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    CraftObjective(CraftScoreboard board, String name, String criteria, String displayName) {
        super(board, name, displayName);
        this.criteria = criteria;
    }

    @Override
    public void setDisplayName(String displayName) {
        if (displayName != null && displayName.length() > 128) {
            throw new IllegalArgumentException("Display name '" + displayName + "' is longer than the limit of 128 characters");
        }
        super.setDisplayName(displayName);
    }

    @Override
    public String getCriteria() {
        checkState();
        return criteria;
    }

    @Override
    public void unregister() {
        checkState();
        board.objectives.remove(name);
        board.slots.values().removeIf(o -> o == this);
        unregistered = true;
    }

    /** An objective shows in one slot at most: setting a slot leaves the one it had (null clears it). */
    @Override
    public void setDisplaySlot(DisplaySlot slot) {
        checkState();
        board.slots.values().removeIf(o -> o == this);
        if (slot != null) {
            board.slots.put(slot, this);
        }
    }

    @Override
    public DisplaySlot getDisplaySlot() {
        checkState();
        for (Map.Entry<DisplaySlot, CraftObjective> e : board.slots.entrySet()) {
            if (e.getValue() == this) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public Score getScore(String entry) {
        checkState();
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        // CraftBukkit for this version also rejects entries longer than 40 characters, but this
        // stub accepts an entry of any length.
        return new CraftScore(this, entry);
    }

    @Override
    public String toString() {
        return "CraftObjective{name=" + name + ", criteria=" + criteria + "}";
    }
}
