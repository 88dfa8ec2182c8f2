package me.Ralvimex.mobs.rpg;

/**
 * How a mob with strafe_settings fights (PathfinderGoalStrafeAttack): it closes to mDistance,
 * then circles its target at mSpacing (0 means mDistance) and mSpeed, switching direction with
 * the chance mSwitchFrequency.
 */
public class StrafeSettings {
    public double mDistance = 6;
    public double mSpeed = 1;
    public float mSpacing = 0;
    public float mSwitchFrequency = 0.3f;
}
