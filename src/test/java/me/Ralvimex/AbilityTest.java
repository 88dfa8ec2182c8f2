/*
 * Tests the ability system end to end through a TestServer that runs scripted lines (commands,
 * menu clicks, hotbar holds, swap, sneak, left and right clicks, ticks) as named players and
 * returns the text they produced. Each test opens a server on the JUnit temp folder in
 * try-with-resources and builds characters with character(). It places a still bandit with dummy()
 * and then checks output text, PlayerData fields, cooldowns, or events caught by listeners
 * registered on the plugin. WEAPONS and TYPES share one order, so a weapon type's index in TYPES
 * is the hotbar slot of its sample weapon. Players stand at x = 100 * class ordinal + 0.5, and the
 * spots of tests that need more room are further out along x.
 */
package me.Ralvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

/** Spells menu, palettes, casting, every ability, auto-attacks, the skill tutorial. */
class AbilityTest {
	/** The sample weapons, in the hotbar slots /getitem puts them in. */
	private static final List<String> WEAPONS = Arrays.asList("Rusty", "Hand Axe", "Pike", "Knife", "Short Bow", "Wand", "Sickle");
	/**
	 * Weapon type of each WEAPONS entry in the same order, so TYPES.indexOf(w) is the hotbar slot
	 * to hold; for example, BOW gives 4, the Short Bow's slot.
	 */
	private static final List<WeaponType> TYPES = Arrays.asList(WeaponType.SWORD, WeaponType.AXE, WeaponType.SPEAR, WeaponType.DAGGER,
			WeaponType.BOW, WeaponType.CATALYST, WeaponType.SCYTHE);

	/**
	 * JUnit supplies a fresh temporary folder for each test, and every TestServer the test opens
	 * is given that folder.
	 */
	@TempDir
	File mFolder;

	@Test
	void spellsMenuLearnsUpgradesAndUnlearnsForPoints() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.RANGER, false);
			PlayerData d = s.data("Alex");
			// A line with no player name runs from the console, which has no player, so the
			// command is refused.
			assertTrue(s.run("/sp").contains("Only players can use this command!"));
			// Clicks 29 then 18 open Bow Skills and learn the skill there, leaving 1 point.
			assertTrue(s.run("Alex /sp", "Alex click 29", "Alex click 18").contains("[open] Bow Skills [1 points]"));
			// Click 19 spends that last point on an upgrade, taking the balance from 1 to 0 and
			// raising the upgrade level to 1.
			String out = s.run("Alex click 19");
			assertTrue(out.contains("Successfully upgraded!") && out.contains("[open] Bow Skills [0 points]"), out);
			assertEquals(1, d.mAbilities.getAbility("Phasing Shot").mUpgradeLevel);
			// With 0 points left, any further purchase is refused.
			assertTrue(s.run("Alex click 27").contains("You do not have enough Weapon Points!"));
			// Right-clicking the learned skill unlearns it: the balance goes from 0 to 3 and the
			// ability is gone from the player's set.
			assertTrue(s.run("Alex click 18 right").contains("[open] Bow Skills [3 points]"));
			assertNull(d.mAbilities.getAbility("Phasing Shot"));
			// Focused Shots, looked up by the bow's auto-attack, is learned with class points.
			assertTrue(s.run("Alex click 13", "Alex click 23", "Alex click 26").contains("[open] Core Ranger Skills [0 points]"));
			// The auto-attack test for the bow relies on this ability existing.
			assertTrue(d.mAbilities.getAbility("Focused Shots") != null);
		}
	}

	@Test
	void palettesBindAbilitiesToPlainAndSneakSlots() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.WARRIOR, false);
			bindMultislashAndCharge(s);
			// The palette has eight slots: index 0 is Left Click and index 5 is Sneak + Right
			// Click, as bindMultislashAndCharge binds them.
			Ability[] palette = s.data("Alex").getWeaponPalette(WeaponType.SWORD).mAbilities;
			assertEquals("Multislash", palette[0].mId);
			assertEquals("Charge", palette[5].mId);
			// 8 slots minus the two bound abilities leaves exactly 6 nulls, so nothing else got
			// bound.
			assertEquals(6, Arrays.stream(palette).filter(a -> a == null).count());
		}
	}

	@Test
	void castWindowCastsTheSlotPickedSpendsManaAndShowsCooldowns() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.WARRIOR, true);
			bindMultislashAndCharge(s);
			PlayerData d = s.data("Alex");
			// Puts the player at x 0.5, facing a bandit 2.5 blocks ahead at z 3.
			LivingEntity mob = dummy(s, "Alex", 0.5);
			// Slot 0 holds the sword, whose palette was just bound. Switching the sidebar to
			// cooldowns now lets the cast's cooldown show up there.
			s.run("Alex hold 0", "tick 2", "Alex /sidebar cooldowns");
			double mana = d.getMana();
			// Swap opens the cast window and Left Click picks slot 0. The mana is sampled
			// beforehand so the spend can be measured.
			assertTrue(s.run("Alex swap", "Alex left", "tick 2").contains("Casted Multislash!"));
			assertTrue(d.getMana() < mana);
			// A killed bandit is no longer valid, so either a death or lost health counts as the
			// cleave landing.
			assertTrue(!mob.isValid() || mob.getHealth() < 20);
			assertTrue(sidebar(s.player("Alex")).startsWith("Ability Cooldowns|"), sidebar(s.player("Alex")));
			// The sidebar string is the title and the entries joined by '|', so this checks the
			// 6-second entry for the Left Click slot.
			assertTrue(sidebar(s.player("Alex")).contains("[Left Click] Multislash: 6s"), sidebar(s.player("Alex")));
			assertTrue(s.run("Alex swap", "Alex left").contains("Multislash is on cooldown!"));
			// Drop and a second swap map to palette slots that nothing is bound to.
			assertTrue(s.run("Alex swap", "Alex drop").contains("There is no skill bound to that slot!"));
			assertTrue(s.run("Alex swap", "Alex swap").contains("There is no skill bound to that slot!"));
			d.setMana(0);
			// Charge is bound to Sneak + Right Click. With mana at 0 the cast is refused before
			// any cooldown starts.
			assertTrue(s.run("Alex swap", "Alex sneak", "Alex right").contains("You do not have enough mana!"));
			d.setMana(d.mMaxMana);
			// After mana is refilled, Charge is cast again from its sneaking slot, and only its
			// cooldown is checked.
			s.run("Alex sneak", "Alex swap", "Alex sneak", "Alex right", "Alex sneak");
			assertTrue(s.plugin().mCooldowns.isOnCooldown(s.player("Alex"), "Charge"));
		}
	}

	@Test
	void everyRegisteredAbilityCastsAndTakesEffect() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			for (ClassType cl : ClassType.values()) {
				character(s, cl.getName(), cl, true);
			}
			// Heals that a spell or status gives (not regeneration), and threat that a cast generates.
			int[] given = {0};
			// The one-element array lets the anonymous listener raise a count the loop reads
			// before and after each cast.
			Bukkit.getPluginManager().registerEvents(new Listener() {
				@EventHandler
				public void onHeal(EntityHealEvent event) {
					// Only heals of type SPELL are counted, so regeneration during the 60 ticks
					// cannot pass for an effect.
					given[0] += event.getType() == HealType.SPELL ? 1 : 0;
				}

				@EventHandler
				public void onThreat(ThreatGeneratedEvent event) {
					// Any threat event counts, whatever its source.
					given[0]++;
				}
			}, s.plugin());
			// Counts castable abilities, giving each its own x position.
			int k = 0;
			for (Ability t : s.plugin().mAbilityManager.getAbilities()) {
				// Passive abilities have nothing to cast, so they are skipped.
				if (!t.mCastable) {
					continue;
				}
				ClassType cl = t.mClass;
				// An ability with no class takes the first class in ClassType order whose weapons
				// include its weapon. Once cl is set, the null check stops later matches.
				for (ClassType c : ClassType.values()) {
					if (cl == null && c.getWeapons().contains(t.mWeapon)) {
						cl = c;
					}
				}
				String n = cl.getName();
				// An ability tied to no weapon is bound to the palette of its class's first
				// weapon.
				WeaponType w = t.mWeapon != null ? t.mWeapon : cl.getWeapons().get(0);
				Player p = s.player(n);
				PlayerData d = s.data(n);
				// A fresh instance from the manager, owned by that class's player, is learned and
				// bound to the Left Click slot.
				Ability a = s.plugin().mAbilityManager.getAbility(t.mId, p);
				d.mAbilities.addAbility(a);
				d.getWeaponPalette(w).mAbilities[0] = a;
				// Each cast gets a fresh spot, away from what earlier casts left behind (a rain of arrows...).
				double x = 1000 * ++k + 100 * cl.ordinal() + 0.5;
				// For example, the third castable ability of a class with ordinal 2 gets x = 1000
				// * 3 + 100 * 2 + 0.5 = 3200.5.
				LivingEntity mob = dummy(s, n, x);
				// One hit kills, so statuses also land on and expire from dead mobs.
				mob.setHealth(3);
				d.setMana(d.mMaxMana);
				// Leaving the player 10 below max health gives heals room to take effect.
				p.setHealth(p.getMaxHealth() - 10);
				// A snapshot of the player's statuses; a status that appears after the cast makes
				// containsAll fail, which counts as an effect.
				List<TemporaryStatus> statuses = new ArrayList<>(d.mStatuses);
				int before = given[0];
				// The loop holds the bound weapon, waits 2 ticks, then swaps and left-clicks to
				// cast slot 0.
				String out = s.run(n + " hold " + TYPES.indexOf(w), "tick 2", n + " swap", n + " left", "tick 1");
				// A started cast either spends a charge or starts a cooldown. Lesser Resurrection
				// waits for a dead ally, so it does neither here.
				assertTrue(a.mCharges < a.mMaxCharges || s.plugin().mCooldowns.isOnCooldown(p, a.mId) || t.mId.equals("Lesser Resurrection"), t.mId + out);
				// 60 more ticks let projectiles, channels and statuses run their course before
				// output and effects are judged.
				out += s.run("tick 60");
				assertFalse(out.contains("Exception"), t.mId + out);
				// Any one of these counts as an effect: the bandit dead or damaged, a new status
				// on the player, a counted heal or threat event, a status on the bandit, or the
				// player moved more than 1 block from the spot.
				boolean effect = !mob.isValid() || mob.getHealth() < 3 || !statuses.containsAll(d.mStatuses) || given[0] > before
						|| !s.plugin().mEntityManager.getEntityData(mob).mStatuses.isEmpty()
						|| p.getLocation().distance(new org.bukkit.Location(p.getWorld(), x, 64, 0.5)) > 1;
				// These wait for a later hit, attack or target: parry window, next basic attacks, a mob behind, a dead ally.
				assertTrue(effect || Arrays.asList("Parry", "Brave Swing", "Rushdown", "Crushing Blows", "Impale", "Backstab", "Vital Stab", "Afterimage",
						"Enigmatic Hailfire", "Lesser Resurrection").contains(t.mId), t.mId + out);
				// Cleanup: the loop holds the empty slot, unbinds and forgets the ability, and
				// removes the bandit, so the next ability starts from a bare palette.
				s.run(n + " hold 8", "tick 1");
				d.getWeaponPalette(w).mAbilities[0] = null;
				d.mAbilities.removeAbility(a);
				mob.remove();
			}
		}
	}

	@Test
	void channelledCastRefundsManaChargeAndCooldownWhenBroken() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.MAGE, true);
			PlayerData d = s.data("Alex");
			Ability fireball = s.plugin().mAbilityManager.getAbility("Fireball", s.player("Alex"));
			d.mAbilities.addAbility(fireball);
			d.getWeaponPalette(WeaponType.CATALYST).mAbilities[0] = fireball;
			// Slot 5 is the Wand, a CATALYST, whose palette holds Fireball.
			s.run("Alex hold 5", "tick 2");
			double mana = d.getMana();
			// After 5 ticks the channel is running and its mana has already been taken.
			s.run("Alex swap", "Alex left", "tick 5");
			assertTrue(d.getMana() < mana);
			// Switching to the sword breaks the channel. The mana, the charge and the cooldown
			// must all be as they were before the cast.
			s.run("Alex hold 0", "tick 1");
			assertTrue(d.getMana() >= mana);
			assertEquals(fireball.mMaxCharges, fireball.mCharges);
			assertFalse(s.plugin().mCooldowns.isOnCooldown(s.player("Alex"), "Fireball"));
		}
	}

	@Test
	void provokeWithItsDemoralizeUpgradeCastNextToAVanillaMobGoesOnCooldown() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.WARRIOR, true);
			Player p = s.player("Alex");
			Ability provoke = s.plugin().mAbilityManager.getAbility("Provoke", p);
			// Upgrade level 2 is the one the test name calls Demoralize.
			provoke.mUpgradeLevel = 2;
			s.data("Alex").mAbilities.addAbility(provoke);
			s.data("Alex").getWeaponPalette(WeaponType.SWORD).mAbilities[0] = provoke;
			// A plain zombie, spawned without the plug-in's entity data.
			p.getWorld().spawnEntity(p.getLocation().add(2, 0, 0), EntityType.ZOMBIE);
			// With no bandit spawned, the plain zombie is the only mob near the cast.
			String out = s.run("Alex hold 0", "tick 2", "Alex swap", "Alex left", "tick 1");
			assertFalse(out.contains("Exception"), out);
			// The cooldown shows the cast finished even though the zombie has none of the
			// plug-in's entity data.
			assertTrue(s.plugin().mCooldowns.isOnCooldown(p, "Provoke"), out);
		}
	}

	@Test
	void autoAttacksOfEveryWeaponHitTheMob() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			for (ClassType cl : new ClassType[] {ClassType.WARRIOR, ClassType.RANGER, ClassType.MAGE, ClassType.ROGUE}) {
				character(s, cl.getName(), cl, true);
			}
			// This places a second Knife with two inventory clicks before the Rogue's Left Click
			// and Right Click cases.
			s.run("Rogue /getitem Knife", "Rogue click 43", "Rogue click 45", "tick 2");
			// Each case gives a player, a hotbar slot, and the action after holding it. The action
			// is '|'-separated lines, so some cases repeat clicks with ticks between them.
			String[][] cases = {{"Warrior", "0", "left"}, {"Warrior", "1", "left"}, {"Warrior", "2", "left"}, {"Rogue", "3", "left"},
					{"Ranger", "4", "left"}, {"Caster", "5", "left"}, {"Caster", "6", "left"}, {"Rogue", "3", "right"},
					{"Ranger", "4", "right|tick 40|Ranger right"}, {"Warrior", "0", "right|tick 3|Warrior right|tick 3|Warrior right|tick 3|Warrior right"}};
			for (String[] c : cases) {
				String n = c[0];
				// The bandit goes in front of the player's own class column, where character()
				// left it.
				LivingEntity mob = dummy(s, n, 100 * ClassType.getClassType(n).ordinal() + 0.5);
				// 25 ticks pass after the weapon is held before the attack.
				s.run(n + " hold " + c[1], "tick 25");
				// For example, "Ranger right|tick 40|Ranger right" plus "|tick 10" splits into
				// four script lines.
				s.run((n + " " + c[2] + "|tick 10").split("\\|"));
				// The bandit is removed and the weapon put away after each case, so every case
				// starts with a fresh bandit.
				assertTrue(!mob.isValid() || mob.getHealth() < 20, String.join(" ", c));
				mob.remove();
				s.run(n + " hold 8", "tick 1");
			}
		}
	}

	@Test
	void skillTutorialIsGivenByQuestProgressAndFollowsLearnBindCast() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.WARRIOR, true);
			// Stage 1 of the skill tutorial quest is written straight into the player's quest
			// list.
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\":\"skill_tutorial\",\"entries\":{\"stage\":1}}").getAsJsonObject()));
			// Quitting and rejoining lets the join handling act on the injected quest stage.
			s.run("quit Alex", "tick 5", "join Alex", "tick 40");
			// Click 11 after the rejoin starts the tutorial, which grants the tutorial ability
			// checked below.
			assertTrue(s.run("Alex click 11", "tick 5").contains("learn a castable skill"));
			assertTrue(s.data("Alex").mAbilities.getAbility("Ability Tutorial New") != null);
			String out = s.run("Alex /spells", "Alex click 29", "Alex click 18");
			assertTrue(out.contains("Now to learn how to bind skills."), out);
			// These are the binding clicks of bindMultislashAndCharge, binding Multislash to Left
			// Click.
			out = s.run("Alex click 13", "Alex click 22", "Alex click 11", "Alex click 19", "Alex click 17", "Alex close");
			assertTrue(out.contains("Cast Multislash using F [Swap Key] + Left Click"), out);
			// Holding slot 1 then slot 0 switches back to the sword before the cast.
			out = s.run("Alex hold 1", "Alex hold 0", "tick 2", "Alex swap", "Alex left");
			assertTrue(out.contains("This concludes the Skill Tutorial."), out);
			// Finishing the tutorial sets the quest stage to 4.
			assertEquals(4, s.data("Alex").getQuestData("skill_tutorial").getEntry("stage"));
		}
	}

	@Test
	void masteriesRaiseTheBasicAttackDamageAndStatsOfTheirWeapon() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			List<me.Ralvimex.events.PlayerAbilityDamageEvent> hits = hits(s);
			String[][] cases = {{"Warrior", "0"}, {"Warrior", "1"}, {"Warrior", "2"}, {"Rogue", "3"}, {"Ranger", "4"}, {"Caster", "5"}, {"Caster", "6"}};
			for (String[] c : cases) {
				String n = c[0];
				if (s.player(n) == null) {
					character(s, n, ClassType.getClassType(n), true);
				}
				PlayerData d = s.data(n);
				Ability mastery = null;
				// sum[0] is the multiplier sum without the mastery and sum[1] is the sum with it,
				// because the mastery is only added at the end of pass 0.
				double[] sum = new double[2];
				for (int m = 0; m < 2; m++) {
					LivingEntity mob = dummy(s, n, 100 * ClassType.getClassType(n).ordinal() + 0.5);
					hits.clear();
					s.run(n + " hold " + c[1], "tick 25", n + " left", "tick 10");
					// The first recorded hit of the pass; its first two multipliers are added
					// together.
					sum[m] = hits.get(0).getMultipliers()[0] + hits.get(0).getMultipliers()[1];
					mob.remove();
					// The mastery name is the weapon type's name plus " Mastery", looked up for
					// the weapon in this case's slot.
					mastery = s.plugin().mAbilityManager.getAbility(TYPES.get(Integer.parseInt(c[1])).getName() + " Mastery", s.player(n));
					d.mAbilities.addAbility(mastery);
				}
				// The mastery must raise the multiplier sum by exactly 0.05; for example, 1.0
				// becomes 1.05.
				assertEquals(sum[0] + 0.05, sum[1], 1e-9, String.join(" ", c));
				// The last upgrade adds crit chance (the sword's: movement speed) while the weapon is held.
				double stats = d.getStat(Stat.CRIT_CHANCE) + d.getStat(Stat.MOVEMENT_SPEED);
				mastery.mUpgradeLevel = 3;
				// Putting the weapon away and holding it again applies the level-3 bonus while the
				// weapon is held.
				s.run(n + " hold 8", n + " hold " + c[1], "tick 2");
				assertTrue(d.getStat(Stat.CRIT_CHANCE) + d.getStat(Stat.MOVEMENT_SPEED) > stats, String.join(" ", c));
				s.run(n + " hold 8", "tick 1");
			}
		}
	}

	@Test
	void passivesThatTriggerOnBasicHitsChangeThoseHits() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			List<me.Ralvimex.events.PlayerAbilityDamageEvent> hits = hits(s);
			// Weapon slot, passive, then per hit "multiplier+extra stats" and the statuses after the 4th hit kills.
			String[][] cases = {{"Warrior", "1", "Massive", "1.25+0 1.0+0 1.0+0 1.0+0 0"}, {"Ranger", "3", "Suppress", "1.0+0 1.0+0 1.0+0 1.0+20 0"},
					{"Rogue", "3", "Ambidextrous", "0.65+0 0.65+0 0.65+0 0.65+0 0"}, {"Caster", "6", "Soul Harvesting", "1.0+0 1.0+0 1.0+0 1.0+0 1"}};
			for (String[] c : cases) {
				String n = c[0];
				character(s, n, ClassType.getClassType(n), true);
				// Only the Rogue case needs the second Knife.
				if (n.equals("Rogue")) {
					s.run("Rogue /getitem Knife", "Rogue click 43", "Rogue click 45", "tick 2");
				}
				PlayerData d = s.data(n);
				d.mAbilities.addAbility(s.plugin().mAbilityManager.getAbility(c[2], s.player(n)));
				LivingEntity mob = dummy(s, n, 100 * ClassType.getClassType(n).ordinal() + 0.5);
				// A maximum of 1000 keeps the first three hits from killing, so all four hits land
				// on one target.
				mob.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).setBaseValue(1000);
				mob.setHealth(1000);
				hits.clear();
				// The weapon is held for 25 ticks before the first swing.
				s.run(n + " hold " + c[1], "tick 25");
				String got = "";
				for (int i = 0; i < 4; i++) {
					// Back in reach after each knock-back.
					mob.teleport(mob.getLocation().add(0, 0, 3 - mob.getLocation().getZ()));
					// The fourth hit meets 1 health and kills, which lets a kill-triggered passive
					// leave its status.
					mob.setHealth(i < 3 ? 1000 : 1);
					s.run(n + " left", "tick 30");
					assertTrue(i == 3 || mob.getLocation().getZ() > 3, "melee hits knock away");
					// Appends, for example, "1.25+0 " for a hit with multiplier 1.25 and no extra
					// stats.
					got += hits.get(i).getMultipliers()[0] + "+" + (int) hits.get(i).getExtraStats() + " ";
				}
				// The player's status count is appended last; for example, Soul Harvesting ends
				// with 1.
				assertEquals(c[3], got + d.mStatuses.size(), c[2]);
				s.run(n + " hold 8", "tick 1");
			}
		}
	}

	@Test
	void warmupAndDualWieldTutorialsAreGivenByQuestProgressAndComplete() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.WARRIOR, true);
			character(s, "Rogue", ClassType.ROGUE, true);
			s.run("Rogue /getitem Knife", "Rogue click 43", "Rogue click 45", "tick 2");
			// The warmup quest starts with warmed_up at 1, and the Rogue's dual-wield tutorial
			// starts at stage 1.
			s.data("Alex").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\":\"warmup\",\"entries\":{\"warmed_up\":1}}").getAsJsonObject()));
			s.data("Rogue").getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\":\"dual_wield_tutorial\",\"entries\":{\"stage\":1}}").getAsJsonObject()));
			// Both players rejoin so their quest progress is acted on. Each accepts with click 11.
			String out = s.run("quit Alex", "quit Rogue", "tick 5", "join Alex", "join Rogue", "tick 40", "Alex click 11", "Rogue click 11", "tick 5");
			assertTrue(out.contains("learn a Castable") && out.contains("Dual Wielding"), out);
			// This first page and skill do not advance this tutorial to the binding step.
			out = s.run("Alex /spells", "Alex click 29", "Alex click 18", "tick 2");
			assertFalse(out.contains("Now to learn how to bind skills."), out);
			// The second page and skill do advance it to the binding step.
			out = s.run("Alex /spells", "Alex click 23", "Alex click 18", "tick 2");
			assertTrue(out.contains("Now to learn how to bind skills."), out);
			out = s.run("Alex /spells", "Alex click 22", "Alex click 11", "Alex click 19", "Alex click 17", "Alex close");
			assertTrue(out.contains("Now for the final lesson."), out);
			out = s.run("Alex hold 1", "Alex hold 0", "tick 2", "Alex swap", "Alex left", "tick 2");
			assertTrue(out.contains("This concludes the Skill Tutorial."), out);
			// Completing the skill tutorial moves warmed_up from 1 to 2.
			assertEquals(2, s.data("Alex").getQuestData("warmup").getEntry("warmed_up"));
			// The Rogue's right click with the knife in slot 3 completes the dual-wield step,
			// moving the stage from 1 to 2.
			out = s.run("Rogue hold 3", "tick 25", "Rogue right", "tick 2");
			assertTrue(out.contains("Each hand now attacks on its own."), out);
			assertEquals(2, s.data("Rogue").getQuestData("dual_wield_tutorial").getEntry("stage"));
		}
	}

	@Test
	void channelledCastShowsItsChargeBarFillingUntilItFires() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Alex", ClassType.MAGE, true);
			PlayerData d = s.data("Alex");
			Ability fireball = s.plugin().mAbilityManager.getAbility("Fireball", s.player("Alex"));
			d.mAbilities.addAbility(fireball);
			d.getWeaponPalette(WeaponType.CATALYST).mAbilities[0] = fireball;
			s.run("Alex hold 5", "tick 2", "Alex swap", "Alex left", "tick 5");
			// The channel's task holds the ChargeBar that drives the boss bar.
			java.lang.reflect.Field f = fireball.getClass().getDeclaredField("mRunnable");
			f.setAccessible(true);
			Object task = f.get(fireball);
			// Reads the bar from the task object by reflection, since neither the ability nor the
			// task exposes it.
			f = task.getClass().getDeclaredField("val$bar");
			f.setAccessible(true);
			org.bukkit.boss.BossBar bar = ((me.Ralvimex.abilities.core.ChargeBar) f.get(task)).getBossBar();
			assertTrue(bar.isVisible() && bar.getPlayers().contains(s.player("Alex")) && bar.getTitle().contains("Casting Fireball"));
			// Five ticks into the channel, the bar must be partly filled: above 0 and below 1.
			double progress = bar.getProgress();
			assertTrue(progress > 0 && progress < 1, "" + progress);
			s.run("tick 5");
			assertTrue(bar.getProgress() > progress);
			s.run("tick 60");
			// Once the fireball fires, the bar is hidden and the cooldown starts.
			assertFalse(bar.isVisible());
			assertTrue(s.plugin().mCooldowns.isOnCooldown(s.player("Alex"), "Fireball"));
		}
	}

	@Test
	void whatDamageListenersSetReachesTheHit() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			// A blade that deals a flat 20 with crit chance -100, so every hit deals the same
			// damage and the ratios below are exact.
			s.write("items/blade.json", "{\"name\": \"Test Blade\", \"type\": \"weapon\", \"weapon\": \"Sword\", \"material\": \"IRON_SWORD\", \"level\": 1,"
					+ " \"attackSpeed\": 1.5, \"damage\": \"20-20\", \"attackRange\": 3, \"stats\": {\"critChance\": -100}}");
			character(s, "Alex", ClassType.WARRIOR, false);
			character(s, "Bob", ClassType.WARRIOR, true);
			Ability parry = s.plugin().mAbilityManager.getAbility("Parry", s.player("Bob"));
			s.data("Bob").mAbilities.addAbility(parry);
			s.data("Bob").getWeaponPalette(WeaponType.SWORD).mAbilities[0] = parry;
			// A one-element flag read by the listener; the loop sets it so that only the first hit
			// is cancelled.
			boolean[] cancel = {false};
			Bukkit.getPluginManager().registerEvents(new Listener() {
				@EventHandler
				public void on(me.Ralvimex.events.AbilityDamageEvent event) {
					event.setCancelled(cancel[0]);
				}
			}, s.plugin());
			// Both players prepare through the same menu clicks. They are set facing each other,
			// with yaw 0 for the attacker and 180 for the defender, each holding slot 0.
			s.run("Alex /ritems", "Alex /getitem Test Blade", "Alex right", "Alex click 20", "Alex close", "Bob right", "Bob click 20", "Bob close",
					"Alex tp 600.5 64 0.5", "Alex face 0 0", "Alex hold 0", "Bob face 180 0", "Bob hold 0");
			// A cancelled hit, a plain hit, a hit from in front into Parry (60% off).
			double[] lost = new double[3];
			for (int i = 0; i < 3; i++) {
				// Each round waits 40 ticks, then puts the defender 2 blocks in front. Only in the
				// third round does the defender cast Parry first.
				s.run(("tick 40|Bob tp 600.5 64 2.5" + (i == 2 ? "|Bob swap|Bob left" : "")).split("\\|"));
				cancel[0] = i == 0;
				double health = s.player("Bob").getHealth();
				s.run("Alex left");
				// The health lost per round: the cancelled hit must cost 0, and the Parry hit 0.4
				// of a plain one, within 0.03.
				lost[i] = health - s.player("Bob").getHealth();
			}
			assertEquals(0, lost[0]);
			assertEquals(0.4, lost[2] / lost[1], 0.03, Arrays.toString(lost));

			// Suppress's upgrade adds 15% knockback to the 4th basic hit on one target, by knife and by bow.
			character(s, "Ranger", ClassType.RANGER, true);
			Ability suppress = s.plugin().mAbilityManager.getAbility("Suppress", s.player("Ranger"));
			suppress.mUpgradeLevel = 3;
			s.data("Ranger").mAbilities.addAbility(suppress);
			LivingEntity mob = dummy(s, "Ranger", 100.5);
			mob.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).setBaseValue(1000);
			// Slot 3 is the Knife and slot 4 is the Short Bow; each gets four hits on the same
			// bandit.
			for (int slot = 3; slot < 5; slot++) {
				double[] push = new double[4];
				for (int i = 0; i < 4; i++) {
					s.run("Ranger hold " + slot, "tick 30");
					mob.teleport(mob.getLocation().add(0, 0, 3 - mob.getLocation().getZ()));
					mob.setHealth(1000);
					s.run("Ranger left");
					// Polls up to 10 ticks until the bandit moves, since an arrow takes ticks to
					// arrive while a melee push is immediate.
					for (int t = 0; t < 10 && mob.getVelocity().lengthSquared() == 0; t++) {
						s.run("tick 1");
					}
					// Only horizontal speed is compared, so the vertical part of the knockback
					// does not count.
					push[i] = mob.getVelocity().setY(0).length();
				}
				// The fourth push must be 1.15 times the third; for example, 0.4 becomes 0.46.
				assertEquals(1.15 * push[2], push[3], 1e-6, slot + Arrays.toString(push));
			}
		}
	}

	@Test
	void upgradesGiveDefensePenetrationCooldownRefundsAndMana() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			character(s, "Warrior", ClassType.WARRIOR, true);
			character(s, "Ranger", ClassType.RANGER, true);
			// Hits crit only when a case asks; the defense penetration of each hit is kept.
			double[] crit = {0};
			List<Double> penetration = new ArrayList<>();
			Bukkit.getPluginManager().registerEvents(new Listener() {
				// HIGHEST priority means this handler runs after lower-priority handlers, so its
				// crit chance replaces theirs.
				@EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
				public void on(me.Ralvimex.events.PlayerAbilityDamageEvent event) {
					event.setCritChance(crit[0]);
				}

				@EventHandler
				public void on(me.Ralvimex.events.AbilityDamageEvent event) {
					// Penetrations are kept in hit order, so index 0 is the first hit after a
					// clear.
					penetration.add(event.getPenetration());
				}
			}, s.plugin());
			Player warrior = s.player("Warrior");
			PlayerData d = s.data("Warrior");
			LivingEntity mob = dummy(s, "Warrior", 1000.5);
			mob.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).setBaseValue(1000);
			mob.setHealth(1000);

			// Heavy Swing ignores 20% of the defense at its third upgrade, not before.
			Ability heavy = learn(s, "Warrior", "Slam", WeaponType.AXE, 2);
			double[] got = new double[2];
			for (int i = 0; i < 2; i++) {
				heavy.mUpgradeLevel = 2 + i;
				// Clearing the cooldown and setting one charge lets each upgrade level cast
				// afresh.
				s.plugin().mCooldowns.removeCooldown(warrior, heavy);
				heavy.mCharges = 1;
				penetration.clear();
				s.run("Warrior hold 1", "tick 2", "Warrior swap", "Warrior left");
				got[i] = penetration.get(0);
			}
			// Level 3 must add exactly 0.2 penetration over level 2; for example, 0 becomes 0.2.
			assertEquals(0.2, got[1] - got[0], 1e-9);

			// Each target Arc Swing hits takes 0.5 s off the cooldown it has just started.
			mob.teleport(mob.getLocation().add(0, 0, 3 - mob.getLocation().getZ()));
			learn(s, "Warrior", "Arc Swing", WeaponType.SPEAR, 2);
			s.run("Warrior hold 2", "tick 2", "Warrior swap", "Warrior left");
			// With the single bandit in reach, 130 ticks is the started cooldown less one 10-tick
			// refund (0.5 s at 20 ticks a second).
			assertEquals(130, s.plugin().mCooldowns.getCooldown(warrior, "Arc Swing"));

			// A Multislash whose cleave hits one target gives back 20% of its 6 mana.
			learn(s, "Warrior", "Multislash", WeaponType.SWORD, 1);
			s.run("Warrior hold 0", "tick 2", "Warrior swap", "Warrior left");
			// Mana is set to 10 so the gain over the next 20 ticks can be measured.
			d.setMana(10);
			for (int t = 0; t < 20; t++) {
				// Back in reach after each knock-back.
				mob.teleport(mob.getLocation().add(0, 0, 3 - mob.getLocation().getZ()));
				s.run("tick 1");
			}
			// Mana regenerates in steps of 1 + raw regen. Comparing remainders modulo that step
			// isolates the 1.2 refund (20% of 6).
			double regen = 1 + d.getStat(Stat.MANA_REGEN_RAW);
			// For example, with a step of 2: 1.2 % 2 = 1.2, and mana of 10 + 1.2 + 2k leaves the
			// same remainder for any k.
			assertEquals(1.2 % regen, (d.getMana() - 10) % regen, 1e-9, "" + d.getMana());

			// Quickshot's second upgrade: a basic bow hit takes 0.5 s off its cooldown.
			Player ranger = s.player("Ranger");
			LivingEntity target = dummy(s, "Ranger", 2000.5);
			target.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).setBaseValue(1000);
			target.setHealth(1000);
			learn(s, "Ranger", "Quickshot", WeaponType.BOW, 2);
			// Casts Quickshot with the bow, then waits 20 ticks.
			s.run("Ranger hold 4", "tick 25", "Ranger swap", "Ranger left", "tick 20");
			int cooldown = s.plugin().mCooldowns.getCooldown(ranger, "Quickshot");
			penetration.clear();
			s.run("Ranger left", "tick 10");
			assertEquals(1, penetration.size());
			// 20 = the 10 ticks that pass during "tick 10" plus the 10-tick refund from the one
			// basic hit.
			assertEquals(cooldown - 20, s.plugin().mCooldowns.getCooldown(ranger, "Quickshot"));

			// Ghost Tear's second upgrade: 2 s off for a critical hit, nothing for a plain one.
			Ability tear = learn(s, "Ranger", "Ghost Tear", WeaponType.DAGGER, 2);
			// Refreshes the ability's properties after the upgrade level set by learn.
			tear.refreshAbilityProperties();
			crit[0] = 1;
			s.run("Ranger hold 3", "tick 2", "Ranger swap", "Ranger left");
			// The forced crit takes 2 s (40 ticks) off the cooldown, leaving 60.
			assertEquals(60, s.plugin().mCooldowns.getCooldown(ranger, "Ghost Tear"));
			crit[0] = 0;
			s.run("Ranger tp 2000.5 64 0.5", "Ranger face 0 0");
			target.teleport(target.getLocation().add(0, 0, 3 - target.getLocation().getZ()));
			penetration.clear();
			s.run("Ranger swap", "Ranger left");
			assertEquals(1, penetration.size());
			// A plain hit must leave the cooldown at 60. No tick passed since the last reading, so
			// the value cannot drift.
			assertEquals(60, s.plugin().mCooldowns.getCooldown(ranger, "Ghost Tear"));
		}
	}

	/** Gives the player the ability at that upgrade level, bound to the weapon's Left Click slot, with full mana. */
	private static Ability learn(TestServer s, String n, String id, WeaponType w, int level) {
		Ability a = s.plugin().mAbilityManager.getAbility(id, s.player(n));
		// The level is set before the ability is added to the player's set and bound.
		a.mUpgradeLevel = level;
		s.data(n).mAbilities.addAbility(a);
		s.data(n).getWeaponPalette(w).mAbilities[0] = a;
		// Full mana means a cast is never refused for lack of mana.
		s.data(n).setMana(s.data(n).mMaxMana);
		return a;
	}

	/** Records the multipliers of each PlayerAbilityDamageEvent after every listener has run. */
	private static List<me.Ralvimex.events.PlayerAbilityDamageEvent> hits(TestServer s) {
		// The list holds the event objects themselves, and callers read their values after the hit
		// is done.
		List<me.Ralvimex.events.PlayerAbilityDamageEvent> hits = new java.util.ArrayList<>();
		org.bukkit.Bukkit.getPluginManager().registerEvents(new org.bukkit.event.Listener() {
			// MONITOR runs after every other priority, so the list sees each event last.
			@org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR)
			void on(me.Ralvimex.events.PlayerAbilityDamageEvent e) {
				hits.add(e);
			}
		}, s.plugin());
		// The list stays registered for the rest of the test; callers clear it before the hits
		// they want.
		return hits;
	}

	/** Joins a player, creates and loads a character of that class through the /class menus, and gives the sample weapons. */
	private static void character(TestServer s, String n, ClassType cl, boolean weapons) {
		s.join(n);
		// The character's class is picked with 10 + the class's ordinal.
		s.createCharacter(n, 10 + cl.ordinal());
		s.run(n + " close");
		// The weapons flag gates the loop. Given in WEAPONS order, they land so that slot i holds
		// WEAPONS[i].
		for (int i = 0; weapons && i < WEAPONS.size(); i++) {
			s.run(n + " /getitem " + WEAPONS.get(i));
		}
		// Leaves the player in its class column, holding slot 8 (past the seven weapons), after 2
		// ticks to settle.
		s.run(n + " tp " + (100 * cl.ordinal() + 0.5) + " 64 0.5", n + " hold 8", "tick 2");
	}

	/** Learns Multislash and Charge in /spells and binds them to the sword's Left Click and Sneak + Right Click slots. */
	private static void bindMultislashAndCharge(TestServer s) {
		// Learns both skills, binds Multislash with clicks 11, 19 and 17, then binds Charge with
		// clicks 39 and 9, and closes the menu.
		s.run("Alex /spells", "Alex click 29", "Alex click 18", "Alex click 13", "Alex click 23", "Alex click 18", "Alex click 13",
				"Alex click 22", "Alex click 11", "Alex click 19", "Alex click 17", "Alex click 39", "Alex click 9", "Alex close");
	}

	/** A bandit that stands still 2.5 blocks in front of the player, who is put at (x, 64, 0.5) facing it. */
	private static LivingEntity dummy(TestServer s, String n, double x) {
		// The player steps to z 3 so the bandit spawns there, then returns to z 0.5 and faces it
		// (yaw 0 looks toward +z).
		s.run(n + " tp " + x + " 64 3", n + " /spawnrpgmob bandit", n + " tp " + x + " 64 0.5", n + " face 0 0");
		// The bandit is found as the zombie within 3 blocks of the player.
		for (Entity e : s.player(n).getNearbyEntities(3, 3, 3)) {
			if (e.getType() == EntityType.ZOMBIE) {
				((LivingEntity) e).setAI(false);
				return (LivingEntity) e;
			}
		}
		// Returns null if no zombie is found, which callers would hit on first use.
		return null;
	}

	private static String sidebar(Player player) {
		// Color codes are stripped, giving, for example, "Ability Cooldowns|[Left Click]
		// Multislash: 6s".
		return ChatColor.stripColor(player.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName() + "|"
				+ String.join("|", player.getScoreboard().getEntries()));
	}

	@Test
	void guardStanceQuestIsGivenByQuestProgressAndFullBlocksUnlockGuardStance() throws Exception {
		try (TestServer s = new TestServer(mFolder)) {
			// A shield with 1000 block and a 2-second recharge, so each blocked attack is a full
			// block.
			s.write("items/shield.json", "{\"name\": \"Tower Shield\", \"type\": \"equipment\", \"material\": \"SHIELD\", \"level\": 1, \"block\": 1000, \"blockRecharge\": 2, \"weight\": 2}");
			character(s, "Alex", ClassType.WARRIOR, false);
			PlayerData d = s.data("Alex");
			d.getQuestDataList().add(new QuestData(JsonParser.parseString("{\"id\":\"guard_stance\",\"entries\":{\"stage\":1}}").getAsJsonObject()));
			// The rejoin acts on the injected stage 1, and click 11 accepts the quest.
			s.run("quit Alex", "tick 5", "join Alex", "tick 40", "Alex click 11", "tick 5", "Alex close");
			// The data is fetched again after the rejoin, so the checks read the data loaded on
			// join.
			d = s.data("Alex");
			assertTrue(d.mAbilities.getAbility("Guard Stance Block Quest") != null);
			// Equips the Tower Shield through the inventory clicks, then holds slot 0.
			s.run("Alex /ritems", "Alex /gi tower shield", "Alex click 36", "Alex click 45", "Alex hold 0", "tick 2");
			// A bandit that walks up to the raised shield.
			LivingEntity mob = dummy(s, "Alex", 500.5);
			// AI is turned back on so the bandit walks up and attacks instead of standing still.
			mob.setAI(true);
			// The right click raises the shield, and the shield stays up while the bandit attacks.
			s.run("Alex right", "tick 1");
			String out = "";
			// The loop waits up to 40 × 10 ticks and stops once the completion message appears.
			for (int t = 0; t < 40 && !out.contains("Excellent job!"); t++) {
				out += s.run("tick 10");
			}
			// The count message for the fourth block must appear along with completion. The quest
			// then moves to stage 2 and Guard Stance is unlocked.
			assertTrue(out.contains("Attacks blocked: 4/5") && out.contains("Excellent job!"), out);
			assertEquals(2, d.getQuestData("guard_stance").getEntry("stage"));
			assertTrue(d.mAbilities.getUnlocked(s.plugin().mAbilityManager.getAbility("Guard Stance", s.player("Alex"))) != null);
		}
	}
}
