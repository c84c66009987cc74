package unnamed;

/**
 * The cards of one round and the rules they are played by. A card is a byte 1..52, and card c is
 * bit c-1 of a long mask: bit & 3 is its suit and bit / 4 its rank, ranks in the order 3, 4, ...
 * 10, J, Q, K, A, 2. A play is a single, a pair, three of a kind, a straight of five or more
 * ranks without the 2, or a bomb (four of a kind).
 */
public class GameState {
	// Seat 0's cards from the left. 0 is an empty slot and a negative value a raised card.
	public byte[] hand = new byte[13];
	public byte[] dealValues = new byte[13];
	public byte[] dealOrder = new byte[13];
	public long[] remaining = new long[4];
	public long[] played = new long[4];
	public byte[] handCounts = new byte[4];
	public byte[] playedCounts = new byte[4];
	public int[] roundScores = new int[4];
	public int[] totalScores = new int[4];
	public byte nextSeat = -1;
	private byte[] deck = new byte[52];
	// The play to beat and the seat that made it. An empty table, or the seat's own play coming
	// back after the three others passed, lets the seat lead.
	private long tableCards;
	private int tableSeat;

	public GameState() {
		for (byte i = 0; i < 13; i++) {
			dealOrder[i] = i;
		}
	}

	public void shuffle() {
		for (int i = 0; i < 52; i++) {
			deck[i] = (byte) (i + 1);
		}
		for (int i = 51; i > 0; i--) {
			int j = CardGame.randomRange(0, i);
			byte card = deck[i];
			deck[i] = deck[j];
			deck[j] = card;
		}
	}

	public void dealCards() {
		for (int seat = 0; seat < 4; seat++) {
			remaining[seat] = 0L;
		}
		for (int i = 0; i < 52; i++) {
			remaining[i & 3] |= 1L << (deck[i] - 1);
			if ((i & 3) == 0) {
				dealValues[i >> 2] = deck[i];
			}
		}
		for (int i = 0; i < 13; i++) {
			hand[i] = 0;
		}
	}

	public void sortDeal() {
		sort(dealValues);
	}

	public void sortHand() {
		sort(hand);
	}

	/**
	 * Sorts cards by value, raised or not, and moves empty slots to the end.
	 */
	private static void sort(byte[] cards) {
		for (int i = 1; i < cards.length; i++) {
			byte card = cards[i];
			int j = i;
			while (j > 0 && (cards[j - 1] == 0 || card != 0 && Math.abs(cards[j - 1]) > Math.abs(card))) {
				cards[j] = cards[j - 1];
				j--;
			}
			cards[j] = card;
		}
	}

	public void startRound() {
		// A total at 1000 or more means the last game was won, so this round starts a new game.
		boolean gameWon = false;
		for (int seat = 0; seat < 4; seat++) {
			if (totalScores[seat] >= 1000) {
				gameWon = true;
			}
		}
		for (int seat = 0; seat < 4; seat++) {
			played[seat] = 0L;
			playedCounts[seat] = 0;
			handCounts[seat] = 13;
			if (gameWon) {
				totalScores[seat] = 0;
			}
		}
		tableCards = 0L;
		nextSeat = -1;
	}

	/**
	 * The holder of the lowest card, card 1, leads the round.
	 */
	public void findNextSeat() {
		for (byte seat = 0; seat < 4; seat++) {
			if ((remaining[seat] & 1L) != 0L) {
				nextSeat = seat;
			}
		}
	}

	public int suitOf(byte card) {
		return (Math.abs(card) - 1) & 3;
	}

	public int rankOf(byte card) {
		return (Math.abs(card) - 1) / 4 + 1;
	}

	/**
	 * Raises a card to select it.
	 */
	public byte raise(byte card) {
		return (byte) -Math.abs(card);
	}

	/**
	 * Lowers a raised card again.
	 */
	public byte lower(byte card) {
		return (byte) Math.abs(card);
	}

	public void applySelection() {
		played[0] = 0L;
		for (int i = 0; i < 13; i++) {
			if (hand[i] < 0) {
				played[0] |= 1L << (-hand[i] - 1);
			}
		}
	}

	public boolean isValidPlay() {
		return beatsTable(0, played[0]);
	}

	/**
	 * Seat 0's accepted play becomes the play to beat, and its hand closes up again.
	 */
	public void acceptPlay() {
		tableCards = played[0];
		tableSeat = 0;
		sortHand();
	}

	/**
	 * A computer seat's turn: it plays the lowest play that beats the table, or passes.
	 */
	public void playTurn(int seat) {
		long cards = findPlay(seat);
		if (cards == 0L) {
			return;
		}
		played[seat] = cards;
		remaining[seat] &= ~cards;
		handCounts[seat] = countCards(remaining[seat]);
		playedCounts[seat] = countCards(cards);
		tableCards = cards;
		tableSeat = seat;
	}

	/**
	 * True when the seat leads or can beat the table, so that it may not pass.
	 */
	public boolean mustPlay(int seat) {
		return findPlay(seat) != 0L;
	}

	public boolean hasPlayableCard() {
		return mustPlay(0);
	}

	/**
	 * The seat has emptied its hand: every other seat loses 10 for each card it still holds, and
	 * the winner gains what they lose.
	 */
	public void finishSeat(int seat) {
		roundScores[seat] = 0;
		for (int i = 0; i < 4; i++) {
			if (i != seat) {
				roundScores[i] = -10 * handCounts[i];
				roundScores[seat] -= roundScores[i];
			}
		}
		for (int i = 0; i < 4; i++) {
			totalScores[i] += roundScores[i];
		}
	}

	private boolean leads(int seat) {
		return tableCards == 0L || tableSeat == seat;
	}

	/**
	 * Size times 16 plus top rank, or -1 when the cards are no play. Each kind has sizes of its
	 * own: 1, 2 and 3 of a kind, 4 for a bomb, 5 or more for a straight.
	 */
	private static int combination(long cards) {
		int size = countCards(cards);
		int low = -1;
		int top = -1;
		int ranks = 0;
		for (int rank = 0; rank < 13; rank++) {
			if ((cards >> (rank << 2) & 15L) != 0L) {
				if (low < 0) {
					low = rank;
				}
				top = rank;
				ranks++;
			}
		}
		if (size == 0 || ranks > 1 && (size < 5 || ranks != size || top - low + 1 != size || top == 12)) {
			return -1;
		}
		return (size << 4) + top;
	}

	private boolean beatsTable(int seat, long cards) {
		int play = combination(cards);
		if (play < 0) {
			return false;
		}
		if (leads(seat)) {
			return true;
		}
		int table = combination(tableCards);
		if (play >> 4 == table >> 4) {
			return play > table;
		}
		return play >> 4 == 4;
	}

	private long findPlay(int seat) {
		long cards = remaining[seat];
		if (leads(seat)) {
			// Leading, the seat plays every card of its lowest rank.
			for (int rank = 0; rank < 13; rank++) {
				long same = cards & 15L << (rank << 2);
				if (same != 0L) {
					return same;
				}
			}
			return 0L;
		}
		int table = combination(tableCards);
		for (int top = (table & 15) + 1; top < 13; top++) {
			long play = take(cards, top, table >> 4);
			if (play != 0L) {
				return play;
			}
		}
		// Nothing of the same kind is higher, so the lowest bomb, which beats any other kind.
		for (int rank = 0; rank < 13 && table >> 4 != 4; rank++) {
			long play = take(cards, rank, 4);
			if (play != 0L) {
				return play;
			}
		}
		return 0L;
	}

	/**
	 * The lowest cards of a play of the given size with the given top rank, or 0 when the cards
	 * hold none.
	 */
	private static long take(long cards, int top, int size) {
		long play = 0L;
		if (size >= 5) {
			if (top == 12) {
				return 0L;
			}
			for (int rank = top - size + 1; rank <= top; rank++) {
				long same = cards >> (rank << 2) & 15L;
				if (same == 0L) {
					return 0L;
				}
				play |= (same & -same) << (rank << 2);
			}
			return play;
		}
		for (int bit = top << 2; bit < (top << 2) + 4 && size > 0; bit++) {
			if ((cards >> bit & 1L) != 0L) {
				play |= 1L << bit;
				size--;
			}
		}
		return size == 0 ? play : 0L;
	}

	private static byte countCards(long cards) {
		byte count = 0;
		for (int bit = 0; bit < 52; bit++) {
			if ((cards >> bit & 1L) != 0L) {
				count++;
			}
		}
		return count;
	}
}
