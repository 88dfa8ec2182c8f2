/*
 * Turns server and game events into changes to each player's game state. Each handler gets the
 * player's PlayerData from mPlugin.mPlayerManager, keyed by UUID. That data is created at join and
 * dropped only after the save that begins at quit has finished. Most handlers pass the event on to
 * the player's abilities, temporary statuses or enchantments. Others run the casting mode that
 * swap, sneak, click and drop keys move through, or handle coins, purse drops and custom merchant
 * trades. The rest cover scene preview and recording controls for operators, and zone discovery
 * with its music, while many vanilla behaviours are cancelled outright.
 */
package me.Ralvimex.player;

import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.ModelInstance;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.zones.Zone;
import com.playmonumenta.scriptedquests.zones.ZoneChangeEvent;
import com.playmonumenta.scriptedquests.zones.ZoneInfo;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityFailCause;
import me.Ralvimex.abilities.core.AbilityPalette;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.actorsystem.SceneActive;
import me.Ralvimex.actorsystem.SceneRunnable;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorVelocity;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.ClassLoginEvent;
import me.Ralvimex.events.EntityEnterCombatEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.PlayerExitWorldEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.events.VelocityChangeEvent;
import me.Ralvimex.events.VelocityChangeType;
import me.Ralvimex.items.ConsumableAction;
import me.Ralvimex.items.ItemTier;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.trades.Trade;
import me.Ralvimex.items.trades.TradeEntry;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGMount;
import me.Ralvimex.items.types.RPGUsable;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.npcs.RPGNPC;
import me.Ralvimex.player.music.RPGMusicPack;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.ChatResponse;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.citizensnpcs.api.CitizensAPI;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Item;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.vehicle.VehicleBlockCollisionEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.spigotmc.event.entity.EntityDismountEvent;

/**
 * Outside onHeal, the player teleport handler and the seat branch of onDismount, handlers use
 * getPlayerData's result without a null check. A player therefore needs an entry from onJoin until
 * the save callback in onLeave removes it.
 */
public class PlayerListener implements Listener {
    /**
     * Source of every manager used here: players, scenes, shards, parties, items, trades,
     * entities, statuses, music and login. It is set once in the constructor.
     */
    private final Core mPlugin;

    public PlayerListener(Core plugin) {
        mPlugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Each join starts at the spawn box in adventure mode with default fly and walk speeds.
        // The level and experience bar are reset to zero. Without a spawn box the player stays
        // where he joined.
        if (mPlugin.mSpawnBox != null)
            player.teleport(mPlugin.mSpawnBox);
        player.setGameMode(GameMode.ADVENTURE);

        // initializePlayerData is also what onChat calls. Creating the entry here, before
        // loadData, means later handlers that only call getPlayerData find it for this player.
        PlayerData data = mPlugin.mPlayerManager.initializePlayerData(player);
        player.setLevel(0);
        player.setExp(0);
        player.setFlySpeed(.1f);
        player.setWalkSpeed(.2f);

        // The inventory is cleared after loadData is called, and the name tag is refreshed last.
        data.loadData();
        player.getInventory().clear();
        data.updateNameTag();
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // A pending ChatResponse, stored as player metadata, captures the next chat line instead
        // of broadcasting it. That branch is at the else below.
        if (!player.hasMetadata("ChatResponseMetakey")) {
            PlayerData data = mPlugin.mPlayerManager.initializePlayerData(player);

            // A player without class data cannot chat at all, because the level and class shown in
            // the prefix come from mClassData.
            if (data.mClassData == null) {
                player.sendMessage(ChatColor.RED + "You need to select a class first before you can chat! (/class)");
                event.setCancelled(true);
                return;
            }

            // Hover text for the level tag: the player's name, then on a new line the level and
            // class name.
            Text[] texts = {
                    new Text(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&',
                            "  &7Name: &r" + player.getName()))),
                    new Text(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&',
                            "\n  &6[&eLv. " + data.mClassData.mLevel + "&6] " + Utils.getColor("#66d4ff") + data.mClassData.mClass.getName())))
            };

            String message = event.getMessage();
            // Root component that collects the level tag, the name and the message body in that
            // order.
            TextComponent textComponent = new TextComponent(TextComponent.fromLegacyText(""));
            TextComponent levelComponent = new TextComponent(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&',
                    "&8[&fLv. " + data.mClassData.mLevel + "&8] ")));
            levelComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, texts));
            TextComponent nameComponent = new TextComponent(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&',
                    Utils.getColor("#d4d4d4") + player.getName() + ": ")));

            textComponent.addExtra(levelComponent);
            textComponent.addExtra(nameComponent);

            // Any occurrence of the marker "#item#" turns the message into an item link for the
            // held main-hand item.
            if (message.contains("#item#")) {
                String chat = ChatColor.translateAlternateColorCodes('&', message);
                event.setCancelled(true);
                // The held item and recipients are read inside a task run on the main server
                // thread through runTask, not on the chat thread. If the main hand is empty or air
                // when the task runs, nothing is sent at all.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        ItemStack item = player.getInventory().getItemInMainHand();
                        if (item != null && item.getType() != Material.AIR) {
                            NBTItem nbt = new NBTItem(item);
                            RPGItem rpgItem = Utils.getRPGItem(item);
                            // The lookbehind and lookahead split keeps each marker as its own
                            // token. For example "look #item# now" becomes ["look ", "#item#", "
                            // now"], so the loop below can swap each marker for an item component.
                            String[] split = chat.split("((?<=#item#)|(?=#item#))");
                            TextComponent messageComponent = new TextComponent(TextComponent.fromLegacyText(""));
                            for (String s : split) {
                                if (s.equalsIgnoreCase("#item#")) {

                                    TextComponent component;
                                    // RPG items show their display name in tier colours. Any other
                                    // item gets a grey fallback label, but both kinds carry the
                                    // same SHOW_ITEM hover built from the item's NBT.
                                    if (rpgItem != null) {
                                        ItemTier tier = rpgItem.mTier;
                                        component = new TextComponent(TextComponent.fromLegacyText(
                                                tier.getColor() + "[" + tier.getSubColor() + rpgItem.mDisplayName + tier.getColor() + "]" + ChatColor.RESET));
                                    } else {
                                        component = new TextComponent(TextComponent.fromLegacyText(
                                                ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Tf did you link?" + ChatColor.DARK_GRAY + "]"));
                                    }

                                    // The hover uses the material key, the stack size and the full
                                    // NBT string, so the tooltip shows the real item.
                                    component.setHoverEvent(
                                            new HoverEvent(HoverEvent.Action.SHOW_ITEM,
                                                    new Item(item.getType().getKey().toString(),
                                                            item.getAmount(),
                                                            ItemTag.ofNbt(nbt.toString()))));

                                    messageComponent.addExtra(component);
                                } else {
                                    TextComponent component = new TextComponent(TextComponent.fromLegacyText(s));
                                    messageComponent.addExtra(component);
                                }
                            }
                            textComponent.addExtra(messageComponent);
                            for (Player recipient : event.getRecipients()) {
                                recipient.spigot().sendMessage(textComponent);
                            }
                        }
                    }
                }.runTask(mPlugin);
            } else {
                event.setCancelled(true);

                // "&r" resets formatting so the message text does not inherit colours from the
                // name component before it.
                TextComponent messageComponent = new TextComponent(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', "&r" + message)));
                textComponent.addExtra(messageComponent);

                for (Player recipient : event.getRecipients()) {
                    recipient.spigot().sendMessage(textComponent);
                }
            }
        } else {
            // The response is one-shot. "cancel", in any letter case, aborts it without calling
            // the handler, and the metadata is removed in both cases.
            if (event.getMessage().equalsIgnoreCase("cancel")) {
                player.sendMessage(ChatColor.RED + "Operation cancelled.");
            } else {
                // Only the first metadata value is read, and it must be a ChatResponse or the cast
                // fails.
                ChatResponse response = (ChatResponse) player.getMetadata("ChatResponseMetakey").get(0).value();
                response.onChatResponse(event.getMessage());
            }

            player.removeMetadata("ChatResponseMetakey", Core.getInstance());
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onFoodChange(FoodLevelChangeEvent event) {
        // Hunger never changes for any entity, because every food level change is cancelled.
        event.setCancelled(true);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // The running scene is cancelled and cleared so it does not keep playing for a player who
        // is gone.
        if (data.mSceneActive != null) {
            data.mSceneActive.cancel();
            data.mSceneActive = null;
        }

        Scene scene = mPlugin.mSceneManager.getEditingScene(player);
        // If the player was editing a scene, recording stops and the scene's editor is cleared,
        // which frees the scene for others.
        if (scene != null) {
            if (scene.mRecordingRunnable != null) {
                scene.mRecordingRunnable.cancel();
            }
            mPlugin.mSceneManager.setEditor(null, scene);
        }

        ShardInstance shardInstance = mPlugin.mShardManager.getShard(player);
        if (shardInstance != null) {
            shardInstance.removePlayer(player, true, true);
        }

        // The destination world is null here, which tells listeners the player left the server
        // rather than moving between worlds. The player teleport handler fires the same event with
        // both worlds set.
        PlayerExitWorldEvent exitWorldEvent = new PlayerExitWorldEvent(player, player.getWorld(), null);
        Bukkit.getPluginManager().callEvent(exitWorldEvent);

        // PlayerData stays registered until the save callback runs, and only then are its music
        // destroyed and its entry removed. Handlers that run in between can still find it.
        data.saveData(() -> {
            data.mMusic.destroy();
            mPlugin.mPlayerManager.removePlayerData(player.getUniqueId());
        });

        Party party = mPlugin.mPartyManager.getParty(player);
        if (party != null) {
            // The party is dropped only when no other member is online. For example, in a party of
            // three whose other two members are offline, the whole party is removed from the
            // manager's list.
            boolean removeParty = true;
            for (UUID uuid : party.getPlayerUUIDs()) {
                if (!uuid.equals(player.getUniqueId())) {
                    OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
                    if (offline.isOnline()) {
                        removeParty = false;
                        break;
                    }
                }
            }

            if (removeParty) {
                mPlugin.mPartyManager.getParties().remove(party);
            }
        }
    }

    @EventHandler
    public void onAnimate(PlayerAnimationEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // mBlockNextMainSwing swallows exactly one swing from the abilities and then resets
        // itself. The later steps still run for that swing.
        if (!data.mBlockNextMainSwing) {
            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onAnimate(event);
            }
        } else {
            data.mBlockNextMainSwing = false;
        }

        // While an operator's scene is recording, the swing is stored on their actor as
        // mHandSwung.
        if (player.isOp()) {
            Actor actor = mPlugin.mSceneManager.getActor(player);
            if (actor != null && actor.mScene.mRecordingRunnable != null) {
                actor.mHandSwung = true;
            }
        }

        SceneActive sceneActive = data.mSceneActive;
        if (sceneActive != null) {
            SceneRunnable runnable = sceneActive.mSceneRunnable;
            // In a paused preview a swing advances one frame and returns, so no spell is cast for
            // it. The player interact handler's right-click goes back a frame.
            if (runnable.mPreviewing) {
                if (runnable.mPause) {
                    runnable.nextFrame();
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Moved forward to Frame " + ChatColor.GREEN + "#" + runnable.getFrame());
                    return;
                }
            }
        }

        // In casting mode the swing is the left-click trigger. A failure gives a red warning and
        // an extinguish sound, and success is silent here.
        if (data.mCasting) {
            AbilityPalette palette = data.mPalette;
            AbilityFailCause failCause = palette.castSpell(AbilityTrigger.LEFT_CLICK.getIndex());
            if (failCause != AbilityFailCause.NONE) {
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + failCause.getCauseMessage());
                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1f);
            }
        }
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // While casting, only the first sneak toggle sets mShifted and plays the prime click, if
        // the player's ABILITY_PRIME_SOUND option is on. Later toggles do nothing until mShifted
        // is reset elsewhere.
        if (data.mCasting) {
            if (!data.mShifted) {
                data.mShifted = true;
                if ((boolean) data.mOptions.getOptionValue(RPGOption.ABILITY_PRIME_SOUND)) {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 2, 1.15f);
                }
            }
        } else if (event.isSneaking()) {
            // Sneak-casting starts only on the press, and only with a null mBody, the SNEAK_CAST
            // option enabled and a palette assigned.
            if (data.mBody == null && (boolean) data.mOptions.getOptionValue(RPGOption.SNEAK_CAST) && data.mPalette != null) {
                data.beginCasting(true);
            }
        }

        // Pressing sneak tries to cancel a scene that is playing normally. Previews ignore it,
        // because they use swing, right-click and swap controls instead.
        if (event.isSneaking() && data.mSceneActive != null) {
            SceneActive sceneActive = data.mSceneActive;
            if (!sceneActive.mSceneRunnable.mPreviewing) {
                sceneActive.attemptCancel();
            }
        }

        // With a non-null mBody, every sneak toggle, press or release, opens the death menu.
        if (data.mBody != null) {
            DeathMenu.openDeathMenu(mPlugin, player);
        }
    }

    /**
     * Clicking any of these blocks is cancelled for players not in creative. The boat materials
     * here only matter if they are the clicked block's type.
     */
    private final static List<Material> UNINTERACTABLES = Arrays.asList(
            Material.CRAFTING_TABLE,
            Material.FURNACE,
            Material.BLAST_FURNACE,
            Material.SMOKER,
            Material.CHEST,
            Material.TRAPPED_CHEST,
            Material.ANVIL,
            Material.CHIPPED_ANVIL,
            Material.DAMAGED_ANVIL,
            Material.ENCHANTING_TABLE,
            Material.ENDER_CHEST,
            Material.BARREL,
            Material.GRINDSTONE,
            Material.COMPOSTER,
            Material.REPEATER,
            Material.ACACIA_BOAT,
            Material.OAK_BOAT,
            Material.BIRCH_BOAT,
            Material.DARK_OAK_BOAT,
            Material.JUNGLE_BOAT,
            Material.SPRUCE_BOAT
    );

    /**
     * Holding one of these items while clicking any block cancels the click outside creative.
     * Clicking air with them is not blocked by this check.
     */
    private final static List<Material> UNUSABLES = Arrays.asList(
            Material.ACACIA_BOAT,
            Material.OAK_BOAT,
            Material.BIRCH_BOAT,
            Material.DARK_OAK_BOAT,
            Material.JUNGLE_BOAT,
            Material.SPRUCE_BOAT
    );

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Needs a clicked block, so clicks in the air never reach this cancel.
        if (event.getClickedBlock() != null &&
                (UNINTERACTABLES.contains(event.getClickedBlock().getType()) ||
                        (event.getItem() != null && UNUSABLES.contains(event.getItem().getType())))) {
            if (player.getGameMode() != GameMode.CREATIVE) {
                event.setCancelled(true);
            }
        }

        if (player.isOp()) {
            if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                SceneActive sceneActive = data.mSceneActive;
                if (sceneActive != null) {
                    SceneRunnable runnable = sceneActive.mSceneRunnable;
                    if (runnable.mPreviewing) {
                        // A right click in a paused preview goes back one frame and returns, so no
                        // item use or spell follows.
                        if (runnable.mPause) {
                            runnable.prevFrame();
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Moved backward to Frame " + ChatColor.GREEN + "#" + runnable.getFrame());
                            return;
                        }
                    }
                }
            }
        }

        if (data.mCasting) {
            AbilityPalette palette = data.mPalette;
            // In casting mode only right clicks cast, using the RIGHT_CLICK slot. Left clicks are
            // cast from the arm swing in onAnimate instead.
            if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                AbilityFailCause failCause = palette.castSpell(AbilityTrigger.RIGHT_CLICK.getIndex());
                if (failCause != AbilityFailCause.NONE) {
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + failCause.getCauseMessage());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1f);
                }
            }
        } else {
            ItemStack item = event.getItem();
            // The off-hand item and the abilities are tried only when attemptUse did not consume
            // the click for the main-hand item.
            if (!attemptUse(player, event.getAction(), item)) {
                // mOffHandItem is the off-hand item held in PlayerData rather than in the visible
                // slot. It takes part only on right clicks.
                if (data.mOffHandItem != null &&
                        (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    // The tick guard means only one off-hand action per tick, even when several
                    // interact events arrive in that tick.
                    if (!MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
                        RPGItem rpgItem = Utils.getRPGItem(data.mOffHandItem);
                        if (rpgItem != null) {
                            if (rpgItem instanceof RPGWeapon) {
                                // Off-hand weapons swing unless the main weapon is a bow. Any
                                // listener of PlayerSwingOffhandEvent can cancel the swing, and a
                                // cancelled swing leaves the tick mark unset.
                                if (data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
                                    PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, data.mOffHandItem);
                                    Bukkit.getPluginManager().callEvent(ev);
                                    if (!ev.isCancelled()) {
                                        MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
                                        player.swingOffHand();
                                        data.startOffhandCheck();
                                    }
                                }
                            } else {
                                // Off-hand RPG items that are not weapons go through the same use
                                // logic as the main hand, with the same action.
                                attemptUse(player, event.getAction(), data.mOffHandItem);
                            }
                        }
                    }
                }

                for (Ability ability : data.mAbilities.getAbilities()) {
                    ability.onInteract(event);
                }
            }
        }
    }

    /**
     * Returns true when the item consumed the click. That covers any RPG consumable (instant ones
     * are applied here, others are left alone), any usable, a mount when mount() succeeds, and the
     * character info item on a right click. Air or null returns false.
     */
    private boolean attemptUse(Player player, Action action, ItemStack item) {
        if (item != null && item.getType() != Material.AIR) {
            NBTItem nbt = new NBTItem(item);
            if (nbt.hasKey("ItemJsonNBTTag")) {
                JsonParser parser = new JsonParser();
                // The item's JSON tag is parsed into a fresh RPGItem on every use; the stack
                // itself holds no cached object.
                RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
                if (rpgItem instanceof RPGConsumable) {
                    RPGConsumable consumable = (RPGConsumable) rpgItem;
                    // Only INSTANT consumables are applied here. DRINK consumables still return
                    // true, so the click counts as used and the vanilla consume is handled by
                    // onConsume.
                    if (consumable.getAction() == ConsumableAction.INSTANT) {
                        // applyEffects returning false means a similar consumable is already
                        // active. The player is told, and the stack is left untouched.
                        if (consumable.applyEffects(mPlugin, player)) {
                            // Potion-type items play drink sounds, and anything else plays eating
                            // sounds with a burp.
                            if (item.getItemMeta() instanceof PotionMeta) {
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1.15f);
                                player.getWorld().playSound(player.getLocation(), Sound.ITEM_BOTTLE_FILL, 1f, 1.25f);
                            } else {
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 1.15f);
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, .75f);
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1f, 1f);
                            }
                            // One item is taken from the clicked stack. For example 3 becomes 2,
                            // and the client is resynced.
                            item.setAmount(item.getAmount() - 1);
                            player.updateInventory();
                        } else {
                            player.sendMessage(Utils.getColor("#d44242") + "You already have a consumable similar to this active!");
                        }
                    }
                    return true;
                } else if (rpgItem instanceof RPGUsable) {
                    RPGUsable usable = (RPGUsable) rpgItem;
                    usable.use(item, mPlugin, player);
                    return true;
                } else if (rpgItem instanceof RPGMount) {
                    RPGMount mount = (RPGMount) rpgItem;
                    // A mount passes its own result through, so a failed mount lets the click fall
                    // through to the off-hand and ability handling.
                    return mount.mount(player);
                }
            } else if (nbt.hasKey("CharacterInfoNBTTag")) {
                // The character info item opens its menu only on right clicks. Left clicks on it
                // return false.
                if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                    CharacterMenu.openCharacterMenu(mPlugin, player);
                    return true;
                }
            }
        }
        return false;
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        NBTItem nbt = new NBTItem(item);
        if (nbt.hasKey("ItemJsonNBTTag")) {
            JsonParser parser = new JsonParser();
            RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());

            if (rpgItem instanceof RPGConsumable) {
                RPGConsumable consumable = (RPGConsumable) rpgItem;
                if (consumable.getAction() == ConsumableAction.DRINK) {
                    if (consumable.applyEffects(mPlugin, player)) {
                        // The main-hand stack is set to one less than the consumed stack's count.
                        // For example 5 becomes 4.
                        player.getInventory().getItemInMainHand().setAmount(item.getAmount() - 1);
                        if (item.getItemMeta() instanceof PotionMeta) {
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1.15f);
                            player.getWorld().playSound(player.getLocation(), Sound.ITEM_BOTTLE_FILL, 1f, 1.25f);
                        } else {
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 1.15f);
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, .75f);
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1f, 1f);
                        }

                    } else {
                        player.sendMessage(Utils.getColor("#d44242") + "You already have a consumable similar to this active!");
                    }
                }
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSwapKey(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        event.setCancelled(true);

        if (player.isOp()) {
            Scene scene = mPlugin.mSceneManager.getEditingScene(player);
            if (scene != null) {
                // When an operator is recording, the swap key ends the recording and nothing else
                // happens.
                if (scene.mRecordingRunnable != null) {
                    scene.mRecordingRunnable.cancel();
                    return;
                }
            }
        }

        SceneActive sceneActive = data.mSceneActive;
        if (sceneActive != null) {
            SceneRunnable runnable = sceneActive.mSceneRunnable;
            if (runnable.mPreviewing) {
                // The swap key flips pause on a previewing scene and reports the new state. While
                // paused, the swing and right-click handlers step through frames.
                runnable.mPause = !runnable.mPause;
                if (runnable.mPause) {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Paused the Scene.");
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Now playing the Scene.");
                }
                return;
            }
        }

        // The SWAP_KEY slot is cast only when beginCasting() returns false and a palette is
        // assigned.
        if (!data.beginCasting()) {
            AbilityPalette palette = data.mPalette;
            if (palette != null) {
                AbilityFailCause failCause = palette.castSpell(AbilityTrigger.SWAP_KEY.getIndex());

                if (failCause != AbilityFailCause.NONE) {
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + failCause.getCauseMessage());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1f);
                }
            }
        }
    }

    @EventHandler
    public void onDropKey(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (data.mCasting) {
            AbilityPalette palette = data.mPalette;
            AbilityFailCause failCause = palette.castSpell(AbilityTrigger.DROP_KEY.getIndex());

            if (failCause != AbilityFailCause.NONE) {
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + failCause.getCauseMessage());
                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1f);
            }

            event.setCancelled(true);
        } else {
            ItemStack item = event.getItemDrop().getItemStack();
            if (item != null && item.getType() != Material.AIR) {
                NBTItem nbt = new NBTItem(item);
                // Item-locked stacks name the unlocking command in their message, while
                // inventory-locked stacks simply cannot be dropped. Both cancel the drop,
                // including in creative.
                if (nbt.hasKey("ItemLockNBTTag")) {
                    event.setCancelled(true);
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + "This item is locked! To unlock item, type /itemlock while holding it.");
                } else if (nbt.hasKey("InventoryLockNBTTag")) {
                    event.setCancelled(true);
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + "You cannot drop this item!");
                }
            }

            // Stats are recalculated only after a drop that went through, since that drop may have
            // removed gear.
            if (!event.isCancelled()) {
                data.calculateStats(true);
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Fall damage is cancelled for every entity. EntityDamageByEntityEvent is a subclass, so
        // this handler also sees those events.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Arrow) {
            Arrow arrow = (Arrow) event.getDamager();
            event.setCancelled(true);
            // Arrows with no pierce level are removed on hit, so they do not stick or bounce.
            // Piercing arrows stay in flight.
            if (arrow.getPierceLevel() <= 0) {
                arrow.remove();
            }
        }

        if (event.getDamager() instanceof Projectile) {
            Projectile proj = (Projectile) event.getDamager();
            if (!(proj instanceof Arrow)) {
                event.setCancelled(true);
            }
        }

        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onDamage(event);
            }
        }

        // Citizens NPCs that are Player entities have no PlayerData, so they are skipped.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (!CitizensAPI.getNPCRegistry().isNPC(player)) {
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                for (Ability ability : data.mAbilities.getAbilities()) {
                    ability.onDamaged(event);
                }
                // Absorption is applied after every ability's onDamaged, so it reduces whatever
                // damage the abilities left.
                event.setDamage(data.absorptionReduction(event.getDamage()));
            }
        }
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        // Only players may shoot bows. Mobs' shots are cancelled outright.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onBowShoot(event);
            }
        } else {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onAbilityCast(AbilityCastEvent event) {
        Player player = event.getCaster();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onAbilityCast(event);
        }

        for (TemporaryStatus status : data.mStatuses) {
            status.onAbilityCast(event);
        }

        for (RPGEnchantment enchantment : data.mEnchantments.values()) {
            enchantment.onAbilityCast(event);
        }

        Party party = mPlugin.mPartyManager.getParty(player);
        if (party != null) {
            // The party boards are refreshed one tick later, after this tick's event handling has
            // finished, rather than inside the handler.
            new BukkitRunnable() {
                @Override
                public void run() {
                    party.updateBoards(mPlugin);
                }
            }.runTaskLater(mPlugin, 1);
        }
    }

    @EventHandler
    public void onAbilityCast(ArrowAutoAttackCastEvent event) {
        Player player = event.getCaster();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onBowAutoShoot(event);
        }

        for (TemporaryStatus status : data.mStatuses) {
            status.onAbilityCast(event);
        }

        for (RPGEnchantment enchantment : data.mEnchantments.values()) {
            enchantment.onAbilityCast(event);
        }
    }

    @EventHandler
    public void onAbilityDamage(AbilityDamageEvent event) {
        LivingEntity damagee = event.getDamagee();

        for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(damagee)) {
            status.onAbilityDamaged(event);
        }

        if (damagee instanceof Player) {
            Player player = (Player) damagee;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onAbilityDamaged(event);
            }
        }

        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onAbilityDamage(event);
            }

        }

        EntityData data = mPlugin.mEntityManager.getEntityData(event.getDamager());
        if (data != null) {
            // LIFE_STEAL is a percent, and the total damage is truncated to an int before scaling.
            // For example 15 with 30.7 magical and 12.6 physical gives 43 × 0.15 = 6.45 healing,
            // applied as spell healing to the damager.
            double lifeSteal = data.getStat(Stat.LIFE_STEAL) / 100.0;

            // Damagers with no entity data, or with zero life steal, get no healing.
            if (lifeSteal != 0) {
                int totalDamage = (int) (event.getMagicalDamage() + event.getPhysicalDamage());
                Utils.healEntity(event.getDamager(), (double) totalDamage * lifeSteal, HealType.SPELL);
            }
        }
    }

    @EventHandler
    public void onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onPlayerAbilityDamage(event);
        }

        for (TemporaryStatus status : data.mStatuses) {
            status.onPlayerAbilityDamage(event);
        }
    }

    @EventHandler
    public void onCalculateStats(CalculateStatsEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onCalculateStats(event);
        }
    }

    @EventHandler
    public void onStatedCalculated(StatsCalculatedEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onStatsCalculated(event);
        }

        Party party = mPlugin.mPartyManager.getParty(player);
        if (party != null) {
            party.updateBoards(mPlugin);
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (player.isOp()) {
            Scene scene = mPlugin.mSceneManager.getEditingScene(player);
            if (scene != null) {
                if (scene.mRecordingRunnable != null) {
                    Actor actor = scene.getActor(player);
                    if (actor != null) {
                        // The new slot index picks one of the actor's stored velocities. If one is
                        // set, the player is launched with it and the slot change is cancelled, so
                        // stats stay as they were.
                        ActorVelocity velocity = actor.mVelocity[event.getNewSlot()];
                        if (velocity != null) {
                            velocity.launch(player);
                            event.setCancelled(true);
                            return;
                        }
                    }
                }
            }
        }

        if (data.mCasting) {
            data.mCasting = false;
        }

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onItemHeld(event);
        }

        data.calculateStats(false, true);
        data.resetChargedAttack();
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            org.bukkit.entity.Item item = event.getItem();

            if (item.hasMetadata("ItemDropMetakey")) {
                UUID uuid = (UUID) item.getMetadata("ItemDropMetakey").get(0).value();
                if (!player.getUniqueId().equals(uuid)) {
                    event.setCancelled(true);
                    return;
                }
            }

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // Items that attemptCoinage accepts become coins, and the item entity is removed
            // rather than added to the inventory. Any other pickup resyncs the inventory and
            // recalculates stats.
            if (data.attemptCoinage(item.getItemStack())) {
                event.setCancelled(true);
                event.getItem().remove();
            } else {
                Utils.updateInventory(player);
                data.calculateStats(false);
            }
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        Player player = (Player) event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Character info is refreshed only once a class is chosen, since it depends on class data.
        if (data.mClassData != null) {
            data.updateCharacterInfo();
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Clicks outside any inventory window end here with nothing changed.
        if (event.getClickedInventory() == null) {
            return;
        }

        if (event.getClickedInventory().equals(player.getInventory())) {
            Trade trade = mPlugin.mTradeManager.getTrade(player);
            if (trade != null && event.getClick() == ClickType.SHIFT_LEFT) {
                MerchantInventory inventory = (MerchantInventory) event.getView().getTopInventory();
                // Buyback by shift-left-click from the player's inventory needs mBuybacks and a
                // selected recipe index at or past the last trade. For example, with 4 trades that
                // means index 3 or more.
                if (inventory.getSelectedRecipeIndex() >= trade.getTrades().size() - 1 && trade.mBuybacks) {
                    ItemStack item = event.getCurrentItem();
                    if (item != null && item.getType() != Material.AIR) {
                        NBTItem nbt = new NBTItem(item);

                        if (nbt.hasKey("ItemJsonNBTTag")) {
                            JsonParser parser = new JsonParser();
                            RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
                            // The sale pays value times stack size. For example value 12 with 5
                            // items pays 60 coins; the stack is then emptied and the purse
                            // updated. Items with zero value are refused.
                            if (rpgItem.mValue > 0) {
                                int amount = item.getAmount();
                                int coins = rpgItem.mValue * amount;
                                data.mCoins += coins;
                                data.updateCoinPurse();

                                item.setAmount(-1);

                                player.sendMessage(ChatColor.GREEN + "+" + Utils.getColor("#8bff85") + coins + " " + ChatColor.WHITE + "Silver Coins");
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.5f);
                                player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1, 2f);
                            } else {
                                player.sendMessage(ChatColor.RED + "This item doesn't have any value!");
                            }
                        }
                    }
                }
            }

            // Slot 40 is the off-hand slot in the player inventory. Placing a cursor item into it
            // while empty is blocked whenever PlayerData already holds an off-hand item.
            if (event.getSlot() == 40) {
                if (event.getCursor() != null && event.getCursor().getType() != Material.AIR &&
                        (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)) {
                    if (data.mOffHandItem != null) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "You already have an item in your offhand slot! It is just hidden.");
                    }
                }
            }

            // Every click in the player's own inventory recalculates stats, whether or not it was
            // cancelled.
            data.calculateStats(false);
        }

        if (!(event.getClickedInventory() instanceof MerchantInventory)) {
            // Outside merchant windows, a clicked item that attemptCoinage accepts is turned into
            // coins and its stack cleared.
            if (data.attemptCoinage(event.getCurrentItem())) {
                event.getCurrentItem().setAmount(-1);
            }
        } else {
            MerchantInventory inventory = (MerchantInventory) event.getClickedInventory();
            Trade trade = mPlugin.mTradeManager.getTrade(player);
            if (trade != null) {
                // All clicks in a custom trade window are cancelled by default. Only a plain
                // purchase below uncancels its own click.
                event.setCancelled(true);
                if (event.getSlot() == 2) {
                    // Buying needs a click on result slot 2 with an empty cursor and an item
                    // present in that slot.
                    if ((event.getCursor() == null || event.getCursor().getType() == Material.AIR) && event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
                        if (inventory.getSelectedRecipeIndex() <= trade.getTrades().size()) {
                            TradeEntry entry = trade.getTrades().get(inventory.getSelectedRecipeIndex());
                            // The price is the coin cost of both ingredients added together. For
                            // example 30 + 0 = 30, which must not exceed the player's coins.
                            int coinCost = mPlugin.mTradeManager.getCoinCost(entry.mIngredientOne) + mPlugin.mTradeManager.getCoinCost(entry.mIngredientTwo);

                            if (data.mCoins >= coinCost) {
                                if (mPlugin.mTradeManager.hasItem(player, entry.mIngredientOne) && mPlugin.mTradeManager.hasItem(player, entry.mIngredientTwo)) {
                                    // Shift-buying needs a free inventory slot; a normal click
                                    // goes to the cursor.
                                    if (event.isShiftClick() && player.getInventory().firstEmpty() < 0) {
                                        player.sendMessage(ChatColor.RED + "You do not have any space in your inventory to purchase this!");
                                        return;
                                    }

                                    if (entry.mComponent != null && !entry.mComponent.getPrerequisites().prerequisiteMet(player, player)) {
                                        player.sendMessage(ChatColor.RED + "You do not meet the prerequisites to purchase this item!");
                                        return;
                                    }

                                    // Ingredients and coins are taken only after all the checks
                                    // pass, so a refused purchase costs nothing.
                                    mPlugin.mTradeManager.removeItem(player, entry.mIngredientOne);
                                    mPlugin.mTradeManager.removeItem(player, entry.mIngredientTwo);

                                    data.mCoins -= coinCost;
                                    data.updateCoinPurse();

                                    // Entries with a quest component keep the click cancelled and
                                    // run the component's actions instead of handing over the
                                    // result. Plain entries uncancel the click so the result item
                                    // is taken.
                                    if (entry.mComponent != null) {
                                        event.setCancelled(true);
                                        entry.mComponent.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                                    } else {
                                        event.setCancelled(false);
                                    }

                                    // One tick later the three slots are refilled from the entry's
                                    // paper forms, with the result marked differently from the
                                    // ingredients, so the trade shows again after the click.
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            inventory.setItem(0, mPlugin.mTradeManager.getItemFromPaper(entry.mIngredientOne, false));
                                            inventory.setItem(1, mPlugin.mTradeManager.getItemFromPaper(entry.mIngredientTwo, false));
                                            inventory.setItem(2, mPlugin.mTradeManager.getItemFromPaper(entry.mResult, true));
                                        }
                                    }.runTaskLater(mPlugin, 1);

                                    player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, .75f, 2);
                                    Utils.updateInventory(player);
                                } else {
                                    player.sendMessage(ChatColor.RED + "You do not have the items required!");
                                }
                            } else {
                                player.sendMessage(ChatColor.RED + "Not enough coins!");
                            }
                        }
                    }
                } else if (inventory.getSelectedRecipeIndex() >= trade.getTrades().size() - 1 && trade.mBuybacks) {
                    ItemStack item = event.getCursor();
                    if (item != null && item.getType() != Material.AIR) {
                        NBTItem nbt = new NBTItem(item);

                        if (nbt.hasKey("ItemJsonNBTTag")) {
                            JsonParser parser = new JsonParser();
                            RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
                            if (rpgItem.mValue > 0) {
                                int amount = item.getAmount();
                                int coins = rpgItem.mValue * amount;
                                data.mCoins += coins;
                                data.updateCoinPurse();

                                item.setAmount(-1);

                                player.sendMessage(ChatColor.GREEN + "+" + Utils.getColor("#8bff85") + coins + " " + ChatColor.WHITE + "Silver Coins");
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.5f);
                                player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1, 2f);
                            } else {
                                player.sendMessage(ChatColor.RED + "This item doesn't have any value!");
                            }
                        }
                    }
                }

            }
        }

        if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
            NBTItem nbt = new NBTItem(event.getCurrentItem());
            // Inventory-locked items cannot be moved by players outside creative. The purse and
            // character info checks below still run for them.
            if (nbt.hasKey("InventoryLockNBTTag")) {
                if (player.getGameMode() != GameMode.CREATIVE) {
                    event.setCancelled(true);
                }
            }

            // The purse item turns clicks into coin drops. A right click drops one silver coin for
            // 1 coin, and a shift-right click drops one gold coin for 100, and each works only
            // while the player has coins.
            if (nbt.hasKey("PurseNBTTag")) {
                if (data.mCoins > 0) {
                    if (event.getClick() == ClickType.RIGHT) {
                        RPGItem silverCoin = mPlugin.mItemManager.getItem("Silver Coin");

                        if (silverCoin != null) {
                            ItemStack item = silverCoin.getItemStack();
                            ItemMeta meta = item.getItemMeta();
                            // Each dropped coin gets a random UUID as its display name, so no two
                            // drops carry the same item meta.
                            meta.setDisplayName(UUID.randomUUID().toString());
                            item.setItemMeta(meta);
                            // The coin drops 1.25 blocks above the feet and is thrown at 0.35
                            // times the look direction. It cannot be picked up for 40 ticks.
                            org.bukkit.entity.Item drop = player.getLocation().getWorld().dropItem(player.getLocation().add(0, 1.25, 0), item);
                            drop.setPickupDelay(40);
                            drop.setVelocity(player.getLocation().getDirection().multiply(.35));
                            data.mCoins -= 1;
                            player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, .75f, 2f);
                            data.updateCoinPurse();
                        } else {
                            player.sendMessage(ChatColor.RED + "The item representing a 'Silver Coin' could not be found. Please report this.");
                        }
                    } else if (event.getClick() == ClickType.SHIFT_RIGHT) {
                        int[] coins = Utils.getCoinCounts(data.mCoins);
                        // A gold coin is dropped only when the second entry of the coin breakdown
                        // is positive, and 100 coins are taken for it.
                        if (coins[1] > 0) {
                            RPGItem goldCoin = mPlugin.mItemManager.getItem("Gold Coin");

                            if (goldCoin != null) {
                                ItemStack item = goldCoin.getItemStack();
                                ItemMeta meta = item.getItemMeta();
                                meta.setDisplayName(UUID.randomUUID().toString());
                                item.setItemMeta(meta);
                                org.bukkit.entity.Item drop = player.getLocation().getWorld().dropItem(player.getLocation().add(0, 1.25, 0), item);
                                drop.setPickupDelay(40);
                                drop.setVelocity(player.getLocation().getDirection().multiply(.35));
                                data.mCoins -= 100;
                                player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, .75f, 2f);
                                data.updateCoinPurse();
                            } else {
                                player.sendMessage(ChatColor.RED + "The item representing a 'Gold Coin' could not be found. Please report this.");
                            }
                        }
                    }
                }
            } else if (nbt.hasKey("CharacterInfoNBTTag")) {
                // Clicking the character info item anywhere opens the character menu. The click
                // itself is not cancelled here.
                CharacterMenu.openCharacterMenu(mPlugin, player);
            }
        }
    }

    /**
     * Returns the item unchanged when it is a real stack. Null or air is replaced by a black glass
     * pane with an empty display name, used as an empty-slot placeholder.
     */
    private ItemStack getItemOrEmpty(ItemStack item) {
        if (item != null && item.getType() != Material.AIR) {
            return item;
        }

        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("");
        empty.setItemMeta(meta);
        return empty;
    }

    @EventHandler
    public void onTradeSelect(TradeSelectEvent event) {
        Player player = (Player) event.getWhoClicked();

        Trade trade = mPlugin.mTradeManager.getTrade(player);
        if (trade != null) {
            MerchantInventory inventory = event.getInventory();
            MerchantRecipe recipe = event.getMerchant().getRecipe(event.getIndex());
            inventory.setItem(0, recipe.getIngredients().get(0));
            inventory.setItem(1, recipe.getIngredients().get(1));
            inventory.setItem(2, recipe.getResult());
            Utils.updateInventory(player);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closing any merchant window ends the player's trade session and clears the two
        // ingredient slots, so the displayed ingredient copies are not left in the window.
        if (event.getInventory() instanceof MerchantInventory) {
            mPlugin.mTradeManager.removeTrade((Player) event.getPlayer());
            MerchantInventory inventory = (MerchantInventory) event.getInventory();
            inventory.setItem(0, new ItemStack(Material.AIR));
            inventory.setItem(1, new ItemStack(Material.AIR));
            ((Player) event.getPlayer()).updateInventory();
        }
    }

    @EventHandler
    public void onHeal(EntityHealEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data != null) {
            // HEALING_RECEIVED is a percent bonus. For example 20 turns a 50-point heal into 50 ×
            // 1.2 = 60, and statuses then see and may change that scaled amount.
            double increase = data.getStat(Stat.HEALING_RECEIVED) * .01;
            event.setAmount(event.getAmount() * (1 + increase));
        }

        for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(entity)) {
            status.onHeal(event);
        }

        // Healers draw threat from bosses whose current top target is the healed entity. They gain
        // a third of the final heal as threat, for example 60 × 0.33 = 19.8, and dead healers gain
        // none.
        if (event.getHealer() != null && data != null) {
            for (RPGMobBoss boss : data.getMobsThreatened()) {
                LivingEntity highest = boss.highestThreat();
                if (highest != null && highest.getUniqueId().equals(entity.getUniqueId())) {
                    if (!Utils.isDead(mPlugin, event.getHealer())) {
                        boss.addThreat(event.getHealer(), event.getAmount() * .33, true);
                    }
                }
            }
        }

        if (entity instanceof Player) {
            Player player = (Player) entity;
            // Boards and name tag are refreshed one tick later, after the heal has been applied to
            // health.
            new BukkitRunnable() {
                @Override
                public void run() {
                    Party party = mPlugin.mPartyManager.getParty(player);
                    if (party != null) {
                        party.updateBoards(mPlugin);
                    }

                    // No data once the player has quit.
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    if (data != null) {
                        data.updateNameTag();
                    }
                }
            }.runTaskLater(mPlugin, 1);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        Entity e = event.getRightClicked();
        if (e instanceof LivingEntity) {
            LivingEntity entity = (LivingEntity) e;
            if (entity.hasMetadata("NPCMetakey")) {
                event.setCancelled(true);
                Player player = event.getPlayer();
                RPGNPC npc = (RPGNPC) entity.getMetadata("NPCMetakey").get(0).value();
                QuestNpc questNpc = Plugin.getInstance().mNpcManager.getInteractNPC(npc.mSQName, EntityType.VILLAGER);
                if (questNpc != null) {
                    Plugin.getInstance().mNpcManager.interactEvent(Plugin.getInstance(), player, npc.mSQName, EntityType.VILLAGER, entity, questNpc, false);
                }
                Trade trade = mPlugin.mTradeManager.getTrade(npc.mTradeId);
                if (trade != null) {
                    mPlugin.mTradeManager.openTrade(player, trade);
                }
            }
        }
    }

    @EventHandler
    public void onCareerChange(VillagerCareerChangeEvent event) {
        // Villagers keep their profession, because every career change is cancelled.
        event.setCancelled(true);
    }


    private final static Random RANDOM = new Random();
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        event.setKeepLevel(true);
        event.setKeepInventory(true);
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        data.death();

        event.setDeathMessage(null);
    }

    @EventHandler
    public void onKill(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Non-player deaths drop no items and no experience. Players are left alone here, since
        // onDeath keeps their inventory.
        if (!(entity instanceof Player)) {
            event.setDroppedExp(0);
            event.getDrops().clear();
        }
    }

    @EventHandler
    public void onSlimeSplit(SlimeSplitEvent event) {
        // Slimes never split on death.
        event.setCancelled(true);
    }

    @EventHandler
    public void onMerge(ItemMergeEvent event) {
        // Dropped item entities never merge into one stack on the ground.
        event.setCancelled(true);
    }

    @EventHandler
    public void onTransform(EntityTransformEvent event) {
        // Entity transformations are cancelled for every entity.
        event.setCancelled(true);
    }

    @EventHandler
    public void onThreatGenerate(ThreatGeneratedEvent event) {
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onThreatGenerate(event);
            }
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // While the player has a body, spectator-click teleports are cancelled. The destination is
        // set to the body's location first, then the event is cancelled.
        if (data != null && data.mBody != null && event.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
            event.setTo(data.mBody.getEntity().getLocation());
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onFlightToggle(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Abilities see flight toggles, for example double-jump style triggers. The flight change
        // itself is left to them.
        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onFlightActivation(event);
        }
    }

    @EventHandler
    public void onSwingOffhand(PlayerSwingOffhandEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onSwingOffHand(event);
        }
    }

    @EventHandler
    public void onShieldBlock(ShieldBlockEvent event) {
        LivingEntity entity = event.getBlocker();
        if (entity instanceof Player) {
            Player player = (Player) entity;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (Ability ability : data.mAbilities.getAbilities()) {
                ability.onShieldBlock(event);
            }
        }
    }

    @EventHandler
    public void onCombust(EntityCombustEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onAbilityDeath(AbilityDeathEvent event) {
        LivingEntity damager = event.getDamager();
        if (damager instanceof Player) {
            Player player = (Player) damager;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (RPGEnchantment enchantment : data.mEnchantments.values()) {
                enchantment.onAbilityDeath(event);
            }
        }

        LivingEntity damagee = event.getDamagee();

        EntityData data = mPlugin.mEntityManager.getEntityData(damagee);
        if (data != null) {
            for (TemporaryStatus status : data.mStatuses) {
                status.onAbilityDeath(event);
            }
        }
    }

    @EventHandler
    public void onAbilityLearn(AbilityLearnEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onAbilityLearn(event);
        }
    }

    @EventHandler
    public void onAbilityBind(AbilityBindEvent event) {
        Player player = event.getCaster();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onAbilityBind(event);
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Living entities tagged RemoveOnEnableTag are deleted as soon as their chunk loads, so
        // those entities never remain in a loaded chunk.
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof LivingEntity) {
                LivingEntity livingEntity = (LivingEntity) entity;
                if (livingEntity.getScoreboardTags().contains("RemoveOnEnableTag")) {
                    livingEntity.remove();
                }
            }
        }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Custom NPCs and ScriptedQuests model parts are removed through their own objects when
        // their chunk unloads. Other entities are left to unload normally.
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof LivingEntity) {
                LivingEntity livingEntity = (LivingEntity) entity;
                if (livingEntity.hasMetadata("NPCMetakey")) {
                    RPGNPC npc = (RPGNPC) livingEntity.getMetadata("NPCMetakey").get(0).value();
                    npc.remove();
                } else if (livingEntity.hasMetadata("ScriptedQuestsPartModelMetakey")) {
                    ModelInstance modelInstance = (ModelInstance) livingEntity.getMetadata("ScriptedQuestsPartModelMetakey").get(0).value();
                    if (modelInstance != null) {
                        modelInstance.remove();
                    }
                }
            }
        }
    }

    @EventHandler
    public void onVelocityChange(VelocityChangeEvent event) {
        Entity entity = event.getEntity();
        // Bosses scale knockback by one minus their resistance, with melee and other sources kept
        // separate. For example 0.25 leaves 75% of the velocity, and 1.0 cancels it.
        if (entity.hasMetadata("MobRPGBossMetakey")) {
            RPGMobBoss boss = (RPGMobBoss) entity.getMetadata("MobRPGBossMetakey").get(0).value();
            if (event.getType() == VelocityChangeType.MELEE) {
                event.setVelocity(event.getVelocity().multiply(1 - boss.mMob.mMeleeKnockbackResistance));
            } else {
                event.setVelocity(event.getVelocity().multiply(1 - boss.mMob.mKnockbackResistance));
            }
        }
    }

    @EventHandler
    public void onWorldInit(WorldInitEvent event) {
        // New worlds do not keep their spawn chunks loaded.
        event.getWorld().setKeepSpawnInMemory(false);
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        // Seat entities are marked with their Seat in metadata, and the seat entity is removed
        // after any dismount from it.
        if (event.getDismounted().hasMetadata("DismountMetakey")) {
            Seat seat = (Seat) event.getDismounted().getMetadata("DismountMetakey").get(0).value();

            Entity entity = event.getEntity();
            if (entity instanceof Player) {
                Player player = (Player) entity;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                // Only the player's current seat moves them back to its location, 0.1 above it,
                // one tick after the dismount finishes (no data once the player has quit).
                if (data != null && seat.equals(data.mSeat)) {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            player.teleport(seat.mLoc.clone().add(0, .1, 0));
                        }
                    }.runTaskLater(mPlugin, 1);

                    data.mSeat = null;
                    player.getWorld().playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1, .75f);
                }
            }

            // The seat entity is removed even when the rider is not a player, or the seat is not
            // the rider's current one.
            event.getDismounted().remove();
        } else {
            Entity entity = event.getEntity();
            if (entity instanceof Player) {
                Player player = (Player) entity;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                // Leaving any other vehicle ends the player's RPG mount through dismount() and
                // clears it, the same as in onVehicleExit.
                if (data.mMount != null) {
                    data.mMount.dismount();
                    data.mMount = null;
                }
            }
        }
    }

    @EventHandler
    public void onVehicleExit(VehicleExitEvent event) {
        Entity entity = event.getExited();
        if (entity instanceof Player) {
            Player player = (Player) entity;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            if (data.mMount != null) {
                data.mMount.dismount();
                data.mMount = null;
            }
        }
    }

    /**
     * Locations of lily pads waiting to be restored. A location already in the list is not
     * scheduled again until its restore runs.
     */
    public List<Location> mPadRestoration = new ArrayList<>();
    @EventHandler
    public void onVehicleBlockCollision(VehicleBlockCollisionEvent event) {
        // Only boats hitting lily pads schedule a restore.
        if (event.getVehicle() instanceof Boat && event.getBlock().getType() == Material.LILY_PAD) {
            Block block = event.getBlock();
            if (!mPadRestoration.contains(block.getLocation())) {
                mPadRestoration.add(block.getLocation());
                // The pad is put back 20 × 15 = 300 ticks later, with a burst of leaf particles
                // and a place sound. Its location then leaves the list so a later hit can schedule
                // it again.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        block.setType(Material.LILY_PAD);
                        ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.LILY_PAD, (byte) 0),
                                0, 0, 0, .15f, 65, block.getLocation().add(.5, .5, .5), 40);
                        block.getWorld().playSound(block.getLocation(), Sound.BLOCK_LILY_PAD_PLACE, 1, 1);
                        mPadRestoration.remove(block.getLocation());
                    }
                }.runTaskLater(mPlugin, 20 * 15);
            }
        }
    }

    @EventHandler
    public void onSprintToggle(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Enchantments react to sprint toggles before abilities do.
        for (RPGEnchantment enchantment : data.mEnchantments.values()) {
            enchantment.onSprintActivation(event);
        }

        for (Ability ability : data.mAbilities.getAbilities()) {
            ability.onSprintActivation(event);
        }
    }

    @EventHandler
    public void onZoneChange(ZoneChangeEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Zones are ignored entirely while a scene is active, so the stored zone and music stay as
        // they were.
        if (data.mSceneActive != null) {
            return;
        }

        Zone oldZone = event.getFromZone();
        Zone newZone = event.getToZone();

        if (newZone != null) {
            ZoneInfo info = newZone.getZoneInfo();
            if (info != null) {
                // Moving into the zone the player is already recorded in, with the same ID in any
                // letter case, does nothing.
                if (!(data.mZone != null && data.mZone.mId.equalsIgnoreCase(info.mId))) {
                    // A first visit is recorded in mZones and announced with a title, a chat line,
                    // optional sounds, any XP reward and the zone's quest actions. Later visits
                    // only show an entry title if the ZONE_ALERT option is on.
                    if (!data.mZones.contains(info.mId)) {
                        if (info.mDiscoverySounds) {
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 3, 1.15f);
                            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 3, .85f);
                            player.playSound(player.getLocation(), Sound.UI_TOAST_IN, 3, 1f);
                        }

                        data.mZones.add(info.mId);
                        // Title timings are fade in 10, stay 60 and fade out 20 ticks.
                        player.sendTitle(Utils.getColor("#baebff") + info.mName, ChatColor.WHITE + "* New Area Discovered *", 10, 60, 20);
                        player.sendMessage(ChatColor.GRAY + "[" + ChatColor.WHITE + "New Area Discovered: " +
                                Utils.getColor("#baebff") + info.mName + ChatColor.GRAY + "]");

                        if (info.mXP > 0) {
                            data.giveXP(info.mXP);
                            player.sendMessage(ChatColor.GRAY + "[" + Utils.getColor("#73deff") + "+" +
                                    info.mXP + " " + Utils.getColor("#93ff73") + "Experience Points" + ChatColor.GRAY + "]");
                        }

                        for (QuestComponent questComponent : info.mComponents) {
                            questComponent.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                        }
                    } else if ((boolean) data.mOptions.getOptionValue(RPGOption.ZONE_ALERT)) {
                        player.playSound(player.getLocation(), Sound.UI_TOAST_IN, 3, 1f);
                        player.sendTitle("", ChatColor.GRAY + "[Entering " + ChatColor.WHITE + info.mName + ChatColor.GRAY + "]", 6, 60, 20);
                    }
                    data.mZone = info;

                    RPGMusicPack musicPack;
                    // The combat or ambience music pack is picked from the current combat state. A
                    // missing pack stops the music through playSong(null, false).
                    if (data.isInCombat()) {
                        musicPack = mPlugin.mMusicManager.getMusicPack(info.mCombatMusicPack);
                    } else {
                        musicPack = mPlugin.mMusicManager.getMusicPack(info.mAmbienceMusicPack);
                    }

                    if (musicPack != null) {
                        data.mMusic.playSong(musicPack.getRandomSong(), false);
                    } else {
                        data.mMusic.playSong(null, false);
                    }
                }
            }
        } else {
            // Leaving into no zone clears the stored zone and stops the music, but only if the
            // zone left had zone info.
            if (oldZone.getZoneInfo() != null) {
                data.mZone = null;
                data.mMusic.playSong(null, false);
            }
        }
    }

    @EventHandler
    public void onCombatEnter(EntityEnterCombatEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            ZoneInfo zoneInfo = data.mZone;
            // Combat music needs a current zone with an existing combat pack; without one, the
            // combat timer is not started here either.
            if (zoneInfo != null) {
                RPGMusicPack musicPack = mPlugin.mMusicManager.getMusicPack(zoneInfo.mCombatMusicPack);

                if (musicPack != null) {
                    data.triggerCombatTimer();
                    // A combat song saved earlier resumes from its saved tick; otherwise a random
                    // song from the pack starts.
                    if (data.mMusic.mCombatSong != null) {
                        data.mMusic.playSong(data.mMusic.mCombatSong, false, data.mMusic.mCombatTick);
                    } else {
                        data.mMusic.playSong(musicPack.getRandomSong(), false);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onTeleport(EntityTeleportEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof Player) {
            Player player = (Player) entity;

            Location from = event.getFrom();
            Location to = event.getTo();

            // Only moves between worlds fire PlayerExitWorldEvent, carrying both worlds. Teleports
            // within one world do not.
            if (!from.getWorld().equals(to.getWorld())) {
                PlayerExitWorldEvent exitWorldEvent = new PlayerExitWorldEvent(player, from.getWorld(), to.getWorld());
                Bukkit.getPluginManager().callEvent(exitWorldEvent);
            }
        }
    }

    @EventHandler
    public void onClassLogin(ClassLoginEvent event) {
        // Class login is handled entirely by the login manager.
        mPlugin.mLoginManager.classLogin(event);
    }
}
