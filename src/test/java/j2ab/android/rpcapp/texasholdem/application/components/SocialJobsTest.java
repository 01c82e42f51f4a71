/*
 * Drives the social and settings features of the logged-in app against the StandInServer: buddies
 * added at the table, buddy requests, gifts, mail, picture, name and password changes, saved sound
 * settings, help and outside links, and popups pushed by the server. The tests share small helpers
 * that log in and either seat the player at a tournament table or open a settings screen. Most
 * checks read the last request of a type from the server through AppDriver.last, or the intents
 * sent outside. Each wait on a screen or list row comes before the tap that depends on it, because
 * the screens fill in only after the server answers.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import static j2ab.android.rpcapp.texasholdem.AppDriver.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.AppDriver;
import j2ab.android.rpcapp.texasholdem.JobsTest;
import j2ab.android.rpcapp.texasholdem.application.screens.BuddyListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.CategoryListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ChangeNickNameActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ChangePasswordActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ClientMessagesListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.GeneralTextActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ImageSelectionActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.PaymentMethodsActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.RankDrawActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ReadMessageActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.SoundAndVibrationActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.TableListActivity;

import java.util.Arrays;
import java.util.List;

public class SocialJobsTest extends JobsTest {

	@Test
	public void addABotAsBuddyAtTheTableThenJoinAndRemoveItFromTheList() {
		TableScreen screen = seated();
		// Seat 1 holds a bot; its id, as the asserts show, is the table id followed by b2.
		screen.tapSeat(1);
		View info = screen.game.findViewById(R.id.PlayerInfo);
		driver.await(() -> info.getVisibility() == View.VISIBLE, 10000);
		Button action = (Button) info.findViewById(R.id.PlayerActionBtn);
		assertEquals("Add buddy", action.getText().toString());
		driver.click(R.id.PlayerActionBtn);
		assertEquals(screen.table.tableData.id + "b2", last(server, "BuddyAdd").get("BuddyId"));
		// Back first closes the info panel, so backToTheMenu's three backs leave the table, the
		// table list and the categories.
		driver.pressBack();
		driver.await(() -> info.getVisibility() != View.VISIBLE, 5000);
		backToTheMenu();

		BuddyListActivity buddies = openBuddies();
		driver.await(() -> buddies.getListView().getChildCount() > 0, 10000);
		assertEquals("Buddies (1)", ((Button) buddies.findViewById(R.id.Tab1Btn)).getText().toString());
		List<String> row = AppDriver.visibleTexts(buddies.getListView().getChildAt(0));
		// Only the texts at positions 0, 3, 4 and 5 are checked: name, status and the two buttons.
		assertEquals(Arrays.asList("Bot Ben", "Online", "Join", "More"),
				Arrays.asList(row.get(0), row.get(3), row.get(4), row.get(5)));
		// Btn1 in the first row is Join; it opens the buddy's table, which must be the table just
		// left.
		driver.click(R.id.Btn1);
		TableScreen watched = TableScreen.await(driver);
		assertEquals(screen.table.tableData.id, watched.table.tableData.id);
		driver.pressBack();

		driver.waitFor(BuddyListActivity.class, 5000);
		driver.await(() -> buddies.getListView().getChildCount() > 0, 10000);
		driver.click(R.id.Btn2);
		// Btn2 (More) opens a list dialog whose item 0 leads to the remove confirmation; pump lets
		// that popup appear.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		driver.pump();
		driver.waitForPopup("Remove this buddy? Bot Ben", 5000);
		driver.clickPopup("Delete");
		driver.await(() -> "Buddies (0)".equals(((Button) buddies.findViewById(R.id.Tab1Btn)).getText().toString()), 10000);
		assertEquals(watched.table.tableData.id + "b2", last(server, "BuddyRemove").get("BuddyId"));
	}

	@Test
	public void acceptOneBuddyRequestAndRejectAnother() {
		driver = AppDriver.loggedIn(server, "Alice");
		// Both requests go to u1, which must be the logged-in account because they show up in its
		// list; the new players become u2 and u3 in register order, as the accept and reject
		// checks expect.
		request("Bob", "u1");
		request("Carol", "u1");
		BuddyListActivity buddies = openBuddies();
		driver.click(R.id.Tab2Btn);
		driver.await(() -> buddies.getListView().getChildCount() > 0, 10000);
		assertEquals("Requests (2)", ((Button) buddies.findViewById(R.id.Tab2Btn)).getText().toString());
		// Positions 4 and 5 of a request row are its two buttons.
		assertEquals(Arrays.asList("Accept", "Reject"), AppDriver.visibleTexts(buddies.getListView().getChildAt(0)).subList(4, 6));

		// Accepting the first request moves it off the list, so the next Btn2 click finds the
		// Reject button of the remaining request, u3.
		driver.click(R.id.Btn1);
		driver.await(() -> "Buddies (1)".equals(((Button) buddies.findViewById(R.id.Tab1Btn)).getText().toString()), 10000);
		assertEquals("u2", last(server, "BuddyAccept").get("BuddyId"));
		driver.click(R.id.Btn2);
		driver.await(() -> "Requests (0)".equals(((Button) buddies.findViewById(R.id.Tab2Btn)).getText().toString()), 10000);
		assertEquals("u3", last(server, "BuddyReject").get("BuddyId"));
	}

	@Test
	public void sendAGiftAtTheTableForItsPrice() {
		TableScreen screen = seated();
		screen.tapSeat(1);
		View info = screen.game.findViewById(R.id.PlayerInfo);
		driver.await(() -> info.getVisibility() == View.VISIBLE, 10000);
		driver.click(R.id.BuyGoodsBtn);
		// The grid is shown at once after the tap, with no wait, but its items load later.
		assertEquals(View.VISIBLE, screen.game.findViewById(R.id.GoodsGrid).getVisibility());
		GridView goods = (GridView) screen.game.findViewById(R.id.RPCGoodsGrid);
		driver.await(() -> goods.getChildCount() > 0, 5000);
		// Item 0 is the Rose that costs 10, as the popup text confirms.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		driver.waitForPopup("Buy the gift Rose for 10?", 5000);
		driver.clickPopup("Buy");
		assertEquals("1", last(server, "SendGoods").get("GoodsId"));
		// The gift appears once the server echoes it: the player in seat 1 gets the gift's image
		// URL.
		driver.await(() -> "g/1.png".equals(screen.table.rpcPlayers[1].getPlayerData().goodsUrl), 10000);

		backToTheMenu();
		// The menu must show the balance the server reports after the gift.
		driver.await(() -> AppDriver.visibleTexts(driver.current()).contains("9890"), 10000);
	}

	@Test
	public void readTheWelcomeMailAndDeleteIt() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Inbox");
		ClientMessagesListActivity inbox = driver.waitFor(ClientMessagesListActivity.class, 5000);
		driver.await(() -> inbox.getListView().getChildCount() > 0, 10000);
		assertEquals("Welcome", AppDriver.visibleTexts(inbox.getListView().getChildAt(0)).get(0));

		driver.click(R.id.ReadBtn);
		ReadMessageActivity letter = driver.waitFor(ReadMessageActivity.class, 10000);
		// pump lets the letter's texts fill in before they are read.
		driver.pump();
		assertEquals(Arrays.asList("Welcome", "From: The team"), AppDriver.visibleTexts(letter).subList(0, 2));
		driver.click(R.id.DeleteBtn);
		driver.waitFor(ClientMessagesListActivity.class, 5000);
		// Deleting returns to the inbox, which shows "No messages." once it has reloaded.
		driver.await(() -> AppDriver.visibleTexts(inbox).contains("No messages."), 10000);
		assertEquals(1, server.getReceived("DeleteMailMessage").size());
	}

	@Test
	public void changeThePictureAndUseTheFacebookOne() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Settings");
		driver.clickRow("Change picture");
		ImageSelectionActivity pictures = driver.waitFor(ImageSelectionActivity.class, 5000);
		// The gallery gets 1.5 s to load before position 1 is picked; that position is sent as
		// avatar id 2.
		driver.pumpFor(1500);
		((android.widget.Gallery) pictures.findViewById(R.id.GalleryImages)).performItemClick(null, 1, 1);
		driver.click(R.id.SetProfileImageBtn);
		driver.waitFor(MainMenuActivity.class, 10000);
		assertEquals("2", last(server, "SetPlayerAvatar").get("AvatarId"));

		// Back from the menu lands on the settings list, whose Facebook option sends a second
		// SetPlayerAvatar with ImageType 1.
		driver.pressBack();
		driver.clickRow("Use my Facebook picture");
		driver.await(() -> server.getReceived("SetPlayerAvatar").size() == 2, 10000);
		assertEquals("1", last(server, "SetPlayerAvatar").get("ImageType"));
	}

	@Test
	public void changeTheScreenNameAndThePasswordWithTheirChecks() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Settings");
		driver.clickRow("Change screen name");
		ChangeNickNameActivity name = driver.waitFor(ChangeNickNameActivity.class, 5000);
		// A name containing a vertical bar is refused with a toast; the bar separates the fields
		// of the messages this server exchanges.
		AppDriver.type(name, R.id.NewNickNameEditText, "Al|ce");
		driver.click(R.id.BtnChangeNickName);
		assertEquals("Enter a new screen name.", ShadowToast.getTextOfLatestToast());
		AppDriver.type(name, R.id.NewNickNameEditText, "Ally");
		driver.click(R.id.BtnChangeNickName);
		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 10000);
		driver.await(() -> "Ally".equals(AppDriver.visibleTexts(menu).get(0)), 5000);
		// back on the menu, it asks for the account again: its answer comes before the next tap
		driver.await(() -> !server.getReceived("GetAccountInfo").isEmpty(), 5000);
		driver.pumpFor(500);

		driver.clickRow("Change password");
		ChangePasswordActivity password = driver.waitFor(ChangePasswordActivity.class, 5000);
		// The password checks run in order: "abc" fails the validity rule, then two valid but
		// different entries fail the match check, and only then is the change accepted.
		AppDriver.type(password, R.id.NewCodeEditText, "abc");
		AppDriver.type(password, R.id.VerifyCodeEditText, "abc");
		driver.click(R.id.btnChangePinCode);
		assertEquals("The new password is not valid.", ShadowToast.getTextOfLatestToast());
		AppDriver.type(password, R.id.NewCodeEditText, "secret9");
		AppDriver.type(password, R.id.VerifyCodeEditText, "secret8");
		driver.click(R.id.btnChangePinCode);
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		AppDriver.type(password, R.id.VerifyCodeEditText, "secret9");
		driver.click(R.id.btnChangePinCode);
		driver.waitFor(MainMenuActivity.class, 10000);
		// Proves the change by logging in directly with the new password; the server must answer
		// with LoginInfo.
		assertEquals("LoginInfo", AppDriver.request(server,
				"~Type=Login|LoginMethod=0|LoginName=alice@example.com|Password=secret9").get("~Type"));
	}

	@Test
	public void soundAndVibrationSwitchedOffHoldAfterARestartAndAtTheTable() {
		driver = AppDriver.loggedIn(server, "Alice");
		openSoundAndVibration();
		driver.click(R.id.SoundOff);
		driver.click(R.id.VibrationOff);
		driver.click(R.id.SaveSettings);
		driver.waitFor(MainMenuActivity.class, 5000);
		// Ends the first app run; the second launch against the same server reaches the menu
		// directly, and the radio buttons must show the saved choices.
		driver.close();

		driver = AppDriver.launch(server);
		driver.waitFor(MainMenuActivity.class, 20000);
		SoundAndVibrationActivity settings = openSoundAndVibration();
		assertTrue(((RadioButton) settings.findViewById(R.id.SoundOff)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.VibrationOff)).isChecked());
		driver.pressBack();
		driver.waitFor(MainMenuActivity.class, 5000);
		driver.pressBack();

		TableScreen.openTournamentTables(driver);
		TableScreen screen = TableScreen.seatAt(driver, 0);
		// At the player's turn the turn sound and a vibration would fire; with both switched off,
		// neither may have happened.
		screen.awaitMyTurn();
		assertFalse(shadowOf(screen.sounds()).wasResourcePlayed(R.raw.your_turn1));
		Vibrator vibrator = (Vibrator) screen.game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void helpTextsTheRankDrawAndTheSiblingApplication() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Help and support");
		driver.clickRow("How to play");
		GeneralTextActivity help = driver.waitFor(GeneralTextActivity.class, 5000);
		assertEquals("How to play", AppDriver.visibleTexts(help).get(0));
		driver.pressBack();
		driver.waitFor(MainMenuActivity.class, 5000);
		driver.pressBack();

		driver.clickRow("Daily rank draw");
		driver.waitFor(RankDrawActivity.class, 5000);
		driver.click(R.id.BtnPostComment);
		// The rank draw's comment button opens the market page of the app's own package.
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
				driver.outside().get(0).getDataString());

		driver.waitFor(MainMenuActivity.class, 5000);
		driver.clickRow("Play cash games");
		driver.waitForPopup("Move to the cash game?", 5000);
		driver.clickPopup("Yes");
		// With the sibling package not installed, choosing the cash games sends a second intent,
		// to its market page.
		assertEquals("market://details?id=com.example.games.cash", driver.outside().get(1).getDataString());
	}

	@Test
	public void theSiblingApplicationOpensWhenInstalled() {
		// Once a package with the sibling's name is installed, the app opens it with a MAIN intent
		// instead of the market page.
		PackageInfo sibling = new PackageInfo();
		sibling.packageName = "com.example.games.cash";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Play cash games");
		driver.waitForPopup("Move to the cash game?", 5000);
		driver.clickPopup("Yes");
		Intent open = driver.outside().get(0);
		assertEquals("com.example.games.cash", open.getComponent().getPackageName());
		assertEquals(Intent.ACTION_MAIN, open.getAction());
	}

	@Test
	public void serverPopupsOpenAScreenALinkAndSendANotify() {
		driver = AppDriver.loggedIn(server, "Alice");
		// Each array is one button: its action, its text and, where given, its argument.
		server.sendPopup("Offer", "Chips on sale today", new String[] { "Screen", "Buy chips", "3" },
				new String[] { "Link", "Rules", "http://127.0.0.1:" + server.getHttpPort() + "/rules" });
		driver.waitForPopup("Chips on sale today", 10000);
		driver.clickPopup("Rules");
		// The Link button sends its URL outside.
		assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/rules", driver.outside().get(0).getDataString());

		// The same popup again, this time taking the Screen button, which opens the payment
		// methods.
		server.sendPopup("Offer", "Chips on sale today", new String[] { "Screen", "Buy chips", "3" });
		driver.waitForPopup("Chips on sale today", 10000);
		driver.clickPopup("Buy chips");
		driver.waitFor(PaymentMethodsActivity.class, 5000);
		driver.pressBack();
		driver.waitFor(MainMenuActivity.class, 5000);

		// the reply to the notify asks for one more; then the queue goes on
		server.sendPopup("Bonus", "Collect your bonus", new String[] { "Notify", "Collect", "DailyBonus" });
		driver.waitForPopup("Collect your bonus", 10000);
		driver.clickPopup("Collect");
		driver.await(() -> server.getReceived("ServerNotify").size() == 2, 10000);
		// Row 0 of the menu opens the categories, which ask for the TourTypes list; this shows the
		// menu still responds after the popup queue.
		driver.clickRow(0);
		driver.waitFor(CategoryListActivity.class, 5000);
		driver.await(() -> server.getReceived("GetList").stream().anyMatch(m -> "TourTypes".equals(m.get("~Name"))), 10000);
	}

	@Test
	public void popupsWithTextLinksShowInTurnThoughALinkFails() {
		driver = AppDriver.loggedIn(server, "Alice");
		linkedPopupsShowInTurn();
		// and on a screen that is not a list
		openSoundAndVibration();
		// A second round on the settings screen, which is not a list.
		linkedPopupsShowInTurn();
	}

	@Test
	public void anExitPopupLeavesTheApp() {
		driver = AppDriver.loggedIn(server, "Alice");
		server.sendPopup("Closing", "The tables close for the night", new String[] { "Exit", "Exit" });
		driver.waitForPopup("The tables close for the night", 10000);
		driver.clickPopup("Exit");
		driver.pumpFor(500);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(1, server.getReceived("SignOut").size());
	}

	/** Two popups in one message, each with its text at a link: the first link answers, the second is not found. */
	private void linkedPopupsShowInTurn() {
		// One message carries both popups: the top-level fields, and one nested under Popups0,
		// each with its own Url. The first points at the pay page, the second at a page the server
		// does not have.
		String base = server.getBaseUrl();
		server.sendRaw("~Type=ServerPopup|Title=News|Text=First news|Url=" + base + "pay|Buttons.~Count=1"
				+ "|Buttons0.Action=Close|Buttons0.Text=OK|Popups.~Count=1|Popups0.Title=News|Popups0.Text=Second news"
				+ "|Popups0.Url=" + base + "none|Popups0.Buttons.~Count=1|Popups0.Buttons0.Action=Close|Popups0.Buttons0.Text=OK");
		// The first popup shows the page fetched from its Url in place of its Text.
		driver.waitForPopup("Payments are not taken by the stand-in server.", 10000);
		driver.clickPopup("OK");
		// the second popup shows its own text once its time is up
		driver.waitForPopup("Second news", 10000);
		driver.clickPopup("OK");
	}

	/** Logged in, bought in at the first tournament table. */
	private TableScreen seated() {
		// seatAt(driver, 0) buys in at the first table; the tests then tap seat 1, which holds a
		// bot.
		driver = AppDriver.loggedIn(server, "Alice");
		TableScreen.openTournamentTables(driver);
		return TableScreen.seatAt(driver, 0);
	}

	/**
	 * Each back waits for the screen it should reach, so the next back cannot land on a screen
	 * that is still closing.
	 */
	private void backToTheMenu() {
		driver.pressBack();
		driver.waitFor(TableListActivity.class, 5000);
		driver.pressBack();
		driver.waitFor(CategoryListActivity.class, 5000);
		driver.pressBack();
		driver.waitFor(MainMenuActivity.class, 5000);
	}

	private BuddyListActivity openBuddies() {
		driver.clickRow("My buddies");
		BuddyListActivity buddies = driver.waitFor(BuddyListActivity.class, 5000);
		// Waits until the tab button is visible, so clicks cannot land before the screen is built.
		driver.await(() -> buddies.findViewById(R.id.Tab1Btn).getVisibility() == View.VISIBLE, 10000);
		return buddies;
	}

	private SoundAndVibrationActivity openSoundAndVibration() {
		driver.clickRow("Settings");
		driver.clickRow("Sound and vibration");
		return driver.waitFor(SoundAndVibrationActivity.class, 5000);
	}

	/** Registers another player, who asks the account with that id to be buddies. */
	private void request(String name, String buddyId) {
		// The new player's SessionId from the registration answer is used, so the BuddyAdd is sent
		// as that player.
		String session = AppDriver.register(server, name.toLowerCase() + "@example.com", name, "secret1").get("SessionId");
		AppDriver.request(server, "~Type=BuddyAdd|BuddyId=" + buddyId + "|SessionId=" + session);
	}
}
