/*
 * Performs the dagger's basic melee hit for either hand. onAnimate attacks with the main-hand
 * slot, or, when that slot is on cooldown and the dual-wield click option is on, raises a
 * PlayerSwingOffhandEvent for the off-hand item and swings the off hand. onSwingOffHand attacks
 * with the off-hand slot. Both hands go through autoAttack, which checks the player's state, fires
 * an AbilityCastEvent, steps forward from chest height and damages the first damageable entity it
 * meets. It then puts both the item and the weapon slot on cooldown.
 */
package me.Ralvimex.abilities.weapons.daggers;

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
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class AutoAttackDagger extends Ability {

    /**
     * Zero cooldown and not visible, so this acts as a hidden passive driven only by swing events
     * rather than a cast.
     */
    public AutoAttackDagger(Core plugin, Player player) {
        super(plugin, player);

        mId = "Auto Attack (Dagger)";
        mName = mId;
        mShortName = mId;
        mCooldown = 0;
        mWeapon = WeaponType.DAGGER;

        mVisible = false;
        mDescription = "Dagger's Auto Attack";
    }

    /**
     * damage is a base multiplier chosen by the caller from the dual-wield state. slot decides
     * both which weapon is used and which cooldown is set afterwards.
     */
    private void autoAttack(Player p, PlayerData data, WeaponSlot slot, double damage) {

        //  Prevents damage
        if (data.mBody != null) return;

        //  Prevents damage (Stunned)
        if (mPlugin.mStatusManager.isStunned(mPlayer)) return;

        // An empty slot does nothing, and no cooldown is set.
        RPGWeapon weapon = slot.mWeapon;
        if (weapon == null) return;

        //	Only a dagger off cooldown, once per tick
        if (weapon.mWeapon == WeaponType.DAGGER && !slot.isOnCooldown()) {
            if (MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {

                //  Cast event
                AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
                Bukkit.getPluginManager().callEvent(abilEvent);
                // A cancelled cast returns before any sound, damage or cooldown, so the swing
                // costs nothing.
                if (abilEvent.isCancelled()) return;

                World world = p.getWorld();
                //	Play sound and effects
                world.playSound(p.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);

                // The scan starts 1.1 blocks above the feet and moves along the look direction,
                // pitch included.
                Location loc = p.getLocation().add(0, 1.1, 0);
                Vector dir = loc.getDirection();
                ParticleEffect.SWEEP_ATTACK.display(p, 0, 0, 0, 0, 1, loc.clone().add(dir), 40);

                boolean hit = false;

                // mAttackRange * 2 steps of 0.5 blocks cover the weapon range. For example, range
                // 3 gives 6 steps reaching 3 blocks ahead.
                for (int i = 0; i < weapon.mAttackRange * 2.0; i ++ ) {
                    loc.add(dir.clone().multiply(0.5));

                    // Each step checks a 1-block box (0.5 half-extents) centred on the current
                    // point.
                    for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                        if (Utils.canBeDamaged(p, e)) {
                            // The cast relies on canBeDamaged having let through only living
                            // entities.
                            LivingEntity entity = (LivingEntity) e;

                            //	Hit only the first damageable entity
                            world.playSound(entity.getLocation(), Sound.ENTITY_PLAYER_HURT, 1, 1.65f);
                            // The damage multiplier goes in the first slot of the pair and 0.0 in
                            // the second.
                            data.abilityDamage(weapon, new double[] { damage, 0.0 }, entity, 2, 0.02, true);

                            hit = true;
                            break;
                        }
                    }

                    // This ends the outer scan as well, so at most one entity is hit per swing.
                    if (hit) break;
                }

                // The cooldown is applied whether or not anything was hit. The slot cooldown is
                // what isOnCooldown reads in autoAttack and onAnimate.
                p.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
            }
        }
    }

    /**
     *  Passive abilities
     */
    @Override
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
        Player p = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());

        if(!data.mCasting) {
            ItemStack item = event.getItem();

            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                // The multiplier is 1.0 with one weapon. When dual-wielding it is 0.65 with the
                // Ambidextrous ability and 0.55 without. Only RPG weapons get here; the dagger
                // check happens inside autoAttack.
                autoAttack(p, data, data.mOffHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55 : 1.0);
            }
        }

        return true;
    }

    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player p = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());

        if (!data.mCasting) {
            // The main hand has priority. The off hand is tried only while the main-hand slot is
            // on cooldown.
            if (!data.mMainHand.isOnCooldown()) {
                autoAttack(p, data, data.mMainHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55 : 1.0);
            } else if ((boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && data.mOffHandItem != null && !MetadataUtils.happenedThisTick(mPlugin, p, "OffHandMetakey", 0)) {
                RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);
                if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                    //  No off-hand swing while a bow is in the main hand
                    if (data.getMainWeapon() != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.BOW) return true;

                    PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(p, data.mOffHandItem);
                    Bukkit.getPluginManager().callEvent(ev);

                    // If a listener cancels the event, no tick mark, animation or offhand check
                    // follows.
                    if (ev.isCancelled()) return true;

                    // The return value is ignored. The call records OffHandMetakey for this tick,
                    // which the happenedThisTick test above reads to stop a second off-hand swing
                    // in the same tick.
                    MetadataUtils.checkOnceThisTick(mPlugin, p, "OffHandMetakey");
                    p.swingOffHand();
                    data.startOffhandCheck();
                }
            }
        }

        return true;
    }
}
