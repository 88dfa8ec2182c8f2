// Stand-in for the Citizens plug-in (net.citizensnpcs.nms.v1_16_R2.entity.EntityHumanNPC): the server-side player
// of a player NPC, added to the world as an entity (it has no client: nothing sent to it is shown).
package net.citizensnpcs.nms.v1_16_R2.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import net.citizensnpcs.npc.skin.SkinnableEntity;
import net.minecraft.server.v1_16_R2.EntityPlayer;
import net.minecraft.server.v1_16_R2.World;

public class EntityHumanNPC extends EntityPlayer {
	public EntityHumanNPC(World world, GameProfile profile) {
		super(world, profile);
	}

	/** A new NPC player at the location, in its world. */
	public static PlayerNPC spawn(Location loc, String name) {
		CraftWorld world = (CraftWorld) loc.getWorld();
		EntityHumanNPC handle = new EntityHumanNPC(world.getHandle(), new GameProfile(UUID.randomUUID(), name));
		PlayerNPC player = new PlayerNPC(world.getServer(), handle);
		handle.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		world.addEntity(player);
		return player;
	}

	public static class PlayerNPC extends CraftPlayer implements SkinnableEntity {
		public PlayerNPC(CraftServer server, EntityHumanNPC entity) {
			super(server, entity);
		}

		@Override
		public void sendMessage(String message) {
		}

		@Override
		public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		}

		@Override
		public void setPlayerListFooter(String footer) {
		}

		/** Copies the skin of the online player with that name, if there is one. */
		@Override
		public void setSkinName(String name, boolean forceUpdate) {
			Player source = Bukkit.getPlayer(name);
			if (source instanceof CraftPlayer) {
				PropertyMap from = ((CraftPlayer) source).getHandle().getProfile().getProperties();
				PropertyMap to = getHandle().getProfile().getProperties();
				to.removeAll("textures");
				to.putAll("textures", from.get("textures"));
			}
		}

		@Override
		public void setSkinPersistent(String skinName, String signature, String data) {
			PropertyMap properties = getHandle().getProfile().getProperties();
			properties.removeAll("textures");
			properties.put("textures", new Property("textures", data, signature));
		}
	}
}
