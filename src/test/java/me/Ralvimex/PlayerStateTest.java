/*
 * Integration tests that drive a TestServer with scripted player and console commands, then check
 * the text that run returns along with live entities, inventories, scoreboards, saved player files
 * and player data. Each test opens its own server on the temporary folder inside
 * try-with-resources, so it is closed even when an assertion fails. Most tests first go through
 * the character helper, which joins Alex and loads a character. Data files are written or deleted
 * mid-test and then picked up by the matching reload command.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.Ralvimex.items.Stat;

/** Seats, item lock, statuses, handbook, music, class logins. */
class PlayerStateTest {

	/**
	 * JUnit gives each test method a fresh folder, so data files written by one test never reach
	 * another.
	 */
	@TempDir
	File mFolder;

	/** Joins Alex and makes and loads a Warrior through the class menus; returns what was shown. */
	private static String character(TestServer s) {
		s.join("Alex");
		// The text shown during creation is returned so a caller can check messages from the first
		// character load.
		return s.createCharacter("Alex", 10);
	}

	@Test
	void sitSeatsThePlayerSneakingStandsAndDismountingReturnsToTheSeat() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			Player alex = s.player("Alex");
			// A tick passes before reading the vehicle, so the test checks the armor stand as it
			// stands after that tick.
			s.run("Alex /sit", "tick 1");
			Entity stand = alex.getVehicle();
			assertEquals(EntityType.ARMOR_STAND, stand.getType());

			s.run("Alex sneak", "tick 2");
			assertNull(alex.getVehicle());
			assertFalse(stand.isValid());

			// Alex sits at x=3 and is then teleported to x=10 while seated. Leaving the seat puts
			// him back at the seat's x of 3, and he ends up no longer mounted.
			s.run("Alex tp 3 64 3", "tick 2", "Alex /sit", "Alex tp 10 64 10", "tick 2");
			assertEquals(3, alex.getLocation().getX(), 0.01);
			assertNull(alex.getVehicle());
		}
	}

	@Test
	void itemLockKeepsTheHeldItemFromBeingDropped() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s);
			Player alex = s.player("Alex");
			s.run("Alex /gi Rusty Sword");
			// The first /il locks the held item. The regex strips each section sign and the code
			// character after it, so only the plain name is compared.
			assertTrue(s.run("Alex /il", "Alex drop").contains("This item is locked!"));
			assertEquals("Sharp Rusty Sword", alex.getInventory().getItem(0).getItemMeta().getDisplayName().replaceAll("\u00a7.", ""));

			// A second toggle, this time as /lock, clears the lock, so the drop then empties slot
			// 0.
			assertTrue(s.run("Alex /lock", "Alex drop").contains("Item Lock removed!"));
			assertNull(alex.getInventory().getItem(0));
			// The character item can never be dropped.
			assertTrue(s.run("Alex hold 8", "Alex drop").contains("You cannot drop this item!"));
			assertNotNull(alex.getInventory().getItem(8));
		}
	}

	@Test
	void applyEffectShowsTheStatusInFooterAndSidebarUntilItExpires() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s);
			Player alex = s.player("Alex");
			// The console names the target; a player without one takes the status himself.
			String shown = s.run("Alex /sidebar general", "/applyeffect Fortified 2 40 Alex", "tick 6");
			// The footer line is taken from the text that run collects during the six ticks.
			assertTrue(shown.contains("Fortified: 1s"), shown);
			assertEquals(4, s.data("Alex").getStat(Stat.DEFENSE_RAW));
			assertTrue(alex.getScoreboard().getEntries().stream().anyMatch(e -> e.contains("Fortified")));

			// Forty more ticks outlast the status, so the footer falls back to "None...", the
			// defense bonus is taken off and the sidebar entry goes away.
			assertTrue(s.run("tick 40").contains("None..."));
			assertEquals(0, s.data("Alex").getStat(Stat.DEFENSE_RAW));
			assertTrue(alex.getScoreboard().getEntries().stream().noneMatch(e -> e.contains("Fortified")));

			// A new status file counts after /reloadeffects; a non-stackable status replaces itself.
			s.write("statuses/weak.json", "{\"name\": \"Weakened\", \"type\": \"DEBUFF\", \"stackable\": false, \"stats\": {\"health\": -5}}");
			s.run("Alex /applyeffect Weakened 1 100 Alex");
			// Weakened is written but not yet reloaded, so applying it does nothing and the status
			// list stays empty.
			assertTrue(s.data("Alex").mStatuses.isEmpty());
			// A broken status file is skipped and the others still load.
			s.write("statuses/broken.json", "{\"name\": ");
			// Without a target name, Alex takes the status himself. Because Weakened is not
			// stackable, the second apply replaces the first rather than adding to it.
			String reloaded = s.run("Alex /reloadeffects", "Alex /applyeffect Weakened 1 100", "Alex /applyeffect Weakened 1 100");
			// The two loaded statuses are Fortified and Weakened; broken.json is skipped.
			assertTrue(reloaded.contains("Loaded 2 Status Effects!"), reloaded);
			assertEquals(1, s.data("Alex").mStatuses.size());

			// Opposite health statuses each take back only their own share when they expire.
			s.write("statuses/vigor.json", "{\"name\": \"Vigor\", \"stats\": {\"health\": 5}}");
			s.run("Alex /reloadeffects", "Alex /applyeffect Vigor 1 40 Alex", "tick 45");
			// After 45 ticks Vigor (+5, 40 ticks) has ended, but Weakened (-5, 100 ticks) is still
			// active, so 54 - 5 gives 49. Once Weakened also ends, the maximum returns to 54.
			assertEquals(49, s.data("Alex").getMaxHealth());
			s.run("tick 60");
			assertEquals(54, s.data("Alex").getMaxHealth());
		}
	}

	@Test
	void learnHandbookTeachesAnEntryThatIsKeptAfterQuitting() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			String shown = s.run("Alex /learnhandbook welcome", "Alex /learnhandbook nothing");
			assertTrue(shown.contains("New handbook entry: Welcome") && shown.contains("Entry not found..."), shown);
			File file = s.dataFile("players/" + s.player("Alex").getUniqueId() + ".json");
			s.run("quit Alex");
			// Whitespace is stripped, so the check does not depend on how the saved JSON is laid
			// out.
			assertTrue(Files.readString(file.toPath()).replaceAll("\\s", "").contains("\"guidebook_entries\":[\"welcome\"]"));
			s.join("Alex");
			assertTrue(s.data("Alex").getGuidebookEntries().contains("welcome"));

			// After a reload, an entry that is gone drops out of the recipe book.
			Files.delete(s.dataFile("handbook/welcome.json").toPath());
			s.write("handbook/map.json", "{\"id\": \"map\", \"name\": \"Map\", \"material\": \"MAP\", \"description\": []}");
			s.run("Alex /reloadhandbook", "tick 21", "Alex /learnhandbook map");
			// Only the map entry is still a discovered recipe, under the core namespace. The
			// deleted welcome entry has been removed.
			assertEquals("[core:map]", s.player("Alex").getDiscoveredRecipes().toString());
		}
	}

	@Test
	void musicPlaysTheZoneAmbienceAndCombatPacksAndStopsOutsideZones() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s);
			assertTrue(s.printed().contains("Alex: [Music] > Now playing Town Theme - [By Core]"));
			s.write("music/battle.json", "{\"id\": \"battle_theme\", \"file\": \"town_theme.nbs\", \"name\": \"Battle Theme\"}");
			s.write("music_packs/battle.json", "{\"id\": \"battle\", \"music\": [\"battle_theme\"]}");
			s.run("Alex /reloadmusic", "Alex tp 22 64 0");
			// The first zombie within 3 blocks of (22, 64, 0) is taken as the bandit; get() throws
			// if there is none.
			Entity bandit = s.player("Alex").getNearbyEntities(3, 3, 3).stream().filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().get();
			// The swing hits what the player faces, so Alex stands west of the bandit, facing east.
			s.run("Alex tp " + (bandit.getLocation().getX() - 1.5) + " 64 " + bandit.getLocation().getZ(), "Alex face -90 0");
			String shown = s.run("Alex attack " + bandit.getEntityId(), "tick 60");
			assertTrue(shown.contains("Now playing Battle Theme"), shown);

			s.run("Alex tp 200 64 200", "tick 40");
			// Outside every music zone, no song is left set.
			assertNull(s.data("Alex").mMusic.mSong);
			// Quitting while a song fades in stops the fade.
			assertFalse(s.run("Alex tp 0 64 0", "tick 2", "quit Alex", "tick 2").contains("Exception"));
			// A broken song file is skipped and the others still load.
			s.write("music/broken.json", "{\"id\": \"broken\"}");
			String reloaded = s.run("/reloadmusic");
			// The two songs are Town Theme and Battle Theme, and the two packs include the new
			// battle pack; broken.json has no file field and is skipped.
			assertTrue(reloaded.contains("Loaded 2 Music Files!") && reloaded.contains("Loaded 2 Music Pack Files!"), reloaded);
		}
	}

	@Test
	void characterLoginRunsTheLoginQuestComponents() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			assertTrue(character(s).contains("Alex: Welcome back, adventurer!"));
			s.write("logins/second.json", "{\"quest_components\": [{\"actions\": [{\"dialog\": {\"text\": \"Second login\"}}]}]}");
			// Clicking slot 11 in the class menu loads the character again, so both login files
			// run and both messages appear.
			String shown = s.run("Alex /reloadlogins", "Alex /class", "Alex click 11", "tick 2");
			assertTrue(shown.contains("Welcome back, adventurer!") && shown.contains("Alex: Second login"), shown);
		}
	}

	@Test
	void aSeatIsRemovedWhenACharacterLoadsOrThePlayerQuitsWhileSeatedRightAfterAHeal() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s);
			s.run("Alex /sit", "tick 1");
			Entity first = s.player("Alex").getVehicle();
			String shown = s.run("Alex /class", "Alex click 11", "tick 10", "Alex /sit", "tick 1");
			Entity second = s.player("Alex").getVehicle();
			// Quits in the tick of a regeneration heal, whose name-tag update comes a tick later.
			Player alex = s.player("Alex");
			s.run("Alex /damage Alex 20 0");
			double health = alex.getHealth();
			// The loop ticks until health changes, at most 60 times, so the quit lands in the same
			// tick as the heal.
			for (int t = 0; t < 60 && alex.getHealth() == health; t++) {
				s.run("tick 1");
			}
			shown += s.run("quit Alex", "tick 1");
			// Both seats must be gone: the first removed by the character load, the second by the
			// quit.
			assertFalse(first.isValid() || second.isValid() || shown.contains("Exception"), shown);
		}
	}
}
