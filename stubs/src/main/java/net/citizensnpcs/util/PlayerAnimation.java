// Stand-in for the Citizens plug-in (net.citizensnpcs.util.PlayerAnimation): animations an NPC player plays,
// done through the Bukkit API (arm swing, sneaking, sleeping where it stands).
package net.citizensnpcs.util;

import org.bukkit.entity.Player;

public enum PlayerAnimation {
	ARM_SWING, SLEEP, SNEAK, STOP_SLEEPING, STOP_SNEAKING;

	public void play(Player player) {
		switch (this) {
			case ARM_SWING:
				player.swingMainHand();
				break;
			case SLEEP:
				player.sleep(player.getLocation(), true);
				break;
			case STOP_SLEEPING:
				player.wakeup(false);
				break;
			case SNEAK:
				player.setSneaking(true);
				break;
			case STOP_SNEAKING:
				player.setSneaking(false);
				break;
		}
	}
}
