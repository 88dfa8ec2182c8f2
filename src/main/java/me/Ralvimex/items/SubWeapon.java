package me.Ralvimex.items;

/**
 * Weapon subtypes. Each constant gives, in order: weapon type, attack string, attack speed, range
 * in blocks, knockback, weight, preferred stats, and their distribution. Several constants share
 * one attack string, such as "sword_light" for LONGSWORD and SHORTSWORD.
 */
public enum SubWeapon {

    LONGSWORD(
        // Normal Swords > Slashing Swords > Blades
        WeaponType.SWORD, // weapon type
        "sword_light", // attack string
        1.6, // attack speed
        3.5, // attack range (blocks away from player that attack damages)
        1, // knockback (units)
        30, // weight
        new Stat[] { Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS }, // Preferred stats
        new double[] { 0.5, 0.5 } // Stat distribution percentage
    ),

    /**
     * The distribution follows the stat order: 0.25 goes to strength and 0.75 to dexterity.
     */
    SHORTSWORD(
        // Normal Swords > Thrusting Swords > Stakers / Dirks
        WeaponType.SWORD,
        "sword_light",
        2,
        3,
        0.6,
        25,
        new Stat[] { Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS },
        new double[] { 0.25, 0.75 }
    ),

    CLAYMORE(
        // Heavy Swords > Slashing Swords > Greatswords
        WeaponType.SWORD,
        "sword_heavy",
        1,
        4,
        2.5,
        55,
        new Stat[] { Stat.STRENGTH_POINTS },
        new double[] { 1 }
    ),

    HANDAXE(
        // Chopping Axes > Light Axes
        WeaponType.AXE,
        "axe_light",
        1.8,
        3,
        0.8,
        20,
        new Stat[] { Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    GREATAXE(
        // Chopping Axes > Heavy Axes
        WeaponType.AXE,
        "axe_heavy",
        0.9,
        4,
        2.5,
        50,
        new Stat[] { Stat.STRENGTH_POINTS },
        new double[] { 1 }
    ),

    SPEAR(
        // Polearms > Spears
        WeaponType.SPEAR,
        "spear_normal",
        1.5,
        5,
        1,
        35,
        new Stat[] { Stat.STRENGTH_POINTS, Stat.WISDOM_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    /**
     * Dexterity is listed first here, so its share is 0.75.
     */
    DAGGER(
        // Light Weapons > Daggers
        WeaponType.DAGGER,
        "dagger_normal",
        2.5,
        2.5,
        0.1,
        15,
        new Stat[] { Stat.DEXTERITY_POINTS, Stat.STRENGTH_POINTS },
        new double[] { 0.75, 0.25 }
    ),

    SCYTHE(
        // Melee Weapons > Scythes
        WeaponType.SCYTHE,
        "scythe_normal",
        1.3,
        4,
        1,
        35,
        new Stat[] { Stat.STRENGTH_POINTS, Stat.WISDOM_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    /**
     * Bow and catalyst ranges (12 to 30 blocks) are far above melee ranges (2.5 to 5).
     */
    SHORTBOW(
        // Ranged Weapons > Bows > Short Bows
        WeaponType.BOW,
        "bow_short",
        2,
        20,
        0.1,
        25,
        new Stat[] { Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    LONGBOW(
        // Ranged Weapons > Bows > Long Bows
        WeaponType.BOW,
        "bow_long",
        1.4,
        30,
        1,
        30,
        new Stat[] { Stat.STRENGTH_POINTS, Stat.WISDOM_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    WAND(
        // Ranged Weapons > Catalysts > Wands
        WeaponType.CATALYST,
        "catalyst_wand",
        1.8,
        12,
        0.1,
        15,
        new Stat[] { Stat.INTELLIGENCE_POINTS, Stat.DEXTERITY_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    STAFF(
        // Melee Weapons > Catalysts > Staves
        WeaponType.CATALYST,
        "catalyst_staff",
        1.4,
        16,
        1,
        25,
        new Stat[] { Stat.INTELLIGENCE_POINTS, Stat.SPIRIT_POINTS },
        new double[] { 0.5, 0.5 }
    ),

    TOME(
        // Ranged Weapons > Catalysts > Wands / Tomes
        WeaponType.CATALYST,
        "catalyst_tome",
        1,
        20,
        1.5,
        40,
        new Stat[] { Stat.INTELLIGENCE_POINTS, Stat.WISDOM_POINTS },
        new double[] { 0.5, 0.5 }
    );

    // Each based on its parent weapon, but with modifiers based on their playstyle.
    // Shorter = faster. Longer = slower.

    private final WeaponType mWeaponType;
    private final String mAttackString;
    private final double mAttackSpeed;
    private final double mAttackRange;
    private final double mKnockback;
    private final int mWeight;
    private final Stat[] mDefaultStats;
    /**
     * Parallel to mDefaultStats by index, with one share per stat. In every constant the shares
     * add up to 1, for example 0.5 + 0.5 or 0.25 + 0.75.
     */
    private final double[] mDefaultDistribution;

    /**
     * Both arrays are kept exactly as passed, so each stats array and its distribution must have
     * the same length and order.
     */
    SubWeapon(WeaponType weaponType, String attackString, double attackSpeed, double attackRange, double knockback, int weight, Stat[] defaultStats, double[] defaultDistribution) {
        this.mWeaponType = weaponType;
        this.mAttackString = attackString;
        this.mAttackSpeed = attackSpeed;
        this.mAttackRange = attackRange;
        this.mKnockback = knockback;
        this.mWeight = weight;
        this.mDefaultStats = defaultStats;
        this.mDefaultDistribution = defaultDistribution;
    }

    public WeaponType getWeaponType() {
        return mWeaponType;
    }

    public String getAttackString() {
        return mAttackString;
    }

    public double getAttackSpeed() {
        return mAttackSpeed;
    }

    public double getAttackRange() {
        return mAttackRange;
    }

    public double getKnockback() {
        return mKnockback;
    }

    public int getWeight() {
        return mWeight;
    }

    /**
     * Returns the constant's own array, shared by every caller, so callers must not modify it.
     */
    public Stat[] getDefaultStats() {
        return mDefaultStats;
    }

    /**
     * Returns the constant's own array, so a change here alters the distribution for every later
     * user.
     */
    public double[] getDefaultDistribution() {
        return mDefaultDistribution;
    }
}
