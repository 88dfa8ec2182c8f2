/*
 * Registers two forms of the op-only /applyeffect command, which share three arguments: an effect
 * name with suggestions from the status manager, a level and a duration. The plain form applies
 * the effect to the sending player with no source. The target form applies it to each living
 * entity the selector matches, naming the sender as the source when the sender is itself living.
 * An unknown effect name does nothing and sends no reply.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.RPGStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatusManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ApplyEffect {

    public static void register(Core plugin) {
        
        // One argument array backs both command forms, so args[0] to args[2] mean the same in each
        // handler.
        Argument[] arguments = new Argument[] {

                new StringArgument("effect_name")
                    .overrideSuggestions((commandSender) -> {
                        TemporaryStatusManager manager = plugin.mStatusManager;
                        // Suggestions are rebuilt on every completion request by reading the
                        // manager's status list by index and taking each status's mName.
                        String[] list = new String[manager.getStatuses().size()];
                        for (int i = 0; i < list.length; i++) {
                            RPGStatus status = (RPGStatus) manager.getStatuses().get(i);
                            list[i] = status.mName;
                        }
                        return list;
                    }),
                new IntegerArgument("level"),
                new IntegerArgument("duration")
                
            };

        new CommandAPICommand("applyeffect").withArguments(arguments).withPermission(CommandPermission.OP).executes((sender, args) -> {
                if (sender instanceof Player) {
                    Player player = (Player) sender;

                    TemporaryStatusManager manager = plugin.mStatusManager;
                    // Statuses are looked up by name; a null result leaves the handler without
                    // effect or message.
                    RPGStatus status = manager.getStatus((String) args[0]);
                    if (status != null) {
                        // The null second argument means no source entity for this form.
                        status.applyEffect(player, null, (int) args[1], (int) args[2]);
                    }
                }
            }).register();

        new CommandAPICommand("applyeffect").withArguments(arguments).withArguments(

                new EntitySelectorArgument("target", EntitySelectorArgument.EntitySelector.MANY_ENTITIES)
                
            ).withPermission(CommandPermission.OP).executes((sender, args) -> {
                TemporaryStatusManager manager = plugin.mStatusManager;
                RPGStatus status = manager.getStatus((String) args[0]);
                // The target follows the three shared arguments, so it is args[3].
                Collection<Entity> targets = (Collection<Entity>) args[3];

                if (status != null) {
                    // Entities that are not living, such as dropped items, are skipped.
                    for (Entity entity : targets) {
                        if (entity instanceof LivingEntity) {
                            // Only a living sender is passed as the source; a console or command
                            // block sender yields null.
                            if (sender instanceof LivingEntity) {
                                status.applyEffect((LivingEntity) entity, (LivingEntity) sender, (int) args[1], (int) args[2]);
                            } else {
                                status.applyEffect((LivingEntity) entity, null, (int) args[1], (int) args[2]);
                            }
                        }
                    }
                }
            })
        .register();
    }
}
