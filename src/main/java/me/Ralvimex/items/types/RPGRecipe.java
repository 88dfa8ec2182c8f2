/*
 * Defines a consumable item that teaches a profession recipe when it is used. The recipe is looked
 * up by id in the plugin's recipe manager each time it is needed. When no recipe is found, the
 * builders return the plain RPGItem stack and use only shows a failure. The builders replace the
 * base lore with a preview of the result item, the profession level required and a recipe footer.
 * use runs its checks in a fixed order, stops at the first one that fails, and only after all of
 * them pass teaches the recipe, plays effects and takes one item from the stack.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionRecipe;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGRecipe extends RPGItem implements RPGUsable {
	
	private Core mPlugin;
	/**
	 * Only the id is kept. It is resolved through getRecipe on each call, so the object is not
	 * stored.
	 */
	private String mRecipeId;
	
	public RPGRecipe(Core plugin, JsonObject json) {
		super(json);
		
		mPlugin = plugin;
		// "recipe" is required on top of the keys RPGItem needs.
		mRecipeId = json.get("recipe").getAsString();
	}
	
	public ProfessionRecipe getRecipe() {
		return mPlugin.mRecipeManager.getRecipe(mRecipeId);
	}

	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ProfessionRecipe recipe = getRecipe();
		// When the recipe cannot be found, the stack keeps its base RPGItem name and lore.
		if(recipe == null) return item;
		ProfessionType professionType = recipe.mProfessionType;

		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(mTier.getColor() + mDisplayName);
		
		// The lore is rebuilt from nothing. In order it holds the instruction, a blank line, the
		// result's name and lore, the definition lore, the consumed notice, the level requirement
		// and the footer.
		List<String> lore = new ArrayList<String>();
		
		for(String str : Utils.getSplitLore("Right Click to learn how to make this Profession item.", 25))
			lore.add(ChatColor.GRAY + str);
		
		lore.add("");
		
		// Builds the result item only to copy its display name and lore into this preview.
		ItemStack result = recipe.getResultWithRecipe(mPlugin, false, false);
		ItemMeta resultMeta = result.getItemMeta();
		
		lore.add(resultMeta.getDisplayName());
		
		List<String> resultLore = resultMeta.getLore();
		
		for(String str : resultLore) {
			lore.add(str);
		}
		
		addLore(lore);
		
		// Because addLore runs after the result's lore, the definition's own text appears below
		// the preview.
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		
		// The level shown is the recipe's profession level, the one use() enforces.
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required " + professionType.getName() + " Level: " + recipe.mProfessionLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Recipe" + mTier.getColor() + "]");
		
		meta.setLore(lore);
		
		item.setItemMeta(meta);
		
		return item;
	}
	
	@Override
	public ItemStack updateItemStack(ItemStack item) {
		// The base update first resets material, glow and NBT. After that, only the name and lore
		// are replaced, with the same layout as getItemStack.
		item = super.updateItemStack(item);
		ProfessionRecipe recipe = getRecipe();
		if(recipe == null) return item;
		ProfessionType professionType = recipe.mProfessionType;

		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(mTier.getColor() + mDisplayName);
		
		List<String> lore = new ArrayList<String>();
		
		for(String str : Utils.getSplitLore("Right Click to learn how to make this Profession item.", 25))
			lore.add(ChatColor.GRAY + str);
		lore.add("");
		
		ItemStack result = recipe.getResultWithRecipe(mPlugin, false, false);
		ItemMeta resultMeta = result.getItemMeta();
		
		lore.add(resultMeta.getDisplayName());
		
		List<String> resultLore = resultMeta.getLore();
		
		for(String str : resultLore) {
			lore.add(str);
		}
		
		addLore(lore);
		
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required " + professionType.getName() + " Level: " + recipe.mProfessionLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Recipe" + mTier.getColor() + "]");
		meta.setLore(lore);
		
		item.setItemMeta(meta);
		
		return item;
	}

	@Override
	public void fail(Player player, String reason) {
		World world = player.getWorld();
		world.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.85f);
		world.playSound(player.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0f, 1.2f);
        
		Location loc = player.getLocation().add(0, 1, 0);
		ParticleEffect.CRIT_MAGIC.display(0.5f, 0.5f, 0.5f, 0, 50, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(0.5f, 0.5f, 0.5f, 0, 15, loc, 40);
		
		player.sendMessage(ChatColor.RED + reason);
	}
	
	@Override
	public void use(ItemStack item, Core plugin, Player player) {
		ProfessionRecipe recipe = getRecipe();
		
		// An unknown recipe fails here. The item is not consumed, and the else branch does not
		// run.
		if(recipe == null) {
			fail(player, "This Recipe does not exist... Contact an admin about this.");
		} else {
			PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
			ProfessionData professionData = data.getProfessionData(recipe.mProfessionType);
			
			if(professionData == null) {
				fail(player, "You have not learned this profession.");
				return;
			}
			
			// For example, a level 4 profession against a recipe that needs level 5 is rejected.
			// An equal level passes.
			if(professionData.mLevel < recipe.mProfessionLevel) {
				fail(player, "You cannot learn this Recipe, as you are not " + professionData.mProfessionType.getName() + " Level " + recipe.mProfessionLevel);
				return;
			}
			
			// A recipe the player already knows, matched by its mId, is rejected so the item is
			// not used up again.
			if(professionData.getRecipe(recipe.mId) != null) {
				fail(player, "You have already learned this Recipe!");
				return;
			}
			
			// The recipe is learned before any effects run and before the item is consumed.
			recipe.learnRecipe(data, true);
			
			Location loc = player.getLocation().add(0, 1, 0);
			World world = player.getWorld();
			world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.25f);
			world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.4f);
			world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1f, 1f);
			
			ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.75f, 65, loc, 40);
			ParticleEffect.END_ROD.display(player, 0f, 0f, 0f, 0.175f, 30, loc, 40);
			
			// The animation runs every tick from tick 0. Because t is incremented before the
			// check, it draws 20 frames. The point l starts at the player's feet and rises 0.15
			// per frame, reaching 3 blocks after 20 frames. Each frame draws two points 180° apart
			// on a circle of radius 1, and the circle turns 15° per frame, 300° in all. The offset
			// is added and then subtracted, so l stays on the centre axis.
			new BukkitRunnable() {
				Location l = loc.clone().subtract(0, 1, 0);
				double rotation = 0;
				int t = 0;
				
				@Override
				public void run() {
					t++;
					l.add(0, 0.15, 0);
					rotation += 15;
					
					for(int i = 0; i < 2; i++) {
						double radian = FastMath.toRadians(rotation + (i*180));
						l.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
						ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.2f, 0.2f, 0, 2, l, 40);
						Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 228, 166, 0.3, 0.3, 0.3, l, 3);
						Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 191, 0, 0.3, 0.3, 0.3, l, 3);
						l.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
					}
					
					if(t >= 20) {
						cancel();
					}
				}
			}.runTaskTimer(plugin, 0, 1);

			// One item is taken from the stack that was used, and only on success.
			item.setAmount(item.getAmount() - 1);
			Utils.updateInventory(player);
			
			return;
		}
	}
}
