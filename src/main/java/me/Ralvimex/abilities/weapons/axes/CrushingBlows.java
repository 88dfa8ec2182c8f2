/*
 * Grants a timed buff on cast. The per-tick task both draws particles and marks the buff as active
 * through mRunnable, which is non-null until its timer runs out. While the buff is active,
 * onAbilityDamage adds defense penetration and, from upgrade level 3, onPlayerAbilityDamage raises
 * the first damage multiplier. Neither handler checks the weapon or the attack type itself.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CrushingBlows extends Ability {
	
	private BukkitRunnable mRunnable = null;
	
	public CrushingBlows(Core plugin, Player p) {
		super(plugin, p);
		mId = "Crushing Blows";
		mName = "Crushing Blows";
		mShortName = "CRU";
		mCooldown = 500;
		mWeapon = WeaponType.AXE;
		mCastable = true;
		mManaCost = 8;
		
		mDescription = "For the next 10 seconds all basic attacks have 10% physical defense penetration while wielding" +
				" an axe.";
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent e) {
		if (mRunnable != null && mUpgradeLevel >= 3) {
			double[] damage = e.getMultipliers();
			// Adds a flat 0.15 to the first multiplier; for example, {1.0, 0.5} becomes {1.15,
			// 0.5}.
			e.setMultipliers(new double[] {damage[0] + 0.15, damage[1]});
		}
		return true;
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent e) {
		if (mRunnable != null) {
			// The penetration is added to whatever value the event already holds, so it stacks
			// with other sources.
			double penetration = mUpgradeLevel >= 1 ? 0.2 : 0.1;
			e.setPenetration(e.getPenetration() + penetration);
		}
		
		return true;
	}
	
	@Override
	public String cast() {
		Player p = mPlayer;
		Location loc = p.getLocation().add(0, 1, 0);
		World world = p.getWorld();
		
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.35f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1, 1.25f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 1.75f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.2f);
		
		ParticleEffect.SMOKE_NORMAL.display(p, 0.4F, 0.4F, 0.4F, 0.2F, 25, loc, 40.0);
		ParticleEffect.CRIT.display(p, 0.4F, 0.4F, 0.4F, 0.5F, 60, loc, 40.0);
		ParticleEffect.WARPED_SPORE.display(p, 0.4F, 0.4F, 0.4F, 1.0F, 50, loc, 40.0);
		
		// 200 ticks is 10 seconds and 300 ticks is 15 seconds, matching the description and the
		// level-2 upgrade.
		int timer = mUpgradeLevel >= 2 ? 300 : 200;
		
		mRunnable = new BukkitRunnable() {
			
			int t = 0;
			
			@Override
			public void run() {
				t++;
				
				ParticleEffect.WARPED_SPORE.display(p, 0.4F, 0.4F, 0.4F, 1.0F, 4, p.getLocation().add(0, 1, 0), 40.0);
				ParticleEffect.CRIT.display(p, 0.4F, 0.4F, 0.4F, 0.1F, 3, p.getLocation().add(0, 1, 0), 40.0);
				
				if (t >= timer) {
					this.cancel();
					// Nulling the handle is what ends the buff for both damage handlers.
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
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increases the physical defense penetration to 20% instead.", 1);
		
		upgrades.addUpgrade("Increase the buff duration to 15 seconds.", 2);
		
		upgrades.addUpgrade("Basic attacks deal 15% more base physical damage for the duration.", 1);
		return upgrades;
	}

}
