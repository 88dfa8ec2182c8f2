/*
 * Describes the five playable classes as enum constants, each holding display text, weapon and
 * armor weight limits, a primary attribute, an icon material, two mana numbers, a seven-slot
 * attribute distribution and a list of weapon-to-specialization pairs. Weapon queries scan that
 * pair list in declaration order to list a class's weapons, test membership or find the
 * specialization name for a weapon. getAttributeDistribution maps each attribute to a fixed array
 * slot. getClassType resolves a constant from its id string, ignoring case.
 */
package me.Ralvimex.classes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Material;

public enum ClassType
{
	/**
	 * Distribution slots run STRENGTH, INTELLIGENCE, DEXTERITY, AGILITY, VITALITY, ENDURANCE,
	 * SPIRIT, matching getAttributeDistribution; each constant's seven values add up to 1.0, e.g.
	 * here 0.4 + 0.05 × 4 + 0.2 × 2.
	 */
	WARRIOR
	(
		"Warrior",
		"Warrior",
		"Melee, Low Multi-Target Class",
		"Warriors strive for excellence in armed combat, and fighting on the frontlines for their allies. Their natural resilience allows them to stand headfirst against their enemies.",
		60,
		110,
		AttributeStat.STRENGTH,
		Material.IRON_SWORD,
		40D,
		0.205D,
		new double[] {0.4D, 0.05D, 0.05D, 0.05D, 0.2D, 0.2D, 0.05D},
		new ArrayList<>(Arrays.asList
		(
			new ClassWeaponInfo(WeaponType.SWORD, "Knight"),
			new ClassWeaponInfo(WeaponType.AXE, "Berserker"),
			new ClassWeaponInfo(WeaponType.SPEAR, "Lancer")
		))
	),
	RANGER
	(
		"Ranger",
		"Ranger",
		"Ranged, Low Multi-Target Class",
		"Rangers are the recons of the group, able to move swiftly through terrain. In combat, they can attack lightly and swiftly, or deliver ranged support on the backlines.",
		40,
		70,
		AttributeStat.AGILITY,
		Material.BOW,
		40D,
		0.205D,
		new double[] {0.2D, 0.05D, 0.2D, 0.4D, 0.05D, 0.05D, 0.05D},
		new ArrayList<>(Arrays.asList
		(
			new ClassWeaponInfo(WeaponType.BOW, "Marksman"),
			new ClassWeaponInfo(WeaponType.AXE, "Hunter"),
			new ClassWeaponInfo(WeaponType.DAGGER, "Scout")
		))
	),
	/**
	 * The id is "Caster", not the constant name, so getClassType("caster") returns MAGE while
	 * getClassType("mage") returns null.
	 */
	MAGE
	(
		"Caster",
		"Caster",
		"Ranged, Multi-Target Class",
		"Casters are naturally talents in magicks, using their abilities to weaken their enemies or empower their allies. Depending on their path, A Caster can become acquainted with the elements, or a dabbler in the dark arts.",
		40,
		50,
		AttributeStat.INTELLIGENCE,
		Material.BLAZE_ROD,
		50D,
		0.225D,
		new double[] {0.05D, 0.55D, 0.05D, 0.05D, 0.05D, 0.05D, 0.2D},
		new ArrayList<>(Arrays.asList
				(
						new ClassWeaponInfo(WeaponType.CATALYST, "Sorcerer"),
						new ClassWeaponInfo(WeaponType.SCYTHE, "Warlock"),
						new ClassWeaponInfo(WeaponType.SPEAR, "Battlemage")
				))
	),
	ROGUE
	(
		"Rogue",
		"Rogue",
		"Melee, Single-Target Class",
		"Rogues excel in close quarter combat, boasting high versatility and movement. Their preferred weapons give them the ability to perform swift attacks constantly.",
		50,
		70,
		AttributeStat.DEXTERITY,
		Material.SHEARS,
		40D,
		0.205D,
		new double[] {0.2D, 0.05D, 0.4D, 0.15D, 0.1D, 0.05D, 0.05D},
		new ArrayList<>(Arrays.asList
			(
				new ClassWeaponInfo(WeaponType.DAGGER, "Assassin"),
				new ClassWeaponInfo(WeaponType.SWORD, "Blademaster"),
				new ClassWeaponInfo(WeaponType.SCYTHE, "Reaper")
			))
	),
	CLERIC
	(
		"Cleric",
		"Cleric",
		"Supportive, Multi-Target Class",
		"Clerics are the primary support of the group, revitalizing or empowering their allies. In some cases, they can go on the offensive, using their magic to strike down their foes.",
		45,
		60,
		AttributeStat.SPIRIT,
		Material.STICK,
		50D,
		0.225D,
		new double[] {0.05D, 0.2D, 0.05D, 0.05D, 0.2D, 0.05D, 0.4D},
		new ArrayList<>(Arrays.asList
		(
			new ClassWeaponInfo(WeaponType.CATALYST, "Priest"),
			new ClassWeaponInfo(WeaponType.SWORD, "Paladin"),
			new ClassWeaponInfo(WeaponType.BOW, "Spiritweaver")
		))
	);

	private final String mId;
	private final String mName;
	/**
	 * Holds the short summary line, such as "Melee, Low Multi-Target Class", not the enum
	 * constant.
	 */
	private final String mClassType;
	private final String mDescription;
	private final int mMaxWeaponWeight;
	private final int mMaxArmorWeight;
	private final AttributeStat mPrimaryAttribute;
	private final Material mIcon;
	private final double mManaConstant;
	private final double mManaScaling;
	/**
	 * Seven shares indexed in the attribute order used by getAttributeDistribution;
	 * getAttributeDistributions hands out this same array, so writing to it changes the values for
	 * every user of the constant.
	 */
	private final double[] mAttributeDistribution;
	
	/**
	 * Order matters: getWeapons keeps it, and the scans below stop at the first entry whose weapon
	 * type matches.
	 */
	private final List<ClassWeaponInfo> mClassWeaponInfo;

	ClassType(String id, String name, String classType, String description, int maxWeaponWeight, int maxArmorWeight, AttributeStat primaryAttribute, Material icon, double manaConstant, double manaScaling, double[] attributeDistribution, List<ClassWeaponInfo> classWeaponInfo)
	{
		mId = id;
		mName = name;
		mClassType = classType;
		mDescription = description;
		mIcon = icon;
		mMaxWeaponWeight = maxWeaponWeight;
		mMaxArmorWeight = maxArmorWeight;
		mPrimaryAttribute = primaryAttribute;
		mClassWeaponInfo = classWeaponInfo;
		mManaConstant = manaConstant;
		mManaScaling = manaScaling;
		mAttributeDistribution = attributeDistribution;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getClassType() {
		return mClassType;
	}

	public String getDescription() {
		return mDescription;
	}

	public AttributeStat getPrimaryAttribute() {
		return mPrimaryAttribute;
	}

	public Material getIcon() {
		return mIcon;
	}
	
	/**
	 * Builds a new list on each call, so callers may change it without touching the enum; WARRIOR
	 * yields [SWORD, AXE, SPEAR].
	 */
	public ArrayList<WeaponType> getWeapons()
	{
		ArrayList<WeaponType> weaponTypes = new ArrayList<>();
		for (ClassWeaponInfo info : mClassWeaponInfo)
		{
			weaponTypes.add(info.mWeaponType);
		}
		return weaponTypes;
	}
	
	/**
	 * Returns the name from the first pair with this weapon type, or null when the class does not
	 * use it, e.g. RANGER with BOW gives "Marksman", WARRIOR with BOW gives null.
	 */
	public String getSpecializationName(WeaponType weaponType)
	{
		for (ClassWeaponInfo info : mClassWeaponInfo)
		{
			if (info.mWeaponType == weaponType)
				return info.mName;
		}
		return null;
	}

	public int getMaxWeaponWeight() {
		return mMaxWeaponWeight;
	}

	public int getMaxArmorWeight() {
		return mMaxArmorWeight;
	}

	public double getManaConstant() {
		return mManaConstant;
	}

	public double getManaScaling() {
		return mManaScaling;
	}

	public double[] getAttributeDistributions() {
		return mAttributeDistribution;
	}

	/**
	 * Same scan as getSpecializationName but answers only whether any pair has the weapon type.
	 */
	public boolean isClassWeapon(WeaponType weapon)
	{
		for (ClassWeaponInfo info : mClassWeaponInfo)
		{
			if (info.mWeaponType == weapon)
				return true;
		}
		return false;
	}
	
	public double getAttributeDistribution(AttributeStat attributeStat)
	{
		// Starts at 1/20 = 0.05, which is returned only for an attribute that none of the seven
		// cases covers; otherwise the slot value wins, e.g. MAGE with INTELLIGENCE reads slot 1
		// and returns 0.55.
		double percent = 1D/20D;
		switch (attributeStat)
		{
			case STRENGTH:
				percent = mAttributeDistribution[0];
				break;
			case INTELLIGENCE:
				percent = mAttributeDistribution[1];
				break;
			case DEXTERITY:
				percent = mAttributeDistribution[2];
				break;
			case AGILITY:
				percent = mAttributeDistribution[3];
				break;
			case VITALITY:
				percent = mAttributeDistribution[4];
				break;
			case ENDURANCE:
				percent = mAttributeDistribution[5];
				break;
			case SPIRIT:
				percent = mAttributeDistribution[6];
				break;
			default:
				break;
		}
		return percent;
	}

	/**
	 * Matches against getId() ignoring case and returns null when nothing matches; a null id also
	 * yields null, because equalsIgnoreCase(null) is false.
	 */
	public static ClassType getClassType(String id)
    {
        for(ClassType ct : ClassType.values())
        {
            if(ct.getId().equalsIgnoreCase(id))
            {
                return ct;
            }
        }
        return null;
    }
}
