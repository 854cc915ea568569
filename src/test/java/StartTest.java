import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends GameDriver {

	@Test
	public void loadsEverythingAndShowsTheTitle() {
		start();
		assertEquals(1, state[0]);
		assertSame(game, current());
		assertEquals("Start", left());
		assertEquals("Menu", right());
	}
}
