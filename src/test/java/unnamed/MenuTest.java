/*
 * Drives the start-up screens and the main menu through the emulator, asserting the screen number
 * after each key. Each test stores its Emulator so the @After method can end the game loop, and
 * stop does nothing once the MIDlet is already gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	private Emulator emulator;

	@After
	public void stop() throws Exception {
		emulator.stop();
	}

	@Test
	public void startShowsTheLogosThenTheCoverAndAnyKeyOpensTheMenu() throws Exception {
		emulator = new Emulator();
		StringBuilder screens = new StringBuilder();
		// Polls the screen and appends it only when it differs from the last one noted, so the
		// string lists the screens in the order they appeared.
		emulator.until(() -> {
			String screen = " " + emulator.screen();
			if (!screens.toString().endsWith(screen)) {
				screens.append(screen);
			}
			return emulator.screen() == 0;
		});
		assertTrue(screens.toString(), screens.toString().endsWith(" 60 61 62 0"));
		emulator.press('1');
		assertEquals(1, emulator.screen());
	}

	@Test
	public void helpPagesLeftAndRightAndReturnsToTheMenu() throws Exception {
		emulator = Emulator.atMenu();
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		assertEquals(4, emulator.screen());
		assertEquals(2, Emulator.get(emulator.game, "pageCount"));
		emulator.press(Emulator.LEFT);
		assertEquals(0, Emulator.get(emulator.game, "helpPage"));
		emulator.press(Emulator.RIGHT);
		assertEquals(1, Emulator.get(emulator.game, "helpPage"));
		// The '6' and '4' keys page like RIGHT and LEFT, and neither goes past the last or first
		// page.
		emulator.press('6');
		assertEquals(1, Emulator.get(emulator.game, "helpPage"));
		emulator.press('4');
		assertEquals(0, Emulator.get(emulator.game, "helpPage"));
		emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(1, emulator.screen());
	}

	@Test
	public void aboutReturnsToTheMenu() throws Exception {
		emulator = Emulator.atMenu();
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		assertEquals(3, emulator.screen());
		emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(1, emulator.screen());
	}

	@Test
	public void exitEndsTheGameLoopAndDestroysTheMidlet() throws Exception {
		emulator = Emulator.atMenu();
		for (int i = 0; i < 4; i++) {
			emulator.press(Emulator.DOWN);
		}
		// Only keyPressed here, since press waits on idleTicks, which no longer change once the
		// loop has ended.
		emulator.display.keyPressed('5');
		emulator.until(() -> MIDletBridge.getCurrentMIDlet() != emulator.midlet);
		assertEquals(true, Emulator.get(emulator.canvas, "stopped"));
	}
}
