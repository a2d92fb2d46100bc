/*
 * JUnit tests that drive the plug-in through Server, either with typed lines via play or with
 * block-damage events via hit, whose cancel flag can then be read. Each test checks what was
 * printed, which items the world lists and the save file. Every test starts with no save file, a
 * newly enabled plug-in, and block type 1 at 10 64 -3 under type 5, looked at by player a holding
 * 276. PlayerListener's static maps outlive a Server, so start clears them to act like a new
 * process. restart disables the plug-in, then builds a new Server that rereads the same file.
 */
package net.obdedex.ShowCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.event.block.BlockDamageEvent;
import org.junit.Before;
import org.junit.Test;

/** Each job of the plug-in, loaded from its plugin.yml by the stand-in server. 002's tests extend it. */
public class ShowCaseTest {
	/**
	 * Relative path, so it resolves against the working directory the tests run in.
	 */
	static final File FILE = new File("plugins/IGGCShowCase/showcases.bin");
	/**
	 * Item #1 of type 276 at the centre of the top face of block 10 64 -3: 10 + 0.5, 64 + 1, -3 +
	 * 0.5.
	 */
	static final String CASE = "#1 276 at 10.5 65.0 -2.5\n";
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	/** Player a holds item 276 and looks at a block with another one on top. */
	@Before
	public void firstStart() throws Exception {
		FILE.delete();
		start();
		play("block 10 64 -3 1", "block 10 65 -3 5", "look a 10 64 -3", "hold a 276");
	}

	/** A start in a new process: the static maps are empty. */
	void start() throws Exception {
		PlayerListener.backup.clear();
		PlayerListener.showcases.clear();
		PlayerListener.wand.clear();
		// The constructor enables the plug-in in a new, empty World, so any item seen afterwards
		// was dropped by this enable.
		server = new Server(getClass().getClassLoader(), new PrintStream(out, true));
	}

	void restart() throws Exception {
		server.stop();
		start();
	}

	/** Plays the lines and returns what they printed. */
	String play(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString();
	}

	/** Player name hits block x y z; what it was told is left in out. */
	BlockDamageEvent hit(String name, int x, int y, int z) throws Exception {
		out.reset();
		// Built here rather than through a hit line, so the caller gets the event back and can
		// read whether the plug-in cancelled it.
		BlockDamageEvent e = new BlockDamageEvent(server.getWorld("world").getBlockAt(x, y, z), server.getPlayer(name));
		server.getPluginManager().callEvent(e);
		return e;
	}

	@Test
	public void enableMakesTheFileAndRebuildsSavedCases() throws Exception {
		assertTrue(FILE.exists());
		play("a /showcase");
		restart();
		// The item is #1 again because the new World numbers its drops from 1.
		assertEquals(CASE, play("items"));
		// A case in a world that is not loaded is kept, and the others are still rebuilt.
		PlayerListener.backup.put("elsewhere", new Object[] { 1, 2, 3, "nether", 276 });
		PlayerListener.saveMap(PlayerListener.backup, FILE.getPath());
		restart();
		assertEquals(CASE, play("items"));
		assertTrue(PlayerListener.backup.containsKey("elsewhere"));
	}

	@Test
	public void showcaseFloatsTheHeldItemAndReplaces() throws Exception {
		assertEquals("[a] Showcase created!\n", play("a /showcase"));
		// The 0 shows that the type-5 block above the case was cleared to make room for the item.
		assertEquals(CASE + "0\n", play("items", "block 10 65 -3"));
		assertTrue(FILE.length() > 0);
		// An empty hand still replaces the case; the new item is number 2 because drops keep
		// counting in the same World.
		assertEquals("[a] Showcase replaced!\n", play("hold a 0", "a /showcase"));
		assertEquals("#2 332 at 10.5 65.0 -2.5\n", play("items"));
	}

	@Test
	public void showcleanRemovesTheCase() throws Exception {
		play("a /showcase");
		assertEquals("[a] Showcase removed!\n", play("a /showclean"));
		assertEquals("", play("items"));
		assertEquals("[a] No showcase found on top of this block!\n", play("a /showclean"));
		restart();
		assertEquals("", play("items"));
	}

	@Test
	public void showandTurnsTheWandOnAndOff() throws Exception {
		assertEquals("[a] ShowCase wand enabled, crouch and hit a block to make a showcase!\n[a] ShowCase wand disabled!\n",
				play("a /showand", "a /showand"));
	}

	@Test
	public void wandSneakHitMakesACaseAndPlainHitRemovesIt() throws Exception {
		play("a /showand", "sneak a on");
		// The case lands over the looked-at block 10 64 -3, not over the hit block 0 70 0.
		assertTrue(hit("a", 0, 70, 0).isCancelled());
		assertEquals(CASE, play("items"));
		play("sneak a off");
		assertTrue(hit("a", 10, 64, -3).isCancelled());
		assertEquals("", play("items"));
	}

	@Test
	public void caseCannotBePickedUpBurntOrFaded() throws Exception {
		// Each of these would take item 1 or clear block 10 64 -3 unless the plug-in cancels the
		// event.
		play("a /showcase", "pickup b 1", "burn 10 64 -3", "fade 10 64 -3");
		assertEquals(CASE + "1\n", play("items", "block 10 64 -3"));
	}

	@Test
	public void plainHitOnCase() throws Exception {
		play("a /showcase");
		// Any player's plain hit removes the case here, and the hit itself is not cancelled.
		assertFalse(hit("b", 10, 64, -3).isCancelled());
		assertEquals("[b] Showcase removed!\n", out.toString());
		assertEquals("", play("items"));
	}

	@Test
	public void despawnedCaseItemIsRenewed() throws Exception {
		play("a /showcase", "despawn 1");
		// Item #1 is gone and a new drop, #2, shows the case; showclean then removes that one, so
		// the case follows the new item.
		assertEquals("#2 276 at 10.5 65.0 -2.5\n", play("items"));
		play("a /showclean");
		assertEquals("", play("items"));
	}

	@Test
	public void disableRemovesTheItemsAndKeepsTheFile() throws Exception {
		play("a /showcase");
		server.stop();
		assertEquals("", play("items"));
		assertTrue(FILE.length() > 0);
	}

	@Test
	public void consoleCommandIsRefused() throws Exception {
		// The console prints messages without a [name] prefix, and it gets only the usage line.
		assertEquals("/showcase - show the held item over the block you look at\n", play("/showcase"));
	}
}
