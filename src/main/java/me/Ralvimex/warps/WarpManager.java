package me.Ralvimex.warps;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;

public class WarpManager
{
	private Core mPlugin;
	
	/**
	 * Commands read and change this list. Files under warps mirror it only after a save or delete.
	 */
	private List<RPGWarp> mWarps = new ArrayList<RPGWarp>();
	
	public WarpManager(Core plugin)
	{
		mPlugin = plugin;
	}
	
	public List<RPGWarp> getWarps()
	{
		return mWarps;
	}
	
	public RPGWarp getWarp(String name)
	{
		for(RPGWarp warp : mWarps)
		{
			if(warp.mName.equalsIgnoreCase(name)) return warp;
		}
		return null;
	}
	
	public void loadWarps()
	{
		// Reloading replaces the list entirely, so warps not saved to files are lost.
		mWarps.clear();
		File warpFold = new File(mPlugin.getDataFolder() + File.separator + "warps");
		if(!warpFold.exists()) warpFold.mkdirs();
		
		// Subfolders are searched recursively and only .json files are read. A file that fails to
		// parse is printed and skipped.
		for(File warp : warpFold.listFiles())
		{
			loadWarpFiles(warp);
		}
	}
	
	private void loadWarpFiles(File file)
	{
		if(file.isDirectory())
		{
			for(File src : file.listFiles())
			{
				loadWarpFiles(src);
			}
		}
		else
		{
			if(!file.getName().toLowerCase().endsWith(".json")) return;
			JsonParser parser = new JsonParser();
			try (FileReader fReader = new FileReader(file)) 
			{
				JsonObject jObj = parser.parse(fReader).getAsJsonObject();
				RPGWarp warp = new RPGWarp(jObj);
				mWarps.add(warp);
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void saveWarps()
	{
		// The list is copied on the calling thread, so the async writer ignores later adds and
		// skips warps deleted since. The warp objects themselves are shared.
		List<RPGWarp> tasks = new ArrayList<RPGWarp>(mWarps);
		Runnable save = () ->
		{
			for(RPGWarp warp : tasks)
			{
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				synchronized(this)
				{
					if(!mWarps.contains(warp)) continue;
					// One file per warp, named after it, overwriting any earlier save.
					try (FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "warps", warp.mName + ".json")))
					{
						gson.toJson(warp.serialize(), writer);
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		};
		// A disabling plug-in may not schedule tasks, so its last save writes at once.
		if (mPlugin.isEnabled())
			Bukkit.getScheduler().runTaskAsynchronously(mPlugin, save);
		else
			save.run();
	}
	
	public synchronized boolean deleteWarp(RPGWarp warp) throws Exception
	{
		mWarps.remove(warp);
		File warpFile = new File(mPlugin.getDataFolder() + File.separator + "warps", warp.mName + ".json");
		// A warp added but never saved has no file. Throws only when an existing file cannot be
		// deleted, after the warp has already been removed from memory.
		if(!warpFile.exists() || warpFile.delete()) return true;
		throw new Exception("Fail to delete RPGWarp " + warp.mName);
	}
}
