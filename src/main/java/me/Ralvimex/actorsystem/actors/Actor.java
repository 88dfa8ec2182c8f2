/*
 * Holds one recorded performer of a scene as a map from frame number to ActorFrame. The map is
 * filled live from an assigned recording player through addFrame, or rebuilt from JSON, and
 * getAsJsonObject writes it back in the same shape. Only the lowest-numbered frame carries an
 * equipment snapshot, and getFrame lets playback read any frame number by falling back to the most
 * recent recorded one.
 */
package me.Ralvimex.actorsystem.actors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class Actor {
	
	public final String mId;
	public final Scene mScene;
	
	public ActorFrame mFirstFrame = null; 
	public Map<Integer, ActorFrame> mFrames = new HashMap<>();
	
	public Player mRecorder;
	
	public boolean mStartPrevious = true;
	
	public boolean mCopyViewer = false;
	
	public EntityType mEntityType = EntityType.PLAYER;
	
	public String mSkinData;
	public String mSkinSignature;
	
	public boolean mStepSound;
	public double mStepDist = 0.75;
	
	public boolean mHandSwung = false;
	
	public ActorVelocity[] mVelocity = new ActorVelocity[9];
	
	public Actor(String id, Scene scene) {
		mId = id;
		mScene = scene;
		// Registration happens in this constructor, so JSON-loaded actors join the scene's list
		// too, and each construction adds another entry.
		mScene.mActors.add(this);
	}
	
	public Actor(Scene scene, JsonObject json) {
		this(json.get("id").getAsString(), scene);
		mCopyViewer = json.get("copyViewer").getAsBoolean();
		
		if (json.has("skinData")) {
			mSkinData = json.get("skinData").getAsString();
			mSkinSignature = json.get("skinSignature").getAsString();
		}
		
		JsonObject frames = json.get("frames").getAsJsonObject();
		
		// The lowest key is tracked by hand because JSON entry order is not numeric; with an empty
		// frames object it stays null, and the HashMap lookup below then leaves mFirstFrame null.
		Integer first = null;
		for (Map.Entry<String, JsonElement> entry : frames.entrySet()) {
			int frameNumber = Integer.parseInt(entry.getKey());
			if (first == null || frameNumber < first) {
				first = frameNumber;
			}
			mFrames.put(frameNumber, new ActorFrame(frameNumber, this, entry.getValue().getAsJsonObject()));
		}
		
		mFirstFrame = mFrames.get(first);
	}
	
	public void assignPlayer(Player player) {
		mRecorder = player;
		FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "You have been assigned to the " + ChatColor.GREEN + mId + ChatColor.DARK_GREEN + " Actor.");
	}
	
	public void removePlayer() {
		if (mRecorder != null) {
			FormattedMessage.sendMessage(mRecorder, MessageFormat.SCENE, ChatColor.DARK_RED + "Deassigned from the " + ChatColor.RED + mId + ChatColor.DARK_RED + " Actor.");
			mRecorder = null;
		}
	}
	
	/**
	 * Does nothing without an assigned recorder; the stored position is the recorder's offset from
	 * origin, e.g. recorder at (105, 64, 210) and origin at (100, 60, 200) give (5, 4, 10),
	 * keeping the recorder's yaw and pitch.
	 */
	public void addFrame(Location origin, int frameNumber) {
		if (mRecorder == null) return;
		ActorFrame frame = new ActorFrame(frameNumber, this);
		frame.mPosition = mRecorder.getLocation().subtract(origin);
		frame.mHandSwing = mHandSwung;
		// Cleared once consumed so a single swing lands in exactly one frame.
		mHandSwung = false;
		mFrames.put(frameNumber, frame);
		
		// Only the first recorded frame snapshots gear, in slot order boots, leggings, chestplate,
		// helmet, main hand, off hand.
		if (mFirstFrame == null) {
			mFirstFrame = frame;
			frame.mEquipment = new ItemStack[] {new ItemStack(Material.AIR), new ItemStack(Material.AIR), new ItemStack(Material.AIR),
					new ItemStack(Material.AIR), new ItemStack(Material.AIR), new ItemStack(Material.AIR)};
			
			EntityEquipment equipment = mRecorder.getEquipment();
			frame.mEquipment[0] = equipment.getBoots();
			frame.mEquipment[1] = equipment.getLeggings();
			frame.mEquipment[2] = equipment.getChestplate();
			frame.mEquipment[3] = equipment.getHelmet();
			frame.mEquipment[4] = equipment.getItemInMainHand();
			frame.mEquipment[5] = equipment.getItemInOffHand();
		}
	}
	
	/**
	 * Returns the exact frame if recorded, else scans downward to frame 0; with frames 1 and 5
	 * recorded, getFrame(3) yields frame 1, and null comes back if nothing exists at or below.
	 */
	public ActorFrame getFrame(int frame) {
		ActorFrame actorFrame = mFrames.get(frame);
		if (actorFrame == null) {
			for (int i = frame - 1; i >= 0; i--) {
				actorFrame = mFrames.get(i);
				if (actorFrame != null) return actorFrame;
			}
		}
		return actorFrame;
	}

	/**
	 * Yaw and pitch come from the stored offset rather than the origin, so the actor faces as
	 * recorded wherever the scene is placed.
	 */
	public Location getLocation(Location origin, Location position) {
		Location loc = origin.clone().add(position);
		loc.setYaw(position.getYaw());
		loc.setPitch(position.getPitch());
		return loc;
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("id", mId);
		json.addProperty("copyViewer", mCopyViewer);
		
		if (mSkinData != null && mSkinSignature != null) {
			json.addProperty("skinData", mSkinData);
			json.addProperty("skinSignature", mSkinSignature);
		}
		
		JsonObject frames = new JsonObject();
		
		// Keys are written as strings in HashMap order, and the JSON constructor parses them back
		// to ints.
		for (Integer frameNumber : mFrames.keySet()) {
			ActorFrame frame = mFrames.get(frameNumber);
			frames.add(Integer.toString(frameNumber), frame.getAsJsonObject());
		}
		
		json.add("frames", frames);
		
		return json;
	}

}
