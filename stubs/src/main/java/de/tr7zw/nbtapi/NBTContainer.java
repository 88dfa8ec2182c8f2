// Stand-in for the NBT-API plug-in (de.tr7zw.nbtapi.NBTContainer): a free-standing NBT compound, empty or read
// from its text form. Only the members this plug-in calls.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTContainer extends NBTCompound {
	public NBTContainer() {
		super(new LinkedHashMap<>());
	}

	public NBTContainer(String nbtString) {
		super(parse(nbtString));
	}

	NBTContainer(Map<String, Object> tags) {
		super(tags);
	}
}
