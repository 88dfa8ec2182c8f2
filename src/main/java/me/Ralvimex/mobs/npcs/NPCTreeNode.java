package me.Ralvimex.mobs.npcs;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

/**
 * An NPC in its world's quad tree, at the NPC's location.
 */
public class NPCTreeNode extends QuadTreeValue {

	public final RPGNPC mNPC;

	public NPCTreeNode(RPGNPC npc) {
		super(npc.mLoc);
		mNPC = npc;
	}

	/** A copy with its own NPC and location, so a shard can move it to its world. */
	@Override
	public NPCTreeNode clone() {
		RPGNPC npc = mNPC.clone();
		npc.mLoc = mNPC.mLoc.clone();
		return new NPCTreeNode(npc);
	}

	@Override
	public void destroy() {
		mNPC.remove();
	}
}
