// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftHumanEntity): a human's inventory, open window,
// game mode, item cooldowns and known recipes; only the members this plug-in calls.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_16_R2.EntityHuman;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.craftbukkit.v1_16_R2.block.CraftChest;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryMerchant;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public abstract class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final CraftInventoryPlayer mInventory;
    private final CraftInventoryView mDefaultView;
    private final Map<Material, Integer> mCooldownEnds = new HashMap<>();
    private final Set<NamespacedKey> mDiscoveredRecipes = new LinkedHashSet<>();
    private CraftInventoryView mOpenView;
    private GameMode mGameMode = GameMode.SURVIVAL;
    private boolean mHandRaised;
    private boolean mSleeping;

    protected CraftHumanEntity(CraftServer server, EntityHuman entity) {
        super(server, entity, EntityType.PLAYER);
        mInventory = new CraftInventoryPlayer(this);
        mDefaultView = new CraftInventoryView(this, new CraftInventoryCustom(this, InventoryType.CRAFTING, "Crafting"), mInventory);
    }

    @Override
    public EntityHuman getHandle() {
        return (EntityHuman) entity;
    }

    @Override
    public String getName() {
        return getHandle().getProfile().getName();
    }

    @Override
    public PlayerInventory getInventory() { return mInventory; }

    @Override
    public InventoryView getOpenInventory() { return mOpenView != null ? mOpenView : mDefaultView; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        return open(new CraftInventoryView(this, inventory, mInventory));
    }

    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        return open(new CraftInventoryView(this, new CraftInventoryMerchant(merchant), mInventory));
    }

    /** Closes the open window, then opens the view unless an InventoryOpenEvent listener cancels it. */
    protected InventoryView open(CraftInventoryView view) {
        closeInventory();
        if (view.getTopInventory().getHolder() instanceof CraftChest) {
            ((CraftChest) view.getTopInventory().getHolder()).unpackLoot();
        }
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        mOpenView = view;
        if (view.getTopInventory() instanceof CraftInventory) {
            ((CraftInventory) view.getTopInventory()).onOpen(this);
        }
        return view;
    }

    /** Fires InventoryCloseEvent for the open window, then puts the cursor item back into the inventory. */
    @Override
    public void closeInventory() {
        CraftInventoryView view = mOpenView;
        if (view == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (mOpenView == view) {
            mOpenView = null;
        }
        if (view.getTopInventory() instanceof CraftInventory) {
            ((CraftInventory) view.getTopInventory()).onClose(this);
        }
        ItemStack cursor = view.getCursor();
        if (!cursor.getType().isAir()) {
            view.setCursor(null);
            for (ItemStack left : mInventory.addItem(cursor).values()) {
                getWorld().dropItemNaturally(getLocation(), left);
            }
        }
    }

    @Override
    public GameMode getGameMode() { return mGameMode; }

    /**
     * Sets the mode without any event. On a CraftBukkit server, changing a player's mode fires
     * PlayerGameModeChangeEvent, and a listener can cancel it.
     */
    @Override
    public void setGameMode(GameMode mode) { mGameMode = mode; }

    public boolean isCreativeOrSpectator() {
        return mGameMode == GameMode.CREATIVE || mGameMode == GameMode.SPECTATOR;
    }

    @Override
    public boolean hasCooldown(Material material) { return getCooldown(material) > 0; }

    @Override
    public int getCooldown(Material material) {
        Integer end = mCooldownEnds.get(material);
        return end == null ? 0 : Math.max(0, end - server.getCurrentTick());
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        mCooldownEnds.put(material, server.getCurrentTick() + ticks);
    }

    @Override
    public boolean isHandRaised() { return mHandRaised; }

    /** Stand-in only: the player starts or stops using the item in hand (drawing a bow, raising a shield). */
    public void setHandRaised(boolean raised) { mHandRaised = raised; }

    /** Lies down at the location (a bed's, or anywhere when forced). */
    @Override
    public boolean sleep(Location location, boolean force) {
        // Only the block type is checked here. CraftBukkit's sleep, unless forced, also applies
        // the vanilla bed rules: it must be night or a thunderstorm, no monsters may be near and
        // the bed must be within reach.
        if (!force && !location.getBlock().getType().name().endsWith("_BED")) {
            return false;
        }
        teleport(location);
        mSleeping = true;
        return true;
    }

    @Override
    public void wakeup(boolean setSpawnLocation) {
        if (!mSleeping) {
            throw new IllegalStateException("Cannot wakeup if not sleeping");
        }
        mSleeping = false;
    }

    @Override
    public int discoverRecipes(Collection<NamespacedKey> recipes) {
        int added = 0;
        for (NamespacedKey key : recipes) {
            added += mDiscoveredRecipes.add(key) ? 1 : 0;
        }
        return added;
    }

    @Override
    public int undiscoverRecipes(Collection<NamespacedKey> recipes) {
        int removed = 0;
        for (NamespacedKey key : recipes) {
            removed += mDiscoveredRecipes.remove(key) ? 1 : 0;
        }
        return removed;
    }

    @Override
    public Set<NamespacedKey> getDiscoveredRecipes() { return new LinkedHashSet<>(mDiscoveredRecipes); }
}
