/*
 * Checks the title screen after one start shared by all tests, a pound release seen while another
 * key is held, and that resources read in small pieces give the same map data.
 */
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends GameDriver {

	@BeforeClass
	public static void startTheMidlet() {
		start();
	}

	@Test
	public void loadsEverythingAndShowsTheTitle() {
		assertEquals(1, state[0]);
		assertSame(game, current());
		assertEquals("Start", left());
		assertEquals("Menu", right());
	}

	@Test
	public void aPoundReleaseIsSeenWhileAnotherKeyIsHeld() {
		// Key 0 stays held through the whole pound press, yet bit 0x800 of state[3] must be clear
		// once pound is released.
		game.keyPressed(Canvas.KEY_NUM0);
		press(Canvas.KEY_POUND);
		sleep(200);
		assertEquals(0, state[3] & 0x800);
		game.keyReleased(Canvas.KEY_NUM0);
	}

	/**
	 * Loads the resources again in a second copy of the game's classes, whose streams hand out
	 * at most 5 bytes a read, as a jar's stream may
	 */
	@Test
	public void loadsResourcesThatArriveInPieces() throws Exception {
		ClassLoader pieces = new ClassLoader(StartTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Names with a dot, which covers every library class, go to the parent; the game's
				// classes, in the default package, are defined again here from the parent's class
				// files.
				if (name.indexOf('.') >= 0) {
					return super.loadClass(name, resolve);
				}
				// Locking per name and checking findLoadedClass first keep a class from being
				// defined twice, which defineClass refuses with a LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						try {
							byte[] b = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
							c = defineClass(name, b, 0, b.length);
						} catch (Exception e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}

			public InputStream getResourceAsStream(String name) {
				// Each resource stream of the copy is wrapped so that a read asking for many bytes
				// gets at most 5.
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 5));
					}
				};
			}
		};
		Class<?> canvas = pieces.loadClass("GameCanvas");
		// The constructor takes the copy's own MajaA class, so that class is looked up through the
		// same loader; null is passed as the MIDlet.
		Object copy = canvas.getConstructor(pieces.loadClass("MajaA")).newInstance((Object) null);
		Field graphics = canvas.getDeclaredField("graphics");
		graphics.setAccessible(true);
		// The copy gets the Graphics of an off-screen image of the game's size before loadAssets
		// runs.
		graphics.set(copy, Image.createImage(game.getWidth(), game.getHeight()).getGraphics());
		canvas.getMethod("loadAssets").invoke(copy);
		Field map = canvas.getDeclaredField("mapData");
		map.setAccessible(true);
		// assertArrayEquals compares nested arrays element by element, so both loads must yield
		// the same map data.
		assertArrayEquals((Object[]) field("mapData"), (Object[]) map.get(copy));
	}
}
