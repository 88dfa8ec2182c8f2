// Stand-in for the Bukkit API (org.bukkit.entity.Player): only the members this plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void kickPlayer(String message);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isSprinting();

    void setSprinting(boolean sprinting);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void setPlayerListFooter(String footer);

    void updateInventory();

    float getExp();

    void setExp(float exp);

    int getLevel();

    void setLevel(int level);

    void setFoodLevel(int value);

    void setWalkSpeed(float value);

    void setFlySpeed(float value);

    void setHealthScale(double scale);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    void hideEntity(Plugin plugin, Entity entity);

    void showEntity(Plugin plugin, Entity entity);

    boolean canSee(Entity entity);

    Entity getSpectatorTarget();

    void setSpectatorTarget(Entity entity);

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void respawn() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
