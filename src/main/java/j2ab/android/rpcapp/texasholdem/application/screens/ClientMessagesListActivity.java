/*
 * Shows the user's mail headers as a list, with an envelope icon and read button on each row
 * styled by message status. Each time the screen resumes, the list is cleared and a fresh
 * "MailHeaders" list request is sent. The reply arrives through dataObjectReceiver, which hands
 * the headers to setMessages. setMessages refills the shared data list, resizes the adapter's row
 * cache and posts MSG_SET_LIST so the list redraws through the handler. Tapping a row or its
 * button requests that full message, and the MAIL_MESSAGE reply opens ReadMessageActivity.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.MailMessageData;

import java.util.ArrayList;

public class ClientMessagesListActivity extends ApplicationListActivity {

	protected static final int MSG_SET_LIST = 0;
	/**
	 * Backing list shared by RowAdapter.getCount, getView and the click listeners; setMessages is
	 * the only method that changes its contents.
	 */
	private ArrayList<MailMessageData> data;
	TextView emptyListText;
	private Context mContext;
	private Handler mHandler;
	RowAdapter rowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		data = new ArrayList<MailMessageData>();

		setContentView(R.layout.list_selected_bg_layout);
        
		emptyListText = (TextView)findViewById(android.R.id.empty);
		emptyListText.setText(AppManager.getInstance().db.getTranslation("NO_MESSAGES"));
 		rowAdapter = new RowAdapter();
        this.setListAdapter(rowAdapter);
		
        // Both the adapter and this handler must exist before setMessages runs, since it writes to
        // the adapter's cache and posts to the handler.
        mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SET_LIST:
					// An empty reply swaps the LOADING_LIST text set in onResume back to
					// NO_MESSAGES.
					if(rowAdapter.getCount() == 0){
						emptyListText.setText(AppManager.getInstance().db.getTranslation("NO_MESSAGES"));
					}
					rowAdapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}

	protected void onResume() {
		super.onResume();
		
		// Clearing before the request means stale rows from an earlier visit are not shown while
		// the new list loads.
		setMessages(null);
		AppManager.getInstance().api.getList("MailHeaders", -1 , -1, -1, true, true);
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}
	

	public boolean dataObjectReceiver(DataObject obj){

		DataTypes dataType = (DataTypes)obj.getType();
		boolean handled;
		switch (dataType) {
		case LIST_MAIL_HEADERS:
			// The cast assumes a LIST_MAIL_HEADERS object always carries a MailMessageData array.
			setMessages((MailMessageData[])((DataObjectList)obj).getList());
			handled = true;
			break;
		case MAIL_MESSAGE:
				Intent setting = new Intent(this, ReadMessageActivity.class);
				setting.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
	            AppManager.getInstance().setActivity(this, setting, this, obj, false);
			handled = true;
			break;
		default:
			// Let the parent activity handle it
			handled = super.dataObjectReceiver(obj);
		}

		return handled;
	}

	public void setMessages(MailMessageData[] messages) {
		
		this.data.clear();
		if (messages != null && (messages.length>0)) {
			for (int i = 0; i < messages.length; i++) {
				this.data.add(messages[i]);
			}
		}
		// The cache is rebuilt after the refill so its length matches the new count, for example 5
		// headers give 5 null slots, and every row is inflated again with current data.
		rowAdapter.mItems = new View[rowAdapter.getCount()];
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	private class OpenMessageBtnOnClick implements View.OnClickListener{
		private int position;
		public OpenMessageBtnOnClick(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Rechecked because a listener built for an earlier list can fire after data has
			// shrunk or been cleared.
			if(data != null && data.size()>position ){
				MyLog.printLog(this, "OpenMessageBtnOnClick " + position);
				AppManager.getInstance().api.getMailMessage(data.get(position).messageId);
			}
		}
	}
	
	public class RowAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * One inflated view per position; getView ignores convertView, so each row is built once
		 * and reused until setMessages replaces this array.
		 */
		View[] mItems;
		Bitmap envelopeNewMessage;
		Bitmap envelopeReadMessage;
		public RowAdapter() {
			mInflater = LayoutInflater.from(mContext);
			mItems = new View[this.getCount()];
			// If loading fails, the bitmap fields stay null and rows get no envelope image.
			try{
				envelopeNewMessage = ResourceManager.instance.getSetCachedResImage(mContext.getResources(), R.drawable.envelope_new_message);
				envelopeReadMessage = ResourceManager.instance.getSetCachedResImage(mContext.getResources(), R.drawable.envelope_read_message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself rather than the message; callers must look the message up in
		 * data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mItems[position] == null) {
				mItems[position] = mInflater.inflate(R.layout.message_row, null);
				MailMessageData cmd = data.get(position);

				ImageView envelope = (ImageView) mItems[position].findViewById(R.id.MailEnvelope);
				TextView text = (TextView) mItems[position].findViewById(R.id.MessageSubject);
				text.setText(cmd.subject);
				TextView btn = (TextView) mItems[position].findViewById(R.id.ReadBtn);
				View.OnClickListener listener = new OpenMessageBtnOnClick(position);
				btn.setOnClickListener(listener);
				mItems[position].setOnClickListener(listener);
				Resources res = mContext.getResources();
				// Status values other than 0 or 1 leave the row with its layout's default styling.
				switch (cmd.status) {
				case 0:
					// unread message
					envelope.setImageBitmap(envelopeNewMessage);
					text.setTypeface(Typeface.DEFAULT_BOLD);
					btn.setTextColor(res.getColor(R.color.ReadBtnNewMessageColor));
					btn.setBackgroundResource(R.drawable.read_new_message_button_draw);
					break;
				case 1:
					// read message
					envelope.setImageBitmap(envelopeReadMessage);
					text.setTextColor(res.getColor(R.color.ReadBtnReadMessageColor));
					btn.setTextColor(res.getColor(R.color.ReadBtnReadMessageColor));
					btn.setBackgroundResource(R.drawable.select_button_draw);
					break;
				}
			}

			return mItems[position];
		}
	}
}
