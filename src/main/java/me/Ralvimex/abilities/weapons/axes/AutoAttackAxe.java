/*
 * Provides the axe basic attack for both hands. Main-hand swing animations attack with the main
 * slot, and off-hand swing events attack with the off-hand slot; both go through autoAttack. That
 * method scans along the look direction in 0.25-block steps, damages the first damageable entity,
 * and then puts both the vanilla item cooldown and the slot cooldown on. When the main hand is
 * still cooling down and the DUAL_WIELD_CLICK option is on, the main-hand click is turned into an
 * off-hand swing by firing a PlayerSwingOffhandEvent.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.util.Vector;

public class AutoAttackAxe extends Ability {
    public AutoAttackAxe(Core plugin, Player player) {
        super(plugin, player);
        mId = "Auto Attack (Axe)";
        mName = mId;
        mShortName = mId;
        mCooldown = 0;
        mWeapon = WeaponType.AXE;
        mVisible = false;
        mDescription = "Axe's Auto Attack";
    }

    /**
     * damage is the physical multiplier passed to abilityDamage, already reduced by the caller for
     * dual wielding.
     */
    private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage) {
        if (data.mBody != null) {
            return;
        }

        if (mPlugin.mStatusManager.isStunned(mPlayer)) {
            return;
        }

        RPGWeapon weapon = slot.mWeapon;
        if (weapon == null) {
            return;
        }

        // Each slot has its own cooldown, so a ready off-hand can attack while the main hand is
        // cooling down.
        if (weapon.mWeapon == WeaponType.AXE && !slot.isOnCooldown()) {
            // Proceeds only when checkOnceThisTick returns true for the PlayerCastMetakey key, so
            // this attack shares that per-tick gate with other code using the same key.
            if (MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
                AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
                // Listeners may cancel the attack; when they do, there are no sounds, no damage
                // and no cooldown.
                Bukkit.getPluginManager().callEvent(abilEvent);

                if (!abilEvent.isCancelled()) {
                    World world = player.getWorld();
                    world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1f, 0.75f);
                    world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.64f);

                    Location loc = player.getLocation().add(0, 1.15, 0);
                    Vector dir = loc.getDirection();
                    boolean hit = false;
                    ParticleEffect.EXPLOSION_LARGE.display(player, 0, 0, 0, 0, 1, loc.clone().add(dir), 40);

                    // The step is 0.25 blocks, so mAttackRange * 4 steps cover exactly
                    // mAttackRange blocks; for example, a range of 3 gives 12 steps reaching 3
                    // blocks.
                    for (int i = 0; i < weapon.mAttackRange * 4; i++) {
                        loc.add(dir.clone().multiply(0.25));
                        for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                            if (Utils.canBeDamaged(player, e)) {
                                LivingEntity entity = (LivingEntity) e;

                                // The cast to LivingEntity above relies on canBeDamaged having
                                // passed only living entities.
                                data.abilityDamage(weapon, new double[] {damage, 0}, entity, 2, 0.02, true);
                                hit = true;
                                break;
                            }

                        }

                        if (hit) {
                            break;
                        }
                    }

                    // Both cooldowns are applied even on a miss: the item cooldown is the visible
                    // vanilla one, and the slot cooldown is what isOnCooldown checks before the
                    // next swing.
                    player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                    data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
                }
            }
        }
    }

    @Override
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (!data.mCasting) {
            // Off-hand multiplier: 1 alone, 0.55 when dual wielding, or 0.65 with Ambidextrous.
            autoAttack(player, data, data.mOffHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1);
        }

        return true;
    }

    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (!data.mCasting) {
            if (!data.mMainHand.isOnCooldown()) {
                autoAttack(player, data, data.mMainHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1);
            } else if ((boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && data.mOffHandItem != null && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
                RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);

                if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                    // Equivalent to "no main weapon or a main weapon that is not a bow".
                    if (data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
                        PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, data.mOffHandItem);
                        Bukkit.getPluginManager().callEvent(ev);

                        if (!ev.isCancelled()) {
                            // Marks OffHandMetakey for this tick so the happenedThisTick check
                            // above blocks a second conversion in the same tick; the return value
                            // is not needed here.
                            MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");

                            player.swingOffHand();
                            data.startOffhandCheck();
                        }
                    }
                }
            }
        }

        return true;
    }
}
