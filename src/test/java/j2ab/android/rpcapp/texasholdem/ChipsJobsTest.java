/*
 * Drives the logged-in app through the chip screens against the StandInServer that JobsTest
 * starts: buying by card and by PayPal, the registration tasks, the lottery, and how an unreadable
 * message or a direct HTTP post ends up in the server's report list. Each test taps rows through
 * AppDriver and waits, with timeouts, for screens or list rows to appear. It then checks the
 * requests the server received or the intents the app sent outside. PayPalActivity keeps its paid
 * answer as static state, so it is reset after every test.
 */
package j2ab.android.rpcapp.texasholdem;

import static j2ab.android.rpcapp.texasholdem.AppDriver.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.admob.android.ads.AdView;
import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Test;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.screens.CompleteRegisterListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MiniGameActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.PaymentMethodsActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.PaymentOptionsActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChipsJobsTest extends JobsTest {

	/**
	 * The answer set by answerPaid is static on PayPalActivity, so without this reset one test's
	 * payment would carry into the next test's PayPal flow.
	 */
	@After
	public void unpaid() {
		PayPalActivity.answerPaid(null);
	}

	@Test
	public void buyChipsByCardOpensThePaymentPage() {
		driver = AppDriver.loggedIn(server, "Alice");
		PaymentOptionsActivity offers = openOffers("Credit card");
		// Row 1 of the offers list is checked and then tapped: its visible texts in order are the
		// bonus label, the offer and its button.
		assertEquals(Arrays.asList("+10%", "5000 chips for $4", "Buy"),
				AppDriver.visibleTexts(offers.getListView().getChildAt(1)));
		driver.clickRow(1);
		// A card purchase leaves the app: the first intent sent outside opens the server's pay
		// URL, with the chip count of the tapped offer.
		assertEquals(server.getBaseUrl() + "pay?chips=5000", driver.outside().get(0).getDataString());
	}

	@Test
	public void payPalAnswersUnpaidUnlessATestPays() {
		driver = AppDriver.loggedIn(server, "Alice");
		PaymentOptionsActivity offers = openOffers("PayPal");
		// No row is tapped until the PayPal library reports it has started; it can take longer
		// than the screens, hence the longer wait.
		driver.await(() -> PaymentOptionsActivity.paypalLibraryInit, 15000);

		// First round: no payment has been set yet, so choosing PayPal only brings the offers
		// back, and pumpFor lets that return finish before the second round.
		driver.clickRow(0);
		driver.waitForPopup("Do you have a PayPal account?", 5000);
		driver.clickPopup("PayPal");
		driver.waitFor(PaymentOptionsActivity.class, 5000);
		driver.pumpFor(300);

		// From here the PayPal flow reports a payment with this id, so the same taps now end in
		// the thank-you popup.
		PayPalActivity.answerPaid("TX-1");
		driver.clickRow(0);
		driver.waitForPopup("Do you have a PayPal account?", 5000);
		driver.clickPopup("PayPal");
		driver.waitForPopup("Thank you! Your chips will be added to your account.", 5000);
		// The count is taken before OK is tapped, so the await below proves that closing the popup
		// makes the menu ask for the account again.
		int asked = server.getReceived("GetAccountInfo").size();
		driver.clickPopup("OK");
		driver.waitFor(MainMenuActivity.class, 5000);
		driver.await(() -> server.getReceived("GetAccountInfo").size() > asked, 5000);
	}

	@Test
	public void earnChipsByConnectingFacebookLikingAndValidatingTheEmail() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Earn chips");
		driver.clickRow("Complete registration 0/3");
		CompleteRegisterListActivity tasks = driver.waitFor(CompleteRegisterListActivity.class, 5000);
		ListView list = tasks.getListView();
		// The three task rows arrive only after the server answers, so no row is tapped before all
		// three exist.
		driver.await(() -> list.getChildCount() == 3, 10000);

		// Row 0 is the Facebook connect task; its check image turns visible when done, and
		// AddFacebook must carry the token the app obtained.
		list.getChildAt(0).findViewById(R.id.OptionBtn).performClick();
		driver.await(() -> list.getChildCount() == 3
				&& list.getChildAt(0).findViewById(R.id.CheckImage).getVisibility() == View.VISIBLE, 10000);
		assertEquals("stand-in-facebook-token", last(server, "AddFacebook").get("FacebookToken"));

		// Row 2 is the like task and row 1 the e-mail task, so the taps go 0, 2, 1; each wait also
		// re-checks the count because the list can be rebuilt.
		list.getChildAt(2).findViewById(R.id.OptionBtn).performClick();
		driver.await(() -> list.getChildCount() == 3
				&& list.getChildAt(2).findViewById(R.id.CheckImage).getVisibility() == View.VISIBLE, 10000);
		assertEquals(1, server.getReceived("CheckFacebookLike").size());

		list.getChildAt(1).findViewById(R.id.OptionBtn).performClick();
		driver.waitForPopup("We will send you an e-mail with a link to verify your address.", 5000);
		driver.clickPopup("Verify");
		// The result is not compared; the call only looks up the EmailValidation request that the
		// Verify tap sent.
		last(server, "EmailValidation");
	}

	@Test
	public void theLotteryOpensABoxAndShowsThePrize() {
		driver = AppDriver.loggedIn(server, "Alice");
		driver.clickRow("Earn chips");
		driver.clickRow("Lottery");
		MiniGameActivity game = driver.waitFor(MiniGameActivity.class, 5000);
		// The lottery screen must carry a real AdView at the ad id.
		assertTrue(game.findViewById(R.id.ad) instanceof AdView);

		// Tapping one box ends the game; BtnLeave turns visible once the prize is known, and the
		// first text must match "You won N chips!" for any number N.
		driver.click(R.id.ImageButton3);
		driver.await(() -> game.findViewById(R.id.BtnLeave).getVisibility() == View.VISIBLE, 10000);
		String prize = AppDriver.visibleTexts(game).get(0);
		assertTrue(prize, prize.matches("You won \\d+ chips!"));
		driver.click(R.id.BtnLeave);
		driver.waitFor(MainMenuActivity.class, 5000);
	}

	@Test
	public void aMessageTheClientCannotReadIsReportedToTheLogger() {
		driver = AppDriver.loggedIn(server, "Alice");
		// The client has no handler for this type; it posts a report that getReports collects, and
		// the report must hold the raw message and the app's version name.
		server.sendRaw("~Type=NoSuchType");
		driver.await(() -> !server.getReports().isEmpty(), 10000);
		Map<String, String> report = server.getReports().get(0);
		assertTrue(report.get("Data"), report.get("Data").contains("~Type=NoSuchType"));
		assertEquals("1.0", report.get("VersionName"));
	}

	@Test
	public void theHttpConnectorPostsABundlesSendData() throws Exception {
		// The connector is used directly, with no app launched; the latch falls when the listener
		// is called, and the 10-second await fails the test if no answer comes.
		CountDownLatch answered = new CountDownLatch(1);
		HttpDataBundle report = new HttpDataBundle();
		report.addURL(server.getBaseUrl() + "log");
		report.addSendData("Data=sent+by+the+connector".getBytes("UTF-8"));
		report.addListener((dis, bundle) -> answered.countDown());
		HttpDataConnector.getInstance().send(report);
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		// Disposes of the shared connector instance once its answer has arrived.
		HttpDataConnector.getInstance().onDispose();
		// The sent body is form-encoded, so the server decodes each plus sign in it to a space.
		assertEquals("sent by the connector", server.getReports().get(0).get("Data"));
	}

	/**
	 * Opens the payment methods from the menu, waits for both method rows, picks one by its text
	 * and returns once its three offer rows are shown.
	 */
	private PaymentOptionsActivity openOffers(String method) {
		driver.clickRow("Buy chips");
		PaymentMethodsActivity methods = driver.waitFor(PaymentMethodsActivity.class, 5000);
		driver.await(() -> methods.getListView().getChildCount() == 2, 10000);
		driver.clickRow(method);
		PaymentOptionsActivity offers = driver.waitFor(PaymentOptionsActivity.class, 10000);
		driver.await(() -> offers.getListView().getChildCount() == 3, 15000);
		return offers;
	}
}
