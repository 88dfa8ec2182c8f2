package me.Ralvimex.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.VelocityChangeEvent;
import me.Ralvimex.events.VelocityChangeType;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.ModifierGroup;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Shared static helpers. getColor needs no plug-in (it runs in static initialisers); the helpers
 * that reach plug-in state go through Core.getInstance().
 */
public class Utils {

	private static final DecimalFormat TIME_FORMAT = new DecimalFormat("#.##");
	private static final String[] ROMAN_SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
	private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

	// -------------------- text --------------------

	/**
	 * The chat colour code for a "#rrggbb" hex colour.
	 */
	public static String getColor(String hex) {
		return ChatColor.of(hex).toString();
	}

	/**
	 * Wraps text at spaces into lines of at most width visible characters (a longer word gets a
	 * line of its own). Each line after the first starts with the colour codes in force where the
	 * previous one ended.
	 */
	public static List<String> getSplitLore(String text, int width) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		int visible = 0;
		for (String word : text.split(" ")) {
			int length = visibleLength(word);
			if (visible > 0 && visible + 1 + length > width) {
				String done = line.toString();
				lines.add(done);
				line = new StringBuilder(lastColors(done));
				visible = 0;
			} else if (visible > 0) {
				line.append(' ');
				visible++;
			}
			line.append(word);
			visible += length;
		}
		lines.add(line.toString());
		return lines;
	}

	/**
	 * Cuts text into pieces of length characters, the last one shorter.
	 */
	public static List<String> getSplitString(String text, int length) {
		List<String> pieces = new ArrayList<>();
		for (int i = 0; i < text.length(); i += length) {
			pieces.add(text.substring(i, Math.min(text.length(), i + length)));
		}
		return pieces;
	}

	private static int visibleLength(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ChatColor.COLOR_CHAR && i + 1 < text.length()) {
				i++;
			} else {
				length++;
			}
		}
		return length;
	}

	/**
	 * The colour (plain or hex) and formats in force at the end of the text.
	 */
	private static String lastColors(String text) {
		String color = "";
		StringBuilder formats = new StringBuilder();
		for (int i = 0; i + 1 < text.length(); i++) {
			if (text.charAt(i) != ChatColor.COLOR_CHAR) {
				continue;
			}
			char code = Character.toLowerCase(text.charAt(i + 1));
			if (code == 'x' && i + 14 <= text.length()) {
				color = text.substring(i, i + 14);
				formats.setLength(0);
				i += 13;
			} else if ("0123456789abcdef".indexOf(code) >= 0) {
				color = text.substring(i, i + 2);
				formats.setLength(0);
				i++;
			} else if ("klmno".indexOf(code) >= 0) {
				formats.append(text, i, i + 2);
				i++;
			} else if (code == 'r') {
				color = "";
				formats.setLength(0);
				i++;
			}
		}
		return color + formats;
	}

	public static String toRoman(int number) {
		StringBuilder roman = new StringBuilder();
		for (int i = 0; i < ROMAN_VALUES.length; i++) {
			while (number >= ROMAN_VALUES[i]) {
				roman.append(ROMAN_SYMBOLS[i]);
				number -= ROMAN_VALUES[i];
			}
		}
		return roman.toString();
	}

	/**
	 * Ticks as seconds, without trailing zeros: 30 gives "1.5", 40 gives "2".
	 */
	public static String getTime(int ticks) {
		return TIME_FORMAT.format(ticks / 20.0);
	}

	/**
	 * {seconds, minutes, hours, days} of a tick count, each within its unit.
	 */
	public static long[] convertTicksIntoTime(long ticks) {
		long seconds = ticks / 20;
		return new long[] {seconds % 60, (seconds / 60) % 60, (seconds / 3600) % 24, seconds / 86400};
	}

	/**
	 * {silver, gold, platinum} coins making up a worth in silver.
	 */
	public static int[] getCoinCounts(int coins) {
		int platinum = coins / Constants.PLATINUM_COIN_WORTH;
		int gold = (coins % Constants.PLATINUM_COIN_WORTH) / Constants.GOLD_COIN_WORTH;
		int silver = (coins % Constants.GOLD_COIN_WORTH) / Constants.SILVER_COIN_WORTH;
		return new int[] {silver, gold, platinum};
	}

	/**
	 * Replaces the "@S" placeholder (as in ScriptedQuests dialog) with the player's name.
	 */
	public static String translatePlayerName(Player player, String message) {
		return message.replace("@S", player.getName());
	}

	public static void sendActionBarMessage(Player player, String message) {
		player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
	}

	// -------------------- numbers --------------------

	/**
	 * The fraction of damage a defense value takes off a hit from an enemy of the given level:
	 * defense / (defense + 1 / DAMAGE_REDUCTION_CONSTANT + DEFENSE_DIVIDER * level), so it never
	 * reaches 1 and needs more defense against higher levels.
	 */
	public static double getDamageReduction(double defense, int level) {
		if (defense <= 0) {
			return 0;
		}
		return defense / (defense + 1 / Constants.DAMAGE_REDUCTION_CONSTANT + Constants.DEFENSE_DIVIDER * Math.max(level, 1));
	}

	/**
	 * The damage a power value adds to both ends of a damage range.
	 */
	public static double getPowerAmount(double power) {
		return power / Constants.POWER_DIVIDER;
	}

	/**
	 * A charge time for a weapon: the base at one attack per second, shorter for faster weapons.
	 * Without a weapon the base is kept. At least one tick.
	 */
	public static int getScaledChargeTime(RPGWeapon weapon, int baseTicks) {
		if (weapon == null || weapon.mAttackSpeed <= 0) {
			return baseTicks;
		}
		return Math.max(1, (int) Math.round(baseTicks / weapon.mAttackSpeed));
	}

	// -------------------- inventory and menus --------------------

	/**
	 * The slot in the same row, mirrored left to right: 9 gives 17, 12 gives 14.
	 */
	public static int getMirrorSlot(int slot) {
		return (slot / 9) * 9 + (8 - slot % 9);
	}

	/**
	 * {row, column} of an inventory slot.
	 */
	public static int[] getInventoryCoords(int slot) {
		return new int[] {slot / 9, slot % 9};
	}

	/**
	 * Resends the player's inventory on the next tick, after the current event's changes are
	 * done.
	 */
	public static void updateInventory(Player player) {
		new BukkitRunnable() {
			@Override
			public void run() {
				if (player.isOnline()) {
					player.updateInventory();
				}
			}
		}.runTask(Core.getInstance());
	}

	/**
	 * A 27-slot page showing the item between a "Yes" and a "No" button; each runs its callback.
	 */
	public static void openYesNoMenu(Player player, String title, ItemStack item, Runnable onYes, Runnable onNo) {
		MenuPage page = new MenuPage(player, title, 27);
		page.setMenuElement(new MenuItem(item), 13);
		page.setMenuElement(choice(Material.LIME_CONCRETE, ChatColor.GREEN + "Yes", onYes), 11);
		page.setMenuElement(choice(Material.BARRIER, ChatColor.RED + "No", onNo), 15);
		page.displayShop();
	}

	private static MenuItem choice(Material material, String name, Runnable callback) {
		ItemStack icon = new ItemStack(material);
		ItemMeta meta = icon.getItemMeta();
		meta.setDisplayName(name);
		icon.setItemMeta(meta);
		MenuItem menuItem = new MenuItem(icon);
		menuItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				callback.run();
			}
		});
		return menuItem;
	}

	// -------------------- RPG items --------------------

	/**
	 * The RPG item a stack was made from (rebuilt from its stored definition), or null.
	 */
	public static RPGItem getRPGItem(ItemStack item) {
		if (item == null || item.getType() == Material.AIR) {
			return null;
		}
		NBTItem nbt = new NBTItem(item);
		if (!nbt.hasKey(Constants.ITEMJSON_NBT)) {
			return null;
		}
		RPGItem rpgItem = Core.getInstance().mItemManager.constructItem(new JsonParser().parse(nbt.getString(Constants.ITEMJSON_NBT)).getAsJsonObject());
		if (rpgItem != null) {
			rpgItem.mLinkedItem = item;
		}
		return rpgItem;
	}

	/**
	 * The enchantment stored on the stack, as a new instance for that stack and wearer, or null.
	 */
	public static RPGEnchantment getEnchantment(Player player, ItemStack item) {
		if (item == null || item.getType() == Material.AIR) {
			return null;
		}
		NBTItem nbt = new NBTItem(item);
		if (!nbt.hasKey(Constants.ENCHANTMENTJSON_NBT)) {
			return null;
		}
		JsonObject json = new JsonParser().parse(nbt.getString(Constants.ENCHANTMENTJSON_NBT)).getAsJsonObject();
		int level = json.has("level") ? json.get("level").getAsInt() : 1;
		return Core.getInstance().mEnchantmentManager.getEnchantment(json.get("id").getAsString(), level, item, player);
	}

	/**
	 * The modifier stored on the stack; without one, a random one from the group (the caller
	 * stores its id); without a group, an empty modifier. Never null.
	 */
	public static RPGModifier getModifier(ItemStack item, ModifierGroup group) {
		if (item != null && item.getType() != Material.AIR) {
			NBTItem nbt = new NBTItem(item);
			if (nbt.hasKey(Constants.MODIFIERJSON_NBT)) {
				String id = nbt.getString(Constants.MODIFIERJSON_NBT);
				RPGModifier stored = group != null ? group.getModifier(id) : null;
				if (stored == null) {
					stored = Core.getInstance().mItemManager.getModifier(id);
				}
				if (stored != null) {
					return stored;
				}
			}
		}
		if (group != null && !group.mModifiers.isEmpty()) {
			return group.mModifiers.get(ThreadLocalRandom.current().nextInt(group.mModifiers.size()));
		}
		return new RPGModifier();
	}

	/**
	 * The imbuement material stored on the stack (its definition JSON or its item id), or null.
	 */
	public static RPGImbuementMaterial getImbuement(ItemStack item) {
		if (item == null || item.getType() == Material.AIR) {
			return null;
		}
		NBTItem nbt = new NBTItem(item);
		if (!nbt.hasKey(Constants.IMBUEMENTJSON_NBT)) {
			return null;
		}
		String stored = nbt.getString(Constants.IMBUEMENTJSON_NBT);
		RPGItem material = stored.trim().startsWith("{")
				? Core.getInstance().mItemManager.constructItem(new JsonParser().parse(stored).getAsJsonObject())
				: Core.getInstance().mItemManager.getItem(stored);
		return material instanceof RPGImbuementMaterial ? (RPGImbuementMaterial) material : null;
	}

	/**
	 * Adds the enchantment's name, level and description to item lore.
	 */
	public static void addEnchantLore(RPGEnchantment enchantment, List<String> lore) {
		lore.add("");
		lore.add(getColor("#b384ff") + ChatColor.BOLD + "Enchantment: " + getColor("#d9c2ff") + enchantment.mName + " " + toRoman(enchantment.mLevel));
		for (String line : getSplitLore(enchantment.mDescription, 25)) {
			lore.add(ChatColor.GRAY + "  " + line);
		}
	}

	/**
	 * Only the player may pick the dropped item up; with hide, other players online do not see it
	 * either. A null player leaves the drop free for all.
	 */
	public static void attuneDrop(Item item, Player player, boolean hide) {
		if (player == null) {
			return;
		}
		Core plugin = Core.getInstance();
		item.setMetadata("ItemDropMetakey", new FixedMetadataValue(plugin, player.getUniqueId()));
		if (hide) {
			for (Player other : Bukkit.getOnlinePlayers()) {
				if (!other.getUniqueId().equals(player.getUniqueId())) {
					plugin.mHider.hideEntity(other, item);
				}
			}
		}
	}

	// -------------------- locations and vectors --------------------

	/**
	 * Reads "world,x,y,z" (then ",yaw,pitch" when rotation is true). Null when the world is not
	 * loaded.
	 */
	public static Location getLocation(String text, boolean rotation) {
		String[] split = text.split(",");
		World world = Bukkit.getWorld(split[0].trim());
		if (world == null) {
			return null;
		}
		return parseLocation(world, split, 1, rotation);
	}

	/**
	 * Reads "x,y,z" (then ",yaw,pitch" when rotation is true) in the given world.
	 */
	public static Location getLocation(String text, boolean rotation, World world) {
		return parseLocation(world, text.split(","), 0, rotation);
	}

	private static Location parseLocation(World world, String[] split, int start, boolean rotation) {
		Location loc = new Location(world, Double.parseDouble(split[start].trim()), Double.parseDouble(split[start + 1].trim()), Double.parseDouble(split[start + 2].trim()));
		if (rotation && split.length >= start + 5) {
			loc.setYaw(Float.parseFloat(split[start + 3].trim()));
			loc.setPitch(Float.parseFloat(split[start + 4].trim()));
		}
		return loc;
	}

	/**
	 * "world,x,y,z,yaw,pitch", as getLocation reads it.
	 */
	public static String serializeLocation(Location loc) {
		return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ() + "," + loc.getYaw() + "," + loc.getPitch();
	}

	/**
	 * Reads "x,y,z".
	 */
	public static Vector getVector(String text) {
		String[] split = text.split(",");
		return new Vector(Double.parseDouble(split[0].trim()), Double.parseDouble(split[1].trim()), Double.parseDouble(split[2].trim()));
	}

	/**
	 * The unit vector pointing from one location to another.
	 */
	public static Vector getDirectionTo(Location to, Location from) {
		return getDirectionTo(to, from, true);
	}

	/**
	 * The vector from one location to another, made unit length when normalize is true (a zero
	 * vector stays zero).
	 */
	public static Vector getDirectionTo(Location to, Location from, boolean normalize) {
		Vector dir = to.toVector().subtract(from.toVector());
		if (normalize && dir.lengthSquared() > 0) {
			dir.normalize();
		}
		return dir;
	}

	public static List<Player> getNearbyPlayers(Location loc, double range) {
		List<Player> players = new ArrayList<>();
		for (Player player : loc.getWorld().getPlayers()) {
			if (player.getLocation().distanceSquared(loc) <= range * range) {
				players.add(player);
			}
		}
		return players;
	}

	/**
	 * The solid blocks whose cube overlaps the box.
	 */
	public static List<Block> getBlocks(World world, BoundingBox box) {
		List<Block> blocks = new ArrayList<>();
		for (int x = (int) Math.floor(box.getMinX()); x < box.getMaxX(); x++) {
			for (int y = (int) Math.floor(box.getMinY()); y < box.getMaxY(); y++) {
				for (int z = (int) Math.floor(box.getMinZ()); z < box.getMaxZ(); z++) {
					Block block = world.getBlockAt(x, y, z);
					if (block.getType().isSolid()) {
						blocks.add(block);
					}
				}
			}
		}
		return blocks;
	}

	/**
	 * The chunks within radius chunks of the center (a square), the center included.
	 */
	public static List<Chunk> getChunks(Chunk center, int radius) {
		List<Chunk> chunks = new ArrayList<>();
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				chunks.add(center.getWorld().getChunkAt(center.getX() + x, center.getZ() + z));
			}
		}
		return chunks;
	}

	// -------------------- entities --------------------

	/**
	 * True only for a living, present target that the attacker may hurt: not the attacker
	 * itself, no NPC, stand or cut-scene actor, no player in creative or spectator mode, and none
	 * of the attacker's allies. A player's allies are other players (unless both have PvP on and
	 * share no party) and friendly mobs; a mob hurts players and what its target tags name.
	 */
	public static boolean canBeDamaged(Entity attacker, Entity target) {
		if (!(target instanceof LivingEntity) || target instanceof ArmorStand || target.isDead() || !target.isValid()) {
			return false;
		}
		if (attacker != null && attacker.getUniqueId().equals(target.getUniqueId())) {
			return false;
		}
		if (target.isInvulnerable() || target.hasMetadata("NPC") || target.hasMetadata("NPCMetakey")
				|| target.getScoreboardTags().contains(Constants.CUTSCENE_ENTITY)) {
			return false;
		}
		if (target instanceof Player) {
			GameMode mode = ((Player) target).getGameMode();
			if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) {
				return false;
			}
		}
		if (attacker instanceof Player) {
			if (target instanceof Player) {
				Player player = (Player) attacker;
				if (!player.getScoreboardTags().contains(Constants.PVP_TAG) || !target.getScoreboardTags().contains(Constants.PVP_TAG)) {
					return false;
				}
				Party party = Core.getInstance().mPartyManager.getParty(player);
				return party == null || !party.getPlayerUUIDs().contains(target.getUniqueId());
			}
			return !target.getScoreboardTags().contains("friendly");
		}
		if (attacker != null && attacker.hasMetadata(Constants.MOBRPGBOSS_METAKEY)) {
			RPGMobBoss boss = (RPGMobBoss) attacker.getMetadata(Constants.MOBRPGBOSS_METAKEY).get(0).value();
			return isValidTarget(boss.mMob, (LivingEntity) target);
		}
		return target instanceof Player;
	}

	/**
	 * Whether the mob may fight the target: players (not NPCs) and entities carrying one of the
	 * mob's target tags.
	 */
	public static boolean isValidTarget(RPGMob mob, LivingEntity target) {
		if (target == null || target.hasMetadata("NPC") || target.hasMetadata("NPCMetakey")) {
			return false;
		}
		if (target instanceof Player) {
			return true;
		}
		for (String tag : mob.mTargetTags) {
			if (target.getScoreboardTags().contains(tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The entities whose hitbox is within range of the location that the caster can damage.
	 */
	public static List<LivingEntity> targetsInRange(Entity caster, Location loc, double range) {
		List<LivingEntity> targets = new ArrayList<>();
		for (Entity entity : loc.getWorld().getNearbyEntities(loc, range, range, range)) {
			BoundingBox b = entity.getBoundingBox();
			double dx = Math.max(0, Math.max(b.getMinX() - loc.getX(), loc.getX() - b.getMaxX()));
			double dy = Math.max(0, Math.max(b.getMinY() - loc.getY(), loc.getY() - b.getMaxY()));
			double dz = Math.max(0, Math.max(b.getMinZ() - loc.getZ(), loc.getZ() - b.getMaxZ()));
			if (dx * dx + dy * dy + dz * dz <= range * range && canBeDamaged(caster, entity)) {
				targets.add((LivingEntity) entity);
			}
		}
		return targets;
	}

	/**
	 * Dead, gone, or a player lying down as a body.
	 */
	public static boolean isDead(Core plugin, Entity entity) {
		if (entity == null || entity.isDead() || !entity.isValid()) {
			return true;
		}
		if (entity instanceof Player) {
			PlayerData data = plugin.mPlayerManager.getPlayerData(entity.getUniqueId());
			return data != null && data.mBody != null;
		}
		return false;
	}

	/**
	 * Runs the action when the entity is a player.
	 */
	public static void runPlayer(Entity entity, Consumer<Player> action) {
		if (entity instanceof Player) {
			action.accept((Player) entity);
		}
	}

	/**
	 * Sets a velocity, ignoring one that is not finite and keeping each part within the 4 blocks
	 * per tick the server accepts.
	 */
	public static void setVelocity(Entity entity, Vector velocity) {
		double x = velocity.getX();
		double y = velocity.getY();
		double z = velocity.getZ();
		if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
			return;
		}
		entity.setVelocity(new Vector(clamp(x), clamp(y), clamp(z)));
	}

	private static double clamp(double value) {
		return Math.max(-4, Math.min(4, value));
	}

	/**
	 * Pushes the entity horizontally away from a location with half the magnitude upwards.
	 */
	public static void KnockAway(Location from, Entity entity, float magnitude) {
		KnockAway(from, entity, magnitude, magnitude / 2);
	}

	public static void KnockAway(Location from, Entity entity, float magnitude, float y) {
		KnockAway(from, entity, magnitude, y, null);
	}

	/**
	 * Sets the entity's velocity to magnitude along the flat direction from the location to it (a
	 * negative magnitude pulls it in) with y as the upward part. A VelocityChangeEvent of the given
	 * type (null for none in particular) may change the velocity first.
	 */
	public static void KnockAway(Location from, Entity entity, float magnitude, float y, VelocityChangeType type) {
		Vector velocity = entity.getLocation().toVector().subtract(from.toVector()).setY(0);
		if (velocity.lengthSquared() > 0) {
			velocity.normalize().multiply(magnitude);
		}
		velocity.setY(y);
		VelocityChangeEvent event = new VelocityChangeEvent(entity, velocity, type);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			setVelocity(entity, event.getVelocity());
		}
	}

	/**
	 * Heals without a healer or heal text.
	 */
	public static void healEntity(LivingEntity target, double amount) {
		healEntity(target, null, amount, HealType.REGEN, false);
	}

	public static void healEntity(LivingEntity target, double amount, HealType type) {
		healEntity(target, null, amount, type, false);
	}

	/**
	 * Fires an EntityHealEvent, then adds its amount to the target's health up to the maximum, and
	 * with showText floats the amount healed above the target for a second. Returns the health the
	 * heal would reach without the cap (above the maximum when part of it was surplus); a dead
	 * target or a cancelled heal returns the health unchanged.
	 */
	public static double healEntity(LivingEntity target, LivingEntity healer, double amount, HealType type, boolean showText) {
		if (isDead(Core.getInstance(), target)) {
			return target.getHealth();
		}
		EntityHealEvent event = new EntityHealEvent(target, healer, amount, type);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return target.getHealth();
		}
		double maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		double newHealth = target.getHealth() + event.getAmount();
		target.setHealth(Math.max(0, Math.min(maxHealth, newHealth)));

		if (showText && event.getAmount() >= 1) {
			String text = getColor("#66ff82") + "+" + (int) event.getAmount();
			Location loc = target.getLocation().add(0, target.getHeight() + 0.5, 0);
			ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class, entity -> {
				entity.setVisible(false);
				entity.setMarker(true);
				entity.setInvulnerable(true);
				entity.setGravity(false);
				entity.addScoreboardTag(Constants.REMOVE_ONENABLE);
				entity.setCustomName(text);
				entity.setCustomNameVisible(true);
			});
			new BukkitRunnable() {
				@Override
				public void run() {
					stand.remove();
				}
			}.runTaskLater(Core.getInstance(), 20);
		}
		return newHealth;
	}

	// -------------------- particles --------------------

	/**
	 * Shows count coloured particles (SPELL_MOB style: the colour travels in the offsets) at
	 * random spots spread by the offsets around the location, to players within 40 blocks.
	 */
	public static void playColorEffect(Entity source, ParticleEffect effect, int red, int green, int blue, double offsetX, double offsetY, double offsetZ, Location loc, int count) {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int i = 0; i < count; i++) {
			Location l = loc.clone().add(random.nextGaussian() * offsetX, random.nextGaussian() * offsetY, random.nextGaussian() * offsetZ);
			effect.display(source, red / 255f, green / 255f, blue / 255f, 1, 0, l, 40);
		}
	}

	// -------------------- scoreboards --------------------

	/**
	 * Sets the entry to the score, first removing another entry that holds that score.
	 */
	public static void replaceScore(Objective objective, int score, String entry) {
		String old = getEntryFromScore(objective, score);
		if (old != null && !old.equals(entry)) {
			objective.getScoreboard().resetScores(old);
		}
		objective.getScore(entry).setScore(score);
	}

	/**
	 * The entry holding the score in the objective, or null.
	 */
	public static String getEntryFromScore(Objective objective, int score) {
		for (String entry : objective.getScoreboard().getEntries()) {
			Score s = objective.getScore(entry);
			if (s.isScoreSet() && s.getScore() == score) {
				return entry;
			}
		}
		return null;
	}

	public static boolean hasScoreTaken(Objective objective, int score) {
		return getEntryFromScore(objective, score) != null;
	}
}
