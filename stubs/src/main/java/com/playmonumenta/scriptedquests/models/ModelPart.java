// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.models.ModelPart): one armour stand of
// a model. Its template stand stands in the world at the model's template centre plus the part's offset;
// copies of it make up each spawned model. JSON: {"offset": [dx,dy,dz], "yaw"?, "helmet"? (material), "small"?,
// "visible"?}.
package com.playmonumenta.scriptedquests.models;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ModelPart {
	/** The template stand. */
	public final ArmorStand mStand;
	private final Location mCenter;

	public ModelPart(Location center, JsonObject json) {
		mCenter = center;
		JsonArray offset = json.get("offset").getAsJsonArray();
		Location at = center.clone().add(offset.get(0).getAsDouble(), offset.get(1).getAsDouble(), offset.get(2).getAsDouble());
		at.setYaw(json.has("yaw") ? json.get("yaw").getAsFloat() : 0);
		at.setPitch(0);
		mStand = center.getWorld().spawn(at, ArmorStand.class, stand -> {
			stand.setGravity(false);
			stand.setMarker(true);
			stand.setInvulnerable(true);
			stand.setVisible(json.has("visible") && json.get("visible").getAsBoolean());
			stand.setSmall(json.has("small") && json.get("small").getAsBoolean());
			if (json.has("helmet")) {
				stand.getEquipment().setHelmet(new ItemStack(Material.valueOf(json.get("helmet").getAsString())));
			}
			stand.addScoreboardTag("ScriptedQuestsModelTemplate");
		});
	}

	/** Where the part stands from the model's centre (yaw 0). */
	public Location getCenterOffset() {
		return mStand.getLocation().subtract(mCenter.getX(), mCenter.getY(), mCenter.getZ());
	}

	/** Makes the stand look like this part, turned by yaw degrees more than the template. */
	public void cloneIntoStand(ArmorStand stand, float yaw) {
		stand.setGravity(false);
		stand.setInvulnerable(true);
		stand.setVisible(mStand.isVisible());
		stand.setSmall(mStand.isSmall());
		ItemStack helmet = mStand.getEquipment().getHelmet();
		stand.getEquipment().setHelmet(helmet == null ? null : helmet.clone());
		stand.setRotation(mStand.getLocation().getYaw() + yaw, 0);
	}
}
