package me.Ralvimex;

import java.io.File;
import java.util.*;
import org.bukkit.entity.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import me.Ralvimex.abilities.core.*;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;

class AbilityTest {
	@TempDir
	File mFolder;

	@Test
	void explore() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			String[] names = {"Warrior", "Ranger", "Caster", "Rogue", "Cleric"};
			for (int i = 0; i < 5; i++) {
				String n = names[i];
				s.join(n);
				s.run("tick 40", n + " click 11", n + " click " + (10 + i), n + " click 16", "tick 5", n + " click 11", "tick 5", n + " close");
				for (String w : new String[] {"Rusty", "Hand Axe", "Pike", "Knife", "Short Bow", "Wand", "Sickle"})
					s.run(n + " /getitem " + w);
				s.run(n + " tp " + (100 * i + 0.5) + " 64 0.5", n + " hold 8", "tick 2");
			}
			StringBuilder report = new StringBuilder();
			for (Ability t : s.plugin().mAbilityManager.getAbilities()) {
				if (!t.mCastable) continue;
				ClassType cl = t.mClass;
				if (cl == null) for (ClassType c : ClassType.values()) if (c.getWeapons().contains(t.mWeapon)) { cl = c; break; }
				String n = cl.getName();
				WeaponType w = t.mWeapon != null ? t.mWeapon : cl.getWeapons().get(0);
				PlayerData d = s.data(n);
				Player p = s.player(n);
				Ability a = s.plugin().mAbilityManager.getAbility(t.mId, p);
				a.refreshAbilityProperties();
				d.mAbilities.addAbility(a);
				d.getWeaponPalette(w).mAbilities[0] = a;
				int x = 100 * Arrays.asList(names).indexOf(n);
				s.run(n + " tp " + (x + 0.5) + " 64 3.5", n + " /spawnrpgmob bandit", n + " tp " + (x + 0.5) + " 64 0.5", n + " face 0 0");
				LivingEntity mob = null;
				for (Entity e : p.getWorld().getEntities()) if (e.getType() == EntityType.ZOMBIE && e.getLocation().distance(p.getLocation()) < 5) mob = (LivingEntity) e;
				d.setMana(d.mMaxMana);
				p.setHealth(p.getMaxHealth() - 10);
				double hp = p.getHealth(), mana = d.getMana(); org.bukkit.Location l0 = p.getLocation();
				int slot = Arrays.asList(WeaponType.SWORD, WeaponType.AXE, WeaponType.SPEAR, WeaponType.DAGGER, WeaponType.BOW, WeaponType.CATALYST, WeaponType.SCYTHE).indexOf(w);
				String out = s.run(n + " hold " + slot, "tick 2", n + " swap", n + " left", "tick 1"); boolean cd = s.plugin().mCooldowns.isOnCooldown(p, a.mId); int ms = mob == null || s.plugin().mEntityManager.getEntityData(mob) == null ? -1 : s.plugin().mEntityManager.getEntityData(mob).mStatuses.size(); double mv = p.getLocation().distance(l0); out += s.run("tick 60");
				report.append(String.format("%-22s %-8s %-8s mob %.1f->%s  hp %.1f->%.1f mana %.0f->%.0f statuses %s cd %s mobst %d moved %.1f %s%n", t.mId, n, w, 20.0, mob == null ? "?" : (mob.isValid() ? String.format("%.1f", mob.getHealth()) : "dead"),
						hp, p.getHealth(), mana, d.getMana(), d.mStatuses.size(), cd, ms, mv, out.contains("Exception") ? "EXCEPTION" + out.substring(out.indexOf("Exception") - 100, out.indexOf("Exception") + 600) : lastWarn(out)));
				s.run(n + " hold 8", "tick 1");
				d.getWeaponPalette(w).mAbilities[0] = null;
				d.mAbilities.removeAbility(a);
				if (mob != null && mob.isValid()) mob.remove();
				for (Entity e : p.getWorld().getEntities()) if (!(e instanceof Player) && e.getLocation().getX() > -5 && e.getLocation().getZ() < 50 && e.getLocation().getZ() > -50 && e.getLocation().getX() % 100 < 20) e.remove();
			}
			System.err.println("REPORT\n" + report);
		}
	}

	static String lastWarn(String out) {
		String r = "";
		for (String l : out.split("\\R")) if (l.contains("[!]")) r = l;
		return r;
	}
	@Test
	void explore5() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			String[] names = {"Warrior", "Ranger", "Caster", "Rogue", "Cleric"};
			for (int i = 0; i < 5; i++) {
				String n = names[i];
				s.join(n);
				s.run("tick 40", n + " click 11", n + " click " + (10 + i), n + " click 16", "tick 5", n + " click 11", "tick 5", n + " close");
				for (String w : new String[] {"Rusty", "Hand Axe", "Pike", "Knife", "Short Bow", "Wand", "Sickle", "Knife"})
					s.run(n + " /getitem " + w);
				s.run(n + " tp " + (100 * i + 0.5) + " 64 0.5", n + " hold 8", "tick 2");
			}
			String[][] cases = {{"Warrior", "0", "left"}, {"Warrior", "1", "left"}, {"Warrior", "2", "left"}, {"Rogue", "3", "left"}, {"Ranger", "4", "left"}, {"Ranger", "4", "draw"},
				{"Caster", "5", "left"}, {"Caster", "6", "left"}, {"Warrior", "0", "charged"}, {"Rogue", "3", "offhand"}};
			for (String[] c : cases) {
				String n = c[0];
				Player p = s.player(n);
				int x = 100 * Arrays.asList(names).indexOf(n);
				s.run(n + " tp " + (x + 0.5) + " 64 3", n + " /spawnrpgmob bandit", n + " /spawnrpgmob bandit", n + " tp " + (x + 0.5) + " 64 0.5", n + " face 0 0");
				List<LivingEntity> mobs = new ArrayList<>();
				for (Entity e : p.getWorld().getEntities()) if (e.getType() == EntityType.ZOMBIE && e.getLocation().distance(p.getLocation()) < 5) mobs.add((LivingEntity) e);
				for (LivingEntity m : mobs) m.setAI(false);
				if (c[2].equals("offhand")) s.run(n + " click 43", n + " click 45", "tick 2");
				s.run(n + " hold " + c[1], "tick 25");
				String out;
				switch (c[2]) {
					case "draw": out = s.run(n + " right", "tick 40"); { Object ab = s.data(n).mAbilities.getAbility("Auto Attack (Bow)"); for (String f : new String[]{"mBowChargeTime", "mRunnable", "mCharged"}) { java.lang.reflect.Field fl = ab.getClass().getDeclaredField(f); fl.setAccessible(true); System.err.println("DBG " + f + "=" + fl.get(ab)); } System.err.println("DBG raised " + p.isHandRaised() + " mainhand " + p.getInventory().getItemInMainHand().getType()); } out += s.run(n + " right", "tick 1"); for (Entity e : p.getWorld().getEntities()) if (e.getType() == EntityType.ARROW) System.err.println("DBG arrow " + e.getLocation() + " v " + e.getVelocity() + " valid " + e.isValid()); System.err.println("DBG out " + out); out += s.run("tick 10"); break;
					case "charged": out = s.run(n + " right", "tick 3", n + " right", "tick 3", n + " right", "tick 3", n + " right", "tick 10"); break;
					case "offhand": out = s.run(n + " right", "tick 10"); break;
					default: out = s.run(n + " left", "tick 10");
				}
				StringBuilder r = new StringBuilder();
				for (LivingEntity m : mobs) r.append(m.isValid() ? String.format("%.1f ", m.getHealth()) : "dead ");
				System.err.println("A5 " + String.join(" ", c) + " mobs " + r + (out.contains("Exception") ? out : ""));
				for (LivingEntity m : mobs) m.remove();
				s.run(n + " hold 8", "tick 1");
			}
		}
	}
	@Test
	void explore6() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			s.join("Alex");
			s.run("tick 40", "Alex click 11", "Alex click 11", "Alex click 16", "tick 5", "Alex click 11", "tick 5", "Alex close");
			s.run("Alex /spells", "Alex click 23");
			s.data("Alex").getQuestDataList().add(new me.Ralvimex.player.quests.QuestData(com.google.gson.JsonParser.parseString("{\"id\":\"skill_tutorial\",\"entries\":{\"stage\":1}}").getAsJsonObject()));
			s.run("Alex close", "quit Alex", "tick 5", "join Alex", "tick 40", "Alex click 11", "tick 5", "Alex /getitem Short Bow", "Alex hold 1", "Alex hold 0");
			s.run("Alex /spells", "Alex click 29", "Alex click 18", "Alex click 13", "Alex click 22", "Alex click 11", "Alex click 19", "Alex click 17", "Alex close");
			s.run("Alex swap", "Alex left", "tick 5");
		}
	}
}
