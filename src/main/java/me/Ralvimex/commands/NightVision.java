/*
 * Registers the operator-only /nightvision command, alias /nv, which toggles night vision on the
 * sender: any existing night vision effect is removed, otherwise a long one is added, and each
 * branch sends a notice and plays a beacon sound.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NightVision {

	public static void register() {
		new CommandAPICommand("nightvision")
		.withPermission(CommandPermission.OP)
		.withAliases("nv")
		.executesPlayer((player, args) -> {
			PotionEffect effect = player.getPotionEffect(PotionEffectType.NIGHT_VISION);
			if (effect != null) {
				player.removePotionEffect(PotionEffectType.NIGHT_VISION);
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "You no longer have nocturnal vision.");
				player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 5f, 1.5f);
			} else {
				// The duration is in ticks, so 19999980 / 20 gives 999999 seconds, about 11.6
				// days; amplifier 0 is level I, and the flags make the effect ambient with no
				// particles.
				player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 19999980, 0, true, false));
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.GREEN + "You now have nocturnal vision.");
				player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 5f, 2f);
			}
		}).register();
	}
}
