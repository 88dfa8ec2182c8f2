/*
 * Defines the weapon classes, each with a display name, a description, a menu icon material and a
 * factory that builds a class weapon item. getClassWeaponIcon runs that factory on every call, so
 * each caller gets a new ItemStack. getWeapon finds a type by its exact display name.
 */
package me.Ralvimex.items;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public enum WeaponType {

	/**
	 * The icon material and the built class weapon can differ: here an iron sword icon but a
	 * diamond sword item.
	 */
	SWORD ("Sword",
			"Swords are a common, yet well-rounded weapon. It is easy to " +
			"learn, yet difficult to master. With the proper training, one can " +
			"make them versatile and fast, or heavy yet powerful.",
			Material.IRON_SWORD,
			() -> {
				ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);

				return sword;
			}),

	AXE ("Axe",
			"Axes are excellent for smashing your opponents with brute force. " +
			"They range from a Heavy Axe to obliterate your enemies, to Hand Axes " +
			"used for chopping them up quickly.",
			Material.IRON_AXE,
			() -> {
				ItemStack axe = new ItemStack(Material.DIAMOND_AXE);

				return axe;
			}),

	SPEAR ("Spear",
			"Spears are notable for their immense range in close combat. " +
			"In the right hands, this weapon can be a force to reckon with " +
			"while keeping its wielder at a safe distance.",
			Material.IRON_SHOVEL,
			() -> {
				ItemStack spear = new ItemStack(Material.DIAMOND_SHOVEL);

				return spear;
			}),

	/**
	 * Daggers and bows use the same material for the icon and the built item.
	 */
	DAGGER ("Dagger",
			"Daggers are a short, yet lightweight weapon. Where they lack in " +
			"range they make up in the ability to cut down enemies in a flurry of " +
			"slices. Dual-wielding these makes them twice as effective.",
			Material.SHEARS,
			() -> {
				ItemStack dagger = new ItemStack(Material.SHEARS);

				return dagger;
			}),

	SCYTHE ("Scythe",
			"Scythes are great for cleaving down groups of enemies. A skilled " +
			"Scythe wielder can utilize their power to the max, becoming " +
			"a versatile and deadly whirling force.",
			Material.IRON_HOE,
			() -> {
				ItemStack scythe = new ItemStack(Material.DIAMOND_HOE);

				return scythe;
			}),

	BOW ("Bow",
			"Bows boast the highest range potential, allowing them to perform " +
			"both quick shots for close combat, or charged shots for picking off " +
			"targets from afar. Their abilities provide the best of both worlds.",
			Material.BOW,
			() -> {
				ItemStack bow = new ItemStack(Material.BOW);

				return bow;
			}),

	/**
	 * Catalysts show a stick as the icon but build a blaze rod.
	 */
	CATALYST ("Catalyst",
			"Catalysts channel magic to conjure a wide variety of powerful attacks. " +
			"From firing a barrage of missiles to conjuring a wall, they are the prime " +
			"weapon for magic users.",
			Material.STICK,
			() -> {
				ItemStack catalyst = new ItemStack(Material.BLAZE_ROD);

				return catalyst;
			});


	private final String mName;
	private final String mDescription;
	private final Material mIcon;
	private final WeaponType.OptionItemConstruct mClassWeaponIcon;


	WeaponType(String name, String description, Material icon, WeaponType.OptionItemConstruct classWeaponIcon) {
		mName = name;
		mDescription = description;
		mIcon = icon;
		mClassWeaponIcon = classWeaponIcon;
	}


	public String getName() {
		return mName;
	}
	public String getDescription() {
		return mDescription;
	}
	public Material getIcon() {
		return mIcon;
	}
	/**
	 * Calls the stored factory each time, so changes made to a returned stack do not reach later
	 * callers.
	 */
	public ItemStack getClassWeaponIcon() {
		return mClassWeaponIcon.construct();
	}


	/**
	 * Case-sensitive, so "Sword" finds SWORD but "sword" gives null.
	 */
	public static WeaponType getWeapon(String name) {
		for (WeaponType type : values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}

		return null;
	}


	/**
	 * A single abstract method lets each constant pass a lambda; being private, only this enum can
	 * name the type.
	 */
	private interface OptionItemConstruct {
		ItemStack construct();
	}

}
