// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scoreboard.CraftTeam): a team's names, prefix,
// suffix, colour and entries (an entry is in one team of a board at most).
package org.bukkit.craftbukkit.v1_16_R2.scoreboard;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Team;

public class CraftTeam extends CraftScoreboardComponent implements Team {
    private String prefix = "";
    private String suffix = "";
    private ChatColor color = ChatColor.RESET;
    final Set<String> entries = new LinkedHashSet<>();

    CraftTeam(CraftScoreboard board, String name) {
        super(board, name, name);
    }

    @Override
    public String getPrefix() {
        checkState();
        return prefix;
    }

    /**
     * Only null is refused; CraftBukkit also rejects a prefix longer than 64 characters. setSuffix
     * below likewise lacks the 64-character suffix check.
     */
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
