// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMetaSkull): a head's owner.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
	private OfflinePlayer owner;

	CraftMetaSkull(CraftMetaItem meta) {
		super(meta);
		if (meta instanceof CraftMetaSkull skull) {
			owner = skull.owner;
		}
	}

	@Override
	boolean applicableTo(Material type) {
		return type == Material.PLAYER_HEAD || type == Material.ZOMBIE_HEAD || type == Material.SKELETON_SKULL;
	}

	@Override
	boolean isEmpty() {
		return super.isEmpty() && owner == null;
	}

	private UUID ownerId() {
		return owner == null ? null : owner.getUniqueId();
	}

	@Override
	boolean fieldsEqual(CraftMetaItem that) {
		return super.fieldsEqual(that) && Objects.equals(ownerId(), that instanceof CraftMetaSkull skull ? skull.ownerId() : null);
	}

	@Override
	public int hashCode() {
		return owner == null ? super.hashCode() : super.hashCode() * 61 + ownerId().hashCode();
	}

	@Override
	public CraftMetaSkull clone() {
		return (CraftMetaSkull) super.clone();
	}

	@Override
	public OfflinePlayer getOwningPlayer() {
		return owner;
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		// Stores the player object itself, so getOwningPlayer returns that same object, whereas
		// CraftBukkit keeps a profile and looks the player up again.
		this.owner = owner;
		return true;
	}
}
