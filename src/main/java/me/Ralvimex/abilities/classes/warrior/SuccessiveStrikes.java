/*
 * Declares a passive sword-bound warrior ability with display data only: it sets name, short name,
 * weapon type, class and description, and overrides no Ability method.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

public class SuccessiveStrikes extends Ability {

	@SuppressWarnings("deprecation")
	public SuccessiveStrikes(Core plugin, Player player) {
		super(plugin, player);

		mName = "Successive Strikes";
		mShortName = "Succ Str.";
		mWeapon = WeaponType.SWORD;
		mClass = ClassType.WARRIOR;
		
		mDescription = "Melee Attacks will reduce the cooldown of Multislash by half the attack speed of the weapon.";
	}
}
