/*
 * Shows the server's list of payment methods and, once one is chosen, asks for that method's
 * payment options and opens the options screen with them. Each resume clears the rows and requests
 * the method list again. Replies come in through dataObjectReceiver, which fills the shared data
 * vector on the UI thread and posts MSG_SET_LIST so the adapter redraws. The adapter builds one
 * row per method and takes icons from the image cache, or requests each icon URL over HTTP. Row
 * clicks go through doAction, which keeps the chosen method's params in paymentOptionParams so
 * they can be passed on when the options reply arrives.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.InitData;
import com.nortezo.infra.protocol.dataobjects.PaymentMethodData;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class PaymentMethodsActivity extends ApplicationListActivity {
	/**
	 * Message codes for MyHandler: MSG_SET_LIST sets the title when msg.obj is not null and
	 * redraws the rows, and MSG_RELOAD_LIST requests the list again.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	TextView emptyListText;
	TextView titleView;
	/**
	 * The adapter keeps no copy of its own, so any change here must be followed by a MSG_SET_LIST
	 * redraw.
	 */
	private Vector<PaymentMethodData> data;
	private Handler mHandler;
	RowAdapter rowAdapter;
	/**
	 * Set before each PaymentOptions request and read when LIST_PAYMENT_OPTIONS arrives, so it
	 * must already hold the chosen method's params by then.
	 */
	private StringProtocol paymentOptionParams;
	/**
	 * The highlighted row, reset to selector_none on pause and before each new selection.
	 */
	View lastItemSelected;
	private Context mContext;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		data = new Vector<PaymentMethodData>();

		setContentView(R.layout.list_selected_bg_layout);

		DataStoredManager db = AppManager.getInstance().db;
		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		
		titleView = (TextView) findViewById(R.id.Title);
		rowAdapter = new RowAdapter(this);
		setListAdapter(rowAdapter);

		// A Handler built with no arguments is bound to the creating thread's looper, here the UI
		// thread, so its messages run there.
		mHandler = new MyHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on the first start and on returning from the options screen, so the list
		// is always fetched again.
		reloadList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lastItemSelected != null) {
			lastItemSelected.setBackgroundResource(R.drawable.selector_none);
		}
	}

	private void reloadList() {
		clearData();

		// Rows appear only once setList runs, so the loading text is shown in the meantime.
		AppManager.getInstance().api.getList("PaymentMethods", -1, -1, -1, true, true);
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		doAction(position, v);
		super.onListItemClick(l, v, position, id);

	}

	private void doAction(int position, View rowView) {
		if (lastItemSelected != null) {
			lastItemSelected.setBackgroundResource(R.drawable.selector_none);
		}
		// A position beyond the current rows only removes the old highlight. For example, if
		// clearData has just emptied the vector, a click at position 0 returns here.
		if (data == null || data.size() <= position) {
			return;
		}
		lastItemSelected = rowView;
		lastItemSelected.setBackgroundResource(R.drawable.selector);
		try {
			// If reading "Code" throws, the error is logged and no request is sent, but the
			// highlight and paymentOptionParams are already updated.
			paymentOptionParams = data.get(position).params;
			int id = paymentOptionParams.getKeyInt("Code", true);
			AppManager.getInstance().api.getList("PaymentOptions", -1, -1, id, true, true);
		} catch (Exception e) {
			MyLog.printException(this, e);
		}
	}

	/**
	 * Receives the DataObjects sent by the server; the type is checked with
	 * getType() and the object is cast to the matching sub-class.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean handled = false;// let the system know if the object was handled
								// or
		// not.
		switch ((DataTypes) obj.getType()) {
		case INIT:
			int code = ((InitData) obj).loginCode;
			// Any login code other than an automatic relogin triggers a fresh payment method
			// request.
			if (code != ApplicationAPI.INIT_CODE_AUTO_RELOGIN) {
				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
			}
			handled = true;
			break;
		case LIST_PAYMENT_METHODS:
			DataObjectList list = ((DataObjectList) obj);
			// Two or more methods are shown as a list. An empty list is still marked handled and
			// leaves the cleared rows as they are.
			if (list.getList().length > 1) {
				setList(list);
			} else if (list.getList().length > 0) {
				// a single method: go straight to its payment options
				PaymentMethodData[] pmda = (PaymentMethodData[]) list.getList();
				paymentOptionParams = pmda[0].params;
				try {
					int id = paymentOptionParams.getKeyInt("Code", true);
					AppManager.getInstance().api.getList("PaymentOptions", -1, -1, id, true, true);
				} catch (Exception e) {
					MyLog.printException(this, e);
				}
			}

			handled = true;
			break;
		case LIST_PAYMENT_OPTIONS:
			// paymentOptionParams was set by doAction or by the single-method branch before the
			// options request.
			Intent paymentOption = new Intent(this, PaymentOptionsActivity.class);
			paymentOption.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
			paymentOption.putExtra("Paymenet params", paymentOptionParams.toString());

			AppManager.getInstance().setActivity(this, paymentOption, this, obj, true);
			handled = true;

			break;
		default:
			// Types not handled here go to the parent activity.
			handled = super.dataObjectReceiver(obj);
		}
		return handled;
	}

	public void setList(final DataObjectList list) {
		// The rows change on the UI thread, where the adapter reads them.
		runOnUiThread(new Runnable() {
			public void run() {
				// clearData posts an empty MSG_SET_LIST first, and the filled one below follows it
				// in order.
				clearData();
				PaymentMethodData[] methods = (PaymentMethodData[]) list.getList();
				for (int i = 0; i < methods.length; i++) {
					data.add(methods[i]);
				}
				Message msg = new Message();
				// The title travels in msg.obj. Empty messages carry no title, so they leave the
				// shown title unchanged.
				msg.obj = list.title;
				msg.what = MSG_SET_LIST;
				mHandler.sendMessage(msg);
			}
		});
	}

	public void clearData() {
		data.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);// no data to show
	}

	public class RowAdapter extends BaseAdapter implements IHttpDataListener {

		private LayoutInflater mInflater;
		private Vector<String> avatarHttpRequest;

		public RowAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			avatarHttpRequest = new Vector<String>();
		}

		public int getCount() {
			// The row count is read straight from the shared vector.
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rable;
			// A position past the current rows gets a blank placeholder view.
			if (data == null || position >= data.size()) {
				rable = new View(mContext);
			} else {
				PaymentMethodData pmd = data.get(position);

				ViewHolder holder;
				// Views with no holder tag, such as the blank placeholders, are not reused; a
				// fresh row is inflated instead.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(R.layout.list_item_with_image, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.list_item_image);
					holder.name = (TextView) convertView.findViewById(R.id.list_item_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.name.setText(pmd.name);
				// This row listener and onListItemClick both lead to doAction with the row's
				// position and view.
				View.OnClickListener listener = new listBtnOnClick(position, convertView);
				convertView.setOnClickListener(listener);
				if (pmd.iconUrl != null) {
					Bitmap b = ResourceManager.instance.getSetCachedImage(pmd.iconUrl, null);
					if (b != null) {
						holder.icon.setImageBitmap(b);
					} else {
						// Each URL is recorded when first requested and is never removed, so this
						// adapter requests it only once. Later draws wait until the image is in
						// the cache.
						if (!avatarHttpRequest.contains(pmd.iconUrl)) {
							avatarHttpRequest.add(pmd.iconUrl);
							HttpDataBundle hdb = new HttpDataBundle();
							hdb.addDataId(pmd.iconUrl);
							hdb.addListener(this);
							hdb.addURL(pmd.iconUrl);
							HttpDataConnector.getInstance().send(hdb);
						}
					}
				}
				rable = convertView;
			}

			return rable;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}

		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
			try {
				// A payment method icon arrived; its URL is the data id used
				// as the cache key.
				ResourceManager.instance.setInputStreamImage(dis, data.getDataId());
				// Redraws through the handler so that getView runs again and now finds the bitmap
				// in the cache.
				mHandler.sendEmptyMessage(MSG_SET_LIST);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Captures the position and view at the time the row was drawn, so a click acts on that row.
	 */
	private class listBtnOnClick implements View.OnClickListener {
		private int position;
		private View rowView;

		public listBtnOnClick(int position, View rowView) {
			this.position = position;
			this.rowView = rowView;
		}

		public void onClick(View v) {
			doAction(position, rowView);
		}

	}

	private class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LIST:
				if (msg.obj != null) {
					titleView.setText((CharSequence) msg.obj);
				}
				// Rows are redrawn from the current contents of data.
				rowAdapter.notifyDataSetChanged();
				break;

			case MSG_RELOAD_LIST:
				reloadList();
				break;
			}
		}
	}
}
