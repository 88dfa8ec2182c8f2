/*
 * Defines every configurable game option as an enum constant carrying the key used in saved JSON,
 * a display name, a description, a default value and a function that builds the option's menu icon
 * for a given player. The default's runtime type decides how the rest of the code treats the
 * option: Integer defaults are percentages stepped and clamped between 0 and 100 in the menu,
 * Boolean defaults are on/off toggles. getOption maps a stored key back to its constant, and
 * getIcon runs the icon function anew on each call.
 */
package me.Ralvimex.player.options;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public enum RPGOption {

    /**
     * Default 100 means full particle amounts. The icon is a player head whose skull data,
     * including its texture property, is merged in from an NBT string via NBT-API, giving a custom
     * head instead of a player's skin.
     */
    PARTICLE_GLOBAL("particle_global", "Global Particles", "Tunes up/down ALL particle source amounts by a percentage. The other particle options apply after the global reduction.", 100, player -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);

        NBTItem nbt = new NBTItem(item);
        nbt.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Globe\\\"}\"},SkullOwner:{Id:[I;-1658131564,-640792186,-1301039191,1645992239],Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTFiMzE4OGZkNDQ5MDJmNzI2MDJiZDdjMjE0MWY1YTcwNjczYTQxMWFkYjNkODE4NjJjNjllNTM2MTY2YiJ9fX0=\"}]}}}"));

        return nbt.getItem();
    }),
    /**
     * The head is set to the viewing player, so each player sees their own head on this icon.
     */
    PARTICLE_SELF("particle_self", "Self Particles", "Tunes up/down particle sources from you by a percentage.", 100, player -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);

        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(player);

        item.setItemMeta(meta);

        return item;
    }),
    PARTICLE_PLAYERS("particle_players", "Player Particles", "Tunes up/down particle sources from other players by a percentage.", 100, player -> {
        return new ItemStack(Material.PLAYER_HEAD);
    }),
    PARTICLE_NON_PLAYERS("particle_nonplayers", "Non-Player Particles", "Tunes up/down particle sources from non-players, such as enemies, by a percentage.", 100, player -> {
        return new ItemStack(Material.ZOMBIE_HEAD);
    }),
    /**
     * Default 0 is a percentage threshold, an Integer like the particle options, so the menu gives
     * it the +1/-1 and +10/-10 click controls.
     */
    LOW_HEALTH_GLOW("low_health_glow", "Low Health Glow", "Sets the percentage of health a player should be at for them to start glowing for you. " +
            "This is a clientside glow, and only applies while you are in a party. Useful for healers.", 0, player -> {
        ItemStack item = new ItemStack(Material.RED_DYE);
        // An enchantment plus HIDE_ENCHANTS gives the dye the enchanted glint without listing the
        // enchantment in its tooltip.
        item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);

        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);

        return item;
    }),
    /**
     * Boolean default, so the menu shows this as a click-to-toggle entry.
     */
    DUAL_WIELD_CLICK("dual_wield_click", "Dual-Wield Click", "Toggles on/off whether or not if attempting to melee with your main-hand weapon " +
            "while it is on cooldown will instead attempt to melee with your off-hand weapon if one is present.", false, player -> {
        ItemStack item = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = item.getItemMeta();
        // Hides the weapon's attribute lines so the tooltip shows only the option's name and lore.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }),
    BOW_CROSSHAIR_METER("bow_crosshair_meter", "Bow Crosshair Meter", "Toggles on/off the Bow Crosshair Meter, which will display the " +
            "Bow Chargeup Meter under your crosshair. This will replace the Chargeup Meter at the top of your screen.", false, player -> {
        ItemStack item = new ItemStack(Material.BOW);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }),
    SNEAK_CAST("sneak_cast", "Sneak Cast", "Toggles on/off if whether or not SNEAKING will automatically prime SNEAK abilities without the need for pressing the Swap Key.",
            false, player -> new ItemStack(Material.SCUTE)),
    /**
     * The JSON key differs from the constant's name; saved data is matched on the key, so changing
     * the key string would drop players' stored values for this option.
     */
    ABILITY_PRIME_SOUND("spell_cast_click", "Ability Priming Sound", "Toggles on/off the sound for whenever you prime an ability using the Swap Key and Sneak Key.", true, player -> {
        return new ItemStack(Material.BELL);
    }),
    OFF_COOLDOWN_ALERT("off_cooldown_ping", "Off-Cooldown Ping", "Toggles on/off the sound for whenever an ability goes off cooldown.", false, player -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);

        // Same skull-merge approach as the global particle icon, with a different texture.
        NBTItem nbt = new NBTItem(item);
        nbt.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Diamonds Exclamation Mark\\\"}\"},"
        + "SkullOwner:{Id:[I;-1285476648,-1988869639,-1909048154,1377357271],"
        + "Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjhj"
        + "Yzk1MWJkYzZiOGZmM2I4ZGQ3NDQzY2M0OWQxZjFiNzRjOWY5M2NmMDQ0OWY4YzhhMjExYjg1ZTc2YjE1In19fQ==\"}]}}}"));

        return nbt.getItem();
    }),
    AUTOTRACK_QUESTS("autotrack_quests", "Autotrack Quests", "Toggles on/off if accepting a quest will automatically begin " +
            "tracking it if you don't currently have a quest being tracked at the moment.", true, player -> {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);

        NBTItem nbt = new NBTItem(item);
        nbt.mergeCompound(new NBTContainer("{display:{Name:\"{\\\"text\\\":\\\"Golden Exclamation Mark\\\"}\"},"
        + "SkullOwner:{Id:[I;-2118408802,1046760136,-1242305015,-1348948271],"
        + "Properties:{textures:[{Value:\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUv"
        + "MjRkNjdhM2I0ZmJiNjcxZDg0NWE5Yzg0MmU5ZTg2MDM4YWNlZTE3Yjk1ZTZjYWNiMmIwMmNiOWMifX19\"}]}}}"));

        return nbt.getItem();
    }),
    OVERWEIGHT_NOTIFICATION("overweight_notif", "Overweight Notification", "Toggles on/off the notification for when you are overweight.", true, player -> new ItemStack(Material.BROWN_SHULKER_BOX)),
    LEVEL_UP_TITLE("level_up_title", "Level-Up Title", "Toggles on/off the title screen shown whenever you level up.", true, player -> {
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        return item;
    }),
    LOW_MANA_SPRINT("low_mana_sprint", "Low-Mana Sprint", "Toggles on/off if your hunger amount can never go below 7, allowing you to sprint even while low on mana.", false, player -> {
        ItemStack item = new ItemStack(Material.FEATHER);
        return item;
    }),
    ZONE_ALERT("zone_alert", "Zone Alert", "Toggles on/off whether or not if the game notifies you whenever " +
            "you enter an area. This does not disable notifications for first-time entry.", true, player -> {
        ItemStack item = new ItemStack(Material.OAK_SIGN);
        return item;
    });

    /**
     * Lets each constant pass a lambda that takes the viewing player and returns the ItemStack to
     * show.
     */
    private interface OptionItemConstruct {
        ItemStack construct(Player player);
    }

    private final String mJson;
    private final String mName;
    private final String mDescription;
    /**
     * Holds an autoboxed Integer or Boolean; PlayerOptions checks its type to pick lore, click
     * handling and JSON conversion.
     */
    private final Object mDefaultValue;
    private final OptionItemConstruct mConstruct;

    RPGOption(String json, String name, String description, Object defaultValue, OptionItemConstruct itemConstruct) {
        this.mJson = json;
        this.mName = name;
        this.mDescription = description;
        this.mDefaultValue = defaultValue;
        this.mConstruct = itemConstruct;
    }

    public String getJson() { return mJson; }
    public String getName() { return mName; }
    public Object getDefaultValue() { return mDefaultValue; }
    public String getDescription() { return mDescription; }
    /**
     * Every lambda here creates a new ItemStack, so callers may change its meta without affecting
     * later icons.
     */
    public ItemStack getIcon(Player player) { return mConstruct.construct(player); }

    /**
     * Linear scan comparing keys case-insensitively; returns null when no key matches, including
     * for null input, and callers must skip such entries.
     */
    public static RPGOption getOption(String jsonOption) {
        for (RPGOption option : values()) {
            if (option.getJson().equalsIgnoreCase(jsonOption)) {
                return option;
            }
        }

        return null;
    }

}
