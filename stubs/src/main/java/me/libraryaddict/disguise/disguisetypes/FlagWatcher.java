// Stand-in for the LibsDisguises plug-in (me.libraryaddict.disguise.disguisetypes.FlagWatcher): the shown entity's flags.
package me.libraryaddict.disguise.disguisetypes;

public class FlagWatcher {
	private boolean customNameVisible;

	public void setCustomNameVisible(boolean display) {
		customNameVisible = display;
	}
}
