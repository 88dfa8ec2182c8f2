package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * A sound a mob plays: either just the Sound name ("ENTITY_ZOMBIE_AMBIENT") or an object with the
 * key sound and the optional keys volume and pitch (both 1 by default). An unknown sound throws.
 */
public class SoundAction implements SpellActionBase {

    public final Sound mSound;
    public float mVolume = 1f;
    public float mPitch = 1f;

    public SoundAction(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject json = element.getAsJsonObject();
            mSound = Sound.valueOf(json.get("sound").getAsString());
            if (json.has("volume")) {
                mVolume = json.get("volume").getAsFloat();
            }
            if (json.has("pitch")) {
                mPitch = json.get("pitch").getAsFloat();
            }
        } else {
            mSound = Sound.valueOf(element.getAsString());
        }
    }

    /** Plays at the location for everyone in hearing range, or only for the player when one is given. */
    public void playSound(Location location, Player player) {
        if (player != null) {
            player.playSound(location, mSound, mVolume, mPitch);
        } else {
            location.getWorld().playSound(location, mSound, mVolume, mPitch);
        }
    }

    @Override
    public void doAction(Location location, Entity caster) {
        playSound(location != null ? location : caster.getLocation(), null);
    }

    @Override
    public void doActionClientside(Location location, Entity caster, Player player) {
        playSound(location != null ? location : caster.getLocation(), player);
    }

    @Override
    public String getString() {
        return "Sound," + mSound + "," + mVolume + "," + mPitch;
    }
}
