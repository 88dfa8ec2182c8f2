/*
 * Runs the social features end to end on a booted test server. Each test joins players, gives them
 * a character through the menus, then drives commands, clicks, chat and ticks as console lines. It
 * checks the printed output, the live player objects and the stored player data. The field folder
 * is injected fresh for each test, so no state carries from one test to the next. Two helpers are
 * shared: character makes a Warrior for a named player, and sidebar flattens the shown sidebar
 * into one string the asserts can match.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.zones.ZoneManager;

import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.utils.ChatResponse;

/** Quest book, sidebars, party, chat, playtime/XP/help, death, coin purse. */
class SocialTest {

	/**
	 * JUnit fills this with a new empty folder for each test, and TestServer copies the server
	 * files into it.
	 */
	@TempDir
	File mFolder;

	@Test
	void questBookTracksAQuestAndTheQuestSidebarFollowsIt() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			character(s, "Alex");
			// The entries map gives this quest one counted objective, which shows later as "Rats
			// slain: 1" in the tracked quest sidebar.
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\": \"first_steps\", \"entries\": {\"rats\": 1}}").getAsJsonObject()));
			// Adds q2 to q8, so eight quests are active in all.
			for (int i = 2; i <= 8; i++) {
				s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\": \"q" + i + "\"}").getAsJsonObject()));
			}
			// The character menu's quest icon lists five of the eight active quests and counts the rest.
			s.run("Alex hold 8", "Alex right");
			// Slot 32 of the character menu is the quest icon, and its lore lines are joined with
			// "|" so the tail can be matched. Eight quests with five listed leave 8 − 5 = 3 for
			// the "3 more..." line.
			String lore = ChatColor.stripColor(String.join("|", s.player("Alex").getOpenInventory().getTopInventory().getItem(32).getItemMeta().getLore()));
			assertTrue(lore.endsWith("|  q5|3 more..."), lore);
			String book = s.run("Alex click 32");
			// Slot 10 of the quest book holds the first quest, First Steps.
			assertTrue(book.contains("Alex [open] Questbook | ") && book.contains("10: First Steps [Lv. 1] x1"), book);
			// The first click on a quest tracks it, and the book redraws with the <Tracking> mark.
			assertTrue(s.run("Alex click 10").contains("10: First Steps [Lv. 1] <Tracking> x1"));
			assertEquals("Tracked Quest|Quest: First Steps|         [Lv. 1]|| - Rats slain: 1", sidebar(s.player("Alex")));
			// A second click on the tracked quest untracks it, which clears both the flag and the
			// sidebar.
			s.run("Alex click 10");
			assertFalse(s.data("Alex").getQuestDataList().get(0).mTracked);
			assertEquals("", sidebar(s.player("Alex")));
			// With 28 quests the book still fits in six rows.
			for (int i = 9; i <= 28; i++) {
				s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\": \"q" + i + "\"}").getAsJsonObject()));
			}
			// The menu is closed and opened again so the book is rebuilt from the 28-quest list.
			book = s.run("Alex close", "Alex right", "Alex click 32");
			assertTrue(book.contains("Alex [open] Questbook | ") && book.contains("10: First Steps [Lv. 1] x1"), book);
		}
	}

	@Test
	void sidebarCommandPicksATemplateOrNoneAndMainScoreboardGivesTheVanillaBoard() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			// Before a class is chosen the command is refused.
			assertTrue(s.run("Alex /sidebar general", "tick 2").contains("Alex: You do not have a class selected!"));
			character(s, "Alex");
			// The template name is matched without regard to case, since "GENERAL" is accepted.
			assertTrue(s.run("Alex /sidebar GENERAL", "tick 2").contains("Sidebar changed successfully."));
			// At level 1 the sidebar shows XP out of 100.
			assertTrue(sidebar(s.player("Alex")).startsWith("Your Information|Name: Alex|Level: 1|XP: 0/100|"), sidebar(s.player("Alex")));
			s.run("Alex /sidebar cooldowns");
			assertTrue(sidebar(s.player("Alex")).startsWith("Ability Cooldowns|"), sidebar(s.player("Alex")));
			assertTrue(s.run("Alex /sidebar party").contains("Alex: You are not in a party!"));
			assertTrue(s.run("Alex /sidebar quests").contains("You do not have a quest being tracked right now!"));
			assertTrue(s.run("Alex /sidebar bogus").contains("Invalid Sidebar Template!"));
			assertTrue(sidebar(s.player("Alex")).startsWith("Ability Cooldowns|"));
			// Six statuses fill the general sidebar without a summary line; the statuses sidebar lists them.
			for (int i = 0; i < 6; i++) {
				s.run("Alex /applyeffect Fortified 1 100 Alex");
			}
			s.run("Alex /sidebar general", "tick 2");
			assertFalse(sidebar(s.player("Alex")).contains("more Status Effects"), sidebar(s.player("Alex")));
			s.run("Alex /sidebar statuses", "tick 6");
			assertTrue(sidebar(s.player("Alex")).startsWith("Status Effects|Fortified: "), sidebar(s.player("Alex")));
			assertTrue(s.run("Alex /sidebar none").contains("Sidebar cleared."));
			// Clearing twice in a row still reports success rather than an error.
			assertTrue(s.run("Alex /sidebar none").contains("Sidebar cleared."));
			assertEquals("", sidebar(s.player("Alex")));
			// /mainscoreboard hands the player back the server's main scoreboard, even right after
			// a template was set.
			s.run("Alex /sidebar general", "Alex /mainscoreboard");
			assertEquals(Bukkit.getScoreboardManager().getMainScoreboard(), s.player("Alex").getScoreboard());
		}
	}

	@Test
	void partyInviteAcceptDenyListKickPromoteLeaveWithThePartySidebar() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex", "Bob", "Cid");
			for (String name : new String[] {"Alex", "Bob", "Cid"}) {
				character(s, name);
			}
			// Bob sees the deny message because he is already in Alex's party by then.
			String invite = s.run("Alex /party invite Bob", "Bob /party accept Alex", "Alex /party invite Cid", "Cid /party deny Alex");
			assertTrue(invite.contains("Bob:    [Accept Invite]") && invite.contains("Bob: [Party] - Bob has joined the party!"), invite);
			assertTrue(invite.contains("Bob: [Party] - Cid has denied the invitation."), invite);
			// A denied invitation is gone, so accepting it afterwards fails.
			assertTrue(s.run("Cid /party accept Alex").contains("No invitation to accept"));
			String list = s.run("Alex /party invite Cid", "Cid /party accept Alex", "Alex /party list");
			// The output mixes lines sent to every player. The regex drops each line that does not
			// start with "Alex: ", so Alex's member list reads as one unbroken block.
			assertTrue(list.replaceAll("(?m)^(?!Alex: ).*\\R", "").contains("Alex: Party Members (3 in total)\nAlex:   (Leader) - Alex\nAlex:    - Bob\nAlex:    - Cid"), list);
			assertTrue(sidebar(s.player("Cid")).matches("Your Party\\|\\[Wa] Alex:\\|.*\\|\\[Wa] Bob:\\|.*\\|\\[Wa] Cid:\\|.*"), sidebar(s.player("Cid")));
			s.run("Alex /damage Bob 20 0");
			// Bob's line in the party sidebar shows his current health rounded, out of 54, so it
			// follows the damage just dealt.
			assertTrue(sidebar(s.player("Alex")).contains("[Wa] Bob:|   " + Math.round(s.player("Bob").getHealth()) + "/54"), sidebar(s.player("Alex")));

			// Only the leader may kick. Bob can kick once Alex promotes him on the next line.
			assertTrue(s.run("Bob /party kick Cid").contains("Bob: You are not the party leader!"));
			assertTrue(s.run("Alex /party promote Bob").contains("Cid: [Party] - Alex has promoted Bob to Party Leader!"));
			assertTrue(s.run("Bob /party kick Cid").contains("Alex: [Party] - Cid has been kicked from the party!"));
			// A kicked member loses the party sidebar at once.
			assertEquals("", sidebar(s.player("Cid")));
			assertTrue(s.run("Cid /party list").contains("Cid: You are not in a party!"));
			assertTrue(s.run("Alex /party leave").contains("Bob: [Party] - Alex has left the party!"));
			assertTrue(s.run("Bob /party list").contains("Bob: Party Members (1 in total)"));
			// A leader leaving a party of two drops it, and the other member's party sidebar goes too.
			s.run("Bob /party invite Cid", "Cid /party accept Bob", "Bob /party leave");
			assertTrue(s.run("Cid /party list").contains("Cid: You are not in a party!"));
			assertEquals("", sidebar(s.player("Cid")));
		}
	}

	@Test
	void chatShowsLevelAndNameLinksTheHeldItemAndFeedsAPendingResponse() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex", "Bob");
			// Chat is blocked until a class is selected.
			assertTrue(s.run("Alex chat hi").contains("Alex: You need to select a class first before you can chat!"));
			character(s, "Alex");
			// Bob receives the line without the &c code. #item# becomes the held item's name in
			// brackets, here the Rusty Sword just given.
			String chat = s.run("Alex chat hello &cthere", "Alex /gi Rusty", "Alex chat look #item# now", "tick 1");
			assertTrue(chat.contains("Bob: [Lv. 1] Alex: hello there"), chat);
			assertTrue(chat.contains("Bob: [Lv. 1] Alex: look [Rusty Sword] now"), chat);

			List<String> answers = new ArrayList<>();
			// A ChatResponse stored under this metadata key takes the next message instead of
			// chat.
			s.player("Alex").setMetadata(Constants.CHATRESPONSE_METAKEY, new FixedMetadataValue(s.plugin(), (ChatResponse) answers::add));
			// The answer is not broadcast, so no line reaches Bob.
			assertFalse(s.run("Alex chat my answer", "tick 1").contains("Bob:"));
			assertEquals(List.of("my answer"), answers);
			// The response is used only once, and the following message is normal chat again.
			assertTrue(s.run("Alex chat again").contains("Bob: [Lv. 1] Alex: again"));
			s.player("Alex").setMetadata(Constants.CHATRESPONSE_METAKEY, new FixedMetadataValue(s.plugin(), (ChatResponse) answers::add));
			// "cancel" ends a pending response without passing it on. The message after it is chat
			// again, as the order check shows, and answers stays at one entry.
			String cancelled = s.run("Alex chat cancel", "Alex chat after");
			assertTrue(cancelled.indexOf("Alex: Operation cancelled.") < cancelled.indexOf("Alex: [Lv. 1] Alex: after")
					&& cancelled.contains("Alex: Operation cancelled."), cancelled);
			assertEquals(1, answers.size());
		}
	}

	@Test
	void playtimeGivexpWithLevelUpTitleAndHelp() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			assertTrue(s.run("Alex /playtime").contains("Alex: You do not have a class selected!"));
			character(s, "Alex");
			// 1300 ticks at 20 per second are 65 seconds, shown as 1 Minutes, 5 Seconds.
			assertTrue(s.run("tick 1300", "Alex /playtime").contains("Alex: Total time played: 1 Minutes, 5 Seconds"));
			String xp = s.run("/givexp Alex 150", "tick 80");
			// 150 XP passes the 100 needed at level 1, so the level-up title shows 1 -> 2.
			assertTrue(xp.contains("Alex: [+150 Experience Points]") && xp.contains("Alex [title] Level Up! / [1 -> 2]"), xp);
			assertEquals(2, s.data("Alex").mClassData.mLevel);
			// XP is kept as the running total, 150, and is not reset at the level-up.
			assertEquals(150, s.data("Alex").mClassData.mXp);
			assertTrue(s.run("Alex /help").contains("Alex: /playtime - Shows your total play time on this character"));
		}
	}

	@Test
	void deathLeavesACorpseHoldsTheSpectatorAndRespawnsAtTheSafeSpot() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			character(s, "Alex");
			Player alex = s.player("Alex");
			String died = s.run("Alex tp 20 64 20", "Alex /damage Alex 1000 0", "tick 2", "entities");
			assertTrue(died.contains("Alex: You have died! You will naturally respawn in 60 seconds..."), died);
			// Death leaves an armor stand named for the player and a nameless player entity at the
			// death spot, 20 64 20.
			assertTrue(died.contains("ARMOR_STAND \"[Dead] Alex\"") && died.contains("PLAYER \"\" world 20.00 64.00 20.00"), died);
			assertEquals(GameMode.SPECTATOR, alex.getGameMode());
			// A dead player in spectator mode is held at the body, so the teleport is refused and
			// X stays 20.
			assertTrue(s.run("Alex tp 30 64 30", "tick 1").contains("You cannot leave your body!"));
			assertEquals(20, alex.getLocation().getX());

			// Sneaking while dead opens the Death Menu, and slot 22 respawns at once.
			assertTrue(s.run("Alex sneak").contains("Alex [open] Death Menu | "));
			assertTrue(s.run("Alex click 22").contains("Alex: You have respawned! Welcome back."));
			assertEquals(GameMode.ADVENTURE, alex.getGameMode());
			assertEquals(0.5, alex.getLocation().getX());
			// After the respawn the nameless body entity is gone.
			assertFalse(s.run("entities").contains("PLAYER \"\""));

			// 60 seconds are 1200 ticks. After 1199 the player is still dead, and two more ticks
			// pass the limit.
			s.run("Alex tp 20 64 20", "Alex /damage Alex 1000 0", "tick 1199");
			assertEquals(GameMode.SPECTATOR, alex.getGameMode());
			assertTrue(s.run("tick 2").contains("Alex: You have respawned! Welcome back."));
			assertEquals(0.5, alex.getLocation().getX());
			assertTrue(s.run("/reloadsafespots").contains("Loaded 1 Safe Spot Files!"));

			// A nearer spot of a zone never discovered, listed first, loses to the nearest discovered one.
			Files.writeString(new File(s.mFolder, "plugins/ScriptedQuests/zone_layers/camp.json").toPath(), "{\"name\": \"camp\", \"world\": \"world\", \"zones\": [{\"name\": \"Far Camp\", "
					+ "\"pos1\": [150, 0, -64], \"pos2\": [250, 255, 64], \"zone_info\": {\"id\": \"far_camp\", \"name\": \"Far Camp\"}}]}");
			// A new ZoneManager is built so the zone file just written is loaded.
			Plugin.getInstance().mZoneManager = new ZoneManager(Plugin.getInstance());
			// The Far Camp spot at x 200.5 lies inside the new zone, 150 to 250, and comes first
			// in the list.
			s.write("death/safe_spots/starter.json", "{\"safe_spots\": [\"world,200.5,64,0.5,0,0\", \"world,0.5,64,0.5,0,0\"]}");
			// Alex leaves Starter Town and comes back, which discovers it for this character.
			s.run("/reloadsafespots", "tick 1", "Alex tp 100 64 0", "tick 2", "Alex tp 0.5 64 0.5", "tick 2", "Alex tp 120 64 0", "tick 2", "Alex /damage Alex 1000 0", "tick 2", "Alex sneak", "Alex click 22");
			// Death at x 120 is 80.5 from the Far Camp spot and 119.5 from Starter Town. The
			// nearer spot is skipped because Far Camp was never discovered.
			assertEquals(0.5, alex.getLocation().getX());
		}
	}

	@Test
	void coinsPickedUpGoToThePurseAndThePurseDropsSilverAndGold() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex", "Bob");
			character(s, "Alex");
			character(s, "Bob");
			// Bob stands within reach too, but a coin taken into Alex's purse is gone.
			s.run("Bob tp 0.5 64 1", "Alex /gi Gold Coin", "Alex /gi Gold Coin", "Alex hold 0", "Alex drop", "Alex drop", "tick 60");
			// Each of the two Gold Coins adds 100, so Alex holds 200 and Bob, standing near, gets
			// nothing.
			assertEquals(200, s.data("Alex").mCoins);
			assertEquals(0, s.data("Bob").mCoins);
			assertTrue(s.run("Alex inv").contains("Alex [inv] 35: Coin Pouch x1"));

			// Right-clicking the pouch in slot 35 takes out 1 coin (200 → 199). Shift-right takes
			// out 100 (199 → 99).
			s.run("Alex click 35 right");
			assertEquals(199, s.data("Alex").mCoins);
			s.run("Alex click 35 shiftright");
			assertEquals(99, s.data("Alex").mCoins);
			String dropped = s.run("tick 10", "entities");
			assertTrue(dropped.contains("DROPPED_ITEM \"IRON_NUGGET\"") && dropped.contains("DROPPED_ITEM \"GOLD_NUGGET\""), dropped);
			// Walking onto the dropped nuggets puts them back in the purse: 99 + 1 + 100 = 200.
			s.run("Alex tp 0.5 64 2.4", "tick 40");
			assertEquals(200, s.data("Alex").mCoins);
		}
	}

	@Test
	void trackedQuestSidebarComesBackOnLoadAndLeavesWhenTheQuestIsCompleted() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			character(s, "Alex");
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\": \"first_steps\", \"tracked\": true}").getAsJsonObject()));
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\": \"old\", \"completed\": true}").getAsJsonObject()));
			// After rejoining, slot 11 picks the character again, as the last step of
			// createCharacter does, and the tracked quest's sidebar comes back from the saved
			// flag.
			s.run("quit Alex", "join Alex", "tick 25", "Alex click 11");
			assertTrue(sidebar(s.player("Alex")).startsWith("Tracked Quest|Quest: First Steps|"), sidebar(s.player("Alex")));
			String book = s.run("Alex hold 8", "Alex right", "Alex click 32", "Alex click 11");
			// A completed quest shows with a ✔, and clicking it does not track it.
			assertTrue(book.contains("11: old ✔ x1") && !book.contains("old ✔ <Tracking>"), book);

			s.data("Alex").getQuestDataList().get(0).mCompleted = true;
			// Asking for the quests sidebar when the tracked quest is completed clears the sidebar
			// and drops the tracking.
			s.run("Alex /sidebar quests");
			assertEquals("", sidebar(s.player("Alex")));
			assertFalse(s.data("Alex").getQuestDataList().get(0).mTracked);
		}
	}

	@Test
	void partyTakesANewMemberWhileAnotherIsOfflineAndStopsAtEight() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			String[] names = {"Alex", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9"};
			s.join(names);
			// P2 quits after joining, so the party now holds an offline member.
			s.run("Alex /party invite P2", "P2 /party accept Alex", "quit P2");
			String joined = s.run("Alex /party invite P3", "P3 /party accept Alex", "Alex /party list");
			assertTrue(joined.contains("P3: [Party] - P3 has joined the party!") && joined.contains("Alex:    - P2 [Offline...]"), joined);
			assertTrue(sidebar(s.player("P3")).contains("[No] P2:|   Offline..."), sidebar(s.player("P3")));
			// Invites P4 to P8. With Alex, P2 and P3 this makes eight members.
			for (int i = 3; i < 8; i++) {
				s.run("Alex /party invite " + names[i], names[i] + " /party accept Alex");
			}
			assertEquals(8, s.plugin().mPartyManager.getParty(s.player("Alex")).getPlayerUUIDs().size());
			// An invite to a ninth player is refused.
			assertTrue(s.run("Alex /party invite P9").contains("Alex: Your party is full! You can only have 8 players maximum in a party!"));
		}
	}

	@Test
	void xpTakenBelowTheLevelIsRestoredToTwentyPercent() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			character(s, "Alex");
			// Taking 50 XP from a level-1 character at 0 falls below the level's start. XP is set
			// to 20, which is 20% of the 100 needed, and the XP bar reads 0.2.
			assertTrue(s.run("/givexp Alex -50", "tick 2").contains("as compensation you are at 20% of the way until the next level."));
			assertEquals(20, s.data("Alex").mClassData.mXp);
			assertEquals(0.2f, s.player("Alex").getExp());
		}
	}

	/** Creates a Warrior through the forced character menu and plays it. */
	private static void character(TestServer s, String name) {
		s.createCharacter(name, 10);
	}

	/**
	 * Returns "" when nothing is in the sidebar slot, or else the title and every scoreboard entry
	 * joined by "|" with colours stripped. The entry order is whatever the scoreboard gives.
	 */
	private static String sidebar(Player player) {
		Objective o = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		return o == null ? "" : ChatColor.stripColor(o.getDisplayName() + "|" + String.join("|", player.getScoreboard().getEntries()));
	}
}
