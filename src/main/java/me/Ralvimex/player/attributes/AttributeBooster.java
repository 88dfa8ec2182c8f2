/*
 * An immutable pair linking one Stat to how much it gains per point of an attribute.
 */
package me.Ralvimex.player.attributes;

import me.Ralvimex.items.Stat;

public class AttributeBooster
{
    public final Stat mStatBoosted;
    public final double mMultiplier;
    public AttributeBooster(Stat stat, double multiplier)
    {
        mStatBoosted = stat;
        mMultiplier = multiplier;
    }
}
