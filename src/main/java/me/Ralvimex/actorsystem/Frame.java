/*
 * Holds one numbered step of a scene: an optional chat message and an optional camera pose stored
 * as an offset from the scene origin, so the step can be replayed at another origin. Setting or
 * clearing the camera keeps the owning scene's camera-frame list in step. The JSON form stores the
 * offset as comma-separated x, y, z, yaw and pitch.
 */
package me.Ralvimex.actorsystem;

import com.google.gson.JsonObject;

import java.util.Comparator;

import me.Ralvimex.utils.Utils;

import org.bukkit.Location;

public class Frame {

	public final int mFrameNumber;
	public String mMessage;
	
	public Scene mScene;
	
	private Location mCameraPosition;
	public boolean mCameraTP = false;
	
	public Frame(Scene scene, int frameNumber) {
		mFrameNumber = frameNumber;
		mScene = scene;
	}
	
	public Frame(Scene scene, int frameNumber, JsonObject json) {
		this(scene, frameNumber);
		if(json.has("message")) {
			mMessage = json.get("message").getAsString();
		}
		if(json.has("camera")) {
			// When "camera" is present, "instantTP" must be present too, because its value is read
			// without a check.
			mCameraPosition = Utils.getLocation(json.get("camera").getAsString(), true, scene.mOrigin.getWorld());
			mCameraTP = json.get("instantTP").getAsBoolean();
		}
	}
	
	public void setCameraPosition(Location loc) {
		if(loc == null) {
			mCameraPosition = null;
		}else{
			// Only x, y and z are subtracted, so yaw and pitch stay absolute; for example, origin
			// (100,64,200) and loc (103,65,198) store (3,1,-2).
			mCameraPosition = loc.clone().subtract(mScene.mOrigin);
		}
		if(mCameraPosition == null) {
			mScene.mCameraFrames.remove(this);
		}else{
			if(!mScene.mCameraFrames.contains(this)) {
				mScene.mCameraFrames.add(this);
				// Adding the frame once and then sorting keeps mCameraFrames in frame-number order
				// whatever order frames are edited in.
				mScene.mCameraFrames.sort(Comparator.comparingInt(o -> o.mFrameNumber));
			}
		}
	}
	
	public Location getCameraPosition(Location origin) {
		if(mCameraPosition != null) {
			Location loc = mCameraPosition.clone();
			// The world is taken from the given origin, so one stored offset can be replayed in
			// any world.
			loc.setWorld(origin.getWorld());
			return loc.add(origin);
		}
		return null;
	}
	
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		if(mMessage != null) json.addProperty("message", mMessage);
		if(mCameraPosition != null) {
			json.addProperty("camera", mCameraPosition.getX()+","+mCameraPosition.getY()+","+mCameraPosition.getZ()+","+mCameraPosition.getYaw()+","+mCameraPosition.getPitch());
			json.addProperty("instantTP", mCameraTP);
		}
		return json;
	}
	
}
