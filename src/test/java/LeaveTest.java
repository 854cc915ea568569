/*
 * Fills the table with five 99999 entries so no score can qualify and no name form opens, then
 * checks that No on the leave prompt resumes the scrolling race and Yes returns to the title.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LeaveTest extends GameDriver {

	@Test
	public void noGoesBackToTheRaceAndYesToTheTitle() {
		start();
		for (int i = 0; i < 5; i++) {
			GameCanvas.getHighScores().add("Best", 99999);
		}
		startRace();
		press(RIGHT_SOFT);
		assertEquals(0x82, state[0]);
		assertEquals("Yes", left());
		assertEquals("No", right());

		press(RIGHT_SOFT);
		assertEquals(2, state[0]);
		assertEquals("Pause", left());
		int scroll = state[20];
		waitUntil(() -> state[20] > scroll);

		press(RIGHT_SOFT);
		press(LEFT_SOFT);
		assertEquals(1, state[0]);
		assertSame(game, current());
		assertEquals("Start", left());
		assertEquals("Menu", right());
	}
}
