/*
 * Builds a particle action from a JSON object and plays it either for viewers around the caster or
 * for one player only. The constructor reads the particle name, three offsets, speed and amount,
 * plus the optional item, size and color keys, and throws if the particle name does not resolve.
 * doAction and doActionClientside both fall back to the caster's mid-height when no location is
 * given, then hand off to playParticle, which picks the extra data sent with the effect. getString
 * writes the settings back out as one comma-separated line.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ParticleAction implements SpellActionBase {

    public ParticleEffect mEffect;
    public Float mxOffset;
    public Float myOffset;
    public Float mzOffset;
    public Float mSpeed;
    public Integer mAmount;
    public String mMaterial = null;
    /**
     * Used only as the dust size when the effect is REDSTONE and a color is set; it defaults to 1
     * when the JSON has no size key.
     */
    public Float mSize = 1f;
    /**
     * Stays null unless the JSON has a color key; null makes REDSTONE play without dust options.
     */
    public Color mColor = null;

    public ParticleAction(JsonElement element) throws Exception {
        JsonObject particleObject = element.getAsJsonObject();
        if (particleObject != null) {
            mEffect = ParticleEffect.fromName(particleObject.get("particle").getAsString());
            if (mEffect != null) {
                // These five keys are required: Gson's get returns null for a missing key, so the
                // chained call throws and construction fails.
                mxOffset = particleObject.get("xoffset").getAsFloat();
                myOffset = particleObject.get("yoffset").getAsFloat();
                mzOffset = particleObject.get("zoffset").getAsFloat();
                mSpeed = particleObject.get("speed").getAsFloat();
                mAmount = particleObject.get("amount").getAsInt();
                if (particleObject.has("item")) {
                    mMaterial = particleObject.get("item").getAsString();
                }
                if (particleObject.has("size")) {
                    mSize = particleObject.get("size").getAsFloat();
                }
                if (particleObject.has("color")) {
                    // java.awt.Color.decode parses strings such as "#FF8000" into red 255, green
                    // 128, blue 0 and throws NumberFormatException on anything it cannot parse.
                    java.awt.Color c = java.awt.Color.decode(particleObject.get("color").getAsString());
                    mColor = Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue());
                }
            } else {
                throw new Exception("particle value is not valid!");
            }
        } else {
            throw new Exception("ParticleAction value is not an object!");
        }
    }

    @Override
    public void doAction(Location location, Entity caster) {
        if (location != null) {
            playParticle(caster, location, null);
        } else {
            // Bukkit's getLocation returns a new Location, so add moves only this copy: for a
            // caster 1.8 tall the particles appear 0.9 above its feet.
            playParticle(caster, caster.getLocation().add(0, caster.getHeight()/2, 0), null);
        }
    }

    @Override
    public void doActionClientside(Location location, Entity caster, Player player) {
        if (location != null) {
            playParticle(caster, location, player);
        } else {
            playParticle(caster, caster.getLocation().add(0, caster.getHeight()/2, 0), player);
        }
    }

    /**
     * A non-null clientPlayerView sends the effect to that player under the "clientside" tag,
     * while null displays it from the caster. In both branches an item name takes priority over
     * everything else, then a colored REDSTONE, then the plain effect.
     */
    private void playParticle(Entity caster, Location location, Player clientPlayerView) {
        if (clientPlayerView != null) {
            if (mMaterial != null && !mMaterial.isEmpty()) {
                // Any effect with a non-empty item name gets item data, whatever particle was
                // chosen; the name is resolved through Material.matchMaterial with data byte 0.
                mEffect.display("clientside", new ParticleEffect.ItemData(Material.matchMaterial(mMaterial), (byte) 0), mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, clientPlayerView);
            } else if (mEffect == ParticleEffect.REDSTONE) {
                if (mColor != null) {
                    mEffect.display("clientside", new Particle.DustOptions(mColor, mSize), mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, clientPlayerView);
                } else {
                    mEffect.display("clientside", mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, clientPlayerView);
                }
            } else {
                mEffect.display("clientside", mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, clientPlayerView);
            }
        } else {
            if (mMaterial != null && !mMaterial.isEmpty()) {
                mEffect.display(caster, new ParticleEffect.ItemData(Material.matchMaterial(mMaterial), (byte) 0), mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, 40d);
            } else if (mEffect == ParticleEffect.REDSTONE) {
                if (mColor != null) {
                    mEffect.display(caster, new Particle.DustOptions(mColor, mSize), mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, 40d);
                } else {
                    mEffect.display(caster, mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, 40d);
                }
            } else {
                mEffect.display(caster, mxOffset, myOffset, mzOffset, mSpeed, mAmount, location, 40d);
            }
        }
    }

    @Override
    public String getString() {
        // mColor is not part of the output, and a missing item prints as "null", so a plain effect
        // yields something like "Particle,<effect>,0.5,0.5,0.5,0.1,10,null,1.0".
        return "Particle," + mEffect.toString() + "," + mxOffset + "," + myOffset + "," + mzOffset + "," + mSpeed + "," + mAmount + "," + mMaterial + "," + mSize;
    }
}
