/*
 * Defines named, timed status effects, each an anonymous TemporaryStatus prototype that overrides
 * onApply, onTick and onExpire, and in some cases hooks that rewrite a damage, heal, death or
 * absorption event and then return true. Most constants add fixed stats in onApply and remove the
 * identical signed amounts in onExpire, so stats return to their prior values only when both hooks
 * run with the same level. Player-guarded constants use PlayerData from the player manager; the
 * rest use EntityData for any entity. Damage-over-time constants act on tick multiples and charge
 * the damage to the applier. Callers get working copies from getStatus.
 */
package me.Ralvimex.player.statuseffects;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each constant wraps exactly one prototype built when the enum is first loaded, with
 * Core.getInstance(), a null second argument and the display name. An optional fourth argument is
 * a StatusType (DEBUFF, WOUND, CC or CURSE here), or a boolean in one case. Hooks read mEntity,
 * mApplier, mLevel and mTime, which are only filled in on the copies handed out by getStatus,
 * never on the prototype itself.
 */
public enum TemporaryStatuses {
    /**
     * Gives a player holder +15 melee damage for the status's lifetime and smoke particles every
     * tick. A non-player holder gets only the particles, because both stat calls sit behind the
     * same Player check.
     */
    MULTISLASH_DAMAGE_BONUS(new TemporaryStatus(Core.getInstance(), null, "Multislash Combo") {
        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
            if (event.isMelee()) {
                new BukkitRunnable() {
                    @Override
                    public void run() {

                        cancel();
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }

            return true;
        }

        @Override
        public void onApply() {
            // The instanceof test guards both this addition and the matching removal in onExpire.
            // Because the two tests give the same answer for the same holder, a non-player never
            // receives a stat that it would later lose, and a player never loses one that it never
            // had.
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.MELEE_DAMAGE, 15);
            }
        }

        @Override
        public void onTick(int tick) {

            // Runs on every tick. It draws 2 smoke particles, each placed up to 0.4 blocks off in
            // every axis, one block above the holder's feet. Nothing here reads the tick value, so
            // the look stays the same for the whole duration.
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                // Removes exactly the 15 that onApply added. If only one of the two numbers is
                // changed, every application leaves a permanent melee-damage offset on the player,
                // equal to the difference between them.
                data.removeExtraStat(Stat.MELEE_DAMAGE, 15);

            }
        }
    }),

    /**
     * A player-only buff of +15 movement speed, shown by 8 white-ash particles per tick. It uses
     * the same add-then-remove pairing as the other player buffs, and a non-player holder is left
     * untouched.
     */
    CYCLONE_STRIKE_SPEED(new TemporaryStatus(Core.getInstance(), null, "Cyclonic Speed") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 8, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);

            }
        }
    }),

    /**
     * On apply, a player holder gains 30 ability damage and a sound is played at pitch 1.25 at the
     * player's location. onExpire takes back the same 30, and a non-player holder gets only the
     * crit particles.
     */
    PARRY_DAMAGE_BONUS(new TemporaryStatus(Core.getInstance(), null, "Retaliate") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.ABILITY_DAMAGE, 30);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ABILITY_DAMAGE, 30);
            }
        }
    }),

    /**
     * Has the same structure as PARRY_DAMAGE_BONUS, but with 15 ability damage and magic-crit
     * particles. Each of these statuses removes only the amount its own onApply added, so when the
     * two expire at different times each one reverts only its own contribution.
     */
    RISING_SLASH_DAMAGE_BONUS(new TemporaryStatus(Core.getInstance(), null, "Rising Combo Strike") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.ABILITY_DAMAGE, 15);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ABILITY_DAMAGE, 15);
            }
        }
    }),

    /**
     * When applied to a player, plays three sounds and two particle bursts at chest height, then
     * grants +12 movement speed until expiry. Each tick afterwards shows a single cloud particle.
     */
    RISING_SLASH_SPEED(new TemporaryStatus(Core.getInstance(), null, "Quick Followup") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                // getLocation returns a new Location, so adding 1 to y moves only this local value
                // to chest height and never moves the player. The same pattern supplies the burst
                // position in the other buffs below.
                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.1f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                // Written as 12.0 here and again in onExpire. The two values must stay equal, or
                // the player's movement speed drifts by the difference each time the status runs
                // its full course.
                data.addExtraStat(Stat.MOVEMENT_SPEED, 12.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CLOUD.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 12.0);
            }
        }
    }),

    /**
     * On apply, a player holder gets the same sound and particle burst as RISING_SLASH_SPEED, but
     * the stat gained is +30 attack speed rather than movement speed. The tick effect is a light
     * magic-crit trail with a small particle speed of 0.05.
     */
    FALLING_SLASH_ATTACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Falling Fury") {

        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.1f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 30.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 30.0);
            }
        }
    }),

    SURGE_BUFF_I(new TemporaryStatus(Core.getInstance(), null, "Surge I") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.ATTACK_SPEED, 15);
                data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.WARPED_SPORE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 15);
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
            }
        }
    }),

    SURGE_BUFF_II(new TemporaryStatus(Core.getInstance(), null, "Surge II") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.ATTACK_SPEED, 15);
                data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
                data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.WARPED_SPORE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 15);
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
                data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15);
            }
        }
    }),

    /**
     * Applies -60 to the multiplicative movement-speed stat rather than the flat MOVEMENT_SPEED
     * used by the speed buffs above. onExpire removes that same -60, which restores the
     * multiplier.
     */
    FOCUSED_STRIKE_SPEED(new TemporaryStatus(Core.getInstance(), null, "Focused Strike") {

        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -60);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -60);
            }
        }
    }),

    /**
     * A debuff that works on any entity. It fetches EntityData from the entity manager instead of
     * PlayerData, so there is no Player test. The returned data is used without a null check, so
     * the entity manager must hold data for the target whenever this status is applied or expires.
     */
    HEAVY_SWING_SLOW(new TemporaryStatus(Core.getInstance(), null, "Crushing Blow", StatusType.DEBUFF) {

        @Override
        public void onApply() {

            EntityData data = Core.getInstance().mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

            EntityData data = Core.getInstance().mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }
    }),

    /**
     * A bleed that stays silent between pulses. Only when the tick value is a multiple of 20 (0,
     * 20, 40 and so on) and an applier is recorded does it show blood particles, play three hurt
     * sounds and deal damage.
     */
    DEEP_CLEAVE_BLEED_I(new TemporaryStatus(Core.getInstance(), null, "Deep Wounds I", StatusType.WOUND) {

        @Override
        public void onTick(int tick) {
            if (tick % 20 == 0 && mApplier != null) {
                // The cast requires the holder to be a LivingEntity. Adding half of getHeight()
                // puts the effect at mid-body; for an entity 1.8 blocks tall, the point sits 0.9
                // blocks above the feet.
                LivingEntity entity = (LivingEntity) mEntity;
                Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                World world = loc.getWorld();

                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 50, loc, 40);

                world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);

                // Damage is charged to the applying player's PlayerData with a physical scaling of
                // 0.3 against the holder. An applier that is not a player still produces the
                // particles and sounds on each pulse, but deals no damage.
                if (mApplier instanceof Player) {
                    Player player = (Player) mApplier;
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    data.abilityPhysicalDamage(0.3, entity);
                }
            }
        }
    }),

    /**
     * The same pulse schedule, visuals and sounds as tier I. The only difference is the 0.45
     * physical scaling passed to abilityPhysicalDamage.
     */
    DEEP_CLEAVE_BLEED_II(new TemporaryStatus(Core.getInstance(), null, "Deep Wounds II", StatusType.WOUND) {

        @Override
        public void onTick(int tick) {
            if (tick % 20 == 0 && mApplier != null) {
                LivingEntity entity = (LivingEntity) mEntity;
                Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                World world = loc.getWorld();

                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 50, loc, 40);

                world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);

                if (mApplier instanceof Player) {
                    Player player = (Player) mApplier;
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    data.abilityPhysicalDamage(0.45, entity);
                }
            }
        }
    }),

    /**
     * Switches from abilityPhysicalDamage to the general abilityDamage call. It uses the applier's
     * main weapon and a multiplier pair of 0.45 physical and 0 magical, and the remaining
     * arguments are fixed literals, the same for every pulse.
     */
    DEEP_CLEAVE_BLEED_III(new TemporaryStatus(Core.getInstance(), null, "Deep Wounds III", StatusType.WOUND) {

        @Override
        public void onTick(int tick) {
            if (tick % 20 == 0 && mApplier != null) {
                LivingEntity entity = (LivingEntity) mEntity;
                Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                World world = loc.getWorld();

                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 50, loc, 40);

                world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);

                if (mApplier instanceof Player) {
                    Player player = (Player) mApplier;
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    data.abilityDamage(data.getMainWeapon(), new double[]{0.45, 0}, entity, 2.0, 0.1, false, 0, 0, 0.3, null);
                }
            }
        }
    }),

    /**
     * Tier III's pulses plus a 10% cut to every heal the holder receives while the status is
     * active.
     */
    DEEP_CLEAVE_BLEED_IV(new TemporaryStatus(Core.getInstance(), null, "Deep Wounds IV", StatusType.WOUND) {
        @Override
        public boolean onHeal(EntityHealEvent event) {
            // The product is cast to int, which drops the fraction. A 15-point heal becomes 13.5
            // and then 13, and a heal of 1 becomes 0.9 and then 0.
            event.setAmount((int) (event.getAmount() * 0.9));
            return true;
        }

        @Override
        public void onTick(int tick) {
            if (tick % 20 == 0 && mApplier != null) {
                LivingEntity entity = (LivingEntity) mEntity;
                Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                World world = loc.getWorld();

                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 50, loc, 40);

                world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);

                if (mApplier instanceof Player) {
                    Player player = (Player) mApplier;
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    data.abilityDamage(data.getMainWeapon(), new double[]{0.45, 0}, entity, 2.0, 0.1, false, 0, 0, 0.3, null);
                }
            }
        }
    }),

    /**
     * A debuff of -30 on the multiplicative movement-speed stat. It is taken from EntityData on
     * apply and restored by the same amount on expiry, with 3 crit particles every tick.
     */
    CLOBBER_SLOWNESS(new TemporaryStatus(Core.getInstance(), null, "Clobbered", StatusType.DEBUFF) {

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }
    }),

    /**
     * Works through EntityData, so mobs and players alike get +10 melee damage. onExpire removes
     * the same 10 from the same entity's data.
     */
    CLOBBER_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Clobber Time") {

        @Override
        public void onApply() {

            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MELEE_DAMAGE, 10);
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MELEE_DAMAGE, 10);
        }
    }),

    /**
     * The holder takes 15% more ability damage of both kinds. For example, 100 physical and 40
     * magical become 115 and 46 before the event goes on. It changes no stats, so nothing needs
     * undoing on expiry.
     */
    CROSS_SLASH_DAMAGE_BONUS(new TemporaryStatus(Core.getInstance(), null, "Cross Crippled") {

        @Override
        public boolean onAbilityDamaged(AbilityDamageEvent event) {

            event.setPhysicalDamage(event.getPhysicalDamage() * 1.15);
            event.setMagicalDamage(event.getMagicalDamage() * 1.15);
            return true;
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.DAMAGE_INDICATOR.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 1, mEntity.getLocation().add(0, 1, 0), 40);

        }
    }),

    /**
     * When applied to a player, plays three sounds and two bursts, then adds 55 attack speed.
     * onExpire takes back the same 55, and a non-player holder sees only the tick particles.
     */
    WILD_ADVANCE_ATTACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Wild Advance") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.9f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.75f);
                world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.25f);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 55);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 55);
            }
        }
    }),

    /**
     * Lowers the holder's physical and magical damage stats by 20 each. Expiry passes -20 to
     * removeExtraStat, the same signed value that was added, so the two cancel out.
     */
    MASSIVE_WEAKNESS(new TemporaryStatus(Core.getInstance(), null, "Weakness", StatusType.DEBUFF) {

        @Override
        public void onApply() {

            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, -20);
            data.addExtraStat(Stat.MAGICAL_DAMAGE, -20);
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.GRAY_CONCRETE_POWDER, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, -20);
            data.removeExtraStat(Stat.MAGICAL_DAMAGE, -20);
        }
    }),

    /**
     * Overrides only apply and expire. It gives -30 multiplicative movement speed to any entity
     * that has EntityData.
     */
    WHIRLWIND_SLOWNESS(new TemporaryStatus(Core.getInstance(), null, "Whirlwinding") {
        @Override
        public void onApply() {

            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);

        }
    }),

    RUSHDOWN_SPEED_I(new TemporaryStatus(Core.getInstance(), null, "Rushdown I") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.9f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.75f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
                world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.25f);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 40.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 40);

            }
        }
    }),

    /**
     * Tier II has the same sounds and particles as tier I, but adds 60 movement speed and removes
     * 60.0 on expiry.
     */
    RUSHDOWN_SPEED_II(new TemporaryStatus(Core.getInstance(), null, "Rushdown II") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.9f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.75f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
                world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.25f);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 60.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 60.0);

            }
        }
    }),

    /**
     * Trades mobility for attack rate on a player: -75 movement speed and +200 attack speed, both
     * reverted on expiry with the same signed values.
     */
    TENACIOUS_BARRAGE_ATTACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Tenacious Barrage") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.9f);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.8f);
                world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.25f);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, -75.0);
                data.addExtraStat(Stat.ATTACK_SPEED, 200.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, -75.0);
                data.removeExtraStat(Stat.ATTACK_SPEED, 200.0);

            }
        }
    }),

    /**
     * Gives a player -50 multiplicative movement speed, shown with smoke and magic-crit particles.
     * A non-player holder gets only the particles.
     */
    IMPALE_SPEED(new TemporaryStatus(Core.getInstance(), null, "Impaling Stance") {
        @Override
        public void onApply() {

            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
            }
        }
    }),

    /**
     * A player-only +15 movement speed that reuses the Rising Slash sounds and burst. Each tick
     * shows the same white-ash trail as CYCLONE_STRIKE_SPEED.
     */
    PLUNGING_STRIKE_SPEED(new TemporaryStatus(Core.getInstance(), null, "Plunging Rushdown") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.1f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 8, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
            }
        }
    }),

    /**
     * On apply, a player gains 20 ability damage and a sound cue plays. onExpire removes the same
     * 20.
     */
    RECKLESS_PURSUIT_DAMAGE_BONUS(new TemporaryStatus(Core.getInstance(), null, "Reckless Pursuit") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.addExtraStat(Stat.ABILITY_DAMAGE, 20);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ABILITY_DAMAGE, 20);
            }
        }
    }),

    /**
     * Gives -35 multiplicative movement speed to any entity. Its dark-red dust is drawn at the
     * holder's feet with no height offset, and the vertical spread is 0.2 instead of 0.4.
     */
    ANKLE_SPLITTER_SLOW(new TemporaryStatus(Core.getInstance(), null, "Ankle Splitted", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -35);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.25f), 0.4f, 0.2f, 0.4f, 0, 1, mEntity.getLocation(), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -35);
        }
    }),

    /**
     * Goes through EntityData, so any entity gains +15 movement speed. The launch sounds and
     * particle burst play on apply for non-players as well, unlike the player-gated buffs above.
     */
    QUICKSHOT_SPEED(new TemporaryStatus(Core.getInstance(), null, "On the Move") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);

            Location loc = mEntity.getLocation().add(0, 1, 0);

            mEntity.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.15f);
            mEntity.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
            ParticleEffect.CLOUD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
        }
    }),

    /**
     * Adds 10 movement speed and 10 attack speed to any entity with EntityData. onExpire removes
     * both, and smoke appears every tick.
     */
    SHAFT_SMACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Shaft Redraw") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 10.0);
            data.addExtraStat(Stat.ATTACK_SPEED, 10.0);

            Location loc = mEntity.getLocation().add(0, 1, 0);

            mEntity.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.15f);

            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
            ParticleEffect.CLOUD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 10.0);
            data.removeExtraStat(Stat.ATTACK_SPEED, 10.0);
        }
    }),

    /**
     * A stance that costs mobility for accuracy: -30 multiplicative movement speed, +10 crit
     * chance and +15 physical damage. All three are reverted on expiry.
     */
    FOCUS_I(new TemporaryStatus(Core.getInstance(), null, "Focus I") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
            data.addExtraStat(Stat.CRIT_CHANCE, 10.0);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
            data.removeExtraStat(Stat.CRIT_CHANCE, 10.0);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
        }
    }),

    FOCUS_II(new TemporaryStatus(Core.getInstance(), null, "Focus II") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
            data.addExtraStat(Stat.CRIT_CHANCE, 20.0);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
            data.removeExtraStat(Stat.CRIT_CHANCE, 20.0);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
        }
    }),

    /**
     * Adds crit chance through two separate calls, 20 and then 25, along with the slow and the
     * damage bonus. onExpire repeats both crit-chance removals, so each addition has its own
     * matching removal.
     */
    FOCUS_III(new TemporaryStatus(Core.getInstance(), null, "Focus III") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
            data.addExtraStat(Stat.CRIT_CHANCE, 20.0);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
            data.addExtraStat(Stat.CRIT_CHANCE, 25.0);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
            data.removeExtraStat(Stat.CRIT_CHANCE, 20.0);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
            data.removeExtraStat(Stat.CRIT_CHANCE, 25.0);
        }
    }),

    /**
     * A mild debuff of -10 multiplicative movement speed, with no tick visuals.
     */
    VOLLEY_SLOW(new TemporaryStatus(Core.getInstance(), null, "Downpour Beatdown", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -10.0);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -10.0);
        }
    }),

    /**
     * Heals are cut to 80% and cast to int, so a heal of 7 becomes 5.6 and then 5. Unlike the Deep
     * Wounds bleeds, blood particles appear on every tick, and only the damage waits for tick
     * multiples of 20.
     */
    TRIPLE_SHOT_BLEED(new TemporaryStatus(Core.getInstance(), null, "Pindown", StatusType.WOUND) {
        @Override
        public boolean onHeal(EntityHealEvent event) {
            event.setAmount((int) (event.getAmount() * 0.8));
            return true;
        }

        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);

            // Each pulse needs a Player applier. It deals physical damage with 0.3 scaling and
            // plays a hurt sound at the holder's mid-body.
            if (tick % 20 == 0 && mApplier != null && mApplier instanceof Player) {
                Player player = (Player) mApplier;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.abilityPhysicalDamage(0.3, entity);
                loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.0f, 1.4f);
            }
        }
    }),

    /**
     * Gives -30 multiplicative movement speed while it is active. It has no particles and no
     * player check.
     */
    CHARGED_SHOT_SPEED(new TemporaryStatus(Core.getInstance(), null, "Focused Charging") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        }
    }),

    SALVO_ATTACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Hailstorm I") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1.25f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 85.0);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 85.0);
            }
        }
    }),

    /**
     * Tier II is identical to tier I, except that it adds and later removes 110 attack speed.
     */
    SALVO_ATTACK_SPEED_II(new TemporaryStatus(Core.getInstance(), null, "Hailstorm II") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1.25f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 110.0);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 110.0);
            }
        }
    }),

    /**
     * On apply, plays a cloud and smoke burst and two launch sounds, then gives a player +12
     * movement speed. Each tick shows 3 magic-crit and 8 white-ash particles.
     */
    EVASIVE_SHOT_SPEED(new TemporaryStatus(Core.getInstance(), null, "Evasive Maneuvers") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.75f, 15, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.35f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.65f);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 12);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 8, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 12);
            }
        }
    }),

    /**
     * Adds 20 attack speed to a player, plus 15 physical damage when the level is 2 or higher.
     */
    EVASIVE_SHOT_ATTACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Evasive Action") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);

                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 20);
                // onExpire re-reads mLevel to decide whether to remove the physical bonus. mLevel
                // must therefore stay the same between apply and expiry; otherwise the 15 is left
                // behind or removed without having been added.
                if (mLevel >= 2) {
                    data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
                }
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 20);
                if (mLevel >= 2) {
                    data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
                }
            }
        }
    }),

    STRAFE_I(new TemporaryStatus(Core.getInstance(), null, "Strafe I") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.35f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.5f);

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.WHITE_ASH.display(0.4f, 0.4f, 0.4f, 0.05f, 4, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
            }
        }
    }),

    /**
     * Tier II of the strafe buff gives +20 movement speed, adding 20.0 and removing 20, which are
     * the same value after widening.
     */
    STRAFE_II(new TemporaryStatus(Core.getInstance(), null, "Strafe II") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.35f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.5f);

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 20.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.WHITE_ASH.display(0.4f, 0.4f, 0.4f, 0.05f, 4, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 20);
            }
        }
    }),

    STRAFE_III(new TemporaryStatus(Core.getInstance(), null, "Strafe III") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.35f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.5f);

                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

                data.addExtraStat(Stat.MOVEMENT_SPEED, 30.0);
            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 4, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 30.0);
            }
        }
    }),

    /**
     * A wound that lets through only 60% of each heal, cast to int: 10 becomes 6, and 4 becomes
     * 2.4 and then 2. It shows blood particles every tick and deals 0.3 physical damage on
     * multiples of 20 when the applier is a player.
     */
    LACERATION_BLEED(new TemporaryStatus(Core.getInstance(), null, "Lacerated Wound", StatusType.WOUND) {

        @Override
        public boolean onHeal(EntityHealEvent event) {
            event.setAmount((int) (event.getAmount() * 0.6));
            return true;
        }

        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);

            if (tick % 20 == 0 && mApplier != null && mApplier instanceof Player) {
                Player player = (Player) mApplier;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.abilityPhysicalDamage(0.3, entity);
            }
        }
    }),

    /**
     * Strengthens the holder's ability hits against airborne targets. If the block 0.1 below the
     * damagee's feet is not solid, for example air, 30 is added to the event's extra stats.
     * Otherwise the event is left unchanged.
     */
    UPHEAVAL_DAMAGE_BONUS(new TemporaryStatus(Core.getInstance(), null, "Upheaval Combo") {
        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
            if (!event.getDamagee().getLocation().add(0, -0.1, 0).getBlock().getType().isSolid()) {
                event.setExtraStats(event.getExtraStats() + 30);
            }
            return true;
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }


    }),

    /**
     * Strips 20 armor and 20 defense from any entity with EntityData. An iron-ingot crack particle
     * shows at mid-body each tick, which needs the holder to be a LivingEntity.
     */
    PUNCTURE_PENETRATION(new TemporaryStatus(Core.getInstance(), null, "Armor Puncturing", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.ARMOR, -20.0);
            data.addExtraStat(Stat.DEFENSE, -20.0);
        }

        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.IRON_INGOT, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.ARMOR, -20.0);
            data.removeExtraStat(Stat.DEFENSE, -20.0);
        }
    }),

    /**
     * On apply, gives a player +20 attack speed, with two sounds and a large magic-crit and smoke
     * burst. A thin smoke trail follows every tick.
     */
    HOOK_SLASH_ATTACK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Reaper's Frenzy") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);

                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.45f, 40, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 50, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 20);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 20);
            }
        }
    }),

    /**
     * Gives -45 multiplicative movement speed to any entity, with portal particles.
     */
    CRUEL_REVOLUTION_SLOW(new TemporaryStatus(Core.getInstance(), null, "Cruel Revolution") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -45.0);
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.PORTAL.display(0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -45.0);
        }
    }),

    /**
     * A weaker variant of the slow at -25. It shares the display name "Cruel Revolution" with the
     * first variant, so only the enum constant tells them apart.
     */
    CRUEL_REVOLUTION_SLOW_II(new TemporaryStatus(Core.getInstance(), null, "Cruel Revolution") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -25.0);
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.PORTAL.display(0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -25.0);
        }
    }),

    SOUL_HARVESTER_I(new TemporaryStatus(Core.getInstance(), null, "Soul Harvester I") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 10.0);
            data.addExtraStat(Stat.MAGICAL_DAMAGE, 10.0);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 10.0);
            data.removeExtraStat(Stat.MAGICAL_DAMAGE, 10.0);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
        }
    }),

    /**
     * Tier II raises both damage bonuses to 15. The movement-speed bonus stays at 15.
     */
    SOUL_HARVESTER_II(new TemporaryStatus(Core.getInstance(), null, "Soul Harvester II") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
            data.addExtraStat(Stat.MAGICAL_DAMAGE, 15.0);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
            data.removeExtraStat(Stat.MAGICAL_DAMAGE, 15.0);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
        }
    }),

    /**
     * Makes the holder's ability hits stronger against wounded targets. The bonus scales with the
     * fraction of health the target is missing, using a factor of 0.2.
     */
    REAP_I(new TemporaryStatus(Core.getInstance(), null, "Reap I") {
        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
            LivingEntity damagee = event.getDamagee();
            // The missing fraction is 0 at full health and approaches 1 near death. A target with
            // 30 of 100 health gives 0.7, so the bonus is 0.7 × 0.2 = 0.14.
            double percentMissing = 1.0 - (damagee.getHealth() / damagee.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            double bonusDamage = percentMissing * 0.2;

            double[] oldMultipliers = event.getMultipliers();
            // The new array starts as zeros, so only a positive component gains the bonus; a
            // component at or below zero comes out as exactly 0. For example, [1.0, 0] becomes
            // [1.14, 0], and a purely magical [0, 0.8] with the same target becomes [0, 0.94].
            double[] newMultipliers = new double[2];
            double physical = oldMultipliers[0];
            double magical = oldMultipliers[1];

            if (physical > 0) {
                newMultipliers[0] = physical + bonusDamage;
            }
            if (magical > 0) {
                newMultipliers[1] = magical + bonusDamage;
            }
            event.setMultipliers(newMultipliers);
            return true;
        }

        @Override
        public void onTick(int tick) {

            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
            ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, loc, 40);
        }
    }),

    /**
     * Tier II computes the same missing-health bonus with a factor of 0.4. With the target at 30
     * of 100 health, a physical multiplier of 1.0 becomes 1.28.
     */
    REAP_II(new TemporaryStatus(Core.getInstance(), null, "Reap II") {
        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
            LivingEntity damagee = event.getDamagee();
            double percentMissing = 1.0 - (damagee.getHealth() / damagee.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            double bonusDamage = percentMissing * 0.4;

            double[] oldMultipliers = event.getMultipliers();
            double[] newMultipliers = new double[2];
            double physical = oldMultipliers[0];
            double magical = oldMultipliers[1];

            if (physical > 0) {
                newMultipliers[0] = physical + bonusDamage;
            }
            if (magical > 0) {
                newMultipliers[1] = magical + bonusDamage;
            }
            event.setMultipliers(newMultipliers);
            return true;
        }

        @Override
        public void onTick(int tick) {

            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
            ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, loc, 40);
        }
    }),

    /**
     * Tier III uses the same 0.4 bonus and also grants 8 life steal while active. This is the only
     * Reap tier with stat bookkeeping in apply and expire.
     */
    REAP_III(new TemporaryStatus(Core.getInstance(), null, "Reap III") {
        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
            LivingEntity damagee = event.getDamagee();
            double percentMissing = 1.0 - (damagee.getHealth() / damagee.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            double bonusDamage = percentMissing * 0.4;

            double[] oldMultipliers = event.getMultipliers();
            double[] newMultipliers = new double[2];
            double physical = oldMultipliers[0];
            double magical = oldMultipliers[1];

            if (physical > 0) {
                newMultipliers[0] = physical + bonusDamage;
            }
            if (magical > 0) {
                newMultipliers[1] = magical + bonusDamage;
            }
            event.setMultipliers(newMultipliers);
            return true;
        }

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.LIFE_STEAL, 8);
        }

        @Override
        public void onTick(int tick) {

            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
            ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, loc, 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.LIFE_STEAL, 8);
        }

    }),

    /**
     * Heals pass at 60%, cast to int. Each tick shows a single blood-block particle, and every
     * twentieth tick value deals 0.3 physical damage for a player applier.
     */
    FLURRY_BLEED(new TemporaryStatus(Core.getInstance(), null, "Quick Cuts", StatusType.WOUND) {
        @Override
        public boolean onHeal(EntityHealEvent event) {
            event.setAmount((int) (event.getAmount() * 0.6));
            return true;
        }


        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);

            if (tick % 20 == 0 && mApplier != null && mApplier instanceof Player) {
                Player player = (Player) mApplier;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.abilityPhysicalDamage(0.3, entity);
            }
        }
    }),

    // Venom Fangs
    VENOM_FANG_POISON_I(new TemporaryStatus(Core.getInstance(), null, "Venom Fang I", StatusType.WOUND) {

        // A poison that pulses on multiples of 10, twice as often as the bleeds. Each pulse deals
        // magical damage with 0.45 scaling through the applying player's data, and green dust
        // shows every tick.
        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1.1f), 0.4f, 0.4f, 0.4f, 0.1f, 2, loc, 40);

            if (tick % 10 == 0 && mApplier != null && mApplier instanceof Player) {
                Player player = (Player) mApplier;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.abilityMagicalDamage(0.45, entity);
            }
        }
    }),

    /**
     * Tier II has the same schedule and visuals as tier I, with the magical scaling raised to
     * 0.55.
     */
    VENOM_FANG_POISON_II(new TemporaryStatus(Core.getInstance(), null, "Venom Fang II", StatusType.WOUND) {

        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1.1f), 0.4f, 0.4f, 0.4f, 0.1f, 2, loc, 40);

            if (tick % 10 == 0 && mApplier != null && mApplier instanceof Player) {
                Player player = (Player) mApplier;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.abilityMagicalDamage(0.55, entity);
            }
        }
    }),

    /**
     * Tier III has tier II's 0.55 pulses and also cuts incoming heals to 60%, cast to int.
     */
    VENOM_FANG_POISON_III(new TemporaryStatus(Core.getInstance(), null, "Venom Fang III", StatusType.WOUND) {
        @Override
        public boolean onHeal(EntityHealEvent event) {
            event.setAmount((int) (event.getAmount() * 0.6));
            return true;
        }

        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1.1f), 0.4f, 0.4f, 0.4f, 0.1f, 2, loc, 40);

            if (tick % 10 == 0 && mApplier != null && mApplier instanceof Player) {
                Player player = (Player) mApplier;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.abilityMagicalDamage(0.55, entity);
            }
        }
    }),

    // Tempo
    TEMPO_BUFF(new TemporaryStatus(Core.getInstance(), null, "Tempo") {
        // Only melee hits with a non-null dagger weapon are empowered; all other hits pass through
        // unchanged. At level 1 or higher, 0.25 is added to the physical multiplier, and 0.15 at
        // level 0, so [1.0, 0] becomes [1.25, 0]. At level 3 or higher, the hit also gains 0.10
        // crit chance.
        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {

            RPGWeapon weapon = event.getWeapon();
            if (weapon != null && weapon.mWeapon == WeaponType.DAGGER) {
                if (event.isMelee()) {
                    double damage = mLevel >= 1 ? 0.25 : 0.15;
                    double[] mults = event.getMultipliers();
                    // The array returned by getMultipliers is edited in place and then handed back
                    // through setMultipliers. Only index 0, the physical entry, is changed.
                    mults[0] += damage;

                    event.setMultipliers(mults);

                    if (mLevel >= 3) {
                        event.setCritChance(event.getCritChance() + 0.10);
                    }

                    // Ends the status one tick after the first empowered melee hit
                    TemporaryStatus status = this;
                    // Inside the anonymous BukkitRunnable, this would refer to the runnable, so
                    // the status is first captured in the local variable status. The runnable then
                    // calls cancel on that status one tick later.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            status.cancel();
                        }
                    }.runTaskLater(mPlugin, 1);
                }

            }


            return true;
        }

        // Plays the cue sounds and particle bursts on apply but changes no stats. onExpire is
        // empty, so this status has no stat bookkeeping to undo.
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1f, 1.25f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);

                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.45f, 40, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 50, loc, 40);

            }
        }

        @Override
        public void onTick(int tick) {

            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

        }
    }),

    TEMPO_I(new TemporaryStatus(Core.getInstance(), null, "Tempo I") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1f, 1.25f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);

                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.45f, 40, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 50, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 15);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 15);
            }
        }
    }),

    /**
     * Tier II doubles the attack-speed bonus to 30 and removes the same 30 on expiry.
     */
    TEMPO_II(new TemporaryStatus(Core.getInstance(), null, "Tempo II") {
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1f, 1.25f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);

                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.45f, 40, loc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 50, loc, 40);

                data.addExtraStat(Stat.ATTACK_SPEED, 30);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ATTACK_SPEED, 30);
            }
        }
    }),

    // Insight
    INSIGHT_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Insight") {
        // Gives a player 5 ability damage per level. The amount is computed from mLevel both on
        // apply and on expiry, so level 3 adds and later removes 15. mLevel must not change in
        // between.
        @Override
        public void onApply() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

                Location loc = player.getLocation().add(0, 1, 0);
                World world = player.getWorld();

                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1f, 1.25f);
                world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
                world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.15f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);

                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.45f, 40, loc, 40);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.1f, 50, loc, 40);

                data.addExtraStat(Stat.ABILITY_DAMAGE, 5 * mLevel);
            }
        }

        @Override
        public void onTick(int tick) {
            Location loc = mEntity.getLocation().add(0, 1, 0);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.4f, 0.4f, 0.4f, 0.035f, 1, loc, 40);
            // Two pale-blue dust colors are layered with a soul-fire flame, one particle of each
            // per tick, at chest height.
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.4F, 0.4F, 0.4F, 1, 1, loc, 40);
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.4F, 0.4F, 0.4F, 1, 1, loc, 40);

        }

        @Override
        public void onExpire() {
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
                data.removeExtraStat(Stat.ABILITY_DAMAGE, 5 * mLevel);
            }
        }
    }),

    /**
     * The holder takes 20% more magical ability damage, so 50 magical becomes 60. Physical damage
     * is not changed.
     */
    RISE_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Rise Vulnerability") {
        @Override
        public boolean onAbilityDamaged(AbilityDamageEvent event) {
            event.setMagicalDamage(event.getMagicalDamage() * 1.2);
            return true;
        }

        @Override
        public void onApply() {

        }

        @Override
        public void onTick(int tick) {
            Location loc = mEntity.getLocation().add(0, 1, 0);
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.4F, 0.4F, 0.4F, 1, 1, loc, 40);
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.4F, 0.4F, 0.4F, 1, 1, loc, 40);
            // The status ends itself once the holder touches the ground, but only from tick value
            // 5 onward. A holder already standing on the ground when the status is applied
            // therefore keeps it until that point.
            if (mEntity.isOnGround() && tick >= 5) {
                cancel();
            }
        }

        @Override
        public void onExpire() {

        }
    }),

    /**
     * The holder takes 10% more damage of both kinds while moving 30 faster.
     */
    TAUNT_FRENZY(new TemporaryStatus(Core.getInstance(), null, "Taunt Frenzied") {
        @Override
        public boolean onAbilityDamaged(AbilityDamageEvent event) {
            event.setMagicalDamage(event.getMagicalDamage() * 1.1);
            event.setPhysicalDamage(event.getPhysicalDamage() * 1.1);

            if (mLevel >= 3) {
                // At level 3 or higher, hits from the applier also raise the event's threat
                // multiplier by 0.5, for example from 1.0 to 1.5. The check compares unique IDs
                // and is skipped when no applier is recorded.
                if (mApplier != null && event.getDamager().getUniqueId().equals(mApplier.getUniqueId())) {
                    event.setThreatMultiplier(event.getThreatMultiplier() + 0.5);
                }
            }
            return true;
        }

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 30);
        }

        @Override
        public void onTick(int tick) {
            Location l = mEntity.getLocation().add(0, 1, 0);
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(150, 0, 0), 1.1F), 0.4F, 0.4F, 0.4F, 1, 3, l, 40);
            ParticleEffect.VILLAGER_ANGRY.display(mEntity, 0.4F, 0.4F, 0.4F, 1, 1, l, 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 30);
        }
    }),

    /**
     * Reduces all ability damage the holder takes to 90%, so 100 becomes 90, and lowers its flat
     * movement speed by 20. Only the speed change is undone on expiry, because the damage change
     * acts per event.
     */
    PROVOKE_DEMORALIZE(new TemporaryStatus(Core.getInstance(), null, "Demoralized", StatusType.DEBUFF) {
        @Override
        public boolean onAbilityDamaged(AbilityDamageEvent event) {
            event.setMagicalDamage(event.getMagicalDamage() * 0.9);
            event.setPhysicalDamage(event.getPhysicalDamage() * 0.9);
            return true;
        }

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED, -20);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -20);
        }
    }),

    /**
     * Gives -50 multiplicative movement speed while the status lasts, with no visuals.
     */
    RESURRECTION_SLOWNESS(new TemporaryStatus(Core.getInstance(), null, "Resurrection Concentration") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
        }
    }),

    /**
     * The armor loss depends on level: 30 at level 2 or higher, and 10 otherwise. It is stored
     * negated. Both hooks compute it the same way and skip the change when the entity has no
     * EntityData.
     */
    GROUND_STOMP_ARMOR(new TemporaryStatus(Core.getInstance(), null, "Shattered Armor", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            double amount = mLevel >= 2 ? 30 : 10;
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.ARMOR, -amount);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.CRIT.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 1, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);
        }

        @Override
        public void onExpire() {
            double amount = mLevel >= 2 ? 30 : 10;
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.ARMOR, -amount);
            }
        }
    }),

    /**
     * Adds a flat 10 physical damage. Healing received is +30 at level 3 or higher and +10 below
     * that, and level 2 or higher also adds 10 defense. onExpire recomputes each part from mLevel,
     * so a level-3 holder removes 10, 30 and 10.
     */
    BATTLE_CRY_BUFF(new TemporaryStatus(Core.getInstance(), null, "Battle Cry") {
        @Override
        public void onApply() {
            double amount = mLevel >= 3 ? 30 : 10;
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 10);
            data.addExtraStat(Stat.HEALING_RECEIVED, amount);

            if (mLevel >= 2) {
                data.addExtraStat(Stat.DEFENSE, 10);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(185, 0, 0), 1.4F), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            double amount = mLevel >= 3 ? 30 : 10;
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 10);
            data.removeExtraStat(Stat.HEALING_RECEIVED, amount);

            if (mLevel >= 2) {
                data.removeExtraStat(Stat.DEFENSE, 10);
            }
        }
    }),

    /**
     * Adds 15 threat generation for the status's duration. The tick hook is empty.
     */
    BATTLE_CRY_THREAT(new TemporaryStatus(Core.getInstance(), null, "Battle Attentive") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.THREAT_GENERATION, 15);
        }

        @Override
        public void onTick(int tick) {

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.THREAT_GENERATION, 15);
        }
    }),

    /**
     * Applies a flat -20 movement speed with no particles. Unlike the other slows, it is built
     * without a StatusType argument.
     */
    SHURIKEN_TOSS_SLOW(new TemporaryStatus(Core.getInstance(), null, "Shuriken Impalement") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED, -20);
        }

        @Override
        public void onTick(int tick) {

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -20);
        }
    }),

    /**
     * Cuts the holder's physical and magical damage stats by 10 each. Its constructor takes a
     * boolean false in place of a StatusType.
     */
    HOLY_THRUST_WEAKNESS(new TemporaryStatus(Core.getInstance(), null, "Holy Thrust Weakness", false) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, -10);
            data.addExtraStat(Stat.MAGICAL_DAMAGE, -10);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(204, 179, 0), 1.4F), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, -10);
            data.removeExtraStat(Stat.MAGICAL_DAMAGE, -10);
        }
    }),

    /**
     * Heals the holder each time the tick value is a multiple of 20. The heal is mLevel divided by
     * 10 as integers, so level 25 heals 2 and any level below 10 heals 0. The heal is credited to
     * mApplier as a SPELL heal.
     */
    RESTORE_HEALING(new TemporaryStatus(Core.getInstance(), null, "Restore") {
        @Override
        public void onApply() {

        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
            if (tick % 20 == 0) {
                int heal = mLevel / 10;
                Utils.healEntity(mEntity, mApplier, heal, HealType.SPELL, true);
            }
        }

        @Override
        public void onExpire() {

        }
    }),

    BRANDISH_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Brandished Attacks") {
        // Holds the bonus chosen in onApply so that onExpire removes the same amount without
        // recomputing it from the level.
        public double mDamage = 0;

        @Override
        public void onApply() {

            // Level 1 gives 20 melee damage. Every other level, including 0 and any level above 2,
            // gives 35.
            if (mLevel == 1) {
                mDamage = 20;
            } else {
                mDamage = 35;
            }

            // Appends a space and Utils.toRoman(mLevel) to the name stored on this copy. Calling
            // onApply twice on the same copy would append the suffix twice.
            mStatusName = mStatusName + " " + Utils.toRoman(mLevel);

            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MELEE_DAMAGE, mDamage);
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(227, 106, 0), 1.4F), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MELEE_DAMAGE, mDamage);
        }
    }),

    /**
     * On apply, plays a flame-and-smoke burst. Each time the tick value is a multiple of 20, the
     * applier's EntityData damages the holder.
     */
    FLICKER_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Flicker") {
        @Override
        public void onApply() {
            World world = mEntity.getWorld();
            Location loc = mEntity.getLocation().add(0, 1, 0);

            world.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1.0f, 2.0f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 0.85f);
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.8f);

            ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.2f, 50, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40);
            ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.125f, 15, loc, 40);

        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.FLAME.display(mEntity, 0.4f, 0.4f, 0.4f, 0.045f, 1, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.03f, 1, mEntity.getLocation().add(0, 1, 0), 40);

            if (tick % 20 == 0) {
                // mLevel / 5 is integer division done before widening to double, so level 12 gives
                // 2.0 and level 4 gives 0.0.
                double damage = mLevel / 5;

                if (mApplier != null) {
                    EntityData data = Core.getInstance().mEntityManager.getEntityData(mApplier);
                    // The crit roll succeeds with probability 0.02 plus one hundredth of the
                    // applier's CRIT_CHANCE stat, so a stat of 10 gives 0.12. A crit doubles the
                    // damage and passes true as the last argument.
                    boolean crit = Math.random() <= 0.02 + data.getStat(Stat.CRIT_CHANCE) * 0.01;
                    data.damage(mEntity, 0, damage * (crit ? 2 : 1), crit);
                }
            }
        }

        @Override
        public void onExpire() {

        }
    }),

    /**
     * Applies -20 multiplicative movement speed, and at level 2 or higher also -20 resistance.
     * onExpire uses the same level test, and both hooks skip their changes when the entity has no
     * EntityData.
     */
    FROST_WAVE_SLOW(new TemporaryStatus(Core.getInstance(), null, "Frost Chill", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -20);
                if (mLevel >= 2) {
                    data.addExtraStat(Stat.RESISTANCE, -20);
                }
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(173, 236, 255), 1.1F), 0.4F, 0.4F, 0.4F, 1, 2, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -20);
                if (mLevel >= 2) {
                    data.removeExtraStat(Stat.RESISTANCE, -20);
                }
            }
        }
    }),

    /**
     * Adds 15 movement speed while portal particles trail at 0.75 blocks up. The null check on
     * EntityData is repeated on expiry.
     */
    BLINK_SPEED(new TemporaryStatus(Core.getInstance(), null, "Blink Residue") {

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 4, mEntity.getLocation().add(0, 0.75, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
            }
        }
    }),

    /**
     * A wound with 2 blood particles every tick and a heavier pulse on multiples of 40. Each pulse
     * plays two sounds and deals damage through the applier's EntityData, with mLevel as the first
     * amount argument. The applier must have EntityData, because the result is used without a null
     * test.
     */
    GUT_BLEED(new TemporaryStatus(Core.getInstance(), null, "Gutted", StatusType.WOUND) {
        @Override
        public void onApply() {

        }

        @Override
        public void onTick(int tick) {
            LivingEntity entity = (LivingEntity) mEntity;
            Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 2, loc, 40);

            if (tick % 40 == 0) {
                World world = loc.getWorld();

                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 15, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);

                world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 1.6f);

                EntityData data = Core.getInstance().mEntityManager.getEntityData(mApplier);
                data.damage(mEntity, mLevel, 0, false);
            }
        }

        @Override
        public void onExpire() {

        }
    }),

    MANA_SHIELD_ABSORPTION(new TemporaryStatus(Core.getInstance(), null, "Mana Shield") {

        // Animation state carried from one tick to the next on each status copy. radius drives the
        // ring's width through its sine, and y is the ring's height above a point half a block
        // below the feet.
        double radius = 0, y = 2.75;

        @Override
        public void onTick(int tick) {
            Location loc = mEntity.getLocation().subtract(0, 0.5, 0);

            // radius grows by a fixed step every tick and never resets. The ring width, 1.25 times
            // sin(radius), swells to 1.25 and shrinks back toward 0 in a repeating cycle.
            radius = radius + 0.15707949999999998;
            // y falls by 0.1375 each tick, starting from 2.75, and wraps back to the top once it
            // reaches 0 or below. A full sweep therefore takes about 2.75 / 0.1375 = 20 ticks.
            y = y - 0.1375;
            if (y <= 0) {
                y = 2.75;

            }
            // i runs from 0 to 340 in steps of 20, giving 18 evenly spaced points around the ring.
            // Two dust colors are drawn at each point.
            for (double i = 0; i < 360; i = i + 20) {
                double radian1 = FastMath.toRadians(i);
                // Location.add changes loc in place. The subtract call after the two display calls
                // restores the base point, so each angle is offset from the same center rather
                // than from the previous point.
                loc.add(FastMath.cos(radian1) * Math.sin(radius) * 1.25, y, FastMath.sin(radian1) * Math.sin(radius) * 1.25);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.0F), 0.0F, 0.0F, 0.0F, 1, 1, loc, 40);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.0F), 0.0F, 0.0F, 0.0F, 1, 1, loc, 40);
                loc.subtract(FastMath.cos(radian1) * Math.sin(radius) * 1.25, y, FastMath.sin(radian1) * Math.sin(radius) * 1.25);
            }
        }

        @Override
        public void onAbsorptionExpire() {
            // The burst happens only when the level is positive and the holder has EntityData. The
            // level then serves both as the damage amount, passed as the second amount argument,
            // and as the on/off switch.
            if (mLevel > 0) {
                EntityData eData = (EntityData) mPlugin.mEntityManager.getEntityData(mEntity);
                if (eData != null) {
                    // Looks at entities within 4 blocks on each axis. Those that
                    // Utils.canBeDamaged approves are cast to LivingEntity, damaged and knocked
                    // away from the holder's position.
                    for (Entity e : mEntity.getNearbyEntities(4, 4, 4)) {
                        if (Utils.canBeDamaged(mEntity, e)) {
                            LivingEntity entity = (LivingEntity) e;
                            eData.damage(entity, 0, mLevel, false);
                            Utils.KnockAway(mEntity.getLocation(), entity, 0.55f, 0.65f);

                        }
                    }
                    World world = mEntity.getWorld();
                    Location loc = mEntity.getLocation().add(0, 1, 0);

                    ParticleEffect.END_ROD.display(mEntity, 0, 0, 0, 0.3f, 70, loc, 40);
                    ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1, 100, loc, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.25f, 50, loc, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.255f, 85, loc, 40);

                    world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
                    world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
                }
            }
        }
    }),

    /**
     * All three hooks are empty, so applying this status changes no stats and shows nothing.
     */
    BARRIER_PREVENT(new TemporaryStatus(Core.getInstance(), null, "Exhausted Aura") {

        @Override
        public void onApply() {

        }

        @Override
        public void onTick(int tick) {

        }

        @Override
        public void onExpire() {

        }
    }),

    /**
     * While active it only draws pale-yellow dust and instant-spell particles. Its effect comes at
     * expiry.
     */
    BARRIER_ABSORPTION(new TemporaryStatus(Core.getInstance(), null, "Barrier") {
        @Override
        public void onApply() {

        }

        @Override
        public void onTick(int tick) {
            Location loc = mEntity.getLocation().add(0, 1, 0);

            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0F), 0.4F, 0.4F, 0.4F, 1, 3, loc, 40);
            ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 2, loc, 40);

        }

        @Override
        public void onExpire() {
            // With a positive level, expiry plays four sounds and three particle bursts, then
            // chains into BARRIER_HEALING.
            if (mLevel > 0) {
                World world = mEntity.getWorld();
                world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2.0f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.75f, 2.0f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_HURT, 0.75f, 1.4f);

                Location loc = mEntity.getLocation().add(0, 1, 0);

                ParticleEffect.END_ROD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 15, loc, 40);
                ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
                ParticleEffect.VILLAGER_HAPPY.display(mEntity, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);

                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
                // The follow-up status is added through the holder's EntityData and then given
                // this status's level, a timer of 100 and the same entity before run() is called.
                // Setting these fields first ensures the first run already sees them.
                TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BARRIER_HEALING);
                status.mLevel = mLevel;
                status.mTime = 100;
                status.mEntity = mEntity;
                status.run();
            }
        }
    }),

    /**
     * Heals each time the tick value is a multiple of 20, by mLevel / 5 using integer division, so
     * level 23 heals 4 and levels below 5 heal 0. It is reached through BARRIER_ABSORPTION's
     * expiry, which sets its level and timer.
     */
    BARRIER_HEALING(new TemporaryStatus(Core.getInstance(), null, "Barrier's Blessing") {
        @Override
        public void onApply() {

        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SPELL.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);

            if (tick % 20 == 0) {
                int heal = mLevel / 5;
                Utils.healEntity(mEntity, mApplier, heal, HealType.SPELL, true);
            }
        }

        @Override
        public void onExpire() {

        }
    }),

    VANISH_INVISIBILITY(new TemporaryStatus(Core.getInstance(), null, "Vanish I") {
        @Override
        public void onApply() {
            ((LivingEntity) mEntity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, mTime, 0));
            // Invisibility is given as a potion effect lasting mTime ticks at amplifier 0. At
            // level 3 or higher the holder also gains 20 movement speed and the displayed name
            // becomes "Vanish II".
            if (mLevel > 2) {
                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
                if (data != null) {
                    data.addExtraStat(Stat.MOVEMENT_SPEED, 20);
                }
            }

            if (mLevel > 2) {
                mStatusName = "Vanish II";
            }
        }

        @Override
        public void onTick(int tick) {

        }

        @Override
        public void onExpire() {
            ((LivingEntity) mEntity).removePotionEffect(PotionEffectType.INVISIBILITY);

            Location loc = mEntity.getLocation().add(0, 1, 0);
            World world = loc.getWorld();

            world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.85f);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 1.2f);

            ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0.4f, 0, 0.125f, 25, loc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0.4f, 0, 0.125f, 15, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 50, loc, 40);
            ParticleEffect.SPELL_WITCH.display(mEntity, 0.4f, 0.4f, 0.4f, 0.125f, 30, loc, 40);

            // At level 2 or higher, expiry chains into VANISH_DAMAGE for 40 ticks. The speed
            // removal is nested inside that block, and a level of 3 or higher always satisfies the
            // outer test, so the removal lines up with the addition made in onApply.
            if (mLevel > 1) {
                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

                TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.VANISH_DAMAGE);
                status.mTime = 40;
                status.mEntity = mEntity;
                status.run();

                if (mLevel > 2) {
                    if (data != null) {
                        data.removeExtraStat(Stat.MOVEMENT_SPEED, 20);
                    }
                }
            }
        }
    }),

    /**
     * Adds 20 physical damage and 5 crit chance, with a faint smoke trail. It is reached through
     * Vanish's expiry, which sets a timer of 40.
     */
    VANISH_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Vanish Empowerment") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.PHYSICAL_DAMAGE, 20);
                data.addExtraStat(Stat.CRIT_CHANCE, 5);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.075F, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 20);
                data.removeExtraStat(Stat.CRIT_CHANCE, 5);
            }
        }
    }),

    /**
     * Adds no stats of its own. It calls calculateStats on the holder's EntityData when it starts
     * and when it ends, so the stats are recomputed at both edges of the stun.
     */
    LIGHTNING_STUN(new TemporaryStatus(Core.getInstance(), null, "Lightning Shock", StatusType.CC) {

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.calculateStats();
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(240, 200, 55), 1.4F), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.calculateStats();
            }
        }
    }),

    HUNTERS_MARK(new TemporaryStatus(Core.getInstance(), null, "Hunter's Mark", StatusType.DEBUFF) {

        @Override
        public boolean onAbilityDeath(AbilityDeathEvent event) {
            // When the applier lands the killing blow, the cooldown named "Hunter's Mark" is
            // updated by -100 for that player. Kills by anyone else change nothing.
            if (mApplier != null && mApplier.getUniqueId().equals(event.getDamager().getUniqueId())) {
                if (mApplier instanceof Player) {
                    Player player = (Player) mApplier;
                    mPlugin.mCooldowns.updateCooldown(player, "Hunter's Mark", -100);
                }
            }
            return true;
        }

        @Override
        public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
            // A marked target takes extra stats from whoever hits it. The applier adds 30 at level
            // 1 or higher, or 15 at level 0, plus 0.08 crit chance at level 3 or higher. Any other
            // attacker adds 5.
            if (mApplier != null && mApplier.getUniqueId().equals(event.getPlayer().getUniqueId())) {
                double extraStats = mLevel >= 1 ? 30 : 15;
                event.setExtraStats(event.getExtraStats() + extraStats);
                if (mLevel >= 3) {
                    event.setCritChance(event.getCritChance() + 0.08);
                }
            } else {
                event.setExtraStats(event.getExtraStats() + 5);
            }

            return true;
        }

        @Override
        public void onApply() {
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(215, 0, 0), 1.4F), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

        }
    }),

    /**
     * Applies a flat -15 movement speed with water-wake particles. As with the other null-checked
     * constants, nothing happens when the entity has no EntityData.
     */
    WAVE_SLASH_SLOWNESS(new TemporaryStatus(Core.getInstance(), null, "Wave Slash", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.MOVEMENT_SPEED, -15);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.WATER_WAKE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075F, 4, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.MOVEMENT_SPEED, -15);
            }

        }
    }),

    /**
     * Lowers the RESISTANCE_RAW stat by 20 instead of RESISTANCE, with water-splash particles.
     */
    SWAYING_SEA_RESISTANCE(new TemporaryStatus(Core.getInstance(), null, "Sea Erosion", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.RESISTANCE_RAW, -20);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.WATER_SPLASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075F, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.RESISTANCE_RAW, -20);
            }
        }
    }),

    TWILIGHT_SPEED(new TemporaryStatus(Core.getInstance(), null, "Twilight Speed") {

        @Override
        public void onApply() {
            // Adds 25 attack speed, plus melee power equal to 20% of the current ability power,
            // truncated to int. For example, 57 ability power gives 11.4, which becomes 11.
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.ATTACK_SPEED, 25);
                abilityPower = (int) (data.getStat(Stat.ABILITY_POWER) * 0.2);
                data.addExtraStat(Stat.MELEE_POWER, abilityPower);
            }
        }

        // Stores the amount granted in onApply, so expiry removes exactly that value even if
        // ability power has changed since then. It stays 0 when the entity had no EntityData.
        int abilityPower = 0;

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.REVERSE_PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);

        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.ATTACK_SPEED, 25);
                data.removeExtraStat(Stat.MELEE_POWER, abilityPower);
            }
        }
    }),

    /**
     * Adds 15 ability damage to any entity with EntityData, with 1 smoke particle per tick.
     */
    ASSAULT_DAMAGE(new TemporaryStatus(Core.getInstance(), null, "Ability Assault") {
        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.ABILITY_DAMAGE, 15);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 1, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.ABILITY_DAMAGE, 15);
            }
        }
    }),

    SPRINT_DASH(new TemporaryStatus(Core.getInstance(), null, "Sprint Dash") {

        // A running balance of walk speed that this status still owes back, starting at 80. The
        // total removed always equals the 80 that onApply added.
        double amount = 80;

        @Override
        public void onApply() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.WALK_SPEED, amount);
                ParticleEffect.CLOUD.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15f, 18, mEntity.getLocation().add(0, 1, 0), 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15f, 30, mEntity.getLocation().add(0, 1, 0), 40);
                mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1.5f);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.WHITE_ASH.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 15, mEntity.getLocation().add(0, 1, 0), 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.1f, 5, mEntity.getLocation().add(0, 1, 0), 40);

            // Each tick takes 3 walk speed back and lowers the balance by 3. After 10 ticks, 30
            // has been removed and onExpire removes the remaining 50. Both steps are skipped
            // together when the entity has no EntityData.
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            double loss = 3;
            if (data != null) {
                data.removeExtraStat(Stat.WALK_SPEED, loss);
                amount -= loss;
            }

            // A player holder who stops sprinting ends the status at once, which hands the rest of
            // the balance to onExpire. Non-player holders run until their timer ends.
            if (mEntity instanceof Player) {
                Player player = (Player) mEntity;
                if (!player.isSprinting()) {
                    cancel();
                }
            }
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.WALK_SPEED, amount);
            }
        }
    }),

    VELENO_POSION(new TemporaryStatus(Core.getInstance(), null, "Veleno's Poison", StatusType.DEBUFF) {

        // Tracks the total armor taken away so far as a negative number, which onExpire hands to
        // removeExtraStat.
        double amount = 0;

        @Override
        public void onApply() {
            World world = mEntity.getWorld();

            world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0f, 0.75f);
            world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1.0f, 0.7f);
        }

        @Override
        public void onTick(int tick) {
            // On each multiple of 20, with an applier present, 15 damage is dealt in the second
            // amount argument. It comes from the applier's EntityData when one exists, after
            // MetadataUtils.checkOnceThisTick is called on the target with the key
            // "MobAbilityMetakey". Without applier data, EntityData.unspecificDamage is used
            // instead.
            if (tick % 20 == 0 && mApplier != null) {
                EntityData data = mPlugin.mEntityManager.getEntityData(mApplier);
                if (data != null) {
                    MetadataUtils.checkOnceThisTick(mPlugin, mEntity, "MobAbilityMetakey");
                    data.damage(mEntity, 0, 15, false);
                } else {
                    EntityData.unspecificDamage(mPlugin, mEntity, 0, 15, false, false, 0);
                }

                // The balance drops by 5 on every pulse, while the target loses 5 ARMOR_RAW. After
                // three pulses, amount is -15, and onExpire's removal of -15 undoes the three -5
                // additions.
                amount -= 5;

                ParticleEffect.FALLING_DUST.display(mEntity, new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), 0.4F, 0.4F, 0.4F, 0.05f, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);
                ParticleEffect.SPELL_MOB.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);

                // The variable data is reused here for the target's own EntityData. The armor loss
                // skips targets without data, but the balance has already been lowered.
                data = mPlugin.mEntityManager.getEntityData(mEntity);
                if (data != null) {
                    data.addExtraStat(Stat.ARMOR_RAW, -5);
                }
            }
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.ARMOR_RAW, amount);
            }
        }
    }),

    /**
     * Has the same pulse, armor erosion and balance bookkeeping as VELENO_POSION, with its own
     * display name.
     */
    VELENO_PLAGUE(new TemporaryStatus(Core.getInstance(), null, "Veleno's Plague", StatusType.DEBUFF) {

        double amount = 0;

        @Override
        public void onApply() {
            World world = mEntity.getWorld();

            world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0f, 0.75f);
            world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1.0f, 0.7f);
        }

        @Override
        public void onTick(int tick) {
            if (tick % 20 == 0 && mApplier != null) {
                EntityData data = mPlugin.mEntityManager.getEntityData(mApplier);
                if (data != null) {
                    MetadataUtils.checkOnceThisTick(mPlugin, mEntity, "MobAbilityMetakey");
                    data.damage(mEntity, 0, 15, false);
                } else {
                    EntityData.unspecificDamage(mPlugin, mEntity, 0, 15, false, false, 0);
                }

                amount -= 5;

                ParticleEffect.FALLING_DUST.display(mEntity, new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), 0.4F, 0.4F, 0.4F, 0.05f, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);
                ParticleEffect.SPELL_MOB.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 12, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0), 40);

                data = mPlugin.mEntityManager.getEntityData(mEntity);
                if (data != null) {
                    data.addExtraStat(Stat.ARMOR_RAW, -5);
                }
            }
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.ARMOR_RAW, amount);
            }
        }
    }),

    /**
     * A curse that plays three sounds on apply and applies -75 armor, -75 resistance and +30
     * threat generation. All three are undone with the same signed values on expiry.
     */
    DEBILITATION_SPLUTTER_POISON(new TemporaryStatus(Core.getInstance(), null, "Veleno's Debilitation", StatusType.CURSE) {
        @Override
        public void onApply() {
            World world = mEntity.getWorld();

            world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0f, 0.75f);
            world.playSound(mEntity.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1.0f, 0.7f);
            world.playSound(mEntity.getLocation(), Sound.BLOCK_ANVIL_PLACE, 1f, 2f);

            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.ARMOR, -75.0);
                data.addExtraStat(Stat.RESISTANCE, -75.0);
                data.addExtraStat(Stat.THREAT_GENERATION, 30.0);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), 0.4F, 0.4F, 0.4F, 0.1f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.ARMOR, -75.0);
                data.removeExtraStat(Stat.RESISTANCE, -75.0);
                data.removeExtraStat(Stat.THREAT_GENERATION, 30.0);
            }

        }

    }),

    /**
     * A CC-typed status with no stat changes and no visuals. It is distinguished only by its type
     * and timer.
     */
    COCOON_LOCKED(new TemporaryStatus(Core.getInstance(), null, "Cocooned", StatusType.CC) {
        @Override
        public void onApply() {
            World world = mEntity.getWorld();
        }

        @Override
        public void onTick(int tick) {

        }

        @Override
        public void onExpire() {

        }
    }),

    /**
     * Applies a flat -30 movement speed with cobweb crack particles. Both stat calls are skipped
     * when the entity has no EntityData.
     */
    WEB_SPRAY_SLOW(new TemporaryStatus(Core.getInstance(), null, "Webbed", StatusType.DEBUFF) {
        @Override
        public void onApply() {
            World world = mEntity.getWorld();

            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.addExtraStat(Stat.MOVEMENT_SPEED, -30.0);
            }
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4F, 0.4F, 0.4F, 0.1f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data != null) {
                data.removeExtraStat(Stat.MOVEMENT_SPEED, -30.0);
            }
        }
    }),

    VISCERI_BLEED(new TemporaryStatus(Core.getInstance(), null, "Visceri's Fangs", StatusType.WOUND) {
        @Override
        public boolean onHeal(EntityHealEvent event) {
            // Passes only 20% of each heal, and the product goes to setAmount without an int cast,
            // so fractions remain: 15 becomes 3.0 and 7 becomes 1.4.
            event.setAmount(event.getAmount() * 0.2);
            return true;
        }

        @Override
        public void onApply() {
            // Utils.runPlayer receives the holder and a callback that sends a player a chat line.
            // translateAlternateColorCodes turns the &-prefixed codes into colors first.
            Utils.runPlayer(mEntity, player -> {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c-80% Healing Received for 10 seconds&4]"));
            });
        }

        @Override
        public void onTick(int tick) {
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4F, 0.4F, 0.4F, 0.1f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        }

        @Override
        public void onExpire() {

        }
    });

    /**
     * The prototype built for this constant. It is never handed out directly; getStatus clones it.
     */
    private final TemporaryStatus mStatus;

    TemporaryStatuses(TemporaryStatus status) {
        mStatus = status;
    }

    /**
     * Returns a new clone of the prototype, linked back to this constant through mLinkedStatus.
     * Callers set mEntity, mLevel and mTime on the clone, so the prototype shared by all callers
     * is left untouched.
     */
    public TemporaryStatus getStatus() {
        TemporaryStatus status = mStatus.clone();
        status.mLinkedStatus = this;
        // The prototype keeps the Core running when the enum was first used; copies get the current one.
        status.mPlugin = Core.getInstance();
        return status;
    }
}
