/*
 * A quadtree value at a location that holds the spawner groups placed there. destroy removes their
 * live entities and marks each group invalid, and clone copies every group through
 * RPGSpawnerGroup.clone.
 */
package me.Ralvimex.mobs.spawners;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

import org.bukkit.Location;

public class RPGSpawnerNode extends QuadTreeValue {

	public List<RPGSpawnerGroup> mGroups = new ArrayList<>();
	
	public RPGSpawnerNode(Location center) {
		super(center);
		
	}
	
	@Override
	public void destroy() {
		for (RPGSpawnerGroup group : mGroups) {
			for (SpawnerEntity entity : group.mEntities) {
				if (entity != null && entity.mEntity != null) if (entity.mEntity.isValid()) entity.mEntity.remove();
			}
			group.mEntities = null;
			group.mInvalid = true;
		}
		mGroups.clear();
		// After destroy, mGroups is null, so clone and any loop over the groups expect a node that
		// has not been destroyed.
		mGroups = null;
	}
	
	@Override
	public RPGSpawnerNode clone() {
		RPGSpawnerNode node = new RPGSpawnerNode(getLocation().clone());
		node.mGroups.clear();
		for (RPGSpawnerGroup group : mGroups) {
			node.mGroups.add(group.clone());
		}
		
		return node;
	}
	
}
