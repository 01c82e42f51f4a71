/*
 * Runs the game's main menu as one list screen with four modes: main, settings, help and earn
 * chips. Each mode's rows come from a pair of parallel lists, translated labels and matching
 * actions, built lazily and cached per mode. A tap looks up the action at the tapped position and
 * hands it to that mode's handler. The handler either opens another screen through AppManager or
 * switches to another mode. Account info that arrives from the server is stored and then passed as
 * a message to a Handler, which redraws the player header and, in earn chips mode, rebuilds that
 * mode's list.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.components.RPCPlayerInfoTitle;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ServerErrorData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.ActivityRequestListener;
import j2ab.android.rpcapp.utils.fb.SessionEvents;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * The first screen of the Players,
 * Contains games options: 
 * Play, Buy credits, Buddies, Settings, Help.
 *
 * Input Extras: FLAG_TO_ACCOUNT refreshes the account info,
 * FLAG_TO_CROSS_APP opens an external application and closes this screen.
 */

public class  MainMenuActivity extends ApplicationListActivity {
	
	/**
	 * Size of the per-mode cache arrays; the four mode constants below are the valid indexes 0 to
	 * 3.
	 */
	private static final int NUM_OF_SCREEN_MODES = 4;
	private static final int SCREEN_MODE_MAIN = 0;
	private static final int SCREEN_MODE_SETTINGS = 1;
	private static final int SCREEN_MODE_HELP = 2;
	private static final int SCREEN_MODE_EARN_CHIPS = 3;
	/**
	 * Index of the mode currently shown; it picks the list in element that tap handling, the back
	 * keys and the adapter colors read.
	 */
	private int screenMode;
	
	/**
	 * Intent extra keys: the boolean cross-app flag with its package and class name strings, and
	 * the boolean account-refresh flag read in onCreate and onNewIntent.
	 */
	public static final String FLAG_TO_CROSS_APP = "External Package";
	public static final String HASH_KEY_CROSS_APP_PKG_NAME = "Package Name";
	public static final String HASH_KEY_CROSS_APP_CLASS_NAME = "Class Name";
	public static final String FLAG_TO_ACCOUNT = "Account";
	
	/**
	 * Actions a list row can trigger, grouped by the mode whose handler switches on them.
	 */
	private enum ScreenActions {
		PLAY_ONLINE,
		PLAY_CROSS_APP,
		BUDDY_LIST,
		BUY_CREDITS,
		EARN_CREDITS,
		INBOX,
		SETTINGS,
		HELP_SUPPORT,
		RANK_DAILY_DRAW,
		ADD_FB_IMAGE,
		
		
		ABOUT_THE_GAME,
		HOW_TO_PLAY,
		HOW_TO_PLAY_TOUR,
		RANKING_STARS,
		TERMS,
		CONTACT_US,
		ABOUT,
		
		SOUND_VIBRATION,
		CHANGE_IMAGE,
		CHANGE_NICK_NAME,
		CHANGE_PIN_CODE,
		
		RESET_USER_DETAILS,
		
		COMPLEAT_REGISTRATION,
		LOTTERY,;
		
	}
	
	/**
	 * Created in onCreate on the UI thread, so messages sent from the data callbacks are handled
	 * on that thread.
	 */
	private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When the cross-app flag is set, the activity has already been finished, so the layout,
		// header and handler are not set up.
		if (!checkIntentRedirectExternalFlag(intent)) {
			boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT, false);
			if (refreshAccount) {
				MyLog.printLog(this, "onCreate FLAG_TO_ACCOUNT");
				AppManager.getInstance().api.getAccountInfo(false);
			}
			setContentView(R.layout.listlayout_with_playerinfo_header);
			setScreenMode(SCREEN_MODE_MAIN);
			// The header must exist before onResume, which calls setPlayerInfo on it.
			header = new RPCPlayerInfoTitle(this, this);
			
			mHandler = new MyHandler();
		}
	}
	
	
	/**
	 * Returns true when the intent asked for the external application; the package and class names
	 * are passed on as read, even if absent, and this activity finishes.
	 */
	private boolean checkIntentRedirectExternalFlag(Intent intent) {
		boolean ret = false;
		boolean externalFlag = intent.getBooleanExtra(FLAG_TO_CROSS_APP, false);
		if (externalFlag) {
			String pkgName = intent.getStringExtra(HASH_KEY_CROSS_APP_PKG_NAME);
			String appClass = intent.getStringExtra(HASH_KEY_CROSS_APP_CLASS_NAME);
			AppManager.openExternalApplication(this, pkgName, appClass);
			ret = true;
			finish();
		}
		return ret;
	}
	
	/**
	 * Parallel arrays indexed by screen mode: data holds the row labels and element holds the
	 * action at the same position, so both lists must be added to in the same order.
	 */
	@SuppressWarnings("unchecked")
	ArrayList<String>[] data; 
	@SuppressWarnings("unchecked")
	ArrayList<ScreenActions>[] element; 
	
	/**
	 * Shows a mode, reusing its cached lists if they were already built.
	 */
	private void setScreenMode(int mode) {
		setScreenMode(mode,false);
	}
	/**
	 * Builds the two lists for the mode when nothing is cached yet or refreshData is true, then
	 * installs a new adapter. Example for a tour game after a Facebook login: the main mode gets
	 * nine rows, and position 2 is LINK_CASH mapped to PLAY_CROSS_APP. For a cash game with
	 * another login method and tournaments off, position 2 is the Facebook image row mapped to
	 * ADD_FB_IMAGE instead.
	 */
	private void setScreenMode (int mode, boolean refreshData) {
		screenMode = mode;
		DataStoredManager db = AppManager.getInstance().db;
		if (data == null || data[screenMode] == null || refreshData) {
			// Both arrays are allocated together on first use, so a non-null data also means
			// element is non-null.
			if (data == null) {
				data = new ArrayList[NUM_OF_SCREEN_MODES];
				element = new ArrayList[NUM_OF_SCREEN_MODES];
			}
			// Fresh lists replace any cached ones, which is how a refresh drops the old labels.
			element[screenMode] = new ArrayList<ScreenActions>();
			data[screenMode] = new ArrayList<String>();
			switch (screenMode) {
			
			case SCREEN_MODE_MAIN:
				if (db.getGameType() == TableData.GAME_TYPE_TOUR) {
					data[screenMode].add(db.getTranslation("PLAY_TOUR"));
				} else {
					data[screenMode].add(db.getTranslation("PLAY_CASH"));
				}
				element[screenMode].add(ScreenActions.PLAY_ONLINE);
				
				data[screenMode].add(db.getTranslation("BUY_CREDITS"));
				element[screenMode].add(ScreenActions.BUY_CREDITS);
				
				if (db.getGameType() == TableData.GAME_TYPE_TOUR) {
					data[screenMode].add(db.getTranslation("LINK_CASH"));
					element[screenMode].add(ScreenActions.PLAY_CROSS_APP);
				} else {
					if (db.getGameSettingsData() != null && db.getGameSettingsData().tournamentsActive) {
						data[screenMode].add(db.getTranslation("LINK_TOUR"));
						element[screenMode].add(ScreenActions.PLAY_CROSS_APP);
					}
					
				}
				// The Facebook image item is hidden after a Facebook login.
				if (db.getLoginDetailes().getLoginMethod() != ApplicationAPI.LOGIN_METHOD_FACEBOOK) {
					data[screenMode].add(db.getTranslation("UPLOAD_FACEBOOK_IMAGE"));
					element[screenMode].add(ScreenActions.ADD_FB_IMAGE);
				}
				data[screenMode].add(db.getTranslation("MY_BUDDIES"));
				element[screenMode].add(ScreenActions.BUDDY_LIST);
				data[screenMode].add(db.getTranslation("INBOX"));
				element[screenMode].add(ScreenActions.INBOX);
				data[screenMode].add(db.getTranslation("RANK_DAILY_DRAW"));
				element[screenMode].add(ScreenActions.RANK_DAILY_DRAW);
				data[screenMode].add(db.getTranslation("EARN_CREDITS"));
				element[screenMode].add(ScreenActions.EARN_CREDITS);
				
				data[screenMode].add(db.getTranslation("SETTING"));
				element[screenMode].add(ScreenActions.SETTINGS);
				
				data[screenMode].add(db.getTranslation("HELP_SUPPORT"));
				element[screenMode].add(ScreenActions.HELP_SUPPORT);
				
				
				break;
			case SCREEN_MODE_SETTINGS:
				
				data[screenMode].add(db.getTranslation("SOUND_VIBRATION"));
				element[screenMode].add(ScreenActions.SOUND_VIBRATION);
				data[screenMode].add(db.getTranslation("CHANGE_IMAGE"));
				element[screenMode].add(ScreenActions.CHANGE_IMAGE);
				data[screenMode].add(db.getTranslation("CHANGE_NICKNAME"));
				element[screenMode].add(ScreenActions.CHANGE_NICK_NAME);
				data[screenMode].add(db.getTranslation("CHANGE_PASSWORD"));
				element[screenMode].add(ScreenActions.CHANGE_PIN_CODE);
				
				
				break;
			case SCREEN_MODE_HELP:
				
				data[screenMode].add(db.getTranslation("ABOUT_THE_GAME"));
				element[screenMode].add(ScreenActions.ABOUT_THE_GAME);
				data[screenMode].add(db.getTranslation("HOW_TO_PLAY"));
				element[screenMode].add(ScreenActions.HOW_TO_PLAY);
				if (db.getGameType() == TableData.GAME_TYPE_TOUR) {
					data[screenMode].add(db.getTranslation("HOW_TO_PLAY_TOUR"));
					element[screenMode].add(ScreenActions.HOW_TO_PLAY_TOUR);
				}
				data[screenMode].add(db.getTranslation("RANKING_STARS"));
				element[screenMode].add(ScreenActions.RANKING_STARS);
				data[screenMode].add(db.getTranslation("TERMS_AND_CONDITION"));
				element[screenMode].add(ScreenActions.TERMS);
				data[screenMode].add(db.getTranslation("CONTACT_US"));
				element[screenMode].add(ScreenActions.CONTACT_US);
				data[screenMode].add(db.getTranslation("ABOUT"));
				element[screenMode].add(ScreenActions.ABOUT);
				
				break;
			case SCREEN_MODE_EARN_CHIPS:
				// The label appends the account's registration progress, so it goes stale when
				// account info changes; MyHandler rebuilds this mode for that reason.
				data[screenMode].add(db.getTranslation("COMPLEAT_REGISTRATION") + " " + db.getAccountRegistrationProccess());
				element[screenMode].add(ScreenActions.COMPLEAT_REGISTRATION);
				data[screenMode].add(db.getTranslation("LOTTERY"));
				element[screenMode].add(ScreenActions.LOTTERY);
				break;
			}
			
		}

		// An empty list leaves the previous adapter in place.
		if (!data[screenMode].isEmpty()) {
			MyAdapter adapter = new MyAdapter(this,R.layout.list_item, data[screenMode]);
			setListAdapter(adapter);
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate, this path leaves the layout, screen mode and handler as they are.
		if (!checkIntentRedirectExternalFlag(intent)) {
			boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT, false);
			if (refreshAccount) {
				MyLog.printLog(this, "onNewIntent FLAG_TO_ACCOUNT");
				AppManager.getInstance().api.getAccountInfo(false);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		header.setPlayerInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// App-wide disposal runs only when the activity is really finishing, not when it is
		// destroyed for a configuration change.
		if (isFinishing()) {
			AppManager.getInstance().onDispose();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the current mode's action list, which lines up with the labels the
		// adapter shows.
		ScreenActions action = element[screenMode].get(position);
		switch (screenMode) {
			case SCREEN_MODE_MAIN:
				onMainItemAction(action);
				break;
			case SCREEN_MODE_SETTINGS:
				onSettingsItemAction(action);
				break;
			case SCREEN_MODE_HELP:
				onHelpItemAction(action);
				break;
			case SCREEN_MODE_EARN_CHIPS:
				onEarnChipsItemAction(action);
				break;
			
		}
	}
	
	private void onMainItemAction(ScreenActions action) {
		DataStoredManager db = AppManager.getInstance().db;
		switch (action) {
			case PLAY_ONLINE:
				Intent intent =  new Intent(this, CategoryListActivity.class);
				// PLAY_ONLINE passes the cash mode only for the cash game type, and the tournament mode
				// for any other type.
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				if (db.getGameType() == TableData.GAME_TYPE_CASH) {
					intent.putExtra(CategoryListActivity.HASH_KEY_MODE, TableData.GAME_TYPE_CASH);
				} else {
					intent.putExtra(CategoryListActivity.HASH_KEY_MODE, TableData.GAME_TYPE_TOUR);
				}
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case PLAY_CROSS_APP:
				// Opens the other game type's application; the row exists only when the main list
				// added PLAY_CROSS_APP.
				AppManager.openCrossApplication(mActivity);
				break;
			case BUDDY_LIST:
				intent = new Intent(this, BuddyListActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case BUY_CREDITS:
				intent =  new Intent(this, PaymentMethodsActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case EARN_CREDITS:
				setScreenMode(SCREEN_MODE_EARN_CHIPS);
				break;
			case INBOX:
				intent = new Intent(this, ClientMessagesListActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case SETTINGS:
				setScreenMode(SCREEN_MODE_SETTINGS);
				break;
			case HELP_SUPPORT:
				setScreenMode(SCREEN_MODE_HELP);
				break;
			case RANK_DAILY_DRAW:
				intent =  new Intent(this,RankDrawActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case ADD_FB_IMAGE:
				// After the Facebook connection, the callback sets the avatar and requests account
				// info only when a token is available. The reply comes back through
				// dataObjectReceiver, which refreshes the header.
				AppManager.getInstance().api.fbConnect(mActivity, new ActivityRequestListener((IApplicationActivity) mActivity) {
					@Override
					protected void actionFB() {
						ApplicationAPI api = AppManager.getInstance().api;
						String token = api.getFacebookToken();
						if(token != null) {
							api.setPlayerFBAvatar(token);
							api.getAccountInfo(false);
						}
					}
				}, false);
				break;
		}
	}
	
	private void onSettingsItemAction(ScreenActions action) {
		switch (action) {
			case SOUND_VIBRATION:
				Intent intent =  new Intent(this, SoundAndVibrationActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case CHANGE_IMAGE:
				intent = new Intent(this, ImageSelectionActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				intent.putExtra(ImageSelectionActivity.INTENT_KEY_SCREEN_MODE, ImageSelectionActivity.MODE_UPDATE);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				
				break;
			case CHANGE_NICK_NAME:
				intent =  new Intent(this, ChangeNickNameActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case CHANGE_PIN_CODE:
				intent =  new Intent(this, ChangePasswordActivity.class);
				intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
				AppManager.getInstance().setActivity(this, intent,this, null, false);
				break;
			case RESET_USER_DETAILS:
				// Posted to a new Handler, so the reset runs after the current click handling
				// returns.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						
						// The listener is registered before resetLogin so that the logout finish
						// event reaches it; when it fires, the whole app exits.
						SessionEvents.addLogoutListener(new SessionEvents.LogoutListener() {
							
							@Override
							public void onLogoutFinish() {
								AppManager.exitApp(mActivity);
								
							}
							
							@Override
							public void onLogoutBegin() {
								
							}
						});
						AppManager.getInstance().api.resetLogin(ServerErrorData.ErrorCodes.FACEBOOK_LOGIN);
						
					}
				});
				
				break;
		}
	
	}
	
	private void onHelpItemAction(ScreenActions action) {
		Intent intent = new Intent(this, GeneralTextActivity.class);
		intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
		DataStoredManager db = AppManager.getInstance().db;
		// Cleared by the default branch, so actions that have no help text open nothing.
		boolean add = true;
		switch (action) {
			case ABOUT_THE_GAME:
				intent.putExtra("Title", db.getTranslation("ABOUT_THE_GAME"));
				intent.putExtra("Text", db.getTranslation("ABOUT_THE_GAME_TEXT"));
				break;
			case HOW_TO_PLAY:
				intent.putExtra("Title", db.getTranslation("HOW_TO_PLAY"));
				intent.putExtra("Text", db.getTranslation("HOW_TO_PLAY_TEXT"));
				break;
			case HOW_TO_PLAY_TOUR:
				intent.putExtra("Title", db.getTranslation("HOW_TO_PLAY_TOUR"));
				intent.putExtra("Text", db.getTranslation("HOW_TO_PLAY_TOUR_TEXT"));
				break;
			case RANKING_STARS:
				intent.putExtra("Title", db.getTranslation("RANKING_TITLE"));
				intent.putExtra("Text", db.getTranslation("RANKING_TEXT"));
				break;
			case TERMS:
				intent.putExtra("Title", db.getTranslation("TERMS_AND_CONDITION"));
				intent.putExtra("Text", db.getTranslation("TERMS_AND_CONDITION_TEXT"));
				break;
			case CONTACT_US:
				intent.putExtra("Title", db.getTranslation("CONTACT_US"));
				intent.putExtra("Text", db.getTranslation("CONTACT_US_TEXT"));
				break;
			case ABOUT:
				intent.putExtra("Title", db.getTranslation("ABOUT"));
				String text = db.getTranslation("ABOUT_TEXT") + " " + db.getVersionName();
				intent.putExtra("Text", text);
				break;
				default :add = false;
		
		}
		if (add) {
			AppManager.getInstance().setActivity(this, intent,this, null, false);
		}
	
		
	}
	/**
	 * Both rows open their screens in menu mode; any other action does nothing.
	 */
	private void onEarnChipsItemAction(ScreenActions action) {
		switch (action) {
		case COMPLEAT_REGISTRATION:
			Intent intent = new Intent(this,CompleteRegisterListActivity.class);
			intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
			AppManager.getInstance().setActivity(this, intent,this, null, false);
			break;
		case LOTTERY:
			intent = new Intent(this,MiniGameActivity.class);
			intent.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
			AppManager.getInstance().setActivity(this, intent,this, null, false);
			break;
			
		}
		
	}

	@Override
	protected void setBackScreenButton() {
		// Only wired when the layout has a top back button.
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same rule as the hardware back key: from the main mode it exits the app, and
					// from any other mode it returns to the main list.
					switch (screenMode) {
					case SCREEN_MODE_MAIN :
						AppManager.exitApp(mActivity);
						break;
					default :
						setScreenMode(SCREEN_MODE_MAIN);
						break;
					}	
					
				}
			});
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is read from the event rather than from keyCode. For back, false is returned
		// after the app exits or the mode changes, and super is not called.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (screenMode) {
				case SCREEN_MODE_MAIN :
					AppManager.exitApp(mActivity);
					break;
				default :
					setScreenMode(SCREEN_MODE_MAIN);
					break;
			}	
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Colors each row by its action. Each branch sets a color, so a recycled row view never keeps
	 * a color from an earlier row.
	 */
	private class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int textViewResourceId,ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	       
	        // super.getView inflates or reuses the list_item view and sets its text; the cast
	        // assumes that layout's root is a TextView.
	        TextView tv =  (TextView) super.getView(position, convertView, parent);
	        if (screenMode == SCREEN_MODE_MAIN) {
	        	// Only the main mode uses special colors: the BUY_CREDITS row takes the button
	        	// text color resource.
	        	if (element[screenMode].get(position) == ScreenActions.BUY_CREDITS) {
	        		tv.setTextColor(getResources().getColor(R.color.BtnTextColor));
	        	} else if (element[screenMode].get(position) == ScreenActions.PLAY_CROSS_APP && AppManager.getInstance().db.getGameType() == TableData.GAME_TYPE_CASH) {
	        		// The cross-app row gets its own fixed opaque color only while the game type
	        		// is cash; every other row is opaque white.
	        		tv.setTextColor(0xffadee22);
	        	} else { 
	        		tv.setTextColor(0xffffffff);
	        	}
	        } else {
	        	tv.setTextColor(0xffffffff);
	        }
			return tv;
	    }
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject data) {
		// Here data is the received object, which hides the label array field of the same name.
		boolean ret = false;
		// Only ACCOUNT_INFO is handled here; every other type goes to the parent receiver and its
		// result is returned.
		DataTypes type =  (DataTypes) data.getType();
		switch (type) {
			case ACCOUNT_INFO:
				AccountInfoData infoData = (AccountInfoData)data;
				AppManager.getInstance().db.setAccountInfoData(infoData,this);
				// The view update goes through the handler, so the header is touched on the UI
				// thread.
				mHandler.sendEmptyMessage(UPDATE_HEADER_VIEW);
				ret = true;
				break;
			
			default:
				ret =  super.dataObjectReceiver(data);
				break;
		}
		return ret;
	}
	
	/**
	 * Handles UPDATE_HEADER_VIEW by redrawing the player header. In earn chips mode it also forces
	 * that list to rebuild so the registration progress label reflects the new account info.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_HEADER_VIEW:
					header.setPlayerInfo();
					if (screenMode == SCREEN_MODE_EARN_CHIPS) {
						setScreenMode(screenMode,true);
					}
					break;	
			}
		}
	}
	/**
	 * The only message code MyHandler handles; other codes are ignored.
	 */
	protected static final int UPDATE_HEADER_VIEW = 0;
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen asks for fresh account info, which reaches the header through
		// dataObjectReceiver.
		AppManager.getInstance().api.getAccountInfo(false);
	}
	
	@Override
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
		// A finished profile image download only triggers a header redraw; all other HTTP data
		// goes to the parent.
		if ("Profile Image".equals(data.getDataId())) {
			mHandler.sendEmptyMessage(UPDATE_HEADER_VIEW);
		}	else
			super.httpDataReceiver(dis, data);
	}
	/**
	 * The player info header above the list. It is set only in onCreate's normal path and is then
	 * used by onResume and MyHandler.
	 */
	RPCPlayerInfoTitle header;
}
