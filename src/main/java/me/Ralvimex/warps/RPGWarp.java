/*
 * A named saved position, made of a world name plus coordinates and facing, that can be read from
 * or written to a JSON object and used to teleport a player.
 */
package me.Ralvimex.warps;

import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class RPGWarp 
{
	public final String mName;
	public double mX;
	public double mY;
	public double mZ;
	public float mYaw;
	public float mPitch;
	public String mWorld;
	
	public RPGWarp(String name)
	{
		mName = name;
	}
	
	/**
	 * Expects all seven keys that serialize writes; a missing key makes get return null, and the
	 * call then throws.
	 */
	public RPGWarp(JsonObject obj)
	{
		mName = obj.get("name").getAsString();
		mX = obj.get("x").getAsDouble();
		mY = obj.get("y").getAsDouble();
		mZ = obj.get("z").getAsDouble();
		mYaw = obj.get("yaw").getAsFloat();
		mPitch = obj.get("pitch").getAsFloat();
		mWorld = obj.get("world").getAsString();
	}
	
	public void teleport(Player player)
	{
		// Does nothing when the world is not loaded.
		if(Bukkit.getWorld(mWorld) != null)
		{
			Location loc = new Location(Bukkit.getWorld(mWorld), mX, mY, mZ, mYaw, mPitch);
			player.teleport(loc);
		}
	}
	
	public JsonObject serialize()
	{
		JsonObject obj = new JsonObject();
		obj.addProperty("name", mName);
		obj.addProperty("x", mX);
		obj.addProperty("y", mY);
		obj.addProperty("z", mZ);
		obj.addProperty("yaw", mYaw);
		obj.addProperty("pitch", mPitch);
		obj.addProperty("world", mWorld);
		return obj;
	}
}
