package me.Ralvimex.mobs.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.mobs.spells.Spell;

/**
 * The active spells of a boss ability group, from which it picks the next one to cast.
 */
public class SpellManager {
	private final List<Spell> mSpells;
	private Spell mLastSpell = null;

	public SpellManager(List<Spell> spells) {
		mSpells = new ArrayList<>(spells);
	}

	public List<Spell> getSpells() {
		return mSpells;
	}

	/**
	 * A priority spell that can run, else a random one of those that can run, avoiding the last one
	 * cast when another is ready; null when none can run.
	 */
	public Spell pickSpell() {
		List<Spell> ready = new ArrayList<>();
		for (Spell spell : mSpells) {
			if (spell.canRun()) {
				if (spell.priority()) {
					mLastSpell = spell;
					return spell;
				}
				ready.add(spell);
			}
		}
		if (ready.size() > 1) {
			ready.remove(mLastSpell);
		}
		mLastSpell = ready.isEmpty() ? null : ready.get(ThreadLocalRandom.current().nextInt(ready.size()));
		return mLastSpell;
	}
}
