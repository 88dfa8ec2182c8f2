/*
 * Registers the op-only /scene command tree with CommandAPI. Through it a player claims a scene as
 * its director, records, plays and previews it, creates scenes and actors, assigns players to
 * actors, and opens frame menus. Most handlers first look up the scene the caller is editing
 * through the plugin's scene manager and send a red scene message when there is none. A player's
 * own playback or preview lives on their PlayerData as a SceneActive, which several handlers
 * cancel and clear before starting a recording or a new playback. Every subcommand is chained onto
 * one root builder and registered by the single register call at the end.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.Frame;
import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.actorsystem.SceneActive;
import me.Ralvimex.actorsystem.SceneMenu;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorFrame;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ActorSystemCommands {

    /**
     * Builds the whole tree as one expression: each withSubcommand returns the parent builder, and
     * "actors" carries its own nested subcommands, so the closing register() installs /scene
     * together with everything under it.
     */
    public static void register(Core plugin) {
        CommandPermission op = CommandPermission.OP;

        Map<String, Player> camera = new LinkedHashMap<>();

        // '/scene'
        new CommandAPICommand("scene").withPermission(op).executes((sender, args) -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;
            }
        
        // '/scene menu'
        }).withSubcommand(new CommandAPICommand("menu").executesPlayer((player, args) -> {
            Scene scene = plugin.mSceneManager.getEditingScene(player);
            SceneMenu menu = new SceneMenu(plugin, player, scene);
            menu.openMainMenu();
        // '/scene direct'
        })).withSubcommand(new CommandAPICommand("direct").withArguments(

            new StringArgument("scene_id")
        
        ).executesPlayer((player, args) -> {
            String id = (String) args[0];
            Scene scene = plugin.mSceneManager.getScene(id);
            if (scene != null) {
                // A null mDirector is what marks a scene as free to claim; when it is set, the
                // request is refused and nothing changes.
                if (scene.mDirector == null) {
                    plugin.mSceneManager.setEditor(player, scene);
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "You are now editing this scene!");
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "Someone is currently directing this scene.");
                }
            } else {
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "This scene does not exist.");
            }
        // '/scene list'
        })).withSubcommand(new CommandAPICommand("list").executesPlayer((player, args) -> {
            player.sendMessage(ChatColor.AQUA + "Available Scenes:");
            // Prints every scene id the manager returns, one per line, in the manager's iteration
            // order.
            for (Scene scene : plugin.mSceneManager.getScenes()) {
                player.sendMessage(ChatColor.GRAY + " - " + ChatColor.AQUA + scene.mId);
            }
        // '/scene record'
        })).withSubcommand(new CommandAPICommand("record").executes((sender, args) -> {
            // Uses executes rather than executesPlayer, so a non-player sender gets no reply at
            // all.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                Scene scene = plugin.mSceneManager.getEditingScene(player);
                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                if (scene != null) {
                    // A running SceneActive is cancelled and cleared before recording starts; one
                    // whose runnable is null is left in place and no message is sent.
                    if (data.mSceneActive != null) {
                        if (data.mSceneActive.mSceneRunnable != null) {
                            data.mSceneActive.cancel();
                            data.mSceneActive = null;
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");
                        }
                    }
                    // The actor is found by the director themself, so if the director plays no
                    // actor in this scene, nothing is recorded and no message is sent.
                    Actor actor = scene.getActor(player);
                    if (actor != null) {
                        // The resume point is the highest recorded frame. With frames 0, 5, 12,
                        // recording restarts at frame 12. An actor with no frames starts at 0.
                        List<Integer> frames = new ArrayList<>(actor.mFrames.keySet());
                        if (!frames.isEmpty()) {
                            scene.record(Collections.max(frames));
                        } else {
                            scene.record(0);
                        }
                    }
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to record.");
                }
            }
        // '/scene record [start_frame]'
        })).withSubcommand(new CommandAPICommand("record").withArguments(

            new IntegerArgument("starting_frame")

        ).executes((sender, args) -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                Scene scene = plugin.mSceneManager.getEditingScene(player);
                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                if (scene != null) {
                    // The integer argument arrives as a boxed Integer in args and is unboxed by
                    // the cast.
                    int frame = (int) args[0];
                    // Only an upper bound is checked, and it uses the scene's frame count. With 10
                    // scene frames, a starting frame of 10 is accepted and 11 is refused.
                    if (frame > scene.mFrames.size()) {
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You cannot start recording from a frame that is beyond that of the total frame count of the Scene!");
                        return;
                    } else {
                        if (data.mSceneActive != null) {
                            if (data.mSceneActive.mSceneRunnable != null) {
                                data.mSceneActive.cancel();
                                data.mSceneActive = null;
                                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");
                            }
                        }
                        scene.record(frame);
                    }
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to record.");
                }
            }
        // '/scene endplayback'
        })).withSubcommand(new CommandAPICommand("endplayback").executesPlayer((player, args) -> {
            // Scene-level playback is held on scene.mPlayback. That is separate from each player's
            // SceneActive, so ending it leaves any preview running for the caller.
            Scene scene = plugin.mSceneManager.getEditingScene(player);
            if (scene != null) {
                if (scene.mPlayback != null) {
                    scene.mPlayback.cancel();
                    scene.mPlayback = null;
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "Ended the playback early.");
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "There is no playback currently!");
                }
            } else {
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to play.");
            }
        // '/scene play'
        })).withSubcommand(new CommandAPICommand("play").executes((sender, args) -> {
            // The form without an id plays the scene the caller directs; the actual start is
            // shared with the id form through play.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                Scene scene = plugin.mSceneManager.getEditingScene(player);
                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                if (scene != null) {
                    play(plugin, player, data, scene);
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to play.");
                }
            }
        // '/scene play [scene_id]'
        })).withSubcommand(new CommandAPICommand("play").withArguments(

            new StringArgument("scene_id")

        ).executes((sender, args) -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // The id form plays any existing scene, including one the caller does not direct.
                Scene scene = plugin.mSceneManager.getScene((String) args[0]);
                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                if (scene != null) {
                    play(plugin, player, data, scene);
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "This scene does not exist.");
                }
            }
        })
        // '/scene preview'
        ).withSubcommand(new CommandAPICommand("preview").executes((sender, args) -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                Scene scene = plugin.mSceneManager.getEditingScene(player);
                if (scene != null) {
                    if (data.mSceneActive != null) {
                        // Works as a toggle: a running preview is stopped. Anything else that is
                        // active, including a SceneActive whose runnable is null, is left alone
                        // and reported as watching.
                        if (data.mSceneActive.mSceneRunnable != null && data.mSceneActive.mSceneRunnable.mPreviewing) {
                            data.mSceneActive.cancel();
                            data.mSceneActive = null;
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");
                        } else {
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are currently watching a scene.");
                        }
                    } else {
                        SceneActive active = new SceneActive(plugin, player, scene);
                        // Starts from the scene origin with both flags true, where the play helper
                        // passes false for both.
                        active.playScene(scene.mOrigin, true, true);
                        // Stored on the player's data so a later preview, play or record can find
                        // it and cancel it.
                        data.mSceneActive = active;
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "You are now previewing this scene.");
                    }
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                }
            }
        // '/scene preview [frame]'
        })).withSubcommand(new CommandAPICommand("preview").withArguments(

            new IntegerArgument("starting_frame")

        ).executesPlayer((player, args) -> {
            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
            Scene scene = plugin.mSceneManager.getEditingScene(player);
            if (scene != null) {
                // Same toggle as the form without a frame. Stopping a running preview does not
                // start a new one from the given frame, so the command has to be sent again to
                // preview from there.
                if (data.mSceneActive != null) {
                    if (data.mSceneActive.mSceneRunnable != null && data.mSceneActive.mSceneRunnable.mPreviewing) {
                        data.mSceneActive.cancel();
                        data.mSceneActive = null;
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are currently watching a scene.");
                        return;
                    }
                } else {
                    SceneActive active = new SceneActive(plugin, player, scene);
                    // The starting frame is passed as a fourth argument; it is not checked against
                    // the scene's frame count here.
                    active.playScene(scene.mOrigin, true, true, (int) args[0]);
                    data.mSceneActive = active;
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "You are now previewing this scene.");
                }
            } else {
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
            }
        // '/scene create [id]'
        })).withSubcommand(new CommandAPICommand("create").withArguments(

            new StringArgument("scene_id")
        
        ).executes((sender, args) -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                String id = (String) args[0];
                // The success message is sent unconditionally once createScene returns.
                plugin.mSceneManager.createScene(plugin, id, player);
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "Created the scene " + id + "! The origin of the scene has been set to your location, and you have been set as the director. You can now begin editing it.");
            }
        // '/scene assign [player] [actor]'
        })).withSubcommand(new CommandAPICommand("assign").withArguments(

            new EntitySelectorArgument("player", EntitySelectorArgument.EntitySelector.ONE_PLAYER)

        ).withArguments(

            new StringArgument("actor_id")

        ).executes((sender, args) -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // The ONE_PLAYER selector yields a single Player, so the argument is cast directly
                // and not as a collection.
                Player target = ((Player) args[0]);
                if (target != null) {
                    Scene scene = plugin.mSceneManager.getEditingScene(player);
                    if (scene != null) {
                        Actor actor = scene.getActor((String) args[1]);
                        if (actor != null) {
                            // The target is first released from any actor they already play in
                            // this scene. For example, moving a player from actor "a" to "b" calls
                            // removePlayer on "a" and then assigns them to "b".
                            Actor current = scene.getActor(target);
                            if (current != null) {
                                current.removePlayer();
                            }
                            actor.assignPlayer(target);
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "Assigned " + target.getName() + " to the actor " + actor.mId);
                        } else {
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "Invalid actor " + (String) args[1]);
                        }
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                    }
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "That player does not exist!");
                }
            }
        // '/scene frame [frame]'
        })).withSubcommand(new CommandAPICommand("frame").withArguments(
        
            new IntegerArgument("frame_number")
        
        ).executesPlayer((player, args) -> {
            int number = (int) args[0];
            Scene scene = plugin.mSceneManager.getEditingScene(player);
            if (scene != null) {
                // Frame numbers are 1-based for the user and map to list index number - 1. With 5
                // frames, 1 through 5 are valid, and 0 or 6 are refused.
                if (number > 0 && number <= scene.mFrames.size()) {
                    Frame frame = scene.mFrames.get(number - 1);
                    SceneMenu menu = new SceneMenu(plugin, player, scene);
                    // Closing the inventory serves as this menu's back action.
                    menu.openSceneFrame(frame, player::closeInventory);
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "Frame number out of range!");
                    return;
                }
            } else {
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
            }
        // '/scene actors'
        })).withSubcommand(new CommandAPICommand("actors"
            // '/scene actors create [id]
            ).withSubcommand(new CommandAPICommand("create").withArguments(

                new StringArgument("actor_id")
            
            ).executes((sender, args) -> {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    String id = (String) args[0];
                    Scene scene = plugin.mSceneManager.getEditingScene(player);
                    if (scene != null) {
                        // A duplicate actor id is caught by this lookup, and the existing actor is
                        // left untouched.
                        Actor actor = scene.getActor(id);
                        if (actor == null) {
                            // This automatically registers itself in the scene
                            actor = new Actor(id, scene);
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "Created the Actor " + id + " for scene " + scene.mId + ".");
                        } else  {
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "This actor already exists!");
                        }
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                    }
                }
            // '/scene actors frame [actor_id] [frame]'
            })).withSubcommand(new CommandAPICommand("frame").withArguments(

                new StringArgument("actor_id"),
                new IntegerArgument("frame")

            ).executesPlayer((player, args) -> {
                Scene scene = plugin.mSceneManager.getEditingScene(player);
                if (scene != null) {
                    Actor actor = scene.getActor((String) args[0]);
                    if (actor != null) {
                        // Actor frames are looked up as map keys, not as 1-based positions like
                        // /scene frame, so any number the actor never recorded returns null.
                        ActorFrame frame = actor.mFrames.get((Integer) args[1]);
                        if (frame != null) {
                            SceneMenu menu = new SceneMenu(plugin, player, scene);
                            // The back action reopens this actor's frame list, passing 0 as the
                            // second argument.
                            menu.openActorFrame(frame, () -> menu.openActorFrames(actor, 0));
                        } else {
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "This frame does not exist.");
                        }
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "Invalid Actor!");
                    }
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                }
            })
        // Register
        )).register();
    }

    /** Plays the scene for the player, as '/scene play' does for the directed one. */
    private static void play(Core plugin, Player player, PlayerData data, Scene scene) {
        // A running preview is stopped and then replaced by normal playback in the same call. Any
        // other active SceneActive blocks playback, and the early return leaves it running.
        if (data.mSceneActive != null) {
            if (data.mSceneActive.mSceneRunnable != null && data.mSceneActive.mSceneRunnable.mPreviewing) {
                data.mSceneActive.cancel();
                data.mSceneActive = null;
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");
            } else {
                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "You are currently watching a scene.");
                return;
            }
        }
        SceneActive active = new SceneActive(plugin, player, scene);
        // Starts from the scene origin with both flags false; the preview handlers pass true for
        // both.
        active.playScene(scene.mOrigin, false, false);
        data.mSceneActive = active;
    }

}
