/*
 * Spear ability that hops the caster backward and, 4 scheduler ticks later, thrusts forward along
 * their facing, damaging each damageable entity on the thrust line once with a 1.1 multiplier.
 * cast does the leap and starts the cooldown at once, then hands the thrust to a delayed
 * BukkitRunnable that reads mUpgradeLevel only when it fires. onAbilityDamage cancels whatever
 * TemporaryStatus is held in mStatus when a non-melee ability damage event arrives.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PiercingFeint extends Ability{
	
	/**
	 * Status tied to this ability; onAbilityDamage cancels it and drops the reference, so one
	 * stored status is cancelled at most once.
	 */
	private TemporaryStatus mStatus;
	
	public PiercingFeint(Core plugin, Player player){
		super(plugin, player);
		mId = "Piercing Feint";
		mName = "Piercing Feint";
		mShortName = "PIER";
		mCooldown = 160;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 3;
		mDescription = "Leap backwards a small distance, then thrusts your spear forward after a short time, dealing 110% physical damage.";
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event){
		if(mStatus != null && !event.isMelee()){
			// The cancel is deferred one tick, and the status is first copied into the runnable's
			// own field because mStatus is set to null right below; reading mStatus inside run()
			// would then give null.
			new BukkitRunnable(){
				TemporaryStatus status = mStatus;
				@Override
				public void run(){
					status.cancel();
				}
			}.runTaskLater(mPlugin, 1);
			mStatus = null;
		}
		return true;
	}
	
	@Override
	public String cast(){
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final RPGWeapon weapon = data.getMainWeapon();
		final World world = player.getWorld();
		final Location loc = player.getLocation().add(0, 0, 0);
		// Reversed facing, so the leap goes away from where the player looks.
		Vector dir = loc.getDirection().normalize().multiply(-1);
		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.125f, 60, loc, 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
		
		// The vertical part is replaced by 0.325 before normalizing, so the hop always rises
		// whatever the pitch; the result has length 0.85.
		Vector vel = dir.clone().setY(0.325).normalize().multiply(0.85);
		Utils.setVelocity(player, vel);
		final Ability abil = this;
		// The cooldown starts at cast, not when the delayed thrust lands.
		putOnCooldown();
		new BukkitRunnable(){

			@Override
			public void run(){
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
				// Fresh location at about chest height, taken when the thrust fires, so the thrust
				// follows where the player faces after the leap.
				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection().normalize();
				if(mUpgradeLevel >= 1){
					Vector vel = dir.clone().multiply(-1).setY(0.25).normalize().multiply(0.7);
					player.setVelocity(vel);
				}
				// Reach is the weapon's attack range plus 1.5, walked in steps of about a third of
				// a block: for a range of 3, 4.5 * 3 = 13.5 allows i = 0 to 13, which is 14 steps
				// or about 4.67 blocks.
				double range = weapon.mAttackRange + 1.5;
				List<LivingEntity> hit = new ArrayList<LivingEntity>();
				for(int i = 0; i < (range * 3); i++){
					loc.add(dir.clone().multiply(0.3333));
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
					// Each step probes a 1-block box around the point; the hit list keeps an
					// entity met by several overlapping steps from being damaged twice.
					for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)){
						if(!hit.contains(e) && Utils.canBeDamaged(player, e)){
							LivingEntity entity = (LivingEntity) e;
							data.abilityPhysicalDamage(weapon, 1.1, entity, abil);
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
							loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.75f);
							loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1);
							if(mUpgradeLevel >= 2){
								entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 60, 1));
							}
							hit.add(entity);
						}
					}
				}
				// Upgrade 3 refunds 40 cooldown units once per cast if anything was hit, however
				// many targets there were.
				if(hit.size() > 0 && mUpgradeLevel >= 3){
					mPlugin.mCooldowns.updateCooldown(mPlayer, abil, -40);
				}
				ParticleEffect.SWEEP_ATTACK.display(0.25f, 0.25f, 0.25f, 0, 3, loc, 40);
			}
			
		}.runTaskLater(mPlugin, 4);
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades(){
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Dash backward an additional block after the stab", 1);
		upgrades.addUpgrade("Reduce the target’s movement speed by 30% on hit for 3 seconds.", 2);
		upgrades.addUpgrade("Successfully hitting a target reduces the cooldown by 2 seconds.", 1);
		return upgrades;
	}
	
}
