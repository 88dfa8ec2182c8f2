/*
 * Builds and shows a 54-slot refinement page for one player. Slot 12 takes the single item to
 * refine, slots 28, 30 and 32 take materials, squares 37 to 43 show XP progress, and slot 25 holds
 * the refine button. Slot validators accept or reject what is placed by returning null or a red
 * message. The progress squares and the button rebuild their icons in update() from whatever the
 * slots currently hold. Clicking the button runs the validation again, charges coins, adds the
 * summed XP, consumes one of each material and rebuilds the refined item from its JSON before
 * refreshing the page.
 */
package me.Ralvimex.items.refinements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.items.types.accessories.RPGAccessory;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;
import me.Ralvimex.utils.menus.MenuSlot;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RefinementMenu {

    /**
     * Every later element closes over refineItemSlot and refinementItemSlots, so both are created
     * before the squares and the button that read them.
     */
    public static void openMenu(Core plugin, Player player) {
        MenuPage menuPage = new MenuPage(player, "Refinement Menu", 54);
        // --- gray background ---
        ItemStack backgroundItem = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = backgroundItem.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "");
        backgroundItem.setItemMeta(meta);

        Boolean[][] background = {
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
        };
        // All 54 cells of the 6-row, 9-column grid get the gray pane as a base layer.
        menuPage.setMenuElementDiagram(new MenuItem(backgroundItem), background);


        // --- black background ---
        ItemStack backgroundItem2 = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta2 = backgroundItem2.getItemMeta();
        meta2.setDisplayName(ChatColor.RED + "");
        backgroundItem2.setItemMeta(meta2);

        // Set after the gray layer; here true marks only the outer ring of the grid.
        Boolean[][] diagram = {
                {true, true, true, true, true, true, true, true, true},
                {true, false, false, false, false, false, false, false,  true},
                {true, false, false, false, false, false, false, false,  true},
                {true, false, false, false, false, false, false, false,  true},
                {true, false, false, false, false, false, false, false,  true},
                {true, true, true, true, true, true, true, true, true},
        };
        menuPage.setMenuElementDiagram(new MenuItem(backgroundItem2), diagram);

        // --- REFINE ITEM BOX ---
        List<String> lore = new ArrayList<>();

        ItemStack refineBoxItem = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta  refineBoxMeta = refineBoxItem.getItemMeta();
        refineBoxMeta.setDisplayName(Utils.getColor("#53ed56") + "Refineable Item");
        lore.addAll(Arrays.asList(
                Utils.getColor("#a8ffaa") + "Place a Refineable Item here,",
                Utils.getColor("#a8ffaa") + "which will be the item you refine.",
                ""));

        for(String lore2 : Utils.getSplitLore("Most equipment can be refined to improve their stats, such as Weapons, Armor, and Accessories.", 24))
            lore.add(ChatColor.GRAY + lore2);

        refineBoxMeta.setLore(lore);
        refineBoxItem.setItemMeta(refineBoxMeta);

        // A validator returns null to accept the placed stack, or a red message that explains the
        // rejection.
        MenuSlot refineItemSlot = new MenuSlot(refineBoxItem, (ItemStack item) -> {
            RPGItem rpgItem = Utils.getRPGItem(item);
            if(rpgItem != null && rpgItem instanceof RPGRefineable) {
                if(rpgItem instanceof RPGRefineMaterial) return ChatColor.RED + "Bro why are you trying to refine a Refinement Material?";
                // Only one item may sit here, so each refinement applies to exactly one item.
                if(item.getAmount() > 1) return ChatColor.RED + "You can only put 1 of this item in this slot!";

                return null;
            }

            return ChatColor.RED + "This item is not Refineable.";
        });
        // Slot index is row times 9 plus column, so 12 is row 1, column 3.
        menuPage.setMenuElement(refineItemSlot, 12);

        // --- REFINEMENT ITEM BOXES ---

        int[] boxes = {28, 30, 32};
        MenuSlot[] refinementItemSlots = new MenuSlot[3];

        for(int i = 0; i < boxes.length; i++) {
            int slot   = boxes[i];
            lore.clear();

            ItemStack refinementBoxItem = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
            ItemMeta  refinementBoxMeta = refinementBoxItem.getItemMeta();
            refinementBoxMeta.setDisplayName(Utils.getColor("#42f5d7") + "Refinement Item");
            lore.addAll(Arrays.asList(
                    Utils.getColor("#8de3d4") + "Place an item that will be used to",
                    Utils.getColor("#8de3d4") + "refine the item specified here.",
                    ""));

            for(String lore2 : Utils.getSplitLore("The Refinement Item should be similar to the type of the item being refined. For example, you can only refine a Weapon using other Weapons.", 24))
                lore.add(ChatColor.GRAY + lore2);

            refinementBoxMeta.setLore(lore);
            refinementBoxItem.setItemMeta(refinementBoxMeta);

            MenuSlot refinementItemSlot= new MenuSlot(refinementBoxItem, (ItemStack item) -> {
                // Materials are accepted only once a target is set. Any refineable passes here,
                // and the button checks that its type and level match the target.
                if(refineItemSlot.mSlotItem == null) return ChatColor.RED + "You need to specify an item to refine first!";

                RPGItem rpgItem = Utils.getRPGItem(item);
                if(rpgItem == null || !(rpgItem instanceof RPGRefineable)) return ChatColor.RED + "This item cannot be used to refine.";

                return null;
            });
            menuPage.setMenuElement(refinementItemSlot, slot);
            refinementItemSlots[i] = refinementItemSlot;
        }

        // --- XP PROGRESSION ---
        int square = 0;
        // Squares 37 to 43 are row 4, columns 1 to 7, and square k (from 1 to 7) lights when
        // progress reaches k/7.
        for(int i = 37; i < 44; i++) {  // square increments across iterations
            square++;

            ItemStack xpItem = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
            ItemMeta xpMeta = xpItem.getItemMeta();
            xpMeta.setDisplayName(Utils.getColor("#52a4d1") + "0" + Utils.getColor("#345ebf") + "/" + Utils.getColor("#52a4d1") + "0 Refinement XP");
            xpItem.setItemMeta(xpMeta);

            // Copied into an effectively final local so the anonymous class can capture this
            // square's number.
            int finalSquare = square;
            MenuItem xpProgress = new MenuItem(xpItem) {
                @Override
                public void update() {
                    RPGItem toRefine = Utils.getRPGItem(refineItemSlot.mSlotItem);
                    if(toRefine == null) {
                        mIcon.setType(Material.BLUE_STAINED_GLASS_PANE);
                        ItemMeta itemMeta = mIcon.getItemMeta();
                        itemMeta.setDisplayName(Utils.getColor("#23a5d9") + "0" + Utils.getColor("#345ebf") + "/" + Utils.getColor("#23a5d9") + "0 Refinement XP");
                        mIcon.setItemMeta(itemMeta);
                    } else {
                        // The cast holds because the refine slot's validator accepts only
                        // RPGRefineable items.
                        RPGRefineable refineable = (RPGRefineable) toRefine;
                        RefinementData refinementData = refineable.getRefinementData();
                        int xpGained =          refinementData.mXP;
                        int xpNeeded = refinementData.getXPRequired();

                        // At max refinement both counts show 0, and the final clause of the
                        // lighting test below lights every square.
                        if(refinementData.mLevel >= toRefine.mTier.getMaxRefinement()) {
                            xpGained = 0;
                            xpNeeded = 0;
                        }

                        ItemMeta itemMeta = mIcon.getItemMeta();
                        itemMeta.setDisplayName(Utils.getColor("#23a5d9") + xpGained + Utils.getColor("#345ebf") + "/" + Utils.getColor("#23a5d9") + xpNeeded + " Refinement XP");
                        mIcon.setItemMeta(itemMeta);

                        // Example: 70 of 140 XP gives 0.5, which passes 3/7 (about 0.43) but not
                        // 4/7 (about 0.57), so squares 1 to 3 light; 10 of 140 lights only square
                        // 1, through the any-progress clause.
                        double itemProgress = (double) xpGained / xpNeeded;

                        if(itemProgress >= ((double) finalSquare / 7) || (itemProgress > 0 && finalSquare == 1) || refinementData.mLevel >= toRefine.mTier.getMaxRefinement()) { // the first square lights up as soon as there is any progress
                            mIcon.setType(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
                        } else {
                            mIcon.setType(Material.BLUE_STAINED_GLASS_PANE);
                        }
                    }

                }
            };
            menuPage.setMenuElement(xpProgress, i);

            // --- Refine Item Button ---

            lore.clear();

            // Refine Button Icon
            ItemStack refineButtonItem = new ItemStack(Material.NETHERITE_AXE);
            ItemMeta  refineButtonMeta = refineButtonItem.getItemMeta();

            refineButtonMeta.setDisplayName(Utils.getColor("#6ed8ff") + "Refine Item");
            // HIDE_ENCHANTS keeps the enchantment added in update() from being listed, so it only
            // makes the button glint.
            refineButtonMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);

            lore.add(ChatColor.GRAY + "No item to refine...");
            refineButtonMeta.setLore(lore);
            refineButtonItem.setItemMeta(refineButtonMeta);

            MenuItem refineButton = new MenuItem(refineButtonItem) {
                @Override
                public void update() {
                    ItemMeta itemMeta = mIcon.getItemMeta();
                    // The glint is removed on every update and added back only when the preview
                    // finds a valid refinement, which marks the button as ready.
                    itemMeta.removeEnchant(Enchantment.ARROW_DAMAGE);

                    List<String> lore2 = new ArrayList<>();
                    RPGItem toRefine = Utils.getRPGItem(refineItemSlot.mSlotItem);
                    if(toRefine != null) {
                        String invalid = "";
                        RPGRefineable rpgRefineable = (RPGRefineable) toRefine;
                        RefinementData refinementData = rpgRefineable.getRefinementData();


                        // A non-empty invalid string stops the material loop and replaces the XP
                        // and cost lines with a red reason.
                        if(refinementData.mLevel >= toRefine.mTier.getMaxRefinement()) invalid = "Maximum Refinement Achieved";


                        int xp = 0;
                        int coins = 0;
                        // This validation repeats the checks in the button's action, so a rule
                        // changed in one place must also be changed in the other or the preview
                        // and the click will judge differently.
                        for(MenuSlot menuSlot : refinementItemSlots) {
                            if(!invalid.isEmpty()) break;
                            if(menuSlot.mSlotItem == null) continue;

                            RPGItem rpgItem = Utils.getRPGItem(menuSlot.mSlotItem);
                            // Refine materials skip the type check. Other items must share the
                            // target's category, so a weapon is refined only with weapons,
                            // equipment with equipment and accessories with accessories.
                            if(!(rpgItem instanceof RPGRefineMaterial)) {
                                if (toRefine instanceof RPGWeapon && !(rpgItem instanceof RPGWeapon)) {
                                    invalid = "Invalid Refinement Items";
                                    break;
                                } else if (toRefine instanceof RPGEquipment && !(rpgItem instanceof RPGEquipment)) {
                                    invalid = "Invalid Refinement Items";
                                    break;
                                } else if (toRefine instanceof RPGAccessory && !(rpgItem instanceof RPGAccessory)) {
                                    invalid = "Invalid Refinement Items.";
                                    break;
                                }
                            }

                            // A material may be at most 4 levels above the target: for a level-10
                            // target, level 14 passes and level 15 is rejected.
                            if(rpgItem.mLevel - toRefine.mLevel > 4) {
                                invalid = "Items are too high level";
                                continue;
                            }

                            RPGRefineable refineable = (RPGRefineable) rpgItem;
                            // Each material adds its own getXPGiven and getCoinCost, which depend
                            // on the material's level, tier and refinement, not on the target's.
                            xp += refineable.getRefinementData().getXPGiven();
                            coins += refineable.getRefinementData().getCoinCost();
                        }

                        // XP stays 0 when every material slot is empty, and this case is reported
                        // separately.
                        if(xp <= 0 && invalid.isEmpty()) invalid = ChatColor.RED + "No Refinement Items...";

                        if(!invalid.isEmpty())
                            lore2.add(ChatColor.RED + invalid);
                        else {
                            if(xp > 0)
                                lore2.add(Utils.getColor("#345ebf") + "XP: " + Utils.getColor("#23a5d9") + "+" + xp);
                            if(coins > 0) {
                                // Indices 2, 1 and 0 are printed with the p, g and s labels in
                                // that order, and parts that are zero are left out.
                                int[] coinCounts = Utils.getCoinCounts(coins);

                                String coinNetwork = "";
                                if(coinCounts[2] > 0)
                                    coinNetwork += Utils.getColor("#c5dde6") + coinCounts[2] + "p, ";
                                if(coinCounts[1] > 0)
                                    coinNetwork += Utils.getColor("#ffd633") + coinCounts[1] + "g, ";
                                if(coinCounts[0] > 0)
                                    coinNetwork += Utils.getColor("#ffffff") + coinCounts[0] + "s";

                                lore2.add(ChatColor.WHITE + "Cost: " + coinNetwork);
                            }

                            lore2.add("");
                            lore2.add(ChatColor.GREEN + "Click to Refine!");
                            itemMeta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
                        }
                    } else {
                        lore2.add(ChatColor.GRAY + "No item to refine...");
                    }

                    itemMeta.setLore(lore2);
                    mIcon.setItemMeta(itemMeta);
                }
            };

            // Repeats the validation from the current slot contents instead of reading the
            // preview's results, then applies the refinement.
            refineButton.setAction(new CodeSnip() {
                @Override
                public void run() {
                    RPGItem toRefine = Utils.getRPGItem(refineItemSlot.mSlotItem);
                    if(toRefine == null) {
                        player.sendMessage(ChatColor.RED + "Please specify an item to refine!");
                        return;
                    }

                    String invalid = "";
                    RPGRefineable rpgRefineable = (RPGRefineable) toRefine;
                    RefinementData refinementData = rpgRefineable.getRefinementData();


                    // An item already at its cap is refused before any material is read.
                    if(refinementData.mLevel >= toRefine.mTier.getMaxRefinement()) invalid = "This item has already achieved max Refinement.";


                    int xp = 0;
                    int coins = 0;
                    for(MenuSlot menuSlot : refinementItemSlots) {
                        if(!invalid.isEmpty()) break;
                        if(menuSlot.mSlotItem == null) continue;

                        RPGItem rpgItem = Utils.getRPGItem(menuSlot.mSlotItem);
                        if(!(rpgItem instanceof RPGRefineMaterial)) {
                            if (toRefine instanceof RPGWeapon && !(rpgItem instanceof RPGWeapon)) {
                                invalid = "Invalid Refinement Items";
                                break;
                            } else if (toRefine instanceof RPGEquipment && !(rpgItem instanceof RPGEquipment)) {
                                invalid = "Invalid Refinement Items";
                                break;
                            } else if (toRefine instanceof RPGAccessory && !(rpgItem instanceof RPGAccessory)) {
                                invalid = "Invalid Refinement Items.";
                                break;
                            }
                        }

                        if(rpgItem.mLevel - toRefine.mLevel > 4) {
                            invalid = "One of your items is more than 4 levels above the refined item!";
                            break;
                        }

                        RPGRefineable refineable = (RPGRefineable) rpgItem;
                        xp += refineable.getRefinementData().getXPGiven();
                        coins += refineable.getRefinementData().getCoinCost();
                    }

                    // Reached when every material slot is empty.
                    if(xp <= 0 && invalid.isEmpty()) invalid = "Please specify which Refinement Items you would like to use.";

                    if(!invalid.isEmpty()) {
                        player.sendMessage(ChatColor.RED + invalid);
                    } else {
                        PlayerData pd = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                        // Coins are checked before any state changes, so a short purse leaves the
                        // item, the materials and the coins untouched.
                        if (pd.mCoins >= coins) {
                            // Kept so the code can tell whether the added XP crossed a level,
                            // which decides whether the level-up sound plays.
                            int prevLevel = refinementData.mLevel;

                            refinementData.mXP += xp;
                            refinementData.updateLevel();
                            // The cost is the sum of each material's coin cost, taken only after
                            // the XP has been applied.
                            pd.mCoins -= coins;
                            pd.updateCoinPurse();

                            // Consumes one item from each occupied material slot and empties a
                            // slot whose stack reaches 0, so a stack of 3 becomes 2.
                            for (MenuSlot menuSlot : refinementItemSlots) {
                                ItemStack item = menuSlot.mSlotItem;
                                if (item != null) {
                                    item.setAmount(item.getAmount() - 1);
                                    if (item.getAmount() <= 0) {
                                        menuSlot.mSlotItem = null;
                                    }
                                }
                            }

                            // The new refinement state is stored in the item's JSON and the item
                            // is rebuilt from it, so the stack written back to the slot reflects
                            // the new XP and level.
                            toRefine.mJson.add("refinement", refinementData.getAsJsonObject());
                            RPGItem newRefined = plugin.mItemManager.constructItem(toRefine.mJson);
                            refineItemSlot.mSlotItem = newRefined.updateItemStack(refineItemSlot.mSlotItem);


                            if(prevLevel < refinementData.mLevel)
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);

                            player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 1f, 1f);
                            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1f, 1.15f);
                            // Refreshes the page's elements so the squares and the button show the
                            // new state of the slots.
                            menuPage.updateElements();
                        } else {
                            player.sendMessage(ChatColor.RED + "Not enough coins!");
                        }
                    }
                }
            });
            // Slot 25 is row 2, column 7.
            menuPage.setMenuElement(refineButton, 25);
        }

        // Shown only after every element and its validator or action has been attached.
        menuPage.displayShop();
    }
}
