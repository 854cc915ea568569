package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (not served by any package registry):
 * a Canvas that covers the whole screen, as Nokia's FullCanvas does.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Unlike Nokia's, addCommand works here.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
