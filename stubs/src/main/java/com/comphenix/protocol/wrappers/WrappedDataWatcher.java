// Stand-in for the ProtocolLib plug-in (com.comphenix.protocol.wrappers.WrappedDataWatcher): a set of entity
// metadata values by index, each with the serializer of its type.
package com.comphenix.protocol.wrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class WrappedDataWatcher {
	private final Map<Integer, Object> values = new TreeMap<>();

	public void setObject(WrappedDataWatcherObject object, Object value) {
		if (value != null && !object.getSerializer().getType().isInstance(value)) {
			throw new IllegalArgumentException("Value " + value + " is not a " + object.getSerializer().getType().getSimpleName());
		}
		values.put(object.getIndex(), value);
	}

	/** The entity's current values; index 0 holds its flag byte (fire, sneaking, sprinting, invisible, glowing). */
	public static WrappedDataWatcher getEntityWatcher(Entity entity) {
		// Only index 0 is built here, from a few Bukkit getters, with sneaking and sprinting read
		// only for players; ProtocolLib wraps the entity's own data watcher with every index it
		// holds.
		int flags = entity.getFireTicks() > 0 ? 0x01 : 0;
		if (entity instanceof Player && ((Player) entity).isSneaking()) flags |= 0x02;
		if (entity instanceof Player && ((Player) entity).isSprinting()) flags |= 0x08;
		if (entity instanceof LivingEntity && ((LivingEntity) entity).isInvisible()) flags |= 0x20;
		if (entity.isGlowing()) flags |= 0x40;
		WrappedDataWatcher watcher = new WrappedDataWatcher();
		watcher.values.put(0, (byte) flags);
		return watcher;
	}

	public Byte getByte(int index) {
		return (Byte) values.get(index);
	}

	public List<WrappedWatchableObject> getWatchableObjects() {
		List<WrappedWatchableObject> list = new ArrayList<>();
		for (Map.Entry<Integer, Object> e : values.entrySet()) {
			list.add(new WrappedWatchableObject(e.getKey(), e.getValue()));
		}
		return list;
	}

	public static class Serializer {
		private final Class<?> type;

		Serializer(Class<?> type) {
			this.type = type;
		}

		public Class<?> getType() {
			return type;
		}
	}

	public static class Registry {
		public static Serializer get(Class<?> clazz) {
			return new Serializer(clazz);
		}
	}

	public static class WrappedDataWatcherObject {
		private final int index;
		private final Serializer serializer;

		public WrappedDataWatcherObject(int index, Serializer serializer) {
			this.index = index;
			this.serializer = serializer;
		}

		public int getIndex() {
			return index;
		}

		public Serializer getSerializer() {
			return serializer;
		}
	}
}
