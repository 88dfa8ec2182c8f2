/*
 * Checks items end to end on a TestServer. It covers finding items and reloading item files, using
 * potions, books and boats, equipping gear and the totals it changes, refining, enchanting,
 * merchant trades, loot chests and profession crafting. Tests write extra item, recipe or trade
 * files into the data folder and then run the matching reload command, because new files are read
 * only on reload. Menu clicks use raw slot numbers of the open view, so comments note which
 * inventory slot each number reaches.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.utils.Utils;

/** Items, their use, equipment, refining, enchanting, trades, loot and professions. */
class ItemTest {

	/**
	 * Each test gets a new empty folder, so files written by one test are never seen by another.
	 */
	@TempDir
	File mFolder;

	/** Creates a Warrior through the /class menus, as a player does. */
	private static PlayerData character(TestServer server) {
		server.join("Alex");
		// Slot 10 of the class page is the Warrior.
		server.createCharacter("Alex", 10);
		return server.data("Alex");
	}

	private static String name(Player player, int slot) {
		ItemStack item = player.getInventory().getItem(slot);
		// Returns null for an empty slot, "?" for a stack that is not an RPG item, and the RPG
		// item id otherwise, so assertions can tell the three cases apart.
		return item == null ? null : Utils.getRPGItem(item) == null ? "?" : Utils.getRPGItem(item).mId;
	}

	@Test
	void getItemFindsItemsByNameAndReloadItemsReadsNewFiles() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			// A name matching one item gives it directly, a name matching two opens a Found Items
			// menu to choose from, and a name matching none prints a message.
			String out = server.run("Alex /gi rusty", "Alex /gitem coin", "Alex /gi zzz");
			Player alex = server.player("Alex");
			// The modifier group's modifier gives the sword its prefix.
			assertTrue(alex.getInventory().getItem(0).getItemMeta().getDisplayName().endsWith("Sharp Rusty Sword"));
			assertTrue(out.contains("Alex [open] Found Items [coin, 2] | 0: Silver Coin x1 | 1: Gold Coin x1"), out);
			assertTrue(out.contains("Alex: No items found under that search!"), out);

			assertTrue(server.run("Alex close", "Alex hold 0", "Alex /iteminfo").contains("RPG Item ID: Rusty Sword"));
			// Hotbar slot 5 is empty, so there is no item to inspect.
			assertTrue(server.run("Alex hold 5", "Alex /iteminfo").contains("Invalid item!"));

			// A file written while the server runs is not found until /ritems reads the items
			// folder again.
			server.write("items/herbs/blue_herb.json", "{\"name\": \"Blue Herb\", \"material\": \"PAPER\", \"level\": 1}");
			assertTrue(server.run("Alex /gi blue").contains("No items found"));
			server.run("Alex /ritems", "Alex /gi blue");
			// The new herb goes to slot 1, because the sword already fills slot 0.
			assertEquals("Blue Herb", name(alex, 1));
		}
	}

	@Test
	void usingItemsDrinksPotionsLearnsSkillBooksAndMountsBoats() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			server.write("items/boat.json", "{\"name\": \"Oak Boat\", \"type\": \"mount\", \"mountType\": \"boat\", \"material\": \"OAK_BOAT\", \"level\": 1}");
			// The boat file is written first and picked up by /ritems. This leaves the potion in
			// slot 0, the two tomes stacked in slot 1 and the boat in slot 2.
			server.run("Alex /ritems", "Alex /gi minor potion", "Alex /gi tome", "Alex /gi tome", "Alex /gi oak boat");
			Player alex = server.player("Alex");

			// Right-clicking the potion drinks it and empties slot 0, and 40 ticks let its effect
			// message print.
			String drink = server.run("Alex hold 0", "Alex right", "tick 40");
			assertNull(alex.getInventory().getItem(0));
			assertTrue(drink.contains("Minor Potion: "), drink);

			// Of two stacked skill books, one is used up.
			assertTrue(server.run("Alex hold 1", "Alex right").contains("You have successfully learned Battle Cry!"));
			assertEquals(1, alex.getInventory().getItem(1).getAmount());
			assertNotNull(data.mAbilities.getUnlocked(server.plugin().mAbilityManager.getAbility("Battle Cry", alex)));

			// Away from water the boat is refused.
			assertTrue(server.run("Alex hold 2", "Alex right").contains("You can only use a boat on water!"));
			// Water placed under the player at 0 63 0 lets the same right click spawn a boat and
			// mount it.
			server.run("block 0 63 0 WATER", "Alex right");
			org.bukkit.entity.Entity boat = alex.getVehicle();
			assertNotNull(boat);
			// Sneaking dismounts the player, and the boat is removed rather than left in the
			// world.
			server.run("Alex sneak", "tick 2");
			assertNull(alex.getVehicle());
			assertFalse(boat.isValid());
		}
	}

	@Test
	void equippingArmourWeaponShieldAndRingRecalculatesStatsAndTheShieldBlocks() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			// The shield has 10 block, recharge 2 and weight 2, and the ring adds 3 health through
			// mainStats.
			server.write("items/shield.json", "{\"name\": \"Wooden Shield\", \"type\": \"equipment\", \"material\": \"SHIELD\", \"level\": 1, \"block\": 10, \"blockRecharge\": 2, \"weight\": 2}");
			server.write("items/ring.json", "{\"name\": \"Copper Ring\", \"type\": \"ring\", \"material\": \"GOLD_NUGGET\", \"level\": 1, \"mainStats\": {\"health\": 3}}");
			server.run("Alex /ritems", "Alex /gi leather tunic", "Alex /gi rusty", "Alex /gi wooden shield", "Alex /gi copper ring");
			// Read before anything is equipped, so the gear's health shows as the difference
			// afterwards.
			int health = data.mMaxHealth;

			// Own inventory view: hotbar from raw slot 36, chestplate 6, off hand 45.
			server.run("Alex click 36", "Alex click 6", "Alex hold 1", "Alex click 38", "Alex click 45", "tick 2");
			// The character item opens the character menu; its accessories page takes the ring.
			server.run("Alex click 44", "Alex click 25", "Alex click 57", "Alex click 14", "Alex close", "tick 2");
			assertNotNull(data.mAccessoryData.mRing);
			// Max health grows by 5 from the other gear and 3 from the ring's mainStats.
			assertEquals(health + 5 + 3, data.mMaxHealth);
			assertEquals(3, data.mArmorWeight);
			// Weapon weight is 5 from the sword plus the shield's 2, giving 7.
			assertEquals(5 + 2, data.mWeaponWeight);
			assertEquals("Rusty Sword", data.getMainWeapon().mId);
			assertEquals("Wooden Shield", data.mShield.getShield().mId);

			// Facing the sample bandit with the shield raised, its hits wear the block down.
			server.run("Alex tp 22 64 0", "Alex face -90 0", "Alex right", "tick 1");
			// The right click with the shield in the off hand starts blocking.
			assertTrue(data.mShield.mBlocking);
			// Up to 40 waits of 10 ticks give the bandit time to land hits, and the loop stops as
			// soon as block falls below its full 10.
			for (int t = 0; t < 40 && data.mShield.mBlock >= 10; t++) {
				server.run("tick 10");
			}
			assertTrue(data.mShield.mBlock < 10, "block " + data.mShield.mBlock);
		}
	}

	@Test
	void aBowPutInTheOffHandGoesBackToTheInventoryOnceAndIsNotKeptForTheOffHand() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			// Switching to slot 1 and back to 0, then moving the bow from hotbar 0 (raw 36) into
			// the off hand (raw 45), tries to equip it there.
			String shown = server.run("Alex /gi short bow", "Alex hold 1", "Alex hold 0", "tick 2", "Alex click 36", "Alex click 45", "tick 2", "Alex inv");
			// Splitting with limit -1 keeps trailing empty parts, so the part count minus one is
			// how often the text occurs. It must be exactly once for the warning and once for the
			// bow in the listing.
			assertEquals(1, shown.split("You cannot put Bows in your offhand.", -1).length - 1, shown);
			assertEquals(1, shown.split("Short Bow x1", -1).length - 1, shown);
			// The bow is not recorded as the off-hand item.
			assertNull(data.mOffHandItem);
		}
	}

	@Test
	void refiningSpendsTheMaterialAndCoinsForRefinementXp() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			// Clicking a coin item puts it in the purse.
			server.run("Alex /gi gold coin", "Alex click 36");
			assertEquals(100, data.mCoins);
			// The two swords are one to refine and one to use up as the material.
			server.run("Alex /gi rusty", "Alex /gi rusty", "Alex /refine");
			// 54-slot menu: hotbar from raw slot 81; 12 is the item, 28 a material, 25 the button.
			server.run("Alex click 81", "Alex click 12", "tick 4", "Alex click 82", "Alex click 28", "tick 4", "Alex click 25", "tick 4", "Alex close");
			// The refine costs 12 coins, taking the purse from 100 to 88.
			assertEquals(100 - 12, data.mCoins);
			Player alex = server.player("Alex");
			assertEquals("Rusty Sword", name(alex, 0));
			// The second sword is used up as the material.
			assertNull(alex.getInventory().getItem(1));
			// The refined sword now carries 25 refinement XP.
			assertEquals(25, ((RPGWeapon) Utils.getRPGItem(alex.getInventory().getItem(0))).mRefinements.mXP);
		}
	}

	@Test
	void enchantingGivesAnEnchantedCopyWhoseEffectApplies() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			assertTrue(server.run("Alex /raltars").contains("All altars reloaded!"));
			assertNotNull(server.plugin().mEnchantmentManager.getAltar("starter_altar"));

			server.run("Alex /gi leather tunic");
			// An unknown enchantment name is rejected.
			assertTrue(server.run("Alex /enchantrpgitem \"No Such\" 1").contains("Invalid Enchantment!"));
			// The 200 ticks let the enchanting finish, and the enchanted copy is then found in
			// slot 1.
			server.run("Alex /enchantrpgitem \"Hardened Bones\" 1", "tick 200");
			assertNotNull(Utils.getEnchantment(null, server.player("Alex").getInventory().getItem(1)));

			// Raw 37 is hotbar 1; moving that tunic to raw 6 equips it as the chestplate, giving 1
			// defence.
			server.run("Alex click 37", "Alex click 6", "tick 2");
			assertEquals(1, data.mDefense);
			// Below half health Hardened Bones adds 20 defence.
			server.run("/damage Alex 30 0", "tick 6");
			// 1 from the tunic plus the 20 from Hardened Bones gives 21.
			assertEquals(21, data.mDefense);
		}
	}

	@Test
	void merchantNpcOpensItsTradeToBuyAndSell() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			server.run("Alex /gi rusty", "Alex /gi red herb", "Alex tp 3 64 3");
			Player alex = server.player("Alex");
			// The merchant is the first entity with NPC metadata, and its entity id is what the
			// use command needs.
			int merchant = alex.getWorld().getEntities().stream().filter(e -> e.hasMetadata("NPCMetakey")).findFirst().get().getEntityId();
			assertTrue(server.run("Alex use " + merchant).contains("Alex [open] Merchant"));

			// The last offer sells: shift-clicking the sword (hotbar 0, raw slot 30) pays its value.
			assertTrue(server.run("Alex trade 2", "Alex click 30 shift").contains("+5 Silver Coins"));
			// With no offer picked the result slot is empty: a click there takes no coins. A shift-click
			// moves the herb from the hotbar into the main inventory, not into the merchant's slots.
			server.run("Alex close", "Alex use " + merchant, "Alex click 2", "Alex click 31 shift", "Alex close", "Alex use " + merchant);
			// Only the sale paid anything, so the purse holds its 5 coins, and the herb sits in
			// the first main slot, 9.
			assertEquals(5, data.mCoins);
			assertEquals("Red Herb", name(alex, 9));
			// Red Herb and 2 coins buy a Leather Tunic.
			server.run("Alex trade 1", "Alex click 2", "tick 2", "Alex click 30");
			// 5 - 2 leaves 3 coins. The tunic is placed in hotbar 0, freed by the sale, and the
			// herb in slot 9 is used up.
			assertEquals(3, data.mCoins);
			assertEquals("Leather Tunic", name(alex, 0));
			assertNull(alex.getInventory().getItem(9));
			// 5 coins for a potion is too much now.
			assertTrue(server.run("Alex trade 0", "Alex click 2").contains("Not enough coins!"));
			assertEquals(3, data.mCoins);

			// A YAML trade reads its offers from chest columns: ingredients on top, results below.
			server.run("Alex close", "block 6 64 0 CHEST");
			// The chest at 6 64 0 is the source that the YAML trade reads.
			org.bukkit.inventory.Inventory chest = ((Chest) new Location(alex.getWorld(), 6, 64, 0).getBlock().getState()).getInventory();
			ItemStack paper = new ItemStack(org.bukkit.Material.PAPER);
			org.bukkit.inventory.meta.ItemMeta meta = paper.getItemMeta();
			// The COIN:3 lore on the paper is read as a coin cost, which getCoinCost returns as 3
			// below.
			meta.setLore(java.util.List.of("COIN:3"));
			paper.setItemMeta(meta);
			// Column 1 holds the paper in the top row (slot 1) and the Red Herb in the third row
			// (slot 19).
			chest.setItem(1, paper);
			chest.setItem(19, server.plugin().mItemManager.getItem("Red Herb").getItemStack());
			assertTrue(server.run("Alex /rtrades").contains("Trades!"));
			me.Ralvimex.items.trades.Trade trade = server.plugin().mTradeManager.getTrade("chest_merchant");
			// Only column 1 is filled, so exactly one offer is read.
			assertEquals(1, trade.getTrades().size());
			assertEquals(3, server.plugin().mTradeManager.getCoinCost(trade.getTrades().get(0).mIngredientOne));

			// After /rtrades the merchant opens its trade as reloaded; two plain diamonds cost one stack of two.
			chest.setItem(0, new ItemStack(org.bukkit.Material.DIAMOND, 2));
			chest.setItem(18, new ItemStack(org.bukkit.Material.EMERALD));
			// Deleting the JSON trade and writing a YAML one under the same id makes the merchant
			// use the chest-built trade after /rtrades.
			server.dataFile("trades/merchant.json").delete();
			server.write("trades/merchant.yml", "id: merchant\ntitle: Gems\ntradeChests: [\"world,6,64,0\"]");
			// Two stacks of 2 diamonds let the test see that exactly one whole stack is taken.
			alex.getInventory().setItem(3, new ItemStack(org.bukkit.Material.DIAMOND, 2));
			alex.getInventory().setItem(4, new ItemStack(org.bukkit.Material.DIAMOND, 2));
			assertTrue(server.run("Alex /rtrades", "Alex use " + merchant).contains("Alex [open] Gems"));
			server.run("Alex trade 0", "Alex click 2");
			assertNull(alex.getInventory().getItem(3));
			// The second stack is left untouched.
			assertEquals(2, alex.getInventory().getItem(4).getAmount());
			// A stack of another size pays too and keeps the rest.
			alex.getInventory().setItem(4, new ItemStack(org.bukkit.Material.DIAMOND, 5));
			server.run("Alex click 31", "tick 2", "Alex trade 0", "Alex click 2");
			// The 5-diamond stack pays 2 and keeps 3.
			assertEquals(3, alex.getInventory().getItem(4).getAmount());

			// A coin paper with a space after the colon opens the same.
			meta.setLore(java.util.List.of("COIN: 3"));
			paper.setItemMeta(meta);
			chest.setItem(1, paper);
			// With a space after the colon the coin paper still parses, and the merchant still
			// opens.
			assertTrue(server.run("Alex close", "Alex /rtrades", "Alex use " + merchant).contains("Alex [open] Gems"));
		}
	}

	@Test
	void lootChestsRollTheirTableIntoRpgItemsAndRefill() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			// Placing a chest at -4 64 -4 before /rlootchests gives the configured loot chest a
			// container, so no error is printed.
			String out = server.run("block -4 64 -4 CHEST", "Alex /rlootchests");
			assertTrue(out.contains("Loaded 1 Loot Chests!") && !out.contains("is not at a container"), out);

			Location at = new Location(server.player("Alex").getWorld(), -4, 64, -4);
			org.bukkit.inventory.Inventory chest = ((Chest) at.getBlock().getState()).getInventory();
			// Opening the chest rolls the loot table; tagged stacks become the RPG items they name.
			server.player("Alex").openInventory(chest);
			int found = 0;
			for (ItemStack item : chest.getContents()) {
				if (item != null) {
					String id = Utils.getRPGItem(item).mId;
					// Each stack must be either the 2 Silver Coins or a Red Herb, and exactly two
					// stacks appear.
					assertTrue(id.equals("Silver Coin") && item.getAmount() == 2 || id.equals("Red Herb"), id);
					found++;
				}
			}
			assertEquals(2, found);
			// Opening the chest marks it looted.
			assertTrue(server.plugin().mLootChestManager.getLootChest(at).mLooted);
			// 1220 ticks is just over a minute at 20 ticks a second; after that the chest is no
			// longer marked looted.
			server.run("Alex close", "tick 1220");
			assertFalse(server.plugin().mLootChestManager.getLootChest(at).mLooted);
		}
	}

	@Test
	void professionsLearnRecipesBuiltAfterTheItemsAndCraft() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			PlayerData data = character(server);
			// The recipe is written before /ritems, so its result, Leather Tunic, is resolved
			// against the reloaded items.
			server.write("recipes/tunic.json", "{\"id\": \"tunic\", \"profession\": \"ALCHEMY\", \"level\": 1, \"result\": \"Leather Tunic\", \"amount\": 1, \"ingredients\": [{\"item\": \"Red Herb\", \"amount\": 1}], \"xp\": 5}");
			server.run("Alex /ritems");
			// A recipe cannot be learned before its profession.
			assertTrue(server.run("Alex /professions learnrecipe tunic").contains("You have not learned the profession for this recipe"));
			assertTrue(server.run("Alex /professions learnprofession ALCHEMY").contains("You have learned the Alchemy profession!"));
			assertTrue(server.run("Alex /professions learnrecipe tunic").contains("You have learned how to make Leather Tunic!"));

			String menu = server.run("Alex /professions menu ALCHEMY");
			// The menu lists an existing Minor Potion recipe at 0 and the new tunic at 1.
			assertTrue(menu.contains("Alex [open] Alchemy (Level 1) | 0: Minor Potion x1 | 1: Leather Tunic x1"), menu);
			// Clicking 43 tries to craft the Minor Potion, which fails without ingredients.
			assertTrue(server.run("Alex click 43").contains("You do not have the ingredients!"));
			server.run("Alex /gi red herb", "Alex /gi red herb");
			// Two herbs are enough: the potion is crafted into slot 0 for 10 XP.
			assertTrue(server.run("Alex click 43", "tick 2").contains("Crafted Minor Potion! +10 XP"));
			assertEquals("Minor Potion", name(server.player("Alex"), 0));
			assertEquals(10, data.getProfessionData(ProfessionType.ALCHEMY).mXP);
		}
	}
}
