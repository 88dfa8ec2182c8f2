// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.models.ModelTreeNode): a placed model
// as a value of the plug-in's quad tree (one tree per world).
package com.playmonumenta.scriptedquests.models;

import org.bukkit.Location;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

public class ModelTreeNode extends QuadTreeValue {
	public final ModelInstance mModel;
	public final boolean mQuestMarkers;

	public ModelTreeNode(Location location, ModelInstance model, boolean questMarkers) {
		super(location);
		mModel = model;
		mQuestMarkers = questMarkers;
	}

	/** A copy not spawned, with its own locations. */
	@Override
	public ModelTreeNode clone() {
		return new ModelTreeNode(getLocation().clone(), new ModelInstance(mModel.getModel(), mModel.mLoc.clone()), mQuestMarkers);
	}

	@Override
	public void destroy() {
		mModel.remove();
	}
}
