/*
 * Registers the op-only /damage command, which deals the given physical and magical amounts to
 * each living entity matched by a selector. Non-living entities are skipped.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class Damage {

    public static void register(Core plugin) {
        new CommandAPICommand("damage")
            .withAliases("damage")
            .withPermission(CommandPermission.OP)
            .withArguments(
                new EntitySelectorArgument("target", 
                EntitySelectorArgument.EntitySelector.MANY_ENTITIES),
                new IntegerArgument("physicalDamage"),
                new IntegerArgument("magicalDamage")
                ).executes((sender, args) -> {
                    Collection<Entity> entities = (Collection<Entity>) args[0];
                    for (Entity entity : entities) {
                        if (entity instanceof LivingEntity) {
                            LivingEntity le = (LivingEntity) entity;
                            // Every target goes through EntityData.unspecificDamage with the same
                            // two false flags and 0.0, so only the physical and magical amounts
                            // change between calls.
                            EntityData.unspecificDamage(plugin, le, (int) args[1], (int) args[2], false,
                            false, 0.0);
                        }
                    }
            }).register();
    }
}
