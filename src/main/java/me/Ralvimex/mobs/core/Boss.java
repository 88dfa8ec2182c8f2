package me.Ralvimex.mobs.core;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.mobs.bosses.BossAbilityGroup;

/**
 * The ability groups of one boss entity: its RPG mob group first, then one per boss tag.
 */
public class Boss {
	private final List<BossAbilityGroup> mAbilities = new ArrayList<>();

	public Boss(BossAbilityGroup ability) {
		mAbilities.add(ability);
	}

	public void add(BossAbilityGroup ability) {
		mAbilities.add(ability);
	}

	public List<BossAbilityGroup> getAbilities() {
		return mAbilities;
	}
}
