/*
 * Keeps one shared manager that owns the app's stored-data store and the protocol API, and offers
 * static helpers that move between screens. Navigation helpers either act on the current activity
 * directly when it is MainMenuActivity, or send a clear-top intent back to MainMenuActivity with
 * extras and hand it to setActivity, which always passes the shared api to the base class. The
 * cross-application helper shows a confirm popup whose yes action uses openExternalApplication.
 * onDispose tears down the api, the HTTP connector and the store, then clears the shared instance.
 */
package j2ab.android.rpcapp.texasholdem.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.nortezo.infra.application.AppGenManager;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.screens.ApplicationActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.ApplicationListActivity;
import j2ab.android.rpcapp.texasholdem.application.screens.MainMenuActivity;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.utils.DataStoredManager;

public class AppManager extends AppGenManager {

	/**
	 * Built lazily by getInstance and cleared in onDispose, so a call after disposal creates a new
	 * manager with a fresh store and api.
	 */
	private static AppManager instance;

	public ApplicationAPI api;
	
	public DataStoredManager db;

	private AppManager() 
	{
		MyLog.printLog(this, "START APPLICATION");
		// Both the store and the api get this manager as their owner; they are created once per
		// instance.
		db = new DataStoredManager(this);
		api = new ApplicationAPI(this);
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}
	
	public void setActivity(Activity starter, Intent i, IProtocolListener unSubscribeListener, DataObject forwardData, boolean isFinish)
	{
		// Adds the shared api to the caller's arguments, so callers never supply it themselves.
		super.setActivity(starter, i, unSubscribeListener, api, forwardData, isFinish);
	}

	public static void openCrossApplication(final Activity activity) 
	{
		String message;
		DataStoredManager db = AppManager.getInstance().db;
		// The cash game type selects the tournament prompt; any other value selects the cash prompt.
		if (db.getGameType() == TableData.GAME_TYPE_CASH){
			message = db.getTranslation("MOVE_APPLICATION_TO_TOUR");
		} else {
			message = db.getTranslation("MOVE_APPLICATION_TO_CASH");
		}
		String yes = db.getTranslation("YES");
		String no = db.getTranslation("CANCEL");

		// On the main menu the other app is launched at once and the menu finished; elsewhere the
		// target package and class travel as extras on a clear-top intent back to
		// MainMenuActivity.
		Action yesAction = new Action(false)
		{
			@Override
			protected boolean runAction() 
			{
				Resources res = activity.getResources();
				String pkgName = res.getString(R.attr.CROSS_APP_PKG);
				String appClass = res.getString(R.attr.CROSS_APP_CLASS);
				if (activity instanceof MainMenuActivity){
					AppManager.openExternalApplication(activity, pkgName, appClass);
					activity.finish();
				} else {
					Intent mainIntent = new Intent(activity, MainMenuActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent.putExtra("External Package", true);
					mainIntent.putExtra("Package Name", pkgName);
					mainIntent.putExtra("Class Name", appClass);
					AppManager.instance.setActivity(activity, mainIntent, null, null, true);
				}
				return false;
			}
		};

		// Only these two activity types can show the popup; for any other activity the method ends
		// without showing anything or running the action.
		if (activity instanceof ApplicationActivity)
		{
			((ApplicationActivity)activity).showPopUp(null, message, null, yes, yesAction, no, null);
		}
		else if (activity instanceof ApplicationListActivity)
		{
			((ApplicationListActivity)activity).showPopUp(null, message, null, yes, yesAction, no, null);
			
		}
	}

	public static void openExternalApplication(final Activity activity, String packageName, String className)
	{	
		Intent i = null;
		PackageManager packageManager = activity.getPackageManager();
		try 
		{
			// Throws NameNotFoundException when the package is absent, which selects the
			// store-page intent below.
			packageManager.getPackageInfo(packageName, 0); 
			i = new Intent(Intent.ACTION_MAIN);
			i.setClassName(packageName, className);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// Not installed: open its store page instead
			MyLog.printException("AppManager", e);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}

		if (i != null)
		{
			try
			{
				activity.startActivity(i);
			}
			catch (ActivityNotFoundException e)
			{
				// Thrown when nothing can handle the intent, for example when no store app handles
				// the market link; it is only logged.
				MyLog.printException("AppManager", e);
			}
		}
	}

	public static void exitApp(Activity activity){
		MyLog.printLog("", "exitApp");
		
		// Finishes directly on the main menu; elsewhere it returns to the menu with a "Finish"
		// extra and finishes the caller.
		if (activity instanceof MainMenuActivity){
			activity.finish();
		} else {
			Intent intent = new Intent(activity, MainMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Finish", true);
			AppManager.instance.setActivity(activity, intent, null, null, true);
		}
	}

	public static void moveToMainMenu(Activity activity, IProtocolListener pListener, boolean refreshAccount){
		Intent i = new Intent(activity, MainMenuActivity.class);
		i.putExtra(KEY_APP_MODE, APP_MODE_MENU);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The "Account" extra is added only on request, so its absence means no refresh was asked
		// for.
		if (refreshAccount){
			i.putExtra("Account", true);
		}
		AppManager.getInstance().setActivity(activity, i, pListener, null, true);
	}

	@Override
	public void onDispose(boolean kill) {
		MyLog.printLog(this, "onDispose!!!!!");
		// The api is flagged as disposing before sign-out starts.
		if (api != null){
			api.setOnDisposing();
		}

		if (api != null){
			api.signOut();
			try {
				// Waits 200 ms between sign-out and api disposal; if interrupted, the wait is cut
				// short, logged, and disposal still goes ahead.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				MyLog.printException(this, e);
			}
			
			api.onDispose();
			api=null;
		}

		HttpDataConnector.getInstance().onDispose();
		if (db != null){
			db.onDispose();
		}

		// Cleared before the base disposal so later getInstance calls build a new manager.
		instance=null;
		super.onDispose(kill);
	}

}
