// Stand-in for CraftBukkit (org.bukkit.craftbukkit.Main): the start of the stand-in server. Boots a
// server folder, loads and enables the plug-in named by plugin.yml on the class path, then reads
// console lines that act as players and the console would, firing the events a real server fires.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftHumanEntity;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryMerchant;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.util.Vector;

import dev.jorel.commandapi.CommandAPIHandler;

public final class Main {
    private static final String USAGE = "Console lines: join NAME | quit NAME | op NAME | NAME /command args | /command args"
            + " | NAME chat TEXT | NAME click SLOT [right|shift|shiftright] | NAME close | NAME left|right|swap|drop|sneak|sprint"
            + " | NAME hold SLOT | NAME trade OFFER | NAME attack ENTITY_ID | NAME use ENTITY_ID | NAME tp X Y Z [WORLD] | NAME face YAW PITCH"
            + " | NAME inv | NAME state | entities | block X Y Z MATERIAL [WORLD] | tick [N] | stop";
    /** Ticks a player takes to eat or drink. */
    private static final int USE_DURATION = 32;
    /** How far a player reaches to hit or use an entity. */
    private static final double REACH = 6.0;

    /** An item being eaten or drunk: held slot, the item, and the tick it is done. */
    private static final class Use {
        final int slot;
        final ItemStack item;
        final int doneTick;

        Use(int slot, ItemStack item, int doneTick) {
            this.slot = slot;
            this.item = item;
            this.doneTick = doneTick;
        }
    }

    private final CraftServer server;
    private final Map<Player, Use> uses = new HashMap<>();
    private boolean stopped = false;

    private Main(CraftServer server) {
        this.server = server;
    }

    /**
     * Takes only an optional server folder as its argument, where CraftBukkit's Main parses launch
     * options and starts a networked server; here each line of standard input goes to run, and end
     * of input stops the server as a stop line does.
     */
    public static void main(String[] args) throws IOException {
        Main main = boot(new File(args.length > 0 ? args[0] : "server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!main.run(line)) {
                return;
            }
        }
        main.run("stop");
    }

    /** Starts a server on the folder: creates it, loads every plug-in found by its plugin.yml, calls onLoad then onEnable. */
    public static Main boot(File serverFolder) {
        setUpLogging();
        serverFolder.mkdirs();
        File pluginFolder = new File(serverFolder, "plugins");
        pluginFolder.mkdirs();
        CraftServer server = new CraftServer(serverFolder);
        Bukkit.setServer(server);
        Plugin[] plugins = ((SimplePluginManager) server.getPluginManager()).loadPlugins(pluginFolder);
        for (Plugin plugin : plugins) {
            try {
                plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
                plugin.onLoad();
            } catch (Throwable ex) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, ex.getMessage() + " initializing " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
        for (Plugin plugin : plugins) {
            server.getPluginManager().enablePlugin(plugin);
        }
        Logger.getLogger("Minecraft").info("Done! For help, type \"help\"");
        return new Main(server);
    }

    public CraftServer getServer() {
        return server;
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        if (stopped) {
            return false;
        }
        String text = line.trim();
        if (text.isEmpty()) {
            return true;
        }
        try {
            runLine(text);
            if (!stopped) {
                server.showDisplays();
            }
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            Logger.getLogger("Minecraft").severe("Error while running console line '" + text + "'\n" + trace);
        }
        return !stopped;
    }

    private void runLine(String text) {
        String[] words = text.split("\\s+");
        String first = words[0];
        if (first.startsWith("/")) {
            // A console line that starts with '/' goes straight to CommandAPIHandler, with no
            // ServerCommandEvent, which a real server fires for console commands.
            CommandAPIHandler.dispatch(server.getConsoleSender(), text);
            return;
        }
        switch (first) {
            case "stop":
                server.getPluginManager().disablePlugins();
                stopped = true;
                return;
            case "tick":
                // Time moves only on this line, one server tick per count with due drinking
                // finished after each, while a real server ticks on its own about twenty times a
                // second.
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    server.tick();
                    finishUses();
                }
                return;
            case "entities":
                for (World world : server.getWorlds()) {
                    for (Entity entity : world.getEntities()) {
                        Location loc = entity.getLocation();
                        String health = entity instanceof LivingEntity
                                ? " health " + num(((LivingEntity) entity).getHealth()) + "/" + num(((LivingEntity) entity).getMaxHealth()) : "";
                        server.show("[entity] " + entity.getEntityId() + " " + entity.getType() + " \"" + CraftServer.plain(entity.getName())
                                + "\" " + world.getName() + " " + num(loc.getX()) + " " + num(loc.getY()) + " " + num(loc.getZ()) + health);
                    }
                }
                return;
            case "block":
                if (words.length < 5) {
                    break;
                }
                World blockWorld = words.length > 5 ? server.getWorld(words[5]) : server.getWorlds().get(0);
                Material material = Material.matchMaterial(words[4]);
                if (blockWorld == null || material == null) {
                    server.show("No such " + (blockWorld == null ? "world " + words[5] : "material " + words[4]));
                    return;
                }
                int x = Integer.parseInt(words[1]);
                int y = Integer.parseInt(words[2]);
                int z = Integer.parseInt(words[3]);
                blockWorld.getBlockAt(x, y, z).setType(material);
                server.show("Changed the block at " + x + ", " + y + ", " + z);
                return;
            case "join":
                if (words.length == 2) {
                    join(words[1]);
                    return;
                }
                break;
            case "quit":
            case "op":
                if (words.length == 2) {
                    Player player = online(words[1]);
                    if (player != null && first.equals("quit")) {
                        quit(player);
                    } else if (player != null) {
                        player.setOp(true);
                        server.show("Made " + player.getName() + " a server operator");
                    }
                    return;
                }
                break;
            default:
                if (words.length >= 2) {
                    Player player = online(first);
                    if (player != null) {
                        act(player, words, text.substring(first.length()).trim());
                    }
                    return;
                }
        }
        server.show(USAGE);
    }

    private Player exact(String name) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private Player online(String name) {
        Player player = exact(name);
        if (player == null) {
            server.show("No player named " + name + " is online");
        }
        return player;
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void join(String name) {
        if (exact(name) != null) {
            server.show(name + " is already online");
            return;
        }
        Player player = server.addPlayer(name);
        // Only PlayerJoinEvent is fired, without the pre-login and login events that a real server
        // fires before it.
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + player.getName() + " joined the game");
        call(event);
        String message = event.getJoinMessage();
        if (message != null && !message.isEmpty()) {
            for (Player other : server.getOnlinePlayers()) {
                other.sendMessage(message);
            }
        }
    }

    private void quit(Player player) {
        if (player.getOpenInventory().getType() != InventoryType.CRAFTING) {
            player.closeInventory();
        }
        uses.remove(player);
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + player.getName() + " left the game");
        call(event);
        server.removePlayer(player);
        String message = event.getQuitMessage();
        if (message != null && !message.isEmpty()) {
            for (Player other : server.getOnlinePlayers()) {
                other.sendMessage(message);
            }
        }
    }

    /** A line starting with an online player's name. */
    private void act(Player player, String[] words, String rest) {
        String verb = words[1];
        if (verb.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, rest);
            call(event);
            if (!event.isCancelled()) {
                CommandAPIHandler.dispatch(player, event.getMessage());
            }
            return;
        }
        switch (verb) {
            case "chat":
                chat(player, rest.substring(verb.length()).trim());
                return;
            case "click":
                if (words.length == 3 || (words.length == 4 && words[3].matches("right|shift|shiftright"))) {
                    click(player, Integer.parseInt(words[2]), words.length == 4 ? words[3] : "left");
                    return;
                }
                break;
            case "close":
                player.closeInventory();
                return;
            case "left":
                left(player);
                return;
            case "right":
                right(player);
                return;
            case "swap":
                swap(player);
                return;
            case "drop":
                drop(player);
                return;
            case "sneak":
                PlayerToggleSneakEvent sneak = new PlayerToggleSneakEvent(player, !player.isSneaking());
                call(sneak);
                if (!sneak.isCancelled()) {
                    player.setSneaking(sneak.isSneaking());
                }
                return;
            case "sprint":
                PlayerToggleSprintEvent sprint = new PlayerToggleSprintEvent(player, !player.isSprinting());
                call(sprint);
                if (!sprint.isCancelled()) {
                    player.setSprinting(sprint.isSprinting());
                }
                return;
            case "hold":
                if (words.length == 3) {
                    hold(player, Integer.parseInt(words[2]));
                    return;
                }
                break;
            case "trade":
                if (words.length == 3) {
                    trade(player, Integer.parseInt(words[2]));
                    return;
                }
                break;
            case "attack":
            case "use":
                if (words.length == 3) {
                    Entity target = entity(player, Integer.parseInt(words[2]));
                    if (target != null && verb.equals("attack")) {
                        attack(player, target);
                    } else if (target != null) {
                        use(player, target);
                    }
                    return;
                }
                break;
            case "tp":
                if (words.length == 5 || words.length == 6) {
                    Location from = player.getLocation();
                    World world = words.length == 6 ? server.getWorld(words[5]) : from.getWorld();
                    if (world == null) {
                        server.show("No such world " + words[5]);
                        return;
                    }
                    player.teleport(new Location(world, coordinate(words[2], from.getX()), coordinate(words[3], from.getY()),
                            coordinate(words[4], from.getZ()), from.getYaw(), from.getPitch()));
                    return;
                }
                break;
            case "face":
                if (words.length == 4) {
                    player.setRotation(Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                    return;
                }
                break;
            case "inv":
                inventory(player);
                return;
            case "state":
                state(player);
                return;
            default:
                break;
        }
        server.show(USAGE);
    }

    private static double coordinate(String word, double current) {
        if (word.startsWith("~")) {
            return current + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0);
        }
        return Double.parseDouble(word);
    }

    private void chat(Player player, String message) {
        // Marked asynchronous but called on the thread that runs the console line, and the
        // formatted line reaches only the recipients, while a real server also writes chat to its
        // console.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new HashSet<>(server.getOnlinePlayers()));
        call(event);
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(line);
            }
        }
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) {
            return null;
        }
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /** A click on a raw slot of the open view (-999 outside it), as the client sends it. */
    private void click(Player player, int raw, String mode) {
        InventoryView view = player.getOpenInventory();
        if (raw != InventoryView.OUTSIDE && (raw < 0 || raw >= view.countSlots())) {
            server.show(player.getName() + " has no slot " + raw + " in the open view (0-" + (view.countSlots() - 1) + ")");
            return;
        }
        // Only plain and shift left or right clicks exist here, with no number keys, double
        // clicks, middle clicks or drags, and the action is worked out from the slot and cursor
        // rather than taken from a client.
        ClickType click = mode.equals("right") ? ClickType.RIGHT : mode.equals("shift") ? ClickType.SHIFT_LEFT
                : mode.equals("shiftright") ? ClickType.SHIFT_RIGHT : ClickType.LEFT;
        ItemStack current = raw == InventoryView.OUTSIDE ? null : view.getItem(raw);
        ItemStack cursor = view.getCursor();
        InventoryAction action = InventoryAction.NOTHING;
        if (raw == InventoryView.OUTSIDE) {
            if (!empty(cursor) && !click.isShiftClick()) {
                action = click == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR : InventoryAction.DROP_ONE_CURSOR;
            }
        } else if (click.isShiftClick()) {
            if (!empty(current)) {
                action = InventoryAction.MOVE_TO_OTHER_INVENTORY;
            }
        } else if (empty(current)) {
            if (!empty(cursor)) {
                action = click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
            }
        } else if (empty(cursor)) {
            action = click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
        } else if (current.isSimilar(cursor)) {
            int toPlace = Math.min(click == ClickType.LEFT ? cursor.getAmount() : 1, current.getMaxStackSize() - current.getAmount());
            if (toPlace == 1) {
                action = InventoryAction.PLACE_ONE;
            } else if (toPlace == cursor.getAmount()) {
                action = InventoryAction.PLACE_ALL;
            } else if (toPlace > 0) {
                action = InventoryAction.PLACE_SOME;
            }
        } else if (cursor.getAmount() <= cursor.getMaxStackSize()) {
            action = InventoryAction.SWAP_WITH_CURSOR;
        }
        InventoryType.SlotType type = raw == InventoryView.OUTSIDE ? InventoryType.SlotType.OUTSIDE : view.getSlotType(raw);
        Inventory top = view.getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, type, raw, click, action);
        call(event);
        if (event.isCancelled() || player.getOpenInventory().getTopInventory() != top) {
            return;
        }
        current = raw == InventoryView.OUTSIDE ? null : view.getItem(raw);
        cursor = view.getCursor();
        switch (action) {
            case PICKUP_ALL:
                view.setCursor(current);
                view.setItem(raw, null);
                break;
            case PICKUP_HALF:
                int half = (current.getAmount() + 1) / 2;
                view.setCursor(withAmount(current, half));
                view.setItem(raw, withAmount(current, current.getAmount() - half));
                break;
            case PLACE_ALL:
            case PLACE_ONE:
            case PLACE_SOME:
                if (empty(cursor)) {
                    break;
                }
                int have = empty(current) ? 0 : current.getAmount();
                int moved = action == InventoryAction.PLACE_ONE ? 1
                        : Math.min(cursor.getAmount(), cursor.getMaxStackSize() - have);
                view.setItem(raw, withAmount(cursor, have + moved));
                view.setCursor(withAmount(cursor, cursor.getAmount() - moved));
                break;
            case SWAP_WITH_CURSOR:
                view.setItem(raw, cursor);
                view.setCursor(current);
                break;
            case MOVE_TO_OTHER_INVENTORY:
                if (!empty(current)) {
                    view.setItem(raw, moveToOther(view, raw, current));
                }
                break;
            case DROP_ALL_CURSOR:
            case DROP_ONE_CURSOR:
                if (!empty(cursor)) {
                    int dropped = action == InventoryAction.DROP_ALL_CURSOR ? cursor.getAmount() : 1;
                    view.setCursor(withAmount(cursor, cursor.getAmount() - dropped));
                    if (!dropItem(player, withAmount(cursor, dropped))) {
                        ItemStack back = view.getCursor();
                        view.setCursor(withAmount(cursor, (empty(back) ? 0 : back.getAmount()) + dropped));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shift-click: moves the item into the other part of the view (the player's own view moves between
     * hotbar and storage), filling similar stacks first, then empty slots; returns what stays behind.
     */
    private static ItemStack moveToOther(InventoryView view, int raw, ItemStack item) {
        int topSize = view.getTopInventory().getSize();
        List<Integer> targets = new ArrayList<>();
        // In the player's own view and a merchant's, a shift-click moves between main inventory and hotbar.
        InventoryType topType = view.getTopInventory().getType();
        if (raw >= topSize && (topType == InventoryType.CRAFTING || topType == InventoryType.MERCHANT)) {
            int slot = view.convertSlot(raw);
            boolean hotbar = slot >= 0 && slot < 9;
            for (int r = topSize; r < view.countSlots(); r++) {
                int s = view.convertSlot(r);
                if (view.getInventory(r) == view.getBottomInventory() && (hotbar ? s >= 9 && s < 36 : s >= 0 && s < 9)) {
                    targets.add(r);
                }
            }
        } else if (raw >= topSize) {
            // Every top slot is a target, in order, whatever the container is, while a real
            // server's shift-click follows each container's own rules, such as sending fuel to a
            // furnace's fuel slot.
            for (int r = 0; r < topSize; r++) {
                targets.add(r);
            }
        } else {
            for (int r = topSize + 35; r >= topSize; r--) {
                if (r < view.countSlots()) {
                    targets.add(r);
                }
            }
        }
        int left = item.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int r : targets) {
                ItemStack there = view.getItem(r);
                int room;
                if (pass == 0 && !empty(there) && there.isSimilar(item)) {
                    room = Math.min(left, item.getMaxStackSize() - there.getAmount());
                } else if (pass == 1 && empty(there)) {
                    room = Math.min(left, item.getMaxStackSize());
                } else {
                    continue;
                }
                if (room > 0) {
                    view.setItem(r, withAmount(item, (empty(there) ? 0 : there.getAmount()) + room));
                    left -= room;
                }
                if (left == 0) {
                    break;
                }
            }
        }
        return withAmount(item, left);
    }

    /** Drops a stack as an Item entity with PlayerDropItemEvent; false (and no entity) when cancelled. */
    private boolean dropItem(Player player, ItemStack stack) {
        Item drop = player.getWorld().dropItem(player.getLocation().add(0, 1.32, 0), stack);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, drop);
        call(event);
        if (event.isCancelled()) {
            drop.remove();
            return false;
        }
        return true;
    }

    private void drop(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        if (empty(held)) {
            return;
        }
        ItemStack one = withAmount(held, 1);
        inventory.setItemInMainHand(withAmount(held, held.getAmount() - 1));
        if (!dropItem(player, one)) {
            ItemStack now = inventory.getItemInMainHand();
            if (empty(now)) {
                inventory.setItemInMainHand(one);
            } else if (now.isSimilar(one) && now.getAmount() < now.getMaxStackSize()) {
                inventory.setItemInMainHand(withAmount(now, now.getAmount() + 1));
            } else {
                inventory.addItem(one);
            }
        }
    }

    private void left(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // Always a click in the air, because no block is looked for, so LEFT_CLICK_BLOCK never
        // comes from here as it does when a real client aims at a block.
        call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, empty(held) ? null : held, null, BlockFace.SOUTH, EquipmentSlot.HAND));
        call(new PlayerAnimationEvent(player));
    }

    /**
     * Right click in the air: main hand if it holds something, else the off hand; potions start being drunk, a bow
     * or shield is raised and stays up (drawn, blocking) until the next right click lets go of it.
     */
    private void right(Player player) {
        CraftHumanEntity human = (CraftHumanEntity) player;
        if (human.isHandRaised()) {
            human.setHandRaised(false);
            return;
        }
        PlayerInventory inventory = player.getInventory();
        boolean main = !empty(inventory.getItemInMainHand());
        ItemStack item = main ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
        if (empty(item)) {
            return;
        }
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, null, BlockFace.SOUTH,
                main ? EquipmentSlot.HAND : EquipmentSlot.OFF_HAND);
        call(event);
        // Only a potion in the main hand starts a use, so food and off-hand potions are never
        // consumed, though a real server lets players eat and drink from either hand.
        if (!event.isCancelled() && main && item.getType() == Material.POTION) {
            uses.put(player, new Use(inventory.getHeldItemSlot(), item.clone(), server.getCurrentTick() + USE_DURATION));
        }
        human.setHandRaised(!event.isCancelled() && (item.getType() == Material.BOW
                || item.getType() == Material.SHIELD || inventory.getItemInOffHand().getType() == Material.SHIELD));
    }

    /** Ends the drinking that is due: PlayerItemConsumeEvent, then one item used up unless cancelled. */
    private void finishUses() {
        for (Map.Entry<Player, Use> entry : new ArrayList<>(uses.entrySet())) {
            Player player = entry.getKey();
            Use use = entry.getValue();
            PlayerInventory inventory = player.getInventory();
            ItemStack held = inventory.getItemInMainHand();
            if (inventory.getHeldItemSlot() != use.slot || empty(held) || !held.isSimilar(use.item)) {
                uses.remove(player);
            } else if (server.getCurrentTick() >= use.doneTick) {
                uses.remove(player);
                PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(player, held.clone());
                call(event);
                if (!event.isCancelled()) {
                    ItemStack now = inventory.getItemInMainHand();
                    inventory.setItemInMainHand(empty(now) ? null : withAmount(now, now.getAmount() - 1));
                }
            }
        }
    }

    private void swap(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack main = inventory.getItemInMainHand();
        ItemStack off = inventory.getItemInOffHand();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, off, main);
        call(event);
        if (!event.isCancelled()) {
            inventory.setItemInMainHand(event.getMainHandItem());
            inventory.setItemInOffHand(event.getOffHandItem());
        }
    }

    private void hold(Player player, int slot) {
        int previous = player.getInventory().getHeldItemSlot();
        if (slot < 0 || slot > 8) {
            server.show("Hotbar slots are 0-8");
            return;
        }
        if (slot == previous) {
            return;
        }
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, previous, slot);
        call(event);
        if (!event.isCancelled()) {
            ((CraftHumanEntity) player).setHandRaised(false);
            player.getInventory().setHeldItemSlot(slot);
        }
    }

    /** The entity with that id, when it is in the player's world and within reach. */
    private Entity entity(Player player, int id) {
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == id) {
                    if (entity.getWorld() != player.getWorld() || entity.getLocation().distance(player.getLocation()) > REACH) {
                        server.show("Entity " + id + " is out of " + player.getName() + "'s reach");
                        return null;
                    }
                    return entity;
                }
            }
        }
        server.show("No entity with id " + id);
        return null;
    }

    /** A hit as the client sends it: the attack, then the arm swing (which also reports a left click in the air). */
    private void attack(Player player, Entity target) {
        if (!(target instanceof LivingEntity) || target == player) {
            server.show(player.getName() + " cannot attack entity " + target.getEntityId());
            return;
        }
        // A player's attack deals his attack-damage attribute, and nothing (no damage event) unless it is above 0.
        double damage = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue();
        // Attack cooldown, critical hits, sweeps and enchantments play no part here, as they do in
        // a real server's attack.
        if (damage > 0) {
            ((LivingEntity) target).damage(damage, player);
        }
        left(player);
    }

    /** Picks the offer in the open merchant window, as a click on the client's offer list does. */
    private void trade(Player player, int index) {
        InventoryView view = player.getOpenInventory();
        if (!(view.getTopInventory() instanceof CraftInventoryMerchant)) {
            server.show(player.getName() + " has no merchant window open");
            return;
        }
        ((CraftInventoryMerchant) view.getTopInventory()).setSelectedRecipeIndex(index);
        call(new TradeSelectEvent(view, index));
    }

    private void use(Player player, Entity target) {
        // The clicked point is always straight above the entity's feet at half its height, not
        // where a real client's aim meets the entity.
        call(new PlayerInteractAtEntityEvent(player, target, new Vector(0, target.getHeight() / 2, 0), EquipmentSlot.HAND));
        if (!(target instanceof ArmorStand)) {
            call(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
        }
    }

    private static String itemText(ItemStack item) {
        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                ? CraftServer.plain(item.getItemMeta().getDisplayName()) : item.getType().name();
        return name + " x" + item.getAmount();
    }

    private void inventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (!empty(item)) {
                server.show(player.getName() + " [inv] " + slot + ": " + itemText(item));
            }
        }
        ItemStack cursor = player.getOpenInventory().getCursor();
        if (!empty(cursor)) {
            server.show(player.getName() + " [inv] cursor: " + itemText(cursor));
        }
    }

    private void state(Player player) {
        Location loc = player.getLocation();
        InventoryView view = player.getOpenInventory();
        server.show(player.getName() + " [state] health " + num(player.getHealth()) + "/" + num(player.getMaxHealth())
                + " | level " + player.getLevel() + " exp " + num(player.getExp()) + " | " + player.getGameMode()
                + " | " + loc.getWorld().getName() + " " + num(loc.getX()) + " " + num(loc.getY()) + " " + num(loc.getZ())
                + " yaw " + num(loc.getYaw()) + " pitch " + num(loc.getPitch())
                + " | held " + player.getInventory().getHeldItemSlot()
                + " | open " + (view.getTopInventory().getType() == InventoryType.CRAFTING ? "none" : CraftServer.plain(view.getTitle()))
                + " | op " + player.isOp() + (player.isSneaking() ? " | sneaking" : "") + (player.isSprinting() ? " | sprinting" : "")
                + " | tags " + player.getScoreboardTags());
    }

    private static String num(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** Log records as one plain line each (with the stack trace, if any) on standard output. */
    private static void setUpLogging() {
        // Replaces the root handlers with one plain-line handler, where CraftBukkit sends
        // java.util.logging records on to its own log4j console and log files.
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            if (handler.getFormatter() instanceof LineFormat) {
                return;
            }
            root.removeHandler(handler);
        }
        // Writes to the System.out of the moment, so each boot's log reaches the output its caller reads.
        Handler handler = new Handler() {
            @Override
            public synchronized void publish(LogRecord record) {
                System.out.print(getFormatter().format(record));
                flush();
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        };
        handler.setFormatter(new LineFormat());
        root.addHandler(handler);
    }

    private static final class LineFormat extends Formatter {
        @Override
        public String format(LogRecord record) {
            String name = record.getLoggerName();
            StringBuilder out = new StringBuilder("[" + record.getLevel() + "] ");
            if (name != null && !name.isEmpty() && !name.equals("Minecraft")) {
                out.append('[').append(name).append("] ");
            }
            out.append(formatMessage(record)).append(System.lineSeparator());
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                out.append(trace);
            }
            return out.toString();
        }
    }
}
