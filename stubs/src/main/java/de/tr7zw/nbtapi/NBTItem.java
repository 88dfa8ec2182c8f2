// Stand-in for the NBT-API plug-in (de.tr7zw.nbtapi.NBTItem): the NBT "tag" compound of an item. The compound
// is built from the item's meta (display name, lore, colour, enchantments, hidden flags, custom model data,
// unbreakable, damage) plus the custom tags the item carries (ItemStack.getNbtStandIn(), text form). getItem()
// writes it back: meta keys into the meta, the rest as the item's custom tags. Works on a copy of the item.
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Only the meta fields read below and the item's custom tags make up this compound, and getItem()
 * turns only those same meta keys back into item data. The real NBTItem exposes the item's whole
 * saved tag, so other data such as attribute modifiers or potion and book contents never shows up
 * here.
 */
public class NBTItem extends NBTCompound {
	private static final Color DEFAULT_LEATHER = Color.fromRGB(0xA06540);
	private static final String[] FLAG_BITS = {"HIDE_ENCHANTS", "HIDE_ATTRIBUTES", "HIDE_UNBREAKABLE",
			"HIDE_DESTROYS", "HIDE_PLACED_ON", "HIDE_POTION_EFFECTS", "HIDE_DYE"};

	private final ItemStack mItem;

	public NBTItem(ItemStack item) {
		super(null);
		if (item == null || item.getType() == Material.AIR) {
			throw new NullPointerException("ItemStack can't be null/Air!");
		}
		mItem = item.clone();
		mTags = readTag(mItem);
	}

	/** The item (a copy of the one given) with this compound applied. */
	public ItemStack getItem() {
		writeTag(mItem, mTags);
		return mItem;
	}

	/** The whole item as a compound: {id:"minecraft:...",Count:Nb,tag:{...}}. */
	public static NBTContainer convertItemtoNBT(ItemStack item) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("id", "minecraft:" + item.getType().name().toLowerCase(Locale.ROOT));
		map.put("Count", (byte) item.getAmount());
		if (item.getType() != Material.AIR) {
			Map<String, Object> tag = readTag(item);
			if (!tag.isEmpty()) {
				map.put("tag", tag);
			}
		}
		return new NBTContainer(map);
	}

	/** The item a compound made by convertItemtoNBT describes. */
	public static ItemStack convertNBTtoItem(NBTCompound comp) {
		String id = comp.getString("id");
		Material material = Material.valueOf(id.substring(id.indexOf(':') + 1).toUpperCase(Locale.ROOT));
		ItemStack item = new ItemStack(material, comp.hasKey("Count") ? comp.getInteger("Count") : 1);
		Object tag = comp.mTags.get("tag");
		if (material != Material.AIR) {
			writeTag(item, tag instanceof Map ? castMap(deepCopy(tag)) : new LinkedHashMap<>());
		}
		return item;
	}

	// ---- item <-> tag compound ----

	private static Map<String, Object> readTag(ItemStack item) {
		String custom = item.getNbtStandIn();
		Map<String, Object> tag = custom == null || custom.isEmpty() ? new LinkedHashMap<>() : parse(custom);
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return tag;
		}
		Map<String, Object> display = tag.get("display") instanceof Map ? castMap(tag.get("display")) : new LinkedHashMap<>();
		if (meta.hasDisplayName()) {
			display.put("Name", toJsonText(meta.getDisplayName()));
		}
		if (meta.hasLore()) {
			List<Object> lore = new ArrayList<>();
			for (String line : meta.getLore()) {
				lore.add(toJsonText(line));
			}
			display.put("Lore", lore);
		}
		if (meta instanceof LeatherArmorMeta && !DEFAULT_LEATHER.equals(((LeatherArmorMeta) meta).getColor())) {
			display.put("color", ((LeatherArmorMeta) meta).getColor().asRGB());
		}
		if (!display.isEmpty()) {
			tag.put("display", display);
		}
		if (!meta.getEnchants().isEmpty()) {
			List<Object> enchants = new ArrayList<>();
			for (Map.Entry<Enchantment, Integer> e : meta.getEnchants().entrySet()) {
				Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("id", e.getKey().getKey().toString());
				entry.put("lvl", (short) (int) e.getValue());
				enchants.add(entry);
			}
			tag.put("Enchantments", enchants);
		}
		int hideFlags = 0;
		for (ItemFlag flag : meta.getItemFlags()) {
			for (int i = 0; i < FLAG_BITS.length; i++) {
				if (FLAG_BITS[i].equals(flag.name())) {
					hideFlags |= 1 << i;
				}
			}
		}
		if (hideFlags != 0) {
			tag.put("HideFlags", hideFlags);
		}
		if (meta.hasCustomModelData()) {
			tag.put("CustomModelData", meta.getCustomModelData());
		}
		if (meta.isUnbreakable()) {
			tag.put("Unbreakable", (byte) 1);
		}
		if (meta instanceof Damageable && ((Damageable) meta).getDamage() > 0) {
			tag.put("Damage", ((Damageable) meta).getDamage());
		}
		return tag;
	}

	private static void writeTag(ItemStack item, Map<String, Object> tags) {
		Map<String, Object> rest = castMap(deepCopy(tags));
		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			Map<String, Object> display = rest.get("display") instanceof Map ? castMap(rest.get("display")) : new LinkedHashMap<>();
			Object name = display.remove("Name");
			meta.setDisplayName(name == null ? null : fromJsonText(name.toString()));
			Object lore = display.remove("Lore");
			List<String> lines = null;
			if (lore instanceof List) {
				lines = new ArrayList<>();
				for (Object line : (List<?>) lore) {
					lines.add(fromJsonText(line.toString()));
				}
			}
			meta.setLore(lines);
			Object color = display.remove("color");
			if (meta instanceof LeatherArmorMeta) {
				((LeatherArmorMeta) meta).setColor(color instanceof Number ? Color.fromRGB(((Number) color).intValue()) : null);
			}
			if (display.isEmpty()) {
				rest.remove("display");
			}
			for (Enchantment enchantment : new ArrayList<>(meta.getEnchants().keySet())) {
				meta.removeEnchant(enchantment);
			}
			Object enchants = rest.remove("Enchantments");
			if (enchants instanceof List) {
				for (Object o : (List<?>) enchants) {
					Map<String, Object> entry = castMap(o);
					String id = String.valueOf(entry.get("id"));
					Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(id.substring(id.indexOf(':') + 1)));
					if (enchantment != null) {
						meta.addEnchant(enchantment, ((Number) entry.get("lvl")).intValue(), true);
					}
				}
			}
			Object hideFlags = rest.remove("HideFlags");
			int bits = hideFlags instanceof Number ? ((Number) hideFlags).intValue() : 0;
			for (ItemFlag flag : ItemFlag.values()) {
				meta.removeItemFlags(flag);
				for (int i = 0; i < FLAG_BITS.length; i++) {
					if (FLAG_BITS[i].equals(flag.name()) && (bits & (1 << i)) != 0) {
						meta.addItemFlags(flag);
					}
				}
			}
			Object model = rest.remove("CustomModelData");
			meta.setCustomModelData(model instanceof Number ? ((Number) model).intValue() : null);
			Object unbreakable = rest.remove("Unbreakable");
			meta.setUnbreakable(unbreakable instanceof Number && ((Number) unbreakable).byteValue() != 0);
			Object damage = rest.remove("Damage");
			if (meta instanceof Damageable) {
				((Damageable) meta).setDamage(damage instanceof Number ? ((Number) damage).intValue() : 0);
			}
			item.setItemMeta(meta);
		}
		item.setNbtStandIn(rest.isEmpty() ? null : write(rest));
	}

	/** A legacy (section-sign) text as a JSON text component. */
	private static String toJsonText(String legacy) {
		JsonObject json = new JsonObject();
		json.addProperty("text", legacy);
		return json.toString();
	}

	/** A JSON text component back to legacy text: colours and styles become section-sign codes. */
	private static String fromJsonText(String json) {
		try {
			StringBuilder sb = new StringBuilder();
			appendLegacy(sb, JsonParser.parseString(json));
			return sb.toString();
		} catch (RuntimeException e) {
			return json;
		}
	}

	private static void appendLegacy(StringBuilder sb, JsonElement element) {
		if (element.isJsonPrimitive()) {
			sb.append(element.getAsString());
		} else if (element.isJsonArray()) {
			for (JsonElement e : (JsonArray) element) {
				appendLegacy(sb, e);
			}
		} else if (element.isJsonObject()) {
			JsonObject o = element.getAsJsonObject();
			if (o.has("color")) {
				String color = o.get("color").getAsString();
				if (color.startsWith("#") && color.length() == 7) {
					sb.append("\u00a7x");
					for (char c : color.substring(1).toCharArray()) {
						sb.append('\u00a7').append(c);
					}
				} else {
					try {
						sb.append(net.md_5.bungee.api.ChatColor.valueOf(color.toUpperCase(Locale.ROOT)));
					} catch (IllegalArgumentException ignored) {
						// unknown colour name: no code
					}
				}
			}
			String[][] styles = {{"bold", "l"}, {"italic", "o"}, {"underlined", "n"}, {"strikethrough", "m"}, {"obfuscated", "k"}};
			for (String[] style : styles) {
				JsonElement flag = o.get(style[0]);
				if (flag instanceof JsonPrimitive && flag.getAsBoolean()) {
					sb.append('\u00a7').append(style[1]);
				}
			}
			if (o.has("text")) {
				sb.append(o.get("text").getAsString());
			}
			if (o.has("extra")) {
				appendLegacy(sb, o.get("extra"));
			}
		}
	}
}
