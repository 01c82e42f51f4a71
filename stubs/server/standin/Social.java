/*
 * Part of the stand-in game server: buddies and mail, kept in memory. Its rules:
 * - BuddyAdd asks the other player; a bot says yes at once, a person finds the request in their
 *   list of requests (and at the table, when both sit at one, as a RequestDelivery).
 * - BuddyAccept makes both buddies, BuddyReject drops the request, BuddyRemove ends it for both;
 *   each is answered with the BuddyUpdate that moves the row between the lists.
 * - The list of buddies shows who is offline (1), online (2) or playing at a table (3); the
 *   requests come in a second list. Lists come in pages.
 * - Every new account gets a welcome mail; a mail turns read when opened; DeleteMailMessage
 *   removes it.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class Social {

	static final int LIST_BUDDIES = 1;
	static final int LIST_REQUESTS = 2;

	/** Someone who can be a buddy: an account or a bot. */
	static class Person {
		final String id;
		final String name;
		final String imageUrl;
		final String joinDate;

		Person(String id, String name, String imageUrl) {
			this.id = id;
			this.name = name;
			this.imageUrl = imageUrl;
			this.joinDate = today();
		}
	}

	static class Mail {
		final String id;
		final String sender;
		final String subject;
		final String body;
		final String date;
		volatile boolean read;

		Mail(String id, String sender, String subject, String body) {
			this.id = id;
			this.sender = sender;
			this.subject = subject;
			this.body = body;
			this.date = today();
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Where people sit, and whether an account is online. */
	interface Presence {
		Table tableOf(String playerId);

		boolean isOnline(String playerId);

		/** A bot: it has no account and takes every buddy request. */
		boolean isBot(String playerId);
	}

	private final Presence presence;
	private final Map<String, Person> people = new ConcurrentHashMap<String, Person>();
	private final Map<String, Set<String>> buddies = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, Set<String>> requests = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, List<Mail>> mail = new ConcurrentHashMap<String, List<Mail>>();
	private final AtomicInteger nextMail = new AtomicInteger(1);

	Social(Presence presence) {
		this.presence = presence;
	}

	void welcome(Accounts.Account account) {
		if (mail.containsKey(account.id)) {
			return;
		}
		known(account.id, account.name, account.imageUrl);
		mailbox(account.id).add(new Mail("m" + nextMail.getAndIncrement(), "The team", "Welcome",
				"Welcome to the table, " + account.name + "! Your first 10000 chips are waiting."));
	}

	/** Remembers the name and picture of someone seen at a table. */
	void known(String id, String name, String imageUrl) {
		people.putIfAbsent(id, new Person(id, name, imageUrl));
	}

	// ***** buddies *****

	/** 1 nothing to do (oneself or a buddy), 2 can be asked, 3 asked us: accept or reject. */
	int status(String me, String other) {
		if (me.equals(other) || set(buddies, me).contains(other)) {
			return 1;
		}
		return set(requests, me).contains(other) ? 3 : 2;
	}

	/** True when the request went to a person, who then has it to answer. */
	boolean add(String me, String other) {
		if (me.equals(other) || set(buddies, me).contains(other)) {
			return false;
		}
		if (presence.isBot(other)) {
			befriend(me, other);
			return false;
		}
		return set(requests, other).add(me);
	}

	Map<String, String> accept(String me, String other) {
		if (set(requests, me).remove(other)) {
			befriend(me, other);
			return update(other, LIST_REQUESTS, LIST_BUDDIES);
		}
		return update(other, LIST_REQUESTS, -1);
	}

	Map<String, String> reject(String me, String other) {
		set(requests, me).remove(other);
		return update(other, LIST_REQUESTS, -1);
	}

	Map<String, String> remove(String me, String other) {
		set(buddies, me).remove(other);
		set(buddies, other).remove(me);
		return update(other, LIST_BUDDIES, -1);
	}

	/** The lists of buddies and requests; with a list code, that list alone from startIndex. */
	Map<String, String> lists(String me, int listCode, int startIndex, int count) {
		Map<String, String> reply = StandInServer.message("Buddies");
		int n = 0;
		for (int list : new int[] { LIST_BUDDIES, LIST_REQUESTS }) {
			if (listCode < 0 || listCode == list) {
				List<String> ids = new ArrayList<String>(set(list == LIST_BUDDIES ? buddies : requests, me));
				int from = Math.max(0, startIndex);
				int to = count > 0 ? Math.min(ids.size(), from + count) : ids.size();
				String prefix = "Elements" + n++ + ".";
				reply.put(prefix + "Title", list == LIST_BUDDIES ? "Buddies" : "Requests");
				reply.put(prefix + "ListCode", Integer.toString(list));
				reply.put(prefix + "TotalCount", Integer.toString(ids.size()));
				reply.put(prefix + "StartIndex", Integer.toString(from));
				reply.put(prefix + "Status", Integer.toString(list));
				int k = 0;
				for (String id : ids.subList(Math.min(from, to), to)) {
					Person person = people.get(id);
					String row = prefix + "Buddies" + k++ + ".";
					reply.put(row + "Name", person.name);
					reply.put(row + "Id", person.id);
					reply.put(row + "JoinDate", person.joinDate);
					reply.put(row + "ImageUrl", person.imageUrl);
					reply.put(row + "Rank", "1");
					int online = onlineStatus(id);
					reply.put(row + "OnlineStatus", Integer.toString(online));
					if (online == 3) {
						reply.put(row + "GameType", "2");
					}
				}
				reply.put(prefix + "Buddies.~Count", Integer.toString(k));
			}
		}
		reply.put("Elements.~Count", Integer.toString(n));
		return reply;
	}

	private int onlineStatus(String id) {
		if (presence.tableOf(id) != null) {
			return 3;
		}
		return presence.isOnline(id) ? 2 : 1;
	}

	private void befriend(String a, String b) {
		set(buddies, a).add(b);
		set(buddies, b).add(a);
		set(requests, a).remove(b);
		set(requests, b).remove(a);
	}

	private Map<String, String> update(String buddyId, int from, int to) {
		Map<String, String> reply = StandInServer.message("BuddyUpdate");
		reply.put("BuddyId", buddyId);
		reply.put("FromList.~Count", "1");
		reply.put("FromList0", Integer.toString(from));
		reply.put("ToList.~Count", to > 0 ? "1" : "0");
		if (to > 0) {
			reply.put("ToList0", Integer.toString(to));
			reply.put("OnlineStatus", Integer.toString(onlineStatus(buddyId)));
		}
		return reply;
	}

	private static Set<String> set(Map<String, Set<String>> sets, String id) {
		return sets.computeIfAbsent(id, key -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	// ***** mail *****

	Map<String, String> headers(String me) {
		Map<String, String> reply = StandInServer.message("MailHeaders");
		List<Mail> box = mailbox(me);
		for (int i = 0; i < box.size(); i++) {
			putMail(reply, "Elements" + i + ".", box.get(i), false);
		}
		reply.put("Elements.~Count", Integer.toString(box.size()));
		return reply;
	}

	Map<String, String> open(String me, String messageId) {
		for (Mail letter : mailbox(me)) {
			if (letter.id.equals(messageId)) {
				letter.read = true;
				Map<String, String> reply = StandInServer.message("MailMessage");
				putMail(reply, "", letter, true);
				return reply;
			}
		}
		return Accounts.error("General", "This message was deleted.");
	}

	void delete(String me, String messageId) {
		mailbox(me).removeIf(letter -> letter.id.equals(messageId));
	}

	private static void putMail(Map<String, String> reply, String prefix, Mail letter, boolean body) {
		reply.put(prefix + "MessageId", letter.id);
		reply.put(prefix + "Sender", letter.sender);
		reply.put(prefix + "Subject", letter.subject);
		reply.put(prefix + "Date", letter.date);
		reply.put(prefix + "Status", letter.read ? "Readen" : "New");
		if (body) {
			reply.put(prefix + "Body", letter.body);
		}
	}

	private List<Mail> mailbox(String id) {
		return mail.computeIfAbsent(id, key -> new CopyOnWriteArrayList<Mail>());
	}
}
