// Stand-in for the LibsDisguises plug-in (me.libraryaddict.disguise.disguisetypes.MobDisguise): shown as a mob kind.
package me.libraryaddict.disguise.disguisetypes;

public class MobDisguise extends Disguise {
	public MobDisguise(DisguiseType type) {
		super(type);
	}
}
