// Stand-in for the NametagEdit plug-in (com.nametagedit.plugin.api.INametagApi): the name tag API.
package com.nametagedit.plugin.api;

import org.bukkit.entity.Player;

public interface INametagApi {
	void setPrefix(Player player, String prefix);

	void setSuffix(Player player, String suffix);
}
