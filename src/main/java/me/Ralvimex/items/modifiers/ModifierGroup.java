/*
 * Builds a named group of modifiers from JSON with an "id" and a "modifiers" array of modifier
 * ids. Each id is resolved through the item manager, and ids it doesn't know are skipped silently,
 * so modifiers must be registered there before groups are built.
 */
package me.Ralvimex.items.modifiers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.items.ItemManager;

public class ModifierGroup {
    public final String mId;
    public List<RPGModifier> mModifiers = new ArrayList<>();

    public ModifierGroup(ItemManager itemManager, JsonObject json) {
        mId = json.get("id").getAsString();
        JsonArray modifierArray = json.get("modifiers").getAsJsonArray();
        for(JsonElement modifierString : modifierArray) {
            String id = modifierString.getAsString();
            RPGModifier modifier = itemManager.getModifier(id);
            if(modifier != null) {
                mModifiers.add(modifier);
            }
        }
    }

    /**
     * Case-insensitive linear search that returns the first match, or null when nothing matches.
     */
    public RPGModifier getModifier(String modifierId) {
        for(RPGModifier modifier : mModifiers) {
            if(modifier.mId.equalsIgnoreCase(modifierId)) {
                return modifier;
            }
        }

        return null;
    }


}
