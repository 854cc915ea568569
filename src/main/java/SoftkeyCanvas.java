/*
 * Full-screen canvas that draws its content from a shared off-screen image and overlays a bar with
 * left and right softkey labels. It turns raw key events into a bitmask plus onStateChanged
 * notifications for subclasses. keyPressed and keyReleased count presses per key slot, then call
 * dispatchKey once through the game-action path and once through the key-code path. Softkey
 * presses are forwarded to the registered CommandListener. Subclasses draw into getBufferGraphics,
 * override onStateChanged, and read the mask through takeSoftkeyPresses.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas, joka esittää softneppejä ja välittää näppäinpainallukset
 */
public abstract class SoftkeyCanvas extends FullCanvas {
	
	//Määrittele ulkoasun värit ohjelmaan
	public static final int lineColor = makeRgb(0, 0, 0);
	
	public static final int barColor = makeRgb(255, 255, 255);
	
    
	public static final int textColor = makeRgb(0, 0, 0);

	/**
	 * Painettujen näppäinten bittimaski
	 */
	private int keyState;
	
	/**
	 * The softkey commands are what the bar draws and what the listener receives; set them through
	 * setSoftkeyLabel or addCommand.
	 */
	public Command leftSoftkey;

	

	public Command rightSoftkey;
	
	private CommandListener commandListener = null;

	

	/**
	 * Any game-action press or release clears this flag, so the key-code pass of the same event
	 * sends no digit, star or pound notifications. Each key event resets it to true at its start.
	 */
	private boolean notificationsEnabled = true;
	
	
	/**
	 * Per-slot count of keys currently held, indexed by keyToSlot; slot 0 collects every key with
	 * no mapping.
	 */
	private int keyCounts[] = new int[20];
	
	/**
	 * Static, so every canvas shares one image, created at the size of the first canvas that
	 * needed it.
	 */
	public static Image buffer = null;

	/**
	 * Aika, jonka jälkeen pohjakaista alkaa liukua pois
	 */
	private long slideDeadline;

	/**
	 * Pohjakaistan liukuman askelten määrä
	 */
	private int slideSteps;

	/**
	 * Pohjakaistan nykyinen siirtymä
	 */
	private int slideOffset;

	/**
	 * A slideDeadline of 0 disables the bar's slide-out, and a slideSteps of 1 keeps the divisor
	 * in paintSoftkeyBar nonzero.
	 */
	public SoftkeyCanvas() {
		slideDeadline = 0L;
		slideSteps = 1;
		slideOffset = 0;
		if (buffer == null) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
	}

	/**
	 * Asettaa softnepin tekstin
	 * @param key
	 * <ul>
	 * <li>0 tarkoittaa vasenta softneppiä</li>
	 * <li>1 tarkoittaa oikeaa softneppiä</li>
	 * </ul>
	 * @param label teksti, tai null poistaa softnepin
	 */
	public final void setSoftkeyLabel(int key, String label) {
		// Left softkey commands get priority 1 and right ones priority 2. A key other than 0 or 1
		// changes nothing but still repaints.
		if (key == 0) {
			if (label == null) {
				leftSoftkey = null;
			} else {
				leftSoftkey = new Command(label, Command.SCREEN, 1);
			}
		} else if (key == 1) {
			if (label == null) {
				rightSoftkey = null;
			} else {
				rightSoftkey = new Command(label, Command.SCREEN, 2);
			}
		}
		repaint();
	}

	/**
	 * Poistaa softneppipainallukset tilasta ja palauttaa tilan ennen poistoa
	 * @return Näppäintila
	 */
	public final int takeSoftkeyPresses() {
		// The snapshot is taken before clearing, so the caller sees a softkey press only once.
		// Clearing also sends the release notification (state 1) for codes 21 and 22.
		int ks = keyState;
		if ((keyState & 0x200000) != 0) {
			keyState &= ~0x200000;
			onStateChanged(1, 21);
		}
		if ((keyState & 0x400000) != 0) {
			keyState &= ~0x400000;
			onStateChanged(1, 22);
		}
		return ks;
	}

	public final void resetKeyState() {
		keyState = 0;
		for (int i = 0; i < keyCounts.length; i++) {
			keyCounts[i] = 0;
		}
	}

	/**
	 * Palauttaa grafiikkaolion puskurista
	 */
	public final Graphics getBufferGraphics() {
		if (buffer == null) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
		return buffer.getGraphics();
	}

	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The bar is skipped when neither softkey is set, leaving only the buffer image on screen.
		if (leftSoftkey != null || rightSoftkey != null) {
			paintSoftkeyBar(g);
		}
	}

	public void paintSoftkeyBar(Graphics g) {
		// Once a nonzero deadline has passed, each repaint moves the bar one step lower, and after
		// slideSteps steps it is no longer drawn. With slideSteps 1 and height 320, y goes from
		// 300 to 320 (below the screen), and then nothing is drawn.
		if (slideDeadline != 0L) {
			if (System.currentTimeMillis() > slideDeadline) {
				slideOffset++;
				if (slideOffset > slideSteps) {
					return;
				}
			}
		}
		// The bar is 20 pixels high, and integer division moves it 20/slideSteps pixels per step,
		// for example 5 pixels when there are 4 steps.
		int y = (getHeight() - 20) + slideOffset * (20 / slideSteps);
		g.setColor(barColor);
		g.fillRect(0, y, getWidth(), 20);
		g.setColor(lineColor);
		g.drawLine(0, y, getWidth(), y);
		paintSoftkeyLabels(g, y);
	}

	public void paintSoftkeyLabels(Graphics g, int y) {
		g.setColor(textColor);
		if (leftSoftkey != null) {
			g.drawString(leftSoftkey.getLabel(), 5, y + 5, Graphics.LEFT | Graphics.TOP);
		}
		if (rightSoftkey != null) {
			g.drawString(rightSoftkey.getLabel(), getWidth() - 5, y + 5, Graphics.RIGHT | Graphics.TOP);
		}
	}

	public final void keyPressed(int key) {
		notificationsEnabled = true;
		// The counters use the raw key code, before the softkey remap below.
		keyCounts[keyToSlot(key, true)]++;
		keyCounts[keyToSlot(key, false)]++;
		// Softnepit muunnetaan sisäisiksi koodeiksi 21 ja 22
		if (key == -6) {
			key = 21;
		} else if (key == -7) {
			key = 22;
		}
		// The game-action pass runs first. If the key maps to a direction or fire, that pass
		// clears notificationsEnabled, and the key-code pass then updates the mask bit without
		// notifying.
		dispatchKey(key, true, true);
		dispatchKey(key, true, false);
	}

	public final void keyReleased(int key) {
		notificationsEnabled = true;
		int gameSlot = keyToSlot(key, true);
		int ascSlot = keyToSlot(key, false);
		keyCounts[gameSlot]--;
		keyCounts[ascSlot]--;
		// A release is dispatched only when the slot's count falls to zero or below. The count is
		// then clamped at zero, so an unmatched release cannot make it negative.
		if (keyCounts[gameSlot] <= 0) {
			dispatchKey(key, false, true);
			keyCounts[gameSlot] = 0;
		}
		if (keyCounts[ascSlot] <= 0) {
			dispatchKey(key, false, false);
			keyCounts[ascSlot] = 0;
		}
		// Softkey releases are sent again under codes 21 and 22, because the dispatches above use
		// the raw code.
		if (key == -6) {
			dispatchKey(21, false, false);
		} else if (key == -7) {
			dispatchKey(22, false, false);
		}
	}

	/**
	 * Each key has a fixed bit and a notification code, and the code equals the bit index: digits
	 * 0 to 9 use bits 0 to 9, star 10, pound 11, left 16, up 17, right 18, down 19, fire 20, left
	 * softkey 21 and right softkey 22. A press sets the bit and sends state 0; a release clears it
	 * and sends state 1.
	 */
	private void dispatchKey(int key, boolean press, boolean game) {
		if (game) {
			int act = getGameAction(key);
			switch (act) {
				case LEFT:
					if (press) {
						keyState |= 0x10000;
						onStateChanged(0, 16);
					} else {
						keyState &= ~0x10000;
						onStateChanged(1, 16);
					}
					notificationsEnabled = false;
					break;
				case RIGHT:
					if (press) {
						keyState |= 0x40000;
						onStateChanged(0, 18);
					} else {
						keyState &= ~0x40000;
						onStateChanged(1, 18);
					}
					notificationsEnabled = false;
					break;
				case FIRE:
					if (press) {
						keyState |= 0x100000;
						onStateChanged(0, 20);
					} else {
						keyState &= ~0x100000;
						onStateChanged(1, 20);
					}
					notificationsEnabled = false;
					break;
				case UP:
					if (press) {
						keyState |= 0x20000;
						onStateChanged(0, 17);
					} else {
						keyState &= ~0x20000;
						onStateChanged(1, 17);
					}
					notificationsEnabled = false;
					break;
				case DOWN:
					if (press) {
						keyState |= 0x80000;
						onStateChanged(0, 19);
					} else {
						keyState &= ~0x80000;
						onStateChanged(1, 19);
					}
					notificationsEnabled = false;
					break;
			}
		} else {
			switch (key) {
				case KEY_NUM0:
					if (press) {
						keyState |= 1;
						if (notificationsEnabled) {
							onStateChanged(0, 0);
						}
					} else {
						keyState &= ~1;
						if (notificationsEnabled) {
							onStateChanged(1, 0);
						}
					}
					break;
				case KEY_NUM1:
					if (press) {
						keyState |= 2;
						if (notificationsEnabled) {
							onStateChanged(0, 1);
						}
					} else {
						keyState &= ~2;
						if (notificationsEnabled) {
							onStateChanged(1, 1);
						}
					}
					break;
				case KEY_NUM2:
					if (press) {
						keyState |= 4;
						if (notificationsEnabled) {
							onStateChanged(0, 2);
						}
					} else {
						keyState &= ~4;
						if (notificationsEnabled) {
							onStateChanged(1, 2);
						}
					}
					break;
				case KEY_NUM3:
					if (press) {
						keyState |= 8;
						if (notificationsEnabled) {
							onStateChanged(0, 3);
						}
					} else {
						keyState &= ~8;
						if (notificationsEnabled) {
							onStateChanged(1, 3);
						}
					}
					break;
				case KEY_NUM4:
					if (press) {
						keyState |= 0x10;
						if (notificationsEnabled) {
							onStateChanged(0, 4);
						}
					} else {
						keyState &= ~0x10;
						if (notificationsEnabled) {
							onStateChanged(1, 4);
						}
					}
					break;
				case KEY_NUM5:
					if (press) {
						keyState |= 0x20;
						if (notificationsEnabled) {
							onStateChanged(0, 5);
						}
					} else {
						keyState &= ~0x20;
						if (notificationsEnabled) {
							onStateChanged(1, 5);
						}
					}
					break;
				case KEY_NUM6:
					if (press) {
						keyState |= 0x40;
						if (notificationsEnabled) {
							onStateChanged(0, 6);
						}
					} else {
						keyState &= ~0x40;
						if (notificationsEnabled) {
							onStateChanged(1, 6);
						}
					}
					break;
				case KEY_NUM7:
					if (press) {
						keyState |= 0x80;
						if (notificationsEnabled) {
							onStateChanged(0, 7);
						}
					} else {
						keyState &= ~0x80;
						if (notificationsEnabled) {
							onStateChanged(1, 7);
						}
					}
					break;
				case KEY_NUM8:
					if (press) {
						keyState |= 0x100;
						if (notificationsEnabled) {
							onStateChanged(0, 8);
						}
					} else {
						keyState &= ~0x100;
						if (notificationsEnabled) {
							onStateChanged(1, 8);
						}
					}
					break;
				case KEY_NUM9:
					if (press) {
						keyState |= 0x200;
						if (notificationsEnabled) {
							onStateChanged(0, 9);
						}
					} else {
						keyState &= ~0x200;
						if (notificationsEnabled) {
							onStateChanged(1, 9);
						}
					}
					break;
				// Softkey notifications ignore notificationsEnabled. The press also hands the
				// current left Command to the listener, and that Command is null when no left
				// softkey is set.
				case 21:
					if (press) {
						keyState |= 0x200000;
						onStateChanged(0, 21);
						if (commandListener != null) {
							commandListener.commandAction(leftSoftkey, this);
						}
					} else {
						keyState &= ~0x200000;
						onStateChanged(1, 21);
					}
					break;
				case 22:
					if (press) {
						keyState |= 0x400000;
						onStateChanged(0, 22);
						if (commandListener != null) {
							commandListener.commandAction(rightSoftkey, this);
						}
					} else {
						keyState &= ~0x400000;
						onStateChanged(1, 22);
					}
					break;
				case KEY_STAR:
					if (press) {
						keyState |= 0x400;
						if (notificationsEnabled) {
							onStateChanged(0, 10);
						}
					} else {
						keyState &= ~0x400;
						if (notificationsEnabled) {
							onStateChanged(1, 10);
						}
					}
					break;
				case KEY_POUND:
					if (press) {
						keyState |= 0x800;
						if (notificationsEnabled) {
							onStateChanged(0, 11);
						}
					} else {
						keyState &= ~0x800;
						if (notificationsEnabled) {
							onStateChanged(1, 11);
						}
					}
					break;
			}
		}
	}

	/**
	 * Kutsutaan, kun jonkin näppäimen tila vaihtuu
	 * @param state 0 kun näppäin painettiin, 1 kun se vapautettiin
	 * @param key Näppäimen sisäinen tunnus
	 */
	public void onStateChanged(int state, int key) {
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	/**
	 * Command types map to sides: OK, ITEM, SCREEN and HELP replace the right softkey, while
	 * CANCEL, BACK and EXIT replace the left one. Any other type is ignored. Unlike
	 * setSoftkeyLabel, this does not repaint.
	 */
	public void addCommand(Command cmd) {
		if (cmd != null) {
			switch (cmd.getCommandType()) {
				case Command.OK:
				case Command.ITEM:
				case Command.SCREEN:
				case Command.HELP:
					rightSoftkey = cmd;
					break;
				case Command.CANCEL:
				case Command.BACK:
				case Command.EXIT:
					leftSoftkey = cmd;
					break;
			}
		}
	}

	/**
	 * Uses equals, so a command that matches both softkeys clears both.
	 */
	public void removeCommand(Command cmd) {
		if (cmd != null) {
			if (rightSoftkey != null && cmd.equals(rightSoftkey)) {
				rightSoftkey = null;
			}
			if (leftSoftkey != null && cmd.equals(leftSoftkey)) {
				leftSoftkey = null;
			}
		}
	}

	/**
	 * Palauttaa näppäimen painalluslaskurin paikan keyCounts-taulukossa
	 */
	private int keyToSlot(int keyCode, boolean game) {
		// Game slots 1 to 5 and key-code slots 6 to 19 fit the 20-entry keyCounts array; any
		// unmatched key returns 0.
		if (game) {
			switch (getGameAction(keyCode)) {
				case UP:
					return 1;
				case DOWN:
					return 2;
				case LEFT:
					return 3;
				case RIGHT:
					return 4;
				case FIRE:
					return 5;
			}
		} else {
			switch (keyCode) {
				case KEY_NUM0:
					return 6;
				case KEY_NUM1:
					return 7;
				case KEY_NUM2:
					return 8;
				case KEY_NUM3:
					return 9;
				case KEY_NUM4:
					return 10;
				case KEY_NUM5:
					return 11;
				case KEY_NUM6:
					return 12;
				case KEY_NUM7:
					return 13;
				case KEY_NUM8:
					return 14;
				case KEY_NUM9:
					return 15;
				case KEY_STAR:
					return 16;
				case KEY_POUND:
					return 17;
				case 21:
					return 18;
				case 22:
					return 19;
			}
		}
		return 0;
	}
	
	public static int makeRgb(int r, int g, int b) {
		// Each channel is masked to 8 bits and packed as 0xRRGGBB, so (255, 128, 0) gives
		// 0xFF8000, and a value of 256 becomes 0.
		return ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
	}
}
