/*
 * Plays the activity manager for Robolectric tests. A stack of entries, top last, holds each
 * screen's controller together with the caller, intent and request code that started it. pump
 * advances the main looper by the real time elapsed, then starts the next intent the app asked for
 * or pops finished screens, repeating until a round changes nothing. waitFor, waitForPopup, await
 * and pumpFor poll through pump until their condition holds. launch must come first and close
 * last, since close resets the app singleton, the main looper and the static server settings that
 * launch sets.
 */
package j2ab.android.rpcapp.texasholdem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.ProtocolException;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginOptionsActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.LoginRegisterActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.SelectAddressActivity;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric the way the activity manager would, and no more: it grants the
 * manifest's permissions, creates and resumes each activity the app starts, brings back the one
 * below when the top one finishes, hands results back and honours FLAG_ACTIVITY_CLEAR_TOP.
 */
public class AppDriver {

	/**
	 * Called with each screen that comes to the top and stays open, both when it starts and when
	 * it comes back after the one above finishes.
	 */
	public interface ScreenListener {
		void reached(Activity activity);
	}

	/**
	 * One stack slot. requestCode is -1 when no result goes back, and caller is null for the first
	 * screen.
	 */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	/**
	 * The last element is the top screen. current() reads it, and start pushes onto it.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/** What the app started outside itself: a browser, the store, another application. */
	private final List<Intent> outside = new ArrayList<Intent>();
	private ScreenListener listener;
	/** Any activity of the app: its shadow reads the activities the app started. */
	private Activity known;
	/**
	 * The time up to which the main looper's clock was last advanced. Each pump moves it by the
	 * real milliseconds since, so pumps at 1000 and 1030 idle the looper for 30 ms.
	 */
	private long clock = System.currentTimeMillis();

	/** Points the app at the server, grants the permissions an install grants, starts the launcher. */
	public static AppDriver launch(StandInServer server) {
		// Static settings read by the app. close sets them back to null and -1.
		ApplicationAPI.SERVER_ADDRESS = "127.0.0.1";
		ApplicationAPI.SERVER_PORT = server.getPort();
		return launchWithResourceSettings(null);
	}

	/** Registers an account at the server, then logs in with it through the app's screens. */
	public static AppDriver loggedIn(StandInServer server, String name) {
		String email = name.toLowerCase() + "@example.com";
		register(server, email, name, "secret1");
		AppDriver driver = launch(server);
		driver.logIn(driver.toLogin(), email, "secret1");
		driver.waitFor(MainMenuActivity.class, 10000);
		return driver;
	}

	/** Registers an account at the server, as another client would, and gives back its LoginInfo. */
	public static StringProtocol register(StandInServer server, String email, String name, String password) {
		// Values go in unescaped, so they must not contain the protocol's separators.
		StringProtocol reply = request(server, "~Type=Register|RegisterMethod=0|ScreenName=" + name + "|Password="
				+ password + "|Email=" + email + "|Gender=M");
		// No reply, or a reply of another type, fails with the reply in the message.
		if (reply == null || !"LoginInfo".equals(reply.get("~Type"))) {
			throw new AssertionError(reply);
		}
		return reply;
	}

	/** From the start of a fresh install: log in, log in by e-mail. */
	public LoginActivity toLogin() {
		waitFor(LoginRegisterActivity.class, 20000);
		// Row 0 is the login row.
		clickRow(0);
		waitFor(LoginOptionsActivity.class, 5000);
		click(R.id.BtnRegular);
		return waitFor(LoginActivity.class, 5000);
	}

	/** From the start, taps Log in, then Facebook, and Log in on the server's question: the screen that joins Facebook to an account. */
	public LoginActivity toFacebookAssociation() {
		waitFor(LoginRegisterActivity.class, 20000);
		clickRow(0);
		waitFor(LoginOptionsActivity.class, 5000);
		click(R.id.BtnFacebook);
		waitForPopup("Log in with your e-mail once to connect Facebook to your account.", 10000);
		clickPopup("Log in");
		return waitFor(LoginActivity.class, 5000);
	}

	/** Types the e-mail and password and taps Log in. */
	public void logIn(LoginActivity login, String email, String password) {
		type(login, R.id.EmailEditText, email);
		type(login, R.id.PasswordEditText, password);
		click(R.id.BtnLogin);
	}

	/** Starts the launcher with the server address and port of the app's resources. */
	public static AppDriver launchWithResourceSettings(ScreenListener listener) {
		Application app = RuntimeEnvironment.getApplication();
		// External storage reads as mounted, and the display as a 480 by 800 dp portrait screen,
		// before the first activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
		try {
			// Every permission the manifest requests is granted at once, as an install would.
			String[] permissions = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		AppDriver driver = new AppDriver();
		driver.listener = listener;
		// SelectAddressActivity is the first screen. With no caller and request code -1, nothing
		// is returned when it finishes.
		driver.start(null, new Intent(app, SelectAddressActivity.class), -1);
		return driver;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/**
	 * Runs the main looper, its clock kept up with the real time that passed, and the activity
	 * manager's part until the app settles for now.
	 */
	public void pump() {
		// Each round idles the looper, then either starts one new screen or removes the finished
		// ones. A round that does neither ends the pump, and 50 rounds end it regardless.
		for (int round = 0; round < 50; round++) {
			long now = System.currentTimeMillis();
			// max guards against the wall clock stepping back, which would ask for a negative
			// idle.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			if (!startNext() && !removeFinished()) {
				return;
			}
		}
	}

	/** Pumps until the top screen is of that class, or fails after timeoutMs. */
	public <T extends Activity> T waitFor(Class<T> screen, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			pump();
			Activity top = current();
			// isInstance is false for null, so an empty stack keeps waiting.
			if (screen.isInstance(top)) {
				return screen.cast(top);
			}
			// The timeout is checked after a pump, so at least one check happens even with
			// timeoutMs 0.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + screen.getSimpleName() + ", on " + top);
			}
			sleep(20);
		}
	}

	/** Pumps until the condition holds, or fails after timeoutMs. */
	public void await(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		// Checked before any pump, so a condition that already holds returns without running the
		// looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + current());
			}
			pumpFor(50);
		}
	}

	/** The last message of that type the server received, waiting a while for a first one. */
	public static Map<String, String> last(StandInServer server, String type) {
		long end = System.currentTimeMillis() + 5000;
		List<Map<String, String>> received = server.getReceived(type);
		// Polls every 20 ms for up to 5 s before failing. Later messages of the type are not
		// waited for.
		while (received.isEmpty() && System.currentTimeMillis() < end) {
			sleep(20);
			received = server.getReceived(type);
		}
		if (received.isEmpty()) {
			throw new AssertionError("the server received no " + type);
		}
		return received.get(received.size() - 1);
	}

	/** Pumps for a while, letting the app's threads and the server work meanwhile. */
	public void pumpFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// do-while: one pump runs even when millis is 0 or negative.
		do {
			pump();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private boolean startNext() {
		// Takes one started intent off the shadow's queue. The pump loop comes back for the next
		// one.
		ShadowActivity.IntentForResult next = shadowOf(known).getNextStartedActivityForResult();
		if (next == null) {
			return false;
		}
		// The screen on top when the intent is taken becomes the caller that receives its result.
		start(current(), next.intent, next.requestCode);
		return true;
	}

	/** The intents the app started that lead out of it, oldest first. */
	public List<Intent> outside() {
		return outside;
	}

	private void start(Activity caller, Intent intent, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		// Intents with no explicit component, or for another package, are only recorded and never
		// run.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> screen;
		try {
			screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// A finishing screen below is left for removeFinished, which pauses and destroys it.
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.pause();
		}
		List<Entry> cleared = new ArrayList<Entry>();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// Example: with A, B, C on the stack, starting B with CLEAR_TOP finishes C and then B,
			// and the new B lands on A.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (screen.isInstance(stack.get(i).controller.get())) {
					// standard launch mode: the old instance goes too, a new one takes the intent;
					// they stop and are destroyed once the new one has resumed
					while (stack.size() > i) {
						Entry gone = stack.remove(stack.size() - 1);
						gone.controller.get().finish();
						cleared.add(gone);
					}
					break;
				}
			}
		}
		// The orientation is set before the activity is built, so it is created in its manifest
		// orientation.
		orient(intent);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
		Entry entry = new Entry(controller, caller, intent, requestCode);
		stack.add(entry);
		// The new screen becomes the one whose shadow startNext reads.
		known = controller.get();
		controller.create();
		// A screen that finishes in onCreate is never started or resumed. The next pump round
		// removes it.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
			// Runs what resume posted before the surfaces get their created callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			surfaces(controller.get(), true);
		}
		// In Android's order, the screen below hides its surfaces and stops only after the new one
		// is visible.
		if (below != null && !below.controller.get().isFinishing()) {
			surfaces(below.controller.get(), false);
			below.controller.stop();
		}
		for (Entry gone : cleared) {
			destroy(gone);
		}
		// The idle lets the new screen's posted work run before the listener sees it.
		if (listener != null && !controller.get().isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			listener.reached(controller.get());
		}
	}

	private boolean removeFinished() {
		boolean removed = false;
		// Walks down from the top, so removing an entry never shifts one not yet visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (entry.controller.get().isFinishing()) {
				// Taken before the removal, while the index can still be compared to the stack
				// size.
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				// Android's order: the finished screen pauses, the one below comes back, then it stops and goes
				pause(entry);
				// Only screens started for a result, with a known caller, hand back the code and
				// intent they set with setResult.
				if (entry.requestCode >= 0 && entry.caller != null) {
					ShadowActivity finished = shadowOf(entry.controller.get());
					shadowOf(entry.caller).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
				}
				// Only when the top was removed does the screen below come back. A finished screen
				// under the top goes without touching the top.
				if (wasTop && !stack.isEmpty()) {
					Activity back = current();
					if (!back.isFinishing()) {
						orient(back.getIntent());
						// restart then resume, after the screen's manifest orientation is applied
						// again.
						stack.get(stack.size() - 1).controller.restart().resume();
						shadowOf(Looper.getMainLooper()).idle();
						surfaces(back, true);
						if (listener != null) {
							listener.reached(back);
						}
					}
				}
				destroy(entry);
				removed = true;
			}
		}
		return removed;
	}

	/** The window hides and the screen pauses, unless it has already. */
	private static void pause(Entry entry) {
		surfaces(entry.controller.get(), false);
		// isResumed keeps a screen that was paused earlier, such as one covered by another, from
		// being paused twice.
		if (entry.controller.get().isResumed()) {
			entry.controller.pause();
		}
	}

	private void destroy(Entry entry) {
		ActivityController<? extends Activity> controller = entry.controller;
		pause(entry);
		try {
			controller.stop();
		} catch (RuntimeException e) {
			// already stopped
		}
		controller.destroy();
	}

	/** Turns the display as the screen's manifest entry asks. */
	private static void orient(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			// Any orientation other than landscape, including unspecified, is treated as portrait.
			// The + prefix changes only the orientation qualifier.
			int orientation = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
			RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The window's surfaces are made when it shows and go when it hides, as the system does. */
	private static void surfaces(Activity activity, boolean shown) {
		List<SurfaceView> views = new ArrayList<SurfaceView>();
		findSurfaces(activity.getWindow().getDecorView(), views);
		for (SurfaceView view : views) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			// A tag under the GameView id marks a view whose callbacks have seen surfaceCreated.
			// It keeps repeated shows and hides from sending created or destroyed twice.
			Boolean created = (Boolean) view.getTag(R.id.GameView);
			if (shown && created == null) {
				for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
					callback.surfaceCreated(holder);
					// surfaceChanged follows with the view's current size and the RGBA_8888
					// format.
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
				view.setTag(R.id.GameView, Boolean.TRUE);
			} else if (!shown && created != null) {
				for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
					callback.surfaceDestroyed(holder);
				}
				view.setTag(R.id.GameView, null);
			}
		}
	}

	private static void findSurfaces(View view, List<SurfaceView> views) {
		// Depth first, parent before children, so surfaces come in layout order.
		if (view instanceof SurfaceView) {
			views.add((SurfaceView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findSurfaces(group.getChildAt(i), views);
			}
		}
	}

	/** Ends the app's threads and connections, so the next test starts afresh. */
	public void close() {
		// Top first. A failing destroy is ignored so the rest still go.
		while (!stack.isEmpty()) {
			Entry entry = stack.remove(stack.size() - 1);
			try {
				destroy(entry);
			} catch (RuntimeException e) {
				// going anyway
			}
		}
		try {
			// The private static instance is read by reflection. With no AppManager yet, nothing
			// is disposed.
			Field instance = AppManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			AppManager manager = (AppManager) instance.get(null);
			if (manager != null) {
				manager.onDispose(false);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The ended process's messages, such as a late reply's screen update, die with it, and so
		// does its Choreographer, whose frame may be among them: the next start draws with a new one.
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		ReflectionHelpers.<ThreadLocal<?>>getStaticField(Choreographer.class, "sThreadInstance").remove();
		// A driver used after close needs launch again to point the app at a server.
		ApplicationAPI.SERVER_ADDRESS = null;
		ApplicationAPI.SERVER_PORT = -1;
	}

	/**
	 * The screen as the display shows it: what the app drew on its surfaces, with the window's
	 * views over it. Null before the window has a size.
	 */
	public static Bitmap screenshot(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return null;
		}
		// The window's views are drawn first. Surfaces whose DrawnSurfaceView shadow holds a shown
		// bitmap are then pasted at their window position, and the others keep what the view
		// drawing gave.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		List<SurfaceView> surfaces = new ArrayList<SurfaceView>();
		findSurfaces(decor, surfaces);
		for (SurfaceView surface : surfaces) {
			Object shadow = Shadow.extract(surface);
			Bitmap shown = shadow instanceof DrawnSurfaceView ? ((DrawnSurfaceView) shadow).getShown() : null;
			if (shown != null && surface.getParent() instanceof ViewGroup) {
				drawAt(canvas, surface, shown);
				// the views after the surface in its parent are drawn over it
				ViewGroup parent = (ViewGroup) surface.getParent();
				// Example: a surface at index 1 of 3 children has only child 2 redrawn over it,
				// and only when that child is visible.
				for (int i = parent.indexOfChild(surface) + 1; i < parent.getChildCount(); i++) {
					View over = parent.getChildAt(i);
					if (over.getVisibility() == View.VISIBLE) {
						drawAt(canvas, over, null);
					}
				}
			}
		}
		return bitmap;
	}

	private static void drawAt(Canvas canvas, View view, Bitmap content) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// save and restore keep the translation local to this view.
		canvas.save();
		canvas.translate(at[0], at[1]);
		if (content != null) {
			canvas.drawBitmap(content, 0, 0, null);
		} else {
			view.draw(canvas);
		}
		canvas.restore();
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible text views in a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out, so a blank field adds nothing to the list.
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Types into a text field, as a user would. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps a view of the top screen, then lets the app work on it. */
	public void click(int id) {
		View view = current().findViewById(id);
		// A missing or hidden view fails the test instead of being clicked silently.
		if (view == null || !view.isShown()) {
			throw new AssertionError("no visible view " + id + " on " + current());
		}
		view.performClick();
		pump();
	}

	/** Taps a row of the top screen's list. */
	public void clickRow(int position) {
		// Works only with a ListActivity on top. Any other screen fails with a ClassCastException.
		ListView list = ((ListActivity) current()).getListView();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		pump();
	}

	/** Taps the row of the top screen's list that shows this text. */
	public void clickRow(String text) {
		ListView list = ((ListActivity) current()).getListView();
		// getView with no recycled view builds each row afresh, so rows not on screen are searched
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				clickRow(i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + visibleTexts(list));
	}

	/** Presses the Back key on the top screen. */
	public void pressBack() {
		Activity top = current();
		// Both down and up are dispatched, as a real key press gives both.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pump();
	}

	/** Waits for a popup showing that text and gives back its message and button texts. */
	public List<String> waitForPopup(String text, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			pump();
			// Only the latest dialog is examined. An earlier popup that is still showing is not
			// found.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				List<String> texts = visibleTexts(dialog.getWindow().getDecorView());
				if (texts.contains(text)) {
					// The list holds all visible texts of the popup, message then buttons, which
					// tests compare whole.
					return texts;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no popup on " + current());
			}
			sleep(20);
		}
	}

	/** Taps the popup's button with that text. */
	public void clickPopup(String button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Positive is tried before negative, and a matching button must also be shown.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button view = dialog.getButton(which);
			if (view != null && view.isShown() && button.contentEquals(view.getText())) {
				view.performClick();
				pump();
				return;
			}
		}
		throw new AssertionError("no button " + button + " in " + visibleTexts(dialog.getWindow().getDecorView()));
	}

	/**
	 * Sends one request to the server as another client would (values without reserved
	 * characters) and gives back its first reply, or null when none comes.
	 */
	public static StringProtocol request(StandInServer server, String text) {
		try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
			// If no byte comes within 2 s, the wait ends and the method returns null.
			socket.setSoTimeout(2000);
			// Each message ends with a zero byte, in both directions.
			socket.getOutputStream().write((text + "\0").getBytes(StandardCharsets.UTF_8));
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				// Bytes gather until a zero. The whole message is then decoded as UTF-8, so
				// multi-byte characters are never split.
				if (b != 0) {
					bytes.write(b);
				} else {
					StringProtocol reply = StringProtocol.parse(bytes.toString("UTF-8"));
					// ServerId messages are skipped and the buffer is cleared. The first other
					// message is the reply.
					if (!"ServerId".equals(reply.get("~Type"))) {
						return reply;
					}
					bytes.reset();
				}
			}
			// The server closed the connection before any other reply.
			return null;
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException | ProtocolException e) {
			// Connection or parse failures fail the test.
			throw new IllegalStateException(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers could see it. The wait itself just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}
}
