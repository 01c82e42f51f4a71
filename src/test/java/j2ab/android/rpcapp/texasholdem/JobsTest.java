/*
 * Every subclass test gets a new StandInServer, built with ports given as 0 and a Random seeded
 * with 7 so its random choices repeat from run to run. After each test, the driver the subclass
 * set is closed, then the server is stopped.
 */
package j2ab.android.rpcapp.texasholdem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import standin.StandInServer;

/** A job's test: the stand-in server in this process, and the app driven against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTest {

	protected StandInServer server;
	protected AppDriver driver;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0, 0, new Random(7)).start();
	}

	@After
	public void stop() {
		// driver stays null when a test fails before it launches the app.
		if (driver != null) {
			driver.close();
		}
		server.stop();
	}
}
