// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): only the members this plug-in calls.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView openMerchant(Merchant merchant, boolean force);

    void closeInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean hasCooldown(Material material);

    int getCooldown(Material material);

    void setCooldown(Material material, int ticks);

    boolean isHandRaised();

    boolean sleep(Location location, boolean force);

    void wakeup(boolean setSpawnLocation);

    int discoverRecipes(Collection<NamespacedKey> recipes);

    int undiscoverRecipes(Collection<NamespacedKey> recipes);

    Set<NamespacedKey> getDiscoveredRecipes();
}
