/*
 * Part of the stand-in game server: the ways to chips. Its rules:
 * - Two payment methods: PayPal (code 1, paid inside the app) and a card (code 2, paid on a web
 *   page). Each offers three amounts. The stand-in takes no money: the pages of its HTTP side
 *   only say so, and PayPal's answer never reaches it.
 * - Three tasks give 500 chips each, once: connecting Facebook (AddFacebook), liking the game's
 *   page (CheckFacebookLike) and validating the e-mail. EmailValidation sends the mail; the
 *   validation itself would come from the mail's link, outside the stand-in.
 * - The lottery draws once a day per account: a prize from 100 to 1000 chips; a second draw the
 *   same day wins nothing.
 */
package standin;

import java.time.LocalDate;
import java.util.Map;
import java.util.Random;

class Chips {

	static final long TASK_BONUS = 500;
	private static final long[][] OFFERS = { { 1000, 1 }, { 5000, 4 }, { 12000, 8 } };

	private final Random random;
	private final String baseUrl;

	Chips(Random random, String baseUrl) {
		this.random = random;
		this.baseUrl = baseUrl;
	}

	Map<String, String> methods() {
		Map<String, String> reply = StandInServer.message("PaymentMethods");
		reply.put("Elements.~Count", "2");
		reply.put("Elements0.Name", "PayPal");
		reply.put("Elements0.Code", "1");
		reply.put("Elements0.IconUrl", "p/1.png");
		reply.put("Elements0.InAppActive", "True");
		reply.put("Elements1.Name", "Credit card");
		reply.put("Elements1.Code", "2");
		reply.put("Elements1.IconUrl", "p/2.png");
		return reply;
	}

	Map<String, String> options(Accounts.Account account, int method) {
		Map<String, String> reply = StandInServer.message("PaymentOptions");
		for (int i = 0; i < OFFERS.length; i++) {
			String prefix = "Elements" + i + ".";
			long chips = OFFERS[i][0];
			reply.put(prefix + "Code", Integer.toString(method));
			reply.put(prefix + "Text", chips + " chips for $" + OFFERS[i][1]);
			reply.put(prefix + "URI", baseUrl + "pay?chips=" + chips);
			if (i > 0) {
				reply.put(prefix + "Bonus", "+" + (i * 10) + "%");
			}
			if (method == 1) {
				reply.put(prefix + "Amount", Long.toString(OFFERS[i][1]));
				reply.put(prefix + "Recipient", "payments@example.com");
				reply.put(prefix + "MerchantName", "Texas Hold'em");
				reply.put(prefix + "Description", chips + " chips");
				reply.put(prefix + "Custom", account.id + "-" + chips);
			}
		}
		reply.put("Elements.~Count", Integer.toString(OFFERS.length));
		reply.put("Elements.Title", method == 1 ? "PayPal" : "Credit card");
		return reply;
	}

	Map<String, String> tasks(Accounts.Account account) {
		Map<String, String> reply = StandInServer.message("ProcessOptions");
		putTask(reply, 0, 1, "Connect with Facebook", account.facebookToken != null, null);
		putTask(reply, 1, 2, "Validate your e-mail", false, null);
		putTask(reply, 2, 3, "Like our page", account.liked, "http://www.example.com/texas-holdem");
		reply.put("Elements.~Count", "3");
		reply.put("Elements.Title", "Complete your registration");
		return reply;
	}

	Map<String, String> connectFacebook(Accounts.Account account, String token) {
		if (account.facebookToken == null) {
			account.facebookToken = token;
			account.balance += TASK_BONUS;
		}
		return tasks(account);
	}

	Map<String, String> like(Accounts.Account account) {
		if (!account.liked) {
			account.liked = true;
			account.balance += TASK_BONUS;
		}
		return tasks(account);
	}

	Map<String, String> draw(Accounts.Account account) {
		int amount = 0;
		if (!LocalDate.now().equals(account.lastDraw)) {
			account.lastDraw = LocalDate.now();
			amount = 100 + random.nextInt(901);
			account.balance += amount;
		}
		Map<String, String> reply = StandInServer.message("LotteryDraw");
		reply.put("Amount", Integer.toString(amount));
		return reply;
	}

	/** "n/3": how many of the tasks the account has done. */
	static String progress(Accounts.Account account) {
		return ((account.facebookToken != null ? 1 : 0) + (account.liked ? 1 : 0)) + "/3";
	}

	private static void putTask(Map<String, String> reply, int i, int process, String text, boolean done, String param) {
		String prefix = "Elements" + i + ".";
		reply.put(prefix + "Process", Integer.toString(process));
		reply.put(prefix + "Text", text);
		reply.put(prefix + "Status", done ? "1" : "0");
		reply.put(prefix + "Bonus", "+" + TASK_BONUS);
		if (param != null) {
			reply.put(prefix + "Param", param);
		}
	}
}
