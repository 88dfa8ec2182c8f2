package me.Ralvimex.actorsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorInstance;
import me.Ralvimex.packets.WrapperPlayServerEntityTeleport;
import me.Ralvimex.threads.ThreadRunnable;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Plays a scene for one player, advancing one frame per run, and puts the player's gamemode and
 * position back when cancelled.
 */
public class SceneRunnable extends BukkitRunnable {

	private final Scene mScene;
	public List<ActorInstance> mActors = new ArrayList<>();
	private Location mOrigin;
	private int mFrame;
	public boolean mPause = false;
	public boolean mPreviewing = false;

	public GameMode mSavedGamemode = GameMode.ADVENTURE;
	public Location mSavedLocation = null;
	
	public Player mPlayer;
	
	public SceneFinishAction mAction;

	public LivingEntity mCamera;

	public Location mCameraLocation;
	public boolean mCameraStarted = false;
	Map<Integer, Location> mPath;

	/**
	 * Counts every run, paused ones included, so the skip hint is sent only on the very first run.
	 */
	public int t = 0;
	
	public List<Chunk> mForceloaded = new ArrayList<>();

	public ThreadRunnable mCameraThread = null;
	public BukkitRunnable mRunnable = null;
	
	// Constructor
	public SceneRunnable(Location origin, Scene scene, Player player, int startingFrame, SceneFinishAction action) {
		// Setup variables
		mScene = scene;
		mOrigin = origin;
		// One before the first frame to play, since each run advances before it plays.
		mFrame = startingFrame - 1;
		mAction = action;
		mPlayer = player;
		
		// Create an instance of the actor for each actor in the scene
		for (Actor actor : mScene.mActors) {
			// Each run gets its own actor instances bound to this player; copy-viewer actors also
			// take the player as mCopy.
			ActorInstance actorInstance = new ActorInstance(actor);
			actorInstance.mViewer = player;
			if (actor.mCopyViewer) {
				actorInstance.mCopy = player;
			}
			mActors.add(actorInstance);
		}
		
		// Calculate the path which the camera will take to smooth between frames
		mPath = calculateCameraPath();
	}
	
	// Getter for the current frame position
	public int getFrame() {
		return mFrame;
	}
	
	@Override
	// Cancel the scene
	public void cancel() {
		// Cancel the scene runnable
		super.cancel();
		// Despawn all the actors in the scene
		for (ActorInstance actor : mActors) {
			actor.despawn();
		}
		
		// Stop the camera thread
		if (mCameraThread != null) {
			mCameraThread.cancel();
			// Cleared so a second cancel does not cancel the thread again.
			mCameraThread = null;
		}
		
		// Remove camera
		if (mCamera != null) mCamera.remove();
		
		// Remove forceloaded chunks
		for (Chunk chunk : mForceloaded) {
			chunk.setForceLoaded(false);
		}
		
		// mSavedLocation is set only when moveCamera first takes over the player, so an unstarted
		// or previewed scene leaves the player alone.
		if (mSavedLocation != null) {
			// Reset the players gamemode/position to their previous gamemode/position
			mPlayer.setGameMode(mSavedGamemode);
			mPlayer.teleport(mSavedLocation);
		}
	}

	// Run the scene
	public void run() {
		// Send the instruction to the player if not previewing and this is the first tick
		if (t == 0 && !mPreviewing)
			FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7Double-press &fSNEAK &7to skip the cutscene."));
		// Increment new tick
		t++;
		
		// If the thread is paused and the scene is being previewed, recalculate the camera path every 15 ticks
		if (mPause) {
			if (mPreviewing && t % 15 == 0) {
				mPath = calculateCameraPath();
				for (Location loc : mPath.values()) {
					ParticleEffect.FLAME.display(0, 0, 0, 0, 1, loc, 100);
				}
			}
			// While paused the frame never advances.
			return;
		}
		
		// If the current frame is longer than the length of the scene, finish the scene
		if (mFrame >= mScene.mFrames.size()) {
			if (!mPreviewing) {
				// Cancel runs first, so the player is restored before the finish action sees them.
				// A preview keeps running at the end instead.
				cancel();
				// Call the SceneFinish action
				if (mPlayer != null && mAction != null) {
					mAction.onSceneFinish(mPlayer);
				}
			}
		} else {
			// Goto the next frame
			nextFrame();
		}
	}

	/**
	 * Maps frame number to camera location. Keyframes appear at their own numbers. The frames
	 * between two keyframes are interpolated, unless the later keyframe is a teleport. Those gap
	 * frames get no entry, and the camera holds still there. Camera frames must be in ascending
	 * order; equal or falling numbers make the fill loop empty.
	 */
	public Map<Integer, Location> calculateCameraPath() {
		Map<Integer, Location> points = new HashMap<>();

		List<Frame> cameraFrames = mScene.mCameraFrames;
		
		for (int i = 0; i < cameraFrames.size(); i++) {
			Frame frame = cameraFrames.get(i);
			Location cameraLoc = frame.getCameraPosition(mOrigin);
			points.put(frame.mFrameNumber, cameraLoc.clone());
			
			if (i+1 < cameraFrames.size()) {
				Frame nextFrame = cameraFrames.get(i+1);
				if (!nextFrame.mCameraTP) {
					int frameDiff = nextFrame.mFrameNumber - frame.mFrameNumber;
					Location loc = cameraLoc.clone();
					Location from = cameraLoc.clone();
					Location to = nextFrame.getCameraPosition(mOrigin);

					// One step per frame. For keyframes 10 and 14, frameDiff is 4 and frames 11,
					// 12 and 13 each move a quarter of the way.
					Vector move = Utils.getDirectionTo(to, from, false).multiply(1 / (double) frameDiff);
					Vector look = from.getDirection().normalize();

					Vector turnVector = to.getDirection().normalize().subtract(from.getDirection().normalize());
					double x = turnVector.getX()/frameDiff;
					double y = turnVector.getY()/frameDiff;
					double z = turnVector.getZ()/frameDiff;
					
					for(int j = frame.mFrameNumber + 1; j < nextFrame.mFrameNumber; j++) {
						loc.add(move);
						// Vector.add changes look in place, so the turn builds up. By frame 13 in
						// the example above it is three quarters done.
						loc.setDirection(look.add(new Vector(x, y, z)));
						// Cloned because loc keeps moving on the next step.
						points.put(j, loc.clone());
					}
				}
			}
		}

		return points;
	}

	/**
	 * Frames with no path entry do nothing.
	 */
	public void moveCamera(Integer frameNumber) {
		mCameraLocation = mPath.get(frameNumber);
		if (mCameraLocation != null) {
			Location loc = mCameraLocation.clone();
			
			if (!mPreviewing) {
				if (!mCameraStarted) {
					mSavedLocation = mPlayer.getLocation();
					mSavedGamemode = mPlayer.getGameMode();
					mPlayer.setGameMode(GameMode.SPECTATOR);
					mCameraStarted = true;
					mPlayer.teleport(loc);
				}
	
				// Frames are numbered from 1. playFrame keeps frameNumber within the list.
				Frame frame = mScene.mFrames.get(frameNumber - 1);
				if (frame != null && frame.mCameraTP) {
					mPlayer.teleport(loc);
				}
				
				// Every frame moves the view with a teleport packet for the player's own entity. A
				// server teleport happens only on the first move and on mCameraTP frames.
				WrapperPlayServerEntityTeleport position = new WrapperPlayServerEntityTeleport();
				position.setX(loc.getX());
				position.setY(loc.getY());
				position.setZ(loc.getZ());
				position.setYaw(loc.getYaw());
				position.setPitch(loc.getPitch());
				position.setEntityID(mPlayer.getEntityId());
				position.setOnGround(true);
				position.sendPacket(mPlayer);
			} else {
				Location l = loc.clone();
				// Preview draws the view direction as 7 half-block steps, 3.5 blocks long.
				for (int i = 0; i < 7; i++) {
					l.add(l.getDirection().multiply(0.5));
					ParticleEffect.SOUL_FIRE_FLAME.display(0, 0, 0, 0, 1, l.clone().add(0, 0.15, 0), 100);
				}
			}
		}
	}

	public void spawnCamera(Location loc) {
		// Only one camera entity is kept; the old one is removed.
		if (mCamera != null && mCamera.isValid()) mCamera.remove();
		mCamera = (LivingEntity) loc.getWorld().spawn(loc, Skeleton.class, (entity) -> {
			entity.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 1999980, 1));
			entity.setGravity(false);
			entity.setPersistent(true);
			entity.setCollidable(false);
			entity.setSilent(true);
			entity.setInvulnerable(true);
			entity.setRemoveWhenFarAway(false);
			entity.setAI(false);
			entity.getEquipment().clear();
			entity.addScoreboardTag("RemoveOnEnableTag");
			entity.addScoreboardTag("CutsceneEntity");
		});

		// The player is switched to spectating only if the spawned entity is valid.
		if (mCamera.isValid()) {
			mPlayer.setGameMode(GameMode.SPECTATOR);
			mPlayer.setSpectatorTarget(mCamera);
		}
		
	}

	// Goto the next frame
	public void nextFrame() {
		mFrame++;
		playFrame();
	}
	
	// Goto the previous frame
	public void prevFrame() {
		// May go below 1, and playFrame then plays nothing.
		mFrame--;
		playFrame();
	}
	
	// Play a particular frame
	public void playFrame() {
		if (mFrame > mScene.mFrames.size() || mFrame < 1) return;
		Frame sceneFrame = mScene.mFrames.get(mFrame - 1);
		// Send message to the player if the frame has one
		if (sceneFrame.mMessage != null) {
			mPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', Utils.translatePlayerName(mPlayer, sceneFrame.mMessage)));
		}
		// Play the particular frame for each actor
		for(ActorInstance actor : mActors) {
			actor.playFrame(mOrigin, mFrame);
		}
		
		moveCamera(mFrame);
	}

}
