/*
 * Hosts the poker table: an RPCGameView whose game thread runs the table, a chat overlay, and
 * labels for the table name and blinds. Lifecycle events are passed on to the thread. onPause
 * pauses it and disposes the view when the activity is finishing, onResume resumes it, and
 * instance state is saved and restored through it. Incoming protocol objects go to the thread
 * first and reach the base class only if the thread does not take them. Opening the chat panel
 * tells the thread to disable its layer buttons, and closing it re-enables them. Outgoing chat
 * goes through the api's gameSay, and received lines are appended by setChatMessage.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.components.RPCGameView;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class GameActivity extends ApplicationActivity {

	public static final int CHAT_ROW_SENDER = 0;
	public static final int CHAT_ROW_MESSAGE = 1;

	private static final int ID_SOUND = 0;
	private static final int ID_CHAT = 1;
	private static final int ID_MAIN_MENU = 2;

	/**
	 * Map keys for each chat row; the adapter binds them to the Sender and Message views of
	 * chat_row.
	 */
	protected static final String HASH_KEY_CHAT_NAME = "chat_name";
	protected static final String HASH_KEY_CHAT_MSG = "chat_msg";

	/**
	 * Static, so it outlives the instance. onPause sets it to isFinishing(), leaving it false
	 * after a pause that did not end the activity.
	 */
	public static boolean activityWasFinished = true;
	/**
	 * Static, so once the user toggles the chat, the hint stays hidden for later instances of this
	 * screen in the same process.
	 */
	private static boolean showChatClickHere = true;

	private RPCGameView mGameView;

	TextView tableName;
	TextView tableBlinds;
	
	private RPCGameView.GameThread mGameThread;

	private View chatLayout;

	/**
	 * True while the game's layer buttons are active; taps on the chat area toggle the panel only
	 * in that state.
	 */
	private boolean layerButtonsIsClick;

	private InputMethodManager inputMethodManager;

	private EditText chatEditText;

	private ListView chatMessagesList;

	private MessagesSimpleAdapter rowAdapter;

	/**
	 * Backing list for rowAdapter; rows are only ever appended here, never removed.
	 */
	private Vector<HashMap<String, String>> adapterData;

	private TextView chatClickHereText;

	private ArrayList<String> menuOptions;

	Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		MyLog.printLog(this, "onCreate sis = " + savedInstanceState);

		setContentView(R.layout.game_layout);

		mGameView = (RPCGameView) findViewById(R.id.GameView);
		mGameView.setKeepScreenOn(true);
		// Every later lifecycle and protocol call goes through this thread object rather than
		// through the view.
		mGameThread = mGameView.getThread();

		onCreateChat();

		tableName = (TextView) findViewById(R.id.TableName);
		tableBlinds = (TextView) findViewById(R.id.TableBlinds);
		// A Bundle exists only when the activity is being recreated, and it holds what saveState
		// wrote.
		if (savedInstanceState != null) {
			MyLog.printLog(this, "SIS is no null");
			mGameThread.restoreState(savedInstanceState);
		} else {
			MyLog.printLog(this, "SIS is null");
		}
		System.gc();
	}

	private void onCreateChat() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		DataStoredManager db = AppManager.getInstance().db;
		chatLayout = findViewById(R.id.ChatLayout);
		Button okButton = (Button) chatLayout.findViewById(R.id.ChatOkButton);
		Button cancelButton = (Button) chatLayout.findViewById(R.id.ChatCancelButton);
		chatEditText = (EditText) chatLayout.findViewById(R.id.ChatEditText);
		chatEditText.setHint(db.getTranslation("TEXT_HERE_HINT"));

		chatEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Both the Done action and a hardware Enter key send the message; returning false leaves
		// the default editor handling in place.
		chatEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendChatMessage();
				} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					sendChatMessage();
				}
				return false;
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendChatMessage();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChatVisibility(false);
			}
		});

		chatClickHereText = (TextView) findViewById(R.id.ChatClickHereText);
		chatClickHereText.setText(db.getTranslation("CHAT_CLICK_HERE"));
		// Reads the static flag, so a hint dismissed on an earlier visit stays hidden.
		setChatClickHere(showChatClickHere);

		View chatMessagesArea = findViewById(R.id.ChatMessagesLayout);
		chatMessagesArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (layerButtonsIsClick) {
					toggleChatVisibility();
				}
			}

		});

		chatMessagesList = (ListView) findViewById(R.id.ChatMessagesList);
		chatMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (layerButtonsIsClick) {
					toggleChatVisibility();
				}
			}

		});

		chatMessagesList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

			// Auto-scroll stops as soon as the list moves; once scrolling is idle, a timer turns
			// it back on after 3 seconds.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				MyLog.printLog(this, "scrollState = " + scrollState);
				if (scrollState == SCROLL_STATE_IDLE) {
					rowAdapter.setRefreshTimer(true);
				} else {
					rowAdapter.setRefreshTimer(false);
				}
			}
		});

		adapterData = new Vector<HashMap<String, String>>();

		rowAdapter = new MessagesSimpleAdapter(this, adapterData, R.layout.chat_row, new String[] { HASH_KEY_CHAT_NAME,
				HASH_KEY_CHAT_MSG }, new int[] { R.id.Sender, R.id.Message });

		chatMessagesList.setAdapter(rowAdapter);

		// The layer buttons start enabled, so chat-area taps work immediately.
		layerButtonsIsClick = true;
	}

	/**
	 * INVISIBLE rather than GONE keeps the back button's space in the layout. backBtn comes from
	 * setBackScreenButton.
	 */
	public void setLayerButtonsOnClick(boolean isOnClick) {

		chatMessagesList.setClickable(isOnClick);

		layerButtonsIsClick = isOnClick;

		backBtn.setVisibility(isOnClick ? View.VISIBLE : View.INVISIBLE);
	}

	/** Handles the volume keys and lets the game thread handle the back key first */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_BACK: {
			// The game thread gets the back key first. Only when it declines does back close an
			// open chat or finish the activity, and only the finishing path returns true.
			if (!getGameThread().doKeyDown(keyCode, event)) {

				if (chatLayout.getVisibility() == View.VISIBLE) {
					setChatVisibility(false);
				} else {
					finish();
					return true;
				}
				return false;
			} else {
				return false;
			}
		}
		}
		// Any other key falls through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// ADJUST_SAME with FLAG_SHOW_UI keeps the volume panel visible on release without changing
		// the level; unlike onKeyDown, other keys return false here.
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}
		}
		return false;
	}

	/** Invoked when the Activity loses user focus. */
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.printLog(this, "onPause  isFinishing() = " + isFinishing());
		activityWasFinished = this.isFinishing();
		mGameThread.pause(); // pause game when Activity pauses
		if (this.isFinishing()) {
			MyLog.printLog(this, "\tdestroy the game!!");
			// The view is disposed only on a final pause, so a pause for a dialog or another
			// screen leaves the game ready for onResume.
			mGameView.onDispose();
			// this will force garbage collection
			System.gc();
		}
	}

	/**
	 * Invoked when the Activity regains user focus
	 */
	protected void onResume() {
		mGameThread.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyLog.printLog(this, "onSaveInstanceState");
		// The thread writes into the same Bundle that onCreate later hands to restoreState.
		mGameThread.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.printLog(this, "onDestroy onSaveInstanceState = " + activityWasFinished);
		// this will force garbage collection
		System.gc();
	}

	public RPCGameView.GameThread getGameThread() {
		return mGameThread;
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		// The thread answers true when it handled the object; only otherwise is the base class
		// asked.
		boolean res = mGameThread.dataObjectReceiver(obj);

		if (!res)
			res = super.dataObjectReceiver(obj);

		return res;
	}

	@Override
	public void protocolProblem(String msg, int code) {
		super.protocolProblem(msg, code);

		// The base class reacts first, then the thread is told so it can update its own state.
		mGameThread.protocolProblem();
	}

	public void setChatVisibility(boolean isVisible) {
		chatLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		// The game's layer buttons are enabled exactly when the chat panel is hidden.
		getGameThread().handleGameLayerButtonsOnClick(!isVisible ? true : false);
	}

	public boolean isChatVisible() {
		return chatLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Inverts the current panel state and also hides the hint for good through the static flag.
	 */
	private boolean toggleChatVisibility() {
		boolean isVisible = chatLayout.getVisibility() != View.VISIBLE;
		setChatVisibility(isVisible);
		showChatClickHere = false;
		setChatClickHere(false);
		return isVisible;
	}

	private void setChatClickHere(boolean isVisible) {
		int visibility = isVisible ? View.VISIBLE : View.GONE;
		chatClickHereText.setVisibility(visibility);
	}

	private void sendChatMessage() {
		String message = chatEditText.getText().toString();
		// Empty text is not sent, but the panel still closes and the field is cleared.
		if (message.length() > 0) {
			AppManager.getInstance().api.gameSay(message);
		}

		setChatVisibility(false);

		chatEditText.setText("");
	}

	public void setChatMessage(String sender, String message, int color) {
		HashMap<String, String> hm = new HashMap<String, String>();
		// A colon is appended to the sender so the row reads "name:" before the message.
		hm.put(HASH_KEY_CHAT_NAME, sender + ":");
		hm.put(HASH_KEY_CHAT_MSG, message);
		adapterData.add(hm);
		// Goes through the overriding notifyDataSetChanged, which scrolls to the new row unless
		// the user scrolled recently.
		rowAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setBackScreenButton() {
		backBtn = (Button) findViewById(R.id.BackBtnTop);
		// The button is optional in the layout, so the listener is attached only when the view
		// exists.
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}

			});
		}
	}

	/**
	 * SimpleAdapter that scrolls the list to the newest message on every data change. Scrolling is
	 * suspended while the user scrolls and for 3 seconds after the list goes idle.
	 */
	private class MessagesSimpleAdapter extends SimpleAdapter {
		/**
		 * False means each data change jumps the list to its last row.
		 */
		private boolean stopRefresh = false;
		private Timer refreshTimer;

		public MessagesSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			if (!stopRefresh) {
				// For example, with 5 rows this selects index 4, the newest message.
				chatMessagesList.setSelection(chatMessagesList.getCount() - 1);
			}
		}

		/**
		 * Any call blocks auto-scroll immediately; with isStart true, a new timer clears the block
		 * after 3000 ms.
		 */
		public void setRefreshTimer(boolean isStart) {
			cancelTimer();
			stopRefresh = true;

			if (isStart) {
				cancelTimer();
				refreshTimer = new Timer();
				refreshTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopRefresh = false;
					}
				}, 3000);
			}
		}

		/**
		 * Cancelling and dropping the old timer prevents a reset from an earlier scroll from
		 * firing in the middle of a new one.
		 */
		private void cancelTimer() {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = null;
		}
	}

	public void setTableName(String name, String blinds) {
		// A null name or blinds value clears the label instead of showing "null".
		tableName.setText(name != null ? name : "");
		tableBlinds.setText(blinds != null ? blinds : "");
	}

	/**
	 * Builds a one-shot list dialog; the listener receives the index of the tapped element.
	 */
	public void executeListPopUp(String listPopUpTitle, String[] listPopUpelements,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder listPopUp = new AlertDialog.Builder(this);
		listPopUp.setTitle(listPopUpTitle);
		listPopUp.setItems(listPopUpelements, onClickListener);
		listPopUp.create().show();
	}

	@Override
	public void startRequest(boolean isSyncronic) {
		// Only synchronous requests show the reconnecting loader; asynchronous ones show nothing
		// here.
		if (isSyncronic) {
			DataStoredManager db = AppManager.getInstance().db;
			startLoading(db.getTranslation("RECONNECTING_DIALOG_TEXT"));
		}
	}
}
