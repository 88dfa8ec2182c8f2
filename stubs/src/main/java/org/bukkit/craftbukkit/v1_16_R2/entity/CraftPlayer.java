// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer): a connected player. What the server
// shows the player (messages, titles, action bars, tab footer, opened windows) is printed through CraftServer.show,
// one line each prefixed with the name; sounds and particles are not printed.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_16_R2.EntityPlayer;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class CraftPlayer extends CraftHumanEntity implements Player {
    private final Set<UUID> mHidden = new HashSet<>();
    private final Player.Spigot mSpigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] { component });
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.CHAT, components);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                showActionBar(text);
            } else {
                CraftPlayer.this.sendMessage(text);
            }
        }
    };
    private boolean mOnline;
    private String mDisplayName;
    private boolean mSneaking;
    private boolean mSprinting;
    private boolean mAllowFlight;
    private float mExp;
    private int mLevel;
    private int mFoodLevel = 20;
    private float mWalkSpeed = 0.2F;
    private float mFlySpeed = 0.1F;
    private double mHealthScale = 20.0;
    private Scoreboard mScoreboard;
    private Entity mSpectatorTarget;
    private String mLastActionBar;
    private String mLastFooter;
    private String mLastSidebar = "";
    private final Map<BossBar, String> mLastBossBars = new LinkedHashMap<>();

    public CraftPlayer(CraftServer server, EntityPlayer entity) {
        super(server, entity);
    }

    @Override
    public EntityPlayer getHandle() {
        return (EntityPlayer) entity;
    }

    @Override
    public String getScoreboardEntry() {
        return getName();
    }

    /** Stand-in only: set by CraftServer when the player joins or quits. */
    public void setOnline(boolean online) {
        mOnline = online;
    }

    @Override
    public boolean isOnline() { return mOnline; }

    @Override
    public Player getPlayer() { return mOnline ? this : null; }

    @Override
    public boolean isOp() { return server.isOp(getUniqueId()); }

    @Override
    public void setOp(boolean value) { server.setOp(getUniqueId(), value); }

    @Override
    public String getDisplayName() { return mDisplayName != null ? mDisplayName : getName(); }

    /** Shown as {@code NAME: text}, a line each. */
    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            server.show(getName() + ": " + CraftServer.plain(line));
        }
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.show(getName() + " [title] " + CraftServer.plain(title == null ? "" : title) + " / " + CraftServer.plain(subtitle == null ? "" : subtitle));
    }

    private void showActionBar(String text) {
        String plain = CraftServer.plain(text);
        // An action bar equal to the last one shown is not printed again, though a client would
        // display it again.
        if (!plain.equals(mLastActionBar)) {
            mLastActionBar = plain;
            server.show(getName() + " [actionbar] " + plain);
        }
    }

    @Override
    public void setPlayerListFooter(String footer) {
        String plain = CraftServer.plain(footer == null ? "" : footer).trim().replaceAll("\\s*\\n\\s*", " / ");
        if (!plain.equals(mLastFooter)) {
            mLastFooter = plain;
            server.show(getName() + " [footer] " + plain);
        }
    }

    /**
     * Shows the sidebar ({@code NAME [sidebar] Title | top line | next line ...}, or {@code none} once gone) and each
     * visible boss bar of the player ({@code NAME [bossbar] Title NN%}, or {@code Title removed}), each when it changed.
     */
    public void showDisplays(List<? extends BossBar> bars) {
        Objective sidebar = getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        StringBuilder text = new StringBuilder();
        if (sidebar != null) {
            text.append(CraftServer.plain(sidebar.getDisplayName()));
            List<Score> lines = new ArrayList<>();
            for (String entry : sidebar.getScoreboard().getEntries()) {
                if (sidebar.getScore(entry).isScoreSet()) {
                    lines.add(sidebar.getScore(entry));
                }
            }
            lines.sort(Comparator.comparingInt(Score::getScore).reversed());
            for (Score line : lines) {
                text.append(" | ").append(CraftServer.plain(line.getEntry()));
            }
        }
        if (!text.toString().equals(mLastSidebar)) {
            mLastSidebar = text.toString();
            server.show(getName() + " [sidebar] " + (sidebar == null ? "none" : mLastSidebar));
        }
        Map<BossBar, String> seen = new LinkedHashMap<>();
        for (BossBar bar : bars) {
            if (bar.isVisible() && bar.getPlayers().contains(this)) {
                String shown = CraftServer.plain(bar.getTitle()) + " " + Math.round(bar.getProgress() * 100) + "%";
                seen.put(bar, shown);
                if (!shown.equals(mLastBossBars.get(bar))) {
                    server.show(getName() + " [bossbar] " + shown);
                }
            }
        }
        for (BossBar bar : mLastBossBars.keySet()) {
            if (!seen.containsKey(bar)) {
                server.show(getName() + " [bossbar] " + CraftServer.plain(bar.getTitle()) + " removed");
            }
        }
        mLastBossBars.clear();
        mLastBossBars.putAll(seen);
    }

    /** Fires the open event and, when the window opens, shows its title and each filled top slot. */
    @Override
    protected InventoryView open(CraftInventoryView view) {
        InventoryView opened = super.open(view);
        if (opened != null) {
            StringBuilder line = new StringBuilder(getName()).append(" [open] ").append(CraftServer.plain(opened.getTitle()));
            Inventory top = opened.getTopInventory();
            for (int slot = 0; slot < top.getSize(); slot++) {
                ItemStack item = top.getItem(slot);
                if (item != null && !item.getType().isAir() && item.getAmount() > 0) {
                    ItemMeta meta = item.getItemMeta();
                    String name = meta != null && meta.hasDisplayName() ? CraftServer.plain(meta.getDisplayName()) : item.getType().name();
                    line.append(" | ").append(slot).append(": ").append(name).append(" x").append(item.getAmount());
                }
            }
            server.show(line.toString());
        }
        return opened;
    }

    @Override
    public Player.Spigot spigot() { return mSpigot; }

    /** The client resends what it sees; nothing changes on the server. */
    @Override
    public void updateInventory() {
    }

    /** Sounds are heard by the client only; they are not printed. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Sounds are heard by the client only; they are not printed. */
    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    /** Sounds are heard by the client only; they are not printed. */
    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }

    /** Sounds are heard by the client only; they are not printed. */
    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
    }

    /** Particles are drawn by the client only; they are not printed. */
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    /** Fires PlayerTeleportEvent (cause PLUGIN); a listener may cancel it or change the destination. */
    @Override
    public boolean teleport(Location location) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), PlayerTeleportEvent.TeleportCause.PLUGIN);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(event.getTo());
    }

    /** Fires PlayerDeathEvent; unless the inventory is kept, it empties and its items drop. The player stays, dead. */
    @Override
    protected void die() {
        boolean keep = Boolean.TRUE.equals(getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY));
        List<ItemStack> drops = new ArrayList<>();
        if (!keep) {
            for (ItemStack item : getInventory().getContents()) {
                if (item != null && !item.getType().isAir()) {
                    drops.add(item);
                }
            }
        }
        // The default death message is the fixed "NAME died", where the server words it from the
        // damage cause. It is broadcast whatever the showDeathMessages game rule says, and the
        // dropped experience worked out here is never spawned.
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, keep ? 0 : Math.min(mLevel * 7, 100), getName() + " died");
        event.setKeepInventory(keep);
        server.getPluginManager().callEvent(event);
        if (!event.getKeepInventory()) {
            getInventory().clear();
            dropAll(event.getDrops());
        }
        // Level and exp are cleared here at the moment of death; CraftBukkit applies the kept or
        // lost level only when the player respawns.
        if (!event.getKeepLevel()) {
            mLevel = 0;
            mExp = 0;
        }
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            server.broadcastMessage(event.getDeathMessage());
        }
    }

    /** Kicked: PlayerQuitEvent is fired and the player leaves the server. */
    @Override
    public void kickPlayer(String message) {
        if (!mOnline) {
            return;
        }
        // No PlayerKickEvent is fired, so a listener cannot cancel the kick or change its reason;
        // CraftBukkit fires that event before the quit event.
        server.show(getName() + " [kick] " + CraftServer.plain(message == null ? "" : message));
        server.getPluginManager().callEvent(new PlayerQuitEvent(this, getName() + " left the game"));
        server.removePlayer(this);
    }

    @Override
    public boolean isSneaking() { return mSneaking; }

    @Override
    public void setSneaking(boolean sneak) { mSneaking = sneak; }

    /** As a real server's player tick: a sneaking rider gets off its vehicle and stops sneaking. */
    @Override
    public void followVehicle() {
        if (mSneaking && getVehicle() != null) {
            leaveVehicle();
            mSneaking = false;
        }
        super.followVehicle();
    }

    @Override
    public boolean getAllowFlight() { return mAllowFlight; }

    @Override
    public void setAllowFlight(boolean flight) { mAllowFlight = flight; }

    @Override
    public boolean isSprinting() { return mSprinting; }

    @Override
    public void setSprinting(boolean sprinting) { mSprinting = sprinting; }

    @Override
    public float getExp() { return mExp; }

    @Override
    public void setExp(float exp) { mExp = exp; }

    @Override
    public int getLevel() { return mLevel; }

    @Override
    public void setLevel(int level) { mLevel = level; }

    @Override
    public void setFoodLevel(int value) { mFoodLevel = value; }

    @Override
    public void setWalkSpeed(float value) { mWalkSpeed = checkSpeed(value); }

    @Override
    public void setFlySpeed(float value) { mFlySpeed = checkSpeed(value); }

    /**
     * A value below -1 is reported as "too high", where CraftBukkit reports it as "too low".
     */
    private static float checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too high");
        }
        return value;
    }

    @Override
    public void setHealthScale(double scale) {
        if (scale <= 0) {
            throw new IllegalArgumentException("Must be greater than 0");
        }
        mHealthScale = scale;
    }

    @Override
    public Scoreboard getScoreboard() {
        return mScoreboard != null ? mScoreboard : server.getScoreboardManager().getMainScoreboard();
    }

    /**
     * A null board is stored here and makes getScoreboard fall back to the main board; CraftBukkit
     * rejects null.
     */
    @Override
    public void setScoreboard(Scoreboard scoreboard) { mScoreboard = scoreboard; }

    /**
     * The plugin is ignored, so one showEntity undoes hides made by several plugins; CraftBukkit
     * keeps the entity hidden until each plugin that hid it shows it again.
     */
    @Override
    public void hideEntity(Plugin plugin, Entity entity) { mHidden.add(entity.getUniqueId()); }

    @Override
    public void showEntity(Plugin plugin, Entity entity) { mHidden.remove(entity.getUniqueId()); }

    @Override
    public boolean canSee(Entity entity) { return !mHidden.contains(entity.getUniqueId()); }

    @Override
    public Entity getSpectatorTarget() { return mSpectatorTarget; }

    /** Spectates the entity (spectator mode only), moving to it. */
    @Override
    public void setSpectatorTarget(Entity entity) {
        // This throws IllegalStateException where CraftBukkit's mode check throws
        // IllegalArgumentException. The move below fires its teleport event with cause PLUGIN,
        // where CraftBukkit uses SPECTATE.
        if (getGameMode() != org.bukkit.GameMode.SPECTATOR) {
            throw new IllegalStateException("Player must be in spectator mode");
        }
        mSpectatorTarget = entity;
        if (entity != null) {
            teleport(entity.getLocation());
        }
    }
}
