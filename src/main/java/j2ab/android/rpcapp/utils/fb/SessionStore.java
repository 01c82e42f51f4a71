/*
 * Saves, restores and wipes the Facebook access token in a private shared-preferences file. Only
 * the token is kept.
 */
package j2ab.android.rpcapp.utils.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token across starts.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		// commit writes synchronously and reports whether the write succeeded.
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the session gets a null token. The result is the session's own
		// validity check.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Clears every key in the file, not only the token.
		editor.clear();
		editor.commit();
	}
}
