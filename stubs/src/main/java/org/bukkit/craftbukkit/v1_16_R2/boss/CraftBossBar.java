// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.boss.CraftBossBar): a boss bar's title, progress,
// colour, style, flags, players and visibility (printed for its players by CraftPlayer.showDisplays).
package org.bukkit.craftbukkit.v1_16_R2.boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Title, colour, style, progress, flags and visibility are only stored here, while CraftBukkit
 * sends each change to the bar's players at once.
 */
public class CraftBossBar implements BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();

    public CraftBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title == null ? "" : title;
        this.color = color;
        this.style = style;
        Collections.addAll(this.flags, flags);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    @Override
    public BarColor getColor() {
        return color;
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
    }

    @Override
    public BarStyle getStyle() {
        return style;
    }

    @Override
    public void setStyle(BarStyle style) {
        this.style = style;
    }

    @Override
    public void removeFlag(BarFlag flag) {
        flags.remove(flag);
    }

    @Override
    public void addFlag(BarFlag flag) {
        flags.add(flag);
    }

    @Override
    public boolean hasFlag(BarFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public void setProgress(double progress) {
        if (!(progress >= 0.0 && progress <= 1.0)) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    /**
     * Any non-null player is accepted, while CraftBukkit also refuses one whose connection is not
     * set up yet.
     */
    @Override
    public void addPlayer(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("player == null");
        }
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("player == null");
        }
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public List<Player> getPlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
