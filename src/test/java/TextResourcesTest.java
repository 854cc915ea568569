/*
 * Checks that TextResources throws for a resource the jar lacks while the running game still has
 * its texts, and that getLines splits a '|' entry in order, title first.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class TextResourcesTest extends GameDriver {

	@BeforeClass
	public static void startGame() {
		start();
	}

	@Test
	public void aMissingFileThrowsAndTheGameFallsBackToDefault() throws Exception {
		try {
			new TextResources(GameCanvas.getMidlet(), "/data/en.txt");
			fail("no exception");
		} catch (Exception expected) {
		}
		assertEquals("Start", GameCanvas.getResources().getText("softkey.start"));
	}

	@Test
	public void aMultiLineEntryComesBackInOrder() throws Exception {
		TextResources texts = new TextResources(GameCanvas.getMidlet(), "/data/default.txt");
		// The menu entry has six parts: the title followed by the five menu entries.
		assertArrayEquals(new String[] {"Menu", "High scores", "Options", "Instructions", "About", "Quit"},
				texts.getLines("menu"));
	}
}
