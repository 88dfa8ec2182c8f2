/*
 * Implements a castable sword buff that plays cast effects and applies a timed status to the
 * player, keeping it in mStatus. The status tier and length depend on the upgrade level, and at
 * upgrade 3 or above onAbilityDamaged uses that same status to cut incoming damage while it lasts.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Surge extends Ability {
	/**
	 * Last status applied by cast; it stays set after it runs out, so readers also check its
	 * remaining mTime.
	 */
	private TemporaryStatus mStatus = null;
	
	public Surge(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Surge";
		mName = "Surge";
		mShortName = "SUR";
		
		mWeapon = WeaponType.SWORD;
		
		mCooldown = 500;
		mManaCost = 6;
		
		mCastable = true;
		
		mDescription = "Heightens your senses and versatility, granting you 15% Movement Speed"
				+ " and Attack Speed for 10 seconds.";
		mLore = "Fun fact: This was the 15th ability made ;)";
	}
	
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		// Null before the first cast, and mTime at zero or below once the buff has ended; either
		// case leaves damage unchanged.
		if(mUpgradeLevel >= 3
				&& mStatus != null
				&& mStatus.mTime > 0) {
			// Both damage parts are scaled by 0.85, so 200 physical becomes 170.
			event.setMagicalDamage(event.getMagicalDamage() * 0.85);
			event.setPhysicalDamage(event.getPhysicalDamage() * 0.85);
		}
		
		return true;
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.4f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.1f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.25f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1.0f, 1.75f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.75f);
		
		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 25, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
		ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1.0f, 50, loc, 40);
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Tier II buff from upgrade 1. The duration is 300 at upgrade 2 or above, otherwise 200.
		TemporaryStatuses statuses = TemporaryStatuses.SURGE_BUFF_I;
		if(mUpgradeLevel >= 1) {
			statuses = TemporaryStatuses.SURGE_BUFF_II;
		}
		
		// Each cast replaces mStatus with the newly added status, so the damage reduction follows
		// the latest cast.
		mStatus = data.addTemporaryStatus(statuses);
		
		mStatus.mEntity = player;
		mStatus.mTime = mUpgradeLevel >= 2 ? 300 : 200;
		
		mStatus.run();

		putOnCooldown();
		
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		
		upgrades.addUpgrade("Surge now also grants 15% Physical Damage for the duration.", 1);
		upgrades.addUpgrade("Increases Surge's duration to 15 seconds.", 2);
		upgrades.addUpgrade("While Surge is active, you take 15% reduced damage.", 1);
		
		return upgrades;
	}
}
