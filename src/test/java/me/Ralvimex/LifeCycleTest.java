/*
 * Boots and stops the test server to check plug-in start-up and shutdown: what start-up loads and
 * registers, what the periodic loops write, and what closing saves and removes. One test starts
 * the server by hand with a config that lacks a spawn box, because TestServer would replace that
 * config.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server start and stop. */
class LifeCycleTest {

	@TempDir
	File mFolder;

	@Test
	void startLoadsEveryDataFolderRegistersCommandsAndRunsTheLoops() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			// Start-up output must show each data folder's load count and no exception.
			String start = server.printed();
			for (String loaded : new String[] {"Loaded 1 Status Effects!", "Loaded 1 Modifiers!", "Loaded 1 Modifier Groups!",
					"Loaded 13 Items!", "Loaded 2 Trades!", "Loaded 1 Music Files!", "Loaded 1 Music Pack Files!",
					"Loaded 1 Handbook Entries!", "Loaded 1 Shards!", "Loaded 1 Class Logins!", "Loaded 1 Safe Spot Files!"}) {
				assertTrue(start.contains(loaded), loaded);
			}
			assertFalse(start.contains("Exception"), start);

			String help = server.run("join Alex", "Alex /help");
			assertTrue(help.contains("Alex: /class - Opens up your class character menu"), help);
			// Without op the reload command is refused with a permission message.
			assertTrue(server.run("Alex /reloaditems").contains("permission"));
			assertTrue(server.run("op Alex", "Alex /ritems").contains("Loaded 13 Items!"));

			// The 60-second autosave writes the warps.
			File warp = server.dataFile("warps/spawn.json");
			Files.delete(warp.toPath());
			// 1201 ticks is one past 60 seconds at 20 ticks a second, so the autosave has run
			// once.
			server.run("tick 1201");
			assertTrue(warp.isFile());
		}
	}

	@Test
	void stopSavesThePlayersTasksAndWarpsEndsShardsAndRemovesTaggedEntities() throws Exception {
		// Not in try-with-resources, because close is the step under test and its effects are
		// checked after it.
		TestServer server = new TestServer(mFolder);
		server.join("Alex");
		File playerFile = server.dataFile("players/" + server.player("Alex").getUniqueId() + ".json");
		Files.delete(server.dataFile("warps/spawn.json").toPath());
		// A disabling plug-in may not schedule tasks, so these saves and the instance's deletion run at once.
		server.run("Alex /newtask Build the bridge", "Alex close", "Alex /entershard crypt", "tick 2");
		// The folder of the shard instance Alex entered; closing must delete it.
		File instance = server.player("Alex").getWorld().getWorldFolder();
		org.bukkit.entity.Entity tagged = server.player("Alex").getWorld().spawnEntity(server.player("Alex").getLocation(), org.bukkit.entity.EntityType.ZOMBIE);
		// The scoreboard tag marks the zombie, which must no longer be valid after close.
		tagged.addScoreboardTag(Constants.REMOVE_ONENABLE);

		server.close();

		assertFalse(server.printed().contains("Exception"), server.printed());
		assertTrue(server.dataFile("content_tasks/0.json").isFile());
		assertFalse(instance.exists());
		assertTrue(playerFile.isFile());
		// The saved file includes the player's name.
		assertTrue(new String(Files.readAllBytes(playerFile.toPath())).contains("\"name\": \"Alex\""));
		assertTrue(server.dataFile("warps/spawn.json").isFile());
		assertFalse(tagged.isValid());
	}

	@Test
	void globalConfigWithoutASpawnBoxStillEnablesThePluginAndLetsPlayersJoin() throws Exception {
		// TestServer would copy the sample global_config.json over this one, so the server boots here by hand.
		FileUtils.copyDirectory(new File("server"), mFolder);
		// An empty object as the config leaves out the spawn box.
		Files.writeString(new File(mFolder, "plugins/Core/global_config.json").toPath(), "{}");
		Main main = Main.boot(mFolder);
		try {
			assertNotNull(Core.getInstance().mPlayerManager);
			main.run("join Alex");
			main.run("tick 5");
			// PlayerData exists for the joined player after 5 ticks, so joining still works.
			assertNotNull(Core.getInstance().mPlayerManager.getPlayerData(Bukkit.getPlayer("Alex").getUniqueId()));
		} finally {
			// Kept in finally so the server stops even when an assertion fails.
			main.run("stop");
		}
	}
}
