package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet. It shows the MainCanvas and starts its thread, which runs the game loop until the
 * game calls notifyDestroyed.
 */
public class Gamelet extends MIDlet {
	public static Gamelet instance;

	public Gamelet() {
		instance = this;
	}

	protected void startApp() {
		MainCanvas canvas = new MainCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
