/*
 * Reruns every inherited ShowCaseTest test with player a given all three ShowCase permissions. It
 * replaces plainHitOnCase because player b, holding none, may no longer remove a case.
 */
package net.obdedex.ShowCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** 001's job tests, run against this plug-in with player a holding every permission, and its permission rules. */
public class PermissionTest extends ShowCaseTest {

	@Override
	@Before
	public void firstStart() throws Exception {
		super.firstStart();
		play("perm a ShowCase.showcase", "perm a ShowCase.showclean", "perm a ShowCase.showand");
	}

	@Override
	@Test
	public void plainHitOnCase() throws Exception {
		play("a /showcase");
		assertTrue(hit("b", 10, 64, -3).isCancelled());
		assertEquals("[b] This block is protected by IGGC ShowCase\n", out.toString());
		// The break is refused too, so block 10 64 -3 keeps type 1 and the item stays.
		assertEquals("[b] This block is protected by IGGC ShowCase\n1\n", play("break b 10 64 -3", "block 10 64 -3"));
		assertEquals(CASE, play("items"));
		play("perm b ShowCase.showclean");
		// With ShowCase.showclean the hit now removes the case, yet unlike in ShowCaseTest the hit
		// is still cancelled.
		assertTrue(hit("b", 10, 64, -3).isCancelled());
		assertEquals("[b] Showcase removed!\n", out.toString());
		assertEquals("", play("items"));
	}

	@Test
	public void commandsNeedTheirPermission() throws Exception {
		assertEquals("[b] /showcase - show the held item over the block you look at\n"
				+ "[b] /showclean - remove the showcase on the block you look at\n"
				+ "[b] /showand - turn the showcase wand on or off\n", play("b /showcase", "b /showclean", "b /showand"));
	}
}
