/*
 * Lists the character stats an item or player can carry, each with a display name, a JSON key, a
 * unit suffix shown after the value and a negative flag. Every constant uses the three-argument
 * constructor, so isNegative is false for all of them. getStat turns a stored JSON key back into
 * its constant, and it is the keys, not the display names, that tell stats apart.
 */
package me.Ralvimex.items;

public enum Stat {

	// -------------------- DEFENSES -------------------------------
	HEALTH ("Health",
			"health",
			""),
	HEALTH_MULTIPLICATIVE ("Total Health",
			"healthMultiplier",
			"%"),

	// -------------------- DEFENSE: RAW ---------------------------
	MANA_RAW ("Mana",
			"manaRaw",
			""),
	DEFENSE_RAW ("Defense",
			"defenseRaw",
			""),
	/**
	 * Shares the display name "Defense" with DEFENSE_RAW, as ARMOR and RESISTANCE do with their
	 * raw forms; only the JSON key and the "%" suffix differ, so getName alone cannot identify a
	 * stat.
	 */
	DEFENSE ("Defense",
			"defense",
			"%"),
	ARMOR_RAW ("Armor",
			"armorRaw",
			""),
	ARMOR ("Armor",
			"armor",
			"%"),
	RESISTANCE_RAW ("Resistance",
			"resistanceRaw",
			""),
	RESISTANCE ("Resistance",
			"resistance",
			"%"),

	// --------------------- DEFENSE: OTHER ------------------------
	SHIELD_STRENGTH ("Shield Strength",
			"shieldStrength",
			""),
	DEFENSE_PENETRATION ("Defense Penetration",
			"defensePenetration",
			"%"),
	ARMOR_PENETRATION ("Armor Penetration",
			"armorPenetration",
			"%"),
	RESISTANCE_PENETRATION ("Resistance Penetration",
			"resistancePenetration",
			"%"),
	WEIGHT_CAPACITY ("Weight Capacity",
			"weightCapacity",
			""),

	// -------------------- REGENERATION ---------------------------
	LIFE_STEAL ("Life Steal",
			"lifeSteal",
			"%"),
	/**
	 * The only stat with a per-second suffix; the others use "%" or nothing.
	 */
	MANA_REGEN_RAW ("Mana Regen",
			"manaRegenRaw",
			"/s"),
	MANA_REGEN_RATE ("Mana Regen Rate",
			"manaRegenRate",
			"%"),
	HEALTH_REGEN_MULTIPLIER ("Health Regen Multiplier",
			"healthRegenMultiplier",
			"%"),
	HEALTH_REGEN_RAW ("Raw Health Regen",
			"healthRegenRaw",
			""),
	HEALING_DONE ("Healing Done",
			"healingDone",
			"%"),
	HEALING_RECEIVED ("Healing Received",
			"healingReceived",
			"%"),

	// -------------------- THREAT ---------------------------------
	THREAT_GENERATION ("Threat Generation",
			"threatGeneration",
			"%"),

	// -------------------- CHARACTERISTIC POINTS ------------------
	STRENGTH_POINTS ("Strength",
			"strength",
			""),
	INTELLIGENCE_POINTS ("Intelligence",
			"intelligence",
			""),
	DEXTERITY_POINTS ("Dexterity",
			"dexterity",
			""),
	AGILITY_POINTS ("Agility",
			"agility",
			""),
	ENDURANCE_POINTS ("Endurance",
			"endurance",
			""),
	SPIRIT_POINTS ("Spirit",
			"spirit",
			""),
	VITALITY_POINTS ("Vitality",
			"vitality",
			""),

	// -------------------- DAMAGE ---------------------------------
	PHYSICAL_DAMAGE ("Physical Damage",
			"physicalDamage",
			"%"),
	MAGICAL_DAMAGE ("Magical Damage",
			"magicalDamage",
			"%"),
	MELEE_DAMAGE ("Melee Damage",
			"meleeDamage",
			"%"),
	ABILITY_DAMAGE ("Ability Damage",
			"abilityDamage",
			"%"),

	// -------------------- POWER ----------------------------------
	PHYSICAL_POWER ("Physical Power",
			"physicalPower",
			""),
	MAGICAL_POWER ("Magical Power",
			"magicalPower",
			""),
	MELEE_POWER ("Melee Power",
			"meleePower",
			""),
	ABILITY_POWER ("Ability Power",
			"abilityPower",
			""),
	HEALING_POWER ("Healing Power",
			"healingPower",
			""),

	// -------------------- ABILITY COST --------------------------
	ABILITY_COST ("Ability Cost",
			"abilityCost",
			"%"),
	/**
	 * The empty suffix marks this as a flat amount, in contrast to the percentage-based
	 * ABILITY_COST.
	 */
	ABILITY_COST_FLAT ("Flat Ability Cost",
			"abilityCostFlat",
			""),

	// --------------------- SPEED --------------------------------
	MOVEMENT_SPEED ("Movement Speed",
			"movementSpeed",
			"%"),
	WALK_SPEED ("Walk Speed",
			"walkSpeed",
			"%"),
	MOVEMENT_SPEED_MULTIPLICATIVE ("Multiplicative Speed",
			"multiplicativeSpeed",
			"%"),
	ATTACK_SPEED ("Attack Speed",
			"attackSpeed",
			"%"),
	KNOCKBACK ("Knockback",
			"knockback",
			"%"),

	// -------------------- CRITICAL STRIKE ------------------------
	CRIT_CHANCE ("Critical Strike Chance",
			"critChance",
			"%"),
	CRIT_DAMAGE ("Critical Strike Damage",
			"critDamage",
			"%"),
	CRIT_SCORE ("Crit Score",
			"critScore",
			"");



	private final String mName;
	/**
	 * JSON key matched by getStat; it must be unique, since getStat returns the first constant
	 * whose key equals the input.
	 */
	private final String mJson;
	/**
	 * Suffix appended to a shown value, e.g. "%", "/s" or empty.
	 */
	private final String mAddon;
	private final boolean mNegative;


	Stat(String name, String json, String addon, boolean negative) {
		mName = name;
		mJson = json;
		mAddon = addon;
		mNegative = negative;
	}


	/**
	 * Shorthand for a non-negative stat; every constant above goes through it.
	 */
	Stat(String name, String json, String addon) {
		this(name, json, addon, false);
	}

	public String getName() {
		return mName;
	}
	public String getJson() {
		return mJson;
	}
	public String getAddon() {
		return mAddon;
	}
	public boolean isNegative() {
		return mNegative;
	}

	/**
	 * Case-sensitive exact match on the JSON key, unlike ItemTier.getTier, so "Health" does not
	 * find HEALTH; an unknown or null key returns null.
	 */
	public static Stat getStat(String json) {
		for (Stat stat : values()) {
			if (stat.getJson().equals(json)) {
				return stat;
			}
		}
		return null;
	}
}
