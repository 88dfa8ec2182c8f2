package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;

import org.bukkit.entity.Player;

/**
 * Passive. The bow auto-attack looks it up: while it is learned, a full-force shot flies faster
 * and a critical arrow deals 150% physical damage and trails sparks.
 */
public class ChargedArrow extends Ability {

    public ChargedArrow(Core plugin, Player player) {
        super(plugin, player);
        mId = "Focused Shots";
        mName = "Focused Shots";
        mClass = ClassType.RANGER;
        mDescription = "Your fully drawn bow shots fly faster, and your critical arrows deal 150% physical damage.";
    }
}
