// Stand-in for the Bukkit API (org.bukkit.SoundCategory): only the members this plug-in calls.
package org.bukkit;

public enum SoundCategory {
	MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
