package me.Ralvimex.abilities.core;

/**
 * Why a palette cast did not go through, with the message shown to the player. NONE means the cast
 * was handled (cast, refused by the ability itself, or reported as on cooldown).
 */
public enum AbilityFailCause {
	NONE(""),
	BLOCKING("You cannot cast skills while blocking!"),
	EMPTY_SLOT("There is no skill bound to that slot!"),
	NO_MANA("You do not have enough mana!"),
	EVENT_CANCELLED("You cannot cast that skill right now!");

	private final String mCauseMessage;

	AbilityFailCause(String causeMessage) {
		mCauseMessage = causeMessage;
	}

	public String getCauseMessage() {
		return mCauseMessage;
	}
}
