// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftTeam): a team's names, prefix,
// suffix, colour and entries (an entry is in one team of a board at most).
package org.bukkit.craftbukkit.v1_16_R2.scoreboard;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class CraftTeam implements Team {
    private final CraftScoreboard board;
    private final String name;
    private String displayName;
    private String prefix = "";
    private String suffix = "";
    private ChatColor color = ChatColor.RESET;
    final Set<String> entries = new LinkedHashSet<>();
    private boolean unregistered;

    CraftTeam(CraftScoreboard board, String name) {
        this.board = board;
        this.name = name;
        this.displayName = name;
    }

    private void checkState() {
        if (unregistered) {
            throw new IllegalStateException("Unregistered scoreboard component");
        }
    }

    @Override
    public String getName() {
        checkState();
        return name;
    }

    @Override
    public String getDisplayName() {
        checkState();
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        checkState();
        if (displayName == null) {
            throw new IllegalArgumentException("Display name cannot be null");
        }
        this.displayName = displayName;
    }

    @Override
    public String getPrefix() {
        checkState();
        return prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        checkState();
        if (prefix == null) {
            throw new IllegalArgumentException("Prefix cannot be null");
        }
        this.prefix = prefix;
    }

    @Override
    public String getSuffix() {
        checkState();
        return suffix;
    }

    @Override
    public void setSuffix(String suffix) {
        checkState();
        if (suffix == null) {
            throw new IllegalArgumentException("Suffix cannot be null");
        }
        this.suffix = suffix;
    }

    @Override
    public ChatColor getColor() {
        checkState();
        return color;
    }

    @Override
    public void setColor(ChatColor color) {
        checkState();
        if (color == null) {
            throw new IllegalArgumentException("Color cannot be null");
        }
        this.color = color;
    }

    @Override
    public Set<String> getEntries() {
        checkState();
        return Collections.unmodifiableSet(new LinkedHashSet<>(entries));
    }

    @Override
    public int getSize() {
        checkState();
        return entries.size();
    }

    @Override
    public Scoreboard getScoreboard() {
        checkState();
        return board;
    }

    /** Adding an entry takes it out of any other team on the same board. */
    @Override
    public void addEntry(String entry) {
        checkState();
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        for (CraftTeam team : board.teams.values()) {
            if (team != this) {
                team.entries.remove(entry);
            }
        }
        entries.add(entry);
    }

    @Override
    public boolean removeEntry(String entry) {
        checkState();
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        return entries.remove(entry);
    }

    @Override
    public void unregister() {
        checkState();
        board.teams.remove(name);
        entries.clear();
        unregistered = true;
    }

    @Override
    public boolean hasEntry(String entry) {
        checkState();
        if (entry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        return entries.contains(entry);
    }
}
