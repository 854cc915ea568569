/*
 * Calls GameCanvas's rule methods directly on the one race that the class setup starts and pauses,
 * writing the shared state array by hand beforehand and reading the score and state afterwards.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules in GameCanvas, called on a paused race
 */
public class GameRulesTest extends GameDriver {

	private static int width;

	@BeforeClass
	public static void pauseARace() {
		start();
		startRace();
		press(LEFT_SOFT);
		assertEquals(1, state[11]);
		width = game.getWidth();
	}

	private static int[][] rows(int section) throws Exception {
		return ((int[][][]) field("levelData"))[section];
	}

	@Test
	public void coinsAreCountedUpToThree() throws Exception {
		// With state[30] at 2, the first coin brings it to 3 and the second must leave it at 3
		// while still paying 1000 points.
		state[30] = 2;
		int counted = 0;
		for (int[] trigger : rows(2)) {
			if (trigger[1] == 1 && counted < 2) {
				// Sets the scroll so the trigger's spot, trigger[0] screens in plus trigger[2],
				// falls at state[9], and puts state[7] on trigger[3].
				state[20] = trigger[0] * width + trigger[2] - state[9];
				state[7] = trigger[3];
				int points = score();
				game.checkTriggers();
				assertEquals(points + 1000, score());
				assertEquals(3, state[30]);
				counted++;
			}
		}
		assertEquals(2, counted);
	}

	@Test
	public void aLedgeGivesTheSlopeSpeedBetweenItsLines() throws Exception {
		int[] ledge = rows(1)[5];
		state[20] = ledge[0] * width + 40;
		// Midway between the ledge's lines ledge[2] and ledge[6], checkLedges must give state[42]
		// the value 2; at ledge[6] - 8 it must give 0.
		state[7] = (ledge[2] + ledge[6]) / 2 - 9;
		game.checkLedges();
		assertEquals(2, state[42]);
		state[7] = ledge[6] - 8;
		game.checkLedges();
		assertEquals(0, state[42]);
	}

	@Test
	public void theScoreStaysBetweenZeroAnd99999() {
		game.addScore(200000);
		assertEquals(99999, score());
		game.addScore(-300000);
		assertEquals(0, score());
	}

	private static void hitAnItem() throws Exception {
		int[][] items = (int[][]) field("activeItems");
		java.util.Arrays.fill(items, null);
		items[0] = new int[14];
		items[0][1] = 14;
		items[0][2] = state[9];
		items[0][3] = state[7];
		game.updateItems();
	}

	@Test
	public void anItemTakesItsPenaltyFromTheBoostFirst() throws Exception {
		// Each hit lowers state[21] while it is above 0, then state[42], and only when both are 0
		// does state[27] drop.
		state[27] = 3;
		state[42] = 2;
		state[21] = 3;
		hitAnItem();
		assertEquals(2, state[21]);
		assertEquals(2, state[42]);
		state[21] = 0;
		hitAnItem();
		assertEquals(1, state[42]);
		assertEquals(3, state[27]);
		state[42] = 0;
		hitAnItem();
		assertEquals(2, state[27]);
	}
}
