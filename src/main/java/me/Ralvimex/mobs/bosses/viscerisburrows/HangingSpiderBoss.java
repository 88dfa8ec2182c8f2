/*
 * Keeps the boss hanging from the ceiling on a drawn thread and fires web bolts. The constructor
 * climbs from the spawn point to the first solid block to set the hook, teleports the boss there
 * and turns off its gravity. A per-tick runnable nudges the boss along the direction from
 * mHangPoint and redraws a chain of invisible, wool-headed armor stands from the boss to the hook.
 * Cancelling the runnable restores gravity and removes the strand; this happens when the boss dies
 * or becomes invalid, on unload, or on death(). The single spell fires a bolt on every tenth run.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseBolt;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HangingSpiderBoss extends BossAbilityGroup {

	public static final String identityTag = "boss_hangingspider";
	public static final int detectionRange = 110;

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private Location mHangPoint;
	private Location mHook;
	private BukkitRunnable mRunnable = null;

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new HangingSpiderBoss(plugin, boss);
	}

	public HangingSpiderBoss(Core plugin, LivingEntity boss) {
		mBoss = boss;
		mPlugin = plugin;
		mData = plugin.mEntityManager.getEntityData(mBoss);
		// Each getLocation call returns a new Location, so moving mHook below leaves mHangPoint at
		// the spawn point.
		mHangPoint = mBoss.getLocation();
		mHook = mBoss.getLocation();
		// Steps up 0.5 at a time, at most 50 times (25 blocks), while the block is not solid; once
		// it reaches a solid block, the remaining iterations do nothing. Stepping back 0.5 puts
		// the hook just under that block. With no solid block in range, the hook ends 24.5 blocks
		// up.
		for (int i = 0; i < 50; i++) {
			if (!mHook.getBlock().getType().isSolid()) {
				mHook.add(0D, 0.5, 0D);
			}
		}
		mHook.subtract(0D, 0.5, 0D);
		mBoss.teleport(mHook);
		World world = mBoss.getWorld();

		mBoss.setGravity(false);
		mRunnable = new BukkitRunnable() {

			// The segment for step i sits at index i-1, and segments are reused each tick by
			// teleporting them.
			List<ArmorStand> stands = new ArrayList<>();

			private ArmorStand createStrand(Location loc) {
				return loc.getWorld().spawn(loc, ArmorStand.class, entity -> {
					entity.setInvulnerable(true);
					entity.setVisible(false);
					entity.setMarker(true);
					entity.setSmall(true);
					entity.setSilent(true);
					entity.setGravity(false);
					entity.getEquipment().setHelmet(new ItemStack(Material.WHITE_WOOL));
					entity.addScoreboardTag("RemoveOnEnableTag");
				});
			}
			
			@Override
			public void cancel() {
				// Clearing mRunnable keeps unload and death from cancelling again.
				super.cancel();
				mRunnable = null;
				mBoss.setGravity(true);
				for (ArmorStand stand : stands) {
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 6, stand.getLocation(), 40);
					stand.remove();
				}
				stands.clear();
				world.playSound(mBoss.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1.5f, 0.85f);
				world.playSound(mBoss.getLocation(), Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.5f, 2f);
			}
			
			@Override
			public void run() {
				if (!mBoss.isDead() && mBoss.isValid()) {
					Vector velocity = mBoss.getVelocity();
					Vector dir = Utils.getDirectionTo(mHangPoint, mBoss.getLocation(), false);
					// The pull is capped at 0.1 per tick and the total speed at 0.6, e.g. a pull
					// of length 2 becomes 0.1.
					if (dir.length() > 0.1) {
						dir = dir.normalize().multiply(0.1);
					}
					velocity.add(dir);
					if (velocity.length() > 0.6) {
						velocity = velocity.normalize().multiply(0.6);
					}
					mBoss.setVelocity(velocity);
					Location loc = mBoss.getLocation();
					// Segments are placed every 0.5 blocks toward the hook, up to 99 segments
					// (about 49.5 blocks).
					dir = Utils.getDirectionTo(mHook, mBoss.getLocation()).multiply(0.5);
					for (int i = 1; i < 100; i++) {
						Location prevLoc = loc.clone();
						loc.add(dir);
						try {
							// A non-finite position, such as one from a zero-length direction,
							// throws here and is replaced by the previous point.
							loc.checkFinite();
						} catch (Exception e) {
							loc = prevLoc;
						}
						if (stands.size() < i) {
							ArmorStand stand = createStrand(loc);
							stands.add(stand);
						} else {
							ArmorStand stand = stands.get(i - 1);
							stand.teleport(loc);
						}
						// Close to the hook, the stand at index i-1 and every stand after it are
						// removed, so the strand shrinks as the boss nears the hook.
						if (loc.distance(mHook) < 0.8) {
							while (stands.size() >= i) {
								ArmorStand stand = stands.get(i - 1);
								stand.remove();
								stands.remove(stand);
							}
							break;
						}
					}
				} else {
					this.cancel();
				}
			}
			
		};
		// Runs every tick, starting at once.
		mRunnable.runTaskTimer(mPlugin, 0, 1);

		Spell hang = new Spell() {

			// Countdown: after a bolt, t is 45. Each run takes off 5 until t reaches 0, so a bolt
			// fires on every tenth run.
			int t = 0;

			@Override
			public void run() {
				if (t <= 0) {
					// The callbacks, by their parameters, give per-tick charge effects (with
					// sounds on tick 1), launch effects, trail effects at each location, and the
					// hit handler.
					new SpellBaseBolt(plugin, mBoss, 20, 30, 1.35D, 32D, 0.65D, true, true, (e, tick) -> {
						if (tick == 1) {
							world.playSound(mBoss.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.8f);
							world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_STEP, 1.5f, 0.75f);
						}
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 10,
								mBoss.getLocation(), 40);
					}, (e) -> {
						Location loc = mBoss.getLocation();
						world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.5f, 1f);
						world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.5f, 1.5f);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.175f, 20, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 30,
								loc, 40);
						ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, loc, 40);
					}, (loc) -> {
						ParticleEffect.CLOUD.display(mBoss, 0f, 0f, 0f, 0f, 1, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.2f, 0.2f, 0.2f, 0.05f, 5, loc,
								40);
					}, (e, loc, blocked) -> {
						ParticleEffect.EXPLOSION_NORMAL.display(0, 0, 0, 0.2f, 20, loc, 40);
						ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, loc, 40);
						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 1f);
						world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.5f, 1.4f);
						world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.5f, 0.8f);
						// Only an unblocked hit marks the target, deals ability damage and applies
						// KnockAway from the boss with speed -1.3.
						if (!blocked) {
							MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
							mData.abilityDamage(new DamageInfo().target(e).multipliers(1D, 0D));
							Utils.KnockAway(mBoss.getLocation(), e, -1.3f, 0.2f);
						}
					}).run();
					t = 45;
				} else {
					t -= 5;
				}
			}

			@Override
			public int cooldownTicks() {
				return 0;
			}

		};
		List<Spell> spells = Arrays.asList(hang);
		super.constructBoss(plugin, identityTag, mBoss, null, spells, detectionRange, null);
	}

	@Override
	public void unload() {
		super.unload();
		if (mRunnable != null) {
			mRunnable.cancel();
		}
	}

	@Override
	public void death() {
		if (mRunnable != null) {
			mRunnable.cancel();
		}
	}

}
