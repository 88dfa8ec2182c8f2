// Stand-in for the LibsDisguises plug-in (me.libraryaddict.disguise.disguisetypes.DisguiseType): what an entity is shown as.
package me.libraryaddict.disguise.disguisetypes;

public enum DisguiseType {
	PLAYER, VILLAGER
}
