// Stand-in for the Citizens plug-in (net.citizensnpcs.api.trait.trait.Equipment): what an NPC wears and holds,
// put on its entity while spawned.
package net.citizensnpcs.api.trait.trait;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

import net.citizensnpcs.api.trait.Trait;

public class Equipment extends Trait {
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

	public void set(EquipmentSlot slot, ItemStack item) {
		equipment.put(slot, item == null ? null : item.clone());
		if (npc != null && npc.isSpawned()) {
			apply(slot);
		}
	}

	@Override
	public void onSpawn() {
		for (EquipmentSlot slot : equipment.keySet()) {
			apply(slot);
		}
	}

	private void apply(EquipmentSlot slot) {
		if (!(npc.getEntity() instanceof LivingEntity)) {
			return;
		}
		EntityEquipment worn = ((LivingEntity) npc.getEntity()).getEquipment();
		ItemStack item = equipment.get(slot);
		switch (slot) {
			case HAND:
				worn.setItemInMainHand(item);
				break;
			case OFF_HAND:
				worn.setItemInOffHand(item);
				break;
			case HELMET:
				worn.setHelmet(item);
				break;
			case CHESTPLATE:
				worn.setChestplate(item);
				break;
			case LEGGINGS:
				worn.setLeggings(item);
				break;
			case BOOTS:
				worn.setBoots(item);
				break;
		}
	}

	public enum EquipmentSlot {
		HAND, HELMET, CHESTPLATE, LEGGINGS, BOOTS, OFF_HAND
	}
}
