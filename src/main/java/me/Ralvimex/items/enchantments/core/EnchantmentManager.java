/*
 * Keeps a fixed set of enchantment templates and a list of enchant altars read from JSON files in
 * the "altars" folder under the plugin's data folder. loadAltars walks that folder recursively
 * through loadAltarFiles, which turns each .json file into an altar whose enchantments map to
 * ingredient lists. Those enchantments come from getEnchantment, which builds a fresh copy of a
 * template by reflection and sets its level, so altars depend on the templates added in the
 * constructor. getAltar finds altars by id, ignoring case.
 */
package me.Ralvimex.items.enchantments.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.enchantments.CorpseExplosion;
import me.Ralvimex.items.enchantments.HardenedBones;
import me.Ralvimex.items.enchantments.SwayingSea;
import me.Ralvimex.items.enchantments.WaveSlash;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EnchantmentManager {

	private Core mPlugin;
	private List<RPGEnchantment> mEnchantments;
	private List<EnchantAltar> mAltars;
	
	public EnchantmentManager(Core plugin) {
		mPlugin = plugin;
		mEnchantments = new ArrayList<RPGEnchantment>();
		mAltars = new ArrayList<EnchantAltar>();
		
		// Templates are built with a null item and player; they are only matched by id and copied
		// in getEnchantment.
		mEnchantments.addAll(Arrays.asList(new HardenedBones(plugin, null, null), new CorpseExplosion(plugin, null, null), new WaveSlash(plugin, null, null), new SwayingSea(plugin, null, null)));
	}
	
	public List<RPGEnchantment> getEnchantments() {
		return mEnchantments;
	}
	
	public EnchantAltar getAltar(String id) {
		for (EnchantAltar altar : mAltars) {
			// The first altar with a matching id wins, so a later file with the same id is never
			// returned; null means no match.
			if (altar.mId.equalsIgnoreCase(id)) {
				return altar;
			}
		}
		return null;
	}
	
	public void loadAltars() {
		// Clearing first makes a reload replace the altars instead of appending duplicates.
		mAltars.clear();
		File folder = new File("" + mPlugin.getDataFolder() + File.separator + "altars");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		for (File file : folder.listFiles()) {
			loadAltarFiles(file);
		}
	}
	
	public void loadAltarFiles(File file) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				loadAltarFiles(f);
			}
		} else if (file.getName().toLowerCase().endsWith(".json")) {
			JsonParser parser = new JsonParser();
			// A missing key or wrong value type throws, is printed by the catch below, and skips
			// only this file's altar.
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();
				
				JsonArray enchantArray = json.get("enchantments").getAsJsonArray();
				
				Map<RPGEnchantment, List<EnchantIngredient>> enchantments = new HashMap<RPGEnchantment, List<EnchantIngredient>>();
				for (JsonElement element : enchantArray) {
					JsonObject object = element.getAsJsonObject();
					
					// An unknown enchantment id returns null, and that null is still put into the
					// map as a key.
					RPGEnchantment enchantment = getEnchantment(object.get("enchantment").getAsString(), object.get("level").getAsInt(), null, null);
					
					List<EnchantIngredient> ingredients = new ArrayList<EnchantIngredient>();
					JsonArray ingredientArray = object.get("ingredients").getAsJsonArray();
									
					for (JsonElement ingElement : ingredientArray) {
						JsonObject ingObject = ingElement.getAsJsonObject();
						EnchantIngredient ingredient = new EnchantIngredient(ingObject.get("item_name").getAsString(), ingObject.get("amount").getAsInt());
						ingredients.add(ingredient);
					}
					
					enchantments.put(enchantment, ingredients);
				}
				
				mAltars.add(new EnchantAltar(json.get("id").getAsString(), json.get("name").getAsString(), mPlugin, Utils.getLocation(json.get("location").getAsString(), false), enchantments));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public RPGEnchantment getEnchantment(String id, int level, ItemStack item, Player player) {
		try {
			for (RPGEnchantment enchantment : mEnchantments) {
				if (enchantment.mId.equals(id)) {
					// Ids match case-sensitively; the template's class must declare a (Core,
					// ItemStack, Player) constructor, or the error is printed and null returned.
					RPGEnchantment clone = enchantment.getClass().getDeclaredConstructor(Core.class, ItemStack.class, Player.class).newInstance(mPlugin, item, player);
					clone.mLevel = level;
					return clone;
				}
			}
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
