/*
 * Part of the stand-in game server: the tournament lobby. Two tournament types, each with its
 * table categories (entry fee, blinds, starting chips, prize). Finding a seat opens a new table of
 * the category for the player (see Table for the play); watching shows a running table of the
 * type, started with bots alone when none runs.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class Tournaments {

	/** A table category of a tournament type. */
	static class TourType {
		final int typeId;
		final int category;
		final String name;
		final long entryFee;
		final long smallBlind;
		final long startChips;
		final long prize;

		TourType(int typeId, int category, String name, long entryFee, long smallBlind, long startChips, long prize) {
			this.typeId = typeId;
			this.category = category;
			this.name = name;
			this.entryFee = entryFee;
			this.smallBlind = smallBlind;
			this.startChips = startChips;
			this.prize = prize;
		}
	}

	private static final String[] TYPES = { "Sit and Go", "Turbo" };
	private static final TourType[] CATEGORIES = {
		new TourType(1, 11, "Sit and Go", 100, 10, 500, 400),
		new TourType(1, 12, "Sit and Go", 500, 25, 1000, 2000),
		new TourType(2, 21, "Turbo", 200, 50, 500, 800),
	};

	private final Random random;
	private final Social social;
	private final List<Table> tables = new CopyOnWriteArrayList<Table>();
	private final Map<Table.Viewer, Table> watching = new ConcurrentHashMap<Table.Viewer, Table>();
	private final Map<Table.Viewer, TourType> lastCategory = new ConcurrentHashMap<Table.Viewer, TourType>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Tournaments(Random random, Social social) {
		this.random = random;
		this.social = social;
	}

	Map<String, String> tourTypes() {
		Map<String, String> reply = StandInServer.message("TourTypes");
		reply.put("Elements.~Count", Integer.toString(TYPES.length));
		for (int i = 0; i < TYPES.length; i++) {
			reply.put("Elements" + i + ".Name", TYPES[i]);
			reply.put("Elements" + i + ".Id", Integer.toString(i + 1));
		}
		return reply;
	}

	Map<String, String> tourTables(int typeId) {
		Map<String, String> reply = StandInServer.message("TourTables");
		int n = 0;
		for (TourType type : CATEGORIES) {
			if (type.typeId == typeId) {
				String prefix = "Elements" + n++ + ".";
				reply.put(prefix + "TableCategory", Integer.toString(type.category));
				reply.put(prefix + "EntryFee", Long.toString(type.entryFee));
				reply.put(prefix + "SmallBlind", Long.toString(type.smallBlind));
				reply.put(prefix + "BigBlind", Long.toString(type.smallBlind * 2));
				reply.put(prefix + "TotalPrize", Long.toString(type.prize));
			}
		}
		reply.put("Elements.~Count", Integer.toString(n));
		reply.put("Elements.Title", typeId >= 1 && typeId <= TYPES.length ? TYPES[typeId - 1] : "");
		return reply;
	}

	/** A new table of the category for the viewer, with a seat offered. */
	void findSeat(Table.Viewer viewer, int category) {
		TourType type = null;
		for (TourType t : CATEGORIES) {
			if (t.category == category) {
				type = t;
			}
		}
		if (type == null) {
			viewer.send(Accounts.error("General", "No such tournament."));
			return;
		}
		lastCategory.put(viewer, type);
		Table table = null;
		for (Table t : tables) {
			if (t.type == type && t.isOpen()) {
				table = t;
			}
		}
		if (table == null) {
			table = newTable(type);
		}
		show(viewer, table, true);
	}

	void rejoin(Table.Viewer viewer) {
		TourType type = lastCategory.get(viewer);
		if (type == null) {
			viewer.send(Accounts.error("General", "No tournament to join again."));
		} else {
			findSeat(viewer, type.category);
		}
	}

	void watch(Table.Viewer viewer, int typeId) {
		Table table = null;
		for (Table t : tables) {
			if (t.type.typeId == typeId && t.isRunning()) {
				table = t;
			}
		}
		if (table == null) {
			for (TourType type : CATEGORIES) {
				if (type.typeId == typeId && table == null) {
					final Table bots = newTable(type);
					bots.run(bots::startWithBots);
					table = bots;
				}
			}
		}
		if (table == null) {
			viewer.send(Accounts.error("General", "No such tournament."));
		} else {
			show(viewer, table, false);
		}
	}

	/** The table by its id, seen again (after a new connection, the player's seat comes along). */
	void getTable(Table.Viewer viewer, String tableId) {
		for (Table table : tables) {
			if (table.id.equals(tableId)) {
				table.run(() -> table.rejoin(viewer));
				show(viewer, table, false);
				return;
			}
		}
		viewer.send(Accounts.error("General", "This table is closed."));
	}

	/** The running table where the player sits, or null. */
	Table tableWith(String playerId) {
		for (Table table : tables) {
			if (table.isRunning() && table.isSeated(playerId)) {
				return table;
			}
		}
		return null;
	}

	/** Shows a buddy's table, to watch. */
	void join(Table.Viewer viewer, String playerId) {
		Table table = tableWith(playerId);
		if (table == null) {
			viewer.send(Accounts.error("General", "Your buddy is not at a table."));
		} else {
			show(viewer, table, false);
		}
	}

	/** The table the viewer is at, or null. */
	Table tableOf(Table.Viewer viewer) {
		return watching.get(viewer);
	}

	void leave(Table.Viewer viewer) {
		Table table = watching.remove(viewer);
		if (table != null) {
			table.run(() -> table.leave(viewer));
		}
	}

	void disconnected(Table.Viewer viewer) {
		Table table = watching.remove(viewer);
		if (table != null) {
			table.run(() -> table.disconnected(viewer));
		}
	}

	void shutdown() {
		for (Table table : tables) {
			table.shutdown();
		}
	}

	private void show(Table.Viewer viewer, Table table, boolean play) {
		Table before = watching.put(viewer, table);
		if (before != null && before != table) {
			before.run(() -> before.leave(viewer));
		}
		table.run(() -> table.join(viewer, play));
	}

	private Table newTable(TourType type) {
		Table table = new Table("T" + nextId.getAndIncrement(), type, random, social);
		tables.add(table);
		return table;
	}
}
