/*
 * Builds chest-menu pages for editing a scene and its actors: a main page, paged lists of scene
 * frames and actor frames, and detail pages for one frame or one actor. Each page is built fresh
 * from the current scene data. A button's action changes that data and then calls the same open
 * method again, so the redrawn page shows the new value. Buttons that need text close the
 * inventory and store a chat callback in player metadata; the callback reopens the page on the
 * server thread. Back actions are passed down as Runnables so a detail page returns to the list
 * page it came from. Only the main page's Save button writes the scene out.
 */
package me.Ralvimex.actorsystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorEffects;
import me.Ralvimex.actorsystem.actors.ActorFrame;
import me.Ralvimex.actorsystem.actors.ActorVelocity;
import me.Ralvimex.utils.ChatResponse;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * The scene editor: the one place where frame messages and cameras, actor settings, actor frame
 * flags and effects, and actor velocities are changed. Every change redraws the page it was made
 * on; text is asked for in chat.
 */
public class SceneMenu {

	/**
	 * 45 items fill the top five rows of a 54-slot page; the bottom row, slots 45 to 53, holds the
	 * page arrows and Back.
	 */
	private static final int PAGE_SIZE = 45;

	private final Core mPlugin;
	private final Player mPlayer;
	private final Scene mScene;

	public SceneMenu(Core plugin, Player player, Scene scene) {
		mPlugin = plugin;
		mPlayer = player;
		mScene = scene;
	}

	public void openMainMenu() {
		// Only this entry point checks for a missing scene; every other page uses mScene without
		// checking.
		if (mScene == null) {
			FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE, ChatColor.RED + "You are not editing a scene! Use /scene create or /scene direct first.");
			return;
		}
		MenuPage page = new MenuPage(mPlayer, "Scene: " + mScene.mId, 36);
		// Slot 4 centres the summary in the top row of the 36-slot page.
		page.setMenuElement(button(Material.BOOK, ChatColor.GOLD + mScene.mId, Arrays.asList(
				ChatColor.GRAY + "Frames: " + ChatColor.WHITE + mScene.mFrames.size(),
				ChatColor.GRAY + "Actors: " + ChatColor.WHITE + mScene.mActors.size()), null), 4);
		page.setMenuElement(button(Material.PAINTING, ChatColor.AQUA + "Scene Frames", Arrays.asList(
				ChatColor.GRAY + "Messages and camera positions"), click -> openSceneFrames(0)), 11);
		page.setMenuElement(button(Material.WRITABLE_BOOK, ChatColor.GREEN + "Save Scene", null, click -> {
			mPlugin.mSceneManager.saveScene(mScene, true);
			FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE, ChatColor.GREEN + "Scene " + mScene.mId + " saved.");
		}), 15);

		// One head per actor on the lower rows.
		for (int i = 0; i < mScene.mActors.size() && i < 18; i++) {
			// At most 18 actors are listed, in slots 18 to 35, the last two rows; any further
			// actors get no button.
			Actor actor = mScene.mActors.get(i);
			page.setMenuElement(button(Material.PLAYER_HEAD, ChatColor.YELLOW + actor.mId, Arrays.asList(
					ChatColor.GRAY + "Frames: " + ChatColor.WHITE + actor.mFrames.size(),
					ChatColor.GRAY + "Recorder: " + ChatColor.WHITE + (actor.mRecorder == null ? "None" : actor.mRecorder.getName())),
					click -> openActor(actor)), 18 + i);
		}
		page.displayShop();
	}

	private void openSceneFrames(int pageNumber) {
		MenuPage page = new MenuPage(mPlayer, "Scene Frames (" + (pageNumber + 1) + ")", 54);
		// Page n lists indexes n * 45 to n * 45 + 44. For example, page 1 of 100 frames shows
		// indexes 45 to 89, and its title reads "(2)".
		for (int i = 0; i < PAGE_SIZE && pageNumber * PAGE_SIZE + i < mScene.mFrames.size(); i++) {
			Frame frame = mScene.mFrames.get(pageNumber * PAGE_SIZE + i);
			List<String> lore = new ArrayList<>();
			if (frame.mMessage != null) lore.add(ChatColor.GRAY + "Message: " + ChatColor.WHITE + frame.mMessage);
			if (frame.getCameraPosition(mScene.mOrigin) != null) lore.add(ChatColor.GRAY + "Has a camera position");
			page.setMenuElement(button(frame.getCameraPosition(mScene.mOrigin) != null ? Material.FILLED_MAP : Material.PAPER,
					ChatColor.AQUA + "Frame " + frame.mFrameNumber, lore, click -> openSceneFrame(frame, () -> openSceneFrames(pageNumber))), i);
		}
		// openSceneFrames matches Consumer<Integer> through unboxing, so the arrows can reopen
		// this list at any page number.
		pageArrows(page, pageNumber, mScene.mFrames.size(), this::openSceneFrames, this::openMainMenu);
		page.displayShop();
	}

	public void openSceneFrame(Frame frame, Runnable back) {
		MenuPage page = new MenuPage(mPlayer, "Scene Frame " + frame.mFrameNumber, 27);
		// A scene without an origin shows "None" for the camera.
		Location camera = mScene.mOrigin == null ? null : frame.getCameraPosition(mScene.mOrigin);

		page.setMenuElement(button(Material.OAK_SIGN, ChatColor.AQUA + "Message", Arrays.asList(
				ChatColor.GRAY + "Current: " + ChatColor.WHITE + (frame.mMessage == null ? "None" : frame.mMessage),
				ChatColor.YELLOW + "Left Click to set, Right Click to clear"), click -> {
			// Right click clears at once and redraws. Left click waits for the chat answer, so the
			// page comes back only after the player types.
			if (click.isRightClick()) {
				frame.mMessage = null;
				openSceneFrame(frame, back);
			} else {
				ask("Type the message for frame " + frame.mFrameNumber + " ('&' colour codes work).", message -> {
					frame.mMessage = message;
					openSceneFrame(frame, back);
				});
			}
		}), 11);
		page.setMenuElement(button(Material.ENDER_EYE, ChatColor.AQUA + "Camera", Arrays.asList(
				ChatColor.GRAY + "Current: " + ChatColor.WHITE + (camera == null ? "None" : String.format("%.1f, %.1f, %.1f", camera.getX(), camera.getY(), camera.getZ())),
				ChatColor.YELLOW + "Left Click to set to where you stand,",
				ChatColor.YELLOW + "Right Click to clear"), click -> {
			// Right click passes null to clear the camera; left click stores where the player
			// stands now.
			frame.setCameraPosition(click.isRightClick() ? null : mPlayer.getLocation());
			openSceneFrame(frame, back);
		}), 13);
		page.setMenuElement(toggle("Instant Teleport", frame.mCameraTP, () -> frame.mCameraTP = !frame.mCameraTP, () -> openSceneFrame(frame, back)), 15);
		page.setMenuElement(button(Material.ARROW, ChatColor.RED + "Back", null, click -> back.run()), 22);
		page.displayShop();
	}

	private void openActor(Actor actor) {
		MenuPage page = new MenuPage(mPlayer, "Actor: " + actor.mId, 36);
		// Each toggle flips its flag and then reopens this actor page so the icon and the On/Off
		// lore update.
		page.setMenuElement(toggle("Copy Viewer", actor.mCopyViewer, () -> actor.mCopyViewer = !actor.mCopyViewer, () -> openActor(actor)), 10);
		page.setMenuElement(toggle("Start at Previous Frame", actor.mStartPrevious, () -> actor.mStartPrevious = !actor.mStartPrevious, () -> openActor(actor)), 11);
		page.setMenuElement(button(Material.LEATHER_CHESTPLATE, ChatColor.AQUA + "Skin", Arrays.asList(
				ChatColor.GRAY + "Current: " + ChatColor.WHITE + (actor.mSkinData == null ? "None" : "Set"),
				ChatColor.YELLOW + "Left Click to set (texture value, then signature),",
				ChatColor.YELLOW + "Right Click to clear"), click -> {
			if (click.isRightClick()) {
				actor.mSkinData = null;
				actor.mSkinSignature = null;
				openActor(actor);
			} else {
				ask("Type the skin as '<texture value> <signature>'.", message -> {
					// The answer is split on any run of whitespace, and exactly two words are
					// required. Anything else leaves the skin unchanged with an error, and the
					// page is reopened in both cases.
					String[] parts = message.trim().split("\\s+");
					if (parts.length == 2) {
						actor.mSkinData = parts[0];
						actor.mSkinSignature = parts[1];
					} else {
						mPlayer.sendMessage(ChatColor.RED + "Expected a texture value and a signature.");
					}
					openActor(actor);
				});
			}
		}), 12);
		page.setMenuElement(button(Material.FILLED_MAP, ChatColor.AQUA + "Actor Frames", Arrays.asList(
				ChatColor.GRAY + "Frames: " + ChatColor.WHITE + actor.mFrames.size()), click -> openActorFrames(actor, 0)), 14);

		// Velocities launch the recorder when they switch to that hotbar slot while recording.
		for (int i = 0; i < actor.mVelocity.length; i++) {
			// The loop index is copied into a final local because the click lambda cannot capture
			// a changing variable.
			final int slot = i;
			ActorVelocity velocity = actor.mVelocity[i];
			// There is one button per entry of mVelocity, starting at slot 18.
			page.setMenuElement(button(velocity == null ? Material.GRAY_DYE : Material.FEATHER, ChatColor.AQUA + "Hotbar Slot " + (i + 1) + " Velocity",
					Arrays.asList(ChatColor.GRAY + (velocity == null ? "None" : "Set"),
							ChatColor.YELLOW + "Left Click to edit, Right Click to clear"), click -> {
				if (click.isRightClick()) {
					actor.mVelocity[slot] = null;
					openActor(actor);
				} else {
					// An empty slot gets a new velocity first, so the editor always receives an
					// object. This page is not reopened, because the velocity editor takes over
					// the screen.
					if (actor.mVelocity[slot] == null) {
						actor.mVelocity[slot] = new ActorVelocity(mPlugin);
					}
					ActorVelocity.openVelocityEditor(mPlayer, actor.mVelocity[slot]);
				}
			}), 18 + i);
		}
		page.setMenuElement(button(Material.ARROW, ChatColor.RED + "Back", null, click -> openMainMenu()), 31);
		page.displayShop();
	}

	public void openActorFrames(Actor actor, int pageNumber) {
		// Frame numbers are map keys that may have gaps, so they are sorted in natural order to
		// make paging follow frame number, not the map's iteration order.
		List<Integer> numbers = new ArrayList<>(actor.mFrames.keySet());
		numbers.sort(null);
		MenuPage page = new MenuPage(mPlayer, actor.mId + " Frames (" + (pageNumber + 1) + ")", 54);
		for (int i = 0; i < PAGE_SIZE && pageNumber * PAGE_SIZE + i < numbers.size(); i++) {
			ActorFrame frame = actor.mFrames.get(numbers.get(pageNumber * PAGE_SIZE + i));
			List<String> lore = new ArrayList<>();
			for (String flag : flags(frame)) lore.add(ChatColor.GRAY + flag);
			if (!frame.mEffects.isEmpty()) lore.add(ChatColor.GRAY + "Effects: " + ChatColor.WHITE + frame.mEffects.size());
			// Plain paper marks a frame with no flags set and no effects.
			page.setMenuElement(button(lore.isEmpty() ? Material.PAPER : Material.MAP, ChatColor.AQUA + "Frame " + frame.mFrameNumber, lore,
					click -> openActorFrame(frame, () -> openActorFrames(actor, pageNumber))), i);
		}
		pageArrows(page, pageNumber, numbers.size(), n -> openActorFrames(actor, n), () -> openActor(actor));
		page.displayShop();
	}

	public void openActorFrame(ActorFrame frame, Runnable back) {
		MenuPage page = new MenuPage(mPlayer, frame.mActor.mId + " Frame " + frame.mFrameNumber, 36);
		// Every change on this page redraws it with the same back action, so Back still leads to
		// the list page it came from.
		Runnable reopen = () -> openActorFrame(frame, back);
		page.setMenuElement(toggle("Hand Swing", frame.mHandSwing, () -> frame.mHandSwing = !frame.mHandSwing, reopen), 2);
		page.setMenuElement(toggle("Hurt Effect", frame.mHurtEffect, () -> frame.mHurtEffect = !frame.mHurtEffect, reopen), 3);
		page.setMenuElement(toggle("Died", frame.mDied, () -> frame.mDied = !frame.mDied, reopen), 4);
		page.setMenuElement(toggle("Toggle Sneaking", frame.mSneaking, () -> frame.mSneaking = !frame.mSneaking, reopen), 5);
		page.setMenuElement(toggle("Toggle Sleeping", frame.mSleep, () -> frame.mSleep = !frame.mSleep, reopen), 6);

		// Effects go in slots 9 to 25, at most 17, leaving slot 26 for Add Effect. Any further
		// effects stay in the frame but get no button.
		for (int i = 0; i < frame.mEffects.size() && i < 17; i++) {
			ActorEffects effect = frame.mEffects.get(i);
			page.setMenuElement(button(Material.BLAZE_POWDER, ChatColor.GOLD + "Effect " + (i + 1), Arrays.asList(
					ChatColor.WHITE + effect.describe(), ChatColor.YELLOW + "Right Click to remove"), click -> {
				if (click.isRightClick()) {
					// The effect object this button was built for is removed, not an index, so the
					// lookup does not depend on list position.
					frame.mEffects.remove(effect);
					reopen.run();
				}
			}), 9 + i);
		}
		page.setMenuElement(button(Material.NETHER_STAR, ChatColor.GREEN + "Add Effect", Arrays.asList(
				ChatColor.GRAY + "particle <name> [amount] [offset] [speed]",
				ChatColor.GRAY + "sound <key> [volume] [pitch]"), click ->
				ask("Type 'particle <name> [amount] [offset] [speed]' or 'sound <key> [volume] [pitch]'.", message -> {
					// A null result means the text could not be parsed, and the frame is left
					// unchanged.
					ActorEffects effect = parseEffect(message);
					if (effect != null) {
						frame.mEffects.add(effect);
					} else {
						mPlayer.sendMessage(ChatColor.RED + "That is not a valid effect.");
					}
					reopen.run();
				})), 26);
		page.setMenuElement(button(Material.ARROW, ChatColor.RED + "Back", null, click -> back.run()), 31);
		page.displayShop();
	}

	/**
	 * Returns null for an unknown kind, fewer than two words, an unknown particle name, or any
	 * number that fails to parse. For example, "sound entity.bat.takeoff 1 2" gives that key in
	 * lower case with volume 1 and pitch 2, and a known particle followed by "x" as the amount
	 * fails at parseInt and returns null.
	 */
	private static ActorEffects parseEffect(String text) {
		String[] parts = text.trim().split("\\s+");
		if (parts.length < 2) return null;
		ActorEffects effect = new ActorEffects();
		try {
			if (parts[0].equalsIgnoreCase("particle")) {
				ParticleEffect particle = ParticleEffect.fromName(parts[1]);
				if (particle == null) return null;
				// The enum constant's name is stored rather than the text as typed.
				effect.mParticle = particle.name();
				if (parts.length > 2) effect.mAmount = Integer.parseInt(parts[2]);
				if (parts.length > 3) effect.mOffset = Float.parseFloat(parts[3]);
				if (parts.length > 4) effect.mSpeed = Float.parseFloat(parts[4]);
			} else if (parts[0].equalsIgnoreCase("sound")) {
				effect.mSound = parts[1].toLowerCase();
				if (parts.length > 2) effect.mVolume = Float.parseFloat(parts[2]);
				if (parts.length > 3) effect.mPitch = Float.parseFloat(parts[3]);
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return effect;
	}

	/**
	 * The flags are listed in the same order as the toggle buttons in openActorFrame.
	 */
	private static List<String> flags(ActorFrame frame) {
		List<String> flags = new ArrayList<>();
		if (frame.mHandSwing) flags.add("Hand Swing");
		if (frame.mHurtEffect) flags.add("Hurt Effect");
		if (frame.mDied) flags.add("Died");
		if (frame.mSneaking) flags.add("Toggle Sneaking");
		if (frame.mSleep) flags.add("Toggle Sleeping");
		return flags;
	}

	/**
	 * Closes the menu and passes the player's next chat line to the answer, on the main thread.
	 */
	private void ask(String question, Consumer<String> answer) {
		// The inventory is closed first so the player is free to type the answer in chat.
		mPlayer.closeInventory();
		FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE, ChatColor.GREEN + question + ChatColor.GRAY + " (or 'cancel')");
		// The callback is rescheduled with runTask because the answer changes scene data and
		// reopens menus, which belong on the server thread, while chat may be delivered off it.
		ChatResponse response = message -> Bukkit.getScheduler().runTask(mPlugin, () -> answer.accept(message));
		// Setting metadata from the same plugin replaces the value, so only the latest question
		// per player is waiting for an answer.
		mPlayer.setMetadata("ChatResponseMetakey", new FixedMetadataValue(mPlugin, response));
	}

	private void pageArrows(MenuPage page, int pageNumber, int total, Consumer<Integer> open, Runnable back) {
		if (pageNumber > 0) {
			page.setMenuElement(button(Material.ARROW, ChatColor.YELLOW + "Previous Page", null, click -> open.accept(pageNumber - 1)), 45);
		}
		// Next appears only while items remain after this page. With 90 frames, page 0 shows it
		// (45 < 90) but page 1 does not (90 < 90 is false).
		if ((pageNumber + 1) * PAGE_SIZE < total) {
			page.setMenuElement(button(Material.ARROW, ChatColor.YELLOW + "Next Page", null, click -> open.accept(pageNumber + 1)), 53);
		}
		// Previous, Back and Next sit at the left end, centre and right end of the bottom row.
		page.setMenuElement(button(Material.BARRIER, ChatColor.RED + "Back", null, click -> back.run()), 49);
	}

	/**
	 * The click flips the value and then redraws, so the icon colour and the On/Off lore show the
	 * new state.
	 */
	private MenuItem toggle(String name, boolean value, Runnable flip, Runnable reopen) {
		return button(value ? Material.LIME_DYE : Material.GRAY_DYE, ChatColor.AQUA + name, Arrays.asList(
				ChatColor.GRAY + "Current: " + (value ? ChatColor.GREEN + "On" : ChatColor.RED + "Off"),
				ChatColor.YELLOW + "Click to toggle"), click -> {
			flip.run();
			reopen.run();
		});
	}

	/**
	 * A null lore leaves the lore unset, and a null action gives a display-only icon such as the
	 * summary book on the main page.
	 */
	private static MenuItem button(Material material, String name, List<String> lore, Consumer<ClickType> action) {
		ItemStack icon = new ItemStack(material);
		ItemMeta meta = icon.getItemMeta();
		meta.setDisplayName(name);
		if (lore != null) meta.setLore(lore);
		icon.setItemMeta(meta);
		MenuItem item = new MenuItem(icon);
		if (action != null) {
			// Adapts the Consumer to the menu's CodeSnip callback and passes along which click
			// type was used.
			item.setAction(new CodeSnip() {
				@Override
				public void run(ClickType click) {
					action.accept(click);
				}
			});
		}
		return item;
	}
}
