package j2ab.android.rpcapp.texasholdem.application.components;

import static j2ab.android.rpcapp.texasholdem.AppDriver.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.infra.utils.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.AppDriver;
import j2ab.android.rpcapp.texasholdem.JobsTest;
import j2ab.android.rpcapp.texasholdem.application.screens.CategoryListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.TableListActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.StandInServer;

public class TableJobsTest extends JobsTest {

	@Test
	public void theMainMenuShowsTheAccountPhotoAndOpensPlay() {
		driver = AppDriver.loggedIn(server, "Alice");
		MainMenuActivity menu = (MainMenuActivity) driver.current();
		driver.pumpFor(500);
		ImageView photo = (ImageView) menu.findViewById(R.id.PlayerImage);
		// The profile bitmap must be cached. The view must show that very object, since `==`
		// compares identity, so the photo is not decoded a second time.
		assertNotNull(ResourceManager.instance.getSetCachedImage("Profile Image", null));
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap()
				== ResourceManager.instance.getSetCachedImage("Profile Image", null));

		driver.clickRow(0);
		CategoryListActivity types = driver.waitFor(CategoryListActivity.class, 5000);
		driver.await(() -> types.getListView().getChildCount() > 0, 10000);
		// The tournament types are listed in the order the server sends them.
		assertEquals(Arrays.asList("Sit and Go", "Turbo"), AppDriver.visibleTexts(types.getListView()));
	}

	@Test
	public void joinATournamentTableFromTheListsAndBuyIn() {
		driver = AppDriver.loggedIn(server, "Alice");
		TableListActivity tables = TableScreen.openTournamentTables(driver);
		// There are two rows of four texts each. The first row is the table with the 100 buy-in
		// that the later steps use.
		assertEquals(Arrays.asList("100", "10/20", "400", "Buy in 100", "500", "25/50", "2K", "Buy in 500"),
				AppDriver.visibleTexts(tables.getListView()));
		driver.clickRow(0);
		TableScreen screen = TableScreen.await(driver);
		assertEquals(1, screen.table.rpcScrollBar.getScrollAction());

		screen.tapSlider(true);
		RPCPlayer me = screen.awaitSeated();
		// The seat holds 500 chips although the `BuyIn` message carries 100, so the stack is not
		// the amount paid.
		assertEquals(500, me.getPlayerData().balance);
		assertEquals("100", last(server, "BuyIn").get("Amount"));
		// A card id of -1 or less means the card is not dealt yet. The wait ends once both hole
		// cards are known.
		driver.await(() -> me.rpcCards[0].getCardId() >= 0 && me.rpcCards[1].getCardId() >= 0, 15000);
	}

	@Test
	public void cancellingTheBuyInStandsUp() {
		driver = AppDriver.loggedIn(server, "Alice");
		TableScreen.openTournamentTables(driver);
		driver.clickRow(0);
		TableScreen screen = TableScreen.await(driver);
		assertTrue(screen.me() != null);
		screen.tapSlider(false);
		// The slider hides at once. The seat is cleared only after the round trip, so that is
		// awaited, and no `BuyIn` may have been sent.
		assertFalse(screen.table.rpcScrollBar.isVisible());
		driver.await(() -> screen.me() == null, 5000);
		assertEquals(1, server.getReceived("StandUp").size());
		assertEquals(0, server.getReceived("BuyIn").size());
	}

	@Test
	public void playAHandWithTheBetPanelAndTheSlider() {
		TableScreen screen = seated();
		RPCPlayer me = screen.me();

		screen.awaitMyTurn();
		assertTrue(shadowOf(screen.sounds()).wasResourcePlayed(R.raw.your_turn1));
		Vibrator vibrator = (Vibrator) screen.game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
		// Counting the messages first lets the test read exactly the first one sent after the tap.
		int before = server.getReceived().size();
		screen.tapPanel(3);
		driver.await(() -> server.getReceived().size() > before, 5000);
		String first = server.getReceived().get(before).get("~Type");
		// Whether slot 3 sends `Call` or `Check` depends on the seat's blind, so either one
		// passes.
		assertTrue(first, first.equals("Call") || first.equals("Check"));

		screen.awaitMyTurn();
		screen.tapPanel(4);
		assertTrue(screen.table.rpcScrollBar.isVisible());
		screen.dragSliderToEnd();
		screen.tapSlider(true);
		driver.await(() -> !server.getReceived("Bet").isEmpty(), 5000);
		// all in: the 500 chips less the 20 that went in before the flop
		assertEquals("480", last(server, "Bet").get("Amount"));

		// every bot calls the all-in: the hand is shown down and the chips stay the same in all
		driver.await(() -> screen.table.endGameData != null, 20000);
		// Chips are conserved: the stacks of the seats that exist plus every pot must equal five
		// stacks of 500, that is 2500. Empty seats count 0.
		long chips = 0;
		for (RPCPlayer player : screen.table.rpcPlayers) {
			chips += player.isExist() ? player.getPlayerData().balance : 0;
		}
		for (RPCPot pot : screen.table.rpcPots) {
			chips += pot.getPotAmount();
		}
		assertEquals(5 * 500, chips);
	}

	@Test
	public void anArmedCheckOrFoldActsOnTheTurn() {
		TableScreen screen = seated();
		// Mode 1 is the panel shown before the player's turn. Tapping slot 0 there arms the
		// choice, and the test passes once `Fold` or `Check` goes out on the turn.
		screen.awaitPanel(1);
		screen.tapPanel(0);

		driver.await(() -> !server.getReceived("Fold").isEmpty() || !server.getReceived("Check").isEmpty(), 15000);
	}

	@Test
	public void chatAtTheTableAndLookAtAPlayer() {
		TableScreen screen = seated();
		GameActivity game = screen.game;
		driver.click(R.id.ChatMessagesLayout);
		assertEquals(View.VISIBLE, game.findViewById(R.id.ChatLayout).getVisibility());
		AppDriver.type(game, R.id.ChatEditText, "good luck");
		driver.click(R.id.ChatOkButton);
		assertEquals("good luck", last(server, "Say").get("Message"));
		ListView chat = (ListView) game.findViewById(R.id.ChatMessagesList);
		driver.await(() -> AppDriver.visibleTexts(chat).contains("good luck"), 10000);
		List<String> line = AppDriver.visibleTexts(chat);
		// Each chat message takes two rows: the sender's name with a colon, then the text.
		assertEquals("Alice:", line.get(line.indexOf("good luck") - 1));

		screen.tapSeat(1);
		View info = game.findViewById(R.id.PlayerInfo);
		driver.await(() -> info.getVisibility() == View.VISIBLE, 10000);
		// The second seat is a bot whose id is the table id followed by `b2`.
		assertEquals(screen.table.tableData.id + "b2", last(server, "GetPlayerInfo").get("PlayerId"));
		assertEquals("Bot Ben", ((TextView) info.findViewById(R.id.PlayerName)).getText().toString());
		driver.click(R.id.CloseInfoBtn);
		driver.await(() -> info.getVisibility() != View.VISIBLE, 5000);
	}

	@Test
	public void backLeavesTheTableForTheList() {
		seated();
		driver.pressBack();
		driver.waitFor(TableListActivity.class, 5000);
		// Back must send exactly one `LeaveTable`, however many screens close.
		assertEquals(1, server.getReceived("LeaveTable").size());
	}

	@Test
	public void winningTheTournamentOffersToPlayAgain() throws Exception {
		// With the shuffle from seed 1, the all-in wins the tournament.
		TableScreen screen = allInAtTheFirstTurn(1);
		TourPopupDialog popup = awaitTourPopup();
		assertEquals(Arrays.asList("Sit and Go", "Alice won the tournament.", "1st place", "Buy in 100", "Back"),
				AppDriver.visibleTexts(popup.getWindow().getDecorView()));

		popup.findViewById(R.id.ButtonLeft).performClick();
		// `ButtonLeft` is "Buy in 100" here. Rejoining must bring the buy-in slider up again in
		// the same action as at the first join.
		driver.await(() -> !server.getReceived("ReJoinTour").isEmpty() && screen.table.rpcScrollBar.isVisible(), 10000);
		assertEquals(1, screen.table.rpcScrollBar.getScrollAction());
	}

	@Test
	public void bustingOutOffersToWatchOrLeave() throws Exception {
		// With seed 67, the all-in loses and the player finishes 3rd.
		allInAtTheFirstTurn(67);
		TourPopupDialog popup = awaitTourPopup();
		assertEquals(Arrays.asList("Sit and Go", "You are out of the tournament.", "3rd place", "Watch", "Back"),
				AppDriver.visibleTexts(popup.getWindow().getDecorView()));

		// `ButtonLeft` is "Watch" here. It only closes the popup and leaves the game screen open,
		// so Back still leads to the table list.
		popup.findViewById(R.id.ButtonLeft).performClick();
		driver.pump();
		assertFalse(popup.isShowing());
		assertTrue(driver.current() instanceof GameActivity);
		driver.pressBack();
		driver.waitFor(TableListActivity.class, 5000);
	}

	@Test
	public void watchATournament() {
		driver = AppDriver.loggedIn(server, "Alice");
		TableScreen.openTournamentTables(driver);
		driver.click(R.id.BtnFindASit);
		TableScreen screen = TableScreen.await(driver);
		// Watching waits for all five seats to be filled and the first player to be in the hand.
		driver.await(() -> screen.table.getNumOfPlayersOnTable() == 5 && screen.table.rpcPlayers[0].isInGame(), 15000);
		assertEquals("1", last(server, "WatchTour").get("Category"));
		// A watcher has no seat and never gets the buy-in slider.
		assertEquals(null, screen.me());
		assertFalse(screen.table.rpcScrollBar.isVisible());
	}

	@Test
	public void anInterruptedGameResumesAtTheNextStart() {
		String tableId = seated().table.tableData.id;
		// Closing ends the app while the player sits. The fresh launch must go straight to the
		// same table and ask for it by id with `GetTable`.
		driver.close();

		driver = AppDriver.launch(server);
		TableScreen screen = TableScreen.await(driver);
		screen.awaitSeated();
		assertEquals(tableId, screen.table.tableData.id);
		assertEquals(tableId, last(server, "GetTable").get("TableId"));
	}

	@Test
	public void aGameOfAnAccountJoinedToFacebookResumesAtTheNextStart() {
		AppDriver.register(server, "marek@tryout.org", "Marek", "lato2026");
		driver = AppDriver.launch(server);
		// The account logs in through the Facebook association screen, so the resume below must
		// also work for that login path.
		driver.logIn(driver.toFacebookAssociation(), "marek@tryout.org", "lato2026");
		driver.waitFor(MainMenuActivity.class, 10000);
		TableScreen.openTournamentTables(driver);
		TableScreen before = TableScreen.seatAt(driver, 0);
		String tableId = before.table.tableData.id;
		// looked at as the start command looks at each screen: its views are drawn before the end
		AppDriver.screenshot(before.game);
		driver.close();

		driver = AppDriver.launch(server);
		TableScreen screen = TableScreen.await(driver);
		screen.awaitSeated();
		assertEquals(tableId, screen.table.tableData.id);
		assertEquals("1", last(server, "Login").get("LoginMethod"));
	}

	@Test
	public void aDroppedConnectionReconnectsAndShowsTheTableAgain() {
		TableScreen screen = seated();
		// All open connections are cut while the player is seated. The app must offer Reconnect,
		// log in again and fetch the table anew.
		server.dropConnections();

		driver.waitForPopup("Reconnect", 15000);
		driver.clickPopup("Reconnect");
		driver.await(() -> !server.getReceived("GetTable").isEmpty(), 20000);
		screen.awaitSeated();
		assertEquals("2", last(server, "Login").get("LoginCode"));
	}

	/** Logged in, bought in at the first tournament table. */
	private TableScreen seated() {
		driver = AppDriver.loggedIn(server, "Alice");
		TableScreen.openTournamentTables(driver);
		return TableScreen.seatAt(driver, 0);
	}

	/** With the cards shuffled from this seed, goes all in at the first turn. */
	private TableScreen allInAtTheFirstTurn(long seed) throws Exception {
		// The old server is stopped before the new one starts. `seated()` then logs in against the
		// new server, so the seeded shuffle decides this hand.
		server.stop();
		server = new StandInServer(0, 0, new Random(seed)).start();
		TableScreen screen = seated();
		screen.awaitMyTurn();
		screen.tapPanel(4);
		screen.dragSliderToEnd();
		screen.tapSlider(true);
		driver.await(() -> !server.getReceived("Bet").isEmpty(), 5000);
		// Nothing went in before this first action, so the bet is the whole 500 stack, unlike the
		// 480 after a call in the other hand test.
		assertEquals("500", last(server, "Bet").get("Amount"));
		return screen;
	}

	private TourPopupDialog awaitTourPopup() {
		// The wait uses the latest dialog Robolectric knows of. It ends only when that dialog is a
		// `TourPopupDialog` and is showing.
		driver.await(() -> ShadowDialog.getLatestDialog() instanceof TourPopupDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 30000);
		return (TourPopupDialog) ShadowDialog.getLatestDialog();
	}
}
