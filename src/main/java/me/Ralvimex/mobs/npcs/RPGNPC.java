/*
 * Holds one NPC's configuration and, once spawned, its living entity plus four invisible marker
 * armor stands. Those stands are a name line, a sub-name line, and accept and turn-in markers, all
 * placed above the entity's height. spawn creates these entities and starts a per-tick task that
 * spins and bobs both markers. remove deletes them and cancels the task. mSpawned tells the
 * manager whether spawn still has to run.
 */
package me.Ralvimex.mobs.npcs;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGNPC {
	public final String mName;
	public final String mSubName;

	public final EntityType mEntityType;

	public final String mSQName;

	public NPCType mNPCType;
	public Villager.Profession mProfession = Villager.Profession.NONE;
	public String mTradeId;
	public String mMessage;
	public Location mLoc;

	/* Custom skin data */
	public String mSkinData;
	public String mSkinSignature;

	public RPGMob mMob;

	public LivingEntity mEntity;
	public ArmorStand mNameStand;
	public ArmorStand mSubNameStand;

	public ArmorStand mQuestAcceptStand;
	public ArmorStand mQuestTurninStand;

	/**
	 * Non-null after a spawn, which spawn uses as the sign that old entities must be removed
	 * first.
	 */
	public BukkitRunnable mRunnable = null;

	public boolean mSpawned = false;

	public RPGNPC(String name, String subName, String sqName, EntityType entityType) {
		mName = name;
		mSubName = subName;
		mSQName = sqName;
		mEntityType = entityType;
	}

	/**
	 * The stands and the task are removed only when an entity exists; every spawn creates all of
	 * them together.
	 */
	public void remove() {
		if(mEntity != null) {
			mEntity.remove();
			mNameStand.remove();
			mSubNameStand.remove();
			mQuestAcceptStand.remove();
			mQuestTurninStand.remove();
			mRunnable.cancel();
		}
		mSpawned = false;
	}

	public void spawn(Core plugin) {
		// Removing first means a second spawn replaces the earlier entity and stands instead of
		// leaving copies behind.
		if(mRunnable != null) {
			remove();
			mRunnable = null;
		}

		if(mMob != null) {
			mEntity = mMob.spawnNPC(mLoc);
		} else {
			mEntity = (LivingEntity)mLoc.getWorld().spawnEntity(mLoc, mEntityType);
		}
		if(mEntity instanceof Villager) {
			Villager v = (Villager)mEntity;
			v.setVillagerType(Villager.Type.PLAINS);
			v.setProfession(mProfession);
		}

		mEntity.setRemoveWhenFarAway(false);
		mEntity.setCollidable(false);
		mEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0);
		mEntity.setInvulnerable(true);
		// Every entity this class spawns, stands included, carries the same scoreboard tag.
		mEntity.addScoreboardTag("RemoveOnEnableTag");

		// Stand heights are measured from the entity's height: the name at +0.25 sits above the
		// sub-name at +0, and both markers share +0.15.
		mNameStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight() + 0.25, 0), ArmorStand.class, stand -> {
			stand.setCustomName(org.bukkit.ChatColor.translateAlternateColorCodes('&', mName));
			stand.setCustomNameVisible(true);
			stand.setMarker(true);
			stand.setInvulnerable(true);
			stand.setVisible(false);
			stand.setGravity(false);
			stand.setRemoveWhenFarAway(true);
			stand.addScoreboardTag("RemoveOnEnableTag");
		});

		mSubNameStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight(), 0), ArmorStand.class, stand -> {
			stand.setCustomName(org.bukkit.ChatColor.translateAlternateColorCodes('&', mSubName));
			stand.setCustomNameVisible(true);
			stand.setMarker(true);
			stand.setInvulnerable(true);
			stand.setVisible(false);
			stand.setGravity(false);
			stand.setRemoveWhenFarAway(true);
			stand.addScoreboardTag("RemoveOnEnableTag");
		});

		mQuestAcceptStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight() + 0.15, 0), ArmorStand.class, stand -> {
			stand.setSilent(true);
			stand.getEquipment().setHelmet(new ItemStack(Material.GOLD_BLOCK));
			stand.setMarker(true);
			stand.setInvulnerable(true);
			stand.setVisible(false);
			stand.setGravity(false);
			stand.setSmall(true);
			stand.setRemoveWhenFarAway(true);
			stand.addScoreboardTag("RemoveOnEnableTag");
		});

		mQuestTurninStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight() + 0.15, 0), ArmorStand.class, stand -> {
			stand.setSilent(true);
			ItemStack item = new ItemStack(Material.DIAMOND_BLOCK);
			item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
			stand.getEquipment().setHelmet(item);
			stand.setMarker(true);
			stand.setInvulnerable(true);
			stand.setVisible(false);
			stand.setGravity(false);
			stand.setSmall(true);
			stand.setRemoveWhenFarAway(true);
			stand.addScoreboardTag("RemoveOnEnableTag");
		});

		/* Spin and bob the quest markers */
		mRunnable = new BukkitRunnable() {
			int rotation = 0;
			double y = 0.5;

			@Override
			public void run() {
				// Each tick adds 5 degrees of yaw and moves the markers by sin(y)*0.015 as y grows
				// by 0.0725. One bob cycle therefore takes about 87 ticks and drifts roughly 0.2
				// blocks each way.
				rotation += 5;
				Location loc = mQuestAcceptStand.getLocation();
				loc.setYaw(rotation);
				loc.add(0, Math.sin(y) * 0.015, 0);
				mQuestAcceptStand.teleport(loc);
				loc = mQuestTurninStand.getLocation();
				loc.setYaw(rotation);
				loc.add(0, Math.sin(y) * 0.015, 0);
				mQuestTurninStand.teleport(loc);
				y += 0.0725;
			}
		};
		mRunnable.runTaskTimer(plugin, 0, 1);

		// The entity carries this object under "NPCMetakey", so code holding only the entity can
		// find its RPGNPC.
		mEntity.setMetadata("NPCMetakey", new FixedMetadataValue(plugin, this));

		mSpawned = true;
	}

	@Override
	public RPGNPC clone() {
		RPGNPC clone = new RPGNPC(mName, mSubName, mSQName, mEntityType);

		clone.mNPCType = mNPCType;
		clone.mProfession = mProfession;
		clone.mTradeId = mTradeId;
		clone.mMessage = mMessage;
		clone.mLoc = mLoc;

		clone.mMob = mMob;

		return clone;
	}
}
