/*
 * Scythe ability that grants the caster a timed Reap buff through the player's temporary statuses,
 * after cast-time sounds and particles. The upgrade level picks both the buff's tier and its
 * length, and the cooldown starts once the status is running.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Reap extends Ability {
    public Reap(Core plugin, Player player) {
        super(plugin, player);
        mId = "Reap";
        mName = "Reap";
        mShortName = "REAP";
        mCooldown = 800;
        mWeapon = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 6;
        mDescription = "For the next 10 seconds, you deal 0.2% additional base damage for every 1% of health that the enemy you hit is missing.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;

        Location loc = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.75f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1, 0.75f);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1);
        world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 0.85f);
        ParticleEffect.SMOKE_LARGE.display(player, 0, 0, 0, 0.2f, 25, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
        ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 1, 50, loc, 40);

        // This requires the caster to have PlayerData loaded, because the status is added to it
        // directly.
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Level 0 gives REAP_I, level 1 REAP_II, and level 2 or higher REAP_III. Level 3 keeps the
        // REAP_III tier and only lengthens the buff.
        TemporaryStatuses statuses = TemporaryStatuses.REAP_I;
        if(mUpgradeLevel >= 1) {
            statuses = TemporaryStatuses.REAP_II;
            if(mUpgradeLevel >= 2) {
                statuses = TemporaryStatuses.REAP_III;
            }
        }
        // The status targets the caster itself. mEntity and mTime are set before run() is called,
        // with mTime 300 at level 3 and 200 otherwise.
        TemporaryStatus status = data.addTemporaryStatus(statuses);
        status.mEntity = player;
        status.mTime = mUpgradeLevel >= 3 ? 300 : 200;
        status.run();

        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Deal 0.4% additional base damage per 1% of missing health from the target instead.", 1);
        upgrades.addUpgrade("During Reap, you also gain 8% Life Steal for the duration.", 2);
        upgrades.addUpgrade("Increases the buff duration to 15 seconds.", 1);
        return upgrades;
    }
}
