package j2ab.android.rpcapp.texasholdem.application.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.infra.utils.ResourceManager;
import com.nortezo.infra.utils.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.AppDriver;
import j2ab.android.rpcapp.texasholdem.application.screens.CategoryListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.TableListActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TableJobsTest {

	private StandInServer server;
	private AppDriver driver;
	private GameActivity game;
	private RPCGameView.GameThread table;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0, 0, new Random(7)).start();
	}

	@After
	public void stop() {
		if (driver != null) {
			driver.close();
		}
		server.stop();
	}

	@Test
	public void theMainMenuShowsTheAccountPhotoAndOpensPlay() {
		driver = AppDriver.loggedIn(server, "Alice");
		MainMenuActivity menu = (MainMenuActivity) driver.current();
		driver.pumpFor(500);
		ImageView photo = (ImageView) menu.findViewById(R.id.PlayerImage);
		assertNotNull(ResourceManager.instance.getSetCachedImage("Profile Image", null));
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap()
				== ResourceManager.instance.getSetCachedImage("Profile Image", null));

		driver.clickRow(0);
		CategoryListActivity types = driver.waitFor(CategoryListActivity.class, 5000);
		driver.pumpFor(500);
		assertEquals(Arrays.asList("Sit and Go", "Turbo"), AppDriver.visibleTexts(types.getListView()));
	}

	@Test
	public void joinATournamentTableFromTheListsAndBuyIn() {
		TableListActivity tables = openTournamentTables();
		assertEquals(Arrays.asList("100", "10/20", "400", "Buy in 100", "500", "25/50", "2K", "Buy in 500"),
				AppDriver.visibleTexts(tables.getListView()));
		openTable(0);
		assertTrue(table.rpcScrollBar.isVisible());
		assertEquals(1, table.rpcScrollBar.getScrollAction());

		tapSlider(true);
		RPCPlayer me = awaitSeated();
		assertEquals(500, me.getPlayerData().balance);
		assertEquals("100", last("BuyIn").get("Amount"));
		awaitMyCards(me);
	}

	@Test
	public void cancellingTheBuyInStandsUp() {
		openTournamentTables();
		openTable(0);
		assertTrue(table.getMyPlayerOnTable(true) != null);
		tapSlider(false);
		assertFalse(table.rpcScrollBar.isVisible());
		await(() -> table.getMyPlayerOnTable(true) == null, 5000);
		assertEquals(1, server.getReceived("StandUp").size());
		assertEquals(0, server.getReceived("BuyIn").size());
	}

	@Test
	public void playAHandWithTheBetPanelAndTheSlider() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		RPCPlayer me = awaitSeated();

		awaitMyTurn();
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.your_turn1));
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
		int before = server.getReceived().size();
		tapPanel(3);
		await(() -> server.getReceived().size() > before, 5000);
		String first = server.getReceived().get(before).get("~Type");
		assertTrue(first, first.equals("Call") || first.equals("Check"));

		awaitMyTurn();
		tapPanel(4);
		assertTrue(table.rpcScrollBar.isVisible());
		dragSliderToEnd();
		tapSlider(true);
		await(() -> !server.getReceived("Bet").isEmpty(), 5000);
		// all in: the 500 chips less the 20 that went in before the flop
		assertEquals("480", last("Bet").get("Amount"));

		// every bot calls the all-in: the hand is shown down and the chips stay the same in all
		await(() -> table.endGameData != null, 20000);
		long chips = 0;
		for (RPCPlayer player : table.rpcPlayers) {
			chips += player.isExist() ? player.getPlayerData().balance : 0;
		}
		for (RPCPot pot : table.rpcPots) {
			chips += pot.getPotAmount();
		}
		assertEquals(5 * 500, chips);
	}

	@Test
	public void anArmedCheckOrFoldActsOnTheTurn() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		awaitSeated();
		await(() -> table.rpcBetCommands.getPanelMode() == 1 && !table.rpcBetCommands.isOnRunToPoint()
				&& table.rpcBetCommands.rect.top < table.getFullCanvasHeight(), 30000);
		tapPanel(0);

		await(() -> !server.getReceived("Fold").isEmpty() || !server.getReceived("Check").isEmpty(), 15000);
	}

	@Test
	public void chatAtTheTableAndLookAtAPlayer() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		awaitSeated();
		driver.click(R.id.ChatMessagesLayout);
		assertEquals(View.VISIBLE, game.findViewById(R.id.ChatLayout).getVisibility());
		AppDriver.type(game, R.id.ChatEditText, "good luck");
		driver.click(R.id.ChatOkButton);
		assertEquals("good luck", last("Say").get("Message"));
		ListView chat = (ListView) game.findViewById(R.id.ChatMessagesList);
		await(() -> AppDriver.visibleTexts(chat).contains("good luck"), 10000);
		List<String> line = AppDriver.visibleTexts(chat);
		assertEquals("Alice:", line.get(line.indexOf("good luck") - 1));

		com.nortezo.infra.ui.geom.Rectangle seat = table.rpcPlayers[1].rect;
		tap(seat.left + seat.width / 2, seat.top + seat.height / 2);
		View info = game.findViewById(R.id.PlayerInfo);
		await(() -> info.getVisibility() == View.VISIBLE, 10000);
		assertEquals("b2", last("GetPlayerInfo").get("PlayerId"));
		assertEquals("Bot Ben", ((TextView) info.findViewById(R.id.PlayerName)).getText().toString());
		driver.click(R.id.CloseInfoBtn);
		await(() -> info.getVisibility() != View.VISIBLE, 5000);
	}

	@Test
	public void backLeavesTheTableForTheList() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		awaitSeated();
		driver.pressBack();
		driver.waitFor(TableListActivity.class, 5000);
		assertEquals(1, server.getReceived("LeaveTable").size());
	}

	@Test
	public void winningTheTournamentOffersToPlayAgain() throws Exception {
		useDeck(1);
		goAllInAtTheFirstTurn();
		TourPopupDialog popup = awaitTourPopup();
		assertEquals(Arrays.asList("Sit and Go", "Alice won the tournament.", "1st place", "Buy in 100", "Back"),
				AppDriver.visibleTexts(popup.getWindow().getDecorView()));

		popup.findViewById(R.id.ButtonLeft).performClick();
		await(() -> !server.getReceived("ReJoinTour").isEmpty() && table.rpcScrollBar.isVisible(), 10000);
		assertEquals(1, table.rpcScrollBar.getScrollAction());
	}

	@Test
	public void bustingOutOffersToWatchOrLeave() throws Exception {
		useDeck(67);
		goAllInAtTheFirstTurn();
		TourPopupDialog popup = awaitTourPopup();
		assertEquals(Arrays.asList("Sit and Go", "You are out of the tournament.", "3rd place", "Watch", "Back"),
				AppDriver.visibleTexts(popup.getWindow().getDecorView()));

		popup.findViewById(R.id.ButtonLeft).performClick();
		driver.pump();
		assertFalse(popup.isShowing());
		assertTrue(driver.current() instanceof GameActivity);
		driver.pressBack();
		driver.waitFor(TableListActivity.class, 5000);
	}

	@Test
	public void watchATournament() {
		openTournamentTables();
		driver.click(R.id.BtnFindASit);
		game = driver.waitFor(GameActivity.class, 10000);
		table = game.getGameThread();
		await(() -> table.tableData != null && table.getNumOfPlayersOnTable() == 5 && table.rpcPlayers[0].isInGame(), 15000);
		assertEquals("1", last("WatchTour").get("Category"));
		assertEquals(null, table.getMyPlayerOnTable(true));
		assertFalse(table.rpcScrollBar.isVisible());
	}

	@Test
	public void anInterruptedGameResumesAtTheNextStart() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		awaitSeated();
		String tableId = table.tableData.id;
		driver.close();

		driver = AppDriver.launch(server);
		game = driver.waitFor(GameActivity.class, 30000);
		table = game.getGameThread();
		await(() -> table.tableData != null && table.getMyPlayerOnTable(true) != null, 10000);
		assertEquals(tableId, table.tableData.id);
		assertEquals(tableId, last("GetTable").get("TableId"));
	}

	@Test
	public void aDroppedConnectionReconnectsAndShowsTheTableAgain() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		awaitSeated();
		server.dropConnections();

		driver.waitForPopup("Reconnect", 15000);
		driver.clickPopup("Reconnect");
		await(() -> !server.getReceived("GetTable").isEmpty(), 20000);
		awaitSeated();
		assertEquals("2", last("Login").get("LoginCode"));
	}

	private void useDeck(long seed) throws Exception {
		server.stop();
		server = new StandInServer(0, 0, new Random(seed)).start();
	}

	private void goAllInAtTheFirstTurn() {
		openTournamentTables();
		openTable(0);
		tapSlider(true);
		awaitSeated();
		awaitMyTurn();
		tapPanel(4);
		dragSliderToEnd();
		tapSlider(true);
		assertEquals("500", last("Bet").get("Amount"));
	}

	private TourPopupDialog awaitTourPopup() {
		await(() -> ShadowDialog.getLatestDialog() instanceof TourPopupDialog && ShadowDialog.getLatestDialog().isShowing(), 30000);
		return (TourPopupDialog) ShadowDialog.getLatestDialog();
	}

	/** The sound pool of the table's sounds. */
	private SoundPool pool() {
		try {
			Field field = SoundManager.class.getDeclaredField("playerPool");
			field.setAccessible(true);
			return (SoundPool) field.get(table.soundManager);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void awaitMyTurn() {
		await(() -> table.rpcBetCommands.getPanelMode() == 0 && !table.rpcBetCommands.isOnRunToPoint()
				&& table.rpcBetCommands.rect.top < table.getFullCanvasHeight(), 30000);
	}

	/** Taps a slot of the bet panel: 0 timer, 1 fold, 2 the stub, 3 check or call, 4 bet or raise. */
	private void tapPanel(int slot) {
		int[] widths = { width(R.drawable.btn_left), width(R.drawable.btn_center_left), 0,
				width(R.drawable.btn_center_right), width(R.drawable.btn_right) };
		widths[2] = table.getFullCanvasWidth() - widths[0] - widths[1] - widths[3] - widths[4];
		int x = table.rpcBetCommands.rect.left;
		for (int i = 0; i < slot; i++) {
			x += widths[i];
		}
		tap(x + widths[slot] / 2, table.rpcBetCommands.rect.top + table.rpcBetCommands.rect.height / 2);
	}

	/** Drags the slider's knob to the right end of its track. */
	private void dragSliderToEnd() {
		Resources res = game.getResources();
		com.nortezo.infra.ui.geom.Rectangle bar = table.rpcScrollBar.rect;
		int y = bar.top + res.getInteger(R.attr.KNOB_TOP) + height(R.drawable.slider) / 2;
		int x = bar.left + bar.width - res.getInteger(R.attr.KNOB_X_OFFSET) - 1;
		View screen = game.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 20, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		driver.pump();
	}

	private int width(int drawable) {
		return bounds(drawable).outWidth;
	}

	private int height(int drawable) {
		return bounds(drawable).outHeight;
	}

	private BitmapFactory.Options bounds(int drawable) {
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(game.getResources(), drawable, size);
		return size;
	}

	private TableListActivity openTournamentTables() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow(0);
		driver.waitFor(CategoryListActivity.class, 5000);
		driver.pumpFor(500);
		driver.clickRow(0);
		TableListActivity tables = driver.waitFor(TableListActivity.class, 5000);
		driver.pumpFor(500);
		return tables;
	}

	private void openTable(int row) {
		driver.clickRow(row);
		game = driver.waitFor(GameActivity.class, 10000);
		table = game.getGameThread();
		await(() -> table.rpcScrollBar.isVisible() || table.tableData != null && table.getNumOfPlayersOnTable() > 0, 10000);
		driver.pumpFor(300);
	}

	/** Waits until the own player sits with chips. */
	private RPCPlayer awaitSeated() {
		await(() -> table.getMyPlayerOnTable(true) != null && table.getMyPlayerOnTable(true).getPlayerData().balance > 0, 10000);
		return table.getMyPlayerOnTable(true);
	}

	private void awaitMyCards(RPCPlayer me) {
		await(() -> me.rpcCards[0].getCardId() >= 0 && me.rpcCards[1].getCardId() >= 0, 15000);
	}

	/** Taps OK (or the cancel X) of the slider. */
	private void tapSlider(boolean ok) {
		Resources res = game.getResources();
		BitmapFactory.Options size = bounds(ok ? R.drawable.raise_v : R.drawable.raise_x);
		com.nortezo.infra.ui.geom.Rectangle bar = table.rpcScrollBar.rect;
		int xOffset = res.getInteger(R.attr.SCROLL_BAR_BUTTONS_X_OFFSET);
		int x = ok ? bar.left + bar.width - xOffset - size.outWidth / 2 : bar.left + xOffset + size.outWidth / 2;
		int y = bar.top + res.getInteger(R.attr.KNOB_TOP) - res.getInteger(R.attr.SCROLL_BAR_BUTTONS_Y_OFFSET) - size.outHeight / 2;
		tap(x, y);
	}

	private void tap(int x, int y) {
		View screen = game.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		driver.pump();
	}

	private void await(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + driver.current());
			}
			driver.pumpFor(50);
		}
	}

	private Map<String, String> last(String type) {
		List<Map<String, String>> received = server.getReceived(type);
		return received.get(received.size() - 1);
	}
}
