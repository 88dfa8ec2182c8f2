package me.Ralvimex.actorsystem.actors;

import com.google.gson.JsonObject;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * A particle burst and/or a sound played on an actor at one frame. JSON: optional "particle" (a
 * ParticleEffect name) with "amount", "offset", "speed" and "height" (above the feet), and
 * optional "sound" (a sound key such as "entity.generic.explode") with "volume" and "pitch".
 */
public class ActorEffects {

	public String mParticle = null;
	public int mAmount = 10;
	public float mOffset = 0.3f;
	public float mSpeed = 0;
	public double mHeight = 1;

	public String mSound = null;
	public float mVolume = 1;
	public float mPitch = 1;

	public ActorEffects() {
	}

	public ActorEffects(JsonObject json) {
		if (json.has("particle")) mParticle = json.get("particle").getAsString();
		if (json.has("amount")) mAmount = json.get("amount").getAsInt();
		if (json.has("offset")) mOffset = json.get("offset").getAsFloat();
		if (json.has("speed")) mSpeed = json.get("speed").getAsFloat();
		if (json.has("height")) mHeight = json.get("height").getAsDouble();
		if (json.has("sound")) mSound = json.get("sound").getAsString();
		if (json.has("volume")) mVolume = json.get("volume").getAsFloat();
		if (json.has("pitch")) mPitch = json.get("pitch").getAsFloat();
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		if (mParticle != null) {
			json.addProperty("particle", mParticle);
			json.addProperty("amount", mAmount);
			json.addProperty("offset", mOffset);
			json.addProperty("speed", mSpeed);
			json.addProperty("height", mHeight);
		}
		if (mSound != null) {
			json.addProperty("sound", mSound);
			json.addProperty("volume", mVolume);
			json.addProperty("pitch", mPitch);
		}
		return json;
	}

	/**
	 * Shown to everyone near the actor.
	 */
	public void playEffect(LivingEntity actor, Location loc) {
		Location center = loc.clone().add(0, mHeight, 0);
		ParticleEffect effect = mParticle == null ? null : ParticleEffect.fromName(mParticle);
		if (effect != null) {
			effect.display(actor, mOffset, mOffset, mOffset, mSpeed, mAmount, center, 40);
		}
		if (mSound != null) {
			loc.getWorld().playSound(loc, mSound, mVolume, mPitch);
		}
	}

	/**
	 * Shown only to the viewer of a private playback.
	 */
	public void playEffectInstanced(LivingEntity actor, Location loc, Player viewer) {
		Location center = loc.clone().add(0, mHeight, 0);
		ParticleEffect effect = mParticle == null ? null : ParticleEffect.fromName(mParticle);
		if (effect != null) {
			effect.display("clientside", mOffset, mOffset, mOffset, mSpeed, mAmount, center, viewer);
		}
		if (mSound != null) {
			viewer.playSound(loc, mSound, mVolume, mPitch);
		}
	}

	/**
	 * A short line for menus, e.g. "FLAME x10, entity.blaze.shoot".
	 */
	public String describe() {
		String text = mParticle != null ? mParticle + " x" + mAmount : "";
		if (mSound != null) text += (text.isEmpty() ? "" : ", ") + mSound;
		return text.isEmpty() ? "nothing" : text;
	}
}
