import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher and plays it with its keys and commands
 */
public class GameDriver {

	/**
	 * Key codes passed straight to keyPressed as the soft keys.
	 */
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;

	/**
	 * Static, so every test in one JVM shares them; start() sets them again.
	 */
	public static int[] state;
	public static GameCanvas game;

	/** Starts the MIDlet and waits until the title screen is ticking */
	public static void start() {
		// --usesystemclassloader makes the game's classes the same ones this test code sees, so
		// these static fields are live.
		Headless.main(new String[] {"--usesystemclassloader", "MajaA"});
		state = GameCanvas.getState();
		waitUntil(() -> state[0] == 1 && state[1] > 2);
		game = MajaA.mainScreen;
	}

	public static void press(int key) {
		// The pauses give the game's own thread time to see both the press and the release.
		game.keyPressed(key);
		sleep(200);
		game.keyReleased(key);
		sleep(100);
	}

	public static void waitUntil(BooleanSupplier condition) {
		// A 20 s limit; the failing assertTrue ends the test instead of hanging.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			sleep(20);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers and lambdas need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public static String left() {
		return game.leftSoftkey == null ? null : game.leftSoftkey.getLabel();
	}

	public static String right() {
		return game.rightSoftkey == null ? null : game.rightSoftkey.getLabel();
	}

	public static int score() {
		return GameCanvas.getScore(game);
	}

	public static Displayable current() {
		return Display.getDisplay(GameCanvas.getMidlet()).getCurrent();
	}

	/** Fires a command on the current screen, as the phone does */
	public static void fire(Command command) {
		// Delivered through MicroEmulator's display access, so the screen's own listener handles
		// it.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, current());
	}

	/** Starts a race from the title and waits until Maja has entered */
	public static void startRace() {
		press(LEFT_SOFT);
		waitUntil(() -> state[13] == 0);
	}

	public static Object field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	/**
	 * Moves Maja near the end of the track, the runners past the finish when she is to lose,
	 * and waits for the result
	 */
	public static void finish(boolean win) throws Exception {
		// With width 176 this is 32*176+3 = 5635.
		int trackStart = 32 * game.getWidth() + 3;
		int[][] runners = (int[][]) field("runners");
		waitUntil(() -> state[13] == 0);
		// Rewritten every 30 ms while state[13] is 0, since the game updates these fields itself;
		// max never moves them back.
		while (state[13] == 0) {
			// On a win the runners are left where they are.
			for (int i = 0; i < 3 && !win; i++) {
				runners[i][1] = Math.max(runners[i][1], trackStart + 60);
			}
			state[20] = Math.max(state[20], trackStart - 20);
			sleep(30);
		}
		// Either 3 or 4 ends the wait; the level decides which.
		waitUntil(() -> state[13] == 3 || state[13] == 4);
	}
}
