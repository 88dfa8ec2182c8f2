package me.Ralvimex;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemTest {
	@TempDir
	File mFolder;

	@Test
	void scratch() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			server.run("Alex /class", "tick 5", "Alex click 11", "tick 5", "Alex click 10", "Alex click 16", "tick 5", "Alex click 11", "tick 5");
			System.err.println("=====");
			for (String l : java.nio.file.Files.readAllLines(new File("/tmp/it/lines").toPath())) { if (l.startsWith("SELECT ")) select(server, Integer.parseInt(l.substring(7))); else server.run(l); }
		}
	}

	private static void select(TestServer server, int index) {
		org.bukkit.inventory.InventoryView view = server.player("Alex").getOpenInventory();
		((org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryMerchant) view.getTopInventory()).setSelectedRecipeIndex(index);
		org.bukkit.Bukkit.getPluginManager().callEvent(new org.bukkit.event.inventory.TradeSelectEvent(view, index));
	}
}
