package me.Ralvimex.professions;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Profession recipes from recipes/ in the data folder. They are read before the items and
 * constructed (their item ids looked up) after the items are loaded.
 */
public class RecipeManager {

	private final Core mPlugin;
	private final List<ProfessionRecipe> mRecipes = new ArrayList<>();

	public RecipeManager(Core plugin) {
		mPlugin = plugin;
	}

	public List<ProfessionRecipe> getRecipes() {
		return mRecipes;
	}

	public ProfessionRecipe getRecipe(String id) {
		for (ProfessionRecipe recipe : mRecipes) {
			if (recipe.mId.equalsIgnoreCase(id)) {
				return recipe;
			}
		}
		return null;
	}

	public void loadRecipes() {
		mRecipes.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Profession Recipes...");
		File folder = new File(mPlugin.getDataFolder(), "recipes");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		int loaded = 0;
		for (File file : folder.listFiles()) {
			loaded += loadRecipeFiles(new JsonParser(), file);
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Profession Recipes!");
	}

	private int loadRecipeFiles(JsonParser parser, File file) {
		int loaded = 0;
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				loaded += loadRecipeFiles(parser, f);
			}
		} else if (file.getName().endsWith(".json")) {
			try (FileReader reader = new FileReader(file)) {
				mRecipes.add(new ProfessionRecipe(parser.parse(reader).getAsJsonObject()));
				loaded++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}

	/**
	 * Looks up every recipe's items; needs the items loaded. Unknown item ids are reported.
	 */
	public void constructRecipes() {
		for (ProfessionRecipe recipe : mRecipes) {
			for (String missing : recipe.construct(mPlugin.mItemManager)) {
				Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Recipe " + recipe.mId + " names an unknown item: " + missing);
			}
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Constructed " + mRecipes.size() + " Profession Recipes!");
	}

	/**
	 * Teaches the player every default recipe of the profession up to their level in it.
	 */
	public void learnDefaults(Player player, ProfessionType professionType) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		ProfessionData professionData = data.getProfessionData(professionType);
		if (professionData == null) {
			return;
		}
		for (ProfessionRecipe recipe : mRecipes) {
			if (recipe.mDefault && recipe.mProfessionType == professionType && recipe.mProfessionLevel <= professionData.mLevel) {
				recipe.learnRecipe(data, false);
			}
		}
	}
}
