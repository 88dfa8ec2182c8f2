/*
 * Keeps the plugin-wide registry of ability templates and turns them into per-player instances.
 * The constructor builds a template for each listed ability type with a null player. It also fills
 * a second list with separate, fresh instances of the four quest abilities, which also appear in
 * the main list. getAbility finds a template by mId and reflectively calls its class's (Core,
 * Player) constructor to make an owned copy, so getAbility never returns a template itself.
 * filterAbilities and the two list getters read the templates directly, so any state set on them
 * is shared by every caller.
 */
package me.Ralvimex.abilities.core;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.caster.ArcaneBlitz;
import me.Ralvimex.abilities.classes.caster.Blink;
import me.Ralvimex.abilities.classes.caster.EnigmaticHailfire;
import me.Ralvimex.abilities.classes.caster.Fireball;
import me.Ralvimex.abilities.classes.caster.Flicker;
import me.Ralvimex.abilities.classes.caster.FrostWave;
import me.Ralvimex.abilities.classes.caster.Lightning;
import me.Ralvimex.abilities.classes.cleric.Barrier;
import me.Ralvimex.abilities.classes.cleric.EnchantedRaiment;
import me.Ralvimex.abilities.classes.cleric.Heal;
import me.Ralvimex.abilities.classes.cleric.HolyThrust;
import me.Ralvimex.abilities.classes.cleric.Restore;
import me.Ralvimex.abilities.classes.cleric.ResurrectionLesser;
import me.Ralvimex.abilities.classes.ranger.ChargedArrow;
import me.Ralvimex.abilities.classes.ranger.HuntersMark;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
import me.Ralvimex.abilities.classes.ranger.Suppress;
import me.Ralvimex.abilities.classes.ranger.ThrowingMastery;
import me.Ralvimex.abilities.classes.rogue.AcrobaticsRogue;
import me.Ralvimex.abilities.classes.rogue.Ambidextrous;
import me.Ralvimex.abilities.classes.rogue.Assault;
import me.Ralvimex.abilities.classes.rogue.Gut;
import me.Ralvimex.abilities.classes.rogue.ShurikenToss;
import me.Ralvimex.abilities.classes.rogue.Vanish;
import me.Ralvimex.abilities.classes.rogue.sword.TwilightBlades;
import me.Ralvimex.abilities.classes.warrior.BattleCry;
import me.Ralvimex.abilities.classes.warrior.Brandish;
import me.Ralvimex.abilities.classes.warrior.Charge;
import me.Ralvimex.abilities.classes.warrior.GroundStomp;
import me.Ralvimex.abilities.classes.warrior.Guardstance;
import me.Ralvimex.abilities.classes.warrior.Provoke;
import me.Ralvimex.abilities.classes.warrior.Retaliate;
import me.Ralvimex.abilities.classes.warrior.Taunt;
import me.Ralvimex.abilities.misc.AbilityTutorial;
import me.Ralvimex.abilities.misc.AbilityTutorialNew;
import me.Ralvimex.abilities.misc.DualWieldTutorial;
import me.Ralvimex.abilities.misc.GuardStanceBlockQuest;
import me.Ralvimex.abilities.weapons.axes.AxeMastery;
import me.Ralvimex.abilities.weapons.axes.Bash;
import me.Ralvimex.abilities.weapons.axes.BraveSwing;
import me.Ralvimex.abilities.weapons.axes.CrossSlash;
import me.Ralvimex.abilities.weapons.axes.CrushingBlows;
import me.Ralvimex.abilities.weapons.axes.DeepCleave;
import me.Ralvimex.abilities.weapons.axes.HeavySwing;
import me.Ralvimex.abilities.weapons.axes.Massive;
import me.Ralvimex.abilities.weapons.axes.Rushdown;
import me.Ralvimex.abilities.weapons.axes.Whirlwind;
import me.Ralvimex.abilities.weapons.axes.WildAdvance;
import me.Ralvimex.abilities.weapons.bows.BowMastery;
import me.Ralvimex.abilities.weapons.bows.ChargedShot;
import me.Ralvimex.abilities.weapons.bows.EvasiveShot;
import me.Ralvimex.abilities.weapons.bows.Focus;
import me.Ralvimex.abilities.weapons.bows.Hailstorm;
import me.Ralvimex.abilities.weapons.bows.ImpactArrow;
import me.Ralvimex.abilities.weapons.bows.Quickshot;
import me.Ralvimex.abilities.weapons.bows.ShaftSmack;
import me.Ralvimex.abilities.weapons.bows.SpreadShot;
import me.Ralvimex.abilities.weapons.bows.Strafe;
import me.Ralvimex.abilities.weapons.bows.TripleShot;
import me.Ralvimex.abilities.weapons.bows.Volley;
import me.Ralvimex.abilities.weapons.catalysts.Burst;
import me.Ralvimex.abilities.weapons.catalysts.CatalystMastery;
import me.Ralvimex.abilities.weapons.catalysts.Insight;
import me.Ralvimex.abilities.weapons.catalysts.MagicBarrage;
import me.Ralvimex.abilities.weapons.catalysts.ManaLance;
import me.Ralvimex.abilities.weapons.catalysts.ManaShield;
import me.Ralvimex.abilities.weapons.catalysts.Manablast;
import me.Ralvimex.abilities.weapons.catalysts.Repulsion;
import me.Ralvimex.abilities.weapons.catalysts.Rift;
import me.Ralvimex.abilities.weapons.catalysts.Ripple;
import me.Ralvimex.abilities.weapons.catalysts.Rise;
import me.Ralvimex.abilities.weapons.daggers.Afterimage;
import me.Ralvimex.abilities.weapons.daggers.AnkleSplitter;
import me.Ralvimex.abilities.weapons.daggers.Backstab;
import me.Ralvimex.abilities.weapons.daggers.DaggerMastery;
import me.Ralvimex.abilities.weapons.daggers.Eviscerate;
import me.Ralvimex.abilities.weapons.daggers.FleetingStab;
import me.Ralvimex.abilities.weapons.daggers.Flurry;
import me.Ralvimex.abilities.weapons.daggers.GhostTear;
import me.Ralvimex.abilities.weapons.daggers.Tempo;
import me.Ralvimex.abilities.weapons.daggers.VenomFang;
import me.Ralvimex.abilities.weapons.daggers.VitalStab;
import me.Ralvimex.abilities.weapons.scythes.CruelRevolution;
import me.Ralvimex.abilities.weapons.scythes.Decapitation;
import me.Ralvimex.abilities.weapons.scythes.GrimWheel;
import me.Ralvimex.abilities.weapons.scythes.HatefulTwirl;
import me.Ralvimex.abilities.weapons.scythes.HookSlash;
import me.Ralvimex.abilities.weapons.scythes.Laceration;
import me.Ralvimex.abilities.weapons.scythes.Puncture;
import me.Ralvimex.abilities.weapons.scythes.Reap;
import me.Ralvimex.abilities.weapons.scythes.Rupture;
import me.Ralvimex.abilities.weapons.scythes.ScytheMastery;
import me.Ralvimex.abilities.weapons.scythes.SoulHarvesting;
import me.Ralvimex.abilities.weapons.scythes.Upheaval;
import me.Ralvimex.abilities.weapons.spears.ArcSwing;
import me.Ralvimex.abilities.weapons.spears.CircleSwing;
import me.Ralvimex.abilities.weapons.spears.DoubleStab;
import me.Ralvimex.abilities.weapons.spears.Impale;
import me.Ralvimex.abilities.weapons.spears.PiercingFeint;
import me.Ralvimex.abilities.weapons.spears.Pinnacle;
import me.Ralvimex.abilities.weapons.spears.PlungingStrike;
import me.Ralvimex.abilities.weapons.spears.RecklessPursuit;
import me.Ralvimex.abilities.weapons.spears.SoaringStrike;
import me.Ralvimex.abilities.weapons.spears.SpearMastery;
import me.Ralvimex.abilities.weapons.spears.TenaciousBarrage;
import me.Ralvimex.abilities.weapons.swords.BladeWhack;
import me.Ralvimex.abilities.weapons.swords.CycloneStrike;
import me.Ralvimex.abilities.weapons.swords.FallingSlash;
import me.Ralvimex.abilities.weapons.swords.FocusedSlash;
import me.Ralvimex.abilities.weapons.swords.FourStrikeFinale;
import me.Ralvimex.abilities.weapons.swords.Multislash;
import me.Ralvimex.abilities.weapons.swords.Parry;
import me.Ralvimex.abilities.weapons.swords.Pierce;
import me.Ralvimex.abilities.weapons.swords.RisingSlash;
import me.Ralvimex.abilities.weapons.swords.Surge;
import me.Ralvimex.abilities.weapons.swords.SwordMastery;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

public class AbilityManager {
	/**
	 * Passed to every instance that getAbility creates.
	 */
	private Core mPlugin;
	/**
	 * Templates in constructor order. getAbility and filterAbilities scan this list front to back,
	 * so the order decides which template wins a duplicate id and the order of filtered results.
	 */
	private List<Ability> mAbilities;
	/**
	 * These are separate objects from the matching entries in mAbilities, so the same id maps to
	 * two distinct instances.
	 */
	private List<Ability> mGivenAbilities;

	/**
	 * Each template is created with a null player; only the copies made by getAbility are tied to
	 * a player.
	 */
	public AbilityManager(Core core) {
		mPlugin = core;
		mAbilities = new ArrayList<Ability>();
		mGivenAbilities = new ArrayList<Ability>();
		// addAll copies the fixed-size Arrays.asList view into the ArrayList, so the registry can
		// still grow or shrink later.
		mAbilities.addAll(Arrays.asList(
				//Sword
				new Multislash(core, null),
				new Pierce(core, null),
				new RisingSlash(core, null),
				new FallingSlash(core, null),
				new BladeWhack(core, null),
				new Parry(core, null),
				new CycloneStrike(core, null),
				new Surge(core, null),
				new FourStrikeFinale(core, null),
				new FocusedSlash(core, null),
				new SwordMastery(core, null),
				
				//Axe
				new HeavySwing(core, null),
				new DeepCleave(core, null),
				new Bash(core, null),
				new WildAdvance(core, null),
				new Whirlwind(core, null),
				new BraveSwing(core, null),
				new CrossSlash(core, null),
				new Rushdown(core, null),
				new CrushingBlows(core, null),
				new Massive(core, null),
				new AxeMastery(core, null),
				
				//Spear
				new DoubleStab(core, null),
				new ArcSwing(core, null),
				new CircleSwing(core, null),
				new TenaciousBarrage(core, null),
				new SoaringStrike(core, null),
				new PlungingStrike(core, null),
				new RecklessPursuit(core, null),
				new PiercingFeint(core, null),
				new Impale(core, null),
				new Pinnacle(core, null),
				new SpearMastery(core, null),
				
				//Dagger
				new Flurry(core, null),
				new AnkleSplitter(core, null),
				new Eviscerate(core, null),
				new GhostTear(core, null),
				new FleetingStab(core, null),
				new Backstab(core, null),
				new VitalStab(core, null),
				new VenomFang(core, null),
				new Tempo(core, null),
				new Afterimage(core, null),
				new DaggerMastery(core, null),
				
				//Scythe
				new Laceration(core, null),
				new Upheaval(core, null),
				new HookSlash(core, null),
				new Decapitation(core, null),
				new HatefulTwirl(core, null),
				new GrimWheel(core, null),
				new Rupture(core, null),
				new Puncture(core, null),
				new CruelRevolution(core, null),
				new Reap(core, null),
				new SoulHarvesting(core, null),
				new ScytheMastery(core, null),
				
				//Bow
				new ChargedShot(core, null),
				new Quickshot(core, null),
				new TripleShot(core, null),
				new SpreadShot(core, null),
				new Hailstorm(core, null),
				new ShaftSmack(core, null),
				new EvasiveShot(core, null),
				new Volley(core, null),
				new ImpactArrow(core, null),
				new Strafe(core, null),
				new Focus(core, null),
				new BowMastery(core, null),
				
				//Catalyst
				new MagicBarrage(core, null),
				new Repulsion(core, null),
				new Rise(core, null),
				new Burst(core, null),
				new Manablast(core, null),
				new Ripple(core, null),
				new ManaLance(core, null),
				new ManaShield(core, null),
				new Rift(core, null),
				new Insight(core, null),
				new CatalystMastery(core, null),
				
				//Warrior Skills
				new Charge(core, null),
				new Brandish(core, null),
				new Retaliate(core, null),
				new GroundStomp(core, null),
				new BattleCry(core, null),
				new Taunt(core, null),
				new Provoke(core, null),
				new Guardstance(core, null),
				
				//Ranger Skills
				new HuntersMark(core, null),
				new Marksmanship(core, null),
				new Suppress(core, null),
				new ThrowingMastery(core, null),
				new ChargedArrow(core, null),
				
				//Caster Skills
				new Fireball(core, null),
				new Flicker(core, null),
				new FrostWave(core, null),
				new Lightning(core, null),
				new Blink(core, null),
				new ArcaneBlitz(core, null),
				new EnigmaticHailfire(core, null),
				
				//Rogue Skills
				new Vanish(core, null),
				new Gut(core, null),
				new Assault(core, null),
				new ShurikenToss(core, null),
				new Ambidextrous(core, null),
				new AcrobaticsRogue(core, null),
				
				//Rogue Swords
				new TwilightBlades(core, null),
				
				//Cleric
				new Heal(core, null),
				new Restore(core, null),
				new HolyThrust(core, null),
				new Barrier(core, null),
				new EnchantedRaiment(core, null),
				new ResurrectionLesser(core, null),
				
				//Quest Abilities
				new AbilityTutorial(core, null),
				new DualWieldTutorial(core, null),
				new GuardStanceBlockQuest(core, null),
				new AbilityTutorialNew(core, null)
				));
		
		// These four types are also registered above, so getAbility can build them by id; this
		// list holds its own instances of them.
		mGivenAbilities.addAll(Arrays.asList(
				//Tutorials
				new AbilityTutorial(core, null),
				new DualWieldTutorial(core, null),
				new GuardStanceBlockQuest(core, null),
				new AbilityTutorialNew(core, null)));
	}
	
	/**
	 * Creates a new instance of the ability with that ID for the player
	 * 
	 * @param id the ability's ID
	 * @return the new ability, or null if none matches or it can't be created
	 */
	public Ability getAbility(String id, Player player) {
		// The try spans the whole scan, but the scan stops at the first id match, so at most one
		// reflective construction happens per call.
		try {
			for (Ability ability : mAbilities) {
				// Exact, case-sensitive comparison; a null id matches nothing, and the method then
				// returns null.
				if (ability.mId.equals(id)) {
					// The concrete class must declare a (Core, Player) constructor. A missing one
					// raises NoSuchMethodException, a constructor that throws raises
					// InvocationTargetException, and an inaccessible one raises
					// IllegalAccessException; all of these are caught below.
					Ability clone = ability.getClass().getDeclaredConstructor(Core.class, Player.class).newInstance(mPlugin, player);
					return clone;
				}
			}
		}
		catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			// Failures are only printed, and the method falls through to return null, so callers
			// must handle null for both unknown ids and failed construction.
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 
	 * @return the list of all abilities
	 */
	public List<Ability> getAbilities() {
		// Returns the live internal list, not a copy, so changes made by callers alter the
		// registry that getAbility searches.
		return mAbilities;
	}
	
	/**
	 * 
	 * @return the list of given abilities
	 */
	public List<Ability> getGivenAbilities() {
		// Also the live list; its entries are instances created with no player.
		return mGivenAbilities;
	}
	
	/**
	 * 
	 * @return the visible abilities of the given class and weapon type
	 */
	public List<Ability> filterAbilities(ClassType cl, WeaponType weapon) {
		// Same test as AbilityCollection.filterAbilities, but run over the shared templates.
		// Matching uses ==, so null arguments select abilities whose mClass or mWeapon is null.
		// For example, filterAbilities(null, null) returns every visible template with neither
		// field set, which is the default from Ability.
		List<Ability> abilities = new ArrayList<Ability>();
		for (Ability abil : mAbilities) {
			if (abil.mVisible && abil.mClass == cl && abil.mWeapon == weapon) {
				abilities.add(abil);
			}
		}
		
		// A new list is built on each call, so callers may modify it without touching mAbilities;
		// the abilities inside are still the shared templates.
		return abilities;
	}
}
