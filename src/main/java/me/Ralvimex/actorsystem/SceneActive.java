/*
 * Tracks one player watching a scene: it starts a single playback, handles a double-sneak skip,
 * and runs a finish action when the playback is cancelled here. The default action clears the
 * player's mSceneActive in their PlayerData.
 */
package me.Ralvimex.actorsystem;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SceneActive {

	private final Core mPlugin;
	public final Player mPlayer;
	public final Scene mScene;
	
	public SceneRunnable mSceneRunnable = null;
	public BukkitRunnable mSneakRunnable = null;
	
	private SceneFinishAction mAction;
	
	public SceneActive(Core plugin, Player player, Scene scene) {
		this(plugin, player, scene, (p) -> {
			PlayerData data = plugin.mPlayerManager.getPlayerData(p.getUniqueId());
			data.mSceneActive = null;
		});
	}
	
	public SceneActive(Core plugin, Player player, Scene scene, SceneFinishAction action) {
		mPlugin = plugin;
		mPlayer = player;
		mScene = scene;
		mAction = action;
	}
	
	public void playScene(Location loc, boolean preview, boolean paused) {
		playScene(loc, preview, paused, 0);
	}
	
	public void playScene(Location loc, boolean preview, boolean paused, int startingFrame) {
		// A new playback starts only when none exists or the last one was cancelled, so repeated
		// calls don't stack.
		if(mSceneRunnable == null || mSceneRunnable.isCancelled()) {
			// A delay of 0 starts playback at once, unlike the 60-tick default.
			mSceneRunnable = mScene.play(loc, startingFrame, mPlayer, mAction, 0);
			mSceneRunnable.mPlayer = mPlayer;
			mSceneRunnable.mPreviewing = preview;
			mSceneRunnable.mPause = paused;
		}
	}
	
	public boolean attemptCancel() {
		if(mSceneRunnable != null) {
			// A second call within 20 ticks of the first, while mSneakRunnable is still pending,
			// skips the scene; the first call only arms it and returns false.
			if(mSneakRunnable != null) {
				cancel();
				FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.GRAY+"Cutscene skipped.");
				return true;
			}else{
				FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7Press &fSNEAK &7again to skip the cutscene."));
				mSneakRunnable = new BukkitRunnable(){
					@Override
					public void run() {
						mSneakRunnable = null;
					}
				};
				mSneakRunnable.runTaskLater(mScene.mPlugin, 20);
				mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.85f);
			}
		}
		return false;
	}
	
	public void cancel() {
		if(mSceneRunnable != null) {
			mSceneRunnable.cancel();
			// Nulling the field makes later calls no-ops, so the action runs once per playback.
			mSceneRunnable = null;
			mAction.onSceneFinish(mPlayer);
		}
	}
	
}
