/*
 * Stores one actor's state at a single frame: its offset from the scene origin, action flags,
 * optional equipment and effects. The JSON constructor and getAsJsonObject mirror each other, with
 * flags written only when true and read as true whenever their key is present.
 */
package me.Ralvimex.actorsystem.actors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTContainer;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ActorFrame {
	
	public final Actor mActor;
	
	public int mFrameNumber;
	public Location mPosition;
	public boolean mHandSwing = false;
	public boolean mHurtEffect = false; 
	public boolean mDied = false;
	public boolean mSneaking = false;
	public boolean mSleep = false;
	
	public List<ActorEffects> mEffects = new ArrayList<>();
	
	public ItemStack[] mEquipment = null; 
	
	public ActorFrame(int frameNumber, Actor actor) {
		mFrameNumber = frameNumber;
		mActor = actor;
	}
	
	public ActorFrame(int frameNumber, Actor actor, JsonObject json) {
		this(frameNumber, actor);
		
		// Reads the comma-joined x,y,z,yaw,pitch string that getAsJsonObject writes, placed in the
		// scene origin's world.
		mPosition = Utils.getLocation(json.get("position").getAsString(), true, actor.mScene.mOrigin.getWorld());
		
		// Only key presence matters, not its value, matching the writer which emits these keys
		// only when true.
		if (json.has("handSwing")) mHandSwing = true;
		if (json.has("hurtEffect")) mHurtEffect = true;
		if (json.has("died")) mDied = true;
		if (json.has("sneaking")) mSneaking = true;
		if (json.has("sleep")) mSleep = true;
		
		if (json.has("equipment")) {
			// Slots start as air, so an entry whose NBT lacks an "item" key leaves that slot
			// empty; array index maps directly to slot index.
			mEquipment = new ItemStack[] {new ItemStack(Material.AIR), new ItemStack(Material.AIR), new ItemStack(Material.AIR),
					new ItemStack(Material.AIR), new ItemStack(Material.AIR), new ItemStack(Material.AIR)};
			JsonArray equipment = json.get("equipment").getAsJsonArray();
			for (int i = 0; i < equipment.size(); i++) {
				JsonElement element = equipment.get(i);
				
				NBTContainer container = new NBTContainer(element.getAsString());
				if (container.hasKey("item")) {
					ItemStack item = container.getItemStack("item");
					mEquipment[i] = item;
				}
			}
		}
		
		if (json.has("effects")) {
			JsonArray effects = json.get("effects").getAsJsonArray();
			for (JsonElement element : effects.getAsJsonArray()) {
				mEffects.add(new ActorEffects(element.getAsJsonObject()));
			}
		}
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		
		// Stored as the offset, not a world location.
		json.addProperty("position", mPosition.getX() + "," + mPosition.getY() + "," + mPosition.getZ() + "," + mPosition.getYaw() + "," + mPosition.getPitch());
		if (mHandSwing) json.addProperty("handSwing", true);
		if (mHurtEffect) json.addProperty("hurtEffect", true);
		if (mDied) json.addProperty("died", true);
		if (mSneaking) json.addProperty("sneaking", true);
		if (mSleep) json.addProperty("sleep", true);
		if (mEquipment != null) {
			JsonArray equipment = new JsonArray();

			// Each item is wrapped under the "item" key of an NBT compound and kept as that
			// compound's string form, which the constructor parses back.
			for (ItemStack equip : mEquipment) {
				NBTContainer container = new NBTContainer();
				container.setItemStack("item", equip);
				equipment.add(container.toString());
			}
			json.add("equipment", equipment);
		}
		
		// Omitted when empty, so a frame without effects reloads with an empty list.
		if (mEffects.size() > 0) {
			JsonArray effects = new JsonArray();
			for (ActorEffects effect : mEffects) {
				effects.add(effect.getAsJsonObject());
			}
			json.add("effects", effects);
		}
		
		return json;
	}

}
