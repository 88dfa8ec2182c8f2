package me.Ralvimex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Player;

import me.Ralvimex.player.PlayerData;

/**
 * Boots the stand-in server, as the start does, on a copy of server/ in a temporary folder, and
 * drives it with console lines. Everything printed meanwhile, standard error too, is kept for the assertions.
 */
public final class TestServer implements AutoCloseable {
	public final File mFolder;
	public final Main mMain;
	private final PrintStream mOut = System.out;
	private final PrintStream mErr = System.err;
	private final ByteArrayOutputStream mPrinted = new ByteArrayOutputStream();
	private int mRead = 0;

	public TestServer(File folder) throws IOException {
		mFolder = folder;
		FileUtils.copyDirectory(new File("server"), folder);
		System.setOut(new PrintStream(new TeeStream(), true, StandardCharsets.UTF_8));
		System.setErr(System.out);
		mMain = Main.boot(folder);
	}

	/** Runs the console lines and returns what was printed while they ran. */
	public String run(String... lines) {
		for (String line : lines) {
			mMain.run(line);
		}
		return printedSinceLastRun();
	}

	/** Everything printed since the server started. */
	public String printed() {
		return mPrinted.toString(StandardCharsets.UTF_8);
	}

	private String printedSinceLastRun() {
		String all = printed();
		String since = all.substring(Math.min(mRead, all.length()));
		mRead = all.length();
		return since;
	}

	public Core plugin() {
		return Core.getInstance();
	}

	public Player player(String name) {
		return Bukkit.getPlayer(name);
	}

	public PlayerData data(String name) {
		return plugin().mPlayerManager.getPlayerData(player(name).getUniqueId());
	}

	public File dataFile(String path) {
		return new File(mFolder, "plugins/Core/" + path);
	}

	/** Writes the text into a file of the plug-in's data folder, making its folders. */
	public void write(String path, String text) throws IOException {
		File file = dataFile(path);
		file.getParentFile().mkdirs();
		java.nio.file.Files.writeString(file.toPath(), text);
	}

	/**
	 * Creates a character through the menus of the forced character page, as a player does, and
	 * loads it: Create, the class in that slot of the class page (10 Warrior, 11 Ranger, 12 Caster,
	 * 13 Rogue, 14 Cleric), Confirm, then the new character.
	 */
	public String createCharacter(String name, int classSlot) {
		return run("tick 20", name + " click 11", name + " click " + classSlot, name + " click 16", "tick 5", name + " click 11", "tick 5");
	}

	/** Joins each player as an operator and lets the data load. */
	public String join(String... names) {
		for (String name : names) {
			run("join " + name, "op " + name);
		}
		return run("tick 5");
	}

	public List<String> lines(String text) {
		return Arrays.asList(text.split("\\R"));
	}

	@Override
	public void close() {
		mMain.run("stop");
		System.setOut(mOut);
		System.setErr(mErr);
	}

	private final class TeeStream extends java.io.OutputStream {
		@Override
		public void write(int b) {
			mPrinted.write(b);
			mOut.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			mPrinted.write(b, off, len);
			mOut.write(b, off, len);
		}
	}
}
