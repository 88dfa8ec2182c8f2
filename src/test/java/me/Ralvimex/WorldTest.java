/*
 * Runs the world-facing commands end to end on a booted test server, driven by console lines as a
 * player would type or click them. It covers shard instances for parties, scene recording and
 * playback, content tasks, the file browser with its command block workstation, warps, dungeon
 * generation and a few single commands. The checks read the printed output, the worlds and
 * entities, and the JSON files the plug-in writes into its data folder. The clickOn helper finds a
 * menu slot by item name in the latest opened menu, so the file browser can be walked folder by
 * folder.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.CommandBlock;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shards, scenes, content tasks, file browser, warps, dungeons, misc commands. */
class WorldTest {

	@TempDir
	File mFolder;

	@Test
	void shardsTakeThePartyIntoOneInstanceAndSendEachBackOnLeave() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex", "Bea", "Cy");
			s.run("Alex /party invite Bea", "Bea /party accept Alex", "Bea tp 5 64 5", "Cy tp 30 64 30");
			// Only the party leader may enter a shard. Entering then moves every member, here Bea,
			// into one new instance named crypt_ followed by more text.
			assertTrue(s.run("Bea /entershard crypt").contains("Only the Party Leader can do that!"));
			String out = s.run("Alex /entershard crypt", "tick 2");
			World instance = s.player("Alex").getWorld();
			assertTrue(instance.getName().startsWith("crypt_") && out.contains("Bea: You step into the crypt."), out);
			assertEquals(instance, s.player("Bea").getWorld());
			assertEquals("world", s.player("Cy").getWorld().getName());

			// Cy is not in the party but can join Alex's shard by name.
			s.run("Cy /joinshard Alex");
			assertEquals(instance, s.player("Cy").getWorld());
			s.run("Cy /leaveshard true", "Bea /leaveshard false");
			assertEquals(30, s.player("Cy").getLocation().getX()); // abandon: back where Cy came from
			assertEquals(0.5, s.player("Bea").getLocation().getX()); // exit point
			s.run("Alex /leaveshard false", "tick 1");
			// Once the last player leaves, the instance world is unloaded and its folder deleted.
			assertNull(Bukkit.getWorld(instance.getName()));
			assertFalse(instance.getWorldFolder().exists());

			s.run("Alex /entershard crypt", "tick 2");
			out = s.run("Alex /reloadshards", "tick 1");
			assertTrue(out.contains("Loaded 1 Shards!"));
			// The last player's leave ends the instance once.
			assertEquals(1, out.split("Destroying Instance").length - 1, out);
			assertEquals("world", s.player("Alex").getWorld().getName());
		}
	}

	@Test
	void sceneRecordsAnActorPlaysItBackAndIsSaved() throws Exception {
		// The server is closed by hand rather than by try-with-resources, because the scene file
		// is read only after the stop.
		TestServer s = new TestServer(mFolder);
		s.join("Alex", "Bea");
		s.run("Alex close", "Alex tp 5 64 5", "Alex /scene create intro", "Alex /scene actors create hero");
		assertTrue(s.run("Alex /scene assign Bea hero", "Alex /scene list").contains("Alex:  - intro"));
		s.run("Alex /scene record 0", "tick 101");
		for (int x = 6; x <= 8; x++) {
			s.run("Bea tp " + x + " 64 5", "tick 1");
		}
		assertTrue(s.run("Alex swap").contains("Recording finished."));
		assertTrue(s.run("Alex /scene endplayback", "Alex /scene frame 3").contains("[open] Scene Frame 3"));
		s.run("Alex click 11", "Alex chat Look &aup", "tick 1", "Alex /scene frame 2", "Alex click 13", "Alex close");
		s.run("Alex /scene frame 1", "Alex click 11", "Alex chat Hi", "tick 1", "Alex close");
		// Frame 1 carries the "Hi" message and plays on the first tick.
		assertTrue(s.run("Alex /scene play", "tick 1").contains("Alex: Hi")); // the first frame is played
		s.run("tick 1");
		assertEquals(org.bukkit.GameMode.SPECTATOR, s.player("Alex").getGameMode()); // the camera of frame 2
		assertTrue(s.run("tick 1").contains("Alex: Look up")); // the last frame is played too
		assertTrue(s.run("Bea /scene play nope").contains("Bea: [Scene] - This scene does not exist."));
		assertTrue(s.run("Bea /scene play intro", "tick 3").contains("Bea: Look up"));
		// The played-back actor is the one player-type entity that is not an online player.
		Entity actor = null;
		for (Entity e : s.player("Alex").getWorld().getEntities()) {
			if (e.getType() == EntityType.PLAYER && !(e instanceof Player p && p.isOnline())) actor = e;
		}
		// The actor ends at x 8, Bea's last recorded position.
		assertEquals(8, actor.getLocation().getX());

		// Recording again from frame 1 drops the actor's later frames, the last one too.
		s.run("tick 5", "Alex /scene record 1", "tick 101", "Bea tp 9 64 5", "tick 1", "Alex swap");
		s.close();
		String saved = Files.readString(s.dataFile("scenes/intro.json").toPath());
		// Bea recorded at x 9 from a scene made at x 5 matches the stored 4.0 in frame 2. The old
		// x 8 frame, 3.0, must be gone.
		assertTrue(saved.contains("\"2\": {\n          \"position\": \"4.0,0.0,0.0,0.0,0.0\"") && !saved.contains("3.0,0.0,0.0"), saved);
	}

	@Test
	void sceneRecordResumesAtTheLastFrameAndAQuitDirectorFreesTheScene() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex", "Bea");
			s.run("Alex close", "Alex tp 5 64 5", "Alex /scene create intro", "Alex /scene actors create hero", "Alex /scene assign Bea hero");
			// Hero is recorded for 115 ticks, and villain recording then starts at frame 14.
			s.run("Alex /scene record 0", "tick 115", "Alex swap", "Alex /scene endplayback");
			s.run("Alex /scene actors create villain", "Alex /scene assign Alex villain", "Alex /scene record 14", "tick 101");
			s.run("Alex tp 6 64 5", "tick 1", "Alex tp 7 64 5", "tick 1", "Alex swap", "Alex /scene endplayback");
			s.run("Alex tp 0 64 0", "Alex /scene record", "tick 1"); // villain holds frames 15 and 16 only
			assertEquals(7, s.player("Alex").getLocation().getX()); // back at frame 16, not 15
			// A scene has one director at a time. When that director quits, the scene is free for
			// another.
			assertTrue(s.run("Bea /scene direct intro").contains("Someone is currently directing this scene."));
			assertTrue(s.run("quit Alex", "Bea /scene direct intro").contains("Bea: [Scene] - You are now editing this scene!"));
		}
	}

	@Test
	void contentTasksAreCreatedEditedListedAndSaved() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			s.run("Alex close", "Alex tp 10 64 10");
			String out = s.run("Alex /newtask Build the bridge");
			// Task IDs start at 0, and creating a task opens its editor.
			assertTrue(out.contains("Task #0 has been created") && out.contains("[open] Task Editor [ID #0]"), out);
			s.run("Alex click 19", "Alex click 25", "Alex click 23", "Alex close"); // type, priority, sign up
			s.run("Alex /newtask Second", "Alex close", "Alex /done 1", "Alex /bumptask 0", "Alex tp 0 64 0", "Alex /tptask 0");
			// /tptask 0 returns Alex to x 10, where the task was created.
			assertEquals(10, s.player("Alex").getLocation().getX());
			assertTrue(s.run("Alex /tasklist").contains("10: Task #0 x1 | 11: Task #1 x1 |"));
			out = s.run("Alex close", "Alex /tasklist Writer");
			// The Writer filter keeps only task 0, whose type was set in the editor.
			assertTrue(out.contains("10: Task #0") && !out.contains("Task #1"), out);
			// Slot 7 steps the priority filter. After six steps it is back to none, while the type
			// filter stays.
			for (int i = 0; i < 5; i++) s.run("Alex click 7");
			out = s.run("Alex click 7"); // the priority filter goes round to none and keeps the type
			assertTrue(out.contains("10: Task #0") && !out.contains("Task #1"), out);

			// 1201 ticks pass enough time that the task files are on disk, as the reads below
			// show.
			s.run("Alex close", "tick 1201");
			String saved = new String(Files.readAllBytes(s.dataFile("content_tasks/0.json").toPath()));
			assertTrue(saved.contains("\"taskType\": \"WRITER\"") && saved.contains("\"priority\": 4") && saved.contains(s.player("Alex").getUniqueId().toString()), saved);
			assertTrue(Files.readString(s.dataFile("content_tasks/1.json").toPath()).contains("\"done\": true"));
			// After slot 34 in task 1's menu and a reload, the task no longer exists.
			s.run("Alex /gettask 1", "Alex click 34", "Alex /reloadtasks");
			assertTrue(s.run("Alex /gettask 1").contains("Task #1 does not exist..."));
		}
	}

	@Test
	void fileBrowserExportsToTheWorkstationAndSavesNewFiles() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			// Alex faces the command block at 0 65 2, which /targetworkstation then takes as the
			// workstation.
			s.run("Alex close", "block 0 65 2 COMMAND_BLOCK", "Alex face 0 0");
			assertTrue(s.run("Alex /savenewfile copy").contains("You do not have a valid workstation!"));
			assertTrue(s.run("Alex /targetworkstation").contains("Workstation targetted."));
			assertTrue(s.run("Alex /files world").contains("10: datapacks"));
			// The browser is walked plugins → Core → warps → spawn.json, each step clicking the
			// slot found in the last opened menu.
			String out = clickOn(s, clickOn(s, clickOn(s, s.run("Alex /files plugins"), "Core", ""), "warps", ""), "spawn.json", "");
			assertTrue(out.contains("spawn.json has been exported to your Command Block Workstation."), out);
			// The exported file's JSON is the command block's command text.
			String json = ((CommandBlock) s.player("Alex").getWorld().getBlockAt(0, 65, 2).getState()).getCommand();
			assertTrue(json.startsWith("{\"name\":\"spawn\""), json);

			out = clickOn(s, clickOn(s, s.run("Alex /savenewfile copy"), "Core", ""), "warps", "");
			// Slot 53 of the folder view saves the workstation text as the new file copy.json.
			assertTrue(s.run("Alex click 53").contains("has created a new file (copy.json)"));
			// Both sides are parsed and printed by Gson, so differences in whitespace or
			// indentation do not matter.
			assertEquals(json, com.google.gson.JsonParser.parseString(Files.readString(s.dataFile("warps/copy.json").toPath())).toString());
			// A right-click on an existing file opens a menu whose slot 22 overwrites it from the
			// workstation.
			clickOn(s, clickOn(s, clickOn(s, s.run("Alex /savenewfile copy"), "Core", ""), "warps", ""), "copy.json", " right");
			assertTrue(s.run("Alex click 22").contains("copy.json has been saved using the contents in your workstation."));
			// Text that is no JSON object leaves the file as it was.
			CommandBlock block = (CommandBlock) s.player("Alex").getWorld().getBlockAt(0, 65, 2).getState();
			block.setCommand("not json");
			block.update();
			clickOn(s, clickOn(s, clickOn(s, s.run("Alex /savenewfile copy"), "Core", ""), "warps", ""), "copy.json", " right");
			s.run("Alex click 22");
			assertEquals(json, com.google.gson.JsonParser.parseString(Files.readString(s.dataFile("warps/copy.json").toPath())).toString());
		}
	}

	/** Clicks the slot of the last opened menu whose item is named so. */
	private static String clickOn(TestServer s, String shown, String name, String how) {
		// The search starts at the last "[open]" so only the newest menu counts. The text must
		// contain "[open]", or substring gets −1 and throws.
		Matcher m = Pattern.compile("(\\d+): " + Pattern.quote(name) + " x").matcher(shown.substring(shown.lastIndexOf("[open]")));
		assertTrue(m.find(), shown);
		return s.run("Alex click " + m.group(1) + how);
	}

	@Test
	void warpsAreAddedUsedListedAndDeleted() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			s.run("Alex tp 10 64 20");
			assertTrue(s.run("Alex /addwarp Camp").contains("Created a new warp named Camp"));
			// Warp names clash without regard to case, and /warp camp finds Camp too.
			assertTrue(s.run("Alex /addwarp camp").contains("This warp already exists!"));
			assertTrue(s.run("Alex /warps").contains("Alex: spawn, Camp, "));
			s.run("Alex tp 0 64 0", "Alex /warp camp");
			assertEquals(20, s.player("Alex").getLocation().getZ());
			s.run("tick 1201");
			// The file keeps the name's case as typed, Camp.json.
			assertTrue(s.dataFile("warps/Camp.json").isFile());
			assertTrue(s.run("Alex /delwarp Camp").contains("Deleted Warp Camp"));
			assertFalse(s.dataFile("warps/Camp.json").exists());
			assertTrue(s.run("Alex /warp Camp").contains("That warp does not exist!"));
			// A warp never written to disk can still be deleted.
			assertTrue(s.run("Alex /addwarp Tmp", "Alex /delwarp Tmp").contains("Deleted Warp Tmp")); // never saved
		}
	}

	@Test
	void dungeonsReloadGenerateAnInstanceAndFormARoom() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			s.run("block 100 61 2 GOLD_BLOCK", "block 104 61 2 DIAMOND_BLOCK");
			// The two blocks placed at x 100 and 104 sit inside the room sources that the reload
			// reads.
			assertTrue(s.run("Alex /reloaddungeons").contains("Loaded 2 Rooms and 1 Dungeons!"));
			assertTrue(s.run("Alex /generatedungeon nope").contains("Invalid Dungeon."));
			assertTrue(s.run("Alex /generatedungeon crypt").contains("Entered Crypt (3 rooms)."));
			World dungeon = s.player("Alex").getWorld();
			assertTrue(dungeon.getName().startsWith("dungeon_crypt_"));
			// The diamond block from x 104 lands at x 4, 100 lower in the generated instance.
			assertEquals(Material.DIAMOND_BLOCK, dungeon.getBlockAt(4, 61, 2).getType());

			s.run("Alex tp 0.5 64 0.5 world");
			assertTrue(s.run("Alex /formroom nowhere 0 WEST").contains("Invalid Room."));
			assertTrue(s.run("Alex /formroom entrance 0 west").contains("Formed the room entrance."));
			World world = s.player("Alex").getWorld();
			// Formed facing west, the room runs toward negative x, with the diamond block at −1
			// and the gold block four further at −5.
			assertEquals(Material.DIAMOND_BLOCK, world.getBlockAt(-1, 64, 0).getType());
			assertEquals(Material.GOLD_BLOCK, world.getBlockAt(-5, 64, 0).getType());
		}
	}

	@Test
	void miscCommandsDebugNightVisionAndRefreshChunks() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			Player alex = s.player("Alex");
			s.run("Alex tp 20 64 20");
			// /sfdebug records for 5 seconds, 100 ticks. Alex moves after 50 ticks and the replay
			// starts after 50 more.
			assertTrue(s.run("Alex /sfdebug", "tick 50", "Alex tp 30 64 30").contains("Recording for 5 seconds"));
			assertTrue(s.run("tick 50").contains("Alex: Replaying"));
			s.run("tick 1");
			// One tick into the replay Alex is back at x 20, where the recording began.
			assertEquals(20, alex.getLocation().getX()); // the replay walks the recorded path
			assertTrue(s.run("Alex /nv").contains("You now have nocturnal vision."));
			assertTrue(alex.hasPotionEffect(PotionEffectType.NIGHT_VISION));
			// The long form of the command toggles the effect off again.
			s.run("Alex /nightvision");
			assertFalse(alex.hasPotionEffect(PotionEffectType.NIGHT_VISION));
			((CraftPlayer) alex).getHandle().playerConnection.sent.clear();
			assertTrue(s.run("Alex /refreshchunks 1").contains("Chunks within 1 chunks of you have been refreshed!"));
			// A radius of 1 chunk covers a 3 × 3 square, so 9 chunk packets are sent.
			assertEquals(9, ((CraftPlayer) alex).getHandle().playerConnection.sent.stream().filter(p -> p.toString().startsWith("PacketPlayOutMapChunk")).count());
		}
	}
}
