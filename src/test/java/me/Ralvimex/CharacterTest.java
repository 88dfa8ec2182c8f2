/*
 * Drives a test server through player commands and menu clicks to check how player files and
 * characters are created, saved, reloaded and deleted. Each test opens a TestServer on a fresh
 * temporary folder and runs command strings such as "Alex click 11" or "tick 20". It then checks
 * the printed output, the live PlayerData, or the JSON that the helpers read back from
 * players/<uuid>.json. A save comes from quitting, from opening /class or from enough ticks for
 * the autosave, so the file is read only after one of these.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.quests.QuestData;

/** Join, characters, save and load, the character menu, attributes and options. */
class CharacterTest {

	/**
	 * JUnit makes a new empty folder for each test, so no player file carries over from one test
	 * to the next.
	 */
	@TempDir
	File mFolder;

	/** Joins, waits for the forced character page and creates and selects a character of the class at the class page slot. */
	private static String create(TestServer s, String name, int classSlot) {
		s.join(name);
		return s.createCharacter(name, classSlot);
	}

	private static File file(TestServer s, String name) {
		// The file is named by the UUID that Bukkit reports for the name, so within one server the
		// same name always maps to the same file.
		return s.dataFile("players/" + org.bukkit.Bukkit.getOfflinePlayer(name).getUniqueId() + ".json");
	}

	private static JsonObject json(TestServer s, String name) throws Exception {
		return JsonParser.parseString(Files.readString(file(s, name).toPath())).getAsJsonObject();
	}

	private static JsonObject character(TestServer s, String name) throws Exception {
		// Only the first entry of the classes array is read, so this helper suits tests where the
		// first character is the one that matters.
		return json(s, name).getAsJsonArray("classes").get(0).getAsJsonObject();
	}

	/** The character's saved object without what changes on its own (times, status durations, item JSON compared through `inv`). */
	private static JsonObject steady(JsonObject c) {
		// These keys are dropped before two saves are compared: the times move on their own, and
		// the inventory's item JSON is compared through the inv command output instead.
		for (String key : new String[] {"lastLogin", "playTime", "inventory"}) {
			c.remove(key);
		}
		// Status durations tick down between two saves, so only the rest of each status entry
		// takes part in the comparison.
		c.getAsJsonArray("statuses").forEach(status -> status.getAsJsonObject().remove("duration"));
		return c;
	}

	@Test
	void joinCreatesOrUpdatesThePlayerFileLoadsItAndForcesTheCharacterPage() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			File file = file(s, "Alex");
			file.getParentFile().mkdirs();
			// The file is written before join, with an old name and a low_health_glow of 30, so
			// the test can tell whether join loads and updates it or overwrites it.
			Files.writeString(file.toPath(), "{\"name\":\"Al\",\"previousNames\":[\"Al\"],\"options\":{\"low_health_glow\":30},\"classes\":[]}");
			String join = s.join("Alex", "Bob");
			assertTrue(join.contains("Alex: [!] > Player data loaded successfully!"), join);
			JsonObject json = json(s, "Alex");
			assertEquals("Alex", json.get("name").getAsString());
			// The current name is appended after the old one, giving ["Al","Alex"].
			assertEquals("[\"Al\",\"Alex\"]", json.get("previousNames").toString());
			assertEquals(30, s.data("Alex").mOptions.getOptionValue(RPGOption.LOW_HEALTH_GLOW));
			json = json(s, "Bob");
			// Bob had no file, so join writes a new one holding only his current name and an empty
			// classes list.
			assertEquals("[\"Bob\"]", json.get("previousNames").toString());
			assertEquals(0, json.getAsJsonArray("classes").size());
			assertTrue(s.run("Alex state").contains("ADVENTURE | world 0.50 64.00 0.50"));

			// With no character selected, the character page is opened after the wait, and closing
			// it only brings it back on the next check.
			assertTrue(s.run("tick 20").contains("Alex [open] Select a Character | 11: [+] Create A New Character"));
			assertTrue(s.run("Alex close", "tick 20").contains("Alex [open] Select a Character"));
			create(s, "Cara", 10);
			// Once a character is selected, closing the page no longer reopens it, even after 40
			// ticks.
			assertFalse(s.run("Cara close", "tick 40").contains("Cara [open]"));
		}
	}

	@Test
	void classPageCreatesLoadsAndDeletesCharacters() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			s.run("tick 20", "Alex click 11", "Alex click 16", "Alex click 31");
			// Slot 10 on the class page picks the Warrior.
			assertTrue(s.run("Alex click 10").contains("[open] Selected Class - Warrior"));
			assertTrue(s.run("Alex click 31").contains("37: ⚔ Strength Distribution x"));
			assertTrue(s.run("Alex click 33").contains("39: Weapon Weight ["));
			assertTrue(s.run("Alex click 29").contains("38: Weapon Specialization - Swords"));
			// Slots 31, 33 and 29 showed its stat, weight and weapon pages; slot 16 then creates
			// it, so the list shows the Warrior at 11 and the create button moves to 12.
			assertTrue(s.run("Alex click 16").contains("Alex [open] Select a Character | 11: Select Warrior x1 | 12: [+] Create A New Character"));
			// The second character is made from slot 12, with 14 picking the Cleric; clicking 11
			// afterwards loads the Warrior.
			String out = s.run("Alex click 12", "Alex click 14", "Alex click 16", "Alex click 11", "tick 1");
			assertTrue(out.contains("11: Select Warrior x1 | 12: Select Cleric x1 | 13: [+]"), out);
			assertTrue(out.contains("Alex: [Class] > Selected Warrior"), out);
			assertEquals("Warrior", s.data("Alex").mClass.getName());

			// A right click asks to delete a character, but on the one being played it is refused
			// with a message.
			assertTrue(s.run("Alex /class", "Alex click 11 right").contains("You are currently playing that character!"));
			// The confirm page shows Yes at 11, the character at 13 and No at 15.
			assertTrue(s.run("Alex click 12 right").contains("[open] Delete this character? | 11: Yes x1 | 13: Select Cleric x1 | 15: No"));
			assertTrue(s.run("Alex click 15").contains("12: Select Cleric"));
			// Confirming with Yes removes the Cleric, and the file is rewritten with one class
			// left.
			out = s.run("Alex click 12 right", "Alex click 11");
			assertTrue(out.contains("Character successfully deleted."), out);
			assertTrue(out.contains("Select a Character | 11: Select Warrior x1 | 12: [+] Create A New Character"), out);
			assertEquals(1, json(s, "Alex").getAsJsonArray("classes").size());
		}
	}

	@Test
	void characterIsSavedByClassAutosaveAndQuitAndComesBackTheSame() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			create(s, "Alex", 10);
			// givexp 300 over 150 ticks takes the new character to level 3. The Silver Coin lands
			// in hotbar 1, raw slot 37 of the player's own view, and clicking it moves it into the
			// purse for 1 coin. The attribute and spell clicks give the character allocated points
			// and a Sword palette, so each part of the save has data.
			s.run("/givexp Alex 300", "tick 150", "Alex /getitem Rusty Sword", "Alex /getitem Silver Coin", "Alex click 37", "tick 1",
					"Alex /applyeffect Fortified 1 5000 Alex", "Alex /professions learnprofession ALCHEMY",
					"Alex /attributes", "Alex click 19", "Alex click 23 right", "Alex close",
					"Alex /spells", "Alex click 29", "Alex click 18", "Alex click 13", "Alex click 22", "Alex click 11", "Alex click 19", "Alex click 17", "Alex close");
			// The quest is added straight to the live list rather than through a command, to show
			// that quest data reaches the file on the next save.
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\":\"first_steps\",\"tracked\":true,\"entries\":{\"rats\":2}}").getAsJsonObject()));
			// Opening /class is what saves the character here, and the file is read right after
			// it.
			s.run("Alex /class", "Alex close");
			JsonObject saved = character(s, "Alex");
			assertEquals(3, saved.get("level").getAsInt());
			assertEquals(1, saved.get("coins").getAsInt());
			assertTrue(saved.toString().contains("{\"weapon\":\"Sword\",\"palette\":[\"Multislash\","), saved.toString());
			assertEquals("Fortified", saved.getAsJsonArray("statuses").get(0).getAsJsonObject().get("rpgStatus").getAsString());
			assertEquals(2, saved.getAsJsonArray("quests").get(0).getAsJsonObject().getAsJsonObject("entries").get("rats").getAsInt());
			assertTrue(saved.getAsJsonObject("professions").has("ALCHEMY"));

			// 900 ticks is long enough for an autosave to store the new position and facing,
			// written as world,x,y,z,yaw,pitch.
			s.run("Alex tp 10 64 10", "Alex face 90 0", "tick 900");
			assertEquals("world,10.0,64.0,10.0,90.0,0.0", character(s, "Alex").get("location").getAsString());
			// The state, inventory and attribute menu printed now are compared with the same
			// output after rejoining.
			String before = s.run("Alex state", "Alex inv", "Alex /attributes", "Alex close");
			s.run("quit Alex", "tick 2");
			saved = steady(character(s, "Alex"));

			s.join("Alex");
			// On rejoin the character page is forced open and slot 11 loads the saved character;
			// only the output from the state line onward is compared.
			String after = s.run("tick 20", "Alex click 11", "tick 1", "Alex state", "Alex inv", "Alex /attributes", "Alex close");
			// Action bar lines change from tick to tick, so they are stripped from both sides
			// before comparing.
			assertEquals(before.replaceAll(".*\\[actionbar].*\\R", ""), after.substring(after.indexOf("Alex [state]")).replaceAll(".*\\[actionbar].*\\R", ""));
			s.run("Alex /class", "Alex close");
			// Saving the reloaded character again must give the same steady JSON as the quit save,
			// so a load and save round trip loses or changes nothing.
			assertEquals(saved, steady(character(s, "Alex")));
		}
	}

	@Test
	void characterItemOpensTheCharacterMenuAndItsPages() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			create(s, "Alex", 10);
			create(s, "Bob", 11);
			// Bob joins Alex's party and moves 30 blocks away, so he is listed on the tracking
			// page.
			s.run("Alex /party invite Bob", "Bob /party accept Alex", "Bob tp 30 64 0");
			String[][] pages = {{"28", "Abilities Main Menu"}, {"30", "Attributes Menu"}, {"32", "Questbook"}, {"22", "Game Options Menu"},
					{"25", "Accessories"}, {"34", "Player Tracking Menu | 0:  x1 | 1:  x1 | 2:  x1 | 3:  x1 | 4:  x1 | 5:  x1 | 6:  x1 | 7:  x1 | 8:  x1 | 9:  x1 | 10: Bob"}};
			for (String[] page : pages) {
				// Hotbar slot 8 holds the character item, and right-clicking it opens the
				// Character Menu before the page slot is clicked.
				String out = s.run("Alex hold 8", "Alex right", "Alex click " + page[0]);
				assertTrue(out.contains("Alex [open] Character Menu |"), out);
				assertTrue(out.contains("Alex [open] " + page[1]), out);
				s.run("Alex close");
			}
			assertTrue(s.run("Alex right", "Alex click 34", "Alex click 10").contains("You are now tracking Bob!"));
			// Slot 20 toggles PvP, which shows as the PVP_TAG scoreboard tag, and a second click
			// removes it.
			assertTrue(s.run("Alex right", "Alex click 20").contains("PvP Toggled on."));
			assertTrue(s.player("Alex").getScoreboardTags().contains("PVP_TAG"));
			s.run("Alex click 20");
			assertFalse(s.player("Alex").getScoreboardTags().contains("PVP_TAG"));
		}
	}

	@Test
	void attributePointsAreAddedByOneAndFiveAndReset() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			create(s, "Alex", 10);
			PlayerData data = s.data("Alex");
			// The starting max health is kept, so the test can see it rise with added points and
			// fall back after a reset.
			int health = data.getMaxHealth();
			// Sent from the console, the command is refused because it needs a player.
			assertTrue(s.run("/att").contains("Only players can use this command!"));
			// A new level 1 character starts with 5 unspent points.
			assertTrue(s.run("Alex /att").contains("Attributes Menu [5 points]"));
			assertTrue(s.run("Alex click 19").contains("Attributes Menu [4 points] |"));
			// Base strength minus the class's accumulated level 1 base is the number of points
			// added, which is 1 after one left click.
			assertEquals(1, data.getBaseAttribute(AttributeStat.STRENGTH) - PlayerData.getAccumulativeBaseAttribute(data.mClass, AttributeStat.STRENGTH, 1));
			// A right click on slot 23 spends all 4 remaining points, and the added points raise
			// max health.
			assertTrue(s.run("Alex click 23 right").contains("Attributes Menu [0 points] |"));
			assertTrue(data.getMaxHealth() > health);
			assertTrue(s.run("Alex click 20").contains("You do not have enough points remaining!"));
			// Slot 13 resets the points, returning all 5 and the original max health.
			assertTrue(s.run("Alex click 13").contains("Attributes Menu [5 points] |"));
			assertEquals(health, data.getMaxHealth());
			// Slot 31 closes the menu, so the state line shows no open inventory.
			assertTrue(s.run("Alex click 31", "Alex state").contains("open none"));
		}
	}

	@Test
	void optionsChangeAndAreSaved() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			create(s, "Alex", 10);
			// From the Game Options Menu at Character Menu slot 22, plain, shift and right clicks
			// on slot 15, a right click on slot 11 and a click on 33 change the option values.
			s.run("Alex hold 8", "Alex right", "Alex click 22", "Alex click 15", "Alex click 15 shift", "Alex click 15 right", "Alex click 11 right", "Alex click 33");
			// Slot 40 leads back to the Character Menu.
			assertTrue(s.run("Alex click 40").contains("Alex [open] Character Menu"));
			// Quitting writes the options to the top level of the player file, not into a
			// character.
			s.run("tick 1", "quit Alex", "tick 1");
			JsonObject options = json(s, "Alex").getAsJsonObject("options");
			assertEquals(10, options.get("low_health_glow").getAsInt());
			assertEquals(99, options.get("particle_global").getAsInt());
			assertFalse(options.get("zone_alert").getAsBoolean());
			s.join("Alex");
			// On rejoin the saved 10 is read back into the live options.
			assertEquals(10, s.data("Alex").mOptions.getOptionValue(RPGOption.LOW_HEALTH_GLOW));
		}
	}

	@Test
	void switchingCharactersKeepsEachOnesStateAndDeletingRenumbersThem() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			create(s, "Alex", 10);
			// The Warrior gets a sword and one attribute point, and 100 ticks let its health
			// regenerate above 50 before the switch.
			s.run("Alex /getitem Rusty Sword", "Alex /att", "Alex click 19", "Alex close", "tick 100");
			double health = s.player("Alex").getHealth();
			assertTrue(health > 50, "" + health);
			// Slots 12, 14 and 16 create a Cleric and 12 then loads it; it starts with its own
			// empty inventory and all 5 points.
			String cleric = s.run("Alex /class", "Alex click 12", "Alex click 14", "Alex click 16", "Alex click 12", "tick 1", "Alex inv", "Alex /att", "Alex close");
			assertFalse(cleric.contains("Rusty Sword"), cleric);
			assertTrue(cleric.contains("Attributes Menu [5 points]"), cleric);

			// Loading the Warrior again brings back its sword, its 4 remaining points and the
			// exact health it had before.
			String warrior = s.run("Alex /class", "Alex click 11", "tick 1", "Alex inv", "Alex /att", "Alex close");
			assertTrue(warrior.contains("Alex [inv] 0: Sharp Rusty Sword"), warrior);
			assertTrue(warrior.contains("Attributes Menu [4 points]"), warrior);
			assertEquals(health, s.player("Alex").getHealth());

			// Deleting the first character renumbers the loaded second one, which still can't be deleted.
			s.run("Alex /class", "Alex click 12", "tick 1", "Alex /class", "Alex click 11 right", "Alex click 11");
			// With the first character gone, the loaded Cleric's id becomes 0.
			assertEquals(0, s.data("Alex").mClassData.mId);
			assertTrue(s.run("Alex click 11 right").contains("You are currently playing that character!"));
		}
	}

	@Test
	void aSavedItemThatCannotBeRebuiltLeavesItsSlotEmptyInsteadOfKeepingTheLastCharactersItem() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			File file = file(s, "Alex");
			file.getParentFile().mkdirs();
			// Both characters share these fields, and only the second adds an inventory. Its
			// single entry "{}" is an item that cannot be rebuilt.
			String character = "\"class\":\"Warrior\",\"level\":1,\"location\":\"world,0.5,64,0.5\",\"abilities\":{\"collection\":{},\"palettes\":[]},\"statuses\":[]";
			Files.writeString(file.toPath(), "{\"previousNames\":[\"Alex\"],\"classes\":[{\"id\":0," + character + "},{\"id\":1," + character
					+ ",\"inventory\":{\"contents\":[\"{}\"]}}]}");
			s.join("Alex");
			// The first character holds a Rusty Sword when the switch to the second happens, so a
			// slot left over from it would show in the inventory.
			s.run("tick 20", "Alex click 11", "tick 1", "Alex /getitem Rusty Sword");
			String out = s.run("Alex /class", "Alex click 12", "tick 1", "Alex inv");
			// The player is told about the item that failed, and its slot stays empty instead of
			// keeping the sword.
			assertTrue(out.contains("One of your saved items could not be loaded in."), out);
			assertFalse(out.contains("Rusty Sword"), out);
		}
	}

	@Test
	void loadingChangedCharacterDataKeepsWhatFitsAndTellsThePlayer() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			File file = file(s, "Alex");
			file.getParentFile().mkdirs();
			// The file holds allocated attribute points, an upgraded Pierce, a status named Gone
			// and a location in a world named gone. The loader must deal with each of these.
			Files.writeString(file.toPath(), "{\"previousNames\":[\"Alex\"],\"classes\":[{\"id\":0,\"class\":\"Warrior\",\"level\":1,\"location\":\"gone,9,64,9\","
					+ "\"attributes\":{\"strength\":0,\"intelligence\":0,\"dexterity\":0,\"agility\":0,\"vitality\":2,\"endurance\":4,\"spirit\":1},"
					+ "\"abilities\":{\"collection\":{\"Multislash\":{\"upgrade\":0},\"Pierce\":{\"upgrade\":3}},\"palettes\":[]},\"statuses\":[{\"rpgStatus\":\"Gone\",\"level\":1,\"duration\":9}]}]}");
			s.join("Alex");
			String out = s.run("tick 20", "Alex click 11", "tick 1", "Alex state", "Alex /att");
			// Some allocated points cannot be kept and the player is told; the menu then shows the
			// values that were kept.
			assertTrue(out.contains("Some of your allocated Attribute Points could not be loaded!"), out);
			assertTrue(out.contains("❤ Vitality [6 Points]") && out.contains("🛡 Endurance [7 Points]") && out.contains("☽ Spirit [1 Points]"), out);
			// Pierce, saved with upgrade 3, is listed as lost, while Multislash stays.
			assertTrue(out.contains("Abilities lost:") && out.contains("  - Pierce") && !out.contains("  - Multislash"), out);
			assertTrue(out.contains("One of the previous status effects that you had no longer exists!"), out);
			// The unknown world sends the character to the default spawn at 0.5, 64, 0.5.
			assertTrue(out.contains("The world you were in no longer existed") && out.contains("world 0.50 64.00 0.50"), out);
		}
	}
}
