/*
 * Base list screen that shows a loading spinner and a queue of server popups, and reacts to
 * protocol data and protocol problems. All of this UI work goes through mHandler. startLoading and
 * stopLoading post messages 1 and 0, and showPopUp posts message 2, which queues an RPCPopUp and,
 * if it has a text URL, fetches that text with a 5-second fallback timer. Message 3 shows the head
 * of the queue once it is downloaded and not yet shown, and each popup button then runs
 * ShowNextPopUp, which drops the head and posts 3 again. An intent carrying the "Finish" extra
 * finishes the screen and skips the onCreate setup.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortezo.infra.application.AppGenManager;
import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.dataobjects.AccountInfoData;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.InternalInfoData;
import com.nortezo.infra.protocol.dataobjects.ServerSavedData;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.components.RPCPopUp;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyInfoData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ButtonData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ServerErrorData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ServerPopupData;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.io.DataInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class ApplicationListActivity extends ListActivity implements IApplicationActivity,
		IProtocolListener, IHttpDataListener {

	/**
	 * Set to this in onCreate; it is registered as the HTTP listener for popup text and checked
	 * against MainMenuActivity in the SERVER_ERROR handling.
	 */
	Activity mActivity;
	/**
	 * Left null by default; subclasses set it in setMessageDataLabel, and message 5 writes the
	 * "data" string into it only when it is non-null.
	 */
	TextView messageDataLabel;
	protected static final String HTTP_DATA_TYPE_TEXT = "Text";
	/** The popup's own fallback timer, which goes with its text request for the text to cancel. */
	protected static final String HTTP_DATA_TYPE_TIMER = "Timer";
	/**
	 * Created by onCreateDialog(1) on the first showDialog(1); message 0 only hides it, so the
	 * same dialog is reused until onDestroy dismisses and clears it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Built in onCreate; the timer thread and the popup actions post message 3 through it rather
	 * than showing dialogs themselves.
	 */
	protected Handler mHandler;
	/**
	 * The dialog currently on screen; set in executeShowPopUp and cleared when message 3 finds an
	 * empty queue or when message 4 closes everything.
	 */
	private AlertDialog popup;
	/**
	 * The head is the popup being shown or waited for; entries leave only through ShowNextPopUp or
	 * when message 4 empties the queue.
	 */
	Vector<RPCPopUp> popupQueue;
	/**
	 * Set true just before a table is requested from saved server data; a TABLE object opens the
	 * game screen only while it is true.
	 */
	protected boolean requestTable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// checkIntentFinishFlag has already called finish() when it returns true, so the handler
		// and queue are not set up in that case.
		if (!checkIntentFinishFlag(getIntent())) {
			mActivity = this;
			AppGenManager.currentActivity = this;
			popupQueue = new Vector<RPCPopUp>();
			checkDataInit();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int what = msg.what;
					// Message codes are local constants: 0 hides the spinner, 1 shows it, 2 queues
					// a popup, 3 shows the queue head, 4 closes all popups, 5 sets the label, 6
					// starts the Facebook connect. Senders elsewhere in the class use the same
					// numbers as literals or their own constants.
					final int messageID = 0;
					final int POP_UP_NEW = 2;
					final int SHOW_POPUP = 3;
					final int MESSAGE_CLOSE_POPUP = 4;
					final int MESSAGE_SINGLE_DATA = 5;
					final int MESSAGE_CONNECT_FB = 6;
					switch (what) {
					case MESSAGE_SINGLE_DATA:
						if (messageDataLabel != null) {
							// setting single data
							String sendTime = msg.getData().getString("data");
							messageDataLabel.setText(sendTime);
						}
						break;
					// first is stop Loading screen
					case messageID:
						if (mProgressDialog != null) {
							mProgressDialog.hide();
						}
						break;
					case 1:
						// The first showDialog(1) builds the spinner through onCreateDialog;
						// startLoading always supplies a non-null string, with "" standing in for
						// null.
						showDialog(1);
						if (mProgressDialog != null && msg.obj != null) {
							mProgressDialog.setMessage((CharSequence) msg.obj);
						}
						break;
					case POP_UP_NEW:
						RPCPopUp rpcPopup = (RPCPopUp) msg.obj;
						
						// Checked before adding, so only a URL popup queued into an empty queue
						// starts the spinner; later ones wait behind the popup already pending.
						boolean wasEmpty = popupQueue.isEmpty();
						popupQueue.add(rpcPopup);
						// A popup without a URL gets no text request; message 3 is posted at once,
						// and whether it shows then depends on the queue head and its downloaded
						// flag.
						if (rpcPopup.popUpTextUrl == null) {
							mHandler.sendEmptyMessage(SHOW_POPUP);
							break;
						}
						if (wasEmpty) {
							String dialogMsg = AppManager.getInstance().db
									.getTranslation("LOADING_DIALOG_TEXT");
							startLoading(dialogMsg);
						}

						// Message 3 skips a head that is not downloaded, so the popup stays hidden
						// until its text arrives or the timer fires.
						rpcPopup.downloaded = false;
						HttpDataBundle hdb = new HttpDataBundle();
						hdb.addURL(rpcPopup.popUpTextUrl);
						// The key "Text" is both the data id and the extra key, which lets
						// httpDataReceiver recognise the reply and get back this popup.
						hdb.addExtra(HTTP_DATA_TYPE_TEXT, rpcPopup);
						hdb.addListener((IHttpDataListener)mActivity);
						hdb.addDataId(HTTP_DATA_TYPE_TEXT);
						// After 5 seconds the popup is marked downloaded and shown with whatever
						// message it already has. The timer is set before the request goes, which
						// may cancel it at once.
						Timer timer = new Timer();
						hdb.addExtra(HTTP_DATA_TYPE_TIMER, timer);
						timer.schedule(new HttpTimerTask(rpcPopup), 5000);
						HttpDataConnector.getInstance().send(hdb);
						break;
					case SHOW_POPUP:
						if (!popupQueue.isEmpty()) {
							// Only the head is considered, so a later popup that is already
							// downloaded waits. Example: A with a URL, then B without: B's message
							// 3 finds A not downloaded and does nothing; A shows when its text
							// arrives, and A's button removes it and posts 3, which shows B.
							RPCPopUp firstPopup = popupQueue.firstElement();
							// wasShown stops a repeated message 3, such as one from the timer
							// after the text already arrived, from showing the same dialog twice.
							if (!firstPopup.wasShown && firstPopup.downloaded) {
								executeShowPopUp(firstPopup);
							}
						} else {
							MyLog.printLog(this,
									"no other popups to display, set popup to null");
							popup = null;
						}
						break;
					case MESSAGE_CLOSE_POPUP:
						// Emptying the queue means later message 3 posts from pending downloads or
						// timers find nothing and clear popup.
						popupQueue.setSize(0);
						if (popup != null) {
							popup.dismiss();
						}
						popup = null;
						break;
					case MESSAGE_CONNECT_FB:
						AppManager.getInstance().api.fbConnect(mActivity, null,
								true);
						break;
					default:
						break;
					}
				}
			};
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the back button and label are bound again, and this screen
		// becomes the API listener and the current activity.
		setBackScreenButton();
		setMessageDataLabel();
		AppManager.getInstance().api.subscribeListener(this);
		AppGenManager.currentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getInstance().api.unSubscribeListener(this);
		stopLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Another screen that has become current in the meantime keeps protocol data active; only
		// when this screen is still current is it switched off.
		if (AppGenManager.currentActivity != this) {
			MyLog.printLog(this, "a new Activity is on");
		} else {
			AppManager.getInstance().api.setActivateProtocolData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntentFinishFlag(intent);
	}

	private boolean checkIntentFinishFlag(Intent intent) {
		// onNewIntent also uses this, so an intent with "Finish" set closes an instance that is
		// already running.
		boolean isFinish = intent.getBooleanExtra("Finish", false);
		if (isFinish) {
			MyLog.printLog(this, "onCreate FLAG_TO_FINISH");
			this.finish();
		}
		return isFinish;
	}

	protected void checkDataInit() {
		// Failure to open the store is only logged; the activity continues.
		if (!AppManager.getInstance().db.init(getApplicationContext(),
				getResources().getInteger(
						R.attr.PROJECT_TYPE))) {
			MyLog.printLog(this, "can't crete DataStoredManager DB!!!!!!!");
		}
	}

	protected void setBackScreenButton() {
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Empty hook; subclasses override it to assign messageDataLabel.
	 */
	protected void setMessageDataLabel() {
	}

	public void startRequest(boolean isSyncronic) {
		// Only synchronous requests show the spinner, while stopRequest hides it either way.
		if (isSyncronic) {
			String dialogMsg = AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT");
			startLoading(dialogMsg);
		}
	}

	public void stopRequest() {
		stopLoading();
	}

	// Actions for loading screen
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 1 builds a dialog; any other id returns null. The spinner can be cancelled with
		// the back key.
		switch (id) {
		case 1:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		}
		return dialog;
	}

	public void startLoading(String s) {
		final int LOADING = 1;
		Message msg = new Message();
		if (s != null) {
			msg.obj = s;
		} else {
			msg.obj = "";
		}
		msg.what = LOADING;
		mHandler.sendMessage(msg);
	}

	public void stopLoading() {
		mHandler.sendEmptyMessage(0);
	}
	
	public void setGameLoading(boolean isLoading) {
		requestTable = isLoading;
	}
	
	/**
	 * show message popup
	 */
	public void showPopUp(String title, String message, final String textFromUrl, String btnPositive,
			final Action actPositive, String btnNegative, final Action actNegative) {
		
		final int POP_UP_NEW = 2;
		final Action showNextPopUp = new ShowNextPopUp();
		// Both wrappers run the caller's action, if any, and then ShowNextPopUp, so every button
		// press also advances the queue.
		Action positive = new Action(false) {
			@Override
			protected boolean runAction() {
				if (actPositive != null) {
					actPositive.activate();
				}
				showNextPopUp.activate();
				return false;
			}
		};
		Action negative = new Action(false) {
			@Override
			protected boolean runAction() {
				if (actNegative != null) {
					actNegative.activate();
				}
				showNextPopUp.activate();
				return false;
			}
		};
		// With no labels at all an OK button is added, because the dialog is not cancelable and
		// needs a button to close it.
		if ( (btnPositive == null) && (btnNegative == null) ) {
			btnPositive = AppManager.getInstance().db
					.getTranslation("BUTTON_OK");
		}
		
		RPCPopUp rpcPopup = new RPCPopUp(title, message, textFromUrl,
				btnPositive, positive, btnNegative, negative);
		Message msg = new Message();
		msg.what = POP_UP_NEW;
		msg.obj = rpcPopup;
		// Queuing is left to the handler, so this method can be called from protocol callbacks as
		// well as from the UI.
		mHandler.sendMessage(msg);
	}

	private void executeShowPopUp(final RPCPopUp rpcPopup) {
		// Marked before the dialog is built, so even if create or show throws, the head is not
		// tried again by message 3.
		rpcPopup.wasShown = true;
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);

		if (rpcPopup.popUpTitle != null) {
			popupBuilder.setTitle(rpcPopup.popUpTitle);
		}
		if (rpcPopup.popUpMessage != null) {
		 	// The message goes into a custom layout with web URLs turned into clickable links.
		 	View view = View.inflate(this, R.layout.custom_dialog, null);
		 	TextView tvMessage = (TextView) view.findViewById(R.id.message);
		 	SpannableString spanText = new SpannableString(rpcPopup.popUpMessage);
	        Linkify.addLinks(spanText, Linkify.WEB_URLS);
		 	tvMessage.setText(spanText);
	        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
	        popupBuilder.setView(view);
		}
		if (rpcPopup.popUpBtnPositive != null) {
			popupBuilder.setPositiveButton(rpcPopup.popUpBtnPositive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (rpcPopup.popUpActPositive != null) {
						rpcPopup.popUpActPositive.activate();
					}
				}
			});
		}
		if (rpcPopup.popUpBtnNegative != null) {
			popupBuilder.setNegativeButton(rpcPopup.popUpBtnNegative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (rpcPopup.popUpActNegative != null) {
						rpcPopup.popUpActNegative.activate();
					}
				}
			});
		}
		// Not cancelable, so the queue only moves on when a button runs its wrapped action.
		popupBuilder.setCancelable(false);
		try {
			popup = popupBuilder.create();
			popup.show();
		} catch (Exception e) {
			MyLog.printException(this, e);
		}
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		DataStoredManager db = AppManager.getInstance().db;
		DataTypes type = (DataTypes) obj.getType();
		switch (type) {
		case PONG:
			return true;
		case INTERNAL_INFO_DATA:
			InternalInfoData iid = (InternalInfoData) obj;
			setInfo(iid);
			return true;
		case SERVER_POPUP:
			ServerPopupData spd = (ServerPopupData) obj;
			ButtonData bt1 = null;
			ButtonData bt2 = null;
			if (spd.buttons != null) {
				// Only the first two server buttons are used; for three buttons the third is
				// dropped.
				for (int i = 0; i < spd.buttons.length; i++) {
					switch (i) {
					case 0:
						bt1 = spd.buttons[i];
						break;
					case 1:
						bt2 = spd.buttons[i];
						break;
					}
				}
			}
			showPopUp(spd.title, spd.text, spd.url, bt1 != null ? bt1.text : null,
					bt1 != null ? bt1.getAction(this) : null,
					bt2 != null ? bt2.text : null,
					bt2 != null ? bt2.getAction(this) : null);
			return true;
		case SERVER_ERROR:
			final int MESSAGE_CLOSE_POPUP = 4;
			// Any popups still queued or showing are closed first, so the error popup becomes the
			// only one.
			mHandler.sendEmptyMessage(MESSAGE_CLOSE_POPUP);
			ServerErrorData sed = (ServerErrorData) obj;
			MyLog.printLog(this, DataTypes.SERVER_ERROR + "!!!!");
			bt1 = null;
			bt2 = null;
			switch (sed.code) {
			case CHANGE_LOGIN:
				MyLog.printLog(this, "login error status message receivied!!!");
				bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN,
						db.getTranslation("NEXT"), Integer
								.toString(6));
				bt2 = new ButtonData(ButtonData.ButtonActions.EXIT,
						db.getTranslation("BUTTON_EXIT"), null);
				break;
			case ASSOCIATE:
				MyLog.printLog(this, "ASSOCIATE error status message receivied!!!");
				bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN,
						db.getTranslation("LOGIN"), Integer
								.toString(5));
				bt2 = new ButtonData(ButtonData.ButtonActions.EXIT,
						db.getTranslation("BUTTON_EXIT"), null);
				break;
			case RELOGIN:
				bt1 = new ButtonData(ButtonData.ButtonActions.EXIT,
						db.getTranslation("BUTTON_EXIT"), null);
				break;
			case UNSUPPORTED:
				// On screens other than MainMenuActivity the button closes the screen; on
				// MainMenuActivity the break is skipped and the server's own buttons are used.
				if (!(mActivity instanceof MainMenuActivity)) {
					bt1 = new ButtonData(ButtonData.ButtonActions.CLOSE_SCREEN,
							db.getTranslation("BUTTON_OK"), null);
					break;
				}
			default:
				if (sed.buttons != null) {
					for (int i = 0; i < sed.buttons.length; i++) {
						switch (i) {
						case 0:
							bt1 = sed.buttons[i];
							break;
						case 1:
							bt2 = sed.buttons[i];
							break;
						}
					}
				}
			}
			showPopUp(sed.title, sed.message, sed.url,
					bt1 != null ? bt1.text : db
							.getTranslation("BUTTON_OK"),
					bt1 != null ? bt1.getAction(this) : null,
					bt2 != null ? bt2.text : null,
					bt2 != null ? bt2.getAction(this) : null);
			return true;
		case SERVER_SAVED_DATA:
			// will say is resume or not
			StringProtocol st = ((ServerSavedData) obj).savedData;
			String tableId = st.get("TableId");
			// TableId takes priority over BuddyId, and either is acted on only when the saved
			// GameType equals the current game type. parseInt throws if GameType is missing or not
			// numeric.
			if (tableId != null) {
				int gameType = Integer.parseInt(st.get("GameType"));
				if (db.getGameType() == gameType) {
					setGameLoading(true);
					AppManager.getInstance().api.getTable(tableId, gameType, true);
				}
			} else {
				String buddyId = st.get("BuddyId");
				if (buddyId != null) {
					int gameType = Integer.parseInt(st.get("GameType"));
					if (db.getGameType() == gameType) {
						setGameLoading(true);
						AppManager.getInstance().api.buddyAction(buddyId, BuddyInfoData.BUDDY_ACTION_JOIN, true);
					}
				}
			}
			return true;
		case FB_API_CONNECT:
			final int FB_API_DATA = 6;
			// The Facebook connect is run from the handler as message 6.
			mHandler.sendEmptyMessage(FB_API_DATA);
			return true;
		case ACCOUNT_INFO:
			AccountInfoData aid = (AccountInfoData) obj;
			db.setAccountInfoData(aid);
			return true;
		case TABLE:
			// requestTable is cleared before moving on, so only the first TABLE after a request
			// opens GameActivity.
			if (requestTable) {
				setGameLoading(false);
				Intent i = new Intent(this, GameActivity.class);
				i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_GAME);

				AppManager.getInstance().setActivity(this, i, this, obj, false);
				return true;
			}
		}
		return false;
	}

	public void setInfo(InternalInfoData iid) {}

	
	@Override
	public void protocolProblem(String message, int code) {
		// Hides the spinner, drops any pending table request and closes all popups before showing
		// the one problem popup.
		stopLoading();
		setGameLoading(false);
		mHandler.sendEmptyMessage(4);
		DataStoredManager db = AppManager.getInstance().db;
		DataStoredManager.LoginDetailesStatus loginDetailesStatus = db.getLoginDetailes().getDetailesStatus();
		MyLog.printLog(this, "protocolProblem code = " + code + "    loginDetailesStatus = " + loginDetailesStatus);
		ButtonData bt1 = null, bt2 = null;
		// The IProtocolListener codes pick the first button. Resend and reconnect are offered only when login
		// details exist, and Exit is always the second button.
		switch(code) {
		case IProtocolListener.PROTOCOL_PROBLEM_LOGIN:
			MyLog.printLog(this, "login error status message receivied!!!");
			bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN,
					db.getTranslation("LOGIN"), Integer
							.toString(ButtonData.SCREEN_TYPE_LOGIN));
			break;
		case IProtocolListener.PROTOCOL_PROBLEM_RESEND:
			if (db.getLoginDetailes().getDetailesStatus() != DataStoredManager.LoginDetailesStatus.NONE) {
				// This ButtonData carries its own Action instead of a ButtonActions value.
				bt1 = new ButtonData(new Action(false) {
					@Override
					protected boolean runAction() {
						AppManager.getInstance().api.resendLast();
						return false;
					}
				}, db.getTranslation("BUTTON_RE_SEND"), Integer.toString(1));
			}
			break;
		case IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_LOGIN:
			bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN,
					db.getTranslation("LOGIN"), Integer
							.toString(ButtonData.SCREEN_TYPE_LOGIN_OPTIONS));
			break;
		case IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT:
			bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN,
					db.getTranslation("BUTTON_OK"), Integer
							.toString(ButtonData.SCREEN_TYPE_LOGIN_REGISTER));
			break;
		default:
			if (db.getLoginDetailes().getDetailesStatus() != DataStoredManager.LoginDetailesStatus.NONE) {
				bt1 = new ButtonData(new Action(false) {
					@Override
					protected boolean runAction() {
						AppManager.getInstance().api.startAPI(ApplicationAPI.INIT_CODE_MANUALLY_RELOGIN);
						return false;
					}
				}, db.getTranslation("BUTTON_RE_CONNECT"), null);
			}
			break;
		}
		bt2 = new ButtonData(ButtonData.ButtonActions.EXIT,
				db.getTranslation("BUTTON_EXIT"), null);
		// When no login details exist, bt1 stays null for resend or reconnect; Exit is still set,
		// so no OK is added and the popup shows only Exit.
		showPopUp(null, message, null, bt1 != null ? bt1.text : null,
				bt1 != null ? bt1.getAction(this) : null,
				bt2 != null ? bt2.text : null,
				bt2 != null ? bt2.getAction(this) : null);
	}
	
	@Override
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
		// Reads all available bytes in one read and decodes them with the platform default
		// charset.
		if (HTTP_DATA_TYPE_TEXT.equals(data.getDataId())) {
			RPCPopUp rpcPopup = (RPCPopUp) data.getExtra(HTTP_DATA_TYPE_TEXT);
			
			// A reply that arrives after the timer has already marked the popup downloaded is
			// dropped. Example: text at 2 s cancels the timer and replaces the message; text at 6
			// s arrives after the popup was shown at 5 s with its original message.
			if (!rpcPopup.downloaded) {
				try {
					byte[] buffer = new byte[dis.available()];
					dis.read(buffer);
					String str = new String(buffer);
					((Timer) data.getExtra(HTTP_DATA_TYPE_TIMER)).cancel();
					rpcPopup.popUpMessage = str;
					rpcPopup.downloaded = true;
					mHandler.sendEmptyMessage(3);
					stopLoading();
				} catch (Exception e) {
					MyLog.printException(this, e);
				}
			}
		}
	}
	
	
	/**
	 * Runs on the Timer's own thread after 5 seconds unless cancelled; it hides the spinner, marks
	 * the popup downloaded and lets message 3 show it with the message it already has.
	 */
	private class HttpTimerTask extends TimerTask {
		RPCPopUp rpcPopup;
		
		public HttpTimerTask(RPCPopUp rpcPopup) {
			this.rpcPopup = rpcPopup;
		}

		@Override
		public void run() {
			stopLoading();
			rpcPopup.downloaded = true;
			mHandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Removes the head, which is the popup just answered, and posts message 3 for the next one; on
	 * an empty queue, such as after message 4, it does nothing.
	 */
	private class ShowNextPopUp extends Action {

		public ShowNextPopUp() {
			super(false);
		}

		@Override
		protected boolean runAction() {
			if (!popupQueue.isEmpty()) {
				popupQueue.removeElementAt(0);
				mHandler.sendEmptyMessage(3);
			}
			return false;
		}
		
	}
}
