/*
 * Turns a second jump pressed in midair into a forward leap, but only in survival and adventure.
 * onTick allows flight on the ground whenever a charge is left, so pressing jump again in the air
 * makes the client ask to start flying. onFlightActivation cancels that request, takes the
 * permission away, and launches the player along the flat look direction, then spends a charge and
 * starts the cooldown. refreshAbilityProperties and the leap multiplier read mUpgradeLevel, and
 * destroy takes flight away when the ability is removed.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.util.Vector;

/**
 * Passive double jump. While it is charged and the player stands on the ground, flight is allowed,
 * so pressing jump again in the air toggles flight; that toggle is turned into a leap.
 */
public class AcrobaticsRogue extends Ability {

    public AcrobaticsRogue(Core plugin, Player player) {
        super(plugin, player);
        mId = "Acrobatics";
        mName = "Acrobatics";
        mClass = ClassType.ROGUE;
        // In ticks: 6 * 20 = 120, which is 6 seconds at 20 ticks per second.
        mCooldown = 6 * 20;
        mDescription = "Press jump while in the air to leap forward. This has a 6 second cooldown.";
    }

    /**
     * Creative and spectator are left out so the flight those modes give is never granted or taken
     * away here.
     */
    private boolean canJump() {
        GameMode mode = mPlayer.getGameMode();
        return mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE;
    }

    @Override
    public void onTick(int ticks) {
        // Allowing flight only while grounded means a jump can be armed only by landing; the
        // getAllowFlight check stops it being set again every tick.
        if (canJump() && mCharges > 0 && !mPlayer.getAllowFlight() && mPlayer.isOnGround()) {
            mPlayer.setAllowFlight(true);
        }
    }

    @Override
    public boolean onFlightActivation(PlayerToggleFlightEvent event) {
        // Requests to stop flying, and any request outside survival or adventure, pass through
        // untouched.
        if (!canJump() || !event.isFlying()) {
            return true;
        }
        // The permission is removed even when no charge is left, so a second midair press cannot
        // leap until onTick allows flight again after landing.
        event.setCancelled(true);
        mPlayer.setAllowFlight(false);
        if (mCharges <= 0) {
            return true;
        }

        // Dropping the vertical part makes leap length independent of pitch. Looking straight down
        // leaves (0, 0, 0), which cannot be normalized, so it stays zero and the leap goes
        // straight up at 0.65.
        Vector dir = mPlayer.getLocation().getDirection().setY(0);
        if (dir.lengthSquared() > 0) {
            dir.normalize();
        }
        // Upgrade 1 leaps farther.
        Utils.setVelocity(mPlayer, dir.multiply(mUpgradeLevel >= 1 ? 0.9 : 0.7).setY(0.65));

        Location loc = mPlayer.getLocation();
        mPlayer.getWorld().playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1.6f);
        ParticleEffect.CLOUD.display(mPlayer, 0.3f, 0f, 0.3f, 0.05f, 15, loc, 40);

        // A charge is spent and the cooldown started only after a leap has actually been launched.
        mCharges--;
        putOnCooldown();
        return true;
    }

    @Override
    public void refreshAbilityProperties() {
        // Upgrade 2 shortens the cooldown to 4 seconds.
        mCooldown = mUpgradeLevel >= 2 ? 4 * 20 : 6 * 20;
    }

    @Override
    public void destroy() {
        // Only the modes this ability manages lose the permission, so a creative player keeps
        // flight.
        if (canJump()) {
            mPlayer.setAllowFlight(false);
        }
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The entries follow the level checks in order: the first matches level 1 (leap 0.9
        // instead of 0.7) and the second matches level 2 (80-tick cooldown).
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Your leap carries you farther.", 1);
        upgrades.addUpgrade("Acrobatics now has a 4 second cooldown.", 1);
        return upgrades;
    }
}
