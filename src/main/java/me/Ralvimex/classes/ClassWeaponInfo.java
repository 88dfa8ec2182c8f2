package me.Ralvimex.classes;

import me.Ralvimex.items.WeaponType;

/**
 * One weapon a class can use, with the name of the specialisation it gives that class.
 */
public class ClassWeaponInfo {

	public final WeaponType mWeaponType;
	public final String mName;

	public ClassWeaponInfo(WeaponType weaponType, String name) {
		mWeaponType = weaponType;
		mName = name;
	}
}
