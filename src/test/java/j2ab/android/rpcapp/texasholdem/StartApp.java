/*
 * The listener's show callback and the dialog polling in the loop both reset lastScreen. The loop
 * pumps the main looper in 200 ms steps, so it runs until either limit is hit. The finally block
 * closes the driver before stopping the server, even when the launch throws.
 */
package j2ab.android.rpcapp.texasholdem;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The start command: runs the stand-in server on its default ports and the app's launcher under
 * Robolectric, prints each screen the app reaches (its class and visible texts) and saves a PNG
 * of it under target/screens/. It stops once no new screen came for a while. Left out of the
 * test run; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawnSurfaceView.class)
public class StartApp {

	/**
	 * The run ends after 8000 ms without a new screen or dialog, or 90000 ms after launch,
	 * whichever comes first.
	 */
	private static final long QUIET_MILLIS = 8000;
	private static final long MAX_MILLIS = 90000;

	/**
	 * Numbers the files in the order screens appear; %02d keeps them sorted by name up to 99.
	 */
	private int screens;
	private long lastScreen;

	@Test
	public void start() throws IOException {
		StandInServer server = new StandInServer(StandInServer.DEFAULT_PORT, StandInServer.DEFAULT_HTTP_PORT).start();
		final File dir = new File("target/screens");
		dir.mkdirs();
		AppDriver driver = null;
		try {
			driver = AppDriver.launchWithResourceSettings(new AppDriver.ScreenListener() {
				@Override
				public void reached(Activity activity) {
					show(activity, dir);
				}
			});
			long started = System.currentTimeMillis();
			// The quiet span counts from launch, so the app has 8 seconds to show its first
			// screen.
			lastScreen = started;
			Dialog shown = null;
			while (System.currentTimeMillis() - lastScreen < QUIET_MILLIS
					&& System.currentTimeMillis() - started < MAX_MILLIS) {
				driver.pumpFor(200);
				Dialog dialog = ShadowDialog.getLatestDialog();
				// getLatestDialog keeps returning the same dialog, so comparing it with shown
				// prints each dialog once, and isShowing skips one already closed.
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					System.out.println("  dialog: " + AppDriver.visibleTexts(dialog.getWindow().getDecorView()));
					lastScreen = System.currentTimeMillis();
				}
			}
		} finally {
			if (driver != null) {
				driver.close();
			}
			server.stop();
		}
	}

	private void show(Activity activity, File dir) {
		lastScreen = System.currentTimeMillis();
		// The third screen reached, if it were OpeningActivity, would be named 03-OpeningActivity.
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		System.out.println("screen " + name + ": " + AppDriver.visibleTexts(activity));
		Bitmap bitmap = AppDriver.screenshot(activity);
		// When screenshot gives null, only the texts are printed.
		if (bitmap != null) {
			File file = new File(dir, name + ".png");
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				// Rethrown unchecked because show runs inside reached, which cannot throw
				// IOException.
				throw new IllegalStateException(e);
			}
			System.out.println("  saved " + file.getPath());
		}
	}
}
