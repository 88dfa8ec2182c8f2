/*
 * Holds one player's game settings as a map from each RPGOption to its current value, seeded with
 * the enum defaults, and lets the player edit them through an inventory menu. openOptionsMenu lays
 * out one icon per option, and each icon's click handler updates the map, plays a click sound and
 * calls openOptionsMenu again so the page is rebuilt with the new values. serialize and
 * deserialize turn the map into and out of a JsonObject keyed by each option's JSON name. Values
 * are Integer percentages or Boolean toggles, chosen by the type of the option's default.
 */
package me.Ralvimex.player.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SpellMenu;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerOptions {

    /**
     * Every option is present from construction on, so lookups for any RPGOption return a value
     * whose type matches that option's default.
     */
    private Map<RPGOption, Object> mOptions = new HashMap<>();
    private final Core mPlugin;
    private final Player mPlayer;
    private final PlayerData mData;

    public PlayerOptions(PlayerData data) {
        mData = data;
        mPlayer = data.mPlayer;
        mPlugin = data.mPlugin;

        for (RPGOption option : RPGOption.values()) {
            mOptions.put(option, option.getDefaultValue());
        }
    }

    public Object getOptionValue(RPGOption option) {
        return mOptions.get(option);
    }

    /**
     * onBack may be null, in which case the Exit button just closes the inventory.
     */
    public void openOptionsMenu(SpellMenu.OnBack onBack) {
        // Inner rows hold five options each, so rows is the ceiling of the option count over 5:
        // with 15 options, 1 + 3 = 4, then 15 % 5 == 0 drops it to 3, and the page adds a border
        // row above and below for 18 + 27 = 45 slots.
        int rows = 1 + mOptions.size() / 5;

        if (mOptions.size() % 5 == 0) {
            rows -= 1;
        }

        MenuPage page = new MenuPage(mPlayer, "Game Options Menu", 18 + rows * 9);

        // Create the glass pane
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);

        // true marks a border cell for the filler pane; the six-row array fits at most four inner
        // rows between the borders, i.e. twenty options.
        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[] {true, true, true, true, true, true, true, true, true};

        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[] {true, false, false, false, false, false, false, false, true};
        }

        grid[1 + rows] = new Boolean[] {true, true, true, true, true, true, true, true, true};

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        // 11 is the third cell of the first inner row, so with the side borders the icons fill
        // columns 2 to 6.
        int slot = 11;

        List<String> lore = new ArrayList<>();

        for (RPGOption option : RPGOption.values()) {
            if (mOptions.containsKey(option)) {
                lore.clear();

                ItemStack icon = option.getIcon(mPlayer);
                ItemMeta meta = icon.getItemMeta();

                meta.setDisplayName(Utils.getColor("#ff7b00") + option.getName());

                // Captured by the click handler below; it stays current because every click
                // reopens the menu and rebuilds the handlers from the map.
                Object value = mOptions.get(option);

                if (value instanceof Integer) {
                    lore.add(ChatColor.YELLOW + "Current Value: " + ChatColor.WHITE + value + "%");
                } else if (value instanceof Boolean) {
                    lore.add(ChatColor.YELLOW + "Toggled: " + ChatColor.WHITE + value);
                }

                lore.add("");

                for (String str : Utils.getSplitLore(option.getDescription(), 25)) {
                    lore.add(ChatColor.WHITE + str);
                }

                lore.add("");

                if (value instanceof Integer) {
                    lore.add(ChatColor.GRAY + "Left/Right Click to add/subtract 1.");
                    lore.add(ChatColor.GRAY + "Shift-Left/Right Click to add/subtract 10.");
                } else if (value instanceof Boolean) {
                    lore.add(ChatColor.GRAY + "Click to toggle on/off");
                }

                meta.setLore(lore);
                icon.setItemMeta(meta);

                MenuItem menuItem = new MenuItem(icon);

                menuItem.setAction(new CodeSnip() {
                    @Override
                    public void run(ClickType click) {
                        // Plain and shift clicks step by 1 and 10; other click types leave the
                        // number unchanged but still store it again. The result is clamped to
                        // 0..100, e.g. 95 with shift-left gives 105, stored as 100.
                        if (value instanceof Integer) {
                            Integer integer = (Integer) value;

                            if (click == ClickType.LEFT) {
                                integer++;
                            } else if (click == ClickType.RIGHT) {
                                integer--;
                            } else if (click == ClickType.SHIFT_LEFT) {
                                integer += 10;
                            } else if (click == ClickType.SHIFT_RIGHT) {
                                integer -= 10;
                            }

                            if (integer < 0) {
                                integer = 0;
                            } else if (integer > 100) {
                                integer = 100;
                            }

                            mOptions.put(option, integer);
                        } else if (value instanceof Boolean) {
                            Boolean bool = (Boolean) value;

                            mOptions.put(option, !bool);
                        }

                        mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 2.0f);

                        // Rebuilding the page refreshes the lore and the captured values; without
                        // it a second click would start again from the old value.
                        openOptionsMenu(onBack);
                    }
                });

                page.setMenuElement(menuItem, slot);

                // After slots 11 to 15 are filled the next slot is 16; when getInventoryCoords
                // gives 7 at index 1 for it, adding 4 moves to 20, the start of the next inner
                // row.
                slot++;
                int[] invCoords = Utils.getInventoryCoords(slot);

                if (invCoords[1] == 7) {
                    slot += 4;
                }
            }
        }

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);

        MenuItem backItem = new MenuItem(backIcon);
        backItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    mPlayer.closeInventory();
                }
            }
        });

        // Size minus 5 is the middle cell of the bottom border row, e.g. slot 40 in a 45-slot
        // page.
        page.setMenuElement(backItem, page.inv.getSize() - 5);

        page.displayShop();
    }

    /**
     * Keys are matched case-insensitively by RPGOption.getOption; unknown keys are skipped and
     * options missing from the JSON keep their current values. Integers are stored as read,
     * without the 0..100 clamp the menu applies, and Gson's getAsInt or getAsBoolean throws if the
     * element has the wrong JSON type.
     */
    public void deserialize(JsonObject json) {
        for (Map.Entry<String, JsonElement> elementEntry : json.entrySet()) {
            RPGOption option = RPGOption.getOption(elementEntry.getKey());

            if (option == null) { continue; }

            if (option.getDefaultValue() instanceof Integer) {
                mOptions.put(option, elementEntry.getValue().getAsInt());
            } else if (option.getDefaultValue() instanceof Boolean) {
                mOptions.put(option, elementEntry.getValue().getAsBoolean());
            }
        }
    }

    /**
     * Writes every option under its JSON key; the Number check covers the Integer defaults, so the
     * output has the shape deserialize reads back.
     */
    public JsonObject serialize() {
        JsonObject json = new JsonObject();

        for (RPGOption option : RPGOption.values()) {
            if (option.getDefaultValue() instanceof Number) {
                json.addProperty(option.getJson(), (Number)mOptions.get(option));
            } else if (option.getDefaultValue() instanceof Boolean) {
                json.addProperty(option.getJson(), (Boolean)mOptions.get(option));
            }
        }

        return json;
    }

}
