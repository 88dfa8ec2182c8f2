/*
 * Arms the player's next melee hit. cast() starts a 200-tick runnable that trails red dust and
 * stores it in mRunnable; a non-null mRunnable is the armed flag both damage hooks test. While
 * armed, onPlayerAbilityDamage rewrites the outgoing hit's multipliers and crit values.
 * onAbilityDamage consumes the charge on a melee hit, plays the impact effects and, at the top
 * upgrade, cuts the cooldown on a crit. If no melee hit lands, the runnable clears itself when its
 * time runs out.
 */
package me.Ralvimex.abilities.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class VitalStab extends Ability
{
	/**
	 * Non-null only during the armed window; cleared either by the first melee hit or by the
	 * runnable itself on expiry.
	 */
	private BukkitRunnable mRunnable = null;

	public VitalStab(Core plugin, Player player)
	{
		super(plugin, player);

		mId = "Vital Stab";
		mName = "Vital Stab";
		mShortName = "VIT";
		mCooldown = 200;
		mWeapon = WeaponType.DAGGER;
		mCastable = true;
		mManaCost = 6;
		mDescription = "On activation prepare a powerful stab, for the next 10 seconds your next basic attack will cause you to thrust your dagger at a vital point dealing 180% melee physical damage. This skill has an innate 250% critical damage.";
	}

	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event)
	{
		if (mRunnable != null && event.isMelee())
		{
			// Cancelling here stops the dust trail and the expiry timer, so one cast boosts a
			// single melee hit.
			mRunnable.cancel();
			mRunnable = null;
			// Passes -40 to updateCooldown, which the third upgrade text presents as a 2-second
			// reduction.
			if (mUpgradeLevel >= 3 && event.isCrit())
				mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);

			Location loc = event.getDamagee().getLocation().add(0, 1, 0);
			loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
			loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
			ParticleEffect.CRIT.display(mPlayer, 0f, 0f, 0f, 0.75f, 45, loc, 40D);
			ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0), 0f, 0f, 0f, 0.2f, 20, loc, 40D);
		}

		return true;
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event)
	{
		if (mRunnable != null && event.isMelee())
		{
			// Replaces the multipliers with 1.8 in the first slot and 0 in the second, the 180%
			// physical damage of the description.
			event.setMultipliers(new double[] {1.8, 0});
			// Level 1 and above sets a 3x crit multiplier, below that 2.5x; these are the 300% and
			// 250% figures in the texts.
			event.setCritMult(mUpgradeLevel >= 1 ? 3 : 2.5);
			// Adds 0.10 to whatever chance the event already carries at level 2 and above; for
			// example, 0.25 becomes 0.35.
			event.setCritChance(event.getCritChance() + (mUpgradeLevel >= 2 ? 0.10 : 0));
		}
		return true;
	}

	@Override
	public String cast()
	{
		Player player = mPlayer;
		World world = player.getWorld();
		Location loc = player.getLocation();
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.15f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1f, 1.15f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 1.25f);

		mRunnable = new BukkitRunnable()
		{
			int t = 0;

			@Override
			public void run()
			{
				t++;
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.2f), 0.4f, 0.4f, 0.4f, 0.1f, 2, player.getLocation().add(0, 1, 0), 40D);
				// 200 one-tick runs give the 10-second window. On expiry it also clears mRunnable,
				// so the hooks stop applying the boost.
				if (t >= 200)
				{
					cancel();
					mRunnable = null;
				}
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);

		// The cooldown starts at cast, not when the stab lands.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades()
	{
		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Increases the Critical Strike Damage of Vital Stab to 300%", 1);
		upgrades.addUpgrade("Increases the Critical Strike Chance of Vital Stab by 10%", 2);
		upgrades.addUpgrade("On Critical hits, reduce Vital Stab’s cooldown by 2 seconds.", 1);
		return upgrades;
	}
}
