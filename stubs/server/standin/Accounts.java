/*
 * Part of the stand-in game server: the accounts and sessions, kept in memory and made from what
 * the client sends. Its rules:
 * - Register by e-mail: a screen name or an e-mail in use already is refused with a Registration
 *   error naming the field (1 screen name, 3 e-mail); a new account starts with 10000 chips,
 *   rank 1 and avatar 1.
 * - Register with Facebook: the token's account, made on first use for the stand-in Facebook user.
 * - Login 0: e-mail and password. The screen name with the right password asks the client to
 *   change its login to an e-mail (ChangeLogin); anything else wrong is a Login error.
 * - Login 1: a Facebook token of a known account; an unknown token asks to associate it with an
 *   account (AssociateLogin).
 * - Login 2: e-mail and password of an account, which the Facebook token then joins.
 * - Login 3: the old login (screen name or e-mail) and password; the login becomes NewLoginName.
 * - PasswordRecovery: a known e-mail gets no answer (the mail counts as sent); an unknown one a
 *   General error.
 * - ChangeScreenName takes a name no other account has; ChangePassword any password.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class Accounts {

	static final int AVATARS = 6;
	private static final String FACEBOOK_NAME = "Facebook User";

	static class Account {
		final String id;
		volatile String name;
		volatile String email;
		volatile String password;
		volatile String gender;
		volatile String facebookToken;
		volatile String imageUrl = "a/1.png";
		volatile long balance = 10000;
		volatile int rank = 1;
		/** What the client last stored with SetClientData. */
		volatile String savedData;
		volatile boolean liked;
		volatile java.time.LocalDate lastDraw;

		Account(String id) {
			this.id = id;
		}
	}

	private final List<Account> accounts = new CopyOnWriteArrayList<Account>();
	private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	/** The account by its id, or null. */
	Account byId(String id) {
		for (Account account : accounts) {
			if (account.id.equals(id)) {
				return account;
			}
		}
		return null;
	}

	boolean isOnline(String id) {
		return sessions.containsValue(byId(id));
	}

	/** The account of a session id, or null. */
	Account session(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	void signOut(String sessionId) {
		if (sessionId != null) {
			sessions.remove(sessionId);
		}
	}

	Map<String, String> register(Map<String, String> request) {
		if ("1".equals(request.get("RegisterMethod"))) {
			String token = request.get("FacebookToken");
			Account account = byToken(token);
			if (account == null) {
				account = newAccount();
				account.name = freeName(FACEBOOK_NAME);
				account.facebookToken = token;
				accounts.add(account);
			}
			return loginInfo(account);
		}
		String name = request.get("ScreenName");
		String email = request.get("Email");
		if (byName(name) != null) {
			return registrationError("The screen name " + name + " is taken.", 1);
		}
		if (byEmail(email) != null) {
			return registrationError("An account with this e-mail exists already.", 3);
		}
		Account account = newAccount();
		account.name = name;
		account.email = email;
		account.password = request.get("Password");
		account.gender = request.get("Gender");
		accounts.add(account);
		return loginInfo(account);
	}

	Map<String, String> login(Map<String, String> request) {
		String method = request.get("LoginMethod");
		String loginName = request.get("LoginName");
		String password = request.get("Password");
		String token = request.get("FacebookToken");
		if ("1".equals(method)) {
			Account account = byToken(token);
			return account != null ? loginInfo(account)
					: error("AssociateLogin", "Log in with your e-mail once to connect Facebook to your account.");
		}
		if ("3".equals(method)) {
			Account account = byEmail(loginName);
			if (account == null) {
				account = byName(loginName);
			}
			if (account == null || account.password == null || !account.password.equals(password)) {
				return error("Login", "Wrong login or password.");
			}
			Account other = byEmail(request.get("NewLoginName"));
			if (other != null && other != account) {
				return error("General", "An account with this e-mail exists already.");
			}
			account.email = request.get("NewLoginName");
			return loginInfo(account);
		}
		Account account = byEmail(loginName);
		if (account != null && account.password.equals(password)) {
			if ("2".equals(method)) {
				account.facebookToken = token;
			}
			return loginInfo(account);
		}
		Account named = byName(loginName);
		if (named != null && named.password != null && named.password.equals(password)) {
			return error("ChangeLogin", "Please log in with your e-mail from now on.");
		}
		return error("Login", "Wrong e-mail or password.");
	}

	Map<String, String> passwordRecovery(Map<String, String> request) {
		return byEmail(request.get("Email")) != null ? null
				: error("General", "No account uses this e-mail.");
	}

	Map<String, String> accountInfo(Account account) {
		Map<String, String> reply = StandInServer.message("AccountInfo");
		putAccount(reply, "", account);
		return reply;
	}

	Map<String, String> avatars() {
		Map<String, String> reply = StandInServer.message("Avatars");
		reply.put("Elements.~Count", Integer.toString(AVATARS));
		for (int i = 0; i < AVATARS; i++) {
			reply.put("Elements" + i + ".Id", Integer.toString(i + 1));
			reply.put("Elements" + i + ".ImageUrl", "a/" + (i + 1) + ".png");
		}
		return reply;
	}

	Map<String, String> setAvatar(Account account, Map<String, String> request) {
		if ("1".equals(request.get("ImageType"))) {
			account.imageUrl = "a/facebook.png";
		} else {
			int avatar = Integer.parseInt(request.get("AvatarId"));
			if (avatar < 1 || avatar > AVATARS) {
				return error("General", "No such picture.");
			}
			account.imageUrl = "a/" + avatar + ".png";
		}
		return accountInfo(account);
	}

	/** A new screen name, unless another account has it. */
	Map<String, String> changeScreenName(Account account, String name) {
		Account other = byName(name);
		if (other != null && other != account) {
			return error("General", "The screen name " + name + " is taken.");
		}
		account.name = name;
		return accountInfo(account);
	}

	Map<String, String> changePassword(Account account, String password) {
		account.password = password;
		return accountInfo(account);
	}

	private Account newAccount() {
		return new Account("u" + nextId.getAndIncrement());
	}

	private String freeName(String name) {
		String free = name;
		for (int n = 2; byName(free) != null; n++) {
			free = name + " " + n;
		}
		return free;
	}

	private Map<String, String> loginInfo(Account account) {
		String sessionId = "S" + Long.toHexString(System.nanoTime()) + account.id;
		sessions.put(sessionId, account);
		Map<String, String> reply = StandInServer.message("LoginInfo");
		reply.put("SessionId", sessionId);
		reply.put("UtcServerTime", Long.toString(System.currentTimeMillis()));
		putAccount(reply, "Account.", account);
		if (account.savedData != null && !account.savedData.isEmpty()) {
			reply.put("SavedData", account.savedData);
		}
		return reply;
	}

	private static void putAccount(Map<String, String> reply, String prefix, Account account) {
		reply.put(prefix + "AccountId", account.id);
		reply.put(prefix + "Name", account.name);
		reply.put(prefix + "ImageUrl", account.imageUrl);
		reply.put(prefix + "Balance", Long.toString(account.balance));
		reply.put(prefix + "Rank", Integer.toString(account.rank));
		reply.put(prefix + "NewMessages", "0");
		reply.put(prefix + "RegistrationProccess", Chips.progress(account));
	}

	private static Map<String, String> registrationError(String message, int field) {
		Map<String, String> reply = error("Registration", message);
		reply.put("InvalidFields.~Count", "1");
		reply.put("InvalidFields0", Integer.toString(field));
		return reply;
	}

	static Map<String, String> error(String code, String message) {
		Map<String, String> reply = StandInServer.message("ServerError");
		reply.put("~Code", code);
		reply.put("Message", message);
		reply.put("Buttons.~Count", "0");
		return reply;
	}

	private Account byEmail(String email) {
		for (Account account : accounts) {
			if (email != null && email.equalsIgnoreCase(account.email)) {
				return account;
			}
		}
		return null;
	}

	private Account byName(String name) {
		for (Account account : accounts) {
			if (name != null && name.equalsIgnoreCase(account.name)) {
				return account;
			}
		}
		return null;
	}

	private Account byToken(String token) {
		for (Account account : accounts) {
			if (token != null && token.equals(account.facebookToken)) {
				return account;
			}
		}
		return null;
	}
}
