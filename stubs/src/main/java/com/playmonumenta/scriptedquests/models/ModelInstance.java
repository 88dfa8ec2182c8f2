// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.models.ModelInstance): one placed copy
// of a model. toggle() spawns its stands (and two quest marker stands above it) or removes them, starting the
// respawn cooldown; each stand carries the metadata "ScriptedQuestsPartModelMetakey" = this instance.
package com.playmonumenta.scriptedquests.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.metadata.FixedMetadataValue;

import com.playmonumenta.scriptedquests.Plugin;

public class ModelInstance {
	public static final String METAKEY = "ScriptedQuestsPartModelMetakey";

	private final Model mModel;
	public final Location mLoc;
	public final List<ArmorStand> mStands = new ArrayList<>();
	public ArmorStand mQuestAcceptStand = null;
	public ArmorStand mQuestTurninStand = null;
	/** Ticks until a removed model may come back. */
	public double mCDTicks = 0;

	public ModelInstance(Model model, Location loc) {
		mModel = model;
		mLoc = loc;
	}

	public Model getModel() {
		return mModel;
	}

	/** Spawns the model if it is not spawned, else removes it and starts the respawn cooldown. */
	public void toggle() {
		if (mStands.isEmpty()) {
			spawn();
		} else {
			remove();
			mCDTicks = mModel.mRespawnTicks;
		}
	}

	private void spawn() {
		double yaw = mLoc.getYaw() + mModel.mRotation;
		double rad = Math.toRadians(yaw);
		for (ModelPart part : mModel.getModelParts()) {
			Location offset = part.getCenterOffset();
			double x = offset.getX() * Math.cos(rad) - offset.getZ() * Math.sin(rad);
			double z = offset.getX() * Math.sin(rad) + offset.getZ() * Math.cos(rad);
			Location at = mLoc.clone().add(x, offset.getY(), z);
			mStands.add(spawnStand(at, stand -> part.cloneIntoStand(stand, (float) yaw)));
		}
		Location top = mLoc.clone().add(0, mModel.getHeight() + 0.25, 0);
		mQuestAcceptStand = spawnStand(top, stand -> marker(stand, ChatColor.GOLD + "" + ChatColor.BOLD + "!"));
		mQuestTurninStand = spawnStand(top, stand -> marker(stand, ChatColor.GOLD + "" + ChatColor.BOLD + "?"));
	}

	private ArmorStand spawnStand(Location at, java.util.function.Consumer<ArmorStand> setup) {
		return at.getWorld().spawn(at, ArmorStand.class, stand -> {
			setup.accept(stand);
			stand.setMarker(true);
			stand.setMetadata(METAKEY, new FixedMetadataValue(Plugin.getInstance(), this));
		});
	}

	private static void marker(ArmorStand stand, String name) {
		stand.setGravity(false);
		stand.setInvulnerable(true);
		stand.setVisible(false);
		stand.setCustomName(name);
		stand.setCustomNameVisible(true);
	}

	/** Removes the spawned stands (no cooldown). */
	public void remove() {
		for (ArmorStand stand : mStands) {
			stand.remove();
		}
		mStands.clear();
		if (mQuestAcceptStand != null) {
			mQuestAcceptStand.remove();
			mQuestTurninStand.remove();
			mQuestAcceptStand = null;
			mQuestTurninStand = null;
		}
	}
}
