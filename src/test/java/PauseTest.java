/*
 * Pauses a race and checks that the scroll stands still until Continue, then that Retry restarts
 * the level at scroll 0 for 2000 points.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseTest extends GameDriver {

	@Test
	public void pausesContinuesAndRetriesForTwoThousandPoints() {
		start();
		startRace();
		press(LEFT_SOFT);
		assertEquals(1, state[11]);
		assertEquals("Continue", left());
		assertEquals("Retry", right());
		int scroll = state[20];
		sleep(300);
		assertEquals(scroll, state[20]);

		press(LEFT_SOFT);
		assertEquals(0, state[11]);
		assertEquals("Pause", left());
		assertEquals("Title", right());
		waitUntil(() -> state[20] > scroll);

		press(LEFT_SOFT);
		int points = score();
		press(RIGHT_SOFT);
		assertEquals(points - 2000, score());
		assertEquals(0, state[11]);
		assertEquals(1, state[13]);
		assertEquals(0, state[20]);
	}
}
