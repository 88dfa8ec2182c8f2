/*
 * Implements a timed dagger buff. cast() starts a per-tick particle task stored in mRunnable.
 * While that field is non-null, each melee dagger hit has its physical multiplier scaled down, its
 * magic multiplier zeroed and a second hit scheduled two ticks later. The mProc flag alternates
 * between the first strike and its echo, so only the first strike schedules another. The task
 * clears mRunnable after 160 ticks, or 240 from upgrade level 3, which ends the buff.
 */
package me.Ralvimex.abilities.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Afterimage extends Ability {
	
	/**
	 * True once a strike has scheduled its echo, until the next qualifying damage event sets it
	 * back to false.
	 */
	public boolean mProc = false;
	public BukkitRunnable mRunnable = null;

	public Afterimage(Core plugin, Player player) {
		super(plugin, player);
		mId = "Afterimage";
		mName = "Afterimage";
		mShortName = "AFTER";
		mCooldown = 400;
		mWeapon = WeaponType.DAGGER;
		mCastable = true;
		mManaCost = 7;
		mDescription = "For the next 8 seconds all basic attacks done with a Dagger strike the target hit twice, but they deal 40% of their normal damage.";
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		
		if (mRunnable != null && event.isMelee() && event.getWeapon().mWeapon == WeaponType.DAGGER) {
			// Example: a base physical multiplier of 1.0 becomes 0.4, or 0.5 from upgrade level 2.
			double physical = event.getMultipliers()[0] * (mUpgradeLevel >= 2 ? 0.5 : 0.4);
			event.setMultipliers(new double[] {physical, 0});
			// Upgrade level 1 adds 0.05 to this hit's crit chance.
			event.setCritChance(event.getCritChance() + (mUpgradeLevel >= 1 ? 0.05 : 0));
			// Toggle so the follow-up strike does not trigger another one
			if (!mProc) {
				mProc = true;
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				RPGWeapon weapon = data.getMainWeapon();
				// The echo strike fires two ticks later against the same damagee, reusing the
				// already-scaled physical multiplier.
				new BukkitRunnable() {
					@Override
					public void run() {
						World world = player.getWorld();
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.175f);
						world.playSound(event.getDamagee().getLocation(), Sound.ENTITY_PLAYER_HURT, 1, 1.65f);
						Location loc = player.getLocation().add(0, 1.1, 0);
						Vector dir = loc.getDirection();
						ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc.clone().add(dir), 40);
						data.abilityDamage(weapon, new double[] {physical, 0}, event.getDamagee(), 2, 0.02, true);
					}
				}.runTaskLater(mPlugin, 2);
			} else mProc = false;
		}
		
		return true;
	}

	@Override
	public String cast() {
		// Resetting the flag makes the first hit of a new buff schedule an echo even if the last
		// buff ended mid-pair.
		mProc = false;
		Player player = mPlayer;
		World world = player.getWorld();
		Location loc = player.getLocation();
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.2f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.25f);
		// Buff length in ticks. The task below runs every tick, so 160 ticks is 8 seconds at 20
		// ticks per second.
		int time = mUpgradeLevel >= 3 ? 240 : 160;
		
		mRunnable = new BukkitRunnable() {
			
			int t = 0;
			
			@Override
			public void run() {
				
				t++;
				
				Location loc = player.getLocation().add(0, 1, 0);
				ParticleEffect.WHITE_ASH.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 4, loc, 40);
				ParticleEffect.SPELL.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 2, loc, 40);
				
				if (t >= time) {
					cancel();
					// Nulling the field is what switches the damage hook off.
					mRunnable = null;
				}
				
			}
			
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		// Descriptions match the thresholds used: level 1 crit chance, level 2 damage share, level
		// 3 duration.
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("During Afterimage, Basic Attacks have an additional 5% Critical Strike Chance.", 1);
		upgrades.addUpgrade("Cause each basic attack strike to deal 50% damage.", 2);
		upgrades.addUpgrade("Increase the buff duration to 12 seconds.", 1);
		return upgrades;
	}
	
}
