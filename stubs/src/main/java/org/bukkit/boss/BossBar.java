// Stand-in for the Bukkit API (org.bukkit.boss.BossBar): only the members this plug-in calls.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    void setColor(BarColor color);

    BarStyle getStyle();

    void setStyle(BarStyle style);

    void removeFlag(BarFlag flag);

    void addFlag(BarFlag flag);

    boolean hasFlag(BarFlag flag);

    /** @throws IllegalArgumentException when progress is outside 0.0 to 1.0 */
    void setProgress(double progress);

    double getProgress();

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();

    void setVisible(boolean visible);

    boolean isVisible();
}
