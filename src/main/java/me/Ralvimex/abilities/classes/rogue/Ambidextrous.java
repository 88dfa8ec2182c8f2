package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;

import org.bukkit.entity.Player;

/**
 * Passive. Having it learned is the whole effect: the auto-attacks, Unhanded Melee and thrown
 * weapons look it up and scale dual-wielded hits by 0.65 instead of 0.55.
 */
public class Ambidextrous extends Ability {

    public Ambidextrous(Core plugin, Player player) {
        super(plugin, player);
        mId = "Ambidextrous";
        mName = "Ambidextrous";
        mClass = ClassType.ROGUE;
        mDescription = "While dual wielding, each of your basic attacks deals 65% of its damage instead of 55%.";
    }
}
