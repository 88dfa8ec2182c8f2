/*
 * A stance that acts only through damage events: it scales the caster's incoming and outgoing
 * damage and raises the threat multiplier of outgoing damage. The factors are chosen by upgrade
 * level, and no mana cost or cooldown is set.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityDamageEvent;

import org.bukkit.entity.Player;

public class Guardstance extends Ability {

    public Guardstance(Core plugin, Player player) {
        super(plugin, player);

        mId = "Guard Stance";
        mName = "Guard Stance";
        mClass = ClassType.WARRIOR;
        mPointCost = 1;
        mUnlocked = false;
        mDescription = "Reduces final damage taken by 12% and final damage done by 12%. In addition, your attacks generate 25% more threat.";
    }

    @Override
    public boolean onAbilityDamaged(AbilityDamageEvent event) {
        // Incoming physical and magical damage both scale by 0.88, or 0.85 from upgrade 2, so 100
        // damage taken becomes 88 or 85.
        double reduction = 0.88;
        if(mUpgradeLevel >= 2) {
            reduction = 0.85;
        }
        event.setMagicalDamage(event.getMagicalDamage() * reduction);
        event.setPhysicalDamage(event.getPhysicalDamage() * reduction);
        return true;
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        // Outgoing damage scales by 0.88, or by 0.9 from upgrade 2.
        double reduction = 0.88;
        if(mUpgradeLevel >= 2) {
            reduction = 0.9;
        }
        event.setMagicalDamage(event.getMagicalDamage() * reduction);
        event.setPhysicalDamage(event.getPhysicalDamage() * reduction);
        // The threat bonus is added, not multiplied. It is 0.25 at upgrade 0 and 0.35 from upgrade
        // 1, and from upgrade 3 melee hits add 0.2 more, so a multiplier of 1.0 becomes 1.55.
        double threat = 0.25;
        if(mUpgradeLevel >= 1) {
            threat = 0.35;
        }
        if(mUpgradeLevel >= 3 && event.isMelee()) {
            threat += 0.2;
        }
        event.setThreatMultiplier(event.getThreatMultiplier() + threat);
        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increase the bonus threat generated to 35%.", 1);
        upgrades.addUpgrade("Guard Stance now reduces damage taken by 15% and damage done by 10%.", 1);
        upgrades.addUpgrade("Melee Attacks now generate 20% additional threat.", 1);
        return upgrades;
    }
}
