/*
 * Implements a consumable skillbook that unlocks one ability for the player who uses it, plus the
 * item display built around that ability. use runs its checks in a fixed order: the ability
 * exists, it is not already unlocked, the class matches, and the weapon is allowed. The first
 * check that fails goes through fail and returns without changing data or the stack. When all
 * checks pass, use unlocks the ability, plays sounds and particles, starts a 25-tick spiral, and
 * removes one book. getItemStack and updateItemStack build the same name and lore from the ability
 * looked up with no player; updateItemStack also writes the item JSON into NBT.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGSkillbook extends RPGItem implements RPGUsable {

	private String mAbilityId;
	/**
	 * Upgrade level from the optional "upgrade" key, 0 when absent; only a positive value changes
	 * the displayed name.
	 */
	private Integer mUpgradeLevel;
	
	public RPGSkillbook(JsonObject json) {
		super(json);
		mType = ItemType.SKILLBOOK;
		// The "ability" key is required: when it is absent, json.get returns null and the
		// constructor throws.
		mAbilityId = json.get("ability").getAsString();
		if (json.has("upgrade")) {
			mUpgradeLevel = json.get("upgrade").getAsInt();
			if (mUpgradeLevel == null)
				mUpgradeLevel = 0;
		} else mUpgradeLevel = 0;
	}

	/**
	 * Feedback only: plays two sounds at the player, shows particles one block above their feet,
	 * and sends the reason in red; no player data or item is touched.
	 */
	@Override
	public void fail(Player player, String reason) {
		World world = player.getWorld();
		world.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.85f);
		world.playSound(player.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.2f);
		Location loc = player.getLocation().add(0, 1, 0);
		ParticleEffect.CRIT_MAGIC.display(0.5f, 0.5f, 0.5f, 0, 50, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(0.5f, 0.5f, 0.5f, 0, 15, loc, 40);
		player.sendMessage(ChatColor.RED + reason);
	}
	
	@Override
	public void use(ItemStack item, Core plugin, Player player) {
		// The lookup gets the player here, unlike the display methods, which pass null.
		Ability ability = plugin.mAbilityManager.getAbility(mAbilityId, player);
		if (ability == null) {
			fail(player, "This ability does not exist... Contact an admin about this.");
			return;
		}
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// A non-null unlocked entry means the ability is already known, so re-learning is rejected
		// before any class checks.
		if (data.mAbilities.getUnlocked(ability) != null) {
			fail(player, "You have already learned this ability.");
			return;
		}
		ClassType playerClass = data.mClass;
		// An ability with no class can be learned by any class; otherwise the player's class must
		// match exactly.
		if (ability.mClass != null && playerClass != ability.mClass) {
			fail(player, "You cannot learn this skill, as you are not a " + ability.mClass.getName() + "!");
			return;
		}
		// A weapon-restricted ability also requires that weapon to be in the class's weapon list.
		if (ability.mWeapon != null && !playerClass.getWeapons().contains(ability.mWeapon)) {
			fail(player, "You cannot learn this skill, as your class is not specialized in " + ability.mWeapon.getName() + "s!");
			return;
		}
		// The unlock happens only after every check has passed, and before the effects and the
		// consumption of the book.
		data.mAbilities.addUnlocked(ability);
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.25f);
		world.playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.4f);
		world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1, 1);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 65, loc, 40);
		ParticleEffect.END_ROD.display(player, 0, 0, 0, 0.175f, 30, loc, 40);
		// Runs every tick, starting at once, around the location captured at use time, so it does
		// not follow the player. Each run raises the centre by 0.15 and turns 15 degrees. After 25
		// runs the spiral has climbed 3.75 blocks and turned 375 degrees.
		new BukkitRunnable() {
			// Starts at foot level, because loc was raised by one block above.
			Location l = loc.clone().subtract(0, 1, 0);
			double rotation = 0;
			int t = 0;
			@Override
			public void run() {
				t++;
				l.add(0, 0.15, 0);
				rotation += 15;
				for (int i = 0; i < 2; i++) {
					// Adding i * 180 puts the two particle points on opposite sides of a circle of
					// radius 1.
					double radian = FastMath.toRadians(rotation + i * 180);
					l.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
					ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.2f, 0.2f, 0, 2, l, 40);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 228, 166, 0.3, 0.3, 0.3, l, 3);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 191, 0, 0.3, 0.3, 0.3, l, 3);
					// Undoes the offset so l returns to the centre axis; without this, each point
					// would drift from the last.
					l.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
				}
				// Cancels on the 25th run, which ends the effect.
				if (t >= 25)
					cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
		// One book is consumed per successful use; failed uses return earlier and keep the stack.
		item.setAmount(item.getAmount() - 1);
		Utils.updateInventory(player);
		player.sendMessage(ChatColor.GREEN + "You have successfully learned " + Utils.getColor("#ffbf00") + ability.mName + "!");
	}

	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Utils.getColor("#ffbf00") + mDisplayName);
		String weapon = "";
		String abilClass = "";
		// A null player is passed because the display is built with no user present.
		Ability ability = Core.getInstance().mAbilityManager.getAbility(mAbilityId, null);
		String name;
		if (ability != null) {
			name = ability.mName;
			if (ability.mWeapon != null) {
				weapon = ability.mWeapon.getName() + " ";
			}
			if (ability.mClass != null) {
				abilClass = ability.mClass.getName() + " ";
			}
		} else name = mAbilityId;
		// For example, upgrade 3 on "Fire Bolt" appends " " plus Utils.toRoman(3) to the name.
		if (mUpgradeLevel > 0) {
			name += " " + Utils.toRoman(mUpgradeLevel);
		}
		String coloredName = "";
		// Each word is prefixed with its own colour code instead of the whole name getting one.
		String split[] = name.split(" ");
		for (int i = 0; i < split.length; i++) {
			String s = split[i];
			coloredName += Utils.getColor("#ffe6ab") + s;
			if (i + 1 < split.length)
				coloredName += " ";
		}
		List<String> lore = new ArrayList<>();
		// The sentence is passed to Utils.getSplitLore with 25, and each piece it returns is
		// prefixed white.
		for (String str : Utils.getSplitLore("Left/Right Click with this item in your hand to learn " + coloredName + ".", 25)) {
			lore.add(ChatColor.WHITE + str);
		}
		if (ability != null) {
			lore.add("");
			for (String str : Utils.getSplitLore(ability.mDescription, 25)) {
				lore.add(Utils.getColor("#fff1b3") + str);
			}
		}
		lore.add("");
		// Lore added by the superclass goes between the description and the fixed footer.
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		// Builds the tag "[<class> <weapon> Skillbook]"; each part is empty when the ability lacks
		// it, or when the lookup found nothing, giving "[Skillbook]".
		lore.add(Utils.getColor("#ffcc00") + "[" + Utils.getColor("#ffe6ab") + abilClass + weapon + "Skillbook" + Utils.getColor("#ffcc00") + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Rebuilds the name and lore of an existing stack as getItemStack does, then stores mJson
	 * under "ItemJsonNBTTag". Callers should use the returned stack.
	 */
	@Override
	public ItemStack updateItemStack(ItemStack item) {
		item = super.updateItemStack(item);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Utils.getColor("#ffcc00") + mDisplayName);
		String weapon = "";
		String abilClass = "";
		Ability ability = Core.getInstance().mAbilityManager.getAbility(mAbilityId, null);
		String name;
		if (ability != null) {
			name = ability.mName;
			if (ability.mWeapon != null) {
				weapon = ability.mWeapon.getName() + " ";
			}
			if (ability.mClass != null) {
				abilClass = ability.mClass.getName() + " ";
			}
		} else name = mAbilityId;
		if (mUpgradeLevel > 0) {
			name += " " + Utils.toRoman(mUpgradeLevel);
		}
		String coloredName = "";
		String split[] = name.split(" ");
		for (int i = 0; i < split.length; i++) {
			String s = split[i];
			coloredName += Utils.getColor("#ffe6ab") + s;
			if (i + 1 < split.length)
				coloredName += " ";
		}
		List<String> lore = new ArrayList<>();
		for (String str : Utils.getSplitLore("Left/Right Click with this item in your hand to learn " + coloredName + ".", 25)) {
			lore.add(ChatColor.WHITE + str);
		}
		if (ability != null) {
			lore.add("");
			for (String str : Utils.getSplitLore(ability.mDescription, 25)) {
				lore.add(Utils.getColor("#fff1b3") + str);
			}
		}
		lore.add("");
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		lore.add(Utils.getColor("#ffcc00") + "[" + Utils.getColor("#ffe6ab") + abilClass + weapon + "Skillbook" + Utils.getColor("#ffcc00") + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		nbt.setString("ItemJsonNBTTag", mJson.toString());
		return nbt.getItem();
	}
}
