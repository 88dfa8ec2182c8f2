/*
 * Plays back a recorded actor as a Citizens player NPC, one frame at a time, placed relative to an
 * origin location. playFrame calls spawnActor when the NPC is missing and the instance is not
 * marked dead. It then teleports the NPC to the frame's offset from the origin and adds up the
 * distance walked to time step sounds. One-time events (swing, hurt, sneak and sleep toggles,
 * effects) fire only when the frame differs from the last one played. Equipment comes from the
 * mCopy player's inventory when set, otherwise from the frame; at spawn, earlier frames are
 * searched for the last recorded equipment. With mViewer set, sounds and effects go to that player
 * alone, and at spawn the entity is handed to the plugin's hider for every other online player.
 */
package me.Ralvimex.actorsystem.actors;

import com.bergerkiller.bukkit.common.wrappers.BlockData;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.libraryaddict.disguise.disguisetypes.Disguise;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.npc.skin.SkinnableEntity;
import net.citizensnpcs.util.NMS;
import net.citizensnpcs.util.PlayerAnimation;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class ActorInstance {

    /**
     * Shared generator used only to vary the pitch of step sounds.
     */
    private static final Random RAND = new Random();

    // Parent actor (do not modify, resource)
    public final Actor mActor;

    // Frames for this instance
    public ActorFrame mFirstFrame;
    /**
     * Keyed by frame number; equipmentFrame walks this map backwards, while playFrame and
     * spawnActor look frames up through mActor.getFrame instead.
     */
    public Map<Integer, ActorFrame> mFrames;

    // The actor's representative in the game world
    public NPC mActorNPC;
    /**
     * Set by spawnActor from the NPC's entity; despawn does not clear it.
     */
    public LivingEntity mActorEntity;
    public Disguise mDisguise;
    /**
     * While true, playFrame no longer respawns a missing NPC.
     */
    public boolean mDead = false;
    /**
     * Both flags start false and are flipped by frames whose matching flag is set, so a frame flag
     * marks a change of state rather than the state itself.
     */
    public boolean mSneaking = false;
    public boolean mSleep = false;

    // Step sound
    public boolean mStepSound;
    /**
     * Distance walked since the last step sound; a sound plays once it reaches 1.5. Starting at
     * 0.75 means the first sound needs only 0.75 more blocks: moving 0.4 per frame gives 1.15,
     * then 1.55, so it sounds on the second frame.
     */
    public double mStepDist = 0.75;

    // Primary use: If this actor is private, what player will be able to see it?
    public Player mViewer = null;
    /**
     * When set, this player's inventory replaces recorded equipment, and its name supplies the
     * skin if the parent actor has mCopyViewer on.
     */
    public Player mCopy = null;

    // The frame whose one-time events were last played
    private ActorFrame mLastFrame = null;

    // Constructor(s)
    public ActorInstance(Actor actor) {
        mActor = actor;

        // Copy frames
        mFirstFrame = mActor.mFirstFrame;
        // New map holding the same ActorFrame objects as the parent, so frames themselves are
        // shared.
        mFrames = new HashMap<>(mActor.mFrames);
    }

    /**
     * Frame numbers below the first frame do nothing at all, not even a spawn.
     */
    public void playFrame(Location origin, int frameNumber) {
        // If the first frame is greater than the frame to play, don't play it
        if (mFirstFrame != null && mFirstFrame.mFrameNumber > frameNumber) {
            return;
        }

        // spawnActor may still return without an NPC (no frame at this number, or chunk not
        // loaded); the check inside the frame branch covers that.
        if ((mActorNPC == null || !mActorNPC.isSpawned()) && !mDead) {
            // Spawn the actor
            spawnActor(origin, frameNumber);
        }

        // A frame number with no recorded frame leaves the actor where it is.
        ActorFrame frame = mActor.getFrame(frameNumber);
        if (frame != null) {
            // Nothing to move if the actor could not be spawned
            if (mActorNPC == null || !mActorNPC.isSpawned()) {
                return;
            }

            // One-time events play only once per recorded frame
            boolean newFrame = frame != mLastFrame;
            // Compared by identity, so calling again with the same frame number moves the actor
            // but does not repeat its events.
            mLastFrame = frame;

            // Move the actor
            LivingEntity actorEntity = (LivingEntity) mActorNPC.getEntity();
            Location loc = getLocation(origin, frame.mPosition);

            // Measured from the entity's current spot before the teleport, so each frame adds the
            // length of that single hop.
            mStepDist += actorEntity.getLocation().distance(loc);

            // Teleport
            actorEntity.teleport(loc);
            NMS.look(actorEntity, loc.getYaw(), loc.getPitch());

            // Play a step sound
            if (mStepDist >= 1.5) {
                // Sampling 0.1 below the feet picks the block being stood on rather than the air
                // block the feet are in.
                Block block = actorEntity.getLocation().subtract(0, 0.1, 0).getBlock();
                // Over air the distance keeps piling up and the sound plays on the first frame
                // that lands on a solid block.
                if (block.getType() != Material.AIR) {
                    mStepDist = 0;

                    // Pitch falls in the range 0.8 up to 1.05.
                    float pitch = 0.8f + (RAND.nextFloat() * 0.25f);
                    BlockData data = BlockData.fromMaterial(block.getType());
                    if (data != null) {
                        if (mViewer != null) {
                            mViewer.playSound(loc, data.getStepSound().getPath(), 0.35f, pitch);
                        } else {
                            loc.getWorld().playSound(loc, data.getStepSound().getPath(), 0.35f, pitch);
                        }
                    }
                }
            }

            // Players use Citizens' packet animation; any other living entity swings through the
            // Bukkit call.
            if (newFrame && frame.mHandSwing) {
                if (actorEntity instanceof Player) {
                    PlayerAnimation.ARM_SWING.play((Player) actorEntity);
                } else {
                    actorEntity.swingMainHand();
                }
            }
            if (newFrame && frame.mHurtEffect) {
                actorEntity.playEffect(EntityEffect.HURT);
            }
            if (newFrame && frame.mSneaking) {
                // The flag flips for any entity type, but only player entities get a visible sneak
                // animation.
                mSneaking = !mSneaking;

                if (actorEntity instanceof Player) {
                    if (mSneaking) {
                        PlayerAnimation.SNEAK.play((Player) actorEntity);
                    } else {
                        PlayerAnimation.STOP_SNEAKING.play((Player) actorEntity);
                    }
                }
            }

            if (newFrame && frame.mSleep) {
                mSleep = !mSleep;
                if (actorEntity instanceof Player) {
                    if (mSleep) {
                        PlayerAnimation.SLEEP.play((Player) actorEntity);
                    } else {
                        PlayerAnimation.STOP_SLEEPING.play((Player) actorEntity);
                    }
                }
            }

            // Update equipment
            equipmentFrame(actorEntity, frame, false);

            // Play effects
            if (newFrame) {
                // Effects fire once per new frame, shown only to mViewer when the actor is
                // private.
                for (ActorEffects effects : frame.mEffects) {
                    if (mViewer != null) {
                        effects.playEffectInstanced(actorEntity, actorEntity.getLocation(), mViewer);
                    } else {
                        effects.playEffect(actorEntity, actorEntity.getLocation());
                    }
                }
            }
        }
    }

    /**
     * Destroys the NPC and drops the reference so playFrame will spawn a fresh one.
     */
    public void despawn() {
        if (mActorNPC != null) {
            mActorNPC.destroy();
            mActorNPC = null;
        }
    }

    /**
     * Acts only on a spawned player entity. A skin name takes priority; with a null name the
     * texture data and signature are stored as a persistent skin.
     */
    public void updateSkin(String skinName, String skinData, String skinSignature) {
        if (mActorNPC != null && mActorNPC.isSpawned() && mActorNPC.getEntity() instanceof Player) {
            SkinnableEntity skinnableEntity = (SkinnableEntity) mActorNPC.getEntity();
            if (skinName != null) {
                skinnableEntity.setSkinName(skinName, true);
            } else {
                skinnableEntity.setSkinPersistent("skin", skinSignature, skinData);
            }
        }
    }

    /**
     * Needs a recorded frame at frameNumber and a loaded chunk at its position, otherwise returns
     * leaving any existing NPC untouched.
     */
    public void spawnActor(Location origin, int frameNumber) {
        ActorFrame frame = mActor.getFrame(frameNumber);
        if (frame == null) {
            return;
        }

        Location loc = getLocation(origin, frame.mPosition);
        // Block coordinates shift right by 4 to chunk coordinates, e.g. x = -17 gives chunk -2.
        if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) return;

        // Remove any previous NPC before creating a new one
        despawn();

        // Spawn with a player
        mActorNPC = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "");
        // The NPC is created with an empty name and its nameplate turned off.
        mActorNPC.data().set("nameplate-visible", false);

        // Spawn NPC
        mActorNPC.spawn(loc);

        // Viewer's skin is used only if the actor asks for it and mCopy is set; otherwise the
        // stored skin if both data and signature exist; otherwise the default skin stays.
        if (mActor.mCopyViewer && mCopy != null) {
            updateSkin(mCopy.getName(), null, null);
        } else if (mActor.mSkinData != null && mActor.mSkinSignature != null) {
            updateSkin(null, mActor.mSkinData, mActor.mSkinSignature);
        }

        mActorEntity = (LivingEntity) mActorNPC.getEntity();

        // A copied player's gear is taken once at spawn; otherwise the frame or the nearest
        // earlier frame with equipment supplies it.
        if (mCopy != null) {
            PlayerInventory inventory = mCopy.getInventory();

            mActorEntity.getEquipment().setBoots(inventory.getBoots());
            mActorEntity.getEquipment().setLeggings(inventory.getLeggings());
            mActorEntity.getEquipment().setChestplate(inventory.getChestplate());
            mActorEntity.getEquipment().setHelmet(inventory.getHelmet());
            mActorEntity.getEquipment().setItemInMainHand(inventory.getItemInMainHand());
            mActorEntity.getEquipment().setItemInOffHand(inventory.getItemInOffHand());
        } else {
            // Set the actor's equipment
            equipmentFrame(mActorEntity, frame, true);
        }

        if (mViewer != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players are compared by UUID, so only the viewer keeps seeing the actor.
                if (!player.getUniqueId().equals(mViewer.getUniqueId())) {
                    mActor.mScene.mPlugin.mHider.hideEntity(player, mActorEntity);
                }
            }
        }
    }

    /**
     * Equipment arrays hold six slots in the order boots, leggings, chestplate, helmet, main hand,
     * off hand.
     */
    public void equipmentFrame(LivingEntity entity, ActorFrame frame, boolean checkPrev) {
        if (frame.mEquipment != null) {
            // The copied player's inventory wins only on frames that record equipment at all.
            if (mCopy != null) {
                PlayerInventory inventory = mCopy.getInventory();

                entity.getEquipment().setBoots(inventory.getBoots());
                entity.getEquipment().setLeggings(inventory.getLeggings());
                entity.getEquipment().setChestplate(inventory.getChestplate());
                entity.getEquipment().setHelmet(inventory.getHelmet());
                entity.getEquipment().setItemInMainHand(inventory.getItemInMainHand());
                entity.getEquipment().setItemInOffHand(inventory.getItemInOffHand());
            } else {
                entity.getEquipment().setBoots(frame.mEquipment[0]);
                entity.getEquipment().setLeggings(frame.mEquipment[1]);
                entity.getEquipment().setChestplate(frame.mEquipment[2]);
                entity.getEquipment().setHelmet(frame.mEquipment[3]);
                entity.getEquipment().setItemInMainHand(frame.mEquipment[4]);
                entity.getEquipment().setItemInOffHand(frame.mEquipment[5]);
            }
        } else if (checkPrev) {
            int frameNum = frame.mFrameNumber;
            for (int i = frameNum; i >= 0; i--) {
                ActorFrame f = mFrames.get(i);
                if (f != null) {
                    if (f.mEquipment != null) {
                        entity.getEquipment().setBoots(f.mEquipment[0]);
                        entity.getEquipment().setLeggings(f.mEquipment[1]);
                        entity.getEquipment().setChestplate(f.mEquipment[2]);
                        entity.getEquipment().setHelmet(f.mEquipment[3]);
                        entity.getEquipment().setItemInMainHand(f.mEquipment[4]);
                        entity.getEquipment().setItemInOffHand(f.mEquipment[5]);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The world comes from the origin and yaw and pitch from the recorded position, e.g. origin
     * (100, 64, 200) plus position (1.5, 0, -2) gives (101.5, 64, 198).
     */
    public Location getLocation(Location origin, Location position) {
        // Create the new location
        Location loc = origin.clone();
        loc.setYaw(position.getYaw());
        loc.setPitch(position.getPitch());

        // Add position
        return loc.add(position.toVector());
    }
}
