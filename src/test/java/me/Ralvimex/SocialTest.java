package me.Ralvimex;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import me.Ralvimex.player.quests.QuestData;

class SocialTest {
	@TempDir
	File mFolder;

	@Test
	void scratch() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			character(s, "Alex");
			System.err.println("=====" + s.run("Alex /gi Gold Coin", "Alex /gi Silver Coin", "Alex inv", "Alex hold 0", "Alex drop", "tick 1", "entities", "Alex inv", "tick 60", "Alex inv", "entities"));
			System.err.println("=====" + s.data("Alex").mCoins + s.run("Alex click 35 right", "tick 1", "entities", "Alex click 35 shift", "tick 1", "Alex inv", "entities"));
			System.err.println("=====" + s.data("Alex").mCoins + s.run("tick 60", "Alex inv"));
			System.err.println("=====" + s.data("Alex").mCoins);
		}
	}

	private static void character(TestServer s, String name) {
		s.run("tick 20", name + " click 11", name + " click 10", name + " click 16", name + " click 11", "tick 5");
	}

	private static String sidebar(Player p) {
		Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		return o == null ? "" : ChatColor.stripColor(o.getDisplayName() + "|" + String.join("|", p.getScoreboard().getEntries()));
	}
}
