package me.Ralvimex.actorsystem;

import org.bukkit.entity.Player;

/**
 * Runs for the watching player when a scene playback ends.
 */
public interface SceneFinishAction {

	void onSceneFinish(Player player);
}
