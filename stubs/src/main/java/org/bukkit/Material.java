// Stand-in for the Bukkit API (org.bukkit.Material): only the members this plug-in calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material implements Keyed {
	ACACIA_BOAT('I', 1), AIR('A'), ANVIL('S'), APPLE('I'), ARROW('I'), BARREL('S'), BARRIER('S'), BEDROCK('S'),
	BELL('S'), BIRCH_BOAT('I', 1), BLACK_STAINED_GLASS_PANE('S'), BLAST_FURNACE('S'), BLAZE_POWDER('I'), BLAZE_ROD('I'),
	BLUE_STAINED_GLASS_PANE('S'), BONE('I'), BONE_BLOCK('S'), BONE_MEAL('I'), BOOK('I'), BOW('I', 1), BREAD('I'),
	BROWN_SHULKER_BOX('S', 1), CAVE_AIR('A'), CHAINMAIL_BOOTS('I', 1), CHAINMAIL_CHESTPLATE('I', 1),
	CHAINMAIL_HELMET('I', 1), CHAINMAIL_LEGGINGS('I', 1), CHEST('S'), CHIPPED_ANVIL('S'), COARSE_DIRT('S'),
	COBBLESTONE('S'), COMMAND_BLOCK('S'), COBWEB('P'), COMPASS('I'), COMPOSTER('S'), CRAFTING_TABLE('S'), CROSSBOW('I', 1),
	CYAN_STAINED_GLASS_PANE('S'), DAMAGED_ANVIL('S'), DARK_OAK_BOAT('I', 1), DIAMOND('I'), DIAMOND_AXE('I', 1),
	DIAMOND_BLOCK('S'), DIAMOND_BOOTS('I', 1), DIAMOND_CHESTPLATE('I', 1), DIAMOND_HELMET('I', 1), DIAMOND_HOE('I', 1),
	DIAMOND_LEGGINGS('I', 1), DIAMOND_SHOVEL('I', 1), DIAMOND_SWORD('I', 1), DIRT('S'), EMERALD('I'),
	ENCHANTED_BOOK('I', 1), ENCHANTING_TABLE('S'), ENDER_CHEST('S'), ENDER_EYE('I'), ENDER_PEARL('I', 16),
	EXPERIENCE_BOTTLE('I'), FEATHER('I'), FILLED_MAP('I'), FURNACE('S'), GLASS('S'), GLOWSTONE_DUST('I'),
	GOLDEN_APPLE('I'), GOLDEN_AXE('I', 1), GOLDEN_BOOTS('I', 1), GOLDEN_CHESTPLATE('I', 1), GOLDEN_HELMET('I', 1),
	GOLDEN_LEGGINGS('I', 1), GOLDEN_SWORD('I', 1), GOLD_BLOCK('S'), GOLD_INGOT('I'), GOLD_NUGGET('I'), GRASS('P'),
	GRASS_BLOCK('S'), GRAVEL('S'), GRAY_CONCRETE_POWDER('S'), GRAY_DYE('I'), GRAY_STAINED_GLASS_PANE('S'),
	GRAY_WOOL('S'), GREEN_CONCRETE_POWDER('S'), GRINDSTONE('S'), GUNPOWDER('I'), HEART_OF_THE_SEA('I'), HOPPER('S'),
	IRON_AXE('I', 1), IRON_BOOTS('I', 1), IRON_CHESTPLATE('I', 1), IRON_HELMET('I', 1), IRON_HOE('I', 1),
	IRON_INGOT('I'), IRON_LEGGINGS('I', 1), IRON_NUGGET('I'), IRON_SHOVEL('I', 1), IRON_SWORD('I', 1), ITEM_FRAME('I'),
	JUNGLE_BOAT('I', 1), LAVA('F'), LEATHER('I'), LEATHER_BOOTS('I', 1), LEATHER_CHESTPLATE('I', 1),
	LEATHER_HELMET('I', 1), LEATHER_LEGGINGS('I', 1), LIGHT_BLUE_STAINED_GLASS_PANE('S'),
	LIGHT_GRAY_STAINED_GLASS_PANE('S'), LILY_PAD('P'), LIME_CONCRETE('S'), LIME_DYE('I'), LIME_STAINED_GLASS_PANE('S'),
	LINGERING_POTION('I', 1), MAGENTA_STAINED_GLASS_PANE('S'), MAP('I'), NAME_TAG('I'), NETHERITE_AXE('I', 1),
	NETHERITE_BOOTS('I', 1), NETHERITE_CHESTPLATE('I', 1), NETHERITE_HELMET('I', 1), NETHERITE_LEGGINGS('I', 1),
	NETHERITE_SWORD('I', 1), NETHER_STAR('I'), OAK_BOAT('I', 1), OAK_LEAVES('S'), OAK_LOG('S'), OAK_PLANKS('S'),
	OAK_SIGN('S', 16), ORANGE_STAINED_GLASS_PANE('S'), PAINTING('I'), PAPER('I'), PLAYER_HEAD('S'), POTION('I', 1),
	PURPLE_CONCRETE('S'), PURPLE_GLAZED_TERRACOTTA('S'), PURPLE_STAINED_GLASS_PANE('S'), REDSTONE('I'),
	REDSTONE_BLOCK('S'), REDSTONE_WIRE('F'), RED_CONCRETE('S'), RED_DYE('I'), RED_STAINED_GLASS_PANE('S'),
	REPEATER('P'), ROTTEN_FLESH('I'), SADDLE('I', 1), SAND('S'), SCUTE('I'), SHEARS('I', 1), SHIELD('I', 1),
	SKELETON_SKULL('S'), SLIME_BALL('I'), SMOKER('S'), SNOWBALL('I', 16), SPIDER_EYE('I'), SPLASH_POTION('I', 1),
	SPRUCE_BOAT('I', 1), SPRUCE_PLANKS('S'), STICK('I'), STONE('S'), STONE_AXE('I', 1), STONE_SWORD('I', 1),
	STRING('I'), SUNFLOWER('P'), TNT('S'), TORCH('P'), TRAPPED_CHEST('S'), TRIDENT('I', 1), VOID_AIR('A'), WATER('F'),
	WHITE_STAINED_GLASS_PANE('S'), WHITE_WOOL('S'), WOODEN_SWORD('I', 1), WRITABLE_BOOK('I', 1), WRITTEN_BOOK('I', 16),
	YELLOW_CONCRETE('S'), YELLOW_STAINED_GLASS_PANE('S'), ZOMBIE_HEAD('S');

	/** A air, F fluid or wire (no item form), P non-solid block, S solid block, I item only. */
	private final char kind;
	private final int maxStack;

	Material(char kind) {
		this(kind, 64);
	}

	Material(char kind, int maxStack) {
		this.kind = kind;
		this.maxStack = maxStack;
	}

	public boolean isAir() {
		return kind == 'A';
	}

	public boolean isBlock() {
		return kind != 'I';
	}

	/** Whether an item of this material can exist (fluids, wires and air can't). */
	public boolean isItem() {
		return kind != 'A' && kind != 'F';
	}

	public boolean isSolid() {
		return kind == 'S';
	}

	public int getMaxStackSize() {
		return maxStack;
	}

	public BlockData createBlockData() {
		return Bukkit.createBlockData(this);
	}

	@Override
	public NamespacedKey getKey() {
		return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
	}

	public static Material getMaterial(String name) {
		try {
			return name == null ? null : valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Material matchMaterial(String name) {
		if (name == null) {
			return null;
		}
		String filtered = name.startsWith(NamespacedKey.MINECRAFT + ":") ? name.substring(NamespacedKey.MINECRAFT.length() + 1) : name;
		filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
		return getMaterial(filtered);
	}
}
