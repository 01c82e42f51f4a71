/*
 * Shows a centered splash image, applies the stored sound and vibration settings, and starts a
 * background OpeningProcess that decides which screen comes next. Protocol messages reaching
 * dataObjectReceiver wake that process: an INIT releases its first wait, and ACCOUNT_INFO releases
 * its second, either at once or after a 3000 ms loading pause. The process sleeps 2000 ms, then
 * sends users with no stored login details to LoginRegisterActivity and everyone else to the main
 * menu once account info is signalled. The shared process field is cleared when the process ends
 * or is killed, so later messages stop waking it.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortezo.infra.logic.Process;
import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.InitData;
import com.nortezo.infra.protocol.dataobjects.LanguageTranslationData;
import com.nortezo.infra.utils.AppGenUtils;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.SoundManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Timer;
import java.util.TimerTask;

public class OpeningActivity extends ApplicationActivity {
	private OpeningProcess process;
	private Timer httpTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DataStoredManager db = AppManager.getInstance().db;
		
		ImageView openning = new ImageView(this);
		openning.setImageResource(R.drawable.mpp_opening);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		openning.setLayoutParams(imageParams);
		
		RelativeLayout rl = new RelativeLayout(this);
		
		rl.addView(openning);
		this.setContentView(rl);
		
		SoundManager.setSoundEnabled(db.getIsSound());
		AppUtils.setVibrationEnabled(db.getIsVibration());

		process = new OpeningProcess();
		process.start();
		
		// The handler is built before it is installed, so its constructor captures the previous
		// default handler and later delegates to it. With a null path no stack-trace file is
		// written. It is installed once a process: a second would report each crash again.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(
					new CustomExceptionHandler(null, Float.toString(db.getVersionName()))
			);
		}
	}

	@Override
	protected void checkDataInit() {
		// Stored heap data is cleared on this screen before the base class runs its own data-init
		// check.
		AppManager.getInstance().db.resetHeapData();
		super.checkDataInit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// Back finishes this activity and exits the app, returning false so the key is reported as
		// not consumed; every other key goes to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			AppManager.exitApp(mActivity);
			consume = false;
	
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
	
		return consume;
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		DataStoredManager db = AppManager.getInstance().db;

		// The cast assumes every object delivered here carries a DataTypes type; any other type
		// object would throw ClassCastException.
		DataTypes type = (DataTypes)obj.getType();
		boolean handled = true;
		
		switch (type) {
		case INIT:
 			// An INIT with the parsing recovery code does not wake the process, so it keeps waiting
 			// for FLAG_INIT_API.
 			if (process != null && ((InitData)obj).loginCode != ApplicationAPI.INIT_CODE_PARSING_RECOVERY) {
 				process.wakeUp(OpeningProcess.FLAG_INIT_API);
			}
			break;
			
		case ACCOUNT_INFO:
			AccountInfoData aid = (AccountInfoData)obj;
			// The boolean returned here chooses the path: true wakes the process at once, false
			// shows a loading dialog and wakes it 3000 ms later.
			boolean isAccountImage = db.setAccountInfoData(aid);
			
 			AppManager.getInstance().api.unSubscribeListener(this);
			if (isAccountImage) {
				if (process != null) {
	 				process.wakeUp(OpeningProcess.FLAG_ACCOUNT_INFO);
				}
			}
			else {
				startLoading(db.getTranslation("LOADING_DIALOG_TEXT"));
				// java.util.Timer runs the task on its own thread, and process is checked again
				// there because it may have been cleared during the delay.
				httpTimer = new Timer();
				httpTimer.schedule(new TimerTask() 
				{
					@Override
					public void run() 
					{
						stopLoading();
						if (process != null) {
			 				process.wakeUp(OpeningProcess.FLAG_ACCOUNT_INFO);
						}
					}
				}, 3000);

			}
			break;
			
		case LANDGUAGE_TRANSLATION:
			LanguageTranslationData lt = (LanguageTranslationData)obj;
			// Translations are stored with their version; handled stays true, so the base class
			// never sees this message.
			db.updateTranslation(lt.translation, lt.version);
			break;
		case SERVER_ERROR:
			if (process != null) {
				process.killProcess();
			}
			// falls through to the default handling
		default:
			handled = super.dataObjectReceiver(obj);
			break;
		}
		
		return handled;
	}
	private class OpeningProcess extends Process {
		/**
		 * Flags passed to waitFor and wakeUp; run waits for FLAG_INIT_API first and
		 * FLAG_ACCOUNT_INFO only afterwards.
		 */
		public static final int FLAG_INIT_API = 1;
		public static final int FLAG_ACCOUNT_INFO = 2;
		private final int FIRST_DELAY = 2000;
		
		public OpeningProcess() {
			super("OpenningProcess");
		}
		
		@Override
		public void killProcess() {
			super.killProcess();
			// Clearing the outer field makes the null checks in dataObjectReceiver skip any
			// further wake-ups.
			process = null;
		}
		
		@Override
		public void run() {
			MyLog.printLog(this, "start sendNewUserMessages thread");
			try {
				// An interrupted sleep is only logged, and the process goes on to its waits.
				sleep(FIRST_DELAY);
			} catch (InterruptedException e) {
				MyLog.printException(this, e);
			}
			// If this wait returns false, run ends without navigating anywhere.
			if (waitFor(FLAG_INIT_API)) {
				MyLog.printLog(this, "sendNewUserMessages after init api");
				DataStoredManager db = AppManager.getInstance().db;
				db.containsKey("Language");
				// With status NONE the account-info wait is skipped and the login/register screen
				// opens in menu mode.
				if (db.getLoginDetailes().getDetailesStatus() == DataStoredManager.LoginDetailesStatus.NONE) {
					Intent i = new Intent(mActivity, LoginRegisterActivity.class);
					i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
					AppManager.getInstance().setActivity(mActivity, i, null, null, true);
				}
				else if (waitFor(FLAG_ACCOUNT_INFO)) {
					AppManager.moveToMainMenu(mActivity, ((IProtocolListener)mActivity), false);
				}
				else {
					// A failed account-info wait ends run here, skipping the end log and the field
					// reset below.
					return;
				}
				MyLog.printLog(this, "end sendNewUserMessages tread");
				// Clearing the field stops later INIT or ACCOUNT_INFO messages from waking a
				// finished process.
				process = null;
			}
		}
	}
	
	/**
	 * Declared as an inner class so it can reach OpeningActivity.this for the application context
	 * and mActivity.
	 */
	public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

		private Thread.UncaughtExceptionHandler defaultUEH;
		private String localPath;
		private String version;

		/*
		 * if localPath is null, no stack trace file is written
		 */
		public CustomExceptionHandler(String localPath, String version) {
			this.localPath = localPath;
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
			this.version = version;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			MyLog.printException(this, e, "UncaughtExceptionHandler " + t.getName());

			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();
			printWriter.close();
			// The name is fixed and FileWriter truncates the file, so each crash replaces the
			// previous trace in localPath.
			String filename = ".stacktrace";

			if (localPath != null) {
				writeToFile(stacktrace, filename);
			}
			AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, e, "UncaughtExceptionHandler", null, version, OpeningActivity.this.getApplicationContext(), true);

			// Order matters: log, optional file, server report, then the previously installed
			// handler, and only then exitApp.
			defaultUEH.uncaughtException(t, e);

			AppManager.exitApp(OpeningActivity.this.mActivity);
		}

		private void writeToFile(String stacktrace, String filename) {
			try {
				BufferedWriter bos = new BufferedWriter(new FileWriter(
						localPath + "/" + filename));
				bos.write(stacktrace);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
