/*
 * Part of the stand-in game server: one tournament table of five seats and the hands played at
 * it. Its rules:
 * - A player joining is seated without chips and asked for the entry fee; paying it (the BuyIn
 *   the client confirms) gives the starting chips, simple bots then fill the empty seats and the
 *   tournament starts. Standing up before paying gives the seat back.
 * - Hold'em, no limit: the button moves one seat each hand, small and big blind after it (the
 *   button posts the small blind heads-up), two cards each, betting before the flop, on the flop,
 *   turn and river, side pots for all-ins, the best five of seven cards win, split pots share
 *   alike with the odd chip to the first winner after the button. A bet amount is what the
 *   player's bet on the street comes to ("raise to").
 * - Bots check when they can, otherwise they call (all in when the call is more than their
 *   chips). They never fold, bet or raise.
 * - A player to act who does not act within ACTION_SECONDS checks if they can, else folds.
 * - The blinds double every BLIND_HANDS hands. A player left without chips is out; the last one
 *   with chips wins the prize, and every person at the table gets a TourPopup.
 * Everything at a table runs on its own single thread, in order.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Table {

	static final int SEATS = 5;
	static final int ACTION_SECONDS = 20;
	static final int BLIND_HANDS = 3;
	private static final long BOT_DELAY = 700;
	/** The client deals each card in 200 ms, and sweeps the bets and turns the cards between streets. */
	private static final long CARD_DELAY = 200;
	private static final long STREET_DELAY = 1200;
	private static final long NEXT_HAND_DELAY = 2500;
	private static final String[] BOTS = { "Bot Ann", "Bot Ben", "Bot Cid", "Bot Dee", "Bot Eve" };

	/** A person watching or playing: their connection and account. */
	interface Viewer {
		void send(Map<String, String> message);

		Accounts.Account account();
	}

	static class Seat {
		final String playerId;
		final String name;
		final String imageUrl;
		Viewer viewer;
		String goodsUrl;
		long stack;
		int[] cards;
		boolean inHand;
		boolean folded;
		boolean allIn;
		boolean acted;
		long streetBet;
		long totalBet;

		Seat(String playerId, String name, String imageUrl, Viewer viewer) {
			this.playerId = playerId;
			this.name = name;
			this.imageUrl = imageUrl;
			this.viewer = viewer;
		}

		boolean canAct() {
			return inHand && !folded && !allIn;
		}
	}

	final String id;
	final Tournaments.TourType type;
	private final Random random;
	private final Social social;
	private final ScheduledExecutorService thread;
	private final Seat[] seats = new Seat[SEATS];
	private final List<Viewer> viewers = new CopyOnWriteArrayList<Viewer>();
	/** Finishing places of the people out of the tournament. */
	private final Map<Viewer, Integer> places = new LinkedHashMap<Viewer, Integer>();
	/** Seats given up during the hand: their chips stay in the pots. */
	private final List<Seat> departed = new ArrayList<Seat>();
	private boolean started;
	private boolean over;
	private int handsPlayed;
	private long smallBlind;
	private long bigBlind;
	// the hand
	private boolean inHand;
	private int dealer = -1;
	private int toAct = -1;
	private long currentBet;
	private long lastRaise;
	private final List<Integer> community = new ArrayList<Integer>();
	private List<Integer> deck;
	private List<Long> pots = new ArrayList<Long>();
	private long turn;

	Table(String id, Tournaments.TourType type, Random random, Social social) {
		this.id = id;
		this.type = type;
		this.random = random;
		this.social = social;
		this.smallBlind = type.smallBlind;
		this.bigBlind = type.smallBlind * 2;
		thread = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stand-in table " + id);
			t.setDaemon(true);
			return t;
		});
	}

	void run(Runnable task) {
		thread.execute(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	private void later(long millis, Runnable task) {
		thread.schedule(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, millis, TimeUnit.MILLISECONDS);
	}

	void shutdown() {
		thread.shutdownNow();
	}

	boolean isOpen() {
		return !started && !over && freeSeat() >= 0;
	}

	boolean isRunning() {
		return started && !over;
	}

	// ***** people at the table *****

	/** Shows the table to a viewer; a player is seated and asked for the entry fee. */
	void join(Viewer viewer, boolean play) {
		if (!viewers.contains(viewer)) {
			viewers.add(viewer);
		}
		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		int seat = play && !started && seatOf(viewer) < 0 ? freeSeat() : -1;
		if (seat >= 0) {
			Accounts.Account account = viewer.account();
			seats[seat] = new Seat(account.id, account.name, account.imageUrl, viewer);
			social.known(account.id, account.name, account.imageUrl);
			for (Viewer other : viewers) {
				if (other != viewer) {
					Map<String, String> sit = action("PlayerSit");
					putPlayer(sit, "Player.", seat, other);
					other.send(update(Collections.singletonList(sit)));
				}
			}
			Map<String, String> buyIn = action("BuyIn");
			buyIn.put("BuyInMin", Long.toString(type.entryFee));
			buyIn.put("BuyInMax", Long.toString(type.entryFee));
			buyIn.put("SeatId", Integer.toString(seat));
			actions.add(buyIn);
		}
		actions.addAll(turnActions(viewer));
		Map<String, String> info = StandInServer.message("TableInfo");
		putTable(info, "Table.", viewer);
		putActions(info, actions);
		viewer.send(info);
	}

	void buyIn(Viewer viewer, int seatId, long amount) {
		Accounts.Account account = viewer.account();
		if (started || seatOf(viewer) != seatId || amount != type.entryFee || account.balance < amount) {
			viewer.send(Accounts.error("General", "This seat cannot be taken."));
			return;
		}
		account.balance -= amount;
		seats[seatId].stack = type.startChips;
		broadcastPlayerSit(seatId);
		if (!started) {
			started = true;
			for (int i = 0; i < SEATS; i++) {
				if (seats[i] == null) {
					seats[i] = bot(i);
					broadcastPlayerSit(i);
				}
			}
			later(1000, this::startHand);
		}
	}

	/** A tournament of bots alone, to watch. */
	void startWithBots() {
		if (!started) {
			started = true;
			for (int i = 0; i < SEATS; i++) {
				seats[i] = bot(i);
			}
			later(1000, this::startHand);
		}
	}

	private Seat bot(int seatId) {
		Seat bot = new Seat(id + "b" + (seatId + 1), BOTS[seatId], "a/" + (seatId + 2) + ".png", null);
		bot.stack = type.startChips;
		social.known(bot.playerId, bot.name, bot.imageUrl);
		return bot;
	}

	/** Gives the seat up, in the hand or before paying. */
	void standUp(Viewer viewer) {
		int seat = seatOf(viewer);
		if (seat >= 0) {
			if (inHand && seats[seat].canAct()) {
				fold(seat);
			}
			seats[seat].folded = true;
			seats[seat].stack = 0;
			removeSeat(seat);
		}
	}

	void leave(Viewer viewer) {
		standUp(viewer);
		viewers.remove(viewer);
	}

	/** Every viewer of this connection is gone; their seats wait for them to come back. */
	void disconnected(Viewer viewer) {
		viewers.remove(viewer);
	}

	/** A viewer of the same account came back: it takes the seat over. */
	boolean rejoin(Viewer viewer) {
		for (int i = 0; i < SEATS; i++) {
			Seat seat = seats[i];
			if (seat != null && seat.viewer != null && seat.viewer != viewer
					&& seat.playerId.equals(viewer.account().id)) {
				seat.viewer = viewer;
				return true;
			}
		}
		return false;
	}

	boolean isSeated(String playerId) {
		for (Seat seat : seats) {
			if (seat != null && seat.playerId.equals(playerId)) {
				return true;
			}
		}
		return false;
	}

	void say(Viewer viewer, String text) {
		Map<String, String> chat = StandInServer.message("ChatMessage");
		chat.put("Sender", viewer.account().name);
		chat.put("Message", text);
		broadcast(chat);
	}

	/** The player's card for the info panel; null when no one sits there by that id. */
	Map<String, String> playerInfo(Viewer viewer, String playerId) {
		for (Seat seat : seats) {
			if (seat != null && seat.playerId.equals(playerId)) {
				Map<String, String> info = StandInServer.message("PlayerInfo");
				info.put("Id", seat.playerId);
				info.put("Name", seat.name);
				info.put("ImageUrl", seat.imageUrl);
				info.put("Balance", Long.toString(seat.stack));
				info.put("Rank", "1");
				info.put("Status", Integer.toString(social.status(viewer.account().id, playerId)));
				return info;
			}
		}
		return null;
	}

	/** A gift from a seated player to another one, or to everyone at the table. */
	void sendGoods(Viewer viewer, String goodsUrl, String toPlayer) {
		int from = seatOf(viewer);
		if (from < 0) {
			return;
		}
		Map<String, String> delivery = StandInServer.message("GoodsDelivery");
		delivery.put("From.SeatId", Integer.toString(from));
		delivery.put("From.PlayerId", seats[from].playerId);
		delivery.put("GoodsUrl", goodsUrl);
		int n = 0;
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] != null && (toPlayer == null || seats[i].playerId.equals(toPlayer))) {
				seats[i].goodsUrl = goodsUrl;
				delivery.put("ToPlayers" + n + ".SeatId", Integer.toString(i));
				delivery.put("ToPlayers" + n++ + ".PlayerId", seats[i].playerId);
			}
		}
		delivery.put("ToPlayers.~Count", Integer.toString(n));
		broadcast(delivery);
	}

	/** Shows everyone at the table that one player asked another to be buddies. */
	void requestDelivery(Viewer viewer, String toPlayer) {
		int from = seatOf(viewer);
		for (int to = 0; from >= 0 && to < SEATS; to++) {
			if (seats[to] != null && seats[to].playerId.equals(toPlayer)) {
				Map<String, String> delivery = StandInServer.message("RequestDelivery");
				delivery.put("From.SeatId", Integer.toString(from));
				delivery.put("From.PlayerId", seats[from].playerId);
				delivery.put("ToPlayer.SeatId", Integer.toString(to));
				delivery.put("ToPlayer.PlayerId", toPlayer);
				broadcast(delivery);
			}
		}
	}

	// ***** the hand *****

	void act(Viewer viewer, String type, long amount) {
		int seat = seatOf(viewer);
		if (!inHand || seat != toAct) {
			return;
		}
		Seat s = seats[seat];
		long toCall = currentBet - s.streetBet;
		if ("Fold".equals(type)) {
			fold(seat);
		} else if ("Check".equals(type) && toCall == 0) {
			playerAction(seat, 2);
		} else if ("Call".equals(type) && toCall > 0) {
			call(seat);
		} else if ("Bet".equals(type) && amount >= Math.min(minRaiseTo(), s.streetBet + s.stack)
				&& amount <= s.streetBet + s.stack && amount > currentBet) {
			boolean bet = currentBet == 0;
			long raise = amount - currentBet;
			if (raise >= lastRaise) {
				lastRaise = raise;
				for (Seat other : seats) {
					if (other != null && other != s) {
						other.acted = false;
					}
				}
			}
			currentBet = amount;
			put(seat, amount - s.streetBet);
			playerAction(seat, s.allIn ? 32 : bet ? 8 : 16);
		} else {
			return;
		}
		next();
	}

	private long minRaiseTo() {
		return currentBet == 0 ? bigBlind : currentBet + lastRaise;
	}

	private void startHand() {
		if (over) {
			return;
		}
		List<Integer> playing = new ArrayList<Integer>();
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] != null && seats[i].stack > 0) {
				playing.add(i);
			}
		}
		if (playing.size() < 2) {
			finishTournament();
			return;
		}
		if (handsPlayed > 0 && handsPlayed % BLIND_HANDS == 0) {
			smallBlind *= 2;
			bigBlind *= 2;
		}
		handsPlayed++;
		inHand = true;
		community.clear();
		pots.clear();
		currentBet = 0;
		deck = new ArrayList<Integer>();
		for (int card = 0; card < 52; card++) {
			deck.add(card);
		}
		Collections.shuffle(deck, random);
		for (int i = 0; i < SEATS; i++) {
			Seat seat = seats[i];
			if (seat != null) {
				seat.inHand = seat.stack > 0;
				seat.folded = !seat.inHand;
				seat.allIn = false;
				seat.acted = false;
				seat.streetBet = 0;
				seat.totalBet = 0;
				seat.cards = seat.inHand ? new int[] { deck.remove(0), deck.remove(0) } : null;
			}
		}
		dealer = nextPlaying(dealer);
		int small = playing.size() == 2 ? dealer : nextPlaying(dealer);
		int big = nextPlaying(small);
		put(small, Math.min(smallBlind, seats[small].stack));
		put(big, Math.min(bigBlind, seats[big].stack));
		currentBet = bigBlind;
		lastRaise = bigBlind;
		toAct = nextToAct(big);
		long dealing = CARD_DELAY * 2 * playing.size();
		turn = System.currentTimeMillis() + dealing;
		for (Viewer viewer : viewers) {
			Map<String, String> start = StandInServer.message("StartGame");
			putSeatsBets(start, "");
			putPlayers(start, "", viewer);
			start.put("DealerIndex", Integer.toString(dealer));
			start.put("TableSmallBlind", Long.toString(smallBlind));
			start.put("TableBigBlind", Long.toString(bigBlind));
			putBlind(start, "SmallBlind.", small);
			putBlind(start, "BigBlind.", big);
			putActions(start, turnActions(viewer));
			viewer.send(start);
		}
		awaitTurn(dealing);
	}

	private void put(int seatId, long chips) {
		Seat seat = seats[seatId];
		seat.stack -= chips;
		seat.streetBet += chips;
		seat.totalBet += chips;
		seat.allIn = seat.stack == 0;
	}

	/** Puts in what the call takes, all in when the stack is short. */
	private void call(int seatId) {
		Seat seat = seats[seatId];
		put(seatId, Math.min(currentBet - seat.streetBet, seat.stack));
		playerAction(seatId, seat.allIn ? 32 : 4);
	}

	private void fold(int seatId) {
		seats[seatId].folded = true;
		playerAction(seatId, 1);
	}

	private void playerAction(int seatId, int code) {
		Seat seat = seats[seatId];
		seat.acted = true;
		Map<String, String> action = action("PlayerAction");
		action.put("PlayerAtSeat.SeatId", Integer.toString(seatId));
		action.put("PlayerAtSeat.PlayerId", seat.playerId);
		action.put("Action", Integer.toString(code));
		action.put("Balance", Long.toString(seat.stack));
		action.put("SumBets", Long.toString(seat.streetBet));
		action.put("InGame", seat.folded ? "False" : "True");
		broadcastUpdate(Collections.singletonList(action));
	}

	/** After an action: the next player, the next street, or the end of the hand. */
	private void next() {
		int left = 0;
		for (Seat seat : seats) {
			if (seat != null && seat.inHand && !seat.folded) {
				left++;
			}
		}
		if (left == 1) {
			collectBets();
			endHand(false);
			return;
		}
		int following = nextToAct(toAct);
		if (following >= 0) {
			toAct = following;
			turn = System.currentTimeMillis();
			for (Viewer viewer : viewers) {
				viewer.send(update(turnActions(viewer)));
			}
			awaitTurn(0);
			return;
		}
		collectBets();
		int canAct = 0;
		for (Seat seat : seats) {
			if (seat != null && seat.canAct()) {
				canAct++;
			}
		}
		while (community.size() < 5) {
			dealStreet();
			if (canAct >= 2) {
				toAct = nextToAct(dealer);
				turn = System.currentTimeMillis() + STREET_DELAY;
				for (Viewer viewer : viewers) {
					List<Map<String, String>> actions = streetActions();
					actions.addAll(turnActions(viewer));
					viewer.send(update(actions));
				}
				awaitTurn(STREET_DELAY);
				return;
			}
			broadcastUpdate(streetActions());
		}
		endHand(true);
	}

	private void dealStreet() {
		deck.remove(0);
		int cards = community.isEmpty() ? 3 : 1;
		for (int i = 0; i < cards; i++) {
			community.add(deck.remove(0));
		}
		currentBet = 0;
		lastRaise = bigBlind;
		for (Seat seat : seats) {
			if (seat != null) {
				seat.acted = false;
			}
		}
	}

	/** The street's bets go into the pots: a main pot and a side pot for each all-in level. */
	private void collectBets() {
		pots = new ArrayList<Long>();
		List<Seat> all = new ArrayList<Seat>(departed);
		for (Seat seat : seats) {
			if (seat != null) {
				all.add(seat);
				seat.streetBet = 0;
			}
		}
		List<Long> levels = levels();
		long below = 0;
		for (long level : levels) {
			long pot = 0;
			for (Seat seat : all) {
				pot += Math.max(0, Math.min(seat.totalBet, level) - below);
			}
			pots.add(pot);
			below = level;
		}
		// chips above the highest level still in the hand: an uncalled bet goes back to its
		// owner, folded chips join the last pot
		for (Seat seat : all) {
			if (seat.totalBet > below && seat.folded) {
				pots.set(pots.size() - 1, pots.get(pots.size() - 1) + seat.totalBet - below);
			} else if (seat.totalBet > below) {
				seat.stack += seat.totalBet - below;
				seat.allIn = false;
				seat.totalBet = below;
			}
		}
	}

	/** The different bets of the players still in the hand, lowest first. */
	private List<Long> levels() {
		List<Long> levels = new ArrayList<Long>();
		for (Seat seat : seats) {
			if (seat != null && seat.inHand && !seat.folded && !levels.contains(seat.totalBet)) {
				levels.add(seat.totalBet);
			}
		}
		Collections.sort(levels);
		return levels;
	}

	private List<Map<String, String>> streetActions() {
		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		actions.add(potsAction());
		Map<String, String> cards = action("UpdateCommunityCards");
		putList(cards, "CommunityCards", community);
		actions.add(cards);
		return actions;
	}

	private Map<String, String> potsAction() {
		Map<String, String> update = action("UpdatePots");
		putList(update, "Pots", pots);
		return update;
	}

	private void endHand(boolean showdown) {
		inHand = false;
		toAct = -1;
		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		Map<String, Poker.Hand> hands = new LinkedHashMap<String, Poker.Hand>();
		if (showdown) {
			Map<String, String> reveal = action("PlayersCards");
			int n = 0;
			for (int i = 0; i < SEATS; i++) {
				Seat seat = seats[i];
				if (seat != null && seat.inHand && !seat.folded) {
					String prefix = "PlayersCards" + n++ + ".";
					reveal.put(prefix + "PlayerAtSeat.SeatId", Integer.toString(i));
					reveal.put(prefix + "PlayerAtSeat.PlayerId", seat.playerId);
					putList(reveal, prefix + "Cards", List.of(seat.cards[0], seat.cards[1]));
					int[] seven = new int[2 + community.size()];
					seven[0] = seat.cards[0];
					seven[1] = seat.cards[1];
					for (int c = 0; c < community.size(); c++) {
						seven[2 + c] = community.get(c);
					}
					hands.put(seat.playerId, Poker.best(seven));
				}
			}
			reveal.put("PlayersCards.~Count", Integer.toString(n));
			actions.add(reveal);
		}
		actions.add(potsAction());
		Map<String, String> end = action("EndGame");
		List<Integer> handSeats = new ArrayList<Integer>();
		List<Long> levels = levels();
		for (int p = 0; p < pots.size(); p++) {
			long level = levels.get(p);
			List<Integer> winners = new ArrayList<Integer>();
			long bestValue = -1;
			for (int k = 1; k <= SEATS; k++) {
				int i = (dealer + k) % SEATS;
				Seat seat = seats[i];
				if (seat == null || !seat.inHand || seat.folded || seat.totalBet < level) {
					continue;
				}
				long value = showdown ? hands.get(seat.playerId).value : 0;
				if (value > bestValue) {
					bestValue = value;
					winners.clear();
				}
				if (value == bestValue) {
					winners.add(i);
				}
			}
			long pot = pots.get(p);
			String prefix = "Wins" + p + ".";
			end.put(prefix + "PotId", Integer.toString(p));
			end.put(prefix + "WinAmount", Long.toString(pot / winners.size()));
			for (int w = 0; w < winners.size(); w++) {
				int i = winners.get(w);
				seats[i].stack += pot / winners.size() + (w == 0 ? pot % winners.size() : 0);
				end.put(prefix + "Players" + w + ".SeatId", Integer.toString(i));
				end.put(prefix + "Players" + w + ".PlayerId", seats[i].playerId);
				if (showdown && !handSeats.contains(i)) {
					handSeats.add(i);
				}
			}
			end.put(prefix + "Players.~Count", Integer.toString(winners.size()));
		}
		end.put("Wins.~Count", Integer.toString(pots.size()));
		for (int h = 0; h < handSeats.size(); h++) {
			Seat seat = seats[handSeats.get(h)];
			Poker.Hand hand = hands.get(seat.playerId);
			String prefix = "Hands" + h + ".";
			end.put(prefix + "PlayerAtSeat.SeatId", Integer.toString(handSeats.get(h)));
			end.put(prefix + "PlayerAtSeat.PlayerId", seat.playerId);
			end.put(prefix + "SDescription", hand.description());
			List<Integer> cards = new ArrayList<Integer>();
			for (int card : hand.cards) {
				cards.add(card);
			}
			putList(end, prefix + "Cards", cards);
		}
		end.put("Hands.~Count", Integer.toString(handSeats.size()));
		actions.add(end);
		broadcastUpdate(actions);
		pots.clear();
		departed.clear();
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] != null && seats[i].stack == 0) {
				out(i);
			}
		}
		later(NEXT_HAND_DELAY, this::startHand);
	}

	/** A player without chips leaves the tournament. */
	private void out(int seatId) {
		int left = 0;
		for (Seat seat : seats) {
			if (seat != null && seat.stack > 0) {
				left++;
			}
		}
		Seat seat = seats[seatId];
		if (seat.viewer != null) {
			places.put(seat.viewer, left + 1);
			if (left > 1) {
				seat.viewer.send(tourPopup("You are out of the tournament.", false, left + 1));
			}
		}
		removeSeat(seatId);
	}

	private void finishTournament() {
		over = true;
		String winner = null;
		for (Seat seat : seats) {
			if (seat != null && seat.stack > 0) {
				winner = seat.name;
				if (seat.viewer != null) {
					seat.viewer.account().balance += type.prize;
				}
			}
		}
		for (Viewer viewer : viewers) {
			Integer place = seatOf(viewer) >= 0 ? Integer.valueOf(1) : places.get(viewer);
			viewer.send(tourPopup((winner != null ? winner : "Nobody") + " won the tournament.", true,
					place != null ? place : 0));
		}
	}

	private Map<String, String> tourPopup(String message, boolean over, int position) {
		Map<String, String> popup = action("TourPopup");
		popup.put("Title", type.name);
		popup.put("Message", message);
		popup.put("IsTourOver", over ? "True" : "False");
		popup.put("Position", Integer.toString(position));
		popup.put("EntryFee", Long.toString(type.entryFee));
		return update(Collections.singletonList(popup));
	}

	private void removeSeat(int seatId) {
		Seat seat = seats[seatId];
		seats[seatId] = null;
		if (inHand && seat.totalBet > 0) {
			departed.add(seat);
		}
		Map<String, String> standUp = action("StandUp");
		standUp.put("PlayerAtSeat.SeatId", Integer.toString(seatId));
		standUp.put("PlayerAtSeat.PlayerId", seat.playerId);
		broadcastUpdate(Collections.singletonList(standUp));
		if (inHand && seatId == toAct) {
			next();
		}
	}

	/**
	 * Bots act after a short pause; a person gets ACTION_SECONDS before the table acts for them.
	 * Both start after the client's animations of the given length.
	 */
	private void awaitTurn(long animation) {
		final int seatId = toAct;
		final long turnStarted = turn;
		final boolean bot = seats[seatId].viewer == null;
		later(animation + (bot ? BOT_DELAY : ACTION_SECONDS * 1000L), () -> {
			if (inHand && toAct == seatId && turn == turnStarted) {
				if (currentBet == seats[seatId].streetBet) {
					playerAction(seatId, 2);
				} else if (bot) {
					call(seatId);
				} else {
					fold(seatId);
				}
				next();
			}
		});
	}

	private int nextPlaying(int from) {
		for (int k = 1; k <= SEATS; k++) {
			int i = (from + k + SEATS) % SEATS;
			if (seats[i] != null && seats[i].inHand) {
				return i;
			}
		}
		return -1;
	}

	/** The next seat after this one that still has to act on the street, or -1. */
	private int nextToAct(int from) {
		for (int k = 1; k <= SEATS; k++) {
			int i = (from + k + SEATS) % SEATS;
			Seat seat = seats[i];
			if (seat != null && seat.canAct() && (!seat.acted || seat.streetBet < currentBet)) {
				return i;
			}
		}
		return -1;
	}

	// ***** messages *****

	/** GameStatus of the player to act, and BetOptions when that player is this viewer. */
	private List<Map<String, String>> turnActions(Viewer viewer) {
		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		if (!inHand || toAct < 0) {
			return actions;
		}
		Seat seat = seats[toAct];
		Map<String, String> status = action("GameStatus");
		status.put("CurrentPlayer.SeatId", Integer.toString(toAct));
		status.put("CurrentPlayer.PlayerId", seat.playerId);
		status.put("ActionTime", Integer.toString(ACTION_SECONDS));
		status.put("EndActionTime", Long.toString(turn + ACTION_SECONDS * 1000L));
		actions.add(status);
		if (seat.viewer == viewer) {
			long toCall = currentBet - seat.streetBet;
			long max = seat.streetBet + seat.stack;
			int buttons = 1 | (toCall == 0 ? 2 : 4);
			if (max > currentBet) {
				buttons |= currentBet == 0 ? 8 : 16;
			}
			Map<String, String> options = action("BetOptions");
			options.put("MinRaise", Long.toString(Math.min(minRaiseTo(), max)));
			options.put("MaxRaise", Long.toString(max));
			options.put("CallAmount", Long.toString(Math.min(toCall, seat.stack)));
			options.put("GameButtons", Integer.toString(buttons));
			actions.add(options);
		}
		return actions;
	}

	private void putTable(Map<String, String> info, String prefix, Viewer viewer) {
		info.put(prefix + "Name", type.name + " " + id);
		info.put(prefix + "Id", id);
		putSeatsBets(info, prefix);
		putPlayers(info, prefix, viewer);
		putList(info, prefix + "Pots", pots);
		putList(info, prefix + "CommunityCards", community);
		info.put(prefix + "DealerIndex", Integer.toString(inHand ? dealer : -1));
		info.put(prefix + "IsGame", inHand ? "True" : "False");
		info.put(prefix + "TableSmallBlind", Long.toString(smallBlind));
		info.put(prefix + "TableBigBlind", Long.toString(bigBlind));
		info.put(prefix + "GameType", "2");
		info.put(prefix + "TableCategory", Integer.toString(type.category));
	}

	/** The bets in front of the seats on this street. */
	private void putSeatsBets(Map<String, String> message, String prefix) {
		int bets = 0;
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] != null && seats[i].streetBet > 0) {
				message.put(prefix + "SeatsBet" + bets + ".Id", Integer.toString(i));
				message.put(prefix + "SeatsBet" + bets++ + ".Amount", Long.toString(seats[i].streetBet));
			}
		}
		message.put(prefix + "SeatsBet.~Count", Integer.toString(bets));
	}

	private void putPlayers(Map<String, String> message, String prefix, Viewer viewer) {
		int n = 0;
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] != null) {
				putPlayer(message, prefix + "Players" + n++ + ".", i, viewer);
			}
		}
		message.put(prefix + "Players.~Count", Integer.toString(n));
	}

	private void putPlayer(Map<String, String> message, String prefix, int seatId, Viewer viewer) {
		Seat seat = seats[seatId];
		message.put(prefix + "PlayerAtSeat.SeatId", Integer.toString(seatId));
		message.put(prefix + "PlayerAtSeat.PlayerId", seat.playerId);
		message.put(prefix + "Name", seat.name);
		message.put(prefix + "Balance", Long.toString(seat.stack));
		boolean playing = inHand && seat.inHand && !seat.folded;
		message.put(prefix + "InGame", playing ? "True" : "False");
		List<Integer> cards = new ArrayList<Integer>();
		if (playing) {
			boolean own = seat.viewer != null && seat.viewer == viewer;
			cards.add(own ? seat.cards[0] : -1);
			cards.add(own ? seat.cards[1] : -1);
		}
		putList(message, prefix + "Cards", cards);
		message.put(prefix + "ImageUrl", seat.imageUrl);
		message.put(prefix + "Rank", "1");
		if (seat.goodsUrl != null) {
			message.put(prefix + "GoodsUrl", seat.goodsUrl);
		}
	}

	private void putBlind(Map<String, String> message, String prefix, int seatId) {
		message.put(prefix + "SeatId", Integer.toString(seatId));
		message.put(prefix + "PlayerId", seats[seatId].playerId);
		message.put(prefix + "IsAllIn", seats[seatId].allIn ? "True" : "False");
	}

	private void broadcastPlayerSit(int seatId) {
		for (Viewer viewer : viewers) {
			Map<String, String> sit = action("PlayerSit");
			putPlayer(sit, "Player.", seatId, viewer);
			viewer.send(update(Collections.singletonList(sit)));
		}
	}

	private void broadcastUpdate(List<Map<String, String>> actions) {
		broadcast(update(actions));
	}

	private void broadcast(Map<String, String> message) {
		for (Viewer viewer : viewers) {
			viewer.send(message);
		}
	}

	private static Map<String, String> update(List<Map<String, String>> actions) {
		Map<String, String> update = StandInServer.message("GameUpdate");
		putActions(update, actions);
		return update;
	}

	private static void putActions(Map<String, String> message, List<Map<String, String>> actions) {
		message.put("Actions.~Count", Integer.toString(actions.size()));
		for (int i = 0; i < actions.size(); i++) {
			for (Map.Entry<String, String> pair : actions.get(i).entrySet()) {
				message.put("Actions" + i + "." + pair.getKey(), pair.getValue());
			}
		}
	}

	private static Map<String, String> action(String type) {
		Map<String, String> action = new LinkedHashMap<String, String>();
		action.put("~ActionType", type);
		return action;
	}

	private static void putList(Map<String, String> message, String prefix, List<? extends Number> values) {
		message.put(prefix + ".~Count", Integer.toString(values.size()));
		for (int i = 0; i < values.size(); i++) {
			message.put(prefix + i, values.get(i).toString());
		}
	}

	private int seatOf(Viewer viewer) {
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] != null && seats[i].viewer == viewer) {
				return i;
			}
		}
		return -1;
	}

	private int freeSeat() {
		for (int i = 0; i < SEATS; i++) {
			if (seats[i] == null) {
				return i;
			}
		}
		return -1;
	}
}
