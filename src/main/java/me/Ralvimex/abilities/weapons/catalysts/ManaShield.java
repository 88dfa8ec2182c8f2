/*
 * Puts a Mana Shield absorption status on the caster, with its size, length and burst set by
 * upgrade level. The absorption and the burst value both come from magicalDamage, which runs the
 * player's own damage generation with the main weapon, so they scale like a magic ability hit
 * would. The burst value is handed to the status in its mLevel field, and nothing here deals
 * damage directly.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Catalyst ability: a self shield of absorption (the Mana Shield status). When the absorption is
 * used up, the shield bursts and damages enemies around the caster for mLevel.
 */
public class ManaShield extends Ability {

    public ManaShield(Core plugin, Player player) {
        super(plugin, player);
        mId = "Mana Shield";
        mName = "Mana Shield";
        mShortName = "MSH";
        // 300 ticks, which is 15 seconds.
        mCooldown = 300;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 8;
        mDescription = "Surround yourself with a shield of mana worth 200% magic damage for 8 seconds. If the shield breaks, it bursts, dealing 100% magic damage to enemies within 4 blocks.";
    }

    /**
     * Fills in a DamageInfo as if for an ability hit and returns only its magical result.
     */
    private int magicalDamage(PlayerData data, double multiplier) {
        DamageInfo info = new DamageInfo();
        info.weapon = data.getMainWeapon();
        // Only resultingMagicalDamage is read back, so the multiplier goes in the second slot and
        // the first is zeroed.
        info.multipliers = new double[] {0, multiplier};
        // The player's ability damage stat is passed in as extra stats for this generation.
        info.extraStats = data.getStat(Stat.ABILITY_DAMAGE);
        data.generateDamage(info);
        return info.resultingMagicalDamage;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.MANA_SHIELD_ABSORPTION);
        status.mEntity = player;
        // 2.0 and 2.5 are the 200% and 250% named in the description and the upgrade text.
        status.mAbsorption = magicalDamage(data, mUpgradeLevel >= 1 ? 2.5 : 2.0);
        // Ticks: 160 is 8 seconds, 240 is 12 seconds.
        status.mTime = mUpgradeLevel >= 2 ? 240 : 160;
        // The burst damage when the absorption runs out.
        status.mLevel = magicalDamage(data, mUpgradeLevel >= 3 ? 1.5 : 1.0);
        // Every field, including the time and the burst, is set before run() starts the status.
        status.run();

        // Sound and particles are centred one block up, around the body rather than the feet.
        Location loc = player.getLocation().add(0, 1, 0);
        World world = loc.getWorld();
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.6f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.2f);
        ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 40, loc, 40);
        ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 15, loc, 40);

        // The cooldown starts once the status is running.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("The shield is worth 250% magic damage.", 1);
        upgrades.addUpgrade("The shield lasts 12 seconds.", 2);
        upgrades.addUpgrade("The burst deals 150% magic damage.", 1);
        return upgrades;
    }
}
