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
			for (String l : java.nio.file.Files.readAllLines(new File("/tmp/it/lines").toPath())) { if (l.startsWith("SELECT ")) select(server, Integer.parseInt(l.substring(7))); else if (l.startsWith("FILE ")) { String[] a = l.split(" ", 3); java.nio.file.Files.writeString(server.dataFile(a[1]).toPath(), a[2]); } else if (l.equals("TRACE")) { org.bukkit.Bukkit.getPluginManager().registerEvents(new org.bukkit.event.Listener() { @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR) public void d(org.bukkit.event.entity.EntityDamageEvent e) { if (e.getEntity() instanceof org.bukkit.entity.Player) { System.out.println("DMG " + e.getFinalDamage() + " " + e.getCause() + " cancelled=" + e.isCancelled()); new Throwable().printStackTrace(System.out); } } }, server.plugin()); } else if (l.startsWith("NBT ")) { System.out.println("NBT " + new de.tr7zw.nbtapi.NBTItem(server.player("Alex").getInventory().getItem(Integer.parseInt(l.substring(4)))).toString() + " LORE " + server.player("Alex").getInventory().getItem(Integer.parseInt(l.substring(4))).getItemMeta().getLore()); } else if (l.equals("JAVA speed")) { System.out.println("SPEED " + server.data("Alex").getStat(me.Ralvimex.items.Stat.MOVEMENT_SPEED)); } else if (l.equals("DATA")) { me.Ralvimex.player.PlayerData d = server.data("Alex"); System.out.println("DATA maxhp=" + d.mMaxHealth + " def=" + d.mDefense + " armor=" + d.mArmor + " ww=" + d.mWeaponWeight + " aw=" + d.mArmorWeight + " main=" + d.getMainWeapon() + " shield=" + d.mShield.getShield() + " blocking=" + d.mShield.mBlocking + " block=" + d.mShield.mBlock + "/" + d.mShield.mMaxBlock + " raised=" + server.player("Alex").isHandRaised() + " coins=" + d.mCoins); } else server.run(l); }
		}
	}

	private static void select(TestServer server, int index) {
		org.bukkit.inventory.InventoryView view = server.player("Alex").getOpenInventory();
		((org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryMerchant) view.getTopInventory()).setSelectedRecipeIndex(index);
		org.bukkit.Bukkit.getPluginManager().callEvent(new org.bukkit.event.inventory.TradeSelectEvent(view, index));
	}
}
