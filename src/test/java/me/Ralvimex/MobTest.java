package me.Ralvimex;

import java.io.File;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobTest {
	@TempDir
	File mFolder;

	/** Creates a Rogue through the /class menus. */
	private static void character(TestServer server, String name) {
		server.run("tick 20", name + " click 11", name + " click 13", name + " click 16", "tick 5", name + " click 11", "tick 5");
	}

	/** The mob of that type nearest to the player. */
	private static LivingEntity nearest(TestServer server, String name, EntityType type) {
		LivingEntity best = null;
		for (org.bukkit.entity.Entity e : server.player(name).getWorld().getEntities()) {
			if (e.getType() == type && e.isValid() && (best == null || e.getLocation().distance(server.player(name).getLocation()) < best.getLocation().distance(server.player(name).getLocation()))) {
				best = (LivingEntity) e;
			}
		}
		return best;
	}

	/** Writes a mob file with the required keys plus the extra ones given. */
	private static void writeMob(TestServer server, String id, String type, String extra) throws Exception {
		java.nio.file.Files.writeString(server.dataFile("mobs/" + id + ".json").toPath(), "{\"id\": \"" + id + "\", \"entityType\": \"" + type
				+ "\", \"name\": \"" + id + "\", \"chestLoc\": \"world,0,0,0\", \"health\": 100, \"vision\": 16, \"speed\": 0.2, \"level\": 1,"
				+ " \"defense_values\": {\"defense\": 0, \"armor\": 0, \"resistance\": 0}, \"damage_values\": {}, \"tags\": [], \"xp_values\": {\"min\": 1, \"max\": 1},"
				+ " \"loottable\": \"\", \"sounds\": {\"soundAmbient\": [], \"soundHurt\": [], \"soundDeath\": []}, \"quest_components\": []" + extra + "}");
	}

	@Test
	void explore() throws Exception {
		try (TestServer server = new TestServer(mFolder)) {
			server.join("Alex");
			character(server, "Alex");
			String ranged = "\"ability_parameters\": {\"rate\": 20, \"charge_time\": 5}, \"damage_values\": {\"physical_damage\": {\"min\": 3, \"max\": 3}}}";
			for (String[] m : new String[][] {{"archer", "SKELETON", "arrow_shoot"}, {"thrower", "DROWNED", "trident_throw"}, {"spitter", "SPIDER", "spitter_bolt"}, {"gunner", "PILLAGER", "cannon_shoot"}}) {
				writeMob(server, m[0], m[1], ", \"ranged\": {\"ability\": \"" + m[2] + "\", " + ranged);
			}
			System.out.println("RELOAD " + server.run("Alex /rmobs"));
			for (String m : new String[] {"archer", "thrower", "spitter", "gunner"}) {
				server.run("Alex tp 100 64 0", "Alex /spawnrpgmob " + m, "Alex tp 100 64 8");
				double hp = server.player("Alex").getHealth();
				System.out.println("MOB " + m + server.run("tick 60", "entities"));
				System.out.println("MOB " + m + " " + hp + " -> " + server.player("Alex").getHealth());
				server.run("/kill @e[type=!player]", "Alex /damage @e[distance=..12,type=!player] 999 0", "tick 40", "Alex /heal");
				server.player("Alex").setHealth(50);
			}
		}
	}
}
