package me.Ralvimex.utils;

/**
 * Waits for a player's next chat line. Stored as the player's "ChatResponseMetakey" metadata; the
 * chat listener hands it the line (unless it is "cancel") and removes it. Runs off the main thread.
 */
public interface ChatResponse {

	void onChatResponse(String message);
}
