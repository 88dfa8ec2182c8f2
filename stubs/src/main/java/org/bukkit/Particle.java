// Stand-in for the Bukkit API (org.bukkit.Particle): only the members this plug-in calls.
package org.bukkit;

public enum Particle {
	ASH, CLOUD, CRIT, CRIT_MAGIC, DAMAGE_INDICATOR, DRAGON_BREATH, ENCHANTMENT_TABLE, END_ROD, EXPLOSION_HUGE,
	EXPLOSION_LARGE, EXPLOSION_NORMAL, FALLING_DUST, FIREWORKS_SPARK, FLAME, FLASH, ITEM_CRACK, LAVA, PORTAL, REDSTONE,
	REVERSE_PORTAL, SMOKE_LARGE, SMOKE_NORMAL, SNOWBALL, SOUL_FIRE_FLAME, SPELL, SPELL_INSTANT, SPELL_MOB, SPELL_WITCH,
	SWEEP_ATTACK, TOTEM, VILLAGER_ANGRY, VILLAGER_HAPPY, WARPED_SPORE, WATER_SPLASH, WATER_WAKE, WHITE_ASH;

	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			if (color == null) {
				throw new IllegalArgumentException("color");
			}
			this.color = color;
			this.size = size;
		}

		public Color getColor() {
			return color;
		}

		public float getSize() {
			return size;
		}
	}
}
