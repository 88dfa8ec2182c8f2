/*
 * Builds a written-book item from a JSON definition. The constructor flattens each page's array of
 * lines into one newline-joined string. Both item builders copy the title, the tier-colored name,
 * the optional author and those pages onto the stack's BookMeta, then compose its lore. When the
 * stack's meta is not a BookMeta, only the name and lore are set. updateItemStack also stores the
 * whole JSON definition in the item's NBT under ItemJsonNBTTag.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGBook extends RPGItem
{

    /**
     * An empty author means none, and both item builders then skip setAuthor.
     */
    private String mAuthor = "";
    private List<String> mPages = new ArrayList<>();

    public RPGBook(JsonObject json)
    {
        super(json);
        mType = ItemType.BOOK;

        if (json.has("author"))
            mAuthor = json.get("author").getAsString();

        // The "pages" key is required: Gson's get returns null when it is absent, and the chained
        // getAsJsonArray then throws. Each element must itself be an array of strings.
        JsonArray pages = json.get("pages").getAsJsonArray();

        for (JsonElement e : pages)
        {
            JsonArray page = e.getAsJsonArray();

            String sPage = "";

            for (int i = 0; i < page.size(); i++) {
                String line = page.get(i).getAsString();

                sPage += line;

                // A newline goes only between lines, so ["Hi","there"] becomes "Hi\nthere" with no
                // trailing break, and an empty inner array yields an empty page.
                if (i + 1 < page.size())
                    sPage += "\n";
            }

            mPages.add(sPage);
        }
    }

    @Override
    public ItemStack getItemStack()
    {
        ItemStack item = super.getItemStack();
        List<String> lore = new ArrayList<>();
        ItemMeta meta = item.getItemMeta();

        if (meta instanceof BookMeta)
        {
            BookMeta bookmeta = (BookMeta) meta;
            bookmeta.setTitle(mDisplayName);
            bookmeta.setDisplayName(mTier.getColor() + mDisplayName);

            if (!mAuthor.isEmpty())
                bookmeta.setAuthor(mAuthor);

            // Clearing first makes the loop replace any pages the base stack already carried
            // instead of appending to them.
            bookmeta.setPages(new String[] {});

            for (String str : mPages) {
                String s = str;

                // A page longer than 256 characters is cut to its first 256, so a 300-character
                // page keeps characters 0 to 255.
                if (s.length() > 256)
                    s = s.substring(0, 256);

                bookmeta.addPage(s);
            }

            // The lore runs in this order: the read hint, a blank spacer, the shared lore from
            // addLore, then the tier tag line.
            lore.add(ChatColor.WHITE + "Right Click to read");
            lore.add("");
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            bookmeta.setLore(lore);
            item.setItemMeta(bookmeta);

            return item;
        }

        else
        {
            meta.setDisplayName(mTier.getColor() + mDisplayName);
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            meta.setLore(lore);
        }

        item.setItemMeta(meta);
        return item;
    }

    @Override
    public ItemStack updateItemStack(ItemStack item)
    {
        item = super.updateItemStack(item);
        List<String> lore = new ArrayList<>();

        ItemMeta meta = item.getItemMeta();

        if (meta instanceof BookMeta)
        {
            BookMeta bookmeta = (BookMeta) meta;
            bookmeta.setTitle(mDisplayName);
            bookmeta.setDisplayName(mTier.getColor() + mDisplayName);

            if (!mAuthor.isEmpty())
                bookmeta.setAuthor(mAuthor);

            bookmeta.setPages(new String[] {});

            for (String str : mPages) {
                String s = str;

                if (s.length() > 256)
                    s = s.substring(0, 256);

                bookmeta.addPage(s);
            }

            lore.add(ChatColor.WHITE + "Right Click to read");
            lore.add("");
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            bookmeta.setLore(lore);
            item.setItemMeta(bookmeta);
        }

        else
        {
            meta.setDisplayName(mTier.getColor() + mDisplayName);
            addLore(lore);
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Book" + mTier.getColor() + "]");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        // The tag is written after setItemMeta so the meta changes above are already on the stack,
        // and callers must use the stack returned by nbt.getItem().
        NBTItem nbt = new NBTItem(item);
        nbt.setString("ItemJsonNBTTag", mJson.toString());

        return nbt.getItem();
    }
}
