// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftScoreboardComponent): what an
// objective and a team share: the board, the name, the display name, and no use once unregistered.
package org.bukkit.craftbukkit.v1_16_R2.scoreboard;

import org.bukkit.scoreboard.Scoreboard;

abstract class CraftScoreboardComponent {
    final CraftScoreboard board;
    final String name;
    String displayName;
    boolean unregistered;

    CraftScoreboardComponent(CraftScoreboard board, String name, String displayName) {
        this.board = board;
        this.name = name;
        this.displayName = displayName;
    }

    CraftScoreboard checkState() {
        if (unregistered) {
            throw new IllegalStateException("Unregistered scoreboard component");
        }
        return board;
    }

    public String getName() {
        checkState();
        return name;
    }

    public String getDisplayName() {
        checkState();
        return displayName;
    }

    /**
     * Only null is refused here; CraftBukkit also rejects a team or objective display name longer
     * than 128 characters.
     */
    public void setDisplayName(String displayName) {
        checkState();
        if (displayName == null) {
            throw new IllegalArgumentException("Display name cannot be null");
        }
        this.displayName = displayName;
    }

    public Scoreboard getScoreboard() {
        checkState();
        return board;
    }
}
