/*
 * Implements a rogue stealth ability. cast applies a VANISH_INVISIBILITY status to the caster and
 * keeps it in mStatus. onAbilityCast and onAbilityDamage end that status early when they receive a
 * non-auto-attack cast event or any ability damage event, and both always return true. The upgrade
 * level sets the duration and the status level.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Vanish extends Ability {
    /**
     * Holds the status started by the latest cast. It is null before any cast and after an early
     * end. A positive mTime counts as still running.
     */
    private TemporaryStatus mStatus = null;

    public Vanish(Core plugin, Player player) {
        super(plugin, player);

        mId = "Vanish";
        mName = "Vanish";
        mShortName = "VAN";
        mClass = ClassType.ROGUE;
        mManaCost = 5;
        mCooldown = 18*20;
        mCastable = true;
        mDescription = "Disappears into a poof of smoke, becoming invisible for 6 seconds. Getting hit or casting a skill will remove this effect.";
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Auto attacks pass through, so basic attacks do not end the invisibility.
        if(mStatus != null && mStatus.mTime > 0 && !event.isAutoAttack()) {
            mStatus.cancel();
            mStatus = null;
        }
        return true;
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        // Unlike casting, any ability damage event delivered here ends the status.
        if(mStatus != null && mStatus.mTime > 0) {
            mStatus.cancel();
            mStatus = null;
        }
        return true;
    }

    @Override
    public String cast() {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        mStatus = data.addTemporaryStatus(TemporaryStatuses.VANISH_INVISIBILITY);
        // The status lasts 120 ticks, or 160 ticks from level 1.
        mStatus.mTime = mUpgradeLevel >= 1 ? 20*8 : 20*6;
        // Maps upgrade level to status level: 0 or 1 gives 1, 2 gives 2, and 3 or more gives 3.
        mStatus.mLevel = mUpgradeLevel >= 2 ? mUpgradeLevel >= 3 ? 3 : 2 : 1;
        mStatus.mEntity = mPlayer;
        // All fields are set before run() is called, and mStatus keeps the reference so the two
        // handlers can cancel it.
        mStatus.run();

        Location loc = mPlayer.getLocation().add(0,1,0);
        World world = loc.getWorld();
        world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.85f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.2f);
        ParticleEffect.SMOKE_LARGE.display(mPlayer, 0, 0.4F, 0, 0.125F, 25, loc, 40.0);
        ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0.4F, 0, 0.125F, 15, loc, 40.0);
        ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4F, 0.4F, 0.4F, 0.15F, 50, loc, 40.0);
        ParticleEffect.SPELL_WITCH.display(mPlayer, 0.4F, 0.4F, 0.4F, 0.125F, 30, loc, 40.0);

        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Vanish now lasts for 8 seconds.", 1);
        upgrades.addUpgrade("When Vanish ends, you gain 20% Physical Damage and 5% Critical Strike Chance for 2 seconds", 2);
        upgrades.addUpgrade("Vanish now grants 20% Movement Speed for the duration.", 1);
        return upgrades;
    }
}
