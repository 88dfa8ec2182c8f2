package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.player.PlayerShield;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;

/**
 * Hidden ability every character has: raising the off-hand shield sets the player blocking until
 * the shield is lowered. While it is down, the block amount recovers toward mMaxBlock.
 */
public class ShieldBlock extends Ability {
	/** Part of the maximum block recovered per 5-tick step: full again after 5 seconds. */
	private static final double RECOVERY = 0.05;

	public ShieldBlock(Core plugin, Player player) {
		super(plugin, player);
		mId = "Shield Block";
		mName = mId;
		mShortName = mId;
		mVisible = false;
		mDescription = "Raise a shield to block the physical and magical damage of hits from the front, up to its Shield Strength.";
	}

	private PlayerShield getShield() {
		return mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId()).mShield;
	}

	@Override
	public boolean onInteract(PlayerInteractEvent event) {
		if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			PlayerShield shield = getShield();
			// A broken shield stays down while its item cooldown runs.
			if (shield.getShield() != null && !shield.mBlocking && shield.mBlock > 0 && !mPlayer.hasCooldown(Material.SHIELD)) {
				shield.mBlocking = true;
				mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.ITEM_ARMOR_EQUIP_IRON, 1f, 1.2f);
			}
		}
		return true;
	}

	@Override
	public void onTick(int ticks) {
		PlayerShield shield = getShield();
		if (shield.mBlocking) {
			if (shield.getShield() == null || !mPlayer.isHandRaised()) {
				shield.mBlocking = false;
			}
		} else {
			shield.mBlock = Math.min(shield.mMaxBlock, shield.mBlock + shield.mMaxBlock * RECOVERY);
		}
	}

	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		getShield().mBlocking = false;
		return true;
	}
}
