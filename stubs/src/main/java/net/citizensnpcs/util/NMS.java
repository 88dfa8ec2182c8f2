// Stand-in for the Citizens plug-in (net.citizensnpcs.util.NMS): turns an entity's body and head.
package net.citizensnpcs.util;

import org.bukkit.entity.Entity;

public class NMS {
	public static void look(Entity entity, float yaw, float pitch) {
		entity.setRotation(yaw, pitch);
	}
}
