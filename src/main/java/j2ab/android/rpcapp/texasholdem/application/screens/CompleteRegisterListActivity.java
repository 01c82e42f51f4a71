/*
 * Shows a list of registration options, each row either a check mark when done or an action button
 * (Facebook like, Facebook connect, email verification) when not. onResume clears the rows and
 * requests the "ProcessOptions" list, which dataObjectReceiver handles by filling the shared data
 * vector on the UI thread. It then posts messages to a handler that refreshes the adapter, redraws
 * the segmented progress bar and sets the title. The code here changes data only on the UI thread,
 * where the adapter reads it. A Facebook button starts a connect, and its listener then either
 * adds the account or opens a like dialog.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.ProcessOptionData;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.DataStoredManager;
import j2ab.android.rpcapp.utils.fb.ActivityRequestListener;

import java.util.Iterator;
import java.util.Vector;

public class CompleteRegisterListActivity extends ApplicationListActivity {
	
	/**
	 * Message codes for mHandler; each one matches a case in MyHandler.handleMessage.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_SET_PROGRESS_BAR = 2;
	protected static final int MSG_SET_TITLE = 3;
	
	/**
	 * Rows shown by RowAdapter. Created in onCreate, then cleared and refilled on the UI thread.
	 */
	private Vector<ProcessOptionData> data;
	RowAdapter rowAdapter;
	
	/**
	 * Background for even-numbered rows, read from resources in onCreate.
	 */
	int ROW_COLOR;
	TextView emptyListText;
	TextView title;
	LinearLayout progressBar;
	private Context mContext;
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler;

	public class RowAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public RowAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * data is created in onCreate before the adapter is set, so it is non-null here.
		 */
		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself; getView reads the option from data by that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			if(data != null) {
				Iterator<ProcessOptionData> iter = data.iterator();
				while(iter.hasNext()) {
					ProcessOptionData pod = iter.next();
					if(pod.status != ProcessOptionData.STATUS_NOT_DONE)
						return false;
				}
				return true;
			} else
				return true;
		};
		
		@Override
		public boolean isEnabled(int position) {
			// Positions past the end count as enabled; otherwise a row is enabled only when its
			// status is 0, so done rows cannot be clicked.
			return (data == null || position >= data.size())?true:data.get(position).status == 0;
		};
		
		public View getView(int position, View convertView, ViewGroup parent) {

			View retView = null;
			
			// Positions outside data get an empty placeholder view instead of a row.
			if(data == null || position >= data.size()) {
				retView = new View(mContext);
			}
			else {
				ProcessOptionData pod = data.get(position);
				// A fresh row is inflated on each call and convertView is not reused, so every row
				// starts from the layout's default button and check image visibility.
				retView = mInflater.inflate( R.layout.registration_option_row, null );
				TextView optionName = (TextView) retView.findViewById( R.id.OptionName );
				Button optionBtn = (Button) retView.findViewById( R.id.OptionBtn );
				ImageView checkImg = (ImageView) retView.findViewById( R.id.CheckImage );
				
				// Appends the bonus after a space when present: text "Verify email" with bonus
				// "+500" shows "Verify email +500"; with a null bonus it shows "Verify email".
				optionName.setText(pod.text + ((pod.bonus != null)?(" " + pod.bonus):("")));
				
				// Positions 0, 2, 4 and so on get the highlight color; odd rows keep the layout
				// background.
				if(position % 2 == 0)
					retView.setBackgroundColor(ROW_COLOR);
				
				// Not done shows the action button and hides the check mark; done hides the
				// button and shows the check mark; any other status leaves the inflated layout
				// unchanged.
				switch(pod.status) {
				case ProcessOptionData.STATUS_NOT_DONE:
					
					View.OnClickListener listener = null;
					
					// Any other process than like, Facebook connect and email verification shows a
					// button with no click listener.
					switch(pod.process) {
					case ProcessOptionData.PROCESS_TYPE_LIKE:
						optionBtn.setText("");
						optionBtn.setBackgroundResource(R.drawable.btn_f_like);
						listener = new View.OnClickListener() {
							public void onClick(View v) {
								// The listener carries pod, so once connected, like() can open the
								// like dialog for pod.param.
								AppManager.getInstance().api.fbConnect(mActivity,new ConnectRequestListener((IApplicationActivity)mActivity, ConnectRequestListener.MODE_LIKE_FB, pod) , false);
							}
						};
						break;
					case ProcessOptionData.PROCESS_TYPE_FACEBOOK:
						optionBtn.setText("");
						optionBtn.setBackgroundResource(R.drawable.f_connect_button_draw);
						listener = new View.OnClickListener() {
							public void onClick(View v) {
								// MODE_ADD_FB makes actionFB send the Facebook token to
								// addFacebook once the connect finishes.
								AppManager.getInstance().api.fbConnect(mActivity,new ConnectRequestListener((IApplicationActivity)mActivity, ConnectRequestListener.MODE_ADD_FB, pod) , false);
							}
						};
						break;
					case ProcessOptionData.PROCESS_TYPE_EMAIL:
						optionBtn.setText(AppManager.getInstance().db.getTranslation("BUTTON_VERIFY"));
						listener = new View.OnClickListener() {
							public void onClick(View v) {
								DataStoredManager db = AppManager.getInstance().db;
								// Asks for confirmation first; only the verify button's action
								// calls emailValidation, and the cancel button passes no action.
								showPopUp(db.getTranslation("VERIFY_EMAIL_HEADER"), db.getTranslation("VERIFY_EMAIL_POPUP"), null,
										db.getTranslation("BUTTON_VERIFY"), new Action(false) {
									@Override
									protected boolean runAction() {
										AppManager.getInstance().api.emailValidation();
										return false;
									}
								} , db.getTranslation("CANCEL"), null);
							}
						};
						break;
					default:
						break;
					}
					
					if(listener != null)
						optionBtn.setOnClickListener(listener);
					
					optionBtn.setVisibility(View.VISIBLE);
					checkImg.setVisibility(View.GONE);
										
					break;
				case ProcessOptionData.STATUS_DONE:
					optionBtn.setVisibility(View.GONE);
					checkImg.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			return retView;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Kept so the adapter's placeholder views and the progress bar images have a context.
		this.mContext = this;
		// Created before the adapter is set, since getCount reads data.size().
		this.data = new Vector<ProcessOptionData>();
		
		setContentView(R.layout.register_complete_layout);
		
		title = (TextView) findViewById(R.id.Title);
		progressBar = (LinearLayout) findViewById(R.id.ProgressBar);
		
		DataStoredManager db = AppManager.getInstance().db;
		
		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		
		rowAdapter = new RowAdapter(this);
		setListAdapter(rowAdapter);
		
		ROW_COLOR = getResources().getColor(R.color.RowHighlightedColor);
		
		// Must exist before onResume, whose reloadList calls clearData, which posts to this
		// handler.
		mHandler = new MyHandler();
	}
	
	protected void onResume() {
		
		super.onResume();
		// Reloads on every resume, not only after creation, so the list is fetched anew each time
		// the screen comes back.
		reloadList();
		
	}
	
	private void reloadList() {
		clearData();
		
		// dataObjectReceiver handles the LIST_PROCESS_OPTIONS result of this request.
		AppManager.getInstance().api.getList("ProcessOptions", -1, -1, -1, true,true);
		// Resets the empty-list text to the loading message, since clearData has just emptied the
		// rows.
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}
	
	/**
	 * Returns true for a process options list; any other type returns whatever the superclass
	 * receiver returns.
	 */
	public boolean dataObjectReceiver(DataObject obj) {
		boolean retValue = true;
		
		DataTypes type = (DataTypes)obj.getType();
		
		switch(type) {
			case LIST_PROCESS_OPTIONS:
				DataObjectList dol = (DataObjectList)obj;
				// The list is cast to ProcessOptionData[]; setOptions copies it into data on the
				// UI thread.
				setOptions((ProcessOptionData[])dol.getList());
				
				// The title goes through the handler; MSG_SET_TITLE ignores a null title and keeps
				// the previous one.
				Message msg = new Message();
				msg.what = MSG_SET_TITLE;
				msg.obj = dol.title;
				mHandler.sendMessage(msg);
				break;
			default:
				retValue = super.dataObjectReceiver(obj);
				break;
		}
		
		return retValue;
	}
	
	/**
	 * Counts options with status 1 as completed. For example, 5 options with 2 completed draw 2
	 * full segments followed by 3 empty ones. The rows change on the UI thread, where the adapter
	 * reads them.
	 */
	public void setOptions(final ProcessOptionData[] options) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Clears first so that a repeated reply replaces the rows rather than appending to
				// them.
				clearData();
				
				int processCount = 0;
				
				for(int i = 0; i < options.length; i++) {
					data.add(options[i]);
					if(options[i].status == 1)
						processCount++;
				}
				
				Message msg = new Message();
				msg.what = MSG_SET_PROGRESS_BAR;
				msg.arg1 = processCount;
				
				// The progress bar message is queued before MSG_SET_LIST, and both run after this
				// runnable, when data is already filled.
				mHandler.sendMessage(msg);
				mHandler.sendEmptyMessage(MSG_SET_LIST);
			}
		});
	}
	
	public void clearData() {
		data.clear();
		// Notifies the adapter through the handler so the emptied list shows.
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_SET_LIST:
					rowAdapter.notifyDataSetChanged();					
					break;
				case MSG_RELOAD_LIST:
					reloadList();
					break;
				case MSG_SET_PROGRESS_BAR:
					// Rebuilds the bar from scratch with one segment per option; with 4 options
					// and arg1 of 1, one full segment is followed by 3 empty ones.
					progressBar.removeAllViews();
					int processCount = msg.arg1;
					for(int i = 0; i < data.size(); i++) {
						ImageView iv = new ImageView(mActivity);
						if(i < processCount) {
							iv.setImageResource(R.drawable.progress_bar_full);						
						} else {
							iv.setImageResource(R.drawable.progress_bar_empty);
						}
						progressBar.addView(iv);
					}
					break;
				case MSG_SET_TITLE:
					if(msg.obj != null)
						title.setText((CharSequence)msg.obj);
					break;
			}
		}
	};
	
	/**
	 * Runs after a Facebook connect through actionFB, and its mode decides whether to register the
	 * account or open the like dialog for pod.
	 */
	public class ConnectRequestListener extends ActivityRequestListener {

		public static final int MODE_ADD_FB = 0;
		public static final int MODE_LIKE_FB = 1;
		
		int mode;
		ProcessOptionData pod;
		
		public ConnectRequestListener(IApplicationActivity iActivity,int mode, ProcessOptionData pod) {
			super(iActivity);
			this.mode = mode;
			this.pod = pod;
		}

		@Override
		protected void actionFB() {
			switch(mode) {
			case MODE_ADD_FB:
				apiAddFacebook();
				break;
			case MODE_LIKE_FB:
				like();
				break;
			}
		}
		
		private void apiAddFacebook() {
			ApplicationAPI api = AppManager.getInstance().api;
			
			String token = api.getFacebookToken();
			// Without a token nothing is sent.
			if(token != null) {
				api.addFacebook(token);
			}
		}
		
		private void like() {
			final ApplicationAPI api = AppManager.getInstance().api;
			
			String token = api.getFacebookToken();
			if(token != null) {
				// Opens the Facebook "Like" dialog on the UI thread, passing pod.param as the href
				// to like.
				CompleteRegisterListActivity.this.runOnUiThread(new Runnable() {
					
					public void run() {
						Bundle parameters = new Bundle();
						parameters.putString("href", pod.param);
						api.getFacebook().dialog( CompleteRegisterListActivity.this.mActivity, "Like", parameters, new LikeDialogListener());
					}
				});
			}
		}
		
		/**
		 * Every callback only logs, except onStop, which also calls checkFacebookLike when a token
		 * exists.
		 */
		private class LikeDialogListener implements Facebook.DialogListener {
			public void onCancel() {
				MyLog.printLog(this, "onCancel");
			}

			public void onComplete(Bundle values) {
				MyLog.printLog(this, "onComplete");
			}

    		public void onError(DialogError e) {
    			MyLog.printLog(this, "onError");
			}

			public void onFacebookError(FacebookError e) {
				MyLog.printLog(this, "onFacebookError");
			}
        
			public void onStop() {
				MyLog.printLog(this, "onStop");
				ApplicationAPI api = AppManager.getInstance().api;
				
				String token = api.getFacebookToken();
				if(token != null) {
					api.checkFacebookLike(token);
				}
			}
		}
	}
}
