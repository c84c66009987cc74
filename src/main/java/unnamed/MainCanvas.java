/*
 * Runs the game on a fixed frame clock: run repaints about every frameDelay milliseconds, and each
 * paint first advances the game through update, then draws it. Key callbacks only record keys, and
 * handleInput passes them to the game once per frame. Static helpers drive the screen lights and
 * vibration, and updateLights steps the light mode from the same loop.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import game.Gamelet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas implements Runnable {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private long frameDelay = 70L;
	public static int screenWidth;
	public static int screenHeight;
	public int pendingKey;
	public int heldKey;
	public int releasedKey;
	public int idleTicks;
	private CardGame game = new CardGame(this);
	private boolean stopped;
	private static long lightStartTime;
	private static long lightEndTime;
	private static boolean lightsOn;
	private static byte lightMode;
	public static boolean vibrationEnabled = true ;

	public MainCanvas() {
		screenWidth = getWidth() ;
		screenHeight = getHeight() ;
		// 0xfffffff marks "no key"
		pendingKey = 0xfffffff;
		heldKey = 0xfffffff;
		releasedKey = 0xfffffff;
		idleTicks = 0;
		stopped = false;
	}

	public void stop() {
		stopped = true;
	}

	public void run() {
		try {
			while (!stopped) {
				updateLights();
				// The deadline is set before painting, so drawing time counts toward the frame: a
				// 30 ms paint leaves a 40 ms wait, and a paint over 70 ms starts the next frame at
				// once.
				long deadline = System.currentTimeMillis() + frameDelay;
				repaint();
				// serviceRepaints blocks until paint has run, so logic and drawing finish before
				// the wait starts.
				serviceRepaints();

				while (deadline > System.currentTimeMillis()) {
					Thread.yield();
				}
			}
		} catch (Exception e1) {
		}

		// Reached whether stop ended the loop or an exception escaped it.
		Gamelet.instance.notifyDestroyed();
	}

	private void update() {
		// While slideY is negative the frame runs input and game logic; otherwise it only calls
		// loadResources, and paint chooses what to draw the same way.
		if (game.slideY < 0) {
			game.applyNextScreen();
			handleInput();
			game.update();
		} else {
			game.loadResources();
		}
		System.gc();
	}

	private void handleInput() {
		game.handleKey(pendingKey);
		// Cleared after dispatch so each press is handled once. heldKey keeps the key for onKeyHeld
		// until it is released.
		pendingKey = 0xfffffff;
		idleTicks++;
		// idleTicks is raised before this call, so the first frame after a press passes 1.
		game.onKeyHeld(heldKey, idleTicks);
		// A release also clears heldKey, which ends the hold on the next frame.
		if (releasedKey != 0xfffffff) {
			game.onKeyReleased(releasedKey);
			releasedKey = 0xfffffff;
			heldKey = 0xfffffff;
		}
	}

	public void paint(Graphics graphics) {
		if (game == null) {
			return;
		}

		update();
		if (game.slideY < 0) {
			game.paint(graphics);
		} else {
			game.onPaintOverlay(graphics);
		}
	}

	/**
	 * idleTicks counts frames since the last press. Resetting it here lets onKeyHeld tell a fresh
	 * press from a held key.
	 */
	public void keyPressed(int i) {
		pendingKey = i;
		heldKey = i;
		idleTicks = 0;
	}

	public void keyReleased(int i) {
		releasedKey = i;
	}


	public static void turnLightsOn(long durationMs) {
		lightStartTime = System.currentTimeMillis();
		lightEndTime = lightStartTime + durationMs;
		lightsOn = true;
		DeviceControl.setLights(0, 100);
	}

	public static void turnLightsOff(long durationMs) {
		lightStartTime = System.currentTimeMillis();
		lightEndTime = lightStartTime + durationMs;
		lightsOn = false;
		DeviceControl.setLights(0, 0);
	}

	public static void updateLights() {
		// Polled once per frame. Mode 1 flips the lights each time the period ends and reuses its
		// length, so startBlinking(500) gives 500 ms on and 500 ms off. Mode 2 renews a 1000 ms on
		// period each time it ends.
		switch (lightMode) {
			case 0:
			default:
				break;
			case 1:
				if (lightEndTime <= System.currentTimeMillis()) {
					if (lightsOn) {
						turnLightsOff(lightEndTime - lightStartTime);
					} else {
						turnLightsOn(lightEndTime - lightStartTime);
					}
				}
				break;
			case 2:
				if (lightEndTime <= System.currentTimeMillis()) {
					turnLightsOn(1000L);
				}
				break;
		}
	}

	public static void startBlinking(long intervalMs) {
		lightMode = 1;
		turnLightsOn(intervalMs);
	}

	public static void startPulsing() {
		lightMode = 2;
		turnLightsOn(1000L);
	}

	public static void vibrate(int intensity, int durationMs) {
		if (vibrationEnabled) {
			try {
				DeviceControl.startVibra(intensity, durationMs);
			} catch (Exception e) {
				// After the first failure, every later call skips the device.
				vibrationEnabled = false;
			}
		}
	}
}
