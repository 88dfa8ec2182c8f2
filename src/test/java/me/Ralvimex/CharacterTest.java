package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Ralvimex.player.quests.QuestData;

/** P1-P6: join, characters, save and load, the character menu, attributes and options. */
class CharacterTest {

	@TempDir
	File mFolder;

	/** Joins, waits for the forced character page and creates and selects a character of the class at the class page slot. */
	private static String create(TestServer s, String name, int classSlot) {
		s.join(name);
		return s.run("tick 20", name + " click 11", name + " click " + classSlot, name + " click 16", "tick 1", name + " click 11", "tick 5");
	}

	private static JsonObject character(TestServer s, String name) throws Exception {
		File file = s.dataFile("players/" + org.bukkit.Bukkit.getOfflinePlayer(name).getUniqueId() + ".json");
		return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject().getAsJsonArray("classes").get(0).getAsJsonObject();
	}

	@Test
	void characterComesBackTheSameAfterQuitAndJoin() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			create(s, "Alex", 10);
			s.run("/givexp Alex 300", "tick 150", "Alex /getitem Rusty Sword", "Alex /getitem Silver Coin", "Alex click 37", "tick 1",
					"Alex /applyeffect Fortified 1 1000 Alex", "Alex /professions learnprofession ALCHEMY",
					"Alex /attributes", "Alex click 19", "Alex click 23 right", "Alex close",
					"Alex /spells", "Alex click 29", "Alex click 18", "Alex click 13", "Alex click 22", "Alex click 11", "Alex click 19", "Alex click 17", "Alex close");
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\":\"first_steps\",\"tracked\":true,\"entries\":{\"rats\":2}}").getAsJsonObject()));
			s.run("Alex tp 10 64 10", "Alex face 90 0", "tick 1");
			String before = s.run("Alex state", "Alex inv", "Alex /attributes", "Alex close");

			s.run("quit Alex", "tick 2");
			JsonObject saved = character(s, "Alex");
			s.join("Alex");
			s.run("tick 20", "Alex click 11", "tick 1");
			String after = s.run("Alex state", "Alex inv", "Alex /attributes", "Alex close");
			assertEquals(before.replaceAll("\\[actionbar].*", ""), after.replaceAll("\\[actionbar].*", ""));
			System.out.println(saved);
		}
	}
}
