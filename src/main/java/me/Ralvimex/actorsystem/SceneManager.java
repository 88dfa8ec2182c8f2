/*
 * Keeps the scenes in memory, records which player edits which scene, and loads and saves scenes
 * as JSON files under the plugin's scenes folder. Editing state lives both in mEditor and in each
 * scene's mDirector, and setEditor updates both. Saving serializes the scene on the caller's
 * thread and can write the file on a background thread.
 */
package me.Ralvimex.actorsystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.Actor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SceneManager {

	private final Core mPlugin;
	private List<Scene> mScenes = new ArrayList<>();
	/**
	 * Each scene has at most one editor, but one player may appear under several scenes.
	 */
	public Map<Scene, Player> mEditor = new HashMap<>();
	
	public SceneManager(Core plugin) {
		mPlugin = plugin;
	}
	
	public Scene createScene(Core plugin, String name, Player player) {
		Scene scene = new Scene(plugin, name, player);
		mScenes.add(scene);
		mEditor.put(scene, player);
		return scene;
	}
	
	public Scene getEditingScene(Player player) {
		// Matches by UUID and returns the first hit in HashMap order when a player edits several
		// scenes.
		for(Scene scene : mEditor.keySet()) {
			if(mEditor.get(scene).getUniqueId().equals(player.getUniqueId())) {
				return scene;
			}
		}
		return null;
	}
	
	public Player getEditor(Scene scene) {
		return mEditor.get(scene);
	}
	
	public void setEditor(Player player, Scene scene) {
		// If the scene has an editor, a null player removes the entry and clears mDirector, so
		// someone else can direct the scene.
		if(player == null && mEditor.containsKey(scene)) {
			scene.mDirector = null;
			mEditor.remove(scene);
			return;
		}
		scene.mDirector = player;
		mEditor.put(scene, player);
	}
	
	public List<Scene> getScenes(){
		return mScenes;
	}
	
	public Scene getScene(String name){
		for(Scene scene : mScenes){
			// The match is case-sensitive, unlike Scene.getActor(String).
			if(scene.mId.equals(name)){
				return scene;
			}
		}
		return null;
	}
	
	public Actor getActor(Player player) {
		for(Scene scene : mScenes) {
			for(Actor actor : scene.mActors) {
				if(actor.mRecorder != null 
						&& actor.mRecorder.getUniqueId().equals(player.getUniqueId())) {
					return actor;
				}
			}
		}
		return null;
	}
	
	public void loadScenes() {
		// Clears the list first, so a reload replaces the scenes rather than duplicating them.
		mScenes.clear();
		File folder = new File(mPlugin.getDataFolder() + File.separator + "scenes");
		if(!folder.exists()) {
			folder.mkdirs();
		}
		for(File file : folder.listFiles()) {
			loadSceneFiles(file);
		}
	}
	
	private void loadSceneFiles(File file) {
		// Walks subfolders recursively and loads only names ending in .json, in any letter case.
		if(file.isDirectory()) {
			for(File f : file.listFiles()) {
				loadSceneFiles(f);
			}
		}else if(file.getName().toLowerCase().endsWith(".json")){
			JsonParser parser = new JsonParser();
			try(FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();
				Scene scene = new Scene(mPlugin, json);
				mScenes.add(scene);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void saveScene(Scene scene, boolean async) {
		// The JSON is built on the calling thread, so the async task only writes the finished
		// object and never reads the scene itself.
		JsonObject json = scene.getAsJsonObject();
		if(async) {
			Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
				saveScene(scene, json);
			});
		}else saveScene(scene, json);
	}
	
	private void saveScene(Scene scene, JsonObject json) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Overwrites scenes/<id>.json; the folder must exist, as loadScenes creates it, or the
		// IOException is printed and nothing is written.
		try(FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "scenes", scene.mId + ".json"))) {
			gson.toJson(json, writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
