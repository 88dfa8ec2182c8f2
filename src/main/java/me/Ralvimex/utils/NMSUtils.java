package me.Ralvimex.utils;

import net.minecraft.server.v1_16_R2.DamageSource;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity;
import org.bukkit.entity.LivingEntity;

/**
 * Calls into the server internals where the Bukkit API has no equivalent.
 */
public class NMSUtils {

	/**
	 * Damages the target as an attack by the damager with a source that ignores armour, so a raised
	 * shield does not block it. Without a damager it is plain damage, which no shield blocks.
	 */
	public static void unblockableEntityDamageEntity(LivingEntity target, double amount, LivingEntity damager) {
		if (damager == null) {
			target.damage(amount);
			return;
		}
		DamageSource source = DamageSource.mobAttack(((CraftLivingEntity) damager).getHandle()).setIgnoreArmor();
		((CraftLivingEntity) target).getHandle().damageEntity(source, (float) amount);
	}
}
