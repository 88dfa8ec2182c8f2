/*
 * Holds one player's Ability instances keyed by mId, plus a separate map of unlocked ones, and
 * both maps keep insertion order. Adding an ability runs its onPickup, while removing or clearing
 * runs destroy first. The JSON exports write each visible ability's own object under its id.
 */
package me.Ralvimex.abilities.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

public class AbilityCollection {
	/**
	 * Putting an id again keeps its original position, so iteration, filtering and JSON order
	 * follow first insertion.
	 */
	private final Map<String, Ability> mAbilities = new LinkedHashMap<String, Ability>();
	private final Map<String, Ability> mUnlocked = new LinkedHashMap<String, Ability>();
	
	public AbilityCollection(List<Ability> abilities) {
		for (Ability ability : abilities) {
			addAbility(ability);
		}
	}
	
	public void addUnlocked(Ability ability) {
		mUnlocked.put(ability.mId, ability);
	}
	
	public Ability getUnlocked(Ability ability) {
		return mUnlocked.get(ability.mId);
	}
	
	public Collection<Ability> getUnlocked() {
		return mUnlocked.values();
	}
	
	public void addAbility(Ability ability) {
		addAbility(ability, false);
	}
	
	/**
	 * With checkDupe true, an id already present leaves the map unchanged and onPickup is skipped;
	 * with false, the new instance replaces the stored one.
	 */
	public void addAbility(Ability ability, boolean checkDupe) {
		if (!checkDupe || !mAbilities.containsKey(ability.mId)) {
			mAbilities.put(ability.mId, ability);
			ability.onPickup();
		}
	}
	
	/**
	 * Only the main map is touched, so any entry in mUnlocked stays.
	 */
	public void removeAbility(Ability ability) {
		ability.destroy();
		mAbilities.remove(ability.mId);
	}
	
	public Collection<Ability> getAbilities() {
		return mAbilities.values();
	}
	
	public Ability getAbility(String id) {
		return mAbilities.get(id);
	}
	
	public List<Ability> filterAbilities(ClassType cl, WeaponType weapon) {
		List<Ability> abilities = new ArrayList<Ability>();
		for (Ability abil : getAbilities()) {
			if (abil.mVisible && abil.mClass == cl && abil.mWeapon == weapon) {
				abilities.add(abil);
			}
		}
		
		return abilities;
	}
	
	public void clearAbilities() {
		for (Ability ability : mAbilities.values()) {
			ability.destroy();
		}
		
		mUnlocked.clear();
		mAbilities.clear();
	}
	
	public JsonObject getAsJsonObject() {
		JsonObject playerAbilities = new JsonObject();
		
		for (Ability ability : mAbilities.values()) {
			// Hidden abilities are left out of the saved object.
			if (ability.mVisible) {
				playerAbilities.add(ability.mId, ability.getAsJsonObject());
			}
		}
		
		return playerAbilities;
	}
	
	public JsonObject getUnlockedAsJsonObject() {
		JsonObject playerAbilities = new JsonObject();
		
		for (Ability ability : mUnlocked.values()) {
			if (ability.mVisible) {
				playerAbilities.add(ability.mId, ability.getAsJsonObject());
			}
		}
		
		return playerAbilities;
	}
}
