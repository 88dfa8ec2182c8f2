/*
 * Boss attack aimed at a target that is held in a cocoon. canRun is true only while some target
 * within 25 blocks has COCOON_LOCKED. run then picks one such target at random, warns that player,
 * and launches mBoss's SpellBaseCharge at it. A 1-tick runnable plays rising sounds and marks the
 * target with red dust until mChargeUp.nextTick() returns true. The entity callback given to the
 * charge applies VISCERI_BLEED and deals ability damage that doubles if the victim is still
 * cocooned, and it breaks that cocoon. While the windup runs, the boss is slowed.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseCharge;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellViciousFeast extends Spell {
	private BukkitRunnable mRunnable = null;
	private Core mPlugin;
	private LivingEntity mBoss;
	private ChargeUpManager mChargeUp;
	private SpellBaseCharge mCharge;

	public SpellViciousFeast(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		mChargeUp = new ChargeUpManager(mBoss, 70, ChatColor.GREEN + "Charging " + ChatColor.DARK_RED + ChatColor.BOLD + "Vicious Feast...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
		World world = mBoss.getWorld();
		mCharge = new SpellBaseCharge(plugin, boss, 100, 70, false, 1, 16,
				entity -> {
					ParticleEffect.VILLAGER_ANGRY.display(boss, 2f, 2f, 2f, 0f, 50, boss.getLocation(), 40);
					boss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 199980, 4));
					boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 1.5f);
					boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1f, 0.75f);
				},
				loc -> {
					ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(155, 0, 0), 1.5f), 0.2f, 0.2f, 0.2f, 1f, 1, loc, 40);
				},
				entity -> {
					ParticleEffect.SMOKE_LARGE.display(boss, 0.3f, 0.3f, 0.3f, 0.15f, 125, boss.getLocation(), 40);
					boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1f, 1.5f);
					boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
				},
				entity -> {
					Location loc = entity.getLocation().add(0, 1, 0);
					ParticleEffect.ITEM_CRACK.display(entity, new ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.15f, 25, loc, 40);
					ParticleEffect.ITEM_CRACK.display(entity, new ItemData(Material.REDSTONE_WIRE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.15f, 25, loc, 40);
					// The callback plays sounds and particles at chest height, one block above the
					// victim's feet.
					MetadataUtils.checkOnceThisTick(plugin, entity, "MobAbilityMetakey");
					world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
					world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, 0.85f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);

					EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
					// mTime and mEntity are set before status.run(), so the bleed starts with its
					// duration and owner already in place.
					TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.VISCERI_BLEED);
					status.mTime = 200;
					status.mEntity = entity;
					status.run();
					Utils.runPlayer(entity, player -> {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c-80% Healing Received for 10 seconds&4]"));
					});
					// The status variable is reused for the cocoon lookup. A hit on a cocooned
					// victim cancels the cocoon and uses multiplier 8.0 instead of 4.0, for
					// example 4 × base damage becomes 8 × base.
					status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.COCOON_LOCKED);
					if (status != null) {
						status.cancel();
						// data is the boss's EntityData captured from the constructor, so the
						// damage is credited to the boss; eData above belongs to the victim.
						data.abilityDamage(new DamageInfo().target(entity).multipliers(new double[] {8.0, 0.0}));
					} else {
						data.abilityDamage(new DamageInfo().target(entity).multipliers(new double[] {4.0, 0.0}));
					}
				},
				l -> {
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.5f, 0.5f, 0.5f, 0.04f, 2, l, 49);
					ParticleEffect.CRIT.display(mBoss, 0.5f, 0.5f, 0.5f, 0.75f, 8, l, 40);
					ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(155, 0, 0), 1.5f), 0.5f, 0.5f, 0.5f, 1f, 3, l, 40);
					ParticleEffect.SWEEP_ATTACK.display(mBoss, 0.5f, 0.5f, 0.5f, 0.04f, 1, l, 49);
				},
				() -> {
					ParticleEffect.SMOKE_LARGE.display(boss, 0.3f, 0.3f, 0.3f, 0.15f, 125, boss.getLocation(), 40);
					boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1f, 1.5f);
					boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
				});
	}

	@Override
	public void run() {
		// The slow lasts far longer than the windup because the runnable's cancel override removes
		// it.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
		LivingEntity target = null;
		List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 25);
		// Shuffling first makes the choice uniform among cocooned targets instead of always the
		// first in list order. target stays null if none are cocooned at this moment.
		Collections.shuffle(targets);
		for (LivingEntity entity : targets) {
			if (mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.COCOON_LOCKED) != null) {
				target = entity;
				break;
			}
		}
		World world = mBoss.getWorld();
		Utils.runPlayer(target, player -> {
			player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4]"), ChatColor.translateAlternateColorCodes('&', "&4[&cTargeted for Vicious Feast!&4]"), 10, 40, 10);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] &cYou have been targeted for &4&lVicious Feast! &cYou need to break out of your Cocoon NOW!!"));
		});
		mCharge.launchToPlayer(target);
		// Copied into an effectively final local so the anonymous runnable can read it.
		LivingEntity finalTarget = target;
		BukkitRunnable runnable = new BukkitRunnable() {
			@Override
			public void cancel() {
				super.cancel();
				mBoss.removePotionEffect(PotionEffectType.SLOW);
				mChargeUp.reset();
			}
			int t = 0;
			float pitch = 0.5f;
			@Override
			public void run() {
				if (t % 2 == 0) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3f, pitch);
					world.playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SPAWN, 3f, pitch);
				}
				t++;
				// The pitch rises 0.3 over 21 ticks, from 0.5 to 0.8, and keeps climbing if the
				// bar runs longer.
				pitch += 0.3f / 21;
				// The target's location is re-read every tick, so the red dust follows the target
				// as it moves.
				ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(155, 0, 0), 1.5f), 0.4f, 1.5f, 0.4f, 1f, 5, finalTarget.getLocation().add(0, 1, 0), 40);
				if (mChargeUp.nextTick()) {
					cancel();
				}
			}
		};
		runnable.runTaskTimer(mPlugin, 0, 1);
		// mActiveRunnables is declared by Spell; registering the runnable there lets code outside
		// this class reach it.
		mActiveRunnables.add(runnable);
	}

	@Override
	public int cooldownTicks() {
		return 180;
	}

	@Override
	public boolean priority() {
		return true;
	}

	@Override
	public boolean canRun() {
		// This uses the same 25-block range and cocoon test as run, so run only finds no target if
		// cocoon states change between the two calls.
		for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 25)) {
			if (mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.COCOON_LOCKED) != null) {
				return true;
			}
		}
		return false;
	}

}
