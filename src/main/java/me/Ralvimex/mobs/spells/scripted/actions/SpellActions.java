package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * A list of scripted actions of a mob (on_spawn, on_tick, on_targethit, on_death): each element is
 * a particle (it has the key particle, see ParticleAction) or a sound (the key sound, see
 * SoundAction). Any other element throws. On_tick lists run every mTickRate ticks.
 */
public class SpellActions {

    public int mTickRate = 20;
    private final List<SpellActionBase> mActions = new ArrayList<>();

    public SpellActions(Core plugin, LivingEntity entity, JsonArray actions) throws Exception {
        for (JsonElement element : actions) {
            if (element.isJsonObject() && element.getAsJsonObject().has("particle")) {
                mActions.add(new ParticleAction(element));
            } else if (element.isJsonObject() && element.getAsJsonObject().has("sound")) {
                mActions.add(new SoundAction(element));
            } else {
                throw new Exception("Unknown action " + element + (entity != null ? " for " + entity.getName() : ""));
            }
        }
    }

    public void doActions(Entity caster, Location location) {
        for (SpellActionBase action : mActions) {
            action.doAction(location, caster);
        }
    }
}
