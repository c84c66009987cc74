/*
 * Checks GameState's rules directly, without the emulator: which card masks are plays, which plays
 * beat others, how computer seats lead and follow, how a finished round is scored and how the deal
 * fills the masks. Masks are built with card, straight and bomb, where card(rank, suit) is bit
 * rank * 4 + suit. JUnit gives each test a fresh state with an empty table, so seat 0 leads until
 * beats or Emulator.table puts a play to beat there.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStateTest {
	private final GameState state = new GameState();

	private static long card(int rank, int suit) {
		return 1L << (rank * 4 + suit);
	}

	/** A straight of the given ranks, one card each. */
	private static long straight(int low, int top) {
		long cards = 0L;
		for (int rank = low; rank <= top; rank++) {
			// Using rank & 3 as the suit spreads the suits, so straight(0, 4) takes suits 0, 1, 2,
			// 3, 0, still one card per rank.
			cards |= card(rank, rank & 3);
		}
		return cards;
	}

	private static long bomb(int rank) {
		// All four suit bits of the rank: rank 2 gives 0xF00.
		return 15L << (rank * 4);
	}

	/** Whether seat 0 may play the cards over the table, which seat 1 played. */
	private boolean beats(long cards, long table) {
		// The table fields are private, so Emulator.table sets them by reflection; naming seat 1
		// as their owner keeps seat 0 from leading.
		Emulator.table(state, table, 1);
		state.played[0] = cards;
		return state.isValidPlay();
	}

	@Test
	public void leadingTakesEachKindOfCombinationAndNothingElse() {
		long[] legal = {card(0, 0), card(12, 0) | card(12, 3), bomb(5) & ~card(5, 1), straight(0, 4), straight(3, 11), bomb(7)};
		for (long cards : legal) {
			state.played[0] = cards;
			assertTrue(Long.toHexString(cards), state.isValidPlay());
		}
		// In order: nothing, two singles of different ranks, a four-rank run, a run up to rank 12,
		// a five-rank run plus an extra card, and a run with a gap at rank 3.
		long[] illegal = {0L, card(0, 0) | card(1, 0), straight(0, 3), straight(8, 12), straight(0, 4) | card(2, 1), straight(0, 2) | straight(4, 5)};
		for (long cards : illegal) {
			state.played[0] = cards;
			assertFalse(Long.toHexString(cards), state.isValidPlay());
		}
	}

	@Test
	public void aPlayBeatsTheSameKindAndSizeWithAHigherTopOrAsABomb() {
		assertTrue(beats(card(5, 0) | card(5, 1), card(4, 2) | card(4, 3)));
		assertFalse(beats(card(3, 0) | card(3, 1), card(4, 2) | card(4, 3)));
		// A single against a pair differs in size and is no bomb, so it loses despite its higher
		// rank.
		assertFalse(beats(card(6, 0), card(4, 2) | card(4, 3)));
		assertTrue(beats(straight(1, 5), straight(0, 4)));
		// Six ranks against five is another size, so the higher top does not help.
		assertFalse(beats(straight(1, 6), straight(0, 4)));
		assertTrue(beats(bomb(0), straight(7, 11)));
		assertTrue(beats(bomb(3), bomb(2)));
		assertFalse(beats(bomb(2), bomb(3)));
		// Against a bomb, only a higher bomb wins; a pair of rank 12 is refused.
		assertFalse(beats(card(12, 0) | card(12, 1), bomb(0)));
	}

	@Test
	public void theComputerLeadsItsLowestRankAndFollowsWithTheLowestPlayThatBeats() {
		state.remaining[1] = card(2, 0) | card(2, 3) | card(9, 1);
		state.playTurn(1);
		assertEquals(card(2, 0) | card(2, 3), state.played[1]);
		assertEquals(card(9, 1), state.remaining[1]);
		assertEquals(1, state.handCounts[1]);
		assertEquals(2, state.playedCounts[1]);

		// Seat 1's pair of rank 2 is now the table, so seat 2 skips its lower pair of rank 1 and
		// takes the first pair above, rank 7, before the three of rank 8.
		state.remaining[2] = card(1, 0) | card(1, 1) | card(7, 0) | card(7, 2) | card(8, 0) | card(8, 1) | card(8, 2);
		state.playTurn(2);
		assertEquals(card(7, 0) | card(7, 2), state.played[2]);

		state.remaining[3] = straight(0, 6) & ~card(2, 2);
		// Seat 3 holds one card each of ranks 0, 1, 3, 4, 5 and 6: no pair above rank 7 and no
		// bomb, so it passes and played[3] stays 0.
		assertFalse(state.mustPlay(3));
		state.playTurn(3);
		assertEquals(0L, state.played[3]);
		// A bomb beats a pair of any rank, so the lowest bomb, rank 1, is played.
		state.remaining[3] |= bomb(1);
		state.playTurn(3);
		assertEquals(bomb(1), state.played[3]);
	}

	@Test
	public void theComputerFollowsAStraightWithTheLowestHigherStraight() {
		Emulator.table(state, straight(0, 4), 1);
		state.remaining[2] = straight(0, 9);
		state.playTurn(2);
		// The lowest higher top is 5, so take picks ranks 1 to 5, one card each.
		assertEquals(straight(1, 5), state.played[2]);
	}

	@Test
	public void theLeadComesBackToTheLastSeatThatPlayedAfterThreePasses() {
		Emulator.table(state, card(1, 0), 2);
		state.remaining[1] = card(0, 1) | card(2, 0);
		// Seat 1 beats seat 2's single of rank 1 with rank 2, which makes seat 1 the table's
		// owner, so its next turn leads with its lowest rank, 0.
		state.playTurn(1);
		assertEquals(card(2, 0), state.played[1]);
		state.playTurn(1);
		assertEquals(card(0, 1), state.played[1]);
	}

	@Test
	public void theWinnerGainsWhatTheOthersLoseForTheirCardsAndTotalsAddUp() {
		state.handCounts[0] = 0;
		state.handCounts[1] = 3;
		state.handCounts[2] = 13;
		state.handCounts[3] = 1;
		state.totalScores[2] = 40;
		state.finishSeat(0);
		// Hands of 3, 13 and 1 cards lose 30, 130 and 10; seat 0 gains their sum, 170, and seat
		// 2's earlier 40 becomes -90.
		assertArrayEquals(new int[] {170, -30, -130, -10}, state.roundScores);
		assertArrayEquals(new int[] {170, -30, -90, -10}, state.totalScores);
	}

	@Test
	public void aRoundKeepsTheTotalsUntilAGameIsWon() {
		state.totalScores[1] = 990;
		state.startRound();
		assertEquals(990, state.totalScores[1]);
		// At 1000 the game counts as won, so this startRound clears the totals that 990 left
		// alone.
		state.totalScores[1] = 1000;
		state.startRound();
		assertEquals(0, state.totalScores[1]);
	}

	@Test
	public void theDealGivesEachSeatThirteenOfTheFiftyTwoCardsAndSeatZeroItsInOrder() {
		state.shuffle();
		state.dealCards();
		state.sortDeal();
		long all = 0L;
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(13, Long.bitCount(state.remaining[seat]));
			all |= state.remaining[seat];
		}
		assertEquals((1L << 52) - 1, all);
		long seatZero = 0L;
		for (int i = 0; i < 13; i++) {
			// Seat 0 gets every fourth card of the shuffled deck; after sortDeal they are strictly
			// ascending and form exactly its mask.
			assertTrue(i == 0 || state.dealValues[i] > state.dealValues[i - 1]);
			seatZero |= 1L << (state.dealValues[i] - 1);
		}
		assertEquals(state.remaining[0], seatZero);
	}
}
