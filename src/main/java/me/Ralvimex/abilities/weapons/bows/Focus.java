/*
 * A single cast that plays cues and particles and applies one Focus status to the player. The
 * upgrade level chooses which status and how long it lasts. The cooldown starts at once, with no
 * further hooks.
 */
package me.Ralvimex.abilities.weapons.bows;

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

public class Focus extends Ability {
	public Focus(Core plugin, Player player) {
		super(plugin, player);
		mId = "Focus";
		mName = "Focus";
		mShortName = "FOC";
		mCooldown = 500;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 7;
		mDescription = "For the next 10 seconds, lose 30% of your total movement speed and increase your Critical Strike Chance by 10% and your Physical Damage by 15%.";
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		// Sounds and particles are centred one block above the player's feet.
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 1.1f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.25f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.75f);
		ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.2f, 25, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
		ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Level 0 uses FOCUS_I, levels 1 and 2 use FOCUS_II, and level 3 and above use FOCUS_III.
		// So level 3 gets FOCUS_III for 300 ticks.
		TemporaryStatuses statuses = TemporaryStatuses.FOCUS_I;
		if (mUpgradeLevel >= 1) {
			statuses = TemporaryStatuses.FOCUS_II;
			if (mUpgradeLevel >= 3) {
				statuses = TemporaryStatuses.FOCUS_III;
			}
		}
		TemporaryStatus status = data.addTemporaryStatus(statuses);
		status.mEntity = player;
		// At 20 ticks per second, 200 ticks gives the 10 seconds in the description and 300 ticks
		// gives the 15 seconds from the level-2 upgrade.
		status.mTime = mUpgradeLevel >= 2 ? 300 : 200;
		status.run();
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase Critical Strike Chance by 20% instead.", 1);
		upgrades.addUpgrade("Increase the buff duration to 15 seconds.", 2);
		upgrades.addUpgrade("Increase your Critical Strike damage by 50% for the buff duration.", 1);
		return upgrades;
	}
}
