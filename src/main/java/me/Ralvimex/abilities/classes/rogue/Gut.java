/*
 * Implements a short-range rogue stab. It sweeps forward from chest height, hits the first
 * damageable entity, and starts or refreshes a bleed whose amount is computed once from the
 * caster's stats at the moment of the hit. cast draws the swing effects and walks nine
 * one-third-block samples. On a hit it deals direct physical damage, computes a bleed value
 * through generateDamage, applies or updates GUT_BLEED through the status manager, and may refund
 * mana. The upgrade level sets the bleed length, the refund rule and the bleed multiplier.
 */
package me.Ralvimex.abilities.classes.rogue;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Gut extends Ability {
    public Gut(Core plugin, Player player) {
        super(plugin, player);

        mId = "Gut";
        mName = "Gut";
        mShortName = "GUT";
        mClass = ClassType.ROGUE;
        mManaCost = 6;
        mCooldown = 3*20;
        mCastable = true;
        mDescription = "Pierces the target in front of you within 3 blocks and cuts open a wound in them, inflicting 110% physical damage and applying a Bleed Effect that deals 35% physical damage every 2 seconds for 6 seconds. If the target already has this Bleed, it is refreshed.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        World world = player.getWorld();
        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.15F, 12, player.getLocation(), 40.0);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75F, 50, player.getLocation(), 40.0);
        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25F);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.35F);

        Location loc = player.getLocation().add(0, 1.1, 0);
        Vector dir = loc.getDirection().normalize();
        // The bleed lasts 120 ticks (6 s), or 160 ticks (8 s) from level 1.
        int time = mUpgradeLevel >= 1 ? 20*8 : 20*6;

        boolean cancel = false;
        List<LivingEntity> hit = new ArrayList<>();
        double range = 3;
        // range*3 samples of a third of a block each cover three blocks: 9 samples for a range of
        // 3.
        for(int i = 0; i < range*3; i++) {
            loc.add(dir.clone().multiply(0.3333));

            ParticleEffect.SMOKE_NORMAL.display(player, 0.15F, 0.15F, 0.15F, 0.125F, 4, loc, 40.0);
            ParticleEffect.CRIT.display(player, 0.2F, 0.2F, 0.2F, 0.15F, 5, loc, 40.0);
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1), 0.15F, 0.15F, 0.15F, 0.1F, 5, loc, 40.0);

            for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if(hit.contains(e)) continue;
                if(Utils.canBeDamaged(player, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    boolean refund = false;
                    // From level 2 the mana refund is kept only if the target carries no WOUND
                    // status. The scan runs before the direct hit and before this cast's bleed is
                    // applied, so this hit's own effects are not counted.
                    if(mUpgradeLevel >= 2) {
                        refund = true;
                        for(TemporaryStatus status : mPlugin.mStatusManager.getStatuses(entity)) {
                            if(status.mType == StatusType.WOUND) {
                                refund = false;
                                break;
                            }
                        }
                    }

                    // The direct hit uses a 1.10 multiplier.
                    data.physicalDamage(weapon, 1.10, entity, 2, 0.02, this);

                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75F, 45, loc, 40.0);
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2F, 20, loc, 40.0);
                    loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85F);
                    loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15F);

                    // This DamageInfo prices the bleed. The multiplier is 0.35, or 0.45 from level
                    // 3, with the caster's ability damage stat added. resultingPhysicalDamage
                    // becomes the bleed's stored level.
                    DamageInfo info = new DamageInfo();
                    info.weapon = weapon;
                    info.entity = entity;
                    info.multipliers = new double[] {mUpgradeLevel >= 3 ? 0.45 : 0.35, 0};
                    info.extraStats = data.getStat(Stat.ABILITY_DAMAGE);
                    info.ability = this;
                    data.generateDamage(info);
                    int damage = info.resultingPhysicalDamage;

                    EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                    // The bleed is applied only to entities the entity manager returns data for.
                    // Other targets still take the direct hit.
                    if(eData != null) {
                        TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.GUT_BLEED);
                        // On a refresh the timer resets and the larger level is kept, so a weaker
                        // hit never lowers an existing bleed. For example, a stored 40 with a new
                        // 30 stays at 40, while a new 55 raises it to 55. onApply is called on the
                        // existing status instead of run().
                        if(status != null) {
                            status.mTime = time;
                            if(damage > status.mLevel) status.mLevel = damage;
                            status.onApply();
                        }
                        else {
                            // For a new bleed, the level, duration, applier and target are all set
                            // before run() is called.
                            status = eData.addTemporaryStatus(TemporaryStatuses.GUT_BLEED);
                            status.mLevel = damage;
                            status.mTime = time;
                            status.mApplier = mPlayer;
                            status.mEntity = entity;
                            status.run();
                        }
                    }

                    // The refund of 3 mana comes after the hit. Setting cancel then ends the outer
                    // walk, so only one entity is struck per cast.
                    if(refund) data.updateMana(3);
                    cancel = true;
                    break;
                }
            }
            if(cancel) break;
        }
        // The sweep burst appears at the last sample point, which is either where the hit landed
        // or three blocks out.
        ParticleEffect.SWEEP_ATTACK.display(player, 0.25F, 0.25F, 0.25F, 0, 3, loc, 40.0);

        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The entry texts match the checks in cast: longer bleed at level 1, mana refund at level
        // 2 and the 0.45 bleed multiplier at level 3.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Gut's bleed effect now lasts for 8 seconds.", 1);
        upgrades.addUpgrade("Hitting an enemy that does not currently have a bleed effect on them refunds 3 mana.", 2);
        upgrades.addUpgrade("Increase the bleed damage to 45% physical damage every 2 seconds.", 1);
        return upgrades;
    }
}
