/*
 * Starts a race and checks that Maja enters to x 30, that the track scrolls while the score falls,
 * that key 2 moves her up and that key 5 spends one of three boosts.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RaceTest extends GameDriver {

	@Test
	public void majaEntersScrollsClimbsAndBoosts() throws Exception {
		start();
		press(LEFT_SOFT);
		// keep the runners ahead of Maja: one that meets her clears her boost
		for (int[] runner : (int[][]) field("runners")) {
			runner[1] += 300;
		}
		assertEquals(2, state[0]);
		assertEquals("Pause", left());
		assertEquals("Title", right());
		assertEquals(1, state[13]);
		assertTrue(state[9] < 30);
		waitUntil(() -> state[13] == 0);
		assertEquals(30, state[9]);

		int scroll = state[20];
		int points = score();
		waitUntil(() -> state[7] == 78);
		assertTrue(state[20] > scroll);
		assertTrue(score() < points);

		game.keyPressed(Canvas.KEY_NUM2);
		waitUntil(() -> state[7] < 70);
		game.keyReleased(Canvas.KEY_NUM2);

		assertEquals(3, state[30]);
		press(Canvas.KEY_NUM5);
		assertEquals(2, state[30]);
		assertTrue(state[21] > 0);
	}
}
