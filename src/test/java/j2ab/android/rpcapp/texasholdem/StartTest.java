/*
 * Launches the app from a fresh install against the server and checks the startup path: the
 * opening screen, then the login/register hub, fetching game settings and one list exactly once on
 * the way. A second test sets a translation table on the server before launch and checks that it
 * replaces the packaged text.
 */
package j2ab.android.rpcapp.texasholdem;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.nortezo.infra.conn.StringProtocol;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginRegisterActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.OpeningActivity;

import java.io.InputStream;
import java.util.Arrays;

public class StartTest extends JobsTest {

	@Test
	public void freshInstallConnectsAndReachesTheLoginRegisterHub() {
		driver = AppDriver.launch(server);
		driver.waitFor(OpeningActivity.class, 5000);

		LoginRegisterActivity hub = driver.waitFor(LoginRegisterActivity.class, 20000);

		assertEquals(Arrays.asList("Log in", "New user"), AppDriver.visibleTexts(hub.getListView()));
		// Exactly one of each request: a repeated fetch during startup fails here.
		assertEquals(1, server.getReceived("GetGameSettings").size());
		assertEquals(1, server.getReceived("GetList").size());
	}

	@Test
	public void aTranslationFromTheServerReplacesTheDefaultTexts() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The app's own default table is parsed and only LOGIN is changed, so only the first hub
		// row's text may differ from the packaged texts.
		InputStream in = res.openRawResource(R.raw.default_translation);
		StringProtocol table = StringProtocol.parse(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		table.put("LOGIN", "Sign in");
		// Set before launch so the table is what the app receives while starting.
		server.setTranslation(table);

		driver = AppDriver.launch(server);
		LoginRegisterActivity hub = driver.waitFor(LoginRegisterActivity.class, 20000);

		assertEquals(Arrays.asList("Sign in", "New user"), AppDriver.visibleTexts(hub.getListView()));
	}
}
