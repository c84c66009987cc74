/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a Canvas that
 * shows full screen, done here with MIDP 2.0's setFullScreenMode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
