// Stand-in for Mojang's authlib (com.mojang.authlib.GameProfile): only the members this plug-in calls.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
	private final UUID id;
	private final String name;
	private final PropertyMap properties = new PropertyMap();

	/**
	 * There is no check here, whereas authlib rejects a null id given together with a blank name.
	 */
	public GameProfile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public PropertyMap getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return "GameProfile{id=" + id + ", name=" + name + ", properties=" + properties + "}";
	}
}
