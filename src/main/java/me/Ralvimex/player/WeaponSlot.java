package me.Ralvimex.player;

import me.Ralvimex.items.types.RPGWeapon;

public class WeaponSlot
{
    public RPGWeapon mWeapon;
    private int mCooldown;
    public int mDualWieldCD;
    //False by default, only true if the
    //underlying weapon is dual wielded
    //and is in the offhand
    public boolean mOffhand;
    public WeaponSlot()
    {
        mWeapon = null;
        mCooldown = 0;
        mDualWieldCD = 0;
        mOffhand = false;
    }

    /**
     * Only a value above zero counts, so a cooldown that has gone negative reads as ready.
     */
    public boolean isOnCooldown()
    {
        return mCooldown > 0;
    }

    //Always sets the dual wield CD to 2 regardless of weapon speed
    public void setCooldown(int cd)
    {
        mCooldown = cd;
        mDualWieldCD = 2;
    }

    /**
     * Both counters keep going below zero on every call, and nothing here clamps them.
     */
    public void reduceCD()
    {
        mCooldown--;
        mDualWieldCD--;
    }
}
