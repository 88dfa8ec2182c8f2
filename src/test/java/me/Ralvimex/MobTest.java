/*
 * Spawns mobs, bosses and NPCs on a TestServer and checks their targeting, movement, damage,
 * abilities and rewards. Most tests write their own mob files through writeMob, which fills every
 * required key for a still 100-health mob with no melee damage, so only the extra keys vary;
 * /rmobs then reads the files. Separate cases spawn far apart, mostly 200 blocks along X, so mobs
 * from earlier cases stay outside the 20-block radius that near searches. Results are read from
 * the entity itself, from the RPGMobBoss in its metadata, or from PlayerData XP and coins.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.RPGMobBoss;

/** Mobs, their AI, damage, bosses, ranged abilities, spawners and NPCs. */
class MobTest {
	/**
	 * Each test gets a new empty folder, so mob and ability files written by one test do not carry
	 * over.
	 */
	@TempDir
	File mFolder;

	/** Creates a Rogue through the /class menus. */
	private static void character(TestServer server, String name) {
		// Slot 13 of the class page is the Rogue; the player must already have joined.
		server.createCharacter(name, 13);
	}

	/** The living entities of that type within 20 blocks of the player, nearest first. */
	private static List<LivingEntity> near(TestServer server, String name, EntityType type) {
		Player player = server.player(name);
		List<LivingEntity> found = new ArrayList<>();
		for (Entity e : player.getWorld().getEntities()) {
			// Only valid entities within 20 blocks count, so dead or removed mobs and those from
			// far-off cases are skipped.
			if (e.getType() == type && e.isValid() && e.getLocation().distance(player.getLocation()) < 20) {
				found.add((LivingEntity) e);
			}
		}
		// Sorting by distance puts the nearest first, so get(0) picks the mob just spawned beside
		// the player.
		found.sort((a, b) -> Double.compare(a.getLocation().distance(player.getLocation()), b.getLocation().distance(player.getLocation())));
		return found;
	}

	private static RPGMobBoss rpg(LivingEntity mob) {
		// The first metadata value under this key is the mob's RPGMobBoss, which holds its threat
		// table.
		return (RPGMobBoss) mob.getMetadata("MobRPGBossMetakey").get(0).value();
	}

	/** Writes a mob file (speed 0, 100 health, no melee damage) with the required keys plus the extra ones given. */
	private static void writeMob(TestServer server, String id, String type, String extra) throws Exception {
		// The extra text is appended just before the closing brace, so it must start with a comma.
		// Extra keys that repeat a default, such as health or speed, come later in the text, and
		// the tests rely on that later value being used.
		server.write("mobs/" + id + ".json", "{\"id\": \"" + id + "\", \"entityType\": \"" + type
				+ "\", \"name\": \"" + id + "\", \"chestLoc\": \"world,0,0,0\", \"health\": 100, \"vision\": 16, \"speed\": 0, \"level\": 1,"
				+ " \"defense_values\": {\"defense\": 0, \"armor\": 0, \"resistance\": 0}, \"damage_values\": {\"physical_damage\": {\"min\": 0, \"max\": 0}}, \"tags\": [], \"xp_values\": {\"min\": 1, \"max\": 1},"
				+ " \"loottable\": \"\", \"sounds\": {\"soundAmbient\": [], \"soundHurt\": [], \"soundDeath\": []}, \"quest_components\": []" + extra + "}");
	}

	@Test
	void spawnRpgMobSpawnsTheMobFromItsFileAndReloadMobsRereadsTheFiles() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			// The unknown mob id spawns nothing, so only one zombie is found.
			server.run("Alex tp 60 64 0", "Alex /spawnrpgmob bandit", "Alex /spawnrpgmob nosuchmob", "tick 2");
			List<LivingEntity> mobs = near(server, "Alex", EntityType.ZOMBIE);
			assertEquals(1, mobs.size());
			LivingEntity bandit = mobs.get(0);
			// The bandit file gives it 20 health.
			assertEquals(20, bandit.getHealth());
			assertTrue(bandit.getScoreboardTags().contains("hostile"));
			assertTrue(server.run("entities").contains("\"[Lv. 1] Bandit\" world 60.00 66.20"));
			// The first ability group of the bandit's boss entry must have active spells from its
			// mob ability file.
			BossAbilityGroup group = server.plugin().mBossManager.getBosses().get(bandit.getUniqueId()).getAbilities().get(0);
			assertNotNull(group.mActiveSpells, "the ability bandit_slash from mob_abilities/");

			File file = server.dataFile("mobs/bandit.json");
			// Raising the health in the file from 20 to 35 and running /rmobs shows that new
			// spawns use the reread file.
			Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\"health\": 20", "\"health\": 35"));
			assertTrue(server.run("Alex /rmobs").contains("All mobs and mob abilities reloaded!"));
			// Moving 40 blocks on keeps the first bandit out of near's 20-block reach.
			server.run("Alex tp 100 64 0", "Alex /spawnrpgmob bandit", "tick 2");
			assertEquals(35, near(server, "Alex", EntityType.ZOMBIE).get(0).getHealth());

			// The sample boss: its boss tag's group lobs poison gobs at Alex over the ticks.
			String out = server.run("Alex tp 200 64 0", "Alex /spawnrpgmob veleno", "Alex tp 200 64 6", "tick 200");
			assertTrue(out.contains("Alex [title] [!] / [Poison Gob inbound!]"), out);
		}
	}

	@Test
	void hostileMobTargetsAndChasesAPlayerAndDropsItPastTheLeash() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			// The player stands 6 blocks from where the bandit spawned.
			server.run("Alex tp 60 64 0", "Alex /spawnrpgmob bandit", "Alex tp 60 64 6");
			LivingEntity bandit = near(server, "Alex", EntityType.ZOMBIE).get(0);
			server.run("tick 150");
			// After 150 ticks the bandit targets Alex, has him in its threat table, and has walked
			// past z 1 towards him.
			assertEquals(server.player("Alex"), ((Mob) bandit).getTarget());
			assertTrue(rpg(bandit).getThreatTable().containsKey(server.player("Alex")));
			assertTrue(bandit.getLocation().getZ() > 1, "walks at its target");

			// Moving 40 blocks away breaks the leash within 40 ticks: the target is cleared and
			// the threat table emptied.
			server.run("Alex tp 60 64 40", "tick 40");
			assertNull(((Mob) bandit).getTarget());
			assertTrue(rpg(bandit).getThreatTable().isEmpty());
		}
	}

	@Test
	void threatTurnsTheMobToThePlayerWhoDealtMore() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex", "Bob");
			character(server, "Alex");
			character(server, "Bob");
			writeMob(server, "dummy", "ZOMBIE", "");
			// The dummy stands between Alex at z -2 and Bob at z 2, and Bob's yaw of 180 turns him
			// towards -Z to face it.
			server.run("Alex /rmobs", "Alex tp 60 64 0", "Alex /spawnrpgmob dummy", "Alex tp 60 64 -2", "Bob tp 60 64 2", "Bob face 180 0");
			for (String name : new String[] {"Alex", "Bob"}) {
				// Switching to slot 1 and back to 0 re-selects the sword just given, and 2 ticks
				// pass before any attack.
				server.run(name + " /getitem Rusty Sword", name + " hold 1", name + " hold 0", "tick 2");
			}
			LivingEntity mob = near(server, "Alex", EntityType.ZOMBIE).get(0);
			// Alex's single hit makes him the target.
			server.run("Alex attack " + mob.getEntityId(), "tick 20");
			assertEquals(server.player("Alex"), ((Mob) mob).getTarget());
			// Bob's two hits outweigh Alex's one, so the target moves to Bob.
			String out = server.run("Bob attack " + mob.getEntityId(), "tick 20", "Bob attack " + mob.getEntityId(), "tick 20");
			assertEquals(server.player("Bob"), ((Mob) mob).getTarget());
			assertFalse(out.contains("Error"), out);
		}
	}

	@Test
	void playerAndMobHitEachOtherAndTheKillGivesXpAndRpgLoot() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			server.run("Alex /getitem Rusty Sword", "Alex tp 60 64 0", "Alex /spawnrpgmob bandit", "Alex tp 60 64 -2", "Alex hold 1", "Alex hold 0", "tick 2");
			LivingEntity bandit = near(server, "Alex", EntityType.ZOMBIE).get(0);
			server.run("Alex attack " + bandit.getEntityId());
			// The bandit starts at 20, so dropping below 19 means the hit did more than the
			// vanilla 1.
			assertTrue(bandit.getHealth() < 19, "the sword's auto attack hits for more than the vanilla 1");
			server.run("tick 40");
			assertTrue(server.player("Alex").getHealth() < server.player("Alex").getMaxHealth(), "the bandit hits back");
			// Up to 10 more swings, 30 ticks apart, until the bandit dies.
			for (int i = 0; i < 10 && !bandit.isDead(); i++) {
				server.run("Alex attack " + bandit.getEntityId(), "tick 30");
			}
			assertTrue(bandit.isDead());
			assertTrue(server.data("Alex").mClassData.mXp > 0);
			// Knockback may have left the loot out of reach: Alex walks over it.
			server.run("Alex tp " + bandit.getLocation().getX() + " 64 " + bandit.getLocation().getZ(), "tick 20");
			// The loot table's lootName items became RPG items, which Alex picked up (coins go to the purse).
			assertTrue(server.run("Alex inv").contains("Alex [inv] 1: Red Herb x1"));
			assertTrue(server.data("Alex").mCoins > 0);

			// A fresh bandit takes 4 physical and 3 magical damage: 20 - 4 - 3 = 13.
			server.run("Alex /spawnrpgmob bandit", "tick 1", "Alex /damage @e[type=zombie,distance=..3] 4 3");
			assertEquals(13, near(server, "Alex", EntityType.ZOMBIE).get(0).getHealth());

			// Killed by Alex's swing in the tick it spawned: still gives XP and loot.
			int xp = server.data("Alex").mClassData.mXp;
			// 19 damage leaves the new bandit on 1 health, so Alex's left swing kills it in the
			// tick it spawned. Alex then stands at the spawn point for 40 ticks.
			String out = server.run("Alex tp 200 64 0", "Alex /spawnrpgmob bandit", "Alex tp 200 64 -2", "Alex /damage @e[type=zombie,distance=..3] 19 0", "Alex left", "Alex tp 200 64 0", "tick 40");
			assertTrue(near(server, "Alex", EntityType.ZOMBIE).isEmpty() && server.data("Alex").mClassData.mXp > xp, out);
			// A second Red Herb joins the first, giving x2.
			assertTrue(server.run("Alex inv").contains("Red Herb x2"));
		}
	}

	@Test
	void bossTagsAndBossSpellsRunOnTheirMobs() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			String[] spells = {"sword_charge", "sword_pierce", "double_slash", "vicious_feast", "web_barrage", "poison_gobs", "spider_waves", "queens_calling"};
			for (String spell : spells) {
				// Each spell gets a mob ability file named after it, whose template names the
				// spell.
				server.write("mob_abilities/" + spell + ".json", "{\"id\": \"" + spell + "\", \"template\": {\"spell\": \"" + spell + "\"}}");
			}
			// Removing ",\"spider_waves\"" from the Gson array text gives the caster every spell
			// but spider_waves, which goes to its own mob.
			writeMob(server, "caster", "ZOMBIE", ", \"abilities\": " + new com.google.gson.Gson().toJson(spells).replace(",\"spider_waves\"", ""));
			writeMob(server, "waves", "ZOMBIE", ", \"abilities\": [\"spider_waves\"]");
			for (String tag : new String[] {"broodmother", "hangingspider", "hatchingegg", "veleno"}) {
				// These spider mobs carry only a boss_ tag, so whatever they do comes from that
				// tag.
				writeMob(server, tag, "SPIDER", ", \"tags\": [\"boss_" + tag + "\"]");
			}
			// Cave spider mobs under these ids; cave spiders near the player are counted as the
			// swarm below.
			writeMob(server, "burrow_swarmling", "CAVE_SPIDER", "");
			writeMob(server, "burrow_nestguard", "CAVE_SPIDER", "");
			server.run("Alex /rmobs");
			int x = 200;
			// Each boss is spawned 200 blocks further along X with Alex at full health. It runs
			// for 350 ticks, or 150 for veleno, whose poison check adds its own 200.
			for (String boss : new String[] {"broodmother", "hatchingegg", "hangingspider", "waves", "veleno", "caster"}) {
				x += 200;
				server.player("Alex").setHealth(server.player("Alex").getMaxHealth());
				String out = server.run("Alex tp " + x + " 64 0", "Alex /spawnrpgmob " + boss, "Alex tp " + x + " 64 5", "tick 150");
				out += boss.equals("veleno") ? "" : server.run("tick 200");
				// Any exception, failure or missing-id message fails the case, even for a boss
				// with no specific check.
				assertFalse(out.contains("Exception") || out.contains("failed") || out.contains("could not find"), boss + out);
				List<LivingEntity> swarm = near(server, "Alex", EntityType.CAVE_SPIDER);
				List<LivingEntity> spiders = near(server, "Alex", EntityType.SPIDER);
				switch (boss) {
				case "broodmother" -> assertTrue(swarm.size() >= 5, "summons swarmlings");
				// The egg is gone and exactly two swarmlings have hatched.
				case "hatchingegg" -> assertTrue(spiders.isEmpty() && swarm.size() == 2, "hatches into two swarmlings");
				// More than 5 armour stands wearing white wool helmets near Alex make up the web
				// strand.
				case "hangingspider" -> assertTrue(server.player("Alex").getNearbyEntities(9, 30, 9).stream().filter(e -> e instanceof org.bukkit.entity.ArmorStand
						&& ((org.bukkit.entity.ArmorStand) e).getEquipment().getHelmet().getType() == org.bukkit.Material.WHITE_WOOL).count() > 5, "hangs from a web strand");
				// Veleno's second ability group shows its boss bar to Alex, and the poison text
				// appears within 200 more ticks.
				case "veleno" -> assertTrue(server.plugin().mBossManager.getBosses().get(spiders.get(0).getUniqueId()).getAbilities().get(1).getBossBar().getBossBar().getPlayers().contains(server.player("Alex"))
						&& (out + server.run("tick 200")).contains("Veleno's Poison"), "boss bar and poison gobs");
				// At least 9 cave spiders within 30 blocks show that the waves were spawned.
				case "waves" -> assertTrue(server.player("Alex").getNearbyEntities(30, 5, 30).stream().filter(e -> e.getType() == EntityType.CAVE_SPIDER).count() >= 9, "spider waves");
				default -> { }
				}
			}
		}
	}

	@Test
	void rangedMobsShootAtTheirTargetFromAfar() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			// Each ranged skeleton fires every 20 ticks after a 5-tick charge, for 3 physical
			// damage. Its on_spawn sound and on_tick particle also run, so the exception check
			// covers them.
			for (String ability : new String[] {"arrow_shoot", "trident_throw", "spitter_bolt", "cannon_shoot"}) {
				writeMob(server, ability, "SKELETON", ", \"ranged\": {\"ability\": \"" + ability + "\", \"ability_parameters\": {\"rate\": 20, \"charge_time\": 5},"
						+ " \"damage_values\": {\"physical_damage\": {\"min\": 3, \"max\": 3}}}, \"on_spawn\": [{\"sound\": \"ENTITY_ARROW_SHOOT\"}],"
						+ " \"on_tick\": [{\"tickRate\": 5, \"actions\": [{\"particle\": \"CRIT\", \"xoffset\": 0, \"yoffset\": 0, \"zoffset\": 0, \"speed\": 0, \"amount\": 1}]}]");
			}
			server.run("Alex /rmobs");
			int x = 200;
			for (String ability : new String[] {"arrow_shoot", "trident_throw", "spitter_bolt", "cannon_shoot"}) {
				x += 200;
				server.player("Alex").setHealth(server.player("Alex").getMaxHealth());
				String out = server.run("Alex tp " + x + " 64 0", "Alex /spawnrpgmob " + ability, "Alex tp " + x + " 64 10", "tick 200");
				assertFalse(out.contains("Exception"), out);
				// Alex stands 10 blocks away, so losing more than 2 health means at least one shot
				// hit.
				assertTrue(server.player("Alex").getHealth() < server.player("Alex").getMaxHealth() - 2, ability + " hits from 10 blocks");
			}
		}
	}

	@Test
	void rangedMobsShootAMobTheirTagsNameAndTheirShotsLandAfterTheyDie() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			// The sheep is a neutral zombie with 1000 health, so any drop below 1000 shows a hit.
			writeMob(server, "sheep", "ZOMBIE", ", \"ai\": \"NEUTRAL\", \"health\": 1000");
			for (String ability : new String[] {"arrow_shoot", "trident_throw"}) {
				// targetTags neutral makes each skeleton aim at the sheep.
				writeMob(server, ability, "SKELETON", ", \"targetTags\": [\"neutral\"], \"ranged\": {\"ability\": \"" + ability
						+ "\", \"ability_parameters\": {\"rate\": 20, \"charge_time\": 5}, \"damage_values\": {\"physical_damage\": {\"min\": 3, \"max\": 3}}}");
			}
			server.run("Alex /rmobs");
			int x = 200;
			for (String ability : new String[] {"arrow_shoot", "trident_throw"}) {
				x += 200;
				// The skeleton spawns 10 blocks from the sheep.
				server.run("Alex tp " + x + " 64 0", "Alex /spawnrpgmob sheep", "Alex tp " + x + " 64 10", "Alex /spawnrpgmob " + ability);
				LivingEntity sheep = near(server, "Alex", EntityType.ZOMBIE).get(0);
				// Alex moves 100 blocks away, leaving only the sheep to shoot at.
				String out = server.run("Alex tp " + x + " 64 100");
				// Up to 300 single ticks are allowed for the first hit.
				for (int t = 0; t < 300 && sheep.getHealth() == 1000; t++) {
					out += server.run("tick 1");
				}
				assertTrue(sheep.getHealth() < 1000, ability + " hits the mob" + out);
				// Healed again, it is hit by a shot that is in flight when its shooter dies.
				for (int t = 0; t < 100 && (sheep.getHealth() < 1000 || sheep.getWorld().getEntities().stream().noneMatch(e -> e instanceof org.bukkit.entity.Projectile)); t++) {
					out += server.run("tick 1");
				}
				// 999 damage kills the skeleton while its shot is still in flight.
				out += server.run("Alex /damage @e[type=skeleton] 999 0");
				// Up to 20 ticks are allowed for the shot to land after its shooter died.
				for (int t = 0; t < 20 && sheep.getHealth() == 1000; t++) {
					out += server.run("tick 1");
				}
				assertTrue(sheep.getHealth() < 1000 && !out.contains("Exception"), ability + out);
			}
		}
	}

	@Test
	void spawnerSpawnsItsGroupNearAPlayerAndRespawnsAfterTheCooldown() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			// The sample spawner's bandit appears near 24 64 0; standing 10 blocks away at 14 64 0
			// triggers it within 40 ticks.
			server.run("Alex tp 14 64 0", "tick 40");
			LivingEntity bandit = near(server, "Alex", EntityType.ZOMBIE).get(0);
			assertTrue(bandit.hasMetadata("SpawnerGroupMetakey") && bandit.getLocation().distance(new org.bukkit.Location(bandit.getWorld(), 24, 64, 0)) < 3);
			server.run("Alex /damage @e[type=zombie] 999 0", "tick 150");
			assertTrue(near(server, "Alex", EntityType.ZOMBIE).isEmpty(), "10 s cooldown");
			// Together 250 ticks, past the 10-second cooldown of 200 ticks at 20 a second, so one
			// bandit is back.
			server.run("tick 100");
			assertEquals(1, near(server, "Alex", EntityType.ZOMBIE).size());
			// Reloading keeps a single bandit instead of adding a second.
			assertTrue(server.run("Alex /reloadspawners", "tick 40").contains("All spawners reloaded!"));
			assertEquals(1, near(server, "Alex", EntityType.ZOMBIE).size());
		}
	}

	@Test
	void npcSpawnsNearAPlayerTalksThroughItsQuestAndReloads() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			server.run("tick 40");
			// The name stand of the sample merchant is listed at 4 66.2 4.
			assertTrue(server.run("entities").contains("ARMOR_STAND \"Merchant\" world 4.00 66.20 4.00"));
			// The merchant itself is a villager near Alex and visible to him.
			LivingEntity merchant = near(server, "Alex", EntityType.VILLAGER).get(0);
			assertTrue(server.player("Alex").canSee(merchant));
			assertTrue(server.run("Alex use " + merchant.getEntityId(), "tick 2").contains("Alex: [Merchant] Welcome! Have a look at my wares."));
			// Reloading replaces the villager: one is still near, but the old entity is no longer
			// valid.
			assertTrue(server.run("Alex /reloadnpcs", "tick 40").contains("All NPCs reloaded!"));
			assertEquals(1, near(server, "Alex", EntityType.VILLAGER).size());
			assertFalse(merchant.isValid());
		}
	}

	@Test
	void bossSpellsHitAPlayerWithinTheirReach() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			// Spell and the player's distance from the immobile zombie (its melee reaches under 2 blocks).
			String[][] spells = {{"sword_charge", "6"}, {"sword_pierce", "3"}, {"double_slash", "3"}, {"vicious_feast", "3"}, {"web_barrage", "6"}, {"poison_gobs", "6"}};
			for (String[] spell : spells) {
				server.write("mob_abilities/" + spell[0] + ".json", "{\"id\": \"" + spell[0] + "\", \"template\": {\"spell\": \"" + spell[0] + "\"}}");
				writeMob(server, spell[0], "ZOMBIE", ", \"abilities\": [\"" + spell[0] + "\"], \"damage_values\": {\"physical_damage\": {\"min\": 2, \"max\": 2}}");
			}
			server.run("Alex /rmobs");
			Player alex = server.player("Alex");
			int x = 200;
			for (String[] spell : spells) {
				x += 200;
				alex.setHealth(alex.getMaxHealth());
				// 20 ticks pass first; then the mob spawns and Alex stands at the listed distance
				// from it.
				server.run("tick 20", "Alex tp " + x + " 64 0", "Alex /spawnrpgmob " + spell[0], "Alex tp " + x + " 64 " + spell[1]);
				if (spell[0].equals("vicious_feast")) {
					// Vicious Feast only goes for a cocooned target; no spell here cocoons.
					me.Ralvimex.player.statuseffects.TemporaryStatus cocoon = server.plugin().mEntityManager.getEntityData(alex)
							.addTemporaryStatus(me.Ralvimex.player.statuseffects.TemporaryStatuses.COCOON_LOCKED);
					// The status gets 400 ticks and Alex as its entity before run is called.
					cocoon.mTime = 400;
					cocoon.mEntity = alex;
					cocoon.run();
				}
				// Up to 30 waits of 10 ticks are allowed until Alex loses health.
				for (int t = 0; t < 30 && alex.getHealth() == alex.getMaxHealth(); t++) {
					server.run("tick 10");
				}
				assertTrue(alex.getHealth() < alex.getMaxHealth(), spell[0] + " hits");
			}
		}
	}

	@Test
	void mobsStrafeWalkTheirSpawnerPathAndTargetWhatTheirTagsName() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			// Speed 0.25 replaces writeMob's 0, so these mobs move.
			String moving = ", \"speed\": 0.25";
			writeMob(server, "strafer", "ZOMBIE", moving + ", \"strafe_settings\": {\"distance\": 4, \"spacing\": 3, \"switch_frequency\": 0.05, \"speed\": 0.6}");
			writeMob(server, "sheep", "ZOMBIE", moving + ", \"ai\": \"NEUTRAL\"");
			writeMob(server, "hunter", "ZOMBIE", moving + ", \"targetTags\": [\"neutral\"], \"damage_values\": {\"physical_damage\": {\"min\": 30, \"max\": 30}}");
			writeMob(server, "loner", "ZOMBIE", moving + ", \"ai\": \"NEUTRAL\", \"targetTags\": [\"neutral\"]");
			// The spawner's sheep group has a path from 300,310 to 310,310 at pathSpeed 1.
			server.write("spawners/walk.json", "{\"spawners\": [{\"loc\": \"world,300,64,300\", \"groups\": [{\"mob\": \"sheep\","
					+ " \"loc\": \"300,64,300\", \"amount\": 1, \"spawnRate\": 10, \"path\": [\"300,64,310\", \"310,64,310\"], \"pathSpeed\": 1.0}]}]}");
			server.run("Alex /rmobs", "Alex /reloadspawners");

			// Strafing: closes in to about 4 blocks, then circles the player instead of walking straight at it.
			server.run("Alex tp 600 64 0", "Alex /spawnrpgmob strafer", "Alex tp 600 64 10", "tick 100");
			LivingEntity strafer = near(server, "Alex", EntityType.ZOMBIE).get(0);
			double minX = 600, closest = 99;
			// The loop tracks the lowest X and the closest distance over up to 60 waits of 10
			// ticks. A straight approach along Z would keep X near 600.
			for (int t = 0; t < 60 && (minX >= 599 || closest >= 6); t++) {
				server.run("tick 10");
				minX = Math.min(minX, strafer.getLocation().getX());
				closest = Math.min(closest, strafer.getLocation().distance(server.player("Alex").getLocation()));
			}
			assertTrue(minX < 599 && closest < 6, "strafes around its target");

			// A neutral mob leaves the player alone; a hostile one with targetTags hunts it down.
			server.run("Alex tp 800 64 0", "Alex /spawnrpgmob sheep", "Alex tp 800 64 4", "tick 60");
			LivingEntity sheep = near(server, "Alex", EntityType.ZOMBIE).get(0);
			// The neutral sheep takes no target even with Alex 4 blocks away.
			assertNull(((Mob) sheep).getTarget());
			// The hunter, 10 blocks from the sheep and dealing 30 damage, must hit the sheep while
			// Alex stands 40 blocks off.
			server.run("Alex tp 800 64 10", "Alex /spawnrpgmob hunter", "Alex tp 800 64 40");
			for (int t = 0; t < 40 && sheep.getHealth() >= 100; t++) {
				server.run("tick 10");
			}
			assertTrue(sheep.getHealth() < 100, "the hunter attacks the neutral mob");
			// A neutral mob whose targetTags name its own tag does not take itself as its target.
			server.run("Alex tp 1000 64 0", "Alex /spawnrpgmob loner", "Alex tp 1000 64 4", "tick 60");
			LivingEntity loner = near(server, "Alex", EntityType.ZOMBIE).get(0);
			// The loner is tagged neutral itself and also targets neutral, yet must not take
			// itself as its target.
			assertNotEquals(loner, ((Mob) loner).getTarget());

			// The spawner's sheep walks its path from (300,310) to (310,310).
			server.run("Alex tp 300 64 295");
			boolean walked = false;
			for (int t = 0; t < 60 && !walked; t++) {
				server.run("tick 10");
				for (LivingEntity sheepOnPath : near(server, "Alex", EntityType.ZOMBIE)) {
					// X past 303 and Z past 306 means the sheep has moved along its path.
					walked |= sheepOnPath.getLocation().getX() > 303 && sheepOnPath.getLocation().getZ() > 306;
				}
			}
			assertTrue(walked, "walks along its path");
		}
	}

	@Test
	void defenceReducesDamageResistanceStopsKnockbackAndAPartySplitsTheKillXp() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex", "Bob");
			character(server, "Alex");
			character(server, "Bob");
			// The tank has defence 100 and resistance 50 at level 1.
			writeMob(server, "tank", "ZOMBIE", ", \"health\": 1000, \"level\": 1, \"defense_values\": {\"defense\": 100, \"armor\": 0, \"resistance\": 50}");
			writeMob(server, "rooted", "ZOMBIE", ", \"npcKnockbackResistance\": 1");
			writeMob(server, "loose", "ZOMBIE", "");
			writeMob(server, "dummy", "ZOMBIE", ", \"health\": 2, \"xp_values\": {\"min\": 10, \"max\": 10}");
			server.run("Alex /rmobs", "Alex /getitem Rusty Sword", "Alex hold 1", "Alex hold 0");

			// Reduction = defence / (defence + 400 + 18 * level): 100 physical and 100 magical deal 80.7 + 73.6.
			server.run("Alex tp 400 64 0", "Alex /spawnrpgmob tank", "tick 1", "Alex /damage @e[type=zombie,distance=..3] 100 100");
			// 1000 - 80.7 - 73.6 = 845.7, within 0.1. 80.7 is 100 × (1 - 100/518), and 73.6
			// matches 100 × (1 - 150/568), which adds resistance to defence for the magical part.
			assertEquals(845.7, near(server, "Alex", EntityType.ZOMBIE).get(0).getHealth(), 0.1);

			for (String mob : new String[] {"rooted", "loose"}) {
				// Alex stands 1.5 blocks from each zombie before hitting it.
				server.run("Alex tp 600 64 0", "Alex /spawnrpgmob " + mob, "Alex tp 600 64 -1.5", "tick 20");
				LivingEntity zombie = near(server, "Alex", EntityType.ZOMBIE).get(0);
				double z = zombie.getLocation().getZ();
				server.run("Alex attack " + zombie.getEntityId(), "tick 5");
				// The zombie with npcKnockbackResistance 1 moves less than 0.05 along Z when hit,
				// and the loose one moves more.
				assertEquals(mob.equals("rooted"), Math.abs(zombie.getLocation().getZ() - z) < 0.05, mob + " knockback");
				zombie.remove();
			}

			// Bob is 10 blocks away but in Alex's party.
			server.run("Alex /party invite Bob", "Bob /party accept Alex", "Alex tp 800 64 0", "Alex /spawnrpgmob dummy", "Alex tp 800 64 -1.5", "Bob tp 810 64 0", "tick 20");
			int alexXp = server.data("Alex").mClassData.mXp;
			int bobXp = server.data("Bob").mClassData.mXp;
			LivingEntity dummy = near(server, "Alex", EntityType.ZOMBIE).get(0);
			// The dummy has 2 health, so a few swings kill it.
			for (int i = 0; i < 5 && !dummy.isDead(); i++) {
				server.run("Alex attack " + dummy.getEntityId(), "tick 20");
			}
			// Two nearby members share 10 * 1.6 XP.
			assertEquals(alexXp + 8, server.data("Alex").mClassData.mXp);
			// Bob gets the same 8, 10 × 1.6 = 16 split two ways, without ever hitting the dummy.
			assertEquals(bobXp + 8, server.data("Bob").mClassData.mXp);
		}
	}

	@Test
	void npcIsShownOnlyToPlayersWhoMeetItsVisibilityPrerequisites() throws Exception {
		// The ScriptedQuests files are written before the server starts, so that plug-in finds
		// them at boot.
		File sq = new File(mFolder, "plugins/ScriptedQuests/npcs");
		sq.mkdirs();
		// The quest NPC Guard is shown only to players with the friend tag, and it says one line.
		Files.writeString(new File(sq, "guard.json").toPath(), "{\"npc\": \"Guard\", \"visibility_prerequisites\": {\"check_tags\": [\"friend\"]},"
				+ " \"quest_components\": [{\"actions\": [{\"dialog\": {\"text\": \"Halt, friend.\"}}]}]}");
		new File(mFolder, "plugins/ScriptedQuests/models").mkdirs();
		// One model with one instance at -6 64 -6 and a respawn of 1 tick.
		Files.writeString(new File(mFolder, "plugins/ScriptedQuests/models/statue.json").toPath(), "{\"id\": \"statue\", \"center\": \"world,50,64,50\","
				+ " \"parts\": [{\"offset\": [0, 0, 0]}], \"respawn_ticks\": 1, \"instances\": [{\"location\": \"world,-6,64,-6\"}]}");
		try (TestServer server = new TestServer(mFolder)) {
			// The RPG NPC links to the quest NPC through sqName Guard.
			server.write("npcs/guard.yml", "mob: VILLAGER\nname: Guard\nsubName: Watch\nsqName: Guard\nprofession: NONE\nloc: \"world,-8,64,-8\"\n");
			server.join("Alex", "Bob");
			server.player("Alex").addScoreboardTag("friend");
			server.run("Alex /reloadnpcs", "tick 40");
			// The guard is picked as the villager at negative X, apart from the sample merchant.
			LivingEntity guard = near(server, "Alex", EntityType.VILLAGER).stream().filter(e -> e.getLocation().getX() < 0).findFirst().get();
			assertTrue(server.player("Alex").canSee(guard));
			// Bob sees neither the villager nor its name stand.
			assertFalse(server.player("Bob").canSee(guard) || server.player("Bob").canSee(((me.Ralvimex.mobs.npcs.RPGNPC) guard.getMetadata("NPCMetakey").get(0).value()).mNameStand));
			assertTrue(server.run("Alex tp -8 64 -6", "Bob tp -8 64 -6", "Alex use " + guard.getEntityId(), "tick 2").contains("Alex: [Guard] Halt, friend."));
			// Without the tag, Bob's use gets no dialogue.
			assertFalse(server.run("Bob use " + guard.getEntityId(), "tick 2").contains("Halt"));
			server.player("Bob").addScoreboardTag("friend");
			server.player("Alex").removeScoreboardTag("friend");
			// After the tags are swapped, 40 ticks let visibility be checked again.
			server.run("tick 40");
			assertTrue(server.player("Bob").canSee(guard));
			assertFalse(server.player("Alex").canSee(guard));

			// A removed model counts its respawn cooldown down once a run, however many players are near.
			com.playmonumenta.scriptedquests.models.ModelInstance statue = com.playmonumenta.scriptedquests.Plugin.getInstance().mModelManager.mQuadTrees
					.get(guard.getWorld().getUID()).getValues().get(0).mModel;
			// Toggling removes the statue and starts its cooldown, which must read 0.5 after 30
			// ticks.
			statue.toggle();
			server.run("tick 30");
			assertEquals(0.5, statue.mCDTicks);
		}
	}

	@Test
	void aPlayersDefencePenetrationLowersTheMobsDefenceInItsHits() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			// Both swords share these fields, hitting for exactly 50.
			String sword = "\"type\": \"weapon\", \"weapon\": \"Sword\", \"material\": \"IRON_SWORD\", \"level\": 1, \"attackSpeed\": 1.5, \"damage\": \"50-50\", \"attackRange\": 3";
			server.write("items/blunt.json", "{\"name\": \"Blunt Sword\", " + sword + "}");
			// Only the sharp sword adds 100 defence penetration.
			server.write("items/sharp.json", "{\"name\": \"Sharp Sword\", " + sword + ", \"stats\": {\"defensePenetration\": 100}}");
			// The wall has 10000 defence, 1000 health and no knockback, so a plain hit barely gets
			// through.
			writeMob(server, "wall", "ZOMBIE", ", \"health\": 1000, \"npcKnockbackResistance\": 1, \"defense_values\": {\"defense\": 10000, \"armor\": 0, \"resistance\": 0}");
			server.run("Alex /ritems", "Alex /rmobs", "Alex /getitem Blunt Sword", "Alex /getitem Sharp Sword", "Alex tp 400 64 0", "Alex /spawnrpgmob wall", "Alex tp 400 64 -1.5", "tick 2");
			LivingEntity wall = near(server, "Alex", EntityType.ZOMBIE).get(0);
			double[] lost = new double[2];
			for (int slot = 0; slot < 2; slot++) {
				double health = wall.getHealth();
				// Holding the other slot first and then this one re-selects the sword, and 30
				// ticks pass before the swing.
				server.run("Alex hold " + (1 - slot), "Alex hold " + slot, "tick 30", "Alex attack " + wall.getEntityId(), "tick 1");
				lost[slot] = health - wall.getHealth();
			}
			// The sharp sword must take more than 5 times what the blunt one took.
			assertTrue(lost[0] > 0 && lost[1] > 5 * lost[0], lost[0] + " " + lost[1]);
		}
	}
}
