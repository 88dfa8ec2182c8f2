/*
 * Manages one player's eight ability slots for a single weapon and carries out a cast from them.
 * castSpell reads the player's shield, shift and mana state, turns a button index into a slot, and
 * checks blocking, an empty slot, charges and mana. It then fires a cancellable AbilityCastEvent
 * before casting. A successful cast plays a sound, spends the mana and one charge, and records the
 * ability as the last cast. getIndex looks a slot up by ability id, and getAsJsonObject saves the
 * weapon name and the ids of all eight slots.
 */
package me.Ralvimex.abilities.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class AbilityPalette {

	/**
	 * Shows at most one decimal digit, so 1.5 prints as "1.5" and 2.0 prints as "2".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.#");
	private Core mPlugin;

	/**
	 * Slots 0 to 3 are reached without shift and slots 4 to 7 with shift.
	 */
	public Ability[] mAbilities = new Ability[8];
	public WeaponType mWeapon;

	private Player mPlayer;

	public AbilityPalette(Core plugin, Player player, WeaponType weapon) {
		mPlugin = plugin;
		mWeapon = weapon;
		mPlayer = player;
	}

	/** Returns value represents if casting was successful or not */
	public AbilityFailCause castSpell(int index) {
		AbilityFailCause cause = AbilityFailCause.NONE;

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		// This early return skips the flag resets at the end of the method, so mCasting and
		// mShifted keep their values.
		if (data.mShield.mBlocking) return AbilityFailCause.BLOCKING;

		// Moves the index into the shifted half of the palette, so button 1 with shift selects
		// slot 5.
		if (data.mShifted) index += 4;

		Ability ability = mAbilities[index];
		if (ability == null) {
			cause = AbilityFailCause.EMPTY_SLOT;
		} else if (ability.mCharges > 0) {
			if (data.getMana() >= ability.mManaCost) {

				AbilityCastEvent event = new AbilityCastEvent(mPlayer, ability, false);
				Bukkit.getPluginManager().callEvent(event);

				if (!event.isCancelled()) {
					// When the ability's recast hook returns true, it handles the press itself,
					// nothing is spent, and the cause stays NONE.
					if (!ability.onAbilityRecast()) {
						// Cast spell
						String response = ability.cast();
						// A null or empty reply means the cast went through. Any other text is a
						// refusal that is shown to the player, and no mana or charge is spent.
						if (response == null || response.isEmpty()) {
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2f, 0f);

							data.setLastCast(ability);
							data.updateMana(-ability.mManaCost);
							ability.mCharges--;
							MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey");
						} else {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242") + response);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2f, 1f);
						}
					}
				} else cause = AbilityFailCause.EVENT_CANCELLED;
			} else cause = AbilityFailCause.NO_MANA;
		} else if (!ability.onAbilityRecast()) {
			// Turns the remaining cooldown from ticks into seconds, so 30 ticks shows as "1.5s".
			double cd = mPlugin.mCooldowns.getCooldown(mPlayer, ability.mId) / 20d;
			FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242") + ability.mName + " is on cooldown! (" + df.format(cd) + "s)");
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2f, 1f);
		}

		// These flags are cleared on every path that reaches this point, so the next press starts
		// unshifted.
		data.mCasting = false;
		data.mShifted = false;
		return cause;
	}

	/** Returns slot number index of ability */
	public int getIndex(Ability ability) {
		// Matches on mId rather than on the object itself and returns the first matching slot, or
		// -1 if none matches.
		for (int i = 0; i < mAbilities.length; i++) {
			Ability abil = mAbilities[i];
			if (abil != null)
				if (abil.mId.equals(ability.mId))
					return i;
		} return -1;
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("weapon", mWeapon.getName());

		JsonArray array = new JsonArray();
		// Writes all eight slots in order, with JsonNull for an empty slot, so each array position
		// still matches its slot.
		for (Ability abil : mAbilities) {
			if (abil != null) array.add(abil.mId);
			else array.add(JsonNull.INSTANCE);
		} json.add("palette", array);

		return json;
	}
}
