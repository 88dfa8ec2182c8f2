/*
 * Records and replays a scene made of numbered frames and actors, with every position kept
 * relative to a block origin. Recording clears the recorders' later frames and counts down in
 * one-second steps. Then, each tick, it captures the recording actors, replays the others and
 * grows the frame list; ending it starts a playback through play(). mFrames is indexed by frame
 * number minus one, and the JSON keys frames by that position plus one.
 */
package me.Ralvimex.actorsystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorFrame;
import me.Ralvimex.actorsystem.actors.ActorInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Scene {

	public final Core mPlugin;
	public final String mId;
	
	public Player mDirector = null;
	/**
	 * Position i holds frame number i+1; record() reads mFrames.get(frame-1) and appends one frame
	 * per tick past the end.
	 */
	public List<Frame> mFrames = new ArrayList<>();
	/**
	 * Frame.setCameraPosition keeps this list sorted by frame number; loading adds frames in file
	 * order.
	 */
	public List<Frame> mCameraFrames = new ArrayList<>();
	public List<Actor> mActors = new ArrayList<>();
	
	public boolean mPreview = false;
	public Location mOrigin;
	
	public BukkitRunnable mRecordingRunnable = null;
	public SceneRunnable mPlayback = null;
	
	public Scene(Core plugin, String id) {
		mPlugin = plugin;
		mId = id;
	}
	
	public Scene(Core plugin, String id, Player director) {
		this(plugin, id);
		mDirector = director;
		// The origin is the block the director stands in, taken at that block's integer
		// coordinates.
		mOrigin = mDirector.getLocation().getBlock().getLocation();
	}
	
	public Scene(Core plugin, JsonObject json) {
		this(plugin, json.get("id").getAsString());
		mOrigin = Utils.getLocation(json.get("origin").getAsString(), false);
		JsonObject frames = json.get("frames").getAsJsonObject();
		for(Map.Entry<String, JsonElement> entry : frames.entrySet()) {
			Integer number = Integer.parseInt(entry.getKey());
			Frame frame = new Frame(this, number, entry.getValue().getAsJsonObject());
			// A non-null result here only means the frame has a camera offset; the origin just
			// supplies a world.
			if(frame.getCameraPosition(mOrigin) != null) {
				mCameraFrames.add(frame);
			}
			mFrames.add(frame);
		}
		JsonArray actors = json.get("actors").getAsJsonArray();
		for(JsonElement element : actors) {
			new Actor(this, element.getAsJsonObject());
		}
	}
	
	public int actorsWithRecorders() {
		int amt = 0;
		for(Actor actor : mActors) {
			if(actor.mRecorder != null) {
				amt++;
			}
		}
		return amt;
	}
	
	public Location translatePosition(Location position) {
		// The origin's yaw and pitch survive the add, so they are replaced by the offset's; for
		// example, origin (100,64,200) and offset (3,1,-2, yaw 90) give (103,65,198, yaw 90).
		Location loc = mOrigin.clone().add(position);
		loc.setYaw(position.getYaw());
		loc.setPitch(position.getPitch());
		return loc;
	}
	
	public Actor getActor(Player player) {
		for(Actor actor : mActors) {
			if(actor.mRecorder != null
					&& actor.mRecorder.getUniqueId().equals(player.getUniqueId())) {
				return actor;
			}
		}
		return null;
	}

	public Actor getActor(String id) {
		for(Actor actor : mActors) {
			if(actor.mId.equalsIgnoreCase(id)) {
				return actor;
			}
		}
		return null;
	}
	
	public void record(int startingFrame){
		if(mDirector == null) {
			return;
		}
		if(mPlayback != null) {
			mPlayback.cancel();
			mPlayback = null;
		}
		for(Actor actor : mActors){
			if(actor.mRecorder != null){
				// Drops each recorder's frames after startingFrame up to the scene length; a start
				// of 10 with 50 frames removes 11 through 50. It also clears mFirstFrame when that
				// frame is among them.
				for(int i = startingFrame+1; i <= mFrames.size(); i++){
					ActorFrame frame = actor.mFrames.remove(i);
					if(actor.mFirstFrame != null && frame != null && frame.mFrameNumber == actor.mFirstFrame.mFrameNumber) {
						actor.mFirstFrame = null;
					}
				}
			}
		}
		List<ActorInstance> actors = new ArrayList<>();
		for(Actor actor : mActors){
			if(actor.mRecorder == null) {
				ActorInstance actorInstance = new ActorInstance(actor);
				// Frames are numbered from 1, so a start of 0 poses the other actors at frame 1.
				if(startingFrame == 0) {
					actorInstance.playFrame(mOrigin, 1);
				}else actorInstance.playFrame(mOrigin, startingFrame);
				actors.add(actorInstance);
			}
		}
		FormattedMessage.sendMessage(mDirector, MessageFormat.SCENE, ChatColor.GREEN+"Starting recording in 5 seconds...");
		new BukkitRunnable(){
			// t is decremented before use, so the runs every 20 ticks show 5 down to 0, and
			// recording begins on the sixth run, about five seconds after the first.
			int t = 6;
			@Override
			public void run() {
				t--;
				for(Actor actor : mActors) {
					if(actor.mRecorder != null) {
						actor.mRecorder.sendMessage(ChatColor.GREEN+"Recording in "+t+" seconds...");
						// Actors flagged mStartPrevious are moved to their recorded pose at
						// startingFrame on each second of the countdown.
						if(actor.mStartPrevious && actor.mFrames.size() > 0) {
							ActorFrame frame = actor.getFrame(startingFrame);
							if(frame != null) {
								actor.mRecorder.teleport(translatePosition(frame.mPosition));
							}
						}
					}
				}
				if(t <= 0){
					cancel();
					FormattedMessage.sendMessage(mDirector, MessageFormat.SCENE, ChatColor.GREEN+"Recording started.");
					for(Actor actor : mActors){
						if(actor.mRecorder != null){
							actor.mRecorder.sendMessage(ChatColor.GREEN+"Recording started. Look sharp!");
						}
					}
					mRecordingRunnable = new BukkitRunnable(){
						int frame = startingFrame;
						@Override
						public void cancel(){
							super.cancel();
							mRecordingRunnable = null;
							FormattedMessage.sendMessage(mDirector, MessageFormat.SCENE, ChatColor.GREEN+"Recording finished. Playback in 3 seconds...");
							for(Actor actor : mActors){
								if(actor.mRecorder != null){
									actor.mRecorder.sendMessage(ChatColor.GREEN+"Recording finished and save. Beginning playback in 3 seconds...");
								}
							}
							for(ActorInstance actorInstance : actors) {
								actorInstance.despawn();
							}
							mPlayback = play(mOrigin, startingFrame, mDirector, (player) -> {
								mPlayback = null;
							});
						}
						@Override
						public void run(){
							// frame is incremented first, so the first captured frame is
							// startingFrame+1, the first one removed above.
							frame++;
							for(Actor actor : mActors){
								if(actor.mRecorder != null){
									actor.addFrame(mOrigin, frame);
								}
							}
							for(ActorInstance actorInstance : actors) {
								actorInstance.playFrame(mOrigin, frame);
							}
							// Past the end, the scene gains a frame with no message; otherwise the
							// existing frame's message, with & color codes, is shown to the
							// recorders.
							if(frame > mFrames.size()){
								Frame sceneFrame = new Frame(Scene.this, frame);
								mFrames.add(sceneFrame);
							}else{
								Frame sceneFrame = mFrames.get(frame-1);
								if(sceneFrame.mMessage != null){
									for(Actor actor : mActors){
										if(actor.mRecorder != null){
											actor.mRecorder.sendMessage(ChatColor.translateAlternateColorCodes('&', sceneFrame.mMessage));
										}
									}
								}
							}
						}
					};
					mRecordingRunnable.runTaskTimer(mPlugin, 0, 1);
				}
			}
		}.runTaskTimer(mPlugin, 0, 20);
	}
	
	public SceneRunnable play(Location origin, int startingFrame, Player player, SceneFinishAction action) {
		// 60 ticks is three seconds at the nominal 20 ticks per second.
		return play(origin, startingFrame, player, action, 60);
	}
	
	public SceneRunnable play(Location origin, int startingFrame, Player player, SceneFinishAction action, int delay) {
		// Playback begins at the frame after startingFrame, so a start of 0 plays frame 1; every
		// instance is posed there at once and stays in place during the delay.
		startingFrame++;
		SceneRunnable runnable = new SceneRunnable(origin, this, player, startingFrame, action);
		for(ActorInstance actorInstance : runnable.mActors) {
			actorInstance.playFrame(origin, startingFrame);
		}
		runnable.runTaskTimer(mPlugin, delay, 1);
		return runnable;
	}
	
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("id", mId);
		json.addProperty("origin", Utils.serializeLocation(mOrigin));
		JsonObject frames = new JsonObject();
		for(int i = 0; i < mFrames.size(); i++) {
			// Keys come from list position, not from mFrameNumber.
			frames.add(""+(i+1), mFrames.get(i).getAsJsonObject());
		}
		json.add("frames", frames);
		JsonArray actors = new JsonArray();
		for(Actor actor : mActors) {
			actors.add(actor.getAsJsonObject());
		}
		json.add("actors", actors);
		return json;
	}
	
}
