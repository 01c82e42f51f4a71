/*
 * Keeps two static, process-wide listener lists and calls every listener in registration order on
 * the thread that reports the event. Each report copies its list under the list's lock and calls
 * the copy outside it. So a listener may register another during a callback without a
 * ConcurrentModificationException, and the new one is called from the next event on.
 */
package j2ab.android.rpcapp.utils.fb;

import java.util.LinkedList;

/**
 * Tells the registered listeners when a Facebook login succeeds or fails and when a logout ends.
 */
public class SessionEvents {

	private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	/**
	 * Listeners are never removed here, and adding the same one twice makes it called twice.
	 */
	public static void addAuthListener(AuthListener listener) {
		synchronized (mAuthListeners) {
			mAuthListeners.add(listener);
		}
	}

	public static void addLogoutListener(LogoutListener listener) {
		synchronized (mLogoutListeners) {
			mLogoutListeners.add(listener);
		}
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners()) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners()) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutFinish() {
		LogoutListener[] listeners;
		synchronized (mLogoutListeners) {
			listeners = mLogoutListeners.toArray(new LogoutListener[0]);
		}
		for (LogoutListener listener : listeners) {
			listener.onLogoutFinish();
		}
	}

	private static AuthListener[] authListeners() {
		synchronized (mAuthListeners) {
			return mAuthListeners.toArray(new AuthListener[0]);
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
