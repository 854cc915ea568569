/*
 * Checks HighScores on its own, without the emulator: which scores qualify for the five slots and
 * how add keeps them in order.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HighScoresTest {

	private static int[] scores(HighScores table) {
		int[] result = new int[table.entries.length];
		for (int i = 0; i < result.length; i++) {
			// -1 stands for an empty slot, so the table can be compared as a plain int array.
			result[i] = table.entries[i] == null ? -1 : table.entries[i].score;
		}
		return result;
	}

	@Test
	public void whatQualifies() {
		HighScores table = new HighScores();
		assertFalse(table.qualifies(0));
		assertTrue(table.qualifies(1));
		for (int i = 0; i < table.entries.length; i++) {
			table.add("", 500);
		}
		// With all five slots at 500, an equal score does not qualify; only a strictly higher one
		// does.
		assertFalse(table.qualifies(500));
		assertTrue(table.qualifies(501));
	}

	@Test
	public void keepsTheBestFirstAndDropsTheLowestWhenFull() {
		HighScores table = new HighScores();
		table.add("c", 300);
		table.add("a", 900);
		table.add("b", 600);
		assertArrayEquals(new int[] {900, 600, 300, -1, -1}, scores(table));
		// 100 and 200 fill the last two slots, then 700 goes in second place and pushes 100 off
		// the end.
		table.add("d", 100);
		table.add("e", 200);
		table.add("f", 700);
		assertArrayEquals(new int[] {900, 700, 600, 300, 200}, scores(table));
		assertEquals("f", table.entries[1].name);
	}
}
