/*
 * Part of the stand-in game server: hold'em hand values. A card id is suit * 13 + rank, the rank
 * 0 standing for a two and 12 for an ace, as the client draws them.
 */
package standin;

import java.util.Arrays;

final class Poker {

	private static final String[] NAMES = { "High card", "Pair", "Two pair", "Three of a kind", "Straight",
			"Flush", "Full house", "Four of a kind", "Straight flush" };

	/** The best five cards of a hand, with a value that orders hands (higher wins). */
	static final class Hand {
		final long value;
		final int[] cards;

		Hand(long value, int[] cards) {
			this.value = value;
			this.cards = cards;
		}

		String description() {
			return NAMES[(int) (value >> 20)];
		}
	}

	/** The best hand of five to seven cards. */
	static Hand best(int[] cards) {
		Hand best = null;
		int n = cards.length;
		int[] five = new int[5];
		for (int a = 0; a < n; a++)
			for (int b = a + 1; b < n; b++)
				for (int c = b + 1; c < n; c++)
					for (int d = c + 1; d < n; d++)
						for (int e = d + 1; e < n; e++) {
							five[0] = cards[a];
							five[1] = cards[b];
							five[2] = cards[c];
							five[3] = cards[d];
							five[4] = cards[e];
							long value = value(five);
							if (best == null || value > best.value) {
								best = new Hand(value, five.clone());
							}
						}
		return best;
	}

	/** Category in bits 20 and up, then the ranks that break ties, four bits each. */
	static long value(int[] five) {
		int[] count = new int[13];
		boolean flush = true;
		for (int card : five) {
			count[card % 13]++;
			flush &= card / 13 == five[0] / 13;
		}
		// ranks ordered by how often they occur, then by rank, highest first
		Integer[] order = new Integer[5];
		int k = 0;
		for (int times = 4; times >= 1; times--)
			for (int rank = 12; rank >= 0; rank--)
				if (count[rank] == times)
					for (int i = 0; i < times; i++)
						order[k++] = rank;
		int straightHigh = -1;
		if (count[order[0]] == 1) {
			if (order[0] - order[4] == 4) {
				straightHigh = order[0];
			} else if (Arrays.equals(order, new Integer[] { 12, 3, 2, 1, 0 })) {
				straightHigh = 3;
				order = new Integer[] { 3, 2, 1, 0, -1 };
			}
		}
		int first = count[order[0]];
		int second = order[4] >= 0 && first < 5 ? count[order[first]] : 0;
		int category;
		if (straightHigh >= 0 && flush) {
			category = 8;
		} else if (first == 4) {
			category = 7;
		} else if (first == 3 && second == 2) {
			category = 6;
		} else if (flush) {
			category = 5;
		} else if (straightHigh >= 0) {
			category = 4;
		} else if (first == 3) {
			category = 3;
		} else if (first == 2 && second == 2) {
			category = 2;
		} else if (first == 2) {
			category = 1;
		} else {
			category = 0;
		}
		long value = category;
		for (Integer rank : order) {
			value = value << 4 | (rank + 1);
		}
		return value;
	}
}
