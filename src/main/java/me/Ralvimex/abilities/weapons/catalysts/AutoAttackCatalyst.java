/*
 * Fires the catalyst basic attack as a small box that moves forward each tick. Main-hand swing
 * animations and off-hand swing events both call autoAttack with a magic multiplier: 1.0 normally,
 * or 0.55 when dual wielding (0.65 with Ambidextrous). autoAttack checks the player's state, the
 * weapon and the slot cooldown, limits casting to once per tick and lets listeners veto through
 * AbilityCastEvent. It then starts a tick task that damages the first damageable living entity in
 * the box, with Catalyst Mastery adding splash damage, speed and range. When the main hand is on
 * cooldown, onAnimate can forward the click to the off hand by firing PlayerSwingOffhandEvent.
 */
package me.Ralvimex.abilities.weapons.catalysts;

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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class AutoAttackCatalyst extends Ability {
    public AutoAttackCatalyst(Core plugin, Player player) {
        super(plugin, player);
        this.mId = "Auto Attack (Catalyst)";
        this.mName = this.mId;
        this.mShortName = this.mId;
        // No ability cooldown is used: the attack rate comes from the weapon slot cooldown set at
        // the end of autoAttack.
        this.mCooldown = 0;
        this.mWeapon = WeaponType.CATALYST;
        this.mVisible = false;
        this.mDescription = "Catalyst Auto Attack";
    }

    /**
     * damage is the magic multiplier placed in the second slot of the damage array for each hit.
     */
    private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage) {
        // Any non-null mBody, or a stun, blocks the attack before anything else is checked.
        if (data.mBody != null) return;
        if (mPlugin.mStatusManager.isStunned(mPlayer)) return;

        RPGWeapon weapon = slot.mWeapon;

        if (weapon == null) return;

        if (weapon.mWeapon == WeaponType.CATALYST && !slot.isOnCooldown()) {

            // Allows only one cast per tick for this player under this key, so an animation event
            // and an off-hand event in the same tick fire a single attack.
            if (!MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey"))
                return;

            AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true);
            Bukkit.getPluginManager().callEvent(abilEvent);

            if (!abilEvent.isCancelled()) {

                // The box starts 1.25 blocks above the feet and has half-extents of 0.5, which
                // makes a 1x1x1 hitbox.
                Location loc = player.getLocation().add(0.0D, 1.25D, 0.0D);
                World world = loc.getWorld();
                world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0F, 1.15F);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 1.15F);
                BoundingBox box = BoundingBox.of(loc, 0.5D, 0.5D, 0.5D);
                Vector dir = loc.getDirection().normalize();
                int range = 0;
                double speed = 1.0D;

                boolean explode = false;


                // Returns null when the player lacks the ability. The level thresholds below are 1
                // for splash damage and 2 for +3 ticks of life and speed 1.15.
                CatalystMastery mastery = (CatalystMastery) data.mAbilities.getAbility("Catalyst Mastery");

                if (mastery != null) {
                    range = mastery.mUpgradeLevel >= 2 ? 3 : 0;
                    speed = mastery.mUpgradeLevel >= 2 ? 1.15D : 1.0D;
                    explode = mastery.mUpgradeLevel >= 1;
                }


                // Effectively final copies so the anonymous task can capture them.
                double finalSpeed = speed;
                int finalRange = range;
                boolean finalExplode = explode;
                new BukkitRunnable() {
                    int t = 0;


                    public void run() {
                        ++this.t;
                        // The captured box is moved in place by speed blocks each tick along the
                        // normalized look direction.
                        box.shift(dir.clone().multiply(finalSpeed));
                        Location l = box.getCenter().toLocation(loc.getWorld());
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.045F, 2, l, 40.0D);
                        ParticleEffect.CRIT_MAGIC.display(player, 0.175F, 0.175F, 0.175F, 0.15F, 10, l, 40.0D);

                        // Only the first damageable entity found is struck: the task then cancels
                        // and breaks out of the loop.
                        for (Entity ent : l.getWorld().getNearbyEntities(box, (e) -> e instanceof LivingEntity)) {
                            LivingEntity entity = (LivingEntity) ent;

                            if (Utils.canBeDamaged(player, entity)) {

                                data.abilityDamage(weapon, new double[]{0.0D, damage}, entity, 2.0D, 0.02D, true);

                                if (finalExplode)
                                    for (Entity e : entity.getNearbyEntities(1.5D, 1.5D, 1.5D)) {
                                        if (Utils.canBeDamaged(player, e)) {
                                            data.abilityDamage(weapon, new double[]{0.0D, damage * 0.7}, (LivingEntity) e, 2.0D, 0.02D, true);
                                        }
                                    }

                                world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0F, 1.3F);
                                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.225F, 10, l, 40.0D);
                                ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 1.15F, 55, l, 40.0D);
                                this.cancel();
                                break;
                            }


                        }

                        // Lifetime in ticks is attack range plus the mastery bonus. With a range
                        // of 10 and mastery level 2, the box lasts 13 ticks at 1.15 blocks per
                        // tick, about 15 blocks.
                        if (this.t >= weapon.mAttackRange + finalRange) this.cancel();

                    }
                }.runTaskTimer(mPlugin, 0L, 1L);

                // The item cooldown gives the player a visible timer; the slot cooldown is the
                // value that autoAttack checks.
                player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());

            }
        }
    }


    @Override
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
        Player player = this.mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // No basic attacks fire while the player is casting.
        if (!data.mCasting) {
            ItemStack item = event.getItem();
            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                this.autoAttack(player, data, data.mOffHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65D : 0.55D) : 1.0D);
            }
        }

        return true;
    }

    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player player = this.mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (!data.mCasting) {
            // A ready main hand attacks. Otherwise, with the dual-wield click option on, the click
            // may be turned into an off-hand swing.
            if (!data.mMainHand.isOnCooldown()) {
                this.autoAttack(player, data, data.mMainHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65D : 0.55D) : 1.0D);
            } else {
                // The off-hand metakey check stops a second forwarded swing within the same tick.
                if ((Boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && data.mOffHandItem != null && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
                    RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);
                    // No forwarding happens when the main weapon is a bow.
                    if (rpgItem != null && rpgItem instanceof RPGWeapon && (data.getMainWeapon() == null || data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
                        PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, data.mOffHandItem);
                        Bukkit.getPluginManager().callEvent(ev);
                        if (!ev.isCancelled()) {
                            // The key is marked only after the event survives, so a cancelled
                            // swing leaves the tick open for another attempt.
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
