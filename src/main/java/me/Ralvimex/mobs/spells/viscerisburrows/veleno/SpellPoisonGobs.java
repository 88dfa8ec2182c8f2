/*
 * Boss spell that charges up while the boss is slowed, then lobs poison gobs at up to three nearby
 * targets: first the boss's current target (or a random one), then up to two more spaced 10 ticks
 * apart. Each launch draws a rising arc and, 20 ticks later, starts a PoisonGobFall, which leads
 * on to PoisonGobDescent and PoisonGobPool. Those helpers read this class's package-private
 * fields. A separate delayed task keeps mRunnable non-null to block recasting.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellPoisonGobs extends Spell {

	/**
	 * Stays non-null from the cast until 400 ticks later (600 in phase 2). canRun refuses while it
	 * is set, a lockout separate from the 200-tick cooldown.
	 */
	private BukkitRunnable mRunnable = null;

	Core mPlugin;
	LivingEntity mBoss;
	EntityData mData;
	private ChargeUpManager mChargeUp;
	boolean mPhase2;
	RPGMob mMob;
	
	public SpellPoisonGobs(Core plugin, LivingEntity boss, EntityData data) {
		this.mPlugin = plugin;
		this.mBoss = boss;
		this.mData = data;
		this.mChargeUp = new ChargeUpManager(this.mBoss, 40, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + "Venom Gobs...", BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
		// Phase is fixed once here from the health fraction; for example, 300 of 1000 health gives
		// 0.3, which counts as phase 2. It does not change later in this instance.
		this.mPhase2 = this.mBoss.getHealth() / this.mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= 0.3;
		// The lookup result may be null, and PoisonGobDescent skips the spawn in that case.
		this.mMob = this.mPlugin.mMobManager.getMob("venom_recluse");
	}
	
	
	private void launch(LivingEntity target) {
		// Gobs queued before the boss died or became invalid stop here instead of launching.
		if (this.mBoss.isDead() || !this.mBoss.isValid()) return;
		World world = this.mBoss.getWorld();
		Location loc = mBoss.getLocation();
		world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 3.0f, 0.6f);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 3.0f, 0.85f);
		world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 3.0f, 1.4f);
		ParticleEffect.SMOKE_NORMAL.display(this.mBoss, 0.1f, 0.1f, 0.1f, 0.2f, 40, loc, 40);
		ParticleEffect.ITEM_CRACK.display(this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.1f, 0.1f, 0.1f, 0.175f, 55, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(this.mBoss, 0, 0, 0, 0.125f, 35, loc, 40);
		Utils.runPlayer(target, player -> player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"),
                ChatColor.translateAlternateColorCodes('&', "&a[&2Poison Gob inbound!&a]"), 10, 40, 10));
		// Visual arc of the gob leaving the boss
		new BukkitRunnable() {
			int t = 0;
			// The horizontal part is scaled to 0.66 and the vertical part set to 1. Two steps per
			// tick for 15 ticks move the arc 30 blocks up and 19.8 blocks sideways.
			Vector dir = Utils.getDirectionTo(target.getLocation(), SpellPoisonGobs.this.mBoss.getLocation()).setY(0).normalize().multiply(0.66).setY(1);
			Location loc = SpellPoisonGobs.this.mBoss.getLocation().add(0, 1, 0);
			@Override
			public void run() {
				++t;
				for (int i = 0; i < 2; ++i) {
					loc.add(dir);
					ParticleEffect.SMOKE_NORMAL.display(SpellPoisonGobs.this.mBoss, 0.5f, 0.5f, 0.5f, 0.1f, 15, loc, 40);
					ParticleEffect.ITEM_CRACK.display(SpellPoisonGobs.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.5f, 0.5f, 0.5f, 0.1f, 12, loc, 40);
					ParticleEffect.REDSTONE.display(SpellPoisonGobs.this.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.6f, 0.6f, 0.6f, 1, 15, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(SpellPoisonGobs.this.mBoss, 0.5f, 0.5f, 0.5f, 0, 15, loc, 40);
				}
				if (t >= 15) {
					cancel();
				}
			}
		}.runTaskTimer(this.mPlugin, 0, 1);
		// The 20-tick delay lets the 15-tick arc finish before the fall begins.
		new PoisonGobFall(this, target).runTaskLater(this.mPlugin, 20);
	}
	
	@Override
	public void run() {
		this.mRunnable = new BukkitRunnable() {

			@Override
			public void run() {
				SpellPoisonGobs.this.mRunnable = null;
			}
			
		};
		final World world = this.mBoss.getWorld();
		this.mRunnable.runTaskLater(this.mPlugin, this.mPhase2 ? 600 : 400);
		// Slowness for 19980 ticks at amplifier 100 pins the boss while charging; it is removed by
		// the follow-up task rather than by expiry.
		this.mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
		final List<LivingEntity> targets = Utils.targetsInRange(this.mBoss, this.mBoss.getLocation(), 40);
		// Shuffling makes both the fallback first target and the follow-up order random.
		Collections.shuffle(targets);
		new BukkitRunnable() {
			int t = 0;
			float pitch = 0.5f;
			@Override
			public void run() {
				if (this.t % 2 == 0) {
					world.playSound(SpellPoisonGobs.this.mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 3.0f, pitch);
				}
				++this.t;
				pitch += 0.025f;
				ParticleEffect.REDSTONE.display(SpellPoisonGobs.this.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.4f, 0.3f, 0.4f, 1, 5, SpellPoisonGobs.this.mBoss.getLocation(), 40);
				if (SpellPoisonGobs.this.mChargeUp.nextTick()) {
					cancel();
					SpellPoisonGobs.this.mChargeUp.reset();
					// The cast requires the boss to be a Creature; any other entity type throws
					// here.
					Creature c = (Creature) SpellPoisonGobs.this.mBoss;
					LivingEntity target = c.getTarget();
					if (target != null) {
						launch(target);
						// Removing the boss's target keeps the follow-ups from aiming at it again.
						targets.remove(target);
					} else {
						launch(targets.get(0));
					}
					// Up to two follow-up gobs at other targets
					new BukkitRunnable() {
						int t = 0;
						int launches = 0;
						@Override
						public void run() {
							// Stops once the list runs out, so with fewer than two remaining
							// targets fewer follow-ups fire, and slowness is still lifted.
							if (this.t >= targets.size()) {
								cancel();
								SpellPoisonGobs.this.mBoss.removePotionEffect(PotionEffectType.SLOW);
								return;
							}
							LivingEntity target = targets.get(this.t);
							launch(target);
							++this.launches;
							++this.t;
							if (this.launches >= 2) {
								SpellPoisonGobs.this.mBoss.removePotionEffect(PotionEffectType.SLOW);
								cancel();
							}
						}
					}.runTaskTimer(SpellPoisonGobs.this.mPlugin, 10, 10);
				}
			}
		}.runTaskTimer(this.mPlugin, 0, 1);
	}
	@Override
	public int cooldownTicks() {
		return 200;
	}

	@Override
	public boolean canRun() {
		// Casting also needs at least one target within 20 blocks, although run later gathers
		// targets from 40 blocks.
		return this.mRunnable == null && Utils.targetsInRange(this.mBoss, this.mBoss.getLocation(), 20).size() > 0;
	}
}
