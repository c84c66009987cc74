package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the README does, in MicroEmulator's Headless host on a 176x208 screen, and
 * presses keys through the emulator's display. The emulator's MIDlet class loader loads the game,
 * so its objects are read by reflection.
 */
class Emulator {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;

	final Object midlet;
	final DisplayAccess display;
	final Object canvas;
	final Object game;

	Emulator() throws Exception {
		Headless.main(new String[] {"--resizableDevice", "176", "208", "game.Gamelet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		while (display.getCurrent() == null) {
			Thread.sleep(10);
		}
		canvas = display.getCurrent();
		game = get(canvas, "game");
	}

	/** Starts the game and waits for the main menu, screen 1. */
	static Emulator atMenu() throws Exception {
		Emulator emulator = new Emulator();
		emulator.await(0);
		emulator.press(FIRE);
		emulator.await(1);
		return emulator;
	}

	int screen() {
		return (Integer) get(game, "screen");
	}

	/**
	 * Presses and releases a key, then waits two frames: one that handles it and one that shows
	 * the screen it chose. The canvas counts frames since the last press in idleTicks.
	 */
	void press(int key) throws InterruptedException {
		int before = ticks();
		display.keyPressed(key);
		display.keyReleased(key);
		until(() -> ticks() < before);
		until(() -> ticks() >= 2);
	}

	private int ticks() {
		return (Integer) get(canvas, "idleTicks");
	}

	void await(int screen) throws InterruptedException {
		until(() -> screen() == screen);
	}

	void until(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out on screen " + screen());
			}
			Thread.sleep(5);
		}
	}

	/**
	 * Ends the game loop, as the game's own exit does, and waits until the MIDlet is destroyed. A
	 * game that has already ended is left as it is.
	 */
	void stop() throws InterruptedException {
		if (MIDletBridge.getCurrentMIDlet() != midlet) {
			return;
		}
		call(canvas, "stop");
		until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	/** Puts a seat's play on the table of a GameState, as the play to beat. */
	static void table(Object state, long cards, int seat) {
		set(state, "tableCards", cards);
		set(state, "tableSeat", seat);
	}

	static Object get(Object target, String path) {
		for (String name : path.split("\\.")) {
			try {
				target = field(target.getClass(), name).get(target);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return target;
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object call(Object target, String name, Object... args) {
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(target, args);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Field field(Class<?> type, String name) {
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}
}
