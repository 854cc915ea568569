/*
 * Runs a side-scrolling race on a softkey canvas. gameLoop, started on its own thread, loads
 * texts, saved settings, images and the level map, then repeats a tick of about 90 ms: it turns
 * softkey presses into new, held and repeated key bits, calls update for the logic and calls
 * render to draw into the buffer graphics. Almost all shared state lives in the static gameState
 * array, whose slots are listed beside it; gameState[0] holds screen flags (1 intro, 2 in game,
 * 0x80 boxed dialogue), and gameState[13] holds the race phase that update and render both branch
 * on. resetLevel copies the current level out of mapData into levelData, which updateObstacles,
 * checkLedges and checkTriggers read and mark as the view scrolls, while activeItems holds the
 * items now on screen. Rival runners and falling enemies are moved inside render, and the player's
 * physics inside update; settings, the best total and the passed level go to a record store
 * through a local helper class.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends SoftkeyCanvas implements Runnable, PlayerListener
{
	private static boolean enabled = true;

	/**
	 * World scroll distance at which the race ends. Once gameState[20] reaches it, update switches
	 * to the finish slide (phase 2), and the runner and standings checks use offsets from it (+29,
	 * +50, +trackLength). It is 32 screen widths plus 3, e.g. 32 * 176 + 3 = 5635 on a
	 * 176-pixel-wide screen, which matches the 32-screen mark used for the level banner and the
	 * chasers.
	 */
	private int trackStart = (32 * getWidth()) + 3;
	/**
	 * Length of the finish stretch past trackStart. Rivals are pinned at trackStart + trackLength
	 * plus their finish rank, and during the finish slide the player's screen x moves up to this
	 * value.
	 */
	private int trackLength = 125;

	/**
	 * Finish ranks given to rivals as they cross the end of the stretch, counting down from 3, so
	 * the first to finish gets 3 and is pinned furthest right; resetLevel sets it back to 3.
	 */
	private int rankCounter = 3;

	private Random random = new Random();

	private Font font;

	private Graphics graphics;

	/**
	 * The 74 images from /image/img in file order. Code refers to them by fixed index: for
	 * example, sprites[31 + d] is the digit d used by drawDigits, and drawSprite never draws
	 * indexes 4 and 5.
	 */
	private Image[] sprites;
	private Image[] menuIcons;

	// language strings
	private String[] texts;

	/**
	 * Slots for level items that have come on screen, one slot per item row of the level; null
	 * marks a free slot. Each entry is a copied 14-int row: [1] sprite, [2] and [3] screen x and
	 * y, [4] vertical step, [5] motion type, [6] direction, [7] and [8] vertical bounds, [9]
	 * animation frame, [10] hit state, [11] to [13] chase state, timer and vertical flag.
	 */
	private int[][] activeItems;
	/**
	 * Working copy of the current level: [0] item rows, [1] ledge line rows, [2] trigger rows.
	 * Rows are nulled or marked during play, so resetLevel rebuilds this copy from mapData every
	 * time.
	 */
	private int[][][] levelData;

	/**
	 * Per-level count of racing ticks, raised once per tick in update. It is compared with the
	 * level's allowance in gameState[46] and added to the total in gameState[45] when a race is
	 * won.
	 */
	private int[] roundScores;

	/**
	 * Raw level bytes from /data/map.bin, indexed as [level][table][row][byte]; nothing writes to
	 * it after loading.
	 */
	private byte[][][][] mapData;
	private byte[] buffer2 = new byte[10216];

	// variables
	private int[] cloudX = { 4, 140, 244, 380, 80, 40, 320, 280 };
	/**
	 * Cloud positions. Clouds i and i + 4 (i = 0..3) are drawn together as sprites 44 and 43 at
	 * half their x, so x values span about twice the screen width.
	 */
	private int[] cloudY = { 19, 50, 19, 50, 32, 63, 32, 63 };

	/**
	 * Left edge of three ground tiles, each 150 pixels wide. render moves it by the scroll speed
	 * and adds 150 when it passes -150, which keeps it within -150..0.
	 */
	private int scrollOffset = -100;

	/**
	 * Ten falling enemies, each [sprite, world x, y, x step, y step]. resetLevel seeds them, and
	 * render moves them only while they are near the view.
	 */
	private int[][] enemies = new int[10][5];
	/**
	 * Three rivals, each [sprite, world x, y, behaviour or jump state, timer, x speed, y speed,
	 * finish rank]. Runners 0 and 1 fly and runner 2 jumps along the ground; a finish rank of -1
	 * means the rival has not finished.
	 */
	private int[][] runners = new int[3][8];

	private boolean soundOn = true;
	/**
	 * Set while the menu list is shown (showMenu) or through setPaused. update returns at once
	 * while it is true, but the loop keeps rendering.
	 */
	private boolean paused = false;

	/**
	 * Points shown in the HUD. A new game starts at 10000, every racing tick costs 10, and
	 * addScore clamps the value to 0..99999.
	 */
	private int score = 0;

	/**
	 * Screen size captured when the canvas is constructed; nothing here reassigns it.
	 */
	private int screenWidth = getWidth();
	private int screenHeight = getHeight();

	// array index #'s for use in the gameState array
	//
	// [0] status of game (intro/in game/in menu)
	// [1] tick counter
	// [2] newly pressed keys
	// [3] last key state
	// [4] keys to process (including repeats of held keys)
	// [5] repeat counter for [4]
	// [7] y of player
	// [9] x of player
	// [10] delay before the player enters
	// [11] paused/not
	// [13] gameMode
	// [14] explosion x
	// [15] explosion mode
	// [17] explosion counter
	// [18] selected level
	// [19] reset flag
	// [20] overall scroll position
	// [21] boost
	// [22] fall counter
	// [23] level passed
	// [25] high score
	// [26] number of coins for a round
	// [27] speed
	// [28] climbing
	// [29] counter for holding the climb keys
	// [30] coins left
	// [32] boost cooldown counter
	// [33] background scroll location
	// [34] upward push counter
	// [35] downward push counter
	// [36] push counter
	// [37] slider being ridden (-1 = none)
	// [38] counter for slide mode
	// [39] speed reduction counter
	// [40] forced vertical movement direction (-1 = none)
	// [42] speed on a slope
	// [43] high score beat
	// [45] total score
	// [46] ticks allowed for the level

	private static int gameState[] = new int[47];

	// the controlling midlet
	private static MajaA midlet;

	// localised texts
	private static String locale = null;
	private static TextResources resources = null;

	// high score info
	private static HighScores highScores = new HighScores();

	// a few images for the bottom of the screen
	private static Image nextIcon = null;
	private static Image titleIcon = null;
	private static Image pauseIcon = null;
	private static Image startIcon = null;
	private static Image retryIconRight = null;
	private static Image menuIcon = null;
	private static Image spareIcon = null;
	private static Image retryIconLeft = null;
	private static Image yesIcon = null;
	private static Image noIcon = null;

	// used when a high score is pending entry
	public boolean highScorePending = false;

	// loading bar icon
	public Image loadingImage = null;

	/**
	 * The single MIDI resource that playMusic plays, both on the intro and while racing.
	 */
	private String musicPath = "/sound/0.mid";

	/**
	 * Created on the first playMusic call while sound is on, then reused. stopMusic rewinds it
	 * rather than closing it.
	 */
	public Player player = null;
	/**
	 * Remembered so that playerUpdate restarts playback after losing the device only when looping
	 * music was asked for.
	 */
	public boolean loopMusic = false;

	/**
	 * Constructor for the game. Stores the passed midlet ( controller ) for
	 * later use.
	 * 
	 * @param controller
	 *            The midlet controlling the game.
	 */
	public GameCanvas(MajaA controller)
	{
		// Kept static so that the static accessors and the form listeners can reach the midlet.
		midlet = controller;
	}

	/**
	 * Pauses the game. Makes sure that the controller can resume the game
	 * later.
	 */
	public void showPauseMenu()
	{
		// Acts only in game (bit 2 of gameState[0]) and only when the high-score form is not
		// pending. Setting gameState[11] stops the tick counter in gameLoop and makes render draw
		// the pause banner. The labels become continue and retry, which is what update offers
		// while paused; update stops the music on later paused ticks.
		if ((gameState[0] & 2) != 0)
		{
			if (!highScorePending)
			{
				gameState[11] = 1;

				setSoftkeyLabel(0, texts[8]);
				setSoftkeyLabel(1, texts[11]);
			}
		}
	}

	/**
	 * Pauses the game and resets the key state of <code>SoftkeyCanvas</code>.
	 */
	public void hideNotify()
	{
		// Runs when the canvas is hidden, for example behind the menu list or the high-score form,
		// so the race stays frozen while out of view. Clearing SoftkeyCanvas's key state stops a
		// key that was held at that moment from still counting as down on return.
		showPauseMenu();
		resetKeyState();
	}

	/**
	 * Called by the controller. Runs the game's thread through method run().
	 */
	public void startGameThread()
	{
		// gameLoop never returns, so each call starts another loop over the same static state;
		// this is meant to be called once.
		new Thread(this).start();
	}

	/**
	 * Runs the game's thread by calling method gameLoop()
	 */
	public void run()
	{
		gameLoop();
	}

	/**
	 * Main looping method. It takes care of updating the game's behaviour and
	 * calls the render() method repeatedly. If anything should fail during the
	 * loading, the program is exited.
	 */

	public void gameLoop()
	{
		long delay = 0;

		int key;
		// All drawing goes to the SoftkeyCanvas buffer graphics, and render repaints from it at
		// the end of each frame.
		graphics = getBufferGraphics(); // graphics object and other fields for
		// the game
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		graphics.setFont(font);
		// Centres a 120-pixel-high play area vertically; a 208-pixel-high screen gives a y
		// translation of 44.
		translateTo(graphics, 0, (getHeight() - 120) / 2);

		try
		{
			// Order matters. Texts and saved data must exist before the softkey labels below are
			// set, because the start label is picked with gameState[23] from the save, and assets
			// must load before the first render. init is empty.
			loadTexts();
			loadSaveData();
			init();
			// load all resources (sprites, map, etc.)
			loadAssets();

			setSoftkeyLabel(0, texts[3 + gameState[23]]);
			setSoftkeyLabel(1, texts[5]);

			// show the intro
			gameState[0] = 1;

			// show the initial states
			render();

			// get current timestamp
			delay = System.currentTimeMillis() + 90L;
			// initialise key variable
			key = 0;

			// Plays the tune once on the intro; the race later starts it looping.
			playMusic(false);

			// infinite game loop
			while (true)
			{
				try
				{
					// Waits until 90 ms after the previous deadline, or yields for 1 ms if the
					// tick overran, so the game runs at no more than about 11 ticks a second.
					if (System.currentTimeMillis() < delay)
					{
						Thread.sleep(delay - System.currentTimeMillis());
					}
					else
					{
						Thread.sleep(1);
					}
				}
				catch (Exception exception)
				{
				}

				// set delay
				delay = System.currentTimeMillis() + 90L;

				try
				{
					// If reading keys throws, the key value from the previous tick is reused.
					key = takeSoftkeyPresses();
				}
				catch (Exception e)
				{
				}

				// determine newly pressed keys
				gameState[2] = key & (~gameState[3]);

				// determine held keys
				gameState[4] = gameState[2];

				// A change in the key state restarts the repeat countdown at 2.
				if (gameState[3] != key)
				{
					gameState[3] = key;
					gameState[5] = 2;
				}
				else if (gameState[3] != 0)
				{
					if (--gameState[5] == 0)
					{
						gameState[5] = 2;
						gameState[4] = gameState[3] & key;
					}
				}

				// update the game's logic
				try
				{
					update();
				}
				catch (Exception e)
				{
				}

				// render the screen
				try
				{
					render();
				}
				catch (Exception e)
				{
				}

				// The tick counter pauses with the game; update uses it to lower the boost every
				// third tick.
				if (gameState[11] == 0)
				{
					gameState[1]++;
				} // increment tick counter
			}
		}
		catch (Exception exception)
		{
			midlet.quit();
		}
	}

	public void loadTexts() throws Exception
	{
		try
		{
			// this method loads the appropriate texts for the game's softkeys,
			// menus and messages.

			locale = System.getProperty("microedition.locale");

			if (locale != null && (locale.length() >= 2))
			{
				locale = locale.substring(0, 2).toLowerCase();
			}
			else
			{
				locale = "en";
			}

			resources = new TextResources(midlet, "/data/" + locale + ".txt");
		}
		catch (Exception e)
		{
			try
			{
				locale = "default";
				resources = new TextResources(midlet, "/data/" + locale
						+ ".txt");
			}
			catch (Exception ex)
			{
				System.out.println("resources not found.");
				midlet.quit();
			}
		}

		// Only some slots are filled, and the indexes are fixed. paintSoftkeyLabels matches labels
		// against them, update uses texts[7 + gameState[11]] to switch between pause (7) and
		// continue (8), and the start label is texts[3 + gameState[23]].
		texts = new String[37];

		// texts used in the softkeys and some others
		texts[3] = resources.getText("softkey.start");
		texts[5] = resources.getText("softkey.menu");
		texts[6] = resources.getText("softkey.title");
		texts[7] = resources.getText("softkey.pause");
		texts[8] = resources.getText("softkey.continue");
		texts[9] = resources.getText("softkey.yes");
		texts[10] = resources.getText("softkey.no");
		texts[11] = resources.getText("softkey.retry");
		texts[12] = resources.getText("softkey.ok");
		texts[13] = resources.getText("softkey.next");

		// loading
		texts[26] = resources.getText("game.loading");

		// texts used in-game
		texts[28] = resources.getText("game.title");
		texts[30] = resources.getText("game.power");
		texts[31] = resources.getText("game.speed");
	}

	public void loadSaveData()
	{
		try
		{
			// loads the in game settings (sound yes/no etc.), high score and
			// last passed level

			class SaveStore
			{
				/**
				 * Record store helper over the store named Maja with fixed record ids: 3 is sound
				 * on/off as one byte (1 or 0), 4 the best total, 5 the passed level and 6 the
				 * score. Ints are stored as decimal text.
				 */
				public final String storeName = "Maja";

				public void writeRecord(int id, byte[] data)
				{
					RecordStore store = null;

					try
					{
						store = RecordStore.openRecordStore(storeName, true);

						// When id lies beyond the next id the store would assign, growStore first
						// adds placeholder records. RMS setRecord only works on an id that already
						// exists.
						if (id > store.getNextRecordID())
						{
							growStore(store, id);
						}

						store.setRecord(id, data, 0, data.length);
					}
					catch (Exception e)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e2)
						{
						}
					}
				}

				public void writeByte(int id, byte b)
				{
					byte[] temp = new byte[1];

					temp[0] = b;

					writeRecord(id, temp);
				}

				public void writeInt(int id, int i)
				{
					writeString(id, Integer.toString(i));
				}

				public void writeString(int id, String s)
				{
					writeRecord(id, s.getBytes());
				}

				public void writeBoolean(int id, boolean b)
				{
					writeByte(id, b ? (byte) 1 : 0);
				}

				public byte[] readRecord(int id)
				{
					RecordStore store = null;

					try
					{
						store = RecordStore.openRecordStore(storeName, true);

						// On failure this returns null; readString, readInt and readBoolean then
						// throw, and the caller's outer catch absorbs the exception.
						return store.getRecord(id);
					}
					catch (Exception e)
					{
						e.printStackTrace();

						try
						{
							store.closeRecordStore();
						}
						catch (Exception e2)
						{
						}

						return null;
					}
				}

				public String readString(int id)
				{
					return new String(readRecord(id));
				}

				public int readInt(int id)
				{
					return Integer.parseInt(readString(id));
				}

				public boolean readBoolean(int id)
				{
					return readRecord(id)[0] == 1;
				}

				public void ensureRecord(int id)
				{
					RecordStore store = null;

					try
					{
						store = RecordStore.openRecordStore(storeName, true);

						if (id > store.getNextRecordID())
						{
							growStore(store, id);
						}
					}
					catch (Exception e)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e2)
						{
						}
					}
				}

				/**
				 * Adds one-byte records until the store's ids reach index. With getNextRecordID()
				 * at 1 and index 10, it adds ten placeholders with ids 1 to 10.
				 */
				public void growStore(RecordStore store, int index)
				{
					try
					{
						byte[] tempData = new byte[1];
						int nextId = store.getNextRecordID();

						while (index >= nextId++)
						{
							store.addRecord(tempData, 0, tempData.length);
						}
					}
					catch (Exception e)
					{
					}
				}
			}

			SaveStore store = new SaveStore();

			// The reads run in order inside one try. On a first run record 3 does not exist, so
			// readBoolean throws and the remaining reads are skipped, leaving sound on and
			// gameState[25] and [23] at 0.
			soundOn = store.readBoolean(3);
			gameState[25] = store.readInt(4);
			gameState[23] = store.readInt(5);
		}
		catch (Exception e)
		{
		}
	}

	public void saveData()
	{
		try
		{
			// saves the in game settings (sound yes/no etc.), high score,
			// last passed level and score

			class SaveStore
			{
				/**
				 * Same record store helper and id layout as in loadSaveData, declared again
				 * because a local class is visible only inside its own method.
				 */
				public final String storeName = "Maja";

				public void writeRecord(int id, byte[] data)
				{
					RecordStore store = null;

					try
					{
						store = RecordStore.openRecordStore(storeName, true);

						if (id > store.getNextRecordID())
						{
							growStore(store, id);
						}

						store.setRecord(id, data, 0, data.length);
					}
					catch (Exception e)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e2)
						{
						}
					}
				}

				public void writeByte(int id, byte b)
				{
					byte[] temp = new byte[1];

					temp[0] = b;

					writeRecord(id, temp);
				}

				public void writeInt(int id, int i)
				{
					writeString(id, Integer.toString(i));
				}

				public void writeString(int id, String s)
				{
					writeRecord(id, s.getBytes());
				}

				public void writeBoolean(int id, boolean b)
				{
					writeByte(id, b ? (byte) 1 : 0);
				}

				public byte[] readRecord(int id)
				{
					RecordStore store = null;

					try
					{
						store = RecordStore.openRecordStore(storeName, true);

						return store.getRecord(id);
					}
					catch (Exception e)
					{
						e.printStackTrace();

						try
						{
							store.closeRecordStore();
						}
						catch (Exception e2)
						{
						}

						return null;
					}
				}

				public String readString(int id)
				{
					return new String(readRecord(id));
				}

				public int readInt(int id)
				{
					return Integer.parseInt(readString(id));
				}

				public boolean readBoolean(int id)
				{
					return readRecord(id)[0] == 1;
				}

				public void ensureRecord(int id)
				{
					RecordStore store = null;

					try
					{
						store = RecordStore.openRecordStore(storeName, true);

						if (id > store.getNextRecordID())
						{
							growStore(store, id);
						}
					}
					catch (Exception e)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e2)
						{
						}
					}
				}

				public void growStore(RecordStore store, int index)
				{
					try
					{
						byte[] tempData = new byte[1];
						int nextId = store.getNextRecordID();

						while (index >= nextId++)
						{
							store.addRecord(tempData, 0, tempData.length);
						}
					}
					catch (Exception e)
					{
					}
				}
			}

			SaveStore store = new SaveStore();

			// Creating records up to id 10 first means the writes to ids 3 to 6 find existing
			// records, even on a fresh store.
			store.ensureRecord(10);

			store.writeBoolean(3, soundOn);
			store.writeInt(4, gameState[25]);
			store.writeInt(5, gameState[23]);
			store.writeInt(6, score);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws each softkey label and picks an icon by comparing the label text with the texts
	 * entries. A label gets an icon only when it equals one of those localised strings exactly;
	 * any other label is drawn without one.
	 */
	public void paintSoftkeyLabels(Graphics graphics, int y)
	{
		graphics.setColor(textColor);

		if (leftSoftkey != null)
		{
			// The left label starts at x 20, and its icon sits at x 5.
			graphics.drawString(leftSoftkey.getLabel(), 20, y + 5, Graphics.TOP
					| Graphics.LEFT);

			String softkeyText = leftSoftkey.getLabel();

			if (softkeyText.equals(texts[13]))
			{
				graphics.drawImage(nextIcon, 5, y + 6, Graphics.TOP
						| Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[7]))
			{
				graphics.drawImage(pauseIcon, 5, y + 6, Graphics.TOP
						| Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[8]))
			{
				graphics.drawImage(startIcon, 5, y + 6, Graphics.TOP | Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[3]))
			{
				graphics.drawImage(startIcon, 5, y + 6, Graphics.TOP | Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[11]))
			{
				graphics.drawImage(retryIconLeft, 5, y + 6, Graphics.TOP | Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[9]))
			{
				graphics.drawImage(yesIcon, 5, y + 6, Graphics.TOP | Graphics.LEFT);
			}
		}

		if (rightSoftkey != null)
		{
			graphics.drawString(rightSoftkey.getLabel(), getWidth() - 5, y + 5,
					Graphics.TOP | Graphics.RIGHT);

			String softkeyText = rightSoftkey.getLabel();

			if (softkeyText.equals(texts[5]))
			{
				// The right label is right-aligned at width - 5, and its icon sits left of the
				// text at width - 20 - text width. With a width of 176 and a 30-pixel label, the
				// menu icon lands at 126 plus a 2-pixel nudge, so 128.
				graphics.drawImage(menuIcon, getWidth() - 20 - font.stringWidth(softkeyText) + 2, y + 6 + 1, Graphics.TOP | Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[6]))
			{
				graphics.drawImage(titleIcon, getWidth() - 20 - font.stringWidth(softkeyText) + 1, y + 6, Graphics.TOP | Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[11]))
			{
				graphics.drawImage(retryIconRight, getWidth() - 20 - font.stringWidth(softkeyText), y + 6, Graphics.TOP | Graphics.LEFT);
			}
			else if (softkeyText.equals(texts[10]))
			{
				graphics.drawImage(noIcon, getWidth() - 20 - font.stringWidth(softkeyText), y + 6, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public void loadAssets() throws Exception
	{
		// loads all the sprites and the game map.
		loadingImage = Image.createImage("/image/l.png");
		int counter = 1;
		byte[] data = null;

		// /image/img is a leading int count (ignored) followed by blobs, each an int length and
		// that many image bytes. Only position gives a blob its meaning, so the reads must stay in
		// this exact order.
		DataInputStream imageStream = new DataInputStream(getClass()
				.getResourceAsStream("/image/img"));

		// skip the image count
		imageStream.readInt();

		sprites = new Image[74];

		// Each of the 74 sprites moves the loading bar on by one step.
		for (int n = 0; n < sprites.length; n++)
		{
			data = new byte[imageStream.readInt()];

			imageStream.readFully(data);
			sprites[n] = Image.createImage(data, 0, data.length);
			drawLoadingBar(counter++);
		}

		menuIcons = new Image[5];

		for (int n = 0; n < menuIcons.length; n++)
		{
			data = new byte[imageStream.readInt()];
			imageStream.readFully(data);

			menuIcons[n] = Image.createImage(data, 0, data.length);
		}

		// Unused blobs are still read in full so that the following lengths stay aligned.
		imageStream.readFully(new byte[imageStream.readInt()]); // skipped image

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		startIcon = Image.createImage(data, 0, data.length);

		imageStream.readFully(new byte[imageStream.readInt()]); // skipped image

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		menuIcon = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		nextIcon = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		noIcon = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		pauseIcon = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		spareIcon = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		retryIconRight = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		retryIconLeft = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		titleIcon = Image.createImage(data, 0, data.length);

		data = new byte[imageStream.readInt()];
		imageStream.readFully(data);

		yesIcon = Image.createImage(data, 0, data.length);

		imageStream.close();

		System.out.println("loading map..");

		DataInputStream mapStream = new DataInputStream(getClass()
				.getResourceAsStream("/data/map.bin"));

		// /data/map.bin holds an int level count, then three tables per level, each an int row
		// count followed by rows of 9, 9 and 4 bytes. The do-while loops always read at least one
		// row, so every table must have one or more rows.
		mapData = new byte[mapStream.readInt()][3][][];

		int c = 0;

		do
		{
			mapData[c][0] = new byte[mapStream.readInt()][9];
			int i = 0;

			do
			{
				mapStream.readFully(mapData[c][0][i]);

				++i;
			}
			while (i < mapData[c][0].length);

			mapData[c][1] = new byte[mapStream.readInt()][9];

			i = 0;

			do
			{
				mapStream.readFully(mapData[c][1][i]);

				++i;
			}
			while (i < mapData[c][1].length);

			// Trigger rows are 4 bytes here. resetLevel widens them to 7 ints, so slot [4], the
			// triggered flag, starts at 0 on every reset; item rows likewise grow from 9 bytes to
			// 14 ints.
			mapData[c][2] = new byte[mapStream.readInt()][4];

			i = 0;

			do
			{
				mapStream.readFully(mapData[c][2][i]);

				++i;
			}
			while (i < mapData[c][2].length);

			++c;
		}
		while (c < mapData.length);

		mapStream.close();

		System.out.println("map loaded.");

		System.gc();
	}

	// draws some digits stretching to the left using a color-inverted font
	public int drawDigits(int number, int x, int y, int digits)
	{
		// Negative numbers draw nothing and return 0.
		if (number < 0)
		{
			return 0;
		}

		// Draws from right to left, 7 pixels per digit, padding with zeros. For example, 305 with
		// 5 digits at x 200 draws 5 at 193, 0 at 186, 3 at 179 and zeros at 172 and 165, returning
		// 165. Digits beyond the requested count are not drawn.
		do
		{
			x -= 7;

			if (number > 0)
			{
				drawSprite(graphics, sprites[31 + number % 10],
						x, y);
				number /= 10;
			}
			else
			{
				drawSprite(graphics, sprites[31], x, y);
			}
		}
		while (--digits != 0);

		return x;
	}

	public void drawCenteredText(Graphics graphics, String text, int y)
	{
		if (text != null)
		{
			drawText(graphics, text,
					(screenWidth - font.stringWidth(text)) / 2, y);
		}
	}

	// this method determines whether the specified rectangles are currently
	// crossing each other
	private final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2)
	{
		// Each axis passes when any edge of one rectangle lies within the start..end range of the
		// other, with the end itself counted. So rectangles that only touch count as overlapping:
		// x 0 width 10 and x 10 width 10 pass, because the first one's end, 10, lies in 10..20.
		int fx1 = x1 + w1;
		int fy1 = y1 + h1;
		int fx2 = x2 + w2;
		int fy2 = y2 + h2;

		return ((x2 >= x1 && x2 < fx1) || (fx2 >= x1 && fx2 < fx1)
				|| (x1 >= x2 && x1 < fx2) || (fx1 >= x2 && fx1 < fx2))
				&& ((y2 >= y1 && y2 < fy1) || (fy2 >= y1 && fy2 < fy1)
						|| (y1 >= y2 && y1 < fy2) || (fy1 >= y2 && fy1 < fy2));
	}

	// draws the current state of the game
	public void render()
	{
		// Drawing here uses an origin 20 pixels higher than the normal play translation, e.g. y 24
		// instead of 44 on a 208-pixel screen; the last step of render restores it.
		translateTo(graphics, 0, (getHeight() - 120) / 2 - 20); // translate out
		// the soft
		// key area

		int y0 = graphics.getTranslateY();

		// draw the sky background
		if (gameState[18] == 0)
		{
			// Sky for the level in gameState[18]: four bands from y 12 to 173, plus a fill from
			// the screen top (-y0) down to y 12, since -y0 + (y0 - 8 + 20) = 12. Levels 0 to 2
			// have their own palettes, and any other level uses the last one.
			graphics.setColor(makeRgb(166, 221, 255));
			graphics.fillRect(0, 88, screenWidth, 85);
			graphics.setColor(makeRgb(150, 213, 253));
			graphics.fillRect(0, 60, screenWidth, 28);
			graphics.setColor(makeRgb(132, 206, 252));
			graphics.fillRect(0, 32, screenWidth, 28);
			graphics.setColor(makeRgb(95, 193, 254));
			graphics.fillRect(0, 12, screenWidth, 20);
			graphics.setColor(makeRgb(0, 156, 255));
			graphics.fillRect(0, 0 - y0, screenWidth, y0 - 8 + 20);
		}
		else if (gameState[18] == 1)
		{
			graphics.setColor(makeRgb(73, 219, 255));
			graphics.fillRect(0, 88, screenWidth, 85);
			graphics.setColor(makeRgb(36, 182, 255));
			graphics.fillRect(0, 60, screenWidth, 28);
			graphics.setColor(makeRgb(0, 146, 255));
			graphics.fillRect(0, 32, screenWidth, 28);
			graphics.setColor(makeRgb(0, 109, 255));
			graphics.fillRect(0, 12, screenWidth, 20);
			graphics.setColor(makeRgb(0, 0, 255));
			graphics.fillRect(0, 0 - y0, screenWidth, y0 - 8 + 20);
		}
		else if (gameState[18] == 2)
		{
			graphics.setColor(makeRgb(242, 173, 133));
			graphics.fillRect(0, 88, screenWidth, 85);
			graphics.setColor(makeRgb(238, 162, 118));
			graphics.fillRect(0, 60, screenWidth, 28);
			graphics.setColor(makeRgb(232, 151, 104));
			graphics.fillRect(0, 32, screenWidth, 28);
			graphics.setColor(makeRgb(233, 133, 75));
			graphics.fillRect(0, 12, screenWidth, 20);
			graphics.setColor(makeRgb(231, 101, 26));
			graphics.fillRect(0, 0 - y0, screenWidth, y0 - 8 + 20);
		}
		else
		{
			graphics.setColor(makeRgb(222, 250, 253));
			graphics.fillRect(0, 88, screenWidth, 85);
			graphics.setColor(makeRgb(205, 250, 255));
			graphics.fillRect(0, 60, screenWidth, 28);
			graphics.setColor(makeRgb(172, 247, 255));
			graphics.fillRect(0, 32, screenWidth, 28);
			graphics.setColor(makeRgb(141, 243, 255));
			graphics.fillRect(0, 12, screenWidth, 20);
			graphics.setColor(makeRgb(0, 228, 255));
			graphics.fillRect(0, 0 - y0, screenWidth, y0 - 8 + 20);
		}

		if ((gameState[0] & 1) != 0)
		{
			// Intro screen: the clouds, plus the title sprite 2 centred 5 pixels below the screen
			// top.
			for (int i = 0; i < 4; i++)
			{
				drawSprite(graphics, sprites[44], cloudX[i] / 2,
						cloudY[i]);
				drawSprite(graphics, sprites[43], cloudX[i + 4] / 2,
						cloudY[i + 4]);
			} // for

			drawSprite(graphics, sprites[2],
					(getWidth() - sprites[2].getWidth()) / 2, 0
							- graphics.getTranslateY() + 5);
		}
		else
		{
			for (int i = 0; i < 4; i++)
			{
				drawSprite(graphics, sprites[44], cloudX[i] / 2,
						cloudY[i]);
				drawSprite(graphics, sprites[43], cloudX[i + 4] / 2,
						cloudY[i + 4]);
			} // for

			// The finish sprite 73 sits at world x trackStart + 30 and is drawn only once its
			// screen x is below 300.
			if (trackStart + 30 - gameState[20] < 300)
			{
				drawSprite(graphics, sprites[73],
						trackStart + 30 - gameState[20], screenHeight - 75
								- graphics.getTranslateY() - 20);
			}

			// Ground for the level, sprite 52 + level, tiled three times from scrollOffset.
			drawSprite(graphics, sprites[52 + gameState[18]],
					scrollOffset, screenHeight - 50 - graphics.getTranslateY()
							- 20);
			drawSprite(graphics, sprites[52 + gameState[18]],
					scrollOffset + 150, screenHeight - 50
							- graphics.getTranslateY() - 20);
			drawSprite(graphics, sprites[52 + gameState[18]],
					scrollOffset + 300, screenHeight - 50
							- graphics.getTranslateY() - 20);

			// Phase 4 is the screen after winning the last level. It shows the player, the rivals,
			// the final standings and, if the score qualifies for the high-score table, sprite 19.
			if (gameState[13] == 4)
			{
				if (gameState[18] == 1)
				{
					graphics.drawImage(sprites[58], screenWidth - 30
							- gameState[20] / 50, 0 - graphics.getTranslateY()
							+ 10, Graphics.TOP | Graphics.LEFT);
				}

				drawSprite(graphics, sprites[48],
						gameState[9], gameState[7]);

				for (int i = 0; i < 3; i++)
				{
					if (runners[i][1] - gameState[20] > -100
							&& runners[i][1] - gameState[20] < 300)
					{
						graphics.drawImage(sprites[runners[i][0]],
								runners[i][1] - gameState[20], runners[i][2],
								Graphics.TOP | Graphics.LEFT);
					}
				}

				// place counts rivals past trackStart + 50, the spot the standings treat as the
				// player's finish. A finished rival is pinned at trackStart + trackLength + rank,
				// which is beyond that spot, so every rival that has finished counts ahead.
				int place = 1;

				for (int i = 0; i < 3; i++)
				{
					if (runners[i][1] > trackStart + 50)
					{
						place++;
					}
				}

				// Standings: entries 0 to 2 are rivals and entry 3 is the player at trackStart +
				// 50, and rank counts how many entries are ahead. Among entries past trackStart +
				// 29, the player is behind every other one, a rival is ahead of the player, and
				// rivals compare by position with ties going to the lower index; otherwise plain
				// positions decide. ranks[rank] records who holds each place.
				int[] ranks = new int[4];

				for (int n = 0; n < 4; n++)
				{
					int rank = 0, pos1 = (n == 3) ? (trackStart + 50)
							: runners[n][1];

					for (int i = 0; i < 4; i++)
					{
						if (i != n)
						{
							int pos2 = (i == 3) ? (trackStart + 50)
									: runners[i][1];

							if (pos2 >= trackStart + 29
									&& pos1 >= trackStart + 29)
							{
								if (n == 3)
								{
									rank++;
								}
								else
								{
									if (i == 3)
									{
									}
									else
									{
										if (pos2 == pos1)
										{
											if (n > i)
											{
												rank++;
											}
										}
										else if (pos1 < pos2)
										{
											rank++;
										}
									}
								}
							}
							else
							{
								if (pos1 < pos2)
								{
									rank++;
								}
							}
						}
					}

					ranks[rank] = n;
				}

				// Row i shows digit sprite 32 + i, which is the place number i + 1, and the
				// holder's icon: 69 for the player, 70 + k for rival k. For example, ranks {2, 0,
				// 3, 1} puts rival 2 first with icon 72 and the player third with icon 69.
				for (int i = 0; i < ranks.length; i++)
				{
					int iRank = ranks[i];
					int iImage = 69 + (iRank == 3 ? 0 : iRank + 1);

					graphics.drawImage(sprites[32 + i], 40, 30 + i
							* 15, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(sprites[iImage], 60, 30 + i * 15,
							Graphics.TOP | Graphics.LEFT);
				}

				// A win shows sprite 3; otherwise sprites 68 and 17 are shown.
				if (place == 1)
				{
					drawSprite(graphics, sprites[3], 33, 0);

					if (highScores.qualifies(score))
					{
						drawSprite(graphics, sprites[19], 35, 94);
					}
				}
				else
				{
					drawSprite(graphics, sprites[68], 50, 0);
					drawSprite(graphics, sprites[17], 63, 94);
				}

				final int x = 8;
				final int y = 30;

				graphics.setColor(makeRgb(255, 218, 17));

				// HUD bar sprite 29 along the bottom, with the coin, score, speed and position
				// displays drawn over it.
				drawSprite(graphics, sprites[29], -2, getHeight()
						- graphics.getTranslateY() - 25 - 20);

				// Coin slots: each of the three slots at x 124, 129 and 134 (y 145) beyond the
				// coins left in gameState[30] is blacked out, so 1 coin leaves only the first slot
				// showing.
				for (int i = 0; i < 3; i++)
				{
					if (i >= gameState[30])
					{
						graphics.setColor(makeRgb(0, 0, 0));

						graphics.fillRect(96 + i * 5 + x + 20, 95 + y + 20, 5,
								5);
					}
				}

				// A five-digit score ending at x 158.
				drawDigits(score, 110 + x + 40, (screenHeight
						- graphics.getTranslateY() - 12) - 20, 5);

				graphics.setColor(makeRgb(0, 0, 0));

				// Speed gauge of nine 5-pixel cells starting at x 19. Cells from the current speed
				// up to 8 are blacked out, so speed 3 leaves cells 0 to 2 visible.
				for (int i = getSpeed(); i < 9; i++)
				{
					graphics.fillRect(11 + i * 5 + x, 95 + y + 20, 5, 5);
				}

				// Live position digit. A rival counts ahead when it has passed trackStart + 29,
				// or, before that, when its world x exceeds gameState[20] + 29, near the player's
				// world x since the player stands at about screen x 30. Sprite 31 + ranking shows
				// the digit.
				int ranking = 1;

				for (int i = 0; i < 3; i++)
				{
					if (runners[i][1] <= trackStart + 29)
					{
						if (runners[i][1] > gameState[20] + 29)
						{
							ranking++;
						}
					}
					else
					{
						ranking++;
					}
				}

				drawSprite(graphics, sprites[31 + ranking], 36 + x,
						screenHeight - graphics.getTranslateY() - 10 - 1 - 20);
			}
			else
			{
				// Phases 0 (racing), 2 (finish slide), 5 and 6 share the full level view.
				if (gameState[13] == 0 || gameState[13] == 6
						|| gameState[13] == 5 || gameState[13] == 2)
				{
					// draw all the platforms' lines' that'll show up on the
					// screen (no graphics)
					int[][] dataLine = levelData[1];
					int c = 0;

					do
					{
						// Ledge rows: [0] is a screen-sized page, so the world x of a row is page
						// * screenWidth. A row is drawn when its page start or end falls inside
						// the view. Each row holds two lines, ([1],[2])-([3],[4]) and
						// ([5],[6])-([7],[8]), with the end x scaled by screenWidth / 120 (120
						// becomes 176 on a 176-wide screen); each line is drawn twice, the first
						// thickened downwards and the second upwards.
						if (((dataLine[c][0] * screenWidth >= gameState[20] && dataLine[c][0]
								* screenWidth <= gameState[20] + screenWidth) || (((dataLine[c][0] + 1)
								* screenWidth >= gameState[20] && (dataLine[c][0] + 1)
								* screenWidth <= gameState[20] + screenWidth))))
						{
							int xoffs = dataLine[c][0] * screenWidth
									- gameState[20];

							graphics.setColor(makeRgb(255, 219, 85));

							graphics.drawLine(xoffs + dataLine[c][1],
									dataLine[c][2],
									xoffs + (dataLine[c][3] * screenWidth / 120),
									dataLine[c][4]);

							graphics.drawLine(xoffs + dataLine[c][1],
									dataLine[c][2] + 1,
									xoffs + (dataLine[c][3] * screenWidth / 120),
									dataLine[c][4] + 1);

							graphics.drawLine(xoffs + dataLine[c][5],
									dataLine[c][6],
									xoffs + (dataLine[c][7] * screenWidth / 120),
									dataLine[c][8]);

							graphics.drawLine(xoffs + dataLine[c][5],
									dataLine[c][6] - 1,
									xoffs + (dataLine[c][7] * screenWidth / 120),
									dataLine[c][8] - 1);
						}

						++c;
					}
					while (c < dataLine.length);

					// draw basic mappable objects (for which sprites may be
					// found)
					//
					dataLine = levelData[2];
					c = 0;

					do
					{
						int xPos = dataLine[c][0] * screenWidth - gameState[20];
						// Trigger rows are drawn as sprites when they fall inside the screen box.
						// Once a row is triggered ([4] non-zero), only sprites 46 and 47 stay
						// drawn, so a collected coin (sprite 1) disappears.
						if (!rectsOverlap(0, 0, screenWidth, screenWidth, xPos
								+ dataLine[c][2], dataLine[c][3],
								sprites[dataLine[c][1]].getWidth(),
								sprites[dataLine[c][1]].getHeight())
								|| (dataLine[c][4] != 0
										&& dataLine[c][1] != 46 && dataLine[c][1] != 47))
						{
						}
						else
						{
							drawSprite(graphics, sprites[dataLine[c][1]], xPos
									+ dataLine[c][2], dataLine[c][3]);
						}

						++c;
					}
					while (c < dataLine.length);

					// draw Maja
					if (gameState[13] == 6)
					{
						// Phase 6 draws the player as sprite 6 and moves neither the rivals nor
						// the ground here.
						drawSprite(graphics, sprites[6],
								gameState[9], gameState[7]);
					}
					else
					{
						drawSprite(graphics, sprites[48],
								gameState[9], gameState[7]);

						// Rivals and ground move here in render, not in update, and only when the
						// game is not paused, not in the finish slide and showing no dialogue box,
						// so they advance once per drawn frame.
						if (gameState[11] != 1 && gameState[13] != 2
								&& (gameState[0] & 0x80) == 0)
						{
							// scroll the road
							if (gameState[13] != 2)
							{
								scrollOffset -= getScrollSpeed();
							}

							if (scrollOffset < -150)
							{
								scrollOffset += 150;
							}

							// move the two flying runners
							for (int i = 0; i < 2; i++)
							{
								// Flying rivals 0 and 1 draw a new timer of 30 to 49 ticks and a
								// behaviour of 0 to 19 whenever the timer runs out. On every timer
								// value divisible by 3, the x speed [5] and y speed [6] move one
								// step toward that behaviour's targets, so changes of pace are
								// gradual: behaviour 8 starting at x speed 10 reaches its target
								// of 11 after one step.
								if (runners[i][4] == 0)
								{
									runners[i][4] = 30 + (nextRandom() % 20);
									runners[i][3] = nextRandom() % 20;
								}

								if (runners[i][4] % 3 == 0)
								{
									switch (runners[i][3])
									{
									case 0:
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
									case 6:
										// Behaviours 0 to 6 cruise level at x speed 9, or 8 on
										// level 0.
										if (runners[i][5] < 9
												- (gameState[18] < 1 ? 1 : 0))
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 9
												- (gameState[18] < 1 ? 1 : 0))
										{
											--runners[i][5];
										}

										runners[i][6] = 0;

										break;

									case 7:
										if (runners[i][5] < 10)
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 10)
										{
											--runners[i][5];
										}

										runners[i][6] = 0;

										break;

									case 8:
									case 9:
										if (runners[i][5] < 11)
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 11)
										{
											--runners[i][5];
										}

										runners[i][6] = 0;

										break;

									case 10:
									case 11:
										if (runners[i][5] < 8)
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 8)
										{
											--runners[i][5];
										}

										if (runners[i][6] < -5)
										{
											++runners[i][6];
										}
										else if (runners[i][6] > -5)
										{
											--runners[i][6];
										}

										break;

									case 12:
									case 13:
										if (runners[i][5] < 7)
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 7)
										{
											--runners[i][5];
										}

										if (runners[i][6] < 5)
										{
											++runners[i][6];
										}
										else if (runners[i][6] > 5)
										{
											--runners[i][6];
										}

										break;

									// Behaviour 14 climbs (y speed -5) while the timer is above
									// 25, then dives at +10.
									case 14:
										if (runners[i][4] > 25)
										{
											if (runners[i][5] < 8)
											{
												++runners[i][5];
											}
											else if (runners[i][5] > 8)
											{
												--runners[i][5];
											}

											if (runners[i][6] < -5)
											{
												++runners[i][6];
											}
											else if (runners[i][6] > -5)
											{
												--runners[i][6];
											}
										}
										else
										{
											if (runners[i][5] < 8)
											{
												++runners[i][5];
											}
											else if (runners[i][5] > 8)
											{
												--runners[i][5];
											}

											if (runners[i][6] < 10)
											{
												++runners[i][6];
											}
											else if (runners[i][6] > 10)
											{
												--runners[i][6];
											}
										}

										break;

									// Behaviour 15 first sinks at +5, then climbs at -10 with x
									// speed 9 on levels 0 and 1 and 10 from level 2 on.
									case 15:
										if (runners[i][4] > 25)
										{
											if (runners[i][5] < 7)
											{
												++runners[i][5];
											}
											else if (runners[i][5] > 7)
											{
												--runners[i][5];
											}

											if (runners[i][6] < 5)
											{
												++runners[i][6];
											}
											else if (runners[i][6] > 5)
											{
												--runners[i][6];
											}
										}
										else
										{
											if (runners[i][5] < 10
													- (gameState[18] < 2 ? 1
															: 0))
											{
												++runners[i][5];
											}
											else if (runners[i][5] > 10
													- (gameState[18] < 2 ? 1
															: 0))
											{
												--runners[i][5];
											}

											if (runners[i][6] < -10)
											{
												++runners[i][6];
											}
											else if (runners[i][6] > -10)
											{
												--runners[i][6];
											}
										}

										break;

									// Behaviours 16 and 17 are the fast ones, with targets 12 and
									// 13, one less from level 2 on.
									case 16:
										if (runners[i][5] < 12
												- (gameState[18] < 2 ? 0 : 1))
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 12
												- (gameState[18] < 2 ? 0 : 1))
										{
											--runners[i][5];
										}

										runners[i][6] = 0;

										break;

									case 17:
										if (runners[i][5] < 13
												- (gameState[18] < 2 ? 0 : 1))
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 13
												- (gameState[18] < 2 ? 0 : 1))
										{
											--runners[i][5];
										}

										runners[i][6] = 0;

										break;

									// Behaviours 18 and 19 slow to 2 and sink at +10.
									case 18:
									case 19:
										if (runners[i][5] < 2)
										{
											++runners[i][5];
										}
										else if (runners[i][5] > 2)
										{
											--runners[i][5];
										}

										if (runners[i][6] < 10)
										{
											++runners[i][6];
										}
										else if (runners[i][6] > 10)
										{
											--runners[i][6];
										}

										break;
									}
								}

								// Position advances every frame; only the speeds change, on the
								// every-third-tick steps.
								runners[i][1] += runners[i][5];

								// On reaching the end of the finish stretch, a rival takes the
								// next rank (3, 2, 1) and is pinned at trackStart + trackLength +
								// rank, e.g. 5635 + 125 + 3 = 5763 for the first. This keeps the
								// finish order in the standings.
								if (runners[i][1] >= trackStart + trackLength)
								{
									if (runners[i][7] == -1)
									{
										runners[i][7] = rankCounter--;
									}

									runners[i][1] = trackStart + trackLength
											+ runners[i][7];
								}
								else
								{
									runners[i][2] += runners[i][6];

									// Flight height is clamped to 0..90, and the timer runs only
									// before the rival finishes.
									if (runners[i][2] < 0)
									{
										runners[i][2] = 0;
									}
									else if (runners[i][2] > 90)
									{
										runners[i][2] = 90;
									}

									runners[i][4]--;
								}
							}

							// the third runner jumps along the ground
							if (runners[2][3] == 0)
							{
								// Rival 2 jumps. State 0 launches it with x speed 7 to 11 and y
								// speed -4 to -7. In state 1, every second tick adds 1 to the y
								// speed until it reaches 0, which switches to state 2, where the
								// same pull continues. Landing below y 115 clamps it there and
								// returns to state 0 for the next jump, so a -6 launch peaks after
								// about 12 ticks.
								runners[2][3] = 1;
								runners[2][5] = 7 + (nextRandom() % 5);
								runners[2][6] = 0 - (4 + (nextRandom() % 4));
							}
							else if (runners[2][3] == 2)
							{
								runners[2][4]++;

								if (runners[2][4] % 2 == 0)
								{
									runners[2][6]++;
								}
							}
							else if (runners[2][6] == 0)
							{
								runners[2][3] = 2;
								runners[2][4] = 0;
							}
							else if (runners[2][3] == 1)
							{
								runners[2][4]++;

								if (runners[2][4] % 2 == 0)
								{
									runners[2][6]++;
								}
							}

							runners[2][1] += runners[2][5];

							if (runners[2][1] >= trackStart + trackLength)
							{
								if (runners[2][7] == -1)
								{
									runners[2][7] = rankCounter--;
								}

								runners[2][1] = trackStart + trackLength
										+ runners[2][7];
							}
							else
							{
								runners[2][2] += runners[2][6];

								if (runners[2][2] > 115)
								{
									runners[2][2] = 115;
									runners[2][3] = 0;
								}
							}
						}
					}

					// Enemies appear on every level except 1, where sprite 58 drifts left at 1/50
					// of the scroll instead. Each enemy is drawn, and moved by its steps, only
					// within -30..width+50 of the view, and moved only while the world is not
					// frozen.
					if (gameState[18] != 1)
					{
						for (int i = 0; i < enemies.length; i++)
						{
							if (enemies[i][1] - gameState[20] > -30
									&& enemies[i][1] - gameState[20] < screenWidth + 50)
							{
								graphics.drawImage(sprites[enemies[i][0]],
										enemies[i][1] - gameState[20],
										enemies[i][2], Graphics.TOP
												| Graphics.LEFT);

								if (gameState[11] != 1 && gameState[13] != 2
										&& (gameState[0] & 0x80) == 0)
								{
									enemies[i][1] += enemies[i][3];
									enemies[i][2] += enemies[i][4];
								}
							}
						}
					}
					else
					{
						graphics.drawImage(sprites[58], screenWidth
								- 30 - gameState[20] / 50, 0
								- graphics.getTranslateY() + 10,
								Graphics.TOP | Graphics.LEFT);
					}

					for (int i = 0; i < 3; i++)
					{
						if (runners[i][1] - gameState[20] > -100
								&& runners[i][1] - gameState[20] < 300)
						{
							graphics.drawImage(sprites[runners[i][0]],
									runners[i][1] - gameState[20],
									runners[i][2], Graphics.TOP
											| Graphics.LEFT);
						}
					}

					// draw the boost sprite
					if (gameState[21] == 3)
					{
						// Boost sprite 11 shows at full boost (3), and sprite 12 while the boost
						// decays through 2 and 1.
						drawSprite(graphics, sprites[11],
								gameState[9] - 6, gameState[7]);
					}
					else if (gameState[21] != 0)
					{
						drawSprite(graphics, sprites[12],
								gameState[9] - 6, gameState[7]);
					}

					// draw the push indicator (blinking while it runs out)
					if (gameState[36] > 10 || (gameState[36] % 2) == 0)
					{
						// Push arrow, up (46) or down (47). checkTriggers starts the push counter
						// at 10, so the arrow shows on even counts only and blinks.
						if (gameState[34] > 0)
						{
							drawSprite(graphics, sprites[46],
									gameState[9] + 12, gameState[7] - 5);
						}
						else if (gameState[35] > 0)
						{
							drawSprite(graphics, sprites[47],
									gameState[9] + 12, gameState[7] - 5);
						}
					}

					// draw the currently visible items
					int[][] items = activeItems;
					c = 0;

					do
					{
						// Each occupied slot is drawn with sprite [1] + [9], where [9] is the
						// animation frame toggled for sprite 9; drawSprite itself skips sprites 4
						// and 5.
						if (items[c] != null
								&& (items[c][1] + items[c][9] != 5 || items[c][1]
										+ items[c][9] != 4))
						{
							drawSprite(graphics, sprites[items[c][1]
									+ items[c][9]], items[c][2],
									items[c][3]);
						}

						++c;
					}
					while (c < items.length);

					// Explosion drawn at gameState[14], clamped to x 0. Modes 1 and 2 show sprite
					// 13, and mode 3 (coin pickup) shows nothing.
					int xPos = gameState[14];

					if (xPos < 0)
					{
						xPos = 0;
					}

					if (gameState[15] != 3)
					{
						if (gameState[15] == 2)
						{
							drawSprite(graphics, sprites[13],
									xPos + 10, gameState[7]);
						}
						else if (gameState[15] == 1)
						{
							drawSprite(graphics, sprites[13],
									xPos + 10, gameState[7]);
						}
					}

					// show the level number at the start of every 8 screens
					if (((gameState[20] / screenWidth) < 32)
							&& (((gameState[20] / screenWidth) % 8) < 2))
					{
						// Level banner: during the first 32 screens, while the scroll is within
						// the first two screens of each 8-screen block, sprite 30 slides left with
						// the scroll and shows screen / 8 + 1. For example, width 176 and
						// gameState[20] 1500 is screen 8, so it shows level 2, drawn at x 176 -
						// 1500 % 352 = 84.
						drawSprite(graphics, sprites[30],
								screenWidth - (gameState[20] % (screenWidth * 2)),
								5);
						drawDigits((gameState[20] / screenWidth)
								/ 8 + 1, screenWidth
								- (gameState[20] % (screenWidth * 2)) + 35, 17,
								1);
					}

					// Phase 5 adds sprite 27, plus sprite 17 when the level's tick allowance is
					// used up.
					if (gameState[13] == 5)
					{
						if (roundScores[gameState[18]] >= gameState[46])
						{
							drawSprite(graphics, sprites[17], 64, 25);
						}

						drawSprite(graphics, sprites[27], 52, 50);
					}
				}
				else if (gameState[13] == 1)
				{
					// draw player entering without scrolling

					drawSprite(graphics, sprites[63
							+ gameState[18]], 55, 30);

					// Phase 1, entering: the level's intro sprite 63 + level, the player walking
					// in, and the rivals drawn at their start without moving.
					drawSprite(graphics, sprites[48],
							gameState[9], gameState[7]);

					for (int i = 0; i < 3; i++)
					{
						graphics.drawImage(sprites[runners[i][0]],
								runners[i][1] - gameState[20], runners[i][2],
								Graphics.TOP | Graphics.LEFT);
					}

					if (gameState[18] == 1)
					{
						graphics.drawImage(sprites[58], screenWidth
								- 30 - gameState[20] / 50, 0
								- graphics.getTranslateY() + 10,
								Graphics.TOP | Graphics.LEFT);
					}
				}
				else if (gameState[13] == 3)
				{
					// show the race result
					if (gameState[18] == 1)
					{
						graphics.drawImage(sprites[58], screenWidth
								- 30 - gameState[20] / 50, 0
								- graphics.getTranslateY() + 10,
								Graphics.TOP | Graphics.LEFT);
					}

					drawSprite(graphics, sprites[48],
							gameState[9], gameState[7]);

					for (int i = 0; i < 3; i++)
					{
						if (runners[i][1] - gameState[20] > -100
								&& runners[i][1] - gameState[20] < 300)
						{
							graphics.drawImage(sprites[runners[i][0]],
									runners[i][1] - gameState[20],
									runners[i][2], Graphics.TOP
											| Graphics.LEFT);
						}
					}

					// Phase 3, race result: the same place and standings computation as in phase
					// 4, drawn 5 pixels further left. A win shows sprites 67, 23 and 16.
					int place = 1;

					for (int i = 0; i < 3; i++)
					{
						if (runners[i][1] > trackStart + 50)
						{
							place++;
						}
					}

					int[] ranks = new int[4];

					for (int n = 0; n < 4; n++)
					{
						int rank = 0, pos1 = (n == 3) ? (trackStart + 50)
								: runners[n][1];

						for (int i = 0; i < 4; i++)
						{
							if (i != n)
							{
								int pos2 = (i == 3) ? (trackStart + 50)
										: runners[i][1];

								if (pos2 >= trackStart + 29
										&& pos1 >= trackStart + 29)
								{
									if (n == 3)
									{
										rank++;
									}
									else
									{
										if (i == 3)
										{
										}
										else
										{
											if (pos2 == pos1)
											{
												if (n > i)
												{
													rank++;
												}
											}
											else if (pos1 < pos2)
											{
												rank++;
											}
										}
									}
								}
								else
								{
									if (pos1 < pos2)
									{
										rank++;
									}
								}
							}
						}

						ranks[rank] = n;
					}

					for (int i = 0; i < ranks.length; i++)
					{
						int iRank = ranks[i];
						int iImage = 69 + (iRank == 3 ? 0 : iRank + 1);

						graphics.drawImage(sprites[32 + i], 35, 30
								+ i * 15, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(sprites[iImage], 55, 30 + i * 15,
								Graphics.TOP | Graphics.LEFT);
					}

					if (place == 1)
					{
						graphics.drawImage(sprites[67], 50, 0,
								Graphics.TOP | Graphics.LEFT);
						drawSprite(graphics, sprites[23], 32,
								94);
						drawSprite(graphics, sprites[16], 73, 94);
					}
					else
					{
						drawSprite(graphics, sprites[68], 50, 0);
						drawSprite(graphics, sprites[17], 63, 94);
					}
				}

				// HUD for the phases handled in this branch; phase 4 draws its own HUD above.
				final int x = 8;
				final int y = 30;

				graphics.setColor(makeRgb(255, 218, 17));

				drawSprite(graphics, sprites[29], -2, getHeight()
						- graphics.getTranslateY() - 25 - 20);

				for (int i = 0; i < 3; i++)
				{
					if (i >= gameState[30])
					{
						graphics.setColor(makeRgb(0, 0, 0));

						graphics.fillRect(96 + i * 5 + x + 20, 95 + y + 20, 5,
								5);
					}
				}

				drawDigits(score, 110 + x + 40, (screenHeight
						- graphics.getTranslateY() - 12) - 20, 5);

				graphics.setColor(makeRgb(0, 0, 0));

				for (int i = getSpeed(); i < 9; i++)
				{
					graphics.fillRect(11 + i * 5 + x, 95 + y + 20, 5, 5);
				}

				int ranking = 1;

				for (int i = 0; i < 3; i++)
				{
					if (runners[i][1] <= trackStart + 29)
					{
						if (runners[i][1] > gameState[20] + 29)
						{
							ranking++;
						}
					}
					else
					{
						ranking++;
					}
				}

				drawSprite(graphics, sprites[31 + ranking], 36 + x,
						screenHeight - graphics.getTranslateY() - 10 - 1 - 20);
			}

			// Pause banner: a white strip from y 45 with a brown outline and sprite 51 centred on
			// it.
			if (gameState[11] == 1)
			{
				graphics.setColor(255, 255, 255);

				int x = (getWidth() - sprites[51].getWidth()) / 2;

				graphics.fillRect(0, 45, getWidth(), 18);
				graphics.setColor(109, 36, 0);
				graphics.drawRect(-1, 45, getWidth() + 2, 18);

				drawSprite(graphics, sprites[51], x, 50);
			}
		}

		// Dialogue box (bit 0x80), drawn on top of everything: a white box with a double black
		// outline and the game title. update treats this state as a yes/no question in game and as
		// the title box otherwise.
		if ((gameState[0] & 0x80) != 0)
		{
			graphics.setColor(makeRgb(255, 255, 255));
			graphics.drawRect(21, 29, 128, 34);
			graphics.drawRect(20, 30, 130, 32);
			graphics.setColor(makeRgb(0, 0, 0));
			graphics.drawRect(22, 30, 126, 32);
			graphics.drawRect(21, 31, 128, 30);
			graphics.setColor(makeRgb(255, 255, 255));
			graphics.fillRect(22, 31, 127, 31); // true blank out
			graphics.setColor(makeRgb(0, 0, 0));

			drawCenteredText(graphics, texts[28], 45); // draw game's
			// title
		}

		// Goes back to the normal play translation set in gameLoop; serviceRepaints waits until
		// this frame has been painted before the loop sleeps.
		translateTo(graphics, 0, (getHeight() - 120) / 2); // return to normal
		// position
		repaint();
		serviceRepaints();
	}

	private void drawLoadingBar(final int imagesLoaded)
	{
		// The bar fills imagesLoaded * 64 / 73 pixels, so 37 loaded images give 32 and all 74 give
		// 64. It starts at x 83 from the loading image's left edge.
		int width = 64 + 4 + 5;

		graphics.setColor(makeRgb(255, 255, 255));

		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.drawImage(loadingImage, (getWidth() - loadingImage.getWidth()) / 2, 20, Graphics.TOP
				| Graphics.LEFT);
		graphics.setColor(makeRgb(249, 196, 82));
		graphics.fillRect(83 + (getWidth() - loadingImage.getWidth()) / 2, 74, imagesLoaded
				* 64 / width, 7);

		repaint();
		serviceRepaints();
	}

	public void resetLevel()
	{
		// Restarts the current level gameState[18]: rivals, enemies, counters and a fresh copy of
		// levelData.
		rankCounter = 3;

		// The flying rivals start at world x 30 with x speed 10 + level and behaviour 1 for their
		// first 40 ticks; rival 2 starts on the ground, ready to jump.
		runners[0][0] = 5;
		runners[0][1] = 30;
		runners[0][2] = 30;
		runners[0][3] = 1;
		runners[0][4] = 40;
		runners[0][5] = 10 + gameState[18];
		runners[0][6] = 0;
		runners[0][7] = -1;

		runners[1][0] = 4;
		runners[1][1] = 30;
		runners[1][2] = 0;
		runners[1][3] = 1;
		runners[1][4] = 40;
		runners[1][5] = 10 + gameState[18];
		runners[1][6] = 0;
		runners[1][7] = -1;

		runners[2][0] = 7;
		runners[2][1] = 30;
		runners[2][2] = 100;
		runners[2][3] = 0;
		runners[2][4] = 0;
		runners[2][5] = 0;
		runners[2][6] = 0;
		runners[2][7] = -1;

		for (int i = 0; i < 10; i++)
		{
			if (gameState[18] == 0)
			{
				// Enemy sprite per level (56/57, 59/60, 61/62). Level 1 keeps the previous index,
				// but render does not draw enemies on that level.
				enemies[i][0] = 56 + (nextRandom() % 2);
			}
			else if (gameState[18] == 2)
			{
				enemies[i][0] = 59 + (nextRandom() % 2);
			}
			else if (gameState[18] == 3)
			{
				enemies[i][0] = 61 + (nextRandom() % 2);
			}
			// Enemy i starts in slot i + 1 of twelve equal slices of the track, at a random offset
			// within the slice, and 10 to 109 pixels above the top of the screen. On level 3 each
			// frame it drifts left by 0 to 2 and sinks 0 to 2; elsewhere its x step is -1 to 3 and
			// its y step 3 to 7.
			enemies[i][1] = (i + 1) * (trackStart / 12)
					+ ((nextRandom() % (trackStart / 12)));
			enemies[i][2] = 0 - graphics.getTranslateY() - 10
					- (nextRandom() % 100);
			enemies[i][3] = (gameState[18] == 3) ? ( -(nextRandom() % 3))
					: (3 - (nextRandom() % 5));
			enemies[i][4] = (gameState[18] == 3) ? (nextRandom() % 3)
					: (3 + (nextRandom() % 5));
		}

		// Coins for the race come from gameState[26]: 3 on a new game or after a lost race, and
		// the coins left over after a won race.
		gameState[30] = gameState[26];
		roundScores[gameState[18]] = 0;
		// Tick allowance per level. gameState[18] must stay within 0..3 for this lookup and for
		// roundScores.
		gameState[46] = new int[] { 30000, 30000, 300000, 30000 }[gameState[18]];

		gameState[11] = 0;
		// Phase 1 with a 20-tick wait; the player walks in from x -30 at height 60.
		gameState[13] = 1;
		gameState[10] = 20;
		gameState[7] = 60;
		gameState[9] = -30;

		gameState[33] = -screenWidth;

		gameState[27] = 3;
		gameState[20] = 0;
		gameState[22] = 0;
		gameState[28] = 0;
		gameState[34] = 0;
		gameState[35] = 0;

		gameState[37] = -1;
		gameState[38] = 0;
		gameState[40] = -1;
		gameState[42] = 0;

		gameState[32] = 0;

		gameState[21] = 0;

		// levelData is rebuilt on every reset because play nulls item rows, rewrites their x and
		// marks triggers; mapData stays untouched, so a retry starts clean. There are as many item
		// slots as item rows, so every item could be on screen at once.
		levelData = new int[3][][];
		activeItems = new int[mapData[gameState[18]][0].length][];
		levelData[0] = new int[mapData[gameState[18]][0].length][14];
		levelData[1] = new int[mapData[gameState[18]][1].length][9];
		levelData[2] = new int[mapData[gameState[18]][2].length][7];

		int i = 0;

		do
		{
			int j = 0;

			do
			{
				int k = 0;

				do
				{
					// The mask reads the byte as unsigned, e.g. -56 becomes 200, so map values
					// cover 0..255.
					levelData[i][j][k] = mapData[gameState[18]][i][j][k] & 0x000000ff;

					++k;
				}
				while (k < mapData[gameState[18]][i][j].length);

				++j;
			}
			while (j < mapData[gameState[18]][i].length);

			++i;
		}
		while (i < 3);
	}

	public void playMusic(boolean loop)
	{
		// With sound off, nothing is created or played.
		if (!soundOn)
		{
			return;
		}

		loopMusic = loop;

		try
		{
			if (player == null)
			{
				// The player is created once from the MIDI resource, realized, prefetched and
				// given this canvas as listener. Later calls only set the loop count (-1 loops
				// forever) and start it.
				player = Manager.createPlayer(
						getClass().getResourceAsStream(musicPath),
						"audio/midi");
				player.realize();

				player.prefetch();

				player.addPlayerListener(this);
			}

			player.setLoopCount(loop ? -1 : 1);
			player.start();
		}
		catch (Exception e)
		{
		}
	}

	public void playerUpdate(Player player, String event, Object eventData)
	{
		// When the audio device is taken away, looping music restarts after one second; the sleep
		// happens on the thread that delivers the event.
		if (event == PlayerListener.DEVICE_UNAVAILABLE)
		{
			if (loopMusic)
			{
				try
				{
					Thread.sleep(1000);
					this.player.start();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public void stopMusic()
	{
		if (!soundOn)
		{
			return;
		}

		// Stopping and rewinding makes the next start play the tune from the beginning. When no
		// player exists this throws, and the exception is ignored.
		try
		{
			player.stop();
			player.setMediaTime(0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Updates the game's logic
	 */
	public void update() throws Exception
	{
		// Frozen while the menu list is shown.
		if (paused)
		{
			return;
		}

		// Screen states with any of bits 0x08, 0x10 or 0x20 return to the intro on any of key bits
		// 0x300020.
		if ((gameState[0] & 0x38) != 0)
		{
			if ((gameState[2] & 0x300020) != 0)
			{
				setSoftkeyLabel(0, texts[3 + gameState[23]]);
				setSoftkeyLabel(1, texts[5]);
				gameState[0] = 1;
			}
		}
		else if ((gameState[0] & 0x80) != 0)
		{
			// In the dialogue box, key 0x200000 answers yes. In a game it ends the game, through
			// high-score entry when the score qualifies; outside a game it shows the title box
			// with an OK label.
			if ((gameState[2] & 0x200000) != 0)
			{
				if ((gameState[0] & 2) != 0)
				{
					if (highScores.qualifies(score))
					{
						// Form lines come from enterhighscore: the first is the title, the third
						// becomes a 12-character text field and the rest are plain text. The
						// listener reads item 1, so the text field must be the second item
						// appended, which needs at least three lines.
						String[] entryTexts = resources.getLines("enterhighscore");

						Form form = new Form(entryTexts[0]);

						for (int i = 1; i < entryTexts.length; i++)
						{
							if (i == 2)
							{
								form.append(new TextField(entryTexts[i], "",
										12,
										TextField.ANY));
							}
							else
							{
								form.append(entryTexts[i]);
							}
						}

						form.addCommand(new Command(resources.getText("softkey.ok"),
								Command.BACK, 1));

						form.setCommandListener(new CommandListener()
						{
							public void commandAction(Command command,
									Displayable displayable)
							{
								gameState[0] = 1;

								String name = ((TextField) ((Form) displayable)
										.get(1)).getString().trim();

								// The entered name, trimmed, is added with the current score;
								// score is then set to the first table entry's score and saved
								// with the settings.
								highScores.add(name, score);

								highScorePending = false;
								score = highScores.entries[0].score;

								saveData();

								setSoftkeyLabel(0, texts[3 + gameState[23]]);
								setSoftkeyLabel(1, texts[5]);
								gameState[19] = 0;
								gameState[11] = 0;
								gameState[24] = -1;
								gameState[0] = 1;

								Display.getDisplay(midlet).setCurrent(GameCanvas.this);
							}
						});

						// Set before the form is shown, so hideNotify does not pause the game.
						// Returning leaves gameState[0] unchanged until the listener puts back the
						// intro.
						highScorePending = true;

						Display.getDisplay(midlet).setCurrent(form);

						return;
					}
					else
					{
						setSoftkeyLabel(0, texts[3
								+ gameState[23]]);
						setSoftkeyLabel(1, texts[5]);
						gameState[19] = 0;
						gameState[11] = 0;
						gameState[24] = -1;
						gameState[0] = 1;
					}
				}
				else
				{
					setSoftkeyLabel(0, "");
					setSoftkeyLabel(1, "");

					// 133 is 0x80 | 4 | 1, the intro with the dialogue box. render is called so
					// the box shows before the OK label is set.
					gameState[0] = 133; // show the title

					render();

					setSoftkeyLabel(0, texts[12]);
				}
			}
			else if ((gameState[2] & 0x400000) != 0)
			{
				// Key 0x400000 answers no. The labels go back to what the current phase offers
				// (retry; next, or none after a final win; or pause with the race music
				// restarted), and the box is cleared.
				if ((gameState[0] & 2) != 0)
				{
					if (gameState[13] == 5)
					{
						setSoftkeyLabel(0, texts[11]);
					}
					else if (gameState[13] == 3
							|| gameState[13] == 4)
					{
						int place = 1;

						for (int i = 0; i < 3; i++)
						{
							if (runners[i][1] > trackStart + 50)
							{
								place++;
							}
						}

						if (place == 1)
						{
							if (gameState[13] == 4)
							{
								setSoftkeyLabel(0, null);
							}
							else
							{
								setSoftkeyLabel(0, texts[13]);
							}
						}
						else
						{
							setSoftkeyLabel(0, texts[11]);
						}
					}
					else
					{
						playMusic(true);
						setSoftkeyLabel(0, texts[7]);
					}

					setSoftkeyLabel(1, texts[6]);
				}
				else
				{
					setSoftkeyLabel(0, texts[3 + gameState[23]]);
					setSoftkeyLabel(1, texts[5]);
				}

				gameState[0] &= ~0x80; // reset game over state
			} // if

			return;
		}
		else if ((gameState[0] & 1) != 0)
		{
			// Intro: key bits 0x100020 start a new game only when the reset flag gameState[19] is
			// 0.
			if ((gameState[2] & 0x100020) != 0)
			{
				if (gameState[19] == 0)
				{
					stopMusic();

					// New game: score 10000, a new random seed, level 0, three coins, fresh
					// per-level tick counts and total, then resetLevel and the in-game state.
					score = 10000;

					random.setSeed(System.currentTimeMillis());

					gameState[18] = 0; // initial level
					gameState[6] = 0;
					gameState[26] = 3;
					roundScores = new int[4];
					gameState[45] = 0;

					resetLevel();

					gameState[0] = 2;

					setSoftkeyLabel(0, texts[7]);
					setSoftkeyLabel(1, texts[6]);
				}
			}
			else if ((gameState[2] & 0x400000) != 0)
			{
				showMenu();

				return;
			}
			else
			{
				// Repeated presses of key bits 0x50050 clear the reset flag; otherwise key
				// 0x200000 also starts a game.
				if ((gameState[4] & 0x50050) != 0)
				{
					gameState[19] = 0;
				}
				else
				{
					if ((gameState[2] & 0x200000) != 0)
					{
						stopMusic();

						score = 10000;

						random.setSeed(System.currentTimeMillis());

						gameState[18] = 0; // initial level
						gameState[6] = 0;
						gameState[26] = 3;
						roundScores = new int[4];
						gameState[45] = 0;

						resetLevel();

						gameState[0] = 2;

						setSoftkeyLabel(0, texts[7]);
						setSoftkeyLabel(1, texts[6]);
					} // if
				} // if

				// move clouds around
				for (int i = 0; i < 8; i++)
				{
					// Intro clouds drift right one pixel per tick and jump back four screen widths
					// once they pass width + 100.
					if (++cloudX[i] > screenWidth + 100)
					{
						cloudX[i] -= screenWidth * 2 * 2;
					}
				}
			}

			return;
		}
		else
		{
			if (gameState[13] == 4)
			{
				// After the final win, any of key bits 0x700020 leads either to high-score entry
				// or to the quit question.
				if ((gameState[2] & 0x700020) != 0)
				{
					if (highScores.qualifies(score))
					{
						String[] entryTexts = resources.getLines("enterhighscore");

						Form form = new Form(entryTexts[0]);

						for (int i = 1; i < entryTexts.length; i++)
						{
							if (i == 2)
							{
								form.append(new TextField(entryTexts[i], "",
										12,
										TextField.ANY));
							}
							else
							{
								form.append(entryTexts[i]);
							}
						}

						form.addCommand(new Command(resources.getText("softkey.ok"),
								Command.BACK, 1));

						form.setCommandListener(new CommandListener()
						{
							public void commandAction(Command command,
									Displayable displayable)
							{
								gameState[0] = 1;

								String name = ((TextField) ((Form) displayable)
										.get(1)).getString().trim();

								highScores.add(name, score);

								highScorePending = false;
								score = highScores.entries[0].score;

								saveData();

								setSoftkeyLabel(0, texts[3 + gameState[23]]);
								setSoftkeyLabel(1, texts[5]);

								gameState[0] = 1;

								Display.getDisplay(midlet).setCurrent(GameCanvas.this);
							}
						});

						highScorePending = true;

						Display.getDisplay(midlet).setCurrent(form);
					}
					else
					{
						stopMusic();
						gameState[0] |= 0x80;
						setSoftkeyLabel(0, texts[9]);
						setSoftkeyLabel(1, texts[10]);
					}
				}

				return;
			}
			else if (gameState[13] == 5)
			{
				// Phase 5: key 0x200000 retries the level, and key 0x400000 asks whether to quit.
				if ((gameState[2] & 0x200000) != 0)
				{
					resetLevel();

					setSoftkeyLabel(0, texts[7]);
				}
				else if ((gameState[2] & 0x400000) != 0)
				{
					stopMusic();
					gameState[0] |= 0x80;
					setSoftkeyLabel(0, texts[9]);
					setSoftkeyLabel(1, texts[10]);
				}

				return;
			}
			else if (gameState[13] == 3)
			{
				// Race result: continuing after a win moves to the next level and carries over the
				// coins left; after a loss the same level restarts with three coins.
				if ((gameState[2] & 0x300020) != 0)
				{
					int place = 1;

					for (int i = 0; i < 3; i++)
					{
						if (runners[i][1] > trackStart + 50)
						{
							place++;
						}
					}

					if (place == 1)
					{
						gameState[18]++;

						gameState[26] = gameState[30];
					}
					else
					{
						gameState[26] = 3;
					}

					resetLevel();

					setSoftkeyLabel(0, texts[7]);
				}
				else if ((gameState[2] & 0x400000) != 0)
				{
					stopMusic();
					gameState[0] |= 0x80;
					setSoftkeyLabel(0, texts[9]);
					setSoftkeyLabel(1, texts[10]);
				}

				return;
			}
			else if ((gameState[2] & 0x200000) != 0) // pause game
			{
				// Key 0x200000 toggles pause. The label shows pause while running and continue
				// while paused, and resuming restarts the music only while racing (phase 0).
				stopMusic();

				gameState[11] ^= 1;

				setSoftkeyLabel(0, texts[7 + gameState[11]]);

				if (gameState[11] == 0)
				{
					if (gameState[13] == 0)
					{
						playMusic(true);
					}

					setSoftkeyLabel(1, texts[6]);
				}
				else
				{
					gameState[24] = -1;

					setSoftkeyLabel(1, texts[11]);
				}

				return;
			}
			else if (gameState[11] == 1)
			{
				// While paused, key 0x400000 retries the level at a cost of 2000 points.
				stopMusic();

				if ((gameState[2] & 0x400000) != 0)
				{
					addScore(-2000);

					playMusic(true);

					resetLevel();
					setSoftkeyLabel(0, texts[7]);
					setSoftkeyLabel(1, texts[6]);
				}

				return;
			}
			else if ((gameState[2] & 0x400000) != 0)
			{
				// ask if the player has seen enough

				stopMusic();

				// Opens the quit question with yes and no labels.
				gameState[0] |= 0x80;

				setSoftkeyLabel(0, texts[9]);
				setSoftkeyLabel(1, texts[10]);

				return;
			}
			else if (gameState[32] != 0) // boost cool-down
			{
				// After a boost, the 40-tick cool-down runs first; only then does the boost fall
				// by one every third tick. So a boost of 3 lasts 40 ticks and drains over about 9
				// more.
				--gameState[32];
			} // if
			else if (gameState[21] != 0)
			{
				if (gameState[1] % 3 == 0)
				{
					--gameState[21];
				}
			} // if

			// Explosions last four ticks from the moment their counter is reset.
			if (gameState[15] != 0) // explosion of bombs etc.
			{
				// increment explosion counter

				if (++gameState[17] == 4)
				{
					gameState[15] = 0;
				}
			}

			if (gameState[39] != 0) // counter for speed reduction
			{
				// increase speed after a while

				if (--gameState[39] == 0)
				{
					// After an item hit, base speed returns one step at a time: the first step
					// after 100 ticks, each later step after 200, until it is 3 again.
					// checkRunnerHits also raises it on every tick without a rival collision.
					if (gameState[27] != 3)
					{
						if (++gameState[27] != 3)
						{
							gameState[39] = 200;
						}
					}
				}
			}

			if (gameState[13] == 6)
			{
				// Phase 6: the player drops 2 pixels a tick down to y 110, then the retry label
				// appears.
				if (gameState[7] + 2 < 110)
				{
					gameState[7] += 2;
				}
				else
				{
					gameState[7] = 110;
					gameState[24] = -1;

					setSoftkeyLabel(0, texts[11]);
				}

				return;
			}
			else if (gameState[13] == 1)
			{
				// Phase 1: after the entry delay the player walks in at base speed until x 30,
				// then the race music starts and racing (phase 0) begins. From x -30 at speed 3
				// this takes 20 ticks.
				if (gameState[10] == 0)
				{
					if (gameState[9] + gameState[27] < 30)
					{
						gameState[9] += gameState[27];
					}
					else
					{
						playMusic(true);

						gameState[9] = 30;
						gameState[13] = 0;
					}
				}
				else
				{
					--gameState[10];
				}

				return;
			}
			else if (gameState[13] == 2)
			{
				// slide forward without using input keys

				if (gameState[9] < trackLength)
				{
					// Finish slide: the player moves across the screen up to x trackLength at
					// scroll speed. Rivals inside the finish zone keep moving and take their ranks
					// as they reach its end, and rival 2 sinks to the ground.
					gameState[9] += getScrollSpeed();

					if (gameState[9] > trackLength)
					{
						gameState[9] = trackLength;
					}

					for (int i = 0; i < 3; i++)
					{
						if (runners[i][1] > (trackStart + 29)
								&& runners[i][1] < (trackStart + trackLength))
						{
							runners[i][1] += getScrollSpeed();

							if (runners[i][1] > trackStart + trackLength)
							{
								if (runners[i][7] == -1)
								{
									runners[i][7] = rankCounter--;
								}

								runners[i][1] = trackStart + trackLength
										+ runners[i][7];
							}

							if (i == 2 && runners[i][2] < 115)
							{
								runners[i][2] += 3;

								if (runners[i][2] > 115)
								{
									runners[i][2] = 115;
								}
							}
						}
					}

					return;
				}

				// Once the slide ends, place decides the outcome. Winning level 3 adds the level's
				// ticks to the total, awards 20000 and shows the final screen (phase 4); the total
				// is saved as the new best when it is below gameState[25].
				int place = 1;

				for (int i = 0; i < 3; i++)
				{
					if (runners[i][1] > trackStart + 50)
					{
						place++;
					}
				}

				if (place == 1 && gameState[18] == 3)
				{
					// player has won the last level

					gameState[45] += roundScores[gameState[18]];

					addScore(2000 * 10);

					stopMusic();

					gameState[13] = 4;

					if (gameState[45] < gameState[25])
					{
						gameState[43] = 1;
						gameState[25] = gameState[45];
						saveData();
					}

					setSoftkeyLabel(0, null);
				}
				else
				{
					stopMusic();

					gameState[13] = 3;

					// Other races go to the result screen (phase 3). A win awards 10000 and adds
					// the level's ticks to the total; a loss costs 2500 per place, e.g. 7500 for
					// third.
					if (place == 1)
					{
						addScore(1000 * 10);

						gameState[45] += roundScores[gameState[18]];

						setSoftkeyLabel(0, texts[13]);
					}
					else
					{
						addScore(-250 * 10 * place);
						setSoftkeyLabel(0, texts[11]);
					}
				} // else

				return;
			}
			else if (roundScores[gameState[18]] >= gameState[46])
			{
				// Once the level's tick allowance is used up, speed and boost drop to 0 and retry
				// is offered; the tick count stops rising.
				setSoftkeyLabel(0, texts[11]);

				gameState[27] = 0;
				gameState[21] = 0;
				gameState[42] = 0;
				gameState[24] = -1;

				return;
			} // if

			// Each racing tick counts toward the allowance and costs 10 points.
			++roundScores[gameState[18]];

			addScore(-10); // deduct points every tick

			// At speed 0 the player neither moves nor collides.
			if (getSpeed() == 0)
			{
				return; // standing still
			} // if // speed

			if (gameState[36] != 0)
			{
				// When a push ends, climbing, falling and pushing are cleared. Clearing
				// gameState[3] makes a key that is still held count as a new press on the next
				// tick.
				if (--gameState[36] == 0)
				{
					gameState[34] = 0;
					gameState[35] = 0;
					gameState[22] = 0;
					gameState[28] = 0;
					gameState[3] = 0;
				}
			}

			// Boost: key bits 0x140060 (new or repeated), with a coin left and no cool-down
			// running, give boost 3 and a 40-tick cool-down and spend a coin.
			if ((gameState[4] & 0x140060) != 0 && gameState[30] != 0
					&& gameState[32] == 0)
			{
				gameState[32] = 40;
				gameState[21] = 3;
				--gameState[30];
			} // if // boost

			if (gameState[40] != -1) // forced vertical movement after
			// hitting an item
			{
				// After an item hit, the player is forced 4 pixels a tick away from it
				// (gameState[40] 0 moves up, 1 moves down) until reaching y 0 or 78.
				int diff = 4;

				if (gameState[40] == 0)
				{
					diff = -4;
				} // if // diff check

				if (gameState[7] + diff > 78)
				{
					gameState[7] = 78;

					gameState[40] = -1;
				} // if // state
				else if (gameState[7] + diff < 0)
				{
					gameState[7] = 0;

					gameState[40] = -1;
				}
				else
				{
					gameState[7] += diff;
				} // else

				// reset climbing and falling

				gameState[22] = 0;
				gameState[28] = 0;
				gameState[3] = 0;
			} // if // state
			else if (gameState[37] == -1) // not riding a slider
			{
				if (gameState[34] + gameState[35] != 0) // being pushed?
				{
					// Push strength grows every tick. An upward push with counter 2 moves by -4/3
					// = -1, then by -2 at counters 3 and 4 and by -3 at 5, because Java division
					// truncates toward zero.
					int diff = 2 * (gameState[35] - gameState[34]) / 3;

					if (gameState[7] + diff > 78)
					{
						gameState[7] = 78;
					} // if
					else if (gameState[7] + diff < 0)
					{
						gameState[7] = 0;
					} // else if
					else
					{
						gameState[7] += diff;
					} // else

					// Each active push counter grows once per tick, which makes the push stronger.
					if (gameState[34] != 0)
					{
						gameState[34]++;
					}
					if (gameState[35] != 0)
					{
						gameState[35]++;
					}
				} // if
				else
				{
					// climb while the climb keys are held

					if ((gameState[2] & 0x30014) != 0)
					{
						// Climbing: a new press of key bits 0x30014 sets the climb rate to 2.
						// Holding the key adds 1 per tick for the first 7 held ticks, up to 9;
						// after that, and after release, the rate falls by 1 per tick.
						gameState[28] = 2;
						gameState[29] = 0;
					} // if
					else if ((gameState[3] & 0x30014) != 0)
					{
						if (++gameState[29] < 8) // key is held?
						{
							gameState[28]++;
						} // if // time
						else if (gameState[28] != 0)
						{
							gameState[28]--;
						} // if
					} // else if // key state
					else if (gameState[28] != 0)
					{
						gameState[28]--;
					} // else if

					if (gameState[28] != 0)
					{
						// Climbing moves up by the rate, stops at y 0 and cancels the fall speed.
						final int diff = gameState[28];

						if (gameState[7] - diff < 0)
						{
							gameState[7] = 0;
						} // if
						else
						{
							gameState[7] -= diff;
						} // else

						gameState[22] = 0; // no fall while climbing
					} // if( climbing )
					else if (gameState[32] <= 30) // fall down
					{
						// Falling starts once 10 ticks of boost cool-down have passed (cool-down
						// at most 30). The fall counter grows by one a tick and the drop is two
						// thirds of it, giving 0, 0, 1, 2, 2, 3 and so on, stopping at y 78.
						final int diff = 2 * gameState[22] / 3;

						if (gameState[7] + diff > 78)
						{
							gameState[7] = 78;
						} // if
						else
						{
							gameState[7] += diff;
						} // else

						gameState[22]++;
					} // if( !climbing )
				} // else
			} // else if

			// updateObstacles runs before updateItems, so newly spawned items move on the same
			// tick. The slope bonus that checkLedges sets already affects updateItems and the
			// scrolling below.
			updateObstacles(); // move moving obstacles
			checkEnemyHits();
			checkRunnerHits();
			checkTriggers();
			checkLedges(); // slopes
			updateItems(); // move active items / obstacles

			for (int i = 0; i < 8; i++)
			{
				// Clouds move at the scroll speed and wrap 480 pixels to the right after passing
				// -100.
				cloudX[i] -= getScrollSpeed();

				if (cloudX[i] < -100)
				{
					cloudX[i] += 480;
				}
			} // for

			// The background position moves 2 pixels faster than the scroll and resets to the
			// screen width once past -960.
			gameState[33] -= (getScrollSpeed() + 2);

			if (gameState[33] < -960)
			{
				gameState[33] = screenWidth;
			}

			gameState[20] += getScrollSpeed();

			// Reaching trackStart starts the finish slide.
			if (gameState[20] >= trackStart)
			{
				gameState[13] = 2;
			} // if
		} // else
	} // update( )

	public void addScore(int num)
	{
		// adds points to your score ( or subtracts them )

		score += num;

		// Clamped to what the five HUD digits can show.
		if (score > 99999)
		{
			score = 99999;
		}
		else if (score < 0)
		{
			score = 0;
		}
	}

	public void awardBonus(int points)
	{
	}

	// returns the scroll speed: the current speed plus a base of 4
	public int getScrollSpeed()
	{
		return getSpeed() + 4;
	}

	public int getSpeed()
	{
		// Speed is base plus boost plus slope bonus. While climbing, 30% is cut with integer
		// rounding: 5 becomes 5 - 15/10 = 4, but 3 stays 3.
		int speed = gameState[27] + gameState[21] + gameState[42];

		if (gameState[28] != 0)
		{
			return speed - (speed * 3 / 10);
		} // if
		else
		{
			return speed;
		}
	} // getSpeed( )

	// check whether Maja has run into any enemies
	public void checkEnemyHits()
	{
		int spacing = 2;
		int space2 = spacing * 2;

		for (int i = 0; i < enemies.length; i++)
		{
			// The player's box is 14 pixels inset by 2, and the enemy's box is 14 by 10. Enemy x
			// is in world units, so the scroll is subtracted.
			if (rectsOverlap(gameState[9] + spacing,
					gameState[7] + spacing, 18 - space2, 18 - space2,
					enemies[i][1] - gameState[20] + spacing,
					enemies[i][2] + spacing, 14, 10))
			{
				// A hit sends the enemy 200 world pixels back and awards 1000 points.
				enemies[i][1] -= 200;
				addScore(100 * 10);
			}
		}
	}

	// check whether Maja has run into another runner
	public void checkRunnerHits()
	{
		int spacing = 3;
		int space2 = spacing * 2;

		for (int i = 0; i < 3; i++)
		{
			// Rival boxes are 12 pixels, or 16 for the bigger rival 2, inset by 3.
			if (rectsOverlap(gameState[9] + spacing,
					gameState[7] + spacing, 18 - space2, 18 - space2,
					runners[i][1] - gameState[20] + spacing,
					runners[i][2] + spacing, (i == 2 ? 22 : 18) - space2,
					((i == 2 ? 22 : 18) - space2)))
			{
				gameState[15] = 2;

				awardBonus(30 * 10);

				gameState[17] = 0;
				gameState[21] = 0;
				gameState[32] = 0;
				// A collision shows an explosion, clears the boost and cool-down, and costs one
				// step of base speed, never going below 1. Only the first colliding rival counts.
				gameState[27]--;

				if (gameState[27] < 1)
				{
					gameState[27] = 1;
				} // if

				return;
			}
		}

		// raise speed
		if (++gameState[27] > 3)
		{
			// Without a collision, base speed rises by one per tick, up to at most 3.
			gameState[27] = 3;
		} // if
	}

	// updates the moving objects/explosions in the world
	public void updateObstacles()
	{
		int[][] dataLine;
		int c;

		// remove off-screen items
		c = 0;

		do
		{
			// Drops active items that use sprite 4 or 5, and items whose box no longer meets the
			// screen box (width by width at the origin).
			if (activeItems[c] != null
					&& (activeItems[c][1] == 4 || activeItems[c][1] == 5)
					|| activeItems[c] != null
					&& !rectsOverlap(0, 0, screenWidth, screenWidth,
							activeItems[c][2], activeItems[c][3],
							sprites[activeItems[c][1]].getWidth(),
							sprites[activeItems[c][1]].getHeight()))
			{
				activeItems[c] = null;
			}

			++c;
		}
		while (c < activeItems.length);

		// add onscreen items
		dataLine = levelData[0];
		c = 0;

		do
		{
			// Spawns each remaining level item whose world box meets the view, from the scroll
			// position to scroll + width.
			if (dataLine[c] != null
					&& rectsOverlap(gameState[20], 0, screenWidth,
							screenWidth, dataLine[c][0] * screenWidth
									+ dataLine[c][2], dataLine[c][3],
							sprites[dataLine[c][1]].getWidth(),
							sprites[dataLine[c][1]].getHeight()))
			{
				// add to the list of items to update
				int emptyIndex = 0;

				do
				{
					// The item goes into the first free slot. Sprite 4 is placed just left of the
					// screen (x minus its width minus 1), and other items get their x converted
					// from world to screen. Either way the level row is then nulled, so it spawns
					// only once, even when no slot was free.
					if (activeItems[emptyIndex] == null)
					{
						activeItems[emptyIndex] = new int[dataLine[c].length];

						if (dataLine[c][1] == 4)
						{
							dataLine[c][2] = -(sprites[dataLine[c][1]]
									.getWidth() + 1);
						}
						else
						{
							dataLine[c][2] += dataLine[c][0] * screenWidth
									- gameState[20];
						} // else

						System.arraycopy(dataLine[c], 0,
								activeItems[emptyIndex], 0,
								dataLine[c].length);

						break;
					}

					// take the next !
					++emptyIndex;
				}
				while (emptyIndex < activeItems.length);

				// clear up the obstacle copy in the level data
				dataLine[c] = null;
			}

			++c;
		}
		while (c < dataLine.length);
	}

	// determines whether Maja is standing on a ledge
	public void checkLedges()
	{
		final int[][] dataLine = levelData[1];
		int c = 0;

		// detect ledges

		do
		{
			// Finds the first ledge row whose page contains the player's left edge (world x scroll
			// + gameState[9] - 10) or the right edge 18 pixels further; only that row is tested.
			if (((dataLine[c][0] * screenWidth <= (gameState[20] + (gameState[9] - 10)) && ((dataLine[c][0] + 1)
					* screenWidth >= (gameState[20] + (gameState[9] - 10)))))
					|| (((dataLine[c][0] * screenWidth <= (gameState[20]
							+ (gameState[9] - 10) + 18) && ((dataLine[c][0] + 1)
							* screenWidth >= (gameState[20]
									+ (gameState[9] - 10) + 18))))))
			{
				// x is the player's centre measured within that page.
				final int x = gameState[20]
						- dataLine[c][0]
						* screenWidth + (gameState[9] - 10)
						+ 9;
				final int xDiff = dataLine[c][3] - dataLine[c][1];
				final int yDiff = dataLine[c][4] - dataLine[c][2], yOffs;

				if (yDiff == 0)
				{
					yOffs = dataLine[c][2];
				} // if
				else
				{
					// Linear interpolation along each line. A line from (0, 20) to (100, 40) at x
					// 50 gives 50 * 20 / 100 + 20 = 30; a flat line needs no division.
					yOffs = (x * yDiff / xDiff) + dataLine[c][2];
				}

				final int xDiff2 = (dataLine[c][7] - dataLine[c][5]);
				final int yDiff2 = dataLine[c][8] - dataLine[c][6], yOffs2;

				if (yDiff2 == 0)
				{
					yOffs2 = dataLine[c][6];
				} // if
				else
				{
					yOffs2 = (x * yDiff2 / xDiff2) + dataLine[c][6];
				}

				// When the player's centre height (gameState[7] + 9) lies between the upper and
				// lower lines, the player gets slope speed 2. Any other result on the first
				// matching row ends the search with no bonus.
				if (yOffs <= gameState[7] + 9
						&& yOffs2 >= gameState[7] + 9)
				{
					gameState[42] = 2;

					return;
				} // if
				else
				{
					break;
				}
			}

			++c;
		}
		while (c < dataLine.length);

		// not on a ledge

		gameState[42] = 0;
	} // checkLedges( )

	// returns if Maja is hitting the given item
	public boolean isHitting(int[] activeItem)
	{
		// Items already hit ([10] non-zero) are ignored. The player's 10-pixel box, inset by 4, is
		// tested against the middle half of the item's sprite.
		return activeItem[10] == 0
				&& rectsOverlap(gameState[9] + 4, gameState[7] + 4, 10,
						10, activeItem[2] + sprites[activeItem[1]].getWidth()
								/ 4,
						activeItem[3] + sprites[activeItem[1]].getHeight()
								/ 4, sprites[activeItem[1]].getWidth() / 2,
						sprites[activeItem[1]].getHeight() / 2);
	} // isHitting( )

	// updates the active items in the level's environment
	public void updateItems()
	{
		final int[][] dataLine = activeItems;
		int c = 0;

		// items loop

		do
		{
			if (dataLine[c] != null)
			{
				// run through slider check

				if (dataLine[c][1] == 45)
				{
					// Slider 45: touching it while not riding another slider takes control for up
					// to 50 ticks and marks it as ridden ([10] = 2).
					if (isHitting(dataLine[c]) && gameState[37] == -1)
					{
						// set slide control mode

						gameState[37] = c;
						gameState[38] = 50; // max counter for sliding control

						dataLine[c][10] = 2;
					} // if

					if (dataLine[c][10] == 2)
					{
						// While it is ridden, running out of time releases it, and an active boost
						// breaks it off with an explosion at the slider and clears the boost.
						// Otherwise a moving slider (type 1) bobs and the player's y follows it.
						if (--gameState[38] == 0) // sliding time is up?
						{
							dataLine[c][10] = 1;
						} // if
						else if (gameState[21] != 0)
						{
							dataLine[c][10] = 1;
							gameState[21] = 0;
							gameState[32] = 0;
							gameState[15] = 1;

							awardBonus(30 * 10);

							gameState[17] = 0;
							gameState[14] = dataLine[c][2];
						}
						else
						{
							// moving slider ?

							if (dataLine[c][5] == 1)
							{
								// moving upwards ?
								if (dataLine[c][6] == 0)
								{
									// y distance to min ?
									if (dataLine[c][3] - dataLine[c][4] >= dataLine[c][7])
									{
										dataLine[c][3] -= dataLine[c][4];
									} // if
									else
									{
										dataLine[c][3] = dataLine[c][7];
									} // else
								} // if // move downwards
								else
								{
									// y distance to max > sprite height?
									if (dataLine[c][3] + dataLine[c][4] <= dataLine[c][8]
											- sprites[dataLine[c][1]]
													.getHeight())
									{
										dataLine[c][3] += dataLine[c][4];
									} // if
									else
									{
										dataLine[c][3] = dataLine[c][8]
												- sprites[dataLine[c][1]]
														.getHeight();
									} // else
								} // else

								// Ridden sliders stop at y 78, the player's lowest height, and
								// turn around there.
								if (dataLine[c][3] > 78)
								{
									dataLine[c][3] = 78;
								} // if

								// reached upper or lower bounds?
								if (dataLine[c][3] == dataLine[c][7]
										|| dataLine[c][3] == 78
										|| dataLine[c][3] == dataLine[c][8]
												- sprites[dataLine[c][1]]
														.getHeight())
								{
									// change direction for next interation
									dataLine[c][6] ^= 1;
								} // if // pos reached => change dir for next it
							} // if

							gameState[7] = dataLine[c][3];
						} // else

						// continue in this do-while jumps to its condition, so the slot index
						// still advances. A ridden slider skips the movement switch below and does
						// not scroll.
						if (dataLine[c][10] != 1)
						{
							// still sliding: skip the item's own movement
							continue;
						}

						// reset sliding mode

						gameState[37] = -1;

						// reset climbing, falling and forced movement

						gameState[22] = 0;
						// Release clears riding, climbing, falling, forced movement and key
						// memory. The slider keeps [10] = 1, so isHitting never lets it be grabbed
						// again.
						gameState[28] = 0;
						gameState[3] = 0;
						gameState[40] = -1;
					} // if // hit the slider
				} // if // slider
				else
				{
					// Animate item

					if (dataLine[c][1] == 9)
					{
						// Sprite 9 animates by toggling frame [9] each tick, so it shows sprite 9
						// or 10.
						dataLine[c][9] ^= 1;
					} // if animation

					if (isHitting(dataLine[c]))
					{
						dataLine[c][10] = 1;

						// speed penalty of the item

						int value = 1;

						// Hit penalty: 3 for sprite 4, 2 for sprite 5, otherwise 1.
						if (dataLine[c][1] == 4)
						{
							value = 3;
						} // if
						else if (dataLine[c][1] == 5)
						{
							value = 2;
						} // else

						// take the penalty from the boost first, then from
						// the slope speed, then from the speed

						if (gameState[21] < value)
						{
							// The penalty comes off the boost first, then the slope bonus, then
							// base speed, which stays at least 1 and starts the 100-tick recovery.
							// For example, boost 0, slope 0, speed 3 and penalty 2 leave speed 1,
							// while boost 1, slope 2 and penalty 3 only clear boost and slope.
							int diff = value - gameState[21];
							gameState[21] = 0;

							if (gameState[42] < diff)
							{
								int diff2 = diff - gameState[42];

								gameState[42] = 0;

								if (gameState[27] < diff2)
								{
									gameState[27] = 0;
								} // if // speed
								else
								{
									gameState[27] -= diff2;
								} // else

								if (gameState[39] == 0)
								{
									gameState[39] = 100;
								}

								if (gameState[27] < 1)
								{
									gameState[27] = 1;
								} // if
							} // if
							else
							{
								gameState[42] -= diff;
							} // else
						} // if
						else
						{
							gameState[21] -= value;
						}

						// With no boost left, the cool-down is cleared as well.
						if (gameState[21] == 0)
						{
							gameState[32] = 0;
						}

						// set state/counters

						gameState[15] = 2;

						awardBonus(30 * 10);

						gameState[17] = 0;
						gameState[14] = dataLine[c][2];

						// Items other than sprite 9 are knocked vertically away from the player
						// ([6] is 1, down, when the player is above, else 0, up), and the player
						// is forced the opposite way. Chasers switch to their vertical escape
						// ([13] = 1, [11] = 2).
						if (dataLine[c][1] != 9)
						{
							gameState[15] = 2;

							awardBonus(30 * 10);

							gameState[17] = 0;
							gameState[14] = dataLine[c][2];

							if (gameState[7] < dataLine[c][3])
							{
								// item moves downwards
								dataLine[c][6] = 1;
							} // if
							else
							{
								// item moves upwards
								dataLine[c][6] = 0;
							} // else if

							// Maja is pushed the other way
							gameState[40] = dataLine[c][6] ^ 1;

							dataLine[c][13] = 1;
							dataLine[c][11] = 2;
						}
					} // if
				} // else

				// Motion types: 0 scrolls with the world; 1 also bobs between [7] and [8] minus
				// its height at [4] pixels per tick; 2 chases from the left; 3 chases from the
				// right.
				switch (dataLine[c][5])
				{
				case 0:
					dataLine[c][2] -= getScrollSpeed();

					break;

				case 1:
					// moving upwards ?
					if (dataLine[c][6] == 0)
					{
						// y distance to min ?
						if (dataLine[c][3] - dataLine[c][4] >= dataLine[c][7])
						{
							dataLine[c][3] -= dataLine[c][4];
						} // if
						else
						{
							dataLine[c][3] = dataLine[c][7];
						} // else
					} // if // moving downwards
					else
					{
						// y distance to max > sprite height?
						if (dataLine[c][3] + dataLine[c][4] <= dataLine[c][8]
								- sprites[dataLine[c][1]].getHeight())
						{
							dataLine[c][3] += dataLine[c][4];
						} // if
						else
						{
							dataLine[c][3] = dataLine[c][8]
									- sprites[dataLine[c][1]].getHeight();
						} // else
					} // else

					// reached upper or lower bounds?
					if (dataLine[c][3] == dataLine[c][7]
							|| dataLine[c][3] == dataLine[c][8]
									- sprites[dataLine[c][1]].getHeight())
					{
						// change direction for next interation
						dataLine[c][6] ^= 1;
					} // if // pos reached => change direction for next
					// iteration

					// also, move left
					dataLine[c][2] -= getScrollSpeed();

					break;

				case 2:
					// activate Maja chase mode?
					if (gameState[20] >= (32 * screenWidth)
							- screenWidth)
					{
						// From the last screen before the 32-screen mark, chasers switch straight
						// to leaving.
						dataLine[c][11] = 2;
					} // if

					if (dataLine[c][11] == 0)
					{
						// come in from the left
						dataLine[c][2] += getScrollSpeed();

						// A left chaser enters until its x reaches 6 - (width - width / 4), e.g. x
						// -12 for a 24-wide sprite, then hovers for 20 to 60 ticks.
						if (dataLine[c][2] > 6 - (sprites[dataLine[c][1]].getWidth() - sprites[dataLine[c][1]].getWidth() / 4))
						{
							dataLine[c][2] = 6 - (sprites[dataLine[c][1]].getWidth() - sprites[dataLine[c][1]].getWidth() / 4);

							dataLine[c][12] = 10 * (2 + (((random.nextInt() & 0x7fff) % 5)));
							dataLine[c][11]++;
						} // if
					} // if // emerging
					else if (dataLine[c][11] == 1)
					{
						// moving upwards ?
						if (dataLine[c][6] == 0)
						{
							// y distance to min ?
							if (dataLine[c][3] - dataLine[c][4] >= 0)
							{
								dataLine[c][3] -= dataLine[c][4];
							} // if
							else
							{
								dataLine[c][3] = 0;
							} // else
						} // if // move downwards
						else
						{
							if (dataLine[c][3] + dataLine[c][4] <= 96
									- sprites[dataLine[c][1]].getHeight())
							{
								dataLine[c][3] += dataLine[c][4];
							} // if
							else
							{
								dataLine[c][3] = 96
										- sprites[dataLine[c][1]]
												.getHeight();
							} // else
						} // else

						// While hovering, it moves up or down within 0..96 minus its height and
						// picks a random direction on timer values that are multiples of 15. At
						// either edge it heads toward the player's height.
						--dataLine[c][12];

						if (dataLine[c][12] % 15 == 0)
						{
							dataLine[c][6] = ((random.nextInt() & 0x7fff) % 2);
						}

						// reached upper or lower bounds?
						if (dataLine[c][3] == 0
								|| dataLine[c][3] == 96
										- sprites[dataLine[c][1]]
												.getHeight())
						{
							// head towards Maja
							dataLine[c][6] = gameState[7] - dataLine[c][3] > 0 ? 1
									: 0;
						} // if

						// time is up?
						if (dataLine[c][12] == 0)
						{
							// When the hover time is up, it moves to state 2.
							dataLine[c][11]++;
						} // if
					} // else if
					else if (dataLine[c][11] == 2)
					{
						// Leaving: when [13] is set, as a hit does, it first moves 4 pixels a tick
						// to the top or bottom; after that it flies right, 2 pixels a tick faster
						// than the scroll.
						if (dataLine[c][13] == 1)
						{
							// moving upwards
							if (dataLine[c][6] == 0)
							{
								// y distance > min ?
								if (dataLine[c][3] - 4 >= 0)
								{
									// change y pos
									dataLine[c][3] -= 4;
								} // if
								else
								{
									// reached min
									dataLine[c][3] = 0;
								} // else
							} // if
							else
							{
								// moving downwards

								// y distance to max > sprite height?
								if (dataLine[c][3] + 4 <= 96
										- sprites[dataLine[c][1]].getHeight())
								{
									dataLine[c][3] += 4;
								} // if
								else
								{
									dataLine[c][3] = 96
											- sprites[dataLine[c][1]]
													.getHeight();
								} // else
							} // else

							// reached upper or lower bounds?
							if (dataLine[c][3] == 0
									|| dataLine[c][3] == 96
											- sprites[dataLine[c][1]]
													.getHeight())
							{
								// stop moving up or down
								dataLine[c][13] = 0;
							} // if // pos reached => stop any vertical movement
						} // if // vertical movement
						else
						{
							dataLine[c][2] += getScrollSpeed() + 2;
						} // else // horizontal movement
					} // else if // state (vertical/horizontal)

					break;

				// Right chaser: it enters until fully on screen, hovers for 40 to 110 ticks moving
				// up, down, left (not past x 50) or right (not past the right edge), then leaves
				// to the left.
				case 3:
					// activate Maja chase mode?
					if (gameState[20] >= (32 * screenWidth)
							- screenWidth)
					{
						dataLine[c][11] = 2;
					} // if

					if (dataLine[c][11] == 0)
					{
						// come in from the right
						dataLine[c][2] -= getScrollSpeed();

						// x reached
						if (dataLine[c][2] < (screenWidth - (sprites[dataLine[c][1]]
								.getWidth())))
						{
							dataLine[c][12] = 10 * (4 + ((random.nextInt() & 0x7fff) % 8));
							dataLine[c][11]++;
						} // if
					} // if
					else if (dataLine[c][11] == 1)
					{
						// moving upwards ?
						if (dataLine[c][6] == 0)
						{
							// y distance to min ?
							if (dataLine[c][3] - dataLine[c][4] >= 0)
							{
								dataLine[c][3] -= dataLine[c][4];
							} // if
							else
							{
								dataLine[c][3] = 0;
							} // else
						} // if
						else if (dataLine[c][6] == 1)
						{
							if (dataLine[c][3] + dataLine[c][4] <= 96
									- sprites[dataLine[c][1]].getHeight())
							{
								dataLine[c][3] += dataLine[c][4];
							} // if
							else
							{
								dataLine[c][3] = 96
										- sprites[dataLine[c][1]]
												.getHeight();
							} // else
						} // else if // is moving down
						else if (dataLine[c][6] == 2)
						{
							// x distance to min ?
							if (dataLine[c][2] - getScrollSpeed() >= 50)
							{
								dataLine[c][2] -= getScrollSpeed();
							} // if
							else
							{
								dataLine[c][2] = 50;
							} // else
						} // else if // is moving left
						else
						{
							// x distance to max > sprite width?
							if (dataLine[c][2] + getScrollSpeed() <= (screenWidth - (sprites[dataLine[c][1]]
									.getWidth())))
							{
								dataLine[c][2] += getScrollSpeed();
							} // if
							else
							{
								dataLine[c][2] = (screenWidth - (sprites[dataLine[c][1]]
										.getWidth()));
							} // else
						} // else // is moving right

						--dataLine[c][12];

						if (dataLine[c][12] % 15 == 0)
						{
							dataLine[c][6] = ((random.nextInt() & 0x7fff) % 4);
						}

						// reached upper or lower bounds?
						if (dataLine[c][6] < 2)
						{
							if (dataLine[c][3] == 0
									|| dataLine[c][3] == 96
											- sprites[dataLine[c][1]]
													.getHeight())
							{
								// head towards Maja

								dataLine[c][6] = gameState[7]
										- dataLine[c][3] > 0 ? 1
										: 0;
							} // if
						} // if
						else
						{
							// For horizontal moves, reaching x 0 or 90 minus its width turns it
							// toward the player's x.
							if (dataLine[c][2] == 0
									|| dataLine[c][2] == 90
											- sprites[dataLine[c][1]]
													.getWidth())
							{
								// head towards Maja

								dataLine[c][6] = gameState[9]
										- dataLine[c][2] > 0 ? 3
										: 2;
							} // if
						} // else

						// time is up?
						if (dataLine[c][12] == 0)
						{
							dataLine[c][11]++;
						} // if
					} // else if
					else if (dataLine[c][11] == 2)
					{
						if (dataLine[c][13] == 1)
						{
							// moving upwards
							if (dataLine[c][6] == 0)
							{
								// y distance > min ?
								if (dataLine[c][3] - 4 >= 0)
								{
									// change y pos
									dataLine[c][3] -= 4;
								} // if
								else
								{
									// reached min
									dataLine[c][3] = 0;
								} // else
							} // if
							else
							{
								// moving downwards

								// y distance to max > sprite height?
								if (dataLine[c][3] + 4 <= 96
										- sprites[dataLine[c][1]].getHeight())
								{
									dataLine[c][3] += 4;
								} // if
								else
								{
									dataLine[c][3] = 96
											- sprites[dataLine[c][1]]
													.getHeight();
								} // else
							} // else

							// reached upper or lower bounds?
							if (dataLine[c][3] == 0
									|| dataLine[c][3] == 96
											- sprites[dataLine[c][1]]
													.getHeight())
							{
								// move left now
								dataLine[c][13] = 0;
							} // if // pos reached => stop any vertical movement
						} // if // vertical movement
						else
						{
							dataLine[c][2] -= getScrollSpeed() + 2;
						} // else // horizontal movement
					} // else if // state (vertical or horizontal)
				}
			} // if // dataLine[ c ] != null
		}
		while (++c < dataLine.length);
	} // updateItems( )

	// checks the level's static triggers (coins and pushers) against Maja
	public void checkTriggers()
	{
		// Each trigger row from levelData[2] fires only once, and [4] marks that it has fired.
		final int[][] dataLine = levelData[2];
		int c = 0;

		do
		{
			// not yet triggered?
			if (dataLine[c][4] == 0)
			{
				// Coins (sprite 1) fire when the player's 18-pixel box overlaps the middle half of
				// the coin. This sets explosion mode 3, adds a coin up to a maximum of 3 and
				// awards 1000 points.
				if (dataLine[c][1] == 1)
				{
					if (rectsOverlap(gameState[9],
											gameState[7], 18, 18,
											dataLine[c][0] * screenWidth
													- gameState[20]
													+ dataLine[c][2]
													+ sprites[dataLine[c][1]]
															.getWidth() / 4,
															dataLine[c][3]
																	+ sprites[dataLine[c][1]]
																	.getHeight() / 4,
																	sprites[dataLine[c][1]]
																			.getWidth() / 2, sprites[dataLine[c][1]]
																					.getHeight() / 2))
					{
						// mark as triggered

						dataLine[c][4]++;

						gameState[15] = 3;
						gameState[17] = 0;
						gameState[14] = dataLine[c][0] * screenWidth
								- gameState[20] + dataLine[c][2];

						// one more coin, up to 3

						if (gameState[30] != 3)
						{
							gameState[30]++;
						} // if

						addScore(100 * 10);
					} // if
				} // if
				else
				{
					// Other triggers fire when their left edge reaches the player's right edge, at
					// any height. Sprite 46 pushes up and the others push down, for 10 ticks.
					if (dataLine[c][0] * screenWidth - gameState[20]
							+ dataLine[c][2] <= gameState[9] + 18)
					{
						// mark as triggered and start pushing

						dataLine[c][4]++;

						gameState[36] = 10;

						if (dataLine[c][1] == 46)
						{
							gameState[34] = 2; // move diff
							gameState[35] = 0;
						} // if
						else
						{
							gameState[34] = 0; // move diff
							gameState[35] = 2;
						} // else
					} // if
				} // else
			} // if
		}
		while (++c < dataLine.length);
	} // checkTriggers( )

	public void showMenu()
	{
		// update stays frozen while paused is set; showMenu itself never clears it.
		paused = true;

		// menu

		String[] strings = resources.getLines("menu");

		final List menu = new List(strings[0], List.IMPLICIT);

		try
		{
			for (int i = 1; i < strings.length; i++)
			{
				menu.append(strings[i], menuIcons[i - 1]);
			}
		}
		catch (Exception e)
		{
		}

		menu.addCommand(new Command(resources.getText("softkey.select"),
				Command.OK, 1));
		menu.addCommand(new Command(resources.getText("softkey.title"),
				Command.BACK, 1));

		// MenuCommandListener receives this canvas and the list.
		menu.setCommandListener(new MenuCommandListener(this, menu));

		Display.getDisplay(midlet).setCurrent(menu);
	} // showMenu( )

	/**
	 * Sprites 4 and 5 are compared by identity and never drawn, so items that use them stay
	 * invisible; null is skipped too.
	 */
	public void drawSprite(Graphics graphics, Image sprite, int x, int y)
	{
		// draws a sprite unless the sprite is empty

		if (sprite != null && sprite != sprites[5]
				&& sprite != sprites[4])
		{
			graphics.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);
		} // if
	} // drawSprite( )

	public static void drawText(Graphics graphics, String text, int x, int y)
	{
		// draws text unless the string is null

		if (text != null)
		{
			graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Sets an absolute translation through the relative translate call.
	 */
	public static void translateTo(Graphics graphics, int x, int y)
	{
		// translates the graphics object

		graphics.translate(x - graphics.getTranslateX(), y
				- graphics.getTranslateY());
	}

	public void init()
	{
	}

	/**
	 * Callers take this modulo n to get small ranges, such as % 20 for a rival behaviour.
	 */
	public int nextRandom()
	{
		return Math.abs(random.nextInt());
	} // nextRandom( )

	/**
	 * Returns the live shared array, so callers can read and change game state directly.
	 */
	public static int[] getState()
	{
		return gameState;
	}

	public static int getScore(GameCanvas canvas)
	{
		return canvas.score;
	}

	public static HighScores getHighScores()
	{
		return highScores;
	}

	public static MajaA getMidlet()
	{
		return midlet;
	}

	public static TextResources getResources()
	{
		return resources;
	}

	public static boolean isSoundOn(GameCanvas canvas)
	{
		return canvas.soundOn;
	}

	/**
	 * Returns the value just assigned, as setPaused does.
	 */
	public static boolean setSoundOn(GameCanvas canvas, boolean on)
	{
		return canvas.soundOn = on;
	}

	public static boolean setPaused(GameCanvas canvas, boolean paused)
	{
		return canvas.paused = paused;
	}
}
