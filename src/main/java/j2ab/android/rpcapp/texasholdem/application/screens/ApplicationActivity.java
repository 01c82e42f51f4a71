/*
 * Base screen for the app's activities. It shows a progress spinner, shows server and protocol
 * popups one at a time, and turns incoming protocol objects into screen changes. Calls that may
 * come from other threads, such as startLoading, stopLoading and showPopUp, only post messages to
 * mHandler, so the popup queue and dialogs are handled on the thread that created the handler. A
 * popup with a text URL is fetched over HTTP and also gets a 5-second timer; whichever of
 * httpDataReceiver or the timer task sets downloaded first decides when it shows. Each popup
 * button runs its own action and then ShowNextPopUp, which removes the head of the queue and shows
 * the next popup.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

/**
 * The activity registers itself as the protocol listener in onResume and unregisters in onPause,
 * so only the screen in front gets dataObjectReceiver and protocolProblem calls.
 */
public abstract class ApplicationActivity extends Activity implements IApplicationActivity, IProtocolListener, IHttpDataListener {
	
	/**
	 * A boolean Intent extra under this key makes onCreate or onNewIntent call finish() on the
	 * receiving activity.
	 */
	public static final String FLAG_TO_FINISH = "Finish";
	
	/**
	 * Holds this activity, so code inside the anonymous Handler, where this is the handler, can
	 * pass the activity as the HTTP listener or as the Facebook connect context.
	 */
	Activity mActivity;
	
	protected Handler mHandler;
	
	/**
	 * Set by setGameLoading. It is read only by the TABLE case, which opens GameActivity when the
	 * flag is true and then clears it.
	 */
	protected boolean requestTable;
	
	protected static final String HTTP_DATA_TYPE_TEXT = "Text";
	/** The popup's own fallback timer, which goes with its text request for the text to cancel. */
	protected static final String HTTP_DATA_TYPE_TIMER = "Timer";

	/**
	 * What codes are sent to mHandler; each one picks a case in handleMessage. Only
	 * MESSAGE_DATA_LABEL carries its payload in the Bundle, under HANDLER_KEY_DATA; START_LOADING
	 * and DISPATCH_POPUP use msg.obj instead.
	 */
	final public static String HANDLER_KEY_DATA = "data";
	final public static int HANDLER_MSG_STOP_LOADING = 0;
	final public static int HANDLER_MSG_START_LOADING = 1;
	final public static int HANDLER_MSG_DISPATCH_POPUP = 2;
	final public static int HANDLER_MSG_SHOW_POPUP = 3;
	final public static int HANDLER_MSG_HIDE_ALL_POPUPS = 4;
	final public static int HANDLER_MSG_MESSAGE_DATA_LABEL = 5;
	final public static int HANDLER_MSG_FB_CONNECT_DIALOG = 6;
	
	/**
	 * Dialog id for show the progress dialog
	 */
	public final static int DIALOG_PROGRESS = 1;

	Timer httpTimer;
	/**
	 * The fallback for a popup whose text download is slow. If this runs first, the popup is
	 * marked downloaded, so httpDataReceiver drops text that arrives later, and the popup shows
	 * with the message it was built with.
	 */
	private class HttpTimerTask extends TimerTask {
	
		RPCPopUp rpcPopup;
		
		public HttpTimerTask(RPCPopUp rpcPopup) {
			this.rpcPopup = rpcPopup;
		}
		
		@Override
		public void run() {
			
			// Both this call and the send below only post messages, which is why this method can
			// run on the Timer thread.
			stopLoading();
			
			rpcPopup.downloaded = true;
			mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
		}
	}
	/**
	 * the ProgressDialog to show for loading
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * FIFO of pending popups. The head is the popup on screen or the one still waiting for its
	 * text. Only the head is ever shown, and ShowNextPopUp or HIDE_ALL_POPUPS removes entries.
	 */
	Vector<RPCPopUp> popupQueue;
	/**
	 * Stays null unless a subclass sets it, for example from its setMessageDataLabel override.
	 * While it is null, MESSAGE_DATA_LABEL messages are ignored.
	 */
	TextView messageDataLabel;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the finish flag is set, none of the setup below runs, so mHandler and popupQueue
		// stay null for this instance.
		final boolean finish = checkIntentFinishFlag(getIntent());
		if (!finish) {
			mActivity = this;
			
			// Registering as current here, before the previous screen's onStop runs, is what lets
			// onStop tell that a newer activity has taken over.
			AppGenManager.currentActivity = this;
			
			popupQueue = new Vector<RPCPopUp>();
	
	    	checkDataInit();
			
			// Created on the thread that runs onCreate, so every message is handled there. The
			// handler is the only code that reads or writes popupQueue and popup, apart from
			// ShowNextPopUp's removal.
			mHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            
		            switch(msg.what) {
		            	case HANDLER_MSG_STOP_LOADING:
		            		if (mProgressDialog != null) {
		            			// hide() rather than dismiss() keeps the dialog that showDialog
		            			// caches, so a later START_LOADING shows the same instance again.
		            			mProgressDialog.hide();
		            		}
		            		break;
		            	case HANDLER_MSG_START_LOADING:
		            		showDialog(DIALOG_PROGRESS);
		            		// startLoading never posts a null obj, since it substitutes an empty
		            		// string. The spinner text is therefore always replaced, and an empty
		            		// string clears text from an earlier load.
		            		if (mProgressDialog != null && msg.obj != null) {
		            			mProgressDialog.setMessage((CharSequence) msg.obj);
		            		}
		            		break;
		            	case HANDLER_MSG_DISPATCH_POPUP:
		            	{
		            		RPCPopUp rpcPopup = (RPCPopUp) msg.obj;
		            		// Checked before the add so the spinner is started only when this
		            		// popup is the first in the queue; for a second popup the spinner is
		            		// assumed to be already running.
		            		final boolean wasEmpty = popupQueue.isEmpty();
		            		popupQueue.add(rpcPopup);
		            		
		            		// Without a text URL there is no request, spinner or timer. SHOW_POPUP
		            		// is posted at once and shows this popup only if it is the head of the
		            		// queue and its downloaded flag is set.
		            		if (rpcPopup.popUpTextUrl == null) {
		            			mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
		            			break;
		            		}
		            		
		            		if (wasEmpty) {
		            			startLoading(AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT"));
		            		}
		            		
		            		rpcPopup.downloaded = false;
		            		HttpDataBundle hdb = new HttpDataBundle();
		                	hdb.addURL(rpcPopup.popUpTextUrl);
		                	hdb.addExtra(HTTP_DATA_TYPE_TEXT, rpcPopup);
		                	// The listener is the activity, so the reply comes back in
		                	// httpDataReceiver. The HTTP_DATA_TYPE_TEXT extra and data id let it
		                	// find this popup and its timer.
		                	hdb.addListener((IHttpDataListener) mActivity);
		                	hdb.addDataId(HTTP_DATA_TYPE_TEXT);
		                	// fall back to showing the popup if the text download takes too long
		                	Timer timer = new Timer();
		                	hdb.addExtra(HTTP_DATA_TYPE_TIMER, timer);
		                	// Fires after 5000 ms, i.e. 5 seconds. The task runs on the Timer's
		                	// own thread, so it only sets a flag and posts to mHandler. It is
		                	// scheduled before the request goes, which may cancel it at once.
		                	timer.schedule(new HttpTimerTask(rpcPopup), 5000);
		                	
		                	HttpDataConnector.getInstance().send(hdb);
	            	
		            		break;
		            	}
		            	case HANDLER_MSG_SHOW_POPUP:
		            	{
		            		// Only the head is considered. For example, with two popups queued,
		            		// the second waits even if its text is ready, until the first one's
		            		// button runs ShowNextPopUp.
		            		if (!popupQueue.isEmpty()) {
		            			RPCPopUp firstPopup = popupQueue.firstElement();
		            			// The wasShown check stops a popup from being built twice when
		            			// both the timer and the download post SHOW_POPUP for it.
		            			if (!firstPopup.wasShown && firstPopup.downloaded) {
		            				executeShowPopUp(firstPopup);
		            			}
		            		} else {
		            			MyLog.printLog(this, "no other popups to display, set popup to null");
		            			popup = null;
		            		}
		            		break;
		            	}
		            	
		            	case HANDLER_MSG_HIDE_ALL_POPUPS:
		            	{
		            		// Empties the queue, so buttons pressed later on a removed popup find
		            		// nothing to remove. Dismissing the current dialog leaves no popup on
		            		// screen, for example before a server error popup.
		            		popupQueue.setSize(0);
		            		if (popup != null) {
		            			popup.dismiss();
		            		}
		            		popup = null;
		            		break;
		            	}
		            	case HANDLER_MSG_MESSAGE_DATA_LABEL:
		            	{
		            		if (messageDataLabel != null) {
		            			String sendTime = msg.getData().getString(HANDLER_KEY_DATA);
		            			messageDataLabel.setText(sendTime);
		            		}
		            		break;
		            	}
		            	case HANDLER_MSG_FB_CONNECT_DIALOG:
		            	{
		            		// Posted through the handler so the connect call runs on the handler's
		            		// thread, not on the protocol's.
		            		AppManager.getInstance().api.fbConnect(mActivity, null, true);
		            		break;
		            	}
		            }
		        }
	        };
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The back button and message label are wired here rather than in onCreate, so subclasses
		// that set their layout in their own onCreate already have those views in place.
		setBackScreenButton();
		setMessageDataLabel();
		
		AppManager.getInstance().api.subscribeListener(this);
		
		
		AppGenManager.currentActivity = this;
	}
	
	@Override
    protected void onPause()
    {
       super.onPause();
       // Unsubscribing stops protocol objects from reaching a paused screen. stopLoading makes
       // sure its spinner is hidden.
       AppManager.getInstance().api.unSubscribeListener(this);
       
       stopLoading();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Protocol data is switched off only when no newer activity has registered as current.
		// Moving between screens keeps it on; leaving the app from the front screen turns it off.
		if (AppGenManager.currentActivity != this) {
			MyLog.printLog(this, "a new Activity is on");
		} else {
			AppManager.getInstance().api.setActivateProtocolData(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the cached progress dialog so it does not outlive the window; the field is
		// cleared for the next showDialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // The return value is ignored here; finish() has already been called if the flag was set.
        checkIntentFinishFlag(intent);
	}
	
	/**
	 * Returns true when the activity is finishing. The extra defaults to false, so an intent
	 * without it does nothing.
	 */
	private boolean checkIntentFinishFlag(Intent intent) {
		boolean isFinish = intent.getBooleanExtra(FLAG_TO_FINISH, false);
		if (isFinish) {
			MyLog.printLog(this, "onCreate FLAG_TO_FINISH");
			finish();
			return true;
		}
		
		return false;
	}
	
	protected void checkDataInit() {
		
		// A failed init is only logged; later getTranslation and game-type reads still go to the
		// same db object.
		if (!AppManager.getInstance().db.init(getApplicationContext(), getResources().getInteger(R.attr.PROJECT_TYPE))) {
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
	 * An empty hook called on every onResume; subclasses can override it to set messageDataLabel.
	 */
	protected void setMessageDataLabel() {
		
	}
	
	@Override
	public void startRequest(boolean isSyncronic) {
		
		// Only synchronous requests show the spinner. Asynchronous ones run without a visible
		// loading state.
		if (isSyncronic) {
			startLoading(AppManager.getInstance().db.getTranslation("LOADING_DIALOG_TEXT"));
		}
	}
	
	@Override
	public void stopRequest() {
		
		stopLoading();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			// showDialog calls this once per id and then reuses the dialog, so mProgressDialog
			// points to the dialog that STOP_LOADING hides. Being cancelable lets the user close
			// the spinner with back.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			return mProgressDialog;
		default:
			return null;
		}
	}
	
	@Override
	public void startLoading(String message) {
		
		Message msg = new Message();
		// An empty string stands in for null so the handler always treats obj as present and sets
		// the text.
		if (message != null) {
			msg.obj = message;
		} else {
			msg.obj = "";
		}
		
		msg.what = HANDLER_MSG_START_LOADING;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void stopLoading() {
		mHandler.sendEmptyMessage(HANDLER_MSG_STOP_LOADING);
	}
	
	@Override
	public void setGameLoading(boolean isLoading) {
		// Set to true before a table or buddy-join request, and cleared by TABLE handling or by
		// protocolProblem.
		requestTable = isLoading;
	}
	
	/**
	 * Added to every popup button's action chain. It runs after the caller's action, so that
	 * action may itself queue new popups, which then wait behind the popups already queued.
	 */
	private class ShowNextPopUp extends Action {
        public ShowNextPopUp()  {
        	super(false);
        }	
        
        @Override
	    protected boolean runAction()  {
 
        	// Removing the last popup still posts SHOW_POPUP, which then finds the queue empty and
        	// clears the popup field.
        	if (!ApplicationActivity.this.popupQueue.isEmpty()) {
        		ApplicationActivity.this.popupQueue.removeElementAt(0);
        		mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
        	}
        	
        	return false;
        }
	}
	
	private AlertDialog popup;
	@Override
	public void showPopUp(String title, String message, String textFromUrl, final String btnPositive, final Action actPositive, 
			final String btnNegative, final Action actNegative) {
		
		// One shared instance for both buttons. Only one button can be pressed on a non-cancelable
		// dialog, so the head is removed once.
		final Action showNextPopUp = new ShowNextPopUp();
		Action positive = new Action(false) {
			@Override
			protected boolean runAction() {
				if (actPositive != null) actPositive.activate();
				showNextPopUp.activate();
				return false;
			}
		};
		
		Action negative = new Action(false) {
			@Override
			protected boolean runAction() {
				if (actNegative != null) actNegative.activate();
				showNextPopUp.activate();
				return false;
			}
		};
		
		String s;
		// When neither label is given, a translated OK label becomes the positive button.
		// Otherwise the positive label is passed as is, so a popup with only a negative label has
		// no positive button. Either way, every queued popup has at least one button.
		if (btnPositive == null && btnNegative == null) {
			s = AppManager.getInstance().db.getTranslation("BUTTON_OK");
		} else {
			s = btnPositive;
		}
		
		// The wrapped positive and negative actions are stored even when their labels are null;
		// executeShowPopUp adds a button only for a non-null label.
		final RPCPopUp rpcPopup = new RPCPopUp(title, message, textFromUrl, s, positive, btnNegative, negative);
		
		Message msg = new Message();
		msg.what = HANDLER_MSG_DISPATCH_POPUP;
		msg.obj = rpcPopup;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the handler's thread after the SHOW_POPUP checks. wasShown is set first so a
	 * repeated SHOW_POPUP for the same head does nothing.
	 */
	private void executeShowPopUp(final RPCPopUp rpcPopup) {
		rpcPopup.wasShown = true;
		
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
		
		if (rpcPopup.popUpTitle != null) {
			popupBuilder.setTitle(rpcPopup.popUpTitle);
		}
		
		// The message goes into a custom layout so that web URLs in it become clickable links. The
		// link movement method is what lets taps on those links be handled.
		if (rpcPopup.popUpMessage != null) {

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
						if (rpcPopup.popUpActPositive != null) rpcPopup.popUpActPositive.activate();
			   }});
		}
		
		if (rpcPopup.popUpBtnNegative != null) {
			popupBuilder.setNegativeButton(rpcPopup.popUpBtnNegative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				    	if (rpcPopup.popUpActNegative != null) rpcPopup.popUpActNegative.activate();
				    }});
		}
		
		
		// Non-cancelable, so back cannot close the popup. Only a button, which also advances the
		// queue, or HIDE_ALL_POPUPS removes it. If show() throws, the exception is only logged and
		// the head stays in the queue.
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
		
		final DataStoredManager db = AppManager.getInstance().db; 
		
		// Returns true for the types handled here. TABLE counts as handled only when a table was
		// requested, and any other type returns false.
		switch ((DataTypes) obj.getType()) {
		case SERVER_POPUP:
		{
			final ServerPopupData spd = (ServerPopupData) obj;
			
			ButtonData bt1 = null;
			ButtonData bt2 = null;
	
			int index = 0;
			// The first two server buttons map to positive and negative, and any further ones are
			// ignored. For example, three buttons give bt1 = buttons[0] and bt2 = buttons[1].
			if (spd.buttons != null) {
			    for (index = 0; index < spd.buttons.length; index++) {
				    switch (index){
				    case 0:
				    	bt1 = spd.buttons[index];
					    break;
				    case 1:
				    	bt2 = spd.buttons[index];
				    	break;
				    }
			    }
			}
			
			// With no server buttons, both labels are null, so showPopUp falls back to a single OK
			// button with no action of its own.
			showPopUp(spd.title, spd.text, spd.url, (bt1 != null) ? bt1.text 	: null, (bt1 != null) ? bt1.getAction(this) : null,
												    (bt2 != null) ? bt2.text 	: null, (bt2 != null) ? bt2.getAction(this) : null);
			
			return true;
		}
		case SERVER_ERROR:
		{
			// Clears the queue and any popup on screen, so the error popup is shown next instead
			// of waiting behind earlier popups.
			mHandler.sendEmptyMessage(HANDLER_MSG_HIDE_ALL_POPUPS);
		
			final ServerErrorData sed = (ServerErrorData) obj;
			MyLog.printLog(this, DataTypes.SERVER_ERROR + "!!!!");
			
			ButtonData bt1 = null;
			ButtonData bt2 = null;

			final ButtonData btnExit = new ButtonData(ButtonData.ButtonActions.EXIT, db.getTranslation("BUTTON_EXIT"), null);
	
			// Choices by error code: RELOGIN shows Exit only. UNSUPPORTED shows an OK that closes
			// the screen, except on the main menu. ASSOCIATE and CHANGE_LOGIN offer a screen
			// button plus Exit. Any other code uses the server's buttons.
			switch (sed.code) {
			case RELOGIN:
			{
				bt1 = btnExit;
				break;
			}
			case UNSUPPORTED:
			{
				// On MainMenuActivity there is no break, so control falls into the default case
				// and the server's own buttons are used.
				if (mActivity instanceof MainMenuActivity ) {
					// go default cases.
				} else {
					bt1 = new ButtonData(ButtonData.ButtonActions.CLOSE_SCREEN, db.getTranslation("BUTTON_OK"), null);
					break;
				}
			}
			default:
			{	
				// This break keeps the default case from running into the ASSOCIATE case written
				// after it.
				if (sed.buttons != null) {
				    for (int index = 0; index < sed.buttons.length; index++) {
					    switch (index){
					    case 0:
					    	bt1 = sed.buttons[index];
						    break;
					    case 1:
					    	bt2 = sed.buttons[index];
					    	break;
					    }
				    }
				}
				break;
			}
			case ASSOCIATE:
			{
				MyLog.printLog(this, "ASSOCIATE error status message receivied!!!");
			    
				bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(5));
			    bt2 = btnExit;
				break;
			}
			case CHANGE_LOGIN:
			{
				MyLog.printLog(this, "login error status message receivied!!!");
			    
				bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN, db.getTranslation("NEXT"), Integer.toString(6));
				bt2 = btnExit;
				break;
			}
			
			}
			
			// Unlike SERVER_POPUP, a missing first button is replaced here by a translated OK
			// label with a null action, so pressing it only advances the popup queue.
			showPopUp(sed.title, sed.message, sed.url, (bt1 != null) ? bt1.text : db.getTranslation("BUTTON_OK"), (bt1 != null) ? bt1.getAction(this) : null,
												 	   (bt2 != null) ? bt2.text : null, (bt2 != null) ? bt2.getAction(this) : null);		
			return true;
		}
		case SERVER_SAVED_DATA:
		{	
			final StringProtocol st = ((ServerSavedData) obj).savedData;
		    final String tableId = st.get("TableId");
		    // A saved table id takes precedence; a buddy id is used only when there is no table
		    // id.
		    if (tableId != null) {
		    	// Integer.parseInt throws NumberFormatException if GameType is missing or not
		    	// numeric. The request is made only when the saved game type matches the stored
		    	// one.
		    	final int gameType = Integer.parseInt(st.get("GameType"));
		    	if (db.getGameType() == gameType)
		    	{
		    	    // Makes the next TABLE object open GameActivity instead of being passed on as
		    	    // unhandled. Set before the request, since the reply may come at once.
		    	    setGameLoading(true);
		    	    AppManager.getInstance().api.getTable(tableId, gameType, true);
		    	}
		    } else {
		    	final String buddyId = st.get("BuddyId");
		
			    if (buddyId != null) {
			    	final int gameType = Integer.parseInt(st.get("GameType"));
			        if (db.getGameType() == gameType)
			    	{
			    	    // A buddy join uses the same flag, so the TABLE object it leads to also
			    	    // opens GameActivity.
			    	    setGameLoading(true);
			    	    AppManager.getInstance().api.buddyAction(buddyId, BuddyInfoData.BUDDY_ACTION_JOIN, true);
			    	}
			    }
		    }
		    return true;
		}
		case PONG:
		{	    
			return true;
		}
		case INTERNAL_INFO_DATA:
		{
			final InternalInfoData iid = (InternalInfoData) obj;
			
			setInfo(iid);
			
			return true;
		}
		case FB_API_CONNECT:
		{
			mHandler.sendEmptyMessage(HANDLER_MSG_FB_CONNECT_DIALOG);
			return true;
		}
		case ACCOUNT_INFO:
		{
			final AccountInfoData aid = (AccountInfoData) obj;
			
			db.setAccountInfoData(aid);
			
			return true;
		}
		case TABLE:
		{
			if (requestTable) {

				setGameLoading(false);
				
				final Intent i = new Intent(this, GameActivity.class);
				i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_GAME);

				AppManager.getInstance().setActivity(this, i, this, obj, false);
				
				return true;
			}
			
			// Without a pending table request, the TABLE object is reported as not handled here.
			return false;
		}
		
		}
		
		return false;
	}
	
	@Override
	public void protocolProblem(String message, int code) {
	
		// Clearing the spinner, the pending-table flag and all queued popups first leaves the
		// problem popup as the only thing on screen.
		stopLoading();
		
		setGameLoading(false);
		
		mHandler.sendEmptyMessage(HANDLER_MSG_HIDE_ALL_POPUPS);
		
		final DataStoredManager db = AppManager.getInstance().db;
		
		DataStoredManager.LoginDetailesStatus loginDetailesStatus = db.getLoginDetailes().getDetailesStatus();
		
		MyLog.printLog(this, "protocolProblem code = " + code + "    loginDetailesStatus = " + loginDetailesStatus);
		
		ButtonData bt1 = null;
		// Exit is always the second button. The switch below only picks the first: resend, a
		// login, login-options or register screen, or reconnect.
		ButtonData bt2 = new ButtonData(ButtonData.ButtonActions.EXIT, db.getTranslation("BUTTON_EXIT"), null);
	
		// The resend code and default offer resend or reconnect only when login details exist;
		// otherwise only Exit is shown.
		switch (code){
		case IProtocolListener.PROTOCOL_PROBLEM_RESEND : 
			if (db.getLoginDetailes().getDetailesStatus() != DataStoredManager.LoginDetailesStatus.NONE) {
				bt1 = new ButtonData(new Action(false) {
					@Override
					protected boolean runAction() {
						AppManager.getInstance().api.resendLast();
						return false;
					}
				}, db.getTranslation("BUTTON_RE_SEND"), Integer.toString(1));
			}
		break;
		case IProtocolListener.PROTOCOL_PROBLEM_LOGIN : 
			MyLog.printLog(this, "login error status message receivied!!!");
		    
			bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonData.SCREEN_TYPE_LOGIN));
		break;
		case IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_LOGIN : 
			bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonData.SCREEN_TYPE_LOGIN_OPTIONS));
		break;
		case IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT : 
			bt1 = new ButtonData(ButtonData.ButtonActions.SCREEN, db.getTranslation("BUTTON_OK"), Integer.toString(ButtonData.SCREEN_TYPE_LOGIN_REGISTER));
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
		
		// When bt1 stays null, for example a resend without stored login details, both the
		// positive label and the negative label of Exit are passed. The popup then shows only
		// Exit.
		showPopUp(null, message, null, (bt1 != null) ? bt1.text : null, (bt1 != null) ? bt1.getAction(this) : null,
									   (bt2 != null) ? bt2.text : null, (bt2 != null) ? bt2.getAction(this) : null);		
	}
	
	@Override
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
		
		String dataId = data.getDataId();
		
		if (HTTP_DATA_TYPE_TEXT.equals(dataId)) {
			
			RPCPopUp rpcPopup = (RPCPopUp) data.getExtra(HTTP_DATA_TYPE_TEXT);
			// Skipped when the timer has already fired and shown the popup, so late text never
			// replaces a popup that is already on screen.
			if (!rpcPopup.downloaded) {
				try {
			        // Reads as many bytes as available() reports at this moment. new
			        // String(byte[]) decodes them with the platform's default charset.
			        byte[] buffer = new byte[dis.available()];
			        dis.read(buffer);
					String str = new String(buffer);

					((Timer) data.getExtra(HTTP_DATA_TYPE_TIMER)).cancel();
					
					// The text replaces the popup's message before downloaded is set and
					// SHOW_POPUP is posted, so the dialog is built with the downloaded text.
					rpcPopup.popUpMessage = str;
					rpcPopup.downloaded = true;

					mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
					stopLoading();
					
		        } catch (Exception e) {
		        	MyLog.printException(this, e);
		        }
			}
		}
	}
	
	/**
	 * Hook for INTERNAL_INFO_DATA, empty here; the object counts as handled whether or not a
	 * subclass overrides this.
	 */
	public void setInfo(final InternalInfoData iid) {
		
	}
}
