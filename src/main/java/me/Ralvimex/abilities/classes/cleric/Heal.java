/*
 * Implements the cleric's channelled heal. cast() traces a short ray from the eyes to pick an
 * allied, non-spectator player, and falls back to the caster if none is found. heal() then starts
 * a per-tick task that fills a boss-bar charge and applies the heal when it completes. The task is
 * kept in mRunnable so that onAbilityCast and onItemHeld can cancel it. The overridden cancel()
 * refunds the mana, restores a charge and removes the cooldown that cast() set, while a finished
 * channel stops through super.cancel(), so nothing is refunded on success.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Heal extends Ability {

	/**
	 * Holds the running channel task, or null when none is active; the task resets it to null both
	 * on completion and on cancellation, so the listeners only cancel a live channel.
	 */
	private BukkitRunnable mRunnable = null;

	public Heal(Core plugin, Player player) {
		super(plugin, player);
		mId = "Heal";
		mName = "Heal";
		mShortName = "HEAL";
		mClass = ClassType.CLERIC;
		mManaCost = 7;
		mCooldown = 60;
		mCastable = true;
		mDescription = "Target an ally within 1.5x your Weapon's Range. After channeling for 2 seconds, bless them in a holy light, healing them for 150% magical damage. Not targeting a player will instead target yourself.";
		mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown. Using a Sword will give Heal a range of 10.";
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		//Cancels channel if a different ability is casted
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		//Cancels channel if hand items are switched
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	/**
	 * Shows the charge bar to the caster only, plays the start sounds and schedules the channel
	 * task that heals target when the bar fills.
	 */
	private void heal(PlayerData data, RPGWeapon weapon, Player target) {
		Player player = data.mPlayer;
		World world = target.getWorld();
		//Creates the boss bar
		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#fffeb5") + "[" + Utils.getColor("#ffe770") + "Casting " + mName + " on " + target.getName() + "..." + Utils.getColor("#fffeb5") + "]", BarColor.WHITE, BarStyle.SEGMENTED_10);
		chargeBar.setVisible(true);
		chargeBar.setProgress(0.0);
		chargeBar.addPlayer(player);

		// The base channel is 40 ticks (2 s at 20 ticks per second), or 25 ticks (1.25 s) from
		// upgrade level 2, before getScaledChargeTime adjusts it for the weapon.
		int channel = Utils.getScaledChargeTime(weapon, (mUpgradeLevel >= 2 ? 25 : 40));
		// The heal multiplier is 1.5 (150%) by default and 2.0 (200%) from upgrade level 1.
		double damage = (mUpgradeLevel >= 1 ? 2.00 : 1.50);

		// Captured because inside the anonymous runnable 'this' is the task, while removeCooldown
		// needs the ability.
		Ability ability = this;
		ChargeBar bar = new ChargeBar(channel, chargeBar);

		Player pTarget = target;

		PlayerData targetData = mPlugin.mPlayerManager.getPlayerData(pTarget.getUniqueId());

		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 2f);
		world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.5f);

		mRunnable = new BukkitRunnable() {
			int t = 0;
			float pitch = 0.25f;
			@Override
			public void cancel() {
				super.cancel();
				data.updateMana(mManaCost);
				Location loc = player.getLocation().add(0, 1, 0);
				loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0);
				loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0);
				ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 25, loc, 40);
				ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				bar.reset();
				mCharges++;
				mPlugin.mCooldowns.removeCooldown(player, ability);
				mRunnable = null;
			}

			@Override
			public void run() {
				t++;
				// Any player with a non-null mBody, or the caster going offline, ends the channel
				// through the refunding cancel().
				if (targetData.mBody != null || data.mBody != null || !mPlayer.isOnline()) {
					cancel();
					return;
				}
				Location ploc = player.getLocation();

				ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1f, 2, ploc.clone().add(0, 1, 0), 40);

				// When the bar reports completion, super.cancel() stops the task without the
				// refund in the override above.
				if (bar.nextTick()) {
					super.cancel();
					bar.reset();
					mRunnable = null;

					DamageInfo info = new DamageInfo();
					info.weapon = weapon;
					// The first multiplier is zero and the second carries the heal multiplier;
					// only resultingMagicalDamage, filled in by generateDamage, becomes the heal
					// amount, with ability damage plus healing done passed as extra stats and
					// healing power as extra power.
					info.multipliers = new double[] {0.0, damage};
					info.extraStats = data.getStat(Stat.ABILITY_DAMAGE) + data.getStat(Stat.HEALING_DONE);
					info.extraPower = data.getStat(Stat.HEALING_POWER);
					data.generateDamage(info);
					double newHealth = Utils.healEntity(pTarget, player, info.resultingMagicalDamage, HealType.SPELL, true);
					// At upgrade level 3, 2 mana is returned when the health value from healEntity
					// is above the target's mMaxHealth, the overheal case of the third upgrade.
					if (mUpgradeLevel >= 3 && newHealth > targetData.mMaxHealth) {
						data.updateMana(2.00);
					}

					world.playSound(pTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.5f);
					world.playSound(pTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2f);
					Location loc = pTarget.getLocation().add(0, 1, 0);
					ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 25, loc, 40);
					ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
					ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1f, 40, loc, 40);
				}
			}

		};
		// Runs once per tick with no initial delay.
		mRunnable.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5);
		Player target = null;
		boolean cancel = false;
		// Each step moves 0.5 blocks and the loop runs two steps per block of range, so the ray
		// reaches the full range. A Sword's 10 gives 20 steps and 10 blocks; an attack range of 5
		// gives 7.5, so 15 steps and 7.5 blocks.
		double range = weapon.mWeapon == WeaponType.SWORD ? 10 : weapon.mAttackRange * 1.5;
		List<Location> points = new ArrayList<>();
		for (int i = 0; i < range * 2; i++) {
			loc.add(dir);
			points.add(loc.clone());
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
				// Skips the caster, anything the caster can damage and every non-player, so the
				// first non-spectator allied player near the ray becomes the target.
				if (player.getUniqueId().equals(e.getUniqueId()) || Utils.canBeDamaged(player, e) || !(e instanceof Player)) {
					continue;
				}
				Player p = (Player) e;
				if (p.getGameMode() != GameMode.SPECTATOR) {
					target = p;
					cancel = true;
					break;
				}
			}
			if (cancel) {
				break;
			}
			// The ray ends at the first solid block, so players behind a wall cannot be picked.
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		// Beam particles are drawn only when an ally was found; otherwise the caster heals
		// themself.
		if (target != null) {
			for (Location l : points) {
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 1, l, player);
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 1, l, 40);
			}
			player.sendMessage(ChatColor.GREEN + "Targeted " + target.getName());
			heal(data, weapon, target);
		} else {
			heal(data, weapon, player);
		}
		// The cooldown is set after the channel is scheduled; an interrupted channel removes it
		// again in cancel().
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increases the base healing done to 200% magical damage.", 1);
		upgrades.addUpgrade("Reduces the cast time of Heal to 1.25 seconds.", 2);
		upgrades.addUpgrade("When you heal an ally who does not have enough missing health to receive your entire heal, "
				+ "you are refunded 2 mana.", 1);
		return upgrades;
	}
}
