// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.Plugin): created and enabled the first
// time it is asked for. It reads its JSON from <plugins>/ScriptedQuests/ (npcs/, quest_data_links/, models/,
// zone_layers/, timers/), registers /questtrigger (clickable dialog choices) and tracks which zone each player
// is in, firing ZoneChangeEvent every tick a player has crossed into another zone.
package com.playmonumenta.scriptedquests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.managers.ModelManager;
import com.playmonumenta.scriptedquests.managers.QuestDataLinkManager;
import com.playmonumenta.scriptedquests.managers.QuestNpcManager;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableTextEntry;
import com.playmonumenta.scriptedquests.scriptedtimer.TimerManager;
import com.playmonumenta.scriptedquests.zones.ZoneManager;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.arguments.IntegerArgument;

public class Plugin extends JavaPlugin implements Listener {
	private static Plugin INSTANCE = null;

	public QuestNpcManager mNpcManager;
	public QuestDataLinkManager mQuestDataLinkManager;
	public ModelManager mModelManager;
	public TimerManager mTimerManager;
	public ZoneManager mZoneManager;

	/** The plug-in of the current server (made anew when the server was replaced, as tests do). */
	public static Plugin getInstance() {
		if (INSTANCE == null || INSTANCE.getServer() != Bukkit.getServer()) {
			org.bukkit.plugin.Plugin[] loaded = Bukkit.getPluginManager().getPlugins();
			File plugins = loaded.length > 0 ? loaded[0].getDataFolder().getParentFile() : new File("plugins");
			String yml = "name: ScriptedQuests\nversion: stand-in\nmain: " + Plugin.class.getName() + "\n";
			JavaPluginLoader loader = new JavaPluginLoader(Bukkit.getServer());
			PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
			INSTANCE = (Plugin) loader.loadPlugin(description, new File(plugins, "ScriptedQuests"));
			loader.enablePlugin(INSTANCE);
		}
		return INSTANCE;
	}

	@Override
	public void onEnable() {
		INSTANCE = this;
		mNpcManager = new QuestNpcManager(this);
		mQuestDataLinkManager = new QuestDataLinkManager(this);
		mModelManager = new ModelManager(this);
		mTimerManager = new TimerManager(this);
		mZoneManager = new ZoneManager(this);

		Bukkit.getPluginManager().registerEvents(this, this);
		Bukkit.getScheduler().runTaskTimer(this, () -> {
			for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
				mZoneManager.update(player, player.getLocation());
			}
		}, 1, 1);

		new CommandAPICommand("questtrigger")
			.withArguments(new IntegerArgument("option"))
			.executesPlayer((player, args) -> {
				DialogClickableTextEntry.trigger(this, player, (Integer) args[0]);
			})
			.register();
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		mZoneManager.forget(event.getPlayer());
	}

	/** Every *.json file under the folder of this plug-in's data folder, in path order; a file that fails is reported and skipped. */
	public void forEachJson(String folder, Consumer<JsonObject> reader) {
		File dir = new File(getDataFolder(), folder);
		if (!dir.isDirectory()) {
			return;
		}
		List<Path> files = new ArrayList<>();
		try (Stream<Path> walk = Files.walk(dir.toPath())) {
			walk.filter(p -> p.toString().toLowerCase().endsWith(".json")).sorted().forEach(files::add);
		} catch (IOException e) {
			getLogger().severe("Cannot list " + dir + ": " + e.getMessage());
		}
		for (Path file : files) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				reader.accept(JsonParser.parseReader(in).getAsJsonObject());
			} catch (IOException | RuntimeException e) {
				getLogger().severe("Failed to load " + file + ": " + e);
			}
		}
	}

	/** "world,x,y,z[,yaw,pitch]"; the world may be left out ("x,y,z"), meaning the first world. */
	public static Location parseLocation(JsonElement element) {
		String[] p = element.getAsString().split(",");
		int at = 0;
		World world = Bukkit.getWorlds().get(0);
		if (p.length == 4 || p.length == 6) {
			world = Bukkit.getWorld(p[0].trim());
			if (world == null) {
				throw new IllegalArgumentException("No world " + p[0]);
			}
			at = 1;
		}
		Location loc = new Location(world, Double.parseDouble(p[at].trim()), Double.parseDouble(p[at + 1].trim()),
				Double.parseDouble(p[at + 2].trim()));
		if (p.length - at == 5) {
			loc.setYaw(Float.parseFloat(p[at + 3].trim()));
			loc.setPitch(Float.parseFloat(p[at + 4].trim()));
		}
		return loc;
	}
}
