/*
 * Leaves two races early with Yes, types a name into the high score form each time and checks that
 * the table and the high score screen list both entries, best first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HighScoreTest extends GameDriver {

	/** Leaves a race with Yes and enters the name in the form that opens */
	private int leaveAndEnter(String name) {
		startRace();
		// The right softkey opens the leave prompt; the score is read before Yes ends the race, as
		// the value the table should hold.
		press(RIGHT_SOFT);
		int points = score();
		press(LEFT_SOFT);
		waitUntil(() -> current() instanceof Form);
		Form form = (Form) current();
		assertEquals("New high score", form.getTitle());
		((TextField) form.get(1)).setString(name);
		fire(new Command("OK", Command.BACK, 1));
		waitUntil(() -> current() == game);
		assertEquals(1, state[0]);
		return points;
	}

	@Test
	public void aQualifyingScoreIsEnteredAndListed() {
		start();
		int first = leaveAndEnter("Maja");
		assertEquals("Maja", GameCanvas.getHighScores().entries[0].name);
		assertEquals(first, GameCanvas.getHighScores().entries[0].score);
		// A name of only spaces is listed with nothing between its rank and its score.
		int second = leaveAndEnter("  ");

		press(RIGHT_SOFT);
		waitUntil(() -> current() instanceof List);
		((List) current()).setSelectedIndex(0, true);
		fire(List.SELECT_COMMAND);
		waitUntil(() -> current() instanceof Form);
		Form scores = (Form) current();
		assertEquals("High scores", scores.getTitle());
		String lines = ((StringItem) scores.get(0)).getText() + ((StringItem) scores.get(1)).getText();
		// Either order can come up, the higher score always first; each row is rank, name, score
		// and a newline.
		assertEquals(first >= second ? "1. Maja " + first + "\n2. " + second + "\n"
				: "1. " + second + "\n2. Maja " + first + "\n", lines);
	}
}
