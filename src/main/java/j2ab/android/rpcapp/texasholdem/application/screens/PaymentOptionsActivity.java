/*
 * Shows a list of payment options fetched for the payment code passed in the launch intent, and
 * opens the chosen option either as a link or, for code 1 with in-app mode on, through the PayPal
 * in-app checkout. onCreate parses the launch extra into paymentOptionParams and starts a watcher
 * thread when PayPal is wanted but its library is not ready yet. A LIST_PAYMENT_OPTIONS result is
 * kept in bufferedData while the library is still starting; otherwise setChipsRow copies it into
 * data and posts MSG_SET_LIST so the adapter refreshes on the handler's thread. The optionSelected
 * and launchedPayment flags stop a second selection or launch until the link opens or the PayPal
 * result comes back.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;
import com.nortezo.infra.conn.StringProtocol;
import com.nortezo.infra.logic.Action;
import com.nortezo.infra.protocol.ProtocolException;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.InitData;
import com.nortezo.infra.protocol.dataobjects.PaymentOptionData;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.Vector;

public class PaymentOptionsActivity extends ApplicationListActivity {
	
	// Paypal
	private boolean								paypalInAppActive	= false;
	/**
	 * Request code given to startActivityForResult for the PayPal activity; onActivityResult only
	 * dispatches results that carry it.
	 */
	public static final int						PAYPAL_RESOULT_ID	= 1;
	public static final int						PAYPAL_BUTTON_ID	= 10001;
	/**
	 * Intent extra key under which the caller passes the serialized StringProtocol parameters read
	 * in onCreate.
	 */
	public static final String					HASH_KEY_PAYMENT_PARAMS	= "Paymenet params";
	/**
	 * Static, so once initPayPal sets it, it stays true for every later instance in the same
	 * process.
	 */
	public static boolean						paypalLibraryInit	= false;

	private StringProtocol paymentOptionParams;

	/**
	 * Set when a row is acted on; while it is true, doAction ignores further taps. openPaymentUri
	 * and each PayPal result path clear it.
	 */
	private boolean								optionSelected;
	/**
	 * True from the start of the PayPal activity until onActivityResult runs, so the popup action
	 * does not launch a second payment meanwhile.
	 */
	private boolean								launchedPayment		= false;

	/**
	 * Row view now highlighted; the next selection and onPause reset it to the plain background.
	 */
	View                                      lastItemSelected;
	
	/**
	 * Shared PayPal handle; initPayPal creates it on first use and fetches the existing instance
	 * afterwards.
	 */
	public static PayPal						ppObj;
	/**
	 * Set while an init thread exists, so startPayPalInit does not start another one until the
	 * running one clears it.
	 */
	private static Thread						initThread;
	/**
	 * Started on its own thread from onCreate; it blocks while it polls, so it must stay off the
	 * UI thread.
	 */
	final Runnable								checkforPayPalInitRunnable	= new Runnable() {
		public void run() {
			checkForPayPalLibraryInit();
		}
	};

	private Context								mContext;

	/**
	 * Rows shown by RowAdapter; setChipsRow replaces them as a whole and clearData empties them.
	 */
	private Vector<PaymentOptionData>			data;

	String										title;
	TextView									titleView, emptyListText;
	RowAdapter									rowAdapter;
	/**
	 * List result held back while the PayPal library starts; setChipsRow uses it and then clears
	 * it.
	 */
	private DataObjectList bufferedData;

	/**
	 * MSG_SET_LIST refreshes the title and adapter; MSG_RELOAD_LIST asks for the list again.
	 */
	protected static final int					MSG_SET_LIST		= 0;
	protected static final int					MSG_RELOAD_LIST		= 1;

	private Handler								mHandler;
	public static String PAYPAL_APPLICATION_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		data = new Vector<PaymentOptionData>();
		
		String params = getIntent().getStringExtra(HASH_KEY_PAYMENT_PARAMS);
		MyLog.printLog(this, "onCreate params = "+params);
		
		// A missing or unparsable extra falls back to an empty StringProtocol, so
		// paymentOptionParams is never null after this.
		if(params != null) {
			try {
				paymentOptionParams = StringProtocol.parse(params);
			} catch (ProtocolException e) {
				paymentOptionParams = new StringProtocol();
			}
		}else {
			paymentOptionParams = new StringProtocol();
		}
		
		// The empty view shows the loading text until rows arrive.
		setContentView(R.layout.list_selected_bg_layout);
		emptyListText = ((TextView)findViewById(android.R.id.empty));
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
		titleView = (TextView)findViewById(R.id.Title);

		rowAdapter = new RowAdapter(this);
		setListAdapter(rowAdapter);

		// Created on the UI thread, so messages sent from worker threads are handled there.
		mHandler = new MyHandler();

		try {
			// If a key lookup throws, the exception is only logged and no watcher thread is
			// started.
			paypalInAppActive = paymentOptionParams.getKeyBoolean("InAppActive", false,false);
			// code 1 is PayPal
			if (paymentOptionParams.getKeyInt("Code",true) == 1 && paypalInAppActive) {
				// The watcher starts only when code 1 and in-app mode both hold and the static
				// flag is still false.
				if (!paypalLibraryInit) new Thread(checkforPayPalInitRunnable).start();
			}
		} catch (Exception e) {
			MyLog.printException(this, e);
		}
	}
	
	@Override
		protected void onPause() {
			super.onPause();
			// Clears the highlight so the row does not look selected when the user comes back.
			if(lastItemSelected != null){
				lastItemSelected.setBackgroundResource(R.drawable.selector_none);
			}
		}

	/**
	 * Empties the list at once, then asks the API for the payment options of the current code and
	 * shows the loading text again.
	 */
	private void reloadList() {
		clearData();
		try {
			AppManager.getInstance().api.getList("PaymentOptions", -1, -1, paymentOptionParams.getKeyInt("Code",true), true, true);
		} catch (Exception e) {
			MyLog.printException(this, e);
		}
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}

	/**
	 * Bound to one row, so the button and the row itself send the same position and view to
	 * doAction.
	 */
	private class BuyChipBtnOnClick implements android.view.View.OnClickListener {
		private int position;
		private View rowView;

		public BuyChipBtnOnClick(int position, View rowView) {
			this.position = position;
			this.rowView = rowView;
		}

		public void onClick(View v) {
			doAction(position, rowView);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) { 
		doAction(position, v);
		super.onListItemClick(l, v, position, id); 
	}
	
	/**
	 * Moves the highlight to the tapped row and acts on its option. A position outside data is
	 * ignored, e.g. a tap at position 3 with 3 rows only clears the old highlight.
	 */
	private void doAction(final int position, final View rowView){
		if(lastItemSelected != null){
			lastItemSelected.setBackgroundResource(R.drawable.selector_none); 
		}
		
		if (!optionSelected && data != null && data.size() > position) {
			
			lastItemSelected = rowView;
			lastItemSelected.setBackgroundResource(R.drawable.selector);
			
			optionSelected = true;
			DataStoredManager db = AppManager.getInstance().db;
			final PaymentOptionData pod = data.get(position);

			// The user chooses between the PayPal flow and the card link. The check runs again
			// inside the action because the library state or a launch can change while the popup
			// is open.
			if (pod.code == 1 && paypalInAppActive) {// Paypal IN APP ENABLED
				if (!launchedPayment && paypalLibraryInit) {
					showPopUp(null, db.getTranslation("PAYPAL_ACCOUNT_Q"), null, "PayPal", new Action(false) {
						protected boolean runAction() {
							if (!launchedPayment && paypalLibraryInit) {
								openPayPalApp(pod);// call to paypal InApp
							}
							return false;
						}
					}, "Debit/Credit card", new Action(false) {
						protected boolean runAction() {
							openPaymentUri(pod);
							return false;
						}
					});

				}

			} else {
				// Any other option opens its URI directly.
				openPaymentUri(pod);
			}

		}
	}
	
	private void openPaymentUri(final PaymentOptionData pod) {
		// Reset first, since handing off to the link ends this selection.
		optionSelected = false;
		String url = pod.uri;
		// A VIEW intent lets the system choose the app that handles this URI.
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		startActivity(viewIntent);
	}

	/**
	 * getItem returns the position rather than the option, so callers read data directly.
	 */
	public class RowAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;

		public RowAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {

			// If data shrank before the list refreshed, an empty placeholder view is returned
			// instead of reading past the end.
			if (data == null || position >= data.size()) {
				return new View(mContext);
			}

			final PaymentOptionData paymentRow = data.get(position);
			ViewHolder holder;

			// A recycled view with no holder tag is inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.buy_chip_row, null);
				// Creates a ViewHolder and stores references to the child views
				holder = new ViewHolder();
				holder.rpcChipRow = (TextView) convertView.findViewById(R.id.BuyChipRowText);
				holder.buyChipsStarText = (TextView) convertView.findViewById(R.id.BuyChipsStarText);
				holder.buyChipsStar = (View) convertView.findViewById(R.id.BuyChipsStar);
				holder.buyChipBtn = (TextView) convertView.findViewById(R.id.BuyChipBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners and visibility are reset before binding, because a recycled row may still
			// carry the listener of an earlier position.
			convertView.setOnClickListener(null);
			holder.buyChipBtn.setVisibility(View.GONE);
			holder.buyChipBtn.setOnClickListener(null);
			if (holder.launchPayPalButton != null) {
				holder.launchPayPalButton.setVisibility(View.GONE);
				holder.launchPayPalButton.setOnClickListener(null);
			}

			holder.rpcChipRow.setText(paymentRow.text);

			// The bonus star and text show only when a bonus exists; INVISIBLE keeps their space,
			// so the row layout does not shift.
			if (paymentRow.bonus != null) {
				holder.buyChipsStarText.setText(paymentRow.bonus);
				holder.buyChipsStar.setVisibility(View.VISIBLE);
				holder.buyChipsStarText.setVisibility(View.VISIBLE);
			} else {
				holder.buyChipsStar.setVisibility(View.INVISIBLE);
				holder.buyChipsStarText.setVisibility(View.INVISIBLE);
			}

			// One listener per binding holds the current position, so the button and the row both
			// act on this option.
			View.OnClickListener listener = new BuyChipBtnOnClick(position, convertView);
			holder.buyChipBtn.setText(AppManager.getInstance().db.getTranslation("BUY"));
			holder.buyChipBtn.setOnClickListener(listener);
			holder.buyChipBtn.setVisibility(View.VISIBLE);

			convertView.setOnClickListener(listener);

			return convertView;
		}

		class ViewHolder {
			TextView rpcChipRow;
			TextView buyChipBtn;
			TextView buyChipsStarText;
			View buyChipsStar;
			CheckoutButton launchPayPalButton;
		}
	}

	/**
	 * Dispatches results from the connection. INIT reloads the list unless it was an automatic
	 * relogin. The list type is buffered or shown. Other types go to the parent, whose result is
	 * returned.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean handled = true;
		DataTypes type = (DataTypes)obj.getType();
		switch (type) {
		case INIT:
			final InitData iData = (InitData) obj;
			// Any login code other than an automatic relogin triggers a list reload through the
			// handler.
			if (iData.loginCode != ApplicationAPI.INIT_CODE_AUTO_RELOGIN) mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
			break;
		case LIST_PAYMENT_OPTIONS:
			// Buffered first, so the watcher thread can show the list once the PayPal library is
			// ready.
			bufferedData = (DataObjectList) obj;
			try {
				// While PayPal startup is pending, only a loading indicator shows; otherwise the
				// rows show now.
				if (paymentOptionParams.getKeyInt("Code",true) == 1
						&& paypalInAppActive && !paypalLibraryInit) {
					startLoading("PayPal loading...");
				} else {

					setChipsRow(bufferedData);
				}
			} catch (Exception e) {
				MyLog.printException(obj, e);
			}
			break;
		default:
			handled = super.dataObjectReceiver(obj);
		}
		return handled;
	}

	/**
	 * Replaces the rows with the list's entries and title, clears the buffer and posts a refresh;
	 * a null entry array leaves the list empty. The watcher thread can call it, which is why the
	 * UI update goes through mHandler.
	 */
	public void setChipsRow(DataObjectList list) {
		clearData();
		PaymentOptionData[] paypalDetails = (PaymentOptionData[]) list.getList();
		title = list.title;
		if (paypalDetails != null) {
			for (PaymentOptionData pod : paypalDetails)
				data.add(pod);
		}
		bufferedData = null;
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	public void clearData() {
		// The refresh message keeps the adapter in step with the emptied vector.
		data.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LIST:
				// A null title leaves the previous one on screen.
				if (title != null) {
					titleView.setText(title);
				}
				rowAdapter.notifyDataSetChanged();
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			}
		}
	}

	/**
	 * Runs the library setup on a background thread unless one is already set; paypalLibraryInit
	 * becomes true only when that thread finishes.
	 */
	public static void startPayPalInit(final Context context) {
		if (initThread == null) {
			initThread = new Thread() {
				@Override
				public void run() {
					initPayPal(context);
				}
			};
			initThread.start();
		}

	}

	private static void initPayPal(Context context) {
		/**
		 * Initializes the library with the application ID in the live environment.
		 */
		PAYPAL_APPLICATION_ID = context.getResources().getString(R.attr.PAYPAL_APPLICATION_ID);
		// A first call creates the library object; later calls fetch the existing instance.
		if (ppObj == null)
			ppObj = PayPal.initWithAppID(context, PAYPAL_APPLICATION_ID, 1);
		else
			ppObj = PayPal.getInstance();

		ppObj.setLang("en_US");

		ppObj.setShippingEnabled(false);

		try {
			// The flag is set after this wait even if the wait is interrupted.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			MyLog.printException("PaymentOPtionsActivity", e);
		}

		// Clearing initThread lets a later startPayPalInit run the setup again.
		paypalLibraryInit = true;
		initThread = null;
	}

	/**
	 * Polls the static flag every 500 ms on the watcher thread. An interruption posts an error
	 * dialog to the UI thread, and polling goes on. Once the flag is true, it ends the loading
	 * state and shows any buffered list.
	 */
	private void checkForPayPalLibraryInit() {
		while (!paypalLibraryInit) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Error initializing PayPal Library").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				final AlertDialog alert = builder.create();
				mHandler.post(new Runnable() {
					public void run() {
						alert.show();
					}
				});
			}
		}
		stopLoading();
		if(bufferedData != null)setChipsRow(bufferedData);
		MyLog.printLog(this, "checkForPayPalLibraryInit _paypalLibraryInit = " + paypalLibraryInit);
	}

	private void openPayPalApp(PaymentOptionData pod) {
		// Marks a launch in progress, so the popup action cannot start a second one before the
		// result arrives.
		launchedPayment = true;
		PayPalPayment newPayment = new PayPalPayment();
		// Amount, recipient, merchant, description and custom ID come from the chosen option; the
		// currency is fixed to USD.
		newPayment.setAmount(pod.amount);
		newPayment.setCurrency("USD");
		newPayment.setRecipient(pod.recipient);
		newPayment.setMerchantName(pod.merchantName); 
		newPayment.setItemDescription(pod.description);
		newPayment.setCustomID(pod.custom);

		/**
		 * Create our PayPalPayment Intent
		 */
		Intent payPalIntent = new Intent(this, PayPalActivity.class);

		payPalIntent.putExtra("com.paypal.android.PAYPAL_PAYMENT", newPayment);

		// The result returns to onActivityResult under PAYPAL_RESOULT_ID.
		startActivityForResult(payPalIntent, PAYPAL_RESOULT_ID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any request code, before dispatch.
		launchedPayment = false;
		/**
		 * This method gets called when the InApp has finished execution with the parameters that it returned.
		 */
		if (requestCode == PAYPAL_RESOULT_ID) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				paymentSucceeded(data.getStringExtra("com.paypal.android.TRANSACTION_ID"));
				break;
			case Activity.RESULT_CANCELED:
				paymentCanceled();
				break;
			case 2:// PayPal failure
				// The error details are read from the returned intent.
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				paymentFailed(errorID, errorMessage);
				break;
			}
		}
	}

	/**
	 * Frees the selection and shows a retry popup with the error ID.
	 */
	private void paymentFailed(String errorID, String errorMessage) {
		optionSelected = false;
		DataStoredManager db = AppManager.getInstance().db;
		showPopUp("Unexpected error " + errorID, "Please try again", null, null, null, null, null);
	}

	private void paymentCanceled() {
		// A canceled payment only frees the selection, so another option can be picked.
		optionSelected = false;
	}

	/**
	 * Frees the selection and shows a popup; pressing its button requests fresh account info and
	 * closes this screen.
	 */
	private void paymentSucceeded(String transactionID) {
		optionSelected = false;
		DataStoredManager db = AppManager.getInstance().db;
		showPopUp(null, db.getTranslation("UPDATE_ACCOUNT_POPUP_TEXT"), null, db.getTranslation("BUTTON_OK"), new Action(false) {
			protected boolean runAction() {// update account info
				AppManager.getInstance().api.getAccountInfo(false);
				optionSelected = false;
				finish();
				return false;
			}
		}, null, null);
	}
}
