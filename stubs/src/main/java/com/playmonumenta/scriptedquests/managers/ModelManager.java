// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.managers.ModelManager): the models of
// models/**.json by id, and their placed instances in one quad tree per world UID.
package com.playmonumenta.scriptedquests.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelInstance;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;

import me.Ralvimex.utils.quadtree.reworked.QuadTree;

public class ModelManager {
	public final Map<UUID, QuadTree<ModelTreeNode>> mQuadTrees = new HashMap<>();
	private final Map<String, Model> mModels = new HashMap<>();

	public ModelManager(Plugin plugin) {
		plugin.forEachJson("models", json -> {
			Model model = new Model(json);
			mModels.put(model.mId, model);
			if (json.has("instances")) {
				for (JsonElement element : json.get("instances").getAsJsonArray()) {
					JsonObject instance = element.getAsJsonObject();
					Location loc = Plugin.parseLocation(instance.get("location"));
					boolean markers = instance.has("quest_markers") && instance.get("quest_markers").getAsBoolean();
					ModelTreeNode node = new ModelTreeNode(loc.clone(), new ModelInstance(model, loc), markers);
					QuadTree<ModelTreeNode> tree = mQuadTrees.computeIfAbsent(loc.getWorld().getUID(), k -> new QuadTree<>());
					tree.add(node);
					tree.getValues().add(node);
				}
			}
		});
		plugin.getLogger().info("Loaded " + mModels.size() + " models");
	}

	/** Null for an unknown id. */
	public Model getModel(String id) {
		return mModels.get(id);
	}
}
