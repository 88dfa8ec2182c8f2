package me.Ralvimex.mobs.spells.scripted.actions;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * One scripted action of a mob (a particle, a sound), done at a location for everyone nearby or
 * for one player only.
 */
public interface SpellActionBase {

    void doAction(Location location, Entity caster);

    void doActionClientside(Location location, Entity caster, Player player);

    /** The action's settings as one line of text. */
    String getString();
}
