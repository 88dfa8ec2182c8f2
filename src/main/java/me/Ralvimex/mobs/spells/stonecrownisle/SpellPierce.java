/*
 * Gives a boss a forward thrust that hits targets along a straight line. The channel stores the
 * creature's target at its start and fixes the aim at tick 21. On finish it calls pierce, which
 * pushes the boss forward and walks a point about 5 blocks along the aim within that single call.
 * At each step it damages and knocks back any new entity near the point. The first entity struck
 * takes a 1.35 multiplier plus extra effects, and later ones take 0.5. canRun allows the spell
 * only when the target is closer than 4 blocks.
 */
package me.Ralvimex.mobs.spells.stonecrownisle;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class SpellPierce extends Spell {

    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;

    public SpellPierce(Core plugin, LivingEntity boss, EntityData data) {
        mId = "sword_pierce";
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        mName = "Pierce";
        mChannelTime = 25;
    }

    public void pierce(Vector dir) {

        World w = mBoss.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 12, mBoss.getLocation(), 40);
        ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 50, mBoss.getLocation(), 40);
        w.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
        w.playSound(mBoss.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);

        Location loc = mBoss.getLocation().add(0, 1.1, 0);
        // The vertical part is replaced by 0.28 before normalizing to length 0.65. An aim of (1,
        // 0, 0) becomes (1, 0.28, 0), about (0.963, 0.270, 0) after normalizing, and about (0.626,
        // 0.175, 0) after scaling.
        Vector vel = dir.clone().setY(0.28).normalize().multiply(0.65);
        mBoss.setVelocity(vel);

        double penetration = 0.2;
        boolean cancel = false;

        double range = 5;
        List<LivingEntity> hit = new ArrayList<>();
        // Step along the direction in thirds of a block
        for (int i = 0; i < range * 3; i++) {
            loc.add(dir.clone().multiply(0.3333));

            ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.15f, 0.15f, 0.15f, 0.1f, 1, loc, 40);
            ParticleEffect.CRIT.display(mBoss, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
            ParticleEffect.CRIT.display(mBoss, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
            ParticleEffect.FLAME.display(mBoss, 0.15f, 0.15f, 0.15f, 0.05f, 1, loc, 40);


            // With range 5 this holds for steps 12 to 14, so the sweep particles mark only the
            // last block of the thrust.
            if (i >= (range - 1) * 3) {
                ParticleEffect.SWEEP_ATTACK.display(mBoss, 0.15f, 0.15f, 0.15f, 0f, 1, loc, 40);
            }

            // The search box reaches 0.5 blocks on each side of the current point.
            for (final Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                // The hit list spans every step, so an entity caught by several overlapping boxes
                // is struck only once.
                if (!hit.contains(e) && Utils.canBeDamaged(mBoss, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    // An empty list means this is the first victim of the thrust, which gets the
                    // 1.35 multiplier, crit particles and hit sounds.
                    if (hit.size() <= 0) {
                        DamageInfo info = new DamageInfo().target(entity).multipliers(new double[]{1.35, 0});
                        info.penetration = penetration;
                        mData.abilityDamage(info);
                        ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 35, loc, 40);
                        ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.2f, 20, loc, 40);
                        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
                        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
                    } else {
                        DamageInfo info = new DamageInfo().target(entity).multipliers(new double[]{0.5, 0});
                        info.penetration = penetration;
                        mData.abilityDamage(info);
                    }
                    // Knockback follows the lunge: (0.626, 0.175, 0) times 1.75 plus 0.15 up gives
                    // roughly (1.095, 0.457, 0).
                    Utils.setVelocity(entity, vel.clone().multiply(1.75).add(new Vector(0, 0.15, 0)));
                    hit.add(entity);
                }
            }

            if (cancel)
                break;
        }
    }

    @Override
    public void run() {

    }

    private LivingEntity mTarget = null;
    private Vector mDir = null;

    @Override
    protected void onChannelStart() {
        World w = mBoss.getWorld();
        w.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2f, 0.75f);
        w.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2f, 0.75f);
        // The slowness lasts 30 ticks at amplifier 1, which covers the 25-tick channel.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
        Creature c = (Creature) mBoss;
        mTarget = c.getTarget();
    }

    @Override
    protected void onChannelTick(int time) {
        // The aim is fixed once, at tick 21, and is used unchanged by pierce.
        if (time == 21)
            mDir = Utils.getDirectionTo(mTarget.getLocation(), mBoss.getLocation());
    }

    @Override
    protected void onChannelFinish() {
        pierce(mDir);
    }

    @Override
    public int cooldownTicks() {
        return 120;
    }

    @Override
    public boolean canRun() {
        Creature c = (Creature) mBoss;
        LivingEntity target = c.getTarget();
        if (target != null) {
            // The thrust is for close range only: the target must be strictly under 4 blocks away,
            // and without a target the spell never runs.
            return target.getLocation().distance(mBoss.getLocation()) < 4;
        } else {
            return false;
        }
    }


}
