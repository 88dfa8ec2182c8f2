/*
 * Base class for a timed effect on a living entity, with hooks that subclasses override and that
 * stay empty or return a fixed value here. run calls onApply, registers the effect with the status
 * manager and starts a timer. Each tick the timer calls onTick with the remaining time, decrements
 * mTime, and expires the effect when time runs out or the entity is dead or invalid. cancel undoes
 * this: it stops the timer, unregisters the effect, removes it from the entity's data, refreshes
 * player absorption and calls onExpire.
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.player.PlayerData;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class TemporaryStatus implements Cloneable {
	
	public LivingEntity mEntity;
	public LivingEntity mApplier;
	
	public String mStatusName;
	public TemporaryStatuses mLinkedStatus;
	public StatusType mType;
	
	private BukkitRunnable mRunnable;
	public boolean mStackable;
	/**
	 * Remaining time, counted down once per timer run; the default of 20 gives 20 runs.
	 */
	public int mTime = 20;
	public int mLevel = 1;
	
	public double mAbsorption = 0;
	
	public boolean mStun = false;
	
	public Core mPlugin;
	
	public TemporaryStatus(Core plugin, LivingEntity entity, String name, boolean stackable, StatusType type) {
		this.mPlugin = plugin;
		this.mEntity = entity;
		this.mStatusName = name;
		this.mType = type;
		this.mStackable = stackable;
	}
	
	public TemporaryStatus(Core plugin, LivingEntity entity, String name, StatusType type) {
		this(plugin, entity, name, true, type);
	}
	
	public TemporaryStatus(Core plugin, LivingEntity entity, String name) {
		this(plugin, entity, name, StatusType.BUFF);
	}
	
	public TemporaryStatus(Core plugin, LivingEntity entity, String name, boolean stackable) {
		this(plugin, entity, name, stackable, StatusType.BUFF);
	}
	
	public void onApply() {
		
	}
	
	public void onTick(int ticks) {
		
	}
	
	public void onExpire() {
		
	}
	
	public void onAbsorptionExpire() {
		
	}
	
	/**
	 * Unlike the other boolean hooks, this one defaults to false.
	 */
	public boolean onAbilityRecast() {
		return false;
	}
	
	public boolean onAbilityCast(AbilityCastEvent event) {
		return true;
	}
	
	public boolean onBowShoot(EntityShootBowEvent event) {
		return true;
	}
	
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		return true;
	}
	
	public boolean onInteract(PlayerInteractEvent event) {
		return true;
	}
	
	public boolean onAnimate(PlayerAnimationEvent event) {
		return true;
	}
	
	public void onCalculateStats(CalculateStatsEvent event) {
		
	}
	
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		return true;
	}
	
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		return true;
	}
	
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		return true;
	}
	
	public boolean onDamaged(EntityDamageByEntityEvent event) {
		return true;
	}
	
	public boolean onDamage(EntityDamageByEntityEvent event) {
		return true;
	}
	
	public boolean onHeal(EntityHealEvent event) {
		return true;
	}
	
	public boolean onAbilityDeath(AbilityDeathEvent event) {
		return true;
	}
	
	public String getStatusName() {
		return mStatusName;
	}
	
	public void run() {
		// Without an entity, nothing starts and the effect is never registered.
		if (this.mEntity == null) return;
		onApply();
		this.mRunnable = new BukkitRunnable() {
			@Override
			public void run() {
				// onTick sees the value before the decrement. A start of 20 yields onTick(20)
				// through onTick(1), then expires at 0.
				onTick(mTime);
				mTime--;
				if (mEntity == null || mEntity.isDead() || !mEntity.isValid()) expire();
				else if (mTime <= 0) expire();
			}
		};
		// No initial delay and a period of one tick.
		mRunnable.runTaskTimer(this.mPlugin, 0, 1);
		if (this.mEntity != null) {
			EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
			// Only a player's absorption is refreshed, and only when this effect carries
			// absorption.
			if (this.mAbsorption > 0 && data instanceof PlayerData) {
				PlayerData pData = (PlayerData) data;
				pData.updateAbsorptionPercentage();
			}
		}
		this.mPlugin.mStatusManager.registerEffect(this);
	}
	
	public void cancel() {
		// The null check makes repeat calls, and calls before run, do nothing, because mRunnable
		// is cleared at the end.
		if (this.mRunnable != null) {
			this.mRunnable.cancel();
			this.mPlugin.mStatusManager.removeEffect(this);
			if (this.mEntity != null) {
				EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
				// A dead mob's data is already gone.
				if (data != null)
					data.mStatuses.remove(this);
				if (this.mAbsorption > 0 && data instanceof PlayerData) {
					PlayerData pData = (PlayerData) data;
					pData.updateAbsorptionPercentage();
				}
			}
			// onExpire runs after the effect is detached from the manager and from the entity
			// data.
			onExpire();
			this.mRunnable = null;
			// An mTime of 0 marks the effect finished for readers such as the sidebar, which skips
			// statuses with no time left.
			this.mTime = 0;
		}
	}
	
	private void expire() {
		cancel();
	}
	
	@Override
	public TemporaryStatus clone() {
		try {
			// The copy is shallow and shares entity, applier and plugin. Dropping the runnable
			// lets the copy be run with its own timer without touching the original's.
			TemporaryStatus status = (TemporaryStatus) super.clone();
			if (status.mRunnable != null) {
				status.mRunnable = null;
			}
			return status;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public JsonObject getAsJsonObject() {
		// Only statuses linked to a TemporaryStatuses value are turned into JSON; others give
		// null.
		if (this.mLinkedStatus != null) {
			JsonObject json = new JsonObject();
			
			json.addProperty("status", this.mLinkedStatus.toString());
			json.addProperty("duration", this.mTime);
			// Optional fields are written only when they differ from their defaults. The duration
			// always holds the current remaining time.
			if (this.mLevel > 1) json.addProperty("level", this.mLevel);
			if (this.mAbsorption > 0) json.addProperty("absorption", this.mAbsorption);
			if (this.mStun) json.addProperty("stun", true);
			
			return json;
		}
		return null;
	}
}
