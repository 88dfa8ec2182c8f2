// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.EntitySelectorArgument): a player name or a
// selector @p/@a/@e/@s with the options type, tag, name, limit and distance.
package dev.jorel.commandapi.arguments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class EntitySelectorArgument extends Argument {
    public enum EntitySelector {
        ONE_PLAYER, MANY_ENTITIES
    }

    private final EntitySelector selector;

    public EntitySelectorArgument(String nodeName, EntitySelector selector) {
        super(nodeName);
        this.selector = selector;
    }

    @Override
    public Object parse(Reader reader, CommandSender sender) {
        if (selector == EntitySelector.ONE_PLAYER) {
            return select(reader, sender, true, true).get(0);
        }
        return select(reader, sender, false, false);
    }

    /** Reads a name or selector and returns the entities it picks; a single pick that finds none fails. */
    static List<Entity> select(Reader reader, CommandSender sender, boolean playersOnly, boolean single) {
        int start = reader.getCursor();
        List<Entity> found = new ArrayList<>();
        if (!reader.canRead() || reader.peek() != '@') {
            String name = reader.readWord();
            // Only online players are searched, so a UUID that belongs to a non-player entity
            // matches nothing here. The vanilla parser finds any entity by its UUID.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().equalsIgnoreCase(name) || player.getUniqueId().toString().equalsIgnoreCase(name)) {
                    found.add(player);
                }
            }
        } else {
            reader.skip();
            if (!reader.canRead()) {
                throw new IllegalArgumentException("Missing selector type");
            }
            char kind = reader.peek();
            reader.skip();
            boolean nearest = kind == 'p';
            int limit = kind == 'p' || kind == 's' ? 1 : Integer.MAX_VALUE;
            boolean onlyPlayers = kind != 'e';
            if (kind == 'p' || kind == 'a') {
                found.addAll(Bukkit.getOnlinePlayers());
            } else if (kind == 'e') {
                for (World world : Bukkit.getWorlds()) {
                    found.addAll(world.getEntities());
                }
            } else if (kind == 's') {
                if (sender instanceof Entity) {
                    found.add((Entity) sender);
                }
            } else {
                reader.setCursor(start);
                throw new IllegalArgumentException("Unknown selector type '@" + kind + "'");
            }
            Location origin = sender instanceof Entity ? ((Entity) sender).getLocation() : Bukkit.getWorlds().get(0).getSpawnLocation();
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                int end = reader.getText().indexOf(']', reader.getCursor());
                if (end < 0) {
                    throw new IllegalArgumentException("Expected end of options");
                }
                String options = reader.getText().substring(reader.getCursor(), end);
                reader.setCursor(end + 1);
                for (String option : options.split(",")) {
                    if (option.isBlank()) {
                        continue;
                    }
                    String[] kv = option.split("=", 2);
                    String key = kv[0].trim();
                    String value = kv.length > 1 ? kv[1].trim() : "";
                    boolean not = value.startsWith("!");
                    String v = not ? value.substring(1) : value;
                    switch (key) {
                        case "type":
                            String type = v.startsWith("minecraft:") ? v.substring(10) : v;
                            found.removeIf(e -> e.getType().name().equalsIgnoreCase(type) == not);
                            if (!not) {
                                onlyPlayers = type.equalsIgnoreCase("player");
                            }
                            break;
                        case "tag":
                            found.removeIf(e -> (v.isEmpty() ? e.getScoreboardTags().isEmpty() : e.getScoreboardTags().contains(v)) == not);
                            break;
                        case "name":
                            found.removeIf(e -> e.getName().equals(v) == not);
                            break;
                        case "limit":
                            // Any integer is taken as it is here, and a non-number surfaces the
                            // NumberFormatException's own message. Vanilla reports an invalid
                            // integer for a non-number and requires a limit of at least 1.
                            limit = Integer.parseInt(v);
                            break;
                        case "distance":
                            String[] range = v.split("\\.\\.", -1);
                            double min = range.length > 1 && !range[0].isEmpty() ? Double.parseDouble(range[0]) : range.length > 1 ? 0 : Double.parseDouble(v);
                            double max = range.length > 1 ? (range[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(range[1])) : min;
                            found.removeIf(e -> e.getWorld() != origin.getWorld() || e.getLocation().distance(origin) < min || e.getLocation().distance(origin) > max);
                            break;
                        // Options such as sort, gamemode, team, scores, level or x/y/z are not
                        // handled in this stub and fail with this message. Vanilla selectors
                        // accept them.
                        default:
                            throw new IllegalArgumentException("Unknown option '" + key + "'");
                    }
                }
            }
            if (playersOnly && !onlyPlayers) {
                reader.setCursor(start);
                throw new IllegalArgumentException("Only players may be affected by this command, but the provided selector includes entities");
            }
            if (single && limit > 1) {
                reader.setCursor(start);
                throw new IllegalArgumentException("Only one entity is allowed, but the provided selector allows more than one");
            }
            if (nearest) {
                found.removeIf(e -> e.getWorld() != origin.getWorld());
                found.sort(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(origin)));
            }
            if (found.size() > limit) {
                found = new ArrayList<>(found.subList(0, limit));
            }
        }
        if (single && found.isEmpty()) {
            throw new IllegalArgumentException(playersOnly ? "No player was found" : "No entity was found");
        }
        return found;
    }
}
