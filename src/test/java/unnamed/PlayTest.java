/*
 * Plays turns of a game through the emulator and asserts on the GameState read by reflection from
 * the game's gameState field. startGame reaches seat 0's first turn; deal then overwrites the
 * masks, the hand and the table in place, since Emulator.get returns the game's own arrays, and
 * raise plus FIRE make seat 0's play. The computer seats take their turns on the game's thread, so
 * each check after a play first waits for the seat or screen it expects.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

/**
 * A game as the player plays it: keys go through the emulator, and where keys alone would take
 * too long, the cards are set on seat 0's turn and the game goes on from there.
 */
public class PlayTest {
	private Emulator emulator;
	private Object state;

	@After
	public void stop() throws Exception {
		emulator.stop();
	}

	/** Starts a game with the first body, which begins the deal. */
	private void startDeal() throws Exception {
		emulator = Emulator.atMenu();
		emulator.press(Emulator.FIRE);
		emulator.press(Emulator.FIRE);
		state = Emulator.get(emulator.game, "gameState");
	}

	/** Starts a game and waits for seat 0's first turn. */
	private void startGame() throws Exception {
		startDeal();
		awaitTurn();
	}

	private void awaitTurn() throws InterruptedException {
		// The tests treat screen 14 with currentSeat 0 and step 0 as seat 0's turn, and change
		// cards only there.
		emulator.until(() -> emulator.screen() == 14 && seat() == 0 && (Integer) Emulator.get(emulator.game, "step") == 0);
	}

	private int seat() {
		return (Byte) Emulator.get(emulator.game, "currentSeat");
	}

	private static long card(int rank, int suit) {
		return 1L << (rank * 4 + suit);
	}

	/** Gives each seat its cards, seat 0's also into its hand, and sets the play to beat. */
	private void deal(long[] cards, long table, int tableSeat) {
		long[] remaining = (long[]) Emulator.get(state, "remaining");
		byte[] handCounts = (byte[]) Emulator.get(state, "handCounts");
		byte[] hand = (byte[]) Emulator.get(state, "hand");
		for (int seat = 0; seat < 4; seat++) {
			remaining[seat] = cards[seat];
			handCounts[seat] = (byte) Long.bitCount(cards[seat]);
		}
		int slot = 0;
		for (int bit = 0; bit < 52; bit++) {
			if ((cards[0] >> bit & 1L) != 0L) {
				// Seat 0's cards go in ascending order, bit b stored as card b + 1, and the slots
				// after them are emptied with 0.
				hand[slot++] = (byte) (bit + 1);
			}
		}
		while (slot < 13) {
			hand[slot++] = 0;
		}
		Emulator.table(state, table, tableSeat);
	}

	private void raise(int slot) throws InterruptedException {
		// Steps RIGHT until the cursor is on the slot, then UP raises the card under it.
		while ((Integer) Emulator.get(emulator.game, "cursor") != slot) {
			emulator.press(Emulator.RIGHT);
		}
		emulator.press(Emulator.UP);
	}

	private long[] longs(String name) {
		return (long[]) Emulator.get(state, name);
	}

	private int[] ints(String name) {
		return (int[]) Emulator.get(state, name);
	}

	private int event() {
		return (Integer) Emulator.get(emulator.game, "eventType");
	}

	@Test
	public void characterSelectGivesOtherBodiesToSeatsOneAndTwo() throws Exception {
		emulator = Emulator.atMenu();
		emulator.press(Emulator.FIRE);
		assertEquals(2, emulator.screen());
		emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(1, emulator.screen());
		emulator.press(Emulator.FIRE);
		emulator.press(Emulator.RIGHT);
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		assertEquals(12, emulator.screen());
		byte[] bodies = (byte[]) Emulator.get(emulator.game, "seatBodies");
		assertEquals(4, bodies[0]);
		assertNotEquals(bodies[0], bodies[1]);
		assertNotEquals(bodies[0], bodies[2]);
		assertNotEquals(bodies[1], bodies[2]);
	}

	@Test
	public void dealFillsTheHandInRankOrderAndNamesTheLeader() throws Exception {
		startDeal();
		// Waits until event 2 has written the leader's name into buffer; the names are indexed by
		// seat, and the leader must hold card 1, bit 0.
		emulator.until(() -> event() == 2 && Emulator.get(emulator.game, "buffer").toString().length() > 0);
		int leader = (Byte) Emulator.get(state, "nextSeat");
		assertEquals(new String[] {"本家", "下家", "对家", "上家"}[leader], Emulator.get(emulator.game, "buffer").toString());
		assertTrue((longs("remaining")[leader] & 1L) != 0L);
		emulator.await(14);
		byte[] hand = (byte[]) Emulator.get(state, "hand");
		long cards = 0L;
		for (int i = 0; i < 13; i++) {
			assertTrue(i == 0 || hand[i] > hand[i - 1]);
			cards |= 1L << (hand[i] - 1);
		}
		assertEquals(longs("remaining")[0], cards);
	}

	@Test
	public void seatZeroPlaysLegalRaisedCardsAndIsRefusedOthers() throws Exception {
		startGame();
		long pair = card(0, 0) | card(0, 1);
		// Seat 0 holds cards 1, 2, 9 and 25: the pair of rank 0 and singles of ranks 2 and 6.
		deal(new long[] {pair | card(2, 0) | card(6, 0), card(1, 0), card(1, 1), card(1, 2)}, 0L, 0);
		raise(0);
		// Slots 0 and 2 raise cards 1 and 9, two ranks and so no play: event 9 follows and all
		// four cards stay.
		raise(2);
		emulator.press(Emulator.FIRE);
		assertEquals(9, event());
		assertEquals(4, Long.bitCount(longs("remaining")[0]));
		// DOWN lowers card 9 under the cursor again, so raising slot 1 leaves just the pair
		// raised.
		emulator.press(Emulator.DOWN);
		raise(1);
		emulator.press(Emulator.FIRE);
		assertEquals(card(2, 0) | card(6, 0), longs("remaining")[0]);
		assertEquals(pair, longs("played")[0]);
		// The pair leaves the hand and sortHand moves the two empty slots to the end.
		assertArrayEquals(new byte[] {9, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, (byte[]) Emulator.get(state, "hand"));
		emulator.until(() -> seat() == 1);
	}

	@Test
	public void passAsksFirstAndIsRefusedWhenSeatZeroCanBeat() throws Exception {
		startGame();
		long aces = card(11, 0) | card(11, 1);
		// Seat 3's pair of rank 11 is the table; seat 0 has only singles, so it cannot beat it and
		// may pass.
		deal(new long[] {card(0, 0) | card(5, 0) | card(12, 0), card(1, 0) | card(2, 0), card(1, 1) | card(2, 1), card(1, 2) | card(2, 2)}, aces, 3);
		emulator.press(Emulator.FIRE);
		// FIRE with nothing raised leads to screen 21, and RIGHT_SOFT goes back to the turn with
		// seat 0 still to play.
		assertEquals(21, emulator.screen());
		emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(14, emulator.screen());
		assertEquals(0, seat());
		emulator.press(Emulator.FIRE);
		// FIRE then LEFT_SOFT passes: the turn moves on and seat 0 keeps its three cards.
		emulator.press(Emulator.LEFT_SOFT);
		emulator.until(() -> seat() == 1);
		assertEquals(3, Long.bitCount(longs("remaining")[0]));
		awaitTurn();
		// Now seat 0 holds a pair of rank 12, which beats the table, so FIRE stays on screen 14
		// with event 10 instead of passing.
		deal(new long[] {card(0, 0) | card(12, 0) | card(12, 1), card(2, 0), card(2, 1), card(2, 2)}, aces, 3);
		emulator.press(Emulator.FIRE);
		assertEquals(14, emulator.screen());
		assertEquals(10, event());
	}

	@Test
	public void computerSeatsFollowOrPassAndTheLeadComesBack() throws Exception {
		startGame();
		deal(new long[] {card(0, 0) | card(6, 0) | card(12, 3), card(1, 0) | card(4, 0), card(2, 0) | card(10, 0), card(3, 0) | card(5, 0)}, 0L, 0);
		// Slot 2 is seat 0's rank 12, the highest single; no seat has a higher card or a bomb, so
		// all three pass and played stays 0 for seats 1 to 3.
		raise(2);
		emulator.press(Emulator.FIRE);
		emulator.until(() -> seat() == 1);
		awaitTurn();
		assertArrayEquals(new long[] {0L, 0L, 0L}, new long[] {longs("played")[1], longs("played")[2], longs("played")[3]});
		assertTrue((Boolean) Emulator.call(state, "hasPlayableCard"));
		// Leading with rank 0, each computer seat plays its lowest higher single: ranks 1, 2 and
		// 3.
		raise(0);
		emulator.press(Emulator.FIRE);
		emulator.until(() -> seat() == 1);
		awaitTurn();
		long[] played = longs("played");
		assertArrayEquals(new long[] {card(1, 0), card(2, 0), card(3, 0)}, new long[] {played[1], played[2], played[3]});
		assertEquals(card(4, 0), longs("remaining")[1]);
	}

	@Test
	public void roundEndsWhenAHandIsEmptyAndTheNextRoundKeepsTheTotals() throws Exception {
		startGame();
		deal(new long[] {card(0, 0), card(1, 0) | card(2, 0), card(3, 0), card(4, 0) | card(5, 0) | card(6, 0)}, 0L, 0);
		raise(0);
		emulator.press(Emulator.FIRE);
		emulator.await(9);
		// Seat 0 empties its hand with its one card; the others hold 2, 1 and 3 cards and lose 20,
		// 10 and 30, so seat 0 gains 60.
		assertArrayEquals(new int[] {60, -20, -10, -30}, ints("roundScores"));
		assertArrayEquals(new int[] {60, -20, -10, -30}, ints("totalScores"));
		// '5' starts the next round: with all totals below 1000 they stay, and 13 new cards are
		// dealt.
		emulator.press('5');
		emulator.await(14);
		assertArrayEquals(new int[] {60, -20, -10, -30}, ints("totalScores"));
		assertEquals(13, Long.bitCount(longs("remaining")[0]));
	}

	@Test
	public void gameEndsWhenATotalReachesOneThousand() throws Exception {
		startGame();
		deal(new long[] {card(0, 0), card(1, 0), card(2, 0), card(3, 0)}, 0L, 0);
		// Three cards left in the other hands give seat 0 30, lifting 990 to 1020, at least 1000,
		// so the game ends on screen 23.
		ints("totalScores")[0] = 990;
		raise(0);
		emulator.press(Emulator.FIRE);
		emulator.await(23);
		assertEquals(0, seat());
		emulator.press(Emulator.FIRE);
		assertEquals(1, emulator.screen());
	}

	@Test
	public void handCountsStartAtTheLeftEdgeOfTheirPlace() throws Exception {
		emulator = Emulator.atMenu();
		StringBuilder cells = new StringBuilder();
		Graphics g = new Graphics() {
			public void setClip(int x, int y, int width, int height) {
				// Only the 7-pixel-wide clips are noted, by their x; for 12 the cells come at 106
				// and then 100, so no digit starts left of 100.
				if (width == 7) {
					cells.append(' ').append(x);
				}
			}
		};
		Emulator.call(Emulator.get(emulator.game, "digitSheet"), "drawNumber", g, 12, 2, 100, 50, 20, true, -1);
		assertEquals(" 106 100", cells.toString());
	}

	@Test
	public void inGameMenuContinuesTogglesSoundAndExitsThroughItsDialog() throws Exception {
		startGame();
		Object sound = Emulator.get(emulator.game, "coverSound");
		emulator.press(Emulator.LEFT_SOFT);
		assertEquals(19, emulator.screen());
		emulator.press(Emulator.FIRE);
		assertEquals(14, emulator.screen());
		emulator.press(Emulator.LEFT_SOFT);
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		// Each FIRE on this item switches the cover sound's volume between 0 and 255, and the
		// cursor stays on it.
		assertEquals(0, Emulator.get(sound, "volume"));
		emulator.press(Emulator.FIRE);
		assertEquals(255, Emulator.get(sound, "volume"));
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		// The third item leads to screen 20, and RIGHT_SOFT there returns to the game.
		assertEquals(20, emulator.screen());
		emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(14, emulator.screen());
		// The menu reopens on its first item, so two DOWNs reach the third item again; this time
		// LEFT_SOFT in its dialog leads to the main menu.
		emulator.press(Emulator.LEFT_SOFT);
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.DOWN);
		emulator.press(Emulator.FIRE);
		emulator.press(Emulator.LEFT_SOFT);
		assertEquals(1, emulator.screen());
	}
}
