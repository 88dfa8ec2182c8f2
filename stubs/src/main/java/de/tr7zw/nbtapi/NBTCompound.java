// Stand-in for the NBT-API plug-in (de.tr7zw.nbtapi.NBTCompound): an NBT compound kept as a tree of Java values
// (Byte, Short, Integer, Long, Float, Double, String, byte[]/int[]/long[], List, Map for nested compounds),
// written and read in Minecraft's text form (SNBT). Only the members this plug-in calls.
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.inventory.ItemStack;

public class NBTCompound {
	protected Map<String, Object> mTags;

	protected NBTCompound(Map<String, Object> tags) {
		mTags = tags;
	}

	public boolean hasKey(String key) {
		return mTags.containsKey(key);
	}

	public void removeKey(String key) {
		mTags.remove(key);
	}

	public String getString(String key) {
		Object value = mTags.get(key);
		// A tag that is not a string comes back here as its SNBT text, while NBT-API reads the key
		// through Minecraft's compound, which gives an empty string for a tag of another type.
		return value == null ? "" : value instanceof String ? (String) value : write(value);
	}

	public void setString(String key, String value) {
		if (value == null) {
			mTags.remove(key);
		} else {
			mTags.put(key, value);
		}
	}

	public Integer getInteger(String key) {
		Object value = mTags.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public void setInteger(String key, Integer value) {
		mTags.put(key, value);
	}

	public void setBoolean(String key, Boolean value) {
		mTags.put(key, (byte) (value ? 1 : 0));
	}

	/** Stores the item as a compound {id, Count, tag}. */
	public void setItemStack(String key, ItemStack item) {
		mTags.put(key, NBTItem.convertItemtoNBT(item).mTags);
	}

	/** The item stored under the key, or null. */
	public ItemStack getItemStack(String key) {
		Object value = mTags.get(key);
		if (!(value instanceof Map)) {
			return null;
		}
		return NBTItem.convertNBTtoItem(new NBTContainer(castMap(value)));
	}

	/** Copies every tag of the other compound into this one; nested compounds are merged key by key. */
	public void mergeCompound(NBTCompound other) {
		merge(mTags, other.mTags);
	}

	@Override
	public String toString() {
		return write(mTags);
	}

	// ---- tree helpers ----

	@SuppressWarnings("unchecked")
	static Map<String, Object> castMap(Object value) {
		return (Map<String, Object>) value;
	}

	static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object old = into.get(e.getKey());
			if (old instanceof Map && e.getValue() instanceof Map) {
				merge(castMap(old), castMap(e.getValue()));
			} else {
				into.put(e.getKey(), deepCopy(e.getValue()));
			}
		}
	}

	static Object deepCopy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : castMap(value).entrySet()) {
				copy.put(e.getKey(), deepCopy(e.getValue()));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<>();
			for (Object o : (List<?>) value) {
				copy.add(deepCopy(o));
			}
			return copy;
		}
		if (value instanceof byte[]) {
			return ((byte[]) value).clone();
		}
		if (value instanceof int[]) {
			return ((int[]) value).clone();
		}
		if (value instanceof long[]) {
			return ((long[]) value).clone();
		}
		return value;
	}

	// ---- SNBT writing ----

	private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : castMap(value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append(PLAIN_KEY.matcher(e.getKey()).matches() ? e.getKey() : quote(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (value instanceof byte[]) {
			sb.append("[B;");
			byte[] a = (byte[]) value;
			for (int i = 0; i < a.length; i++) {
				sb.append(i > 0 ? "," : "").append(a[i]).append('b');
			}
			sb.append(']');
		} else if (value instanceof int[]) {
			sb.append("[I;");
			int[] a = (int[]) value;
			for (int i = 0; i < a.length; i++) {
				sb.append(i > 0 ? "," : "").append(a[i]);
			}
			sb.append(']');
		} else if (value instanceof long[]) {
			sb.append("[L;");
			long[] a = (long[]) value;
			for (int i = 0; i < a.length; i++) {
				sb.append(i > 0 ? "," : "").append(a[i]).append('L');
			}
			sb.append(']');
		} else if (value instanceof Byte) {
			sb.append(value).append('b');
		} else if (value instanceof Short) {
			sb.append(value).append('s');
		} else if (value instanceof Long) {
			sb.append(value).append('L');
		} else if (value instanceof Float) {
			sb.append(value).append('f');
		} else if (value instanceof Double) {
			sb.append(value).append('d');
		} else if (value instanceof Integer) {
			sb.append(value);
		} else {
			sb.append(quote(String.valueOf(value)));
		}
	}

	private static String quote(String s) {
		char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
		StringBuilder sb = new StringBuilder().append(q);
		for (char c : s.toCharArray()) {
			if (c == q || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append(q).toString();
	}

	// ---- SNBT parsing ----

	static Map<String, Object> parse(String text) {
		Parser p = new Parser(text);
		p.skip();
		Object value = p.value();
		p.skip();
		if (!(value instanceof Map) || p.pos != text.length()) {
			throw new NbtApiException("Not an NBT compound: " + text);
		}
		return castMap(value);
	}

	private static final Pattern BYTE = Pattern.compile("[-+]?\\d+[bB]");
	private static final Pattern SHORT = Pattern.compile("[-+]?\\d+[sS]");
	private static final Pattern INT = Pattern.compile("[-+]?\\d+");
	private static final Pattern LONG = Pattern.compile("[-+]?\\d+[lL]");
	private static final Pattern FLOAT = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[fF]");
	private static final Pattern DOUBLE = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[dD]");
	private static final Pattern PLAIN_DOUBLE = Pattern.compile("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private static final class Parser {
		private final String s;
		private int pos;

		Parser(String s) {
			this.s = s;
		}

		void skip() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		void expect(char c) {
			skip();
			if (pos >= s.length() || s.charAt(pos) != c) {
				throw new NbtApiException("Expected '" + c + "' at " + pos + " in " + s);
			}
			pos++;
		}

		boolean peek(char c) {
			skip();
			return pos < s.length() && s.charAt(pos) == c;
		}

		Object value() {
			skip();
			if (pos >= s.length()) {
				throw new NbtApiException("Unexpected end of " + s);
			}
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<>();
				if (!peek('}')) {
					do {
						skip();
						String key = c() == '"' || c() == '\'' ? quoted() : unquoted();
						expect(':');
						map.put(key, value());
					} while (comma());
				}
				expect('}');
				return map;
			}
			if (c == '[') {
				pos++;
				if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
					char type = s.charAt(pos);
					pos += 2;
					List<Number> items = new ArrayList<>();
					if (!peek(']')) {
						do {
							skip();
							items.add((Number) number(unquoted()));
						} while (comma());
					}
					expect(']');
					if (type == 'B') {
						byte[] a = new byte[items.size()];
						for (int i = 0; i < a.length; i++) {
							a[i] = items.get(i).byteValue();
						}
						return a;
					}
					if (type == 'I') {
						return items.stream().mapToInt(Number::intValue).toArray();
					}
					return items.stream().mapToLong(Number::longValue).toArray();
				}
				List<Object> list = new ArrayList<>();
				if (!peek(']')) {
					do {
						// Elements of different types are kept together in one list here, whereas
						// Minecraft's SNBT parser rejects a list whose elements differ in type.
						list.add(value());
					} while (comma());
				}
				expect(']');
				return list;
			}
			if (c == '"' || c == '\'') {
				return quoted();
			}
			return number(unquoted());
		}

		private char c() {
			return s.charAt(pos);
		}

		private boolean comma() {
			if (peek(',')) {
				pos++;
				return true;
			}
			return false;
		}

		private String quoted() {
			char q = s.charAt(pos++);
			StringBuilder sb = new StringBuilder();
			while (pos < s.length() && s.charAt(pos) != q) {
				char c = s.charAt(pos++);
				if (c == '\\' && pos < s.length()) {
					c = s.charAt(pos++);
				}
				sb.append(c);
			}
			if (pos >= s.length()) {
				throw new NbtApiException("Unterminated string in " + s);
			}
			pos++;
			return sb.toString();
		}

		private String unquoted() {
			int start = pos;
			while (pos < s.length() && PLAIN_KEY.matcher(String.valueOf(s.charAt(pos))).matches()) {
				pos++;
			}
			if (start == pos) {
				throw new NbtApiException("Unexpected '" + s.charAt(pos) + "' at " + pos + " in " + s);
			}
			return s.substring(start, pos);
		}

		/**
		 * A token that overflows its type, such as 300b, throws NumberFormatException here, while
		 * Minecraft's SNBT parser reads such a token as a plain string.
		 */
		private Object number(String t) {
			String body = t.length() > 1 ? t.substring(0, t.length() - 1) : t;
			if (BYTE.matcher(t).matches()) {
				return Byte.parseByte(body);
			}
			if (SHORT.matcher(t).matches()) {
				return Short.parseShort(body);
			}
			if (LONG.matcher(t).matches()) {
				return Long.parseLong(body);
			}
			if (FLOAT.matcher(t).matches()) {
				return Float.parseFloat(body);
			}
			if (DOUBLE.matcher(t).matches()) {
				return Double.parseDouble(body);
			}
			if (INT.matcher(t).matches()) {
				return Integer.parseInt(t);
			}
			if (PLAIN_DOUBLE.matcher(t).matches()) {
				return Double.parseDouble(t);
			}
			if (t.equals("true") || t.equals("false")) {
				return (byte) (t.equals("true") ? 1 : 0);
			}
			return t;
		}
	}
}
