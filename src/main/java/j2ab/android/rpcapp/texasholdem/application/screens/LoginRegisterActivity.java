/*
 * Shows a two-row list built from translated titles and icons. A row tap starts the login or the
 * registration options screen through AppManager, with the intent marked with the menu app mode.
 * Back finishes the screen and calls AppManager.exitApp.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The first screen of a user with no stored login: log in with an existing account, or register
 * a new one.
 */
public class LoginRegisterActivity extends ApplicationListActivity {

	/**
	 * Map keys of a row. SimpleAdapter binds them to the title and image views in the order of the
	 * from and to arrays given in onCreate.
	 */
	private static final String HASH_KEY_TITLE = "title";
	private static final String HASH_KEY_ICON = "icon";

	/**
	 * Row positions. They hold only while onCreate adds the login row first and the register row
	 * second.
	 */
	private static final int ROW_LOGIN = 0;
	private static final int ROW_REGISTER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_list_layout);

		DataStoredManager db = AppManager.getInstance().db;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Titles come from the stored translations, looked up by key.
		rows.add(row(db.getTranslation("LOGIN"), R.drawable.login_icon));
		rows.add(row(db.getTranslation("NEW_USER"), R.drawable.register_icon));
		setListAdapter(new SimpleAdapter(this, rows, R.layout.list_item_with_image,
				new String[] { HASH_KEY_TITLE, HASH_KEY_ICON },
				new int[] { R.id.list_item_title, R.id.list_item_image }));
	}

	private HashMap<String, Object> row(String title, int icon) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put(HASH_KEY_TITLE, title);
		// The icon is a drawable resource id boxed as an Integer, which SimpleAdapter sets on the
		// row's ImageView.
		row.put(HASH_KEY_ICON, icon);
		return row;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent;
		switch (position) {
		case ROW_LOGIN:
			intent = new Intent(this, LoginOptionsActivity.class);
			break;
		case ROW_REGISTER:
			intent = new Intent(this, RegistrationOptionsActivity.class);
			break;
		// Any other position starts nothing.
		default:
			return;
		}
		intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		AppManager.getInstance().setActivity(this, intent, this, null, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the opening screen, Back leaves the application.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Finishes before asking AppManager to exit. Returning false reports the key as not
			// consumed.
			finish();
			AppManager.exitApp(mActivity);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
