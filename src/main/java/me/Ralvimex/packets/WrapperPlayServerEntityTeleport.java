/*
 * Builds one entity teleport packet through ProtocolLib and sends it to a single player. Each
 * setter writes straight into the wrapped packet's fields by type and index, so values must be set
 * before sendPacket, and a later send repeats whatever was last written.
 */
package me.Ralvimex.packets;

import org.bukkit.entity.Player;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

/**
 * An entity teleport packet: entity id, position, rotation and on-ground flag, sent to one player.
 */
public class WrapperPlayServerEntityTeleport {

	private final PacketContainer mHandle = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);

	public void setEntityID(int value) {
		mHandle.getIntegers().write(0, value);
	}

	public void setX(double value) {
		mHandle.getDoubles().write(0, value);
	}

	public void setY(double value) {
		mHandle.getDoubles().write(1, value);
	}

	public void setZ(double value) {
		mHandle.getDoubles().write(2, value);
	}

	// Angles travel as bytes, 256 steps to a full turn.
	public void setYaw(float value) {
		// For example, a yaw of 90 becomes 64, and 270 becomes 192, which the byte cast stores as
		// -64.
		mHandle.getBytes().write(0, (byte) (value * 256.0F / 360.0F));
	}

	public void setPitch(float value) {
		mHandle.getBytes().write(1, (byte) (value * 256.0F / 360.0F));
	}

	public void setOnGround(boolean value) {
		mHandle.getBooleans().write(0, value);
	}

	public void sendPacket(Player receiver) {
		try {
			ProtocolLibrary.getProtocolManager().sendServerPacket(receiver, mHandle);
		} catch (Exception e) {
			throw new RuntimeException("Cannot send packet.", e);
		}
	}
}
