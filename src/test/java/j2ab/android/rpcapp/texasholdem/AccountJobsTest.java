/*
 * Drives the app through its account screens against a StandInServer, covering registration,
 * login, stored-login restarts, Facebook sign-in and loss of the server. Each test uses the
 * inherited driver and server fields. AppDriver.launch replaces driver with a fresh app run, and
 * register seeds accounts over a side connection so the app's own requests meet existing data.
 * Assertions check both what the screens show and what the server received.
 */
package j2ab.android.rpcapp.texasholdem;

import static j2ab.android.rpcapp.texasholdem.AppDriver.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.android.Facebook;
import com.google.android.googlelogin.GoogleLoginServiceHelper;
import com.nortezo.infra.utils.Protector;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.screens.ChangeLoginActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ForgotPasswordActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ImageSelectionActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginOptionsActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginRegisterActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.OpeningActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.RegistrationActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.RegistrationOptionsActivity;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.SessionStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class AccountJobsTest extends JobsTest {

	@Test
	public void registerWithTheDeviceEmailPickAnAvatarAndReachTheMainMenu() {
		// A Google-type device account is present. Since fillRegistration gets no e-mail here, the
		// Email the server receives must come from it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("alice@example.com", "com.google"));
		RegistrationActivity form = openRegistration();
		driver.pumpFor(200);
		fillRegistration(form, "Alice", "secret1", "secret1", null);
		driver.click(R.id.btnRegister);

		ImageSelectionActivity avatars = driver.waitFor(ImageSelectionActivity.class, 10000);
		// After the gallery has had time to settle, position 1 is picked. The server then receives
		// AvatarId 2, one more than the position.
		driver.pumpFor(1500);
		((Gallery) avatars.findViewById(R.id.GalleryImages)).performItemClick(null, 1, 1);
		driver.click(R.id.SetProfileImageBtn);

		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 10000);
		List<String> texts = AppDriver.visibleTexts(menu);
		// The menu's visible texts, in layout order, start with the new screen name, then 10000
		// and the rank.
		assertEquals(Arrays.asList("Alice", "10000", "Rank (1)"), texts.subList(0, 3));
		assertEquals("2", server.getReceived("SetPlayerAvatar").get(0).get("AvatarId"));
		Map<String, String> register = server.getReceived("Register").get(0);
		assertEquals("alice@example.com", register.get("Email"));
		assertEquals("F", register.get("Gender"));
	}

	@Test
	public void registrationChecksShowTheirMessagesAndATakenNameMarksItsField() {
		// Taking the name over a side connection first makes the app's own attempt meet a taken
		// name later.
		AppDriver.request(server, "~Type=Register|RegisterMethod=0|ScreenName=Alice|Password=secret1|Email=alice@example.com|Gender=F");
		RegistrationActivity form = openRegistration();
		// the account picker left without a choice answers with no intent
		shadowOf(form).receiveResult(new Intent(form, GoogleLoginServiceHelper.class), Activity.RESULT_CANCELED, null);

		// An empty name and mismatched passwords fail together, and the toast joins both messages
		// with a newline.
		fillRegistration(form, "", "secret1", "other12", "bob@example.com");
		driver.click(R.id.btnRegister);
		assertEquals("Enter a screen name.\nThe passwords do not match.", ShadowToast.getTextOfLatestToast());
		// Still one: only the side registration. The failed checks kept the app from sending
		// Register.
		assertTrue(server.getReceived("Register").size() == 1);

		fillRegistration(form, "Alice", "secret1", "secret1", "bob@example.com");
		driver.click(R.id.btnRegister);
		// The taken-name popup offers OK. After it, the form stays on top with focus on the screen
		// name field.
		assertTrue(driver.waitForPopup("The screen name Alice is taken.", 10000).contains("OK"));
		assertTrue(form.findViewById(R.id.ScreenNameEditText).isFocused());
		assertTrue(driver.current() instanceof RegistrationActivity);
	}

	@Test
	public void logInAndAWrongPasswordGetsTheLoginPopup() {
		register("bob@example.com", "Bob", "secret1");
		LoginActivity login = openLogin();
		logIn(login, "bob@example.com", "wrong12");
		// The popup's texts come message first, then its buttons in layout order.
		assertEquals(Arrays.asList("Wrong e-mail or password.", "Exit", "Log in"),
				driver.waitForPopup("Wrong e-mail or password.", 10000));

		// The test types again into the same screen object it opened, so Log in must leave that
		// screen in place.
		driver.clickPopup("Log in");
		logIn(login, "bob@example.com", "secret1");
		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 10000);
		assertEquals("Bob", AppDriver.visibleTexts(menu).get(0));
	}

	@Test
	public void theNextStartLogsInWithTheStoredDetails() throws Exception {
		register("bob@example.com", "Bob", "secret1");
		logIn(openLogin(), "bob@example.com", "secret1");
		driver.waitFor(MainMenuActivity.class, 10000);
		// Ends this run's screens and threads before the stored file is read.
		driver.close();

		File stored = new File(Environment.getExternalStorageDirectory(), "com.example.games/login.tmp");
		// The raw bytes of the shared file must not hold the password as plain text.
		assertFalse(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("secret1"));
		// the shared file names the account; its password stays in the app's own store
		try (DataInputStream in = new DataInputStream(new FileInputStream(stored))) {
			// The file starts with a modified-UTF-8 string that Protector.decrypt turns back into
			// text, using the pass phrase read reflectively from DataStoredManager.
			String shared = Protector.decrypt(in.readUTF(),
					ReflectionHelpers.<String>getStaticField(DataStoredManager.class, "PROTECTOR_PASS"));
			assertTrue(shared, shared.contains("bob@example.com") && !shared.contains("secret1"));
		}

		// A second run against the same server, with no screen touched. It must get from the
		// opening screen to the menu by itself.
		driver = AppDriver.launch(server);
		driver.waitFor(OpeningActivity.class, 5000);
		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 20000);
		assertEquals("Bob", AppDriver.visibleTexts(menu).get(0));
		// The last Login of this run replays the e-mail and the password typed in the first run.
		Map<String, String> replayed = last(server, "Login");
		assertEquals("bob@example.com", replayed.get("LoginName"));
		assertEquals("secret1", replayed.get("Password"));
	}

	@Test
	public void forgotPasswordChecksTheFieldAndTheServerAnswersAnUnknownEmail() {
		register("bob@example.com", "Bob", "secret1");
		openLogin();
		driver.click(R.id.ForgotPasswordText);
		ForgotPasswordActivity forgot = driver.waitFor(ForgotPasswordActivity.class, 5000);
		// Cancels the account picker with no intent, as in the registration test.
		shadowOf(forgot).receiveResult(new Intent(forgot, GoogleLoginServiceHelper.class), Activity.RESULT_CANCELED, null);

		// Tapping with the field empty stops at a toast, with no request sent.
		driver.click(R.id.btnRecover);
		assertEquals("Enter your e-mail.", ShadowToast.getTextOfLatestToast());

		AppDriver.type(forgot, R.id.EmailEditText, "nobody@example.com");
		driver.click(R.id.btnRecover);
		// An unknown address gets the server's popup. OK keeps the recovery screen, so the field
		// can be typed again.
		driver.waitForPopup("No account uses this e-mail.", 10000);
		driver.clickPopup("OK");

		AppDriver.type(forgot, R.id.EmailEditText, "bob@example.com");
		driver.click(R.id.btnRecover);
		driver.waitForPopup("Your password was sent to your e-mail.", 10000);
		driver.pumpFor(500);
		driver.clickPopup("OK");
		// After the success popup, OK leads back to the login screen.
		driver.waitFor(LoginActivity.class, 5000);
		assertEquals("bob@example.com", last(server, "PasswordRecovery").get("Email"));
	}

	@Test
	public void registerWithFacebook() {
		driver = AppDriver.launch(server);
		driver.waitFor(LoginRegisterActivity.class, 20000);
		// Row 1 is the register row of LoginRegisterActivity.
		driver.clickRow(1);
		driver.waitFor(RegistrationOptionsActivity.class, 5000);
		driver.click(R.id.BtnFacebook);

		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 15000);
		assertEquals("Facebook User", AppDriver.visibleTexts(menu).get(0));
		// RegisterMethod is 1 here, against 0 in the form registration that AppDriver.register
		// sends.
		assertEquals("1", last(server, "Register").get("RegisterMethod"));
	}

	@Test
	public void facebookLoginAssociatesWithAnAccountAndIsKeptForTheNextStart() {
		register("carol@example.com", "Carol", "secret1");
		driver = AppDriver.launch(server);
		// Goes through the Facebook button and the server's question to a login screen whose first
		// text names the association.
		LoginActivity associate = driver.toFacebookAssociation();
		assertEquals("Connect Facebook to your account", AppDriver.visibleTexts(associate).get(0));
		logIn(associate, "carol@example.com", "secret1");
		driver.waitFor(MainMenuActivity.class, 10000);
		// The association login carries LoginMethod 2.
		assertEquals("2", last(server, "Login").get("LoginMethod"));
		driver.close();
		// After the run ends, the Facebook token restored through SessionStore must still count as
		// valid.
		assertTrue(SessionStore.restore(new Facebook(), RuntimeEnvironment.getApplication()));

		driver = AppDriver.launch(server);
		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 20000);
		assertEquals("Carol", AppDriver.visibleTexts(menu).get(0));
		// The next start logs in on its own, with LoginMethod 1.
		assertEquals("1", last(server, "Login").get("LoginMethod"));
	}

	@Test
	public void loggingInWithTheScreenNameLeadsToChangingTheLoginEmail() {
		register("dave@example.com", "Dave", "secret1");
		// Logs in with the screen name instead of the e-mail.
		logIn(openLogin(), "Dave", "secret1");
		driver.waitForPopup("Please log in with your e-mail from now on.", 10000);
		driver.clickPopup("Next");

		ChangeLoginActivity change = driver.waitFor(ChangeLoginActivity.class, 5000);
		AppDriver.type(change, R.id.EmailEditText, "dave@new.example.com");
		// The new e-mail goes out as a Login with LoginMethod 3.
		driver.click(R.id.BtnLogin);
		driver.waitFor(MainMenuActivity.class, 10000);

		assertEquals("3", last(server, "Login").get("LoginMethod"));
		// A side login with the new e-mail and the old password gets LoginInfo, so the server took
		// the change.
		assertEquals("LoginInfo", AppDriver.request(server,
				"~Type=Login|LoginMethod=0|LoginName=dave@new.example.com|Password=secret1").get("~Type"));
	}

	@Test
	public void withoutTheServerTheStartOffersReconnectAndExit() throws Exception {
		register("eve@example.com", "Eve", "secret1");
		logIn(openLogin(), "eve@example.com", "secret1");
		driver.waitFor(MainMenuActivity.class, 10000);
		driver.close();
		// Kept so a new server can listen on the same port after stop.
		int port = server.getPort();
		server.stop();

		driver = AppDriver.launch(server);
		// With stored details, the failed start offers Exit and Reconnect, message first.
		assertEquals(Arrays.asList("Cannot connect to the game server. Check your connection and try again.", "Exit", "Reconnect"),
				driver.waitForPopup("Reconnect", 20000));

		// A new server instance. The account is registered on it before Reconnect is tapped.
		server = new StandInServer(port, 0).start();
		register("eve@example.com", "Eve", "secret1");
		driver.clickPopup("Reconnect");
		MainMenuActivity menu = driver.waitFor(MainMenuActivity.class, 20000);
		assertEquals("Eve", AppDriver.visibleTexts(menu).get(0));
	}

	@Test
	public void exitFromTheConnectionPopupLeavesTheApp() {
		int port = server.getPort();
		server.stop();
		driver = AppDriver.launch(server);
		// Here, with no stored details, the popup has Exit alone.
		assertEquals(Arrays.asList("Cannot connect to the game server. Check your connection and try again.", "Exit"),
				driver.waitForPopup("Exit", 20000));

		driver.clickPopup("Exit");
		driver.pumpFor(500);
		// Exit kills the process and empties the driver's stack, so current is null.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(null, driver.current());
	}

	@Test
	public void backOnTheMainMenuSignsOutAndLeaves() {
		register("bob@example.com", "Bob", "secret1");
		logIn(openLogin(), "bob@example.com", "secret1");
		driver.waitFor(MainMenuActivity.class, 10000);

		driver.pressBack();
		// Back on the menu sends exactly one SignOut before the process is killed.
		assertEquals(1, server.getReceived("SignOut").size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private void register(String email, String name, String password) {
		AppDriver.register(server, email, name, password);
	}

	/**
	 * Each call launches a new run and replaces driver.
	 */
	private RegistrationActivity openRegistration() {
		driver = AppDriver.launch(server);
		driver.waitFor(LoginRegisterActivity.class, 20000);
		driver.clickRow(1);
		driver.waitFor(RegistrationOptionsActivity.class, 5000);
		driver.click(R.id.BtnRegular);
		return driver.waitFor(RegistrationActivity.class, 5000);
	}

	private void fillRegistration(RegistrationActivity form, String name, String password, String again, String email) {
		AppDriver.type(form, R.id.ScreenNameEditText, name);
		AppDriver.type(form, R.id.PasswordEditText, password);
		AppDriver.type(form, R.id.RepasswordEditText, again);
		// A null e-mail leaves the field as the app left it.
		if (email != null) {
			AppDriver.type(form, R.id.EmailEditText, email);
		}
		// Female is always chosen, which is why Register carries Gender F.
		driver.click(R.id.Female);
	}

	private LoginActivity openLogin() {
		driver = AppDriver.launch(server);
		return driver.toLogin();
	}

	private void logIn(LoginActivity login, String email, String password) {
		driver.logIn(login, email, password);
	}

}
