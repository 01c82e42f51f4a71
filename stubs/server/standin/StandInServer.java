/*
 * Stand-in game server (plain JDK): a small server that speaks the client's wire protocol on this
 * machine, so that the client's jobs run without the real game server. Messages are
 * key=value|key=value texts ended by one NUL byte, read and written with the nortezo library's
 * StringProtocol, as the client does.
 *
 * What it does, from what the client sends:
 * - greets every connection with ServerId and answers each Ping with Pong;
 * - GetGameSettings: GameSettings (MessageTimeOut, BaseDownloadUrl and LoggerUrl on its HTTP
 *   side), then the translation table, when one is set, as LanguageTranslation;
 * - GetList VirtualGoods: the goods list, whose images its HTTP side serves as placeholder PNGs;
 * - accounts and sessions (Register, Login, PasswordRecovery, GetAccountInfo, Avatars,
 *   SetPlayerAvatar, ChangeScreenName, ChangePassword, SignOut): see Accounts for their rules. A request that needs a session and
 *   comes without a known one gets a ReLogin error;
 * - the tournament lobby (TourTypes, TourTables, FindTourSeat, WatchTour, ReJoinTour, GetTable)
 *   and the tables (BuyIn, StandUp, Fold, Check, Call, Bet, Say, GetPlayerInfo, LeaveTable,
 *   SendGoods): see Tournaments and Table. A gift costs its price from the sender's chips.
 *   SetClientData is kept and comes back as SavedData at the next login;
 * - buddies and mail: see Social;
 * - ServerNotify is answered with a ServerNotify; the first one of a kind on a connection asks
 *   the client for one more (ServerNotify.~Count=1), to confirm it;
 * - payments, tasks and the lottery: see Chips;
 * - popups its operator sends (sendPopup), to everyone logged in;
 * - on its HTTP side: the images, the payment pages (/pay) and the error reports the clients post
 *   (/log), which it prints and keeps.
 * Every message a client sends is kept in order, for a test to read.
 *
 * Run alone: java -cp target/classes:target/test-classes standin.StandInServer [port] [httpPort] (defaults 8470 and 8471).
 */
package standin;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.ProtocolException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandInServer {

	public static final int DEFAULT_PORT = 8470;
	public static final int DEFAULT_HTTP_PORT = 8471;

	/** The goods on sale: id, category, name, price. */
	private static final Object[][] GOODS = {
		{ 1, 0, "Rose", 10 }, { 2, 0, "Cake", 25 }, { 3, 1, "Drink", 50 }, { 4, 1, "Cigar", 100 },
	};
	private static final String[] GOODS_CATEGORIES = { "Gifts", "Drinks" };

	private final ServerSocket serverSocket;
	private final HttpServer httpServer;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final Accounts accounts = new Accounts();
	private final Social social;
	private final Tournaments tournaments;
	private final Chips chips;
	private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private volatile Map<String, String> translation;
	private volatile boolean running = true;

	/** Port 0 takes a free port. */
	public StandInServer(int port, int httpPort) throws IOException {
		this(port, httpPort, new Random());
	}

	/** The cards are shuffled by this random source. */
	public StandInServer(int port, int httpPort, Random random) throws IOException {
		social = new Social(new Social.Presence() {
			@Override
			public Table tableOf(String playerId) {
				return tournaments.tableWith(playerId);
			}

			@Override
			public boolean isOnline(String playerId) {
				return accounts.isOnline(playerId);
			}

			@Override
			public boolean isBot(String playerId) {
				return accounts.byId(playerId) == null;
			}
		});
		tournaments = new Tournaments(random, social);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		serverSocket = new ServerSocket(port, 50, loopback);
		httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		httpServer.createContext("/g/", this::serveImage);
		httpServer.createContext("/a/", this::serveImage);
		httpServer.createContext("/p/", this::serveImage);
		httpServer.createContext("/log", this::receiveReport);
		httpServer.createContext("/pay", exchange -> serveText(exchange, "Payments are not taken by the stand-in server."));
		chips = new Chips(random, getBaseUrl());
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT);
		server.start();
		System.out.println("stand-in server on port " + server.getPort() + ", http " + server.getHttpPort());
	}

	public StandInServer start() {
		httpServer.start();
		Thread acceptor = new Thread("stand-in accept") {
			@Override
			public void run() {
				while (running) {
					try {
						Client client = new Client(serverSocket.accept());
						clients.add(client);
						client.start();
					} catch (IOException e) {
						if (running) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		dropConnections();
		httpServer.stop(0);
		tournaments.shutdown();
	}

	/** Drops every client connection, as a network failure would. */
	public void dropConnections() {
		for (Client client : clients) {
			client.close();
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return httpServer.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getHttpPort() + "/";
	}

	/** Sets the translation table sent after the game settings; null sends none. */
	public void setTranslation(Map<String, String> table) {
		translation = table;
	}

	/** Every message the clients sent, oldest first. */
	public List<Map<String, String>> getReceived() {
		synchronized (received) {
			return new ArrayList<Map<String, String>>(received);
		}
	}

	/** The messages of one ~Type the clients sent, oldest first. */
	public List<Map<String, String>> getReceived(String type) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> message : getReceived()) {
			if (type.equals(message.get("~Type"))) {
				list.add(message);
			}
		}
		return list;
	}

	private void handle(Client client, Map<String, String> request) {
		received.add(request);
		String type = request.get("~Type");
		String list = request.get("~Name");
		if ("Ping".equals(type)) {
			client.send(message("Pong"));
		} else if ("GetGameSettings".equals(type)) {
			client.send(gameSettings());
			Map<String, String> table = translation;
			if (table != null) {
				Map<String, String> reply = message("LanguageTranslation");
				reply.putAll(table);
				reply.put("Version", "2.0");
				client.send(reply);
			}
		} else if ("GetList".equals(type) && "VirtualGoods".equals(list)) {
			client.send(virtualGoods());
		} else if ("Login".equals(type)) {
			Map<String, String> reply = accounts.login(request);
			client.account = accounts.session(reply.get("SessionId"));
			client.send(reply);
		} else if ("Register".equals(type)) {
			Map<String, String> reply = accounts.register(request);
			client.account = accounts.session(reply.get("SessionId"));
			if (client.account != null) {
				social.welcome(client.account);
			}
			client.send(reply);
		} else if ("PasswordRecovery".equals(type)) {
			client.send(accounts.passwordRecovery(request));
		} else if ("SignOut".equals(type)) {
			accounts.signOut(request.get("SessionId"));
		} else {
			Accounts.Account account = accounts.session(request.get("SessionId"));
			if (account == null) {
				client.send(Accounts.error("ReLogin", "Your session has ended."));
			} else if ("GetAccountInfo".equals(type)) {
				client.send(accounts.accountInfo(account));
			} else if ("SetPlayerAvatar".equals(type)) {
				client.send(accounts.setAvatar(account, request));
			} else if ("ChangeScreenName".equals(type)) {
				client.send(accounts.changeScreenName(account, request.get("ScreenName")));
			} else if ("ChangePassword".equals(type)) {
				client.send(accounts.changePassword(account, request.get("Password")));
			} else if ("GetList".equals(type) && "Avatars".equals(list)) {
				client.send(accounts.avatars());
			} else {
				client.account = account;
				play(client, account, type, request);
			}
		}
	}

	/** The lobby and table requests of a client with a session. */
	private void play(Client client, Accounts.Account account, String type, Map<String, String> request) {
		Table table = tournaments.tableOf(client);
		if ("GetList".equals(type) && "TourTypes".equals(request.get("~Name"))) {
			client.send(tournaments.tourTypes());
		} else if ("GetList".equals(type) && "TourTables".equals(request.get("~Name"))) {
			client.send(tournaments.tourTables(Integer.parseInt(request.get("ListCode"))));
		} else if ("FindTourSeat".equals(type)) {
			tournaments.findSeat(client, Integer.parseInt(request.get("TableCategory")));
		} else if ("WatchTour".equals(type)) {
			tournaments.watch(client, Integer.parseInt(request.get("Category")));
		} else if ("ReJoinTour".equals(type)) {
			tournaments.rejoin(client);
		} else if ("GetTable".equals(type)) {
			tournaments.getTable(client, request.get("TableId"));
		} else if ("LeaveTable".equals(type)) {
			tournaments.leave(client);
		} else if ("SetClientData".equals(type)) {
			account.savedData = request.get("Data");
		} else if ("GetList".equals(type) && "PaymentMethods".equals(request.get("~Name"))) {
			client.send(chips.methods());
		} else if ("GetList".equals(type) && "PaymentOptions".equals(request.get("~Name"))) {
			client.send(chips.options(account, Integer.parseInt(request.get("ListCode"))));
		} else if ("GetList".equals(type) && "ProcessOptions".equals(request.get("~Name"))) {
			client.send(chips.tasks(account));
		} else if ("AddFacebook".equals(type)) {
			client.send(chips.connectFacebook(account, request.get("FacebookToken")));
		} else if ("CheckFacebookLike".equals(type)) {
			client.send(chips.like(account));
		} else if ("EmailValidation".equals(type)) {
			client.send(message("EmailSent"));
		} else if ("GetLotteryDraw".equals(type)) {
			client.send(chips.draw(account));
		} else if (!social(client, account, table, type, request) && table != null) {
			if ("BuyIn".equals(type)) {
				int seat = Integer.parseInt(request.get("SeatId"));
				long amount = Long.parseLong(request.get("Amount"));
				table.run(() -> table.buyIn(client, seat, amount));
			} else if ("StandUp".equals(type)) {
				table.run(() -> table.standUp(client));
			} else if ("Fold".equals(type) || "Check".equals(type) || "Call".equals(type) || "Bet".equals(type)) {
				long amount = request.containsKey("Amount") ? Long.parseLong(request.get("Amount")) : 0;
				table.run(() -> table.act(client, type, amount));
			} else if ("Say".equals(type)) {
				table.run(() -> table.say(client, request.get("Message")));
			} else if ("GetPlayerInfo".equals(type)) {
				table.run(() -> client.send(table.playerInfo(client, request.get("PlayerId"))));
			} else if ("SendGoods".equals(type)) {
				int goods = Integer.parseInt(request.get("GoodsId"));
				if (goods < 1 || goods > GOODS.length || account.balance < (Integer) GOODS[goods - 1][3]) {
					client.send(Accounts.error("General", "You do not have the chips for this gift."));
				} else {
					account.balance -= (Integer) GOODS[goods - 1][3];
					table.run(() -> table.sendGoods(client, "g/" + goods + ".png", request.get("ToOnePlayer")));
				}
			}
		}
	}

	/** Buddies, mail and notifies; false when the request is none of these. */
	private boolean social(Client client, Accounts.Account account, Table table, String type,
			Map<String, String> request) {
		String buddy = request.get("BuddyId");
		if ("BuddyAdd".equals(type)) {
			if (social.add(account.id, buddy) && table != null) {
				table.run(() -> table.requestDelivery(client, buddy));
			}
		} else if ("BuddyAccept".equals(type)) {
			client.send(social.accept(account.id, buddy));
		} else if ("BuddyReject".equals(type)) {
			client.send(social.reject(account.id, buddy));
		} else if ("BuddyRemove".equals(type)) {
			client.send(social.remove(account.id, buddy));
		} else if ("BuddyJoin".equals(type)) {
			tournaments.join(client, buddy);
		} else if ("GetList".equals(type) && "Buddies".equals(request.get("~Name"))) {
			client.send(social.lists(account.id, number(request, "ListCode"), number(request, "StartIndex"),
					number(request, "Count")));
		} else if ("GetList".equals(type) && "MailHeaders".equals(request.get("~Name"))) {
			client.send(social.headers(account.id));
		} else if ("GetMailMessage".equals(type)) {
			client.send(social.open(account.id, request.get("MessageId")));
		} else if ("DeleteMailMessage".equals(type)) {
			social.delete(account.id, request.get("MessageId"));
		} else if ("ServerNotify".equals(type)) {
			// the first notify of a kind on a connection is confirmed by one more
			Map<String, String> reply = message("ServerNotify");
			reply.put("Message", request.get("Message"));
			if (client.notified.add(request.get("Message"))) {
				reply.put("ServerNotify.~Count", "1");
			}
			client.send(reply);
		} else {
			return false;
		}
		return true;
	}

	private static int number(Map<String, String> request, String key) {
		return request.containsKey(key) ? Integer.parseInt(request.get(key)) : -1;
	}

	/**
	 * Shows a popup to everyone logged in, as the server's operator would. Each button is
	 * {Action, Text, Param1}: Close, Link (a URL), Screen (a screen number), Exit, Notify (the
	 * message to send back).
	 */
	public void sendPopup(String title, String text, String[]... buttons) {
		Map<String, String> popup = message("ServerPopup");
		popup.put("Title", title);
		popup.put("Text", text);
		popup.put("Buttons.~Count", Integer.toString(buttons.length));
		for (int i = 0; i < buttons.length; i++) {
			popup.put("Buttons" + i + ".Action", buttons[i][0]);
			popup.put("Buttons" + i + ".Text", buttons[i][1]);
			if (buttons[i].length > 2) {
				popup.put("Buttons" + i + ".Param1", buttons[i][2]);
			}
		}
		for (Client client : clients) {
			if (client.account != null) {
				client.send(popup);
			}
		}
	}

	private Map<String, String> gameSettings() {
		Map<String, String> reply = message("GameSettings");
		reply.put("BaseDownloadUrl", getBaseUrl());
		reply.put("TranslationVersion", "1.0");
		reply.put("GoodsVersion", "1.0");
		reply.put("LoggerUrl", getBaseUrl() + "log");
		reply.put("MessageTimeOut", "30000");
		reply.put("TournamentsActive", "True");
		return reply;
	}

	private Map<String, String> virtualGoods() {
		Map<String, String> reply = message("VirtualGoods");
		reply.put("Elements.~Count", Integer.toString(GOODS_CATEGORIES.length));
		for (int c = 0; c < GOODS_CATEGORIES.length; c++) {
			String category = "Elements" + c + ".";
			int count = 0;
			for (Object[] goods : GOODS) {
				if ((Integer) goods[1] == c) {
					String prefix = category + "Goods" + count++ + ".";
					reply.put(prefix + "Id", goods[0].toString());
					reply.put(prefix + "Name", goods[2].toString());
					reply.put(prefix + "Price", goods[3].toString());
					reply.put(prefix + "SmallImageUrl", "g/" + goods[0] + ".png");
					reply.put(prefix + "BigImageUrl", "g/" + goods[0] + ".png");
				}
			}
			reply.put(category + "Title", GOODS_CATEGORIES[c]);
			reply.put(category + "ListCode", Integer.toString(c + 1));
			reply.put(category + "TotalCount", Integer.toString(count));
			reply.put(category + "StartIndex", "0");
			reply.put(category + "Goods.~Count", Integer.toString(count));
		}
		return reply;
	}

	/**
	 * A goods image (g/<id>.png), an avatar (a/<id>.png, a/facebook.png) or a payment method's
	 * icon (p/<id>.png): a plain square in a colour of its own.
	 */
	private void serveImage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
		boolean goods = path.startsWith("/g/");
		boolean avatar = path.startsWith("/a/");
		int id;
		try {
			id = "facebook".equals(name) && avatar ? 0 : Integer.parseInt(name);
		} catch (NumberFormatException e) {
			id = -1;
		}
		if (id < (avatar ? 0 : 1) || id > (goods ? GOODS.length : avatar ? Accounts.AVATARS : 2)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		int color = 0xFF000000 | ((goods ? 0x3F51B5 : 0xB5513F) * (id + 1) * 2654435 & 0xFFFFFF);
		for (int y = 4; y < 44; y++) {
			for (int x = 4; x < 44; x++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	/** An error report the client posts: its form fields are kept and printed. */
	private void receiveReport(HttpExchange exchange) throws IOException {
		Map<String, String> report = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			int equal = field.indexOf('=');
			if (equal > 0) {
				report.put(URLDecoder.decode(field.substring(0, equal), "UTF-8"),
						URLDecoder.decode(field.substring(equal + 1), "UTF-8"));
			}
		}
		reports.add(report);
		System.out.println("error report: " + report.get("Data"));
		serveText(exchange, "OK");
	}

	/** The error reports the clients posted, oldest first. */
	public List<Map<String, String>> getReports() {
		synchronized (reports) {
			return new ArrayList<Map<String, String>>(reports);
		}
	}

	private static void serveText(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Sends a message as it stands to everyone logged in, as a faulty server would. */
	public void sendRaw(String text) {
		for (Client client : clients) {
			if (client.account != null) {
				client.sendText(text);
			}
		}
	}

	static Map<String, String> message(String type) {
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("~Type", type);
		return message;
	}

	/** A message in the wire form, written by the client library's own protocol class. */
	static String encode(Map<String, String> message) {
		StringProtocol text = new StringProtocol();
		text.putAll(message);
		return text.toString();
	}

	/** One client connection, read on a thread of its own. */
	private class Client extends Thread implements Table.Viewer {
		private final Socket socket;
		volatile Accounts.Account account;
		final Set<String> notified = ConcurrentHashMap.newKeySet();

		Client(Socket socket) {
			super("stand-in client " + socket.getPort());
			this.socket = socket;
			setDaemon(true);
		}

		@Override
		public void run() {
			Map<String, String> greeting = message("ServerId");
			greeting.put("TavorServerId", "stand-in");
			send(greeting);
			try (InputStream in = socket.getInputStream()) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) >= 0) {
					if (b != 0) {
						text.write(b);
					} else if (text.size() > 0) {
						try {
							handle(this, StringProtocol.parse(new String(text.toByteArray(), StandardCharsets.UTF_8)));
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						text.reset();
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				clients.remove(this);
				tournaments.disconnected(this);
				close();
			}
		}

		@Override
		public Accounts.Account account() {
			return account;
		}

		/** Sends a message; null sends nothing. */
		@Override
		public void send(Map<String, String> message) {
			if (message != null) {
				sendText(encode(message));
			}
		}

		synchronized void sendText(String text) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((text + "\0").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}
}
