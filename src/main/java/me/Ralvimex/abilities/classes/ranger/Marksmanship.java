package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;

import org.bukkit.entity.Player;

public class Marksmanship extends Ability {
    public Marksmanship(Core plugin, Player player) {
        super(plugin, player);
        mId = "Marksmanship";
        mName = mId;
        mClass = ClassType.RANGER;
        mDescription = "Your ranged basic attack projectiles deal 1% bonus damage for every 1 block moved.";
    }

    /**
     * Returns {damage bonus, crit chance bonus}, each growing linearly with distance. For 20
     * blocks: level 0 gives {20, 0}, level 1 gives {30, 0}, level 2 gives {30, 2}.
     */
    public double[] getBonuses(double distance) {
        double[] bonuses = new double[2];
        // The checks use >=, so higher levels keep the lower-level bonuses.
        bonuses[0] = (mUpgradeLevel >= 1 ? 1.5 : 1.0) * distance;
        bonuses[1] = (mUpgradeLevel >= 2 ? 0.1 : 0.0) * distance;
        return bonuses;
    }

    /*
    - Increases the damage bonus for every block moved to 1.5%
    - Marksmanship now increases the Critical Strike Chance of your ranged basic attacks by 0.1% for every 1 block moved
    - Marksmanship now increases the velocity of your ranged basic attacks by 15%
     */
    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increases the damage bonus for every block moved to 1.5%", 1);
        upgrades.addUpgrade("Marksmanship now increases the Critical Strike Chance of your ranged basic attacks by 0.1% for every 1 block moved", 1);
        upgrades.addUpgrade("Marksmanship now increases the velocity of your ranged basic attacks by 15%", 1);
        return upgrades;
    }
}
