/*
 * Plays races to their end with GameDriver.finish and checks what each result offers on the left
 * softkey, and that after the last level key 5 leads on to a form.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FinishTest extends GameDriver {

	@Test
	public void winsGoOnLossesRetryAndLevelFourEndsTheGame() throws Exception {
		start();
		startRace();
		finish(true);
		assertEquals(3, state[13]);
		assertEquals("Next", left());
		press(LEFT_SOFT);
		assertEquals(1, state[18]);
		assertEquals(1, state[13]);

		finish(false);
		assertEquals(3, state[13]);
		assertEquals("Retry", left());
		press(LEFT_SOFT);
		assertEquals(1, state[18]);
		assertEquals(1, state[13]);

		// Two more wins, each followed by Next, take state[18] from 1 to 3; the win after that
		// gives state[13] the value 4 and no left softkey.
		for (int level = 1; level < 3; level++) {
			finish(true);
			press(LEFT_SOFT);
		}
		assertEquals(3, state[18]);
		finish(true);
		assertEquals(4, state[13]);
		assertNull(left());

		press(Canvas.KEY_NUM5);
		assertTrue(current() instanceof Form);
	}
}
