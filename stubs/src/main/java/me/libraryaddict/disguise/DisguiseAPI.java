// Stand-in for the LibsDisguises plug-in (me.libraryaddict.disguise.DisguiseAPI): which disguise an entity wears.
package me.libraryaddict.disguise;

import org.bukkit.entity.Entity;

import me.libraryaddict.disguise.disguisetypes.Disguise;

public class DisguiseAPI {
	public static Disguise getDisguise(Entity entity) {
		return Disguise.getActive(entity);
	}

	public static boolean isDisguised(Entity entity) {
		return getDisguise(entity) != null;
	}
}
