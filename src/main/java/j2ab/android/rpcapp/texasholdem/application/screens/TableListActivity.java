/*
 * Shows the poker tables of one category, either cash tables or tournament tables depending on the
 * mode extra, and lets the user join a listed table or ask for a seat. On each resume the list is
 * cleared and requested again through the application API. The reply arrives in
 * dataObjectReceiver, which fills the shared data vector on the UI thread and posts a message so
 * MyHandler sets the title and makes RowAdapter redraw. Tapping a row or its join button runs
 * doAction, which highlights the row and requests that table or a tournament seat; the next
 * handler message removes the highlight.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.InitData;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableHeaderData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourTableHeaderData;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.Vector;

public class TableListActivity extends ApplicationListActivity {
	public static final String HASH_KEY_CATEGORY_ID = "CategoryId";
	public static final String HASH_KEY_MODE = "Mode";
	
	// Handler messages ids
	protected static final int MSG_SET_LIST = 1;
	protected static final int MSG_RELOAD_LIST = 2;
	
	/**
	 * Chooses both the layouts and the request made; when the intent lacks the extra it falls back
	 * to 0.
	 */
	private int mode;
	/**
	 * Falls back to -1 when the intent lacks the extra; sent as-is with list, find-a-seat and
	 * watch requests.
	 */
	private int categoryId;
    /**
     * Holds TableHeaderData items in cash mode and TourTableHeaderData items in tournament mode;
     * doAction and RowAdapter cast by mode, so the two kinds must never be mixed.
     */
    private Vector data;
	private Handler mHandler;
	RowAdapter rowAdapter;
	TextView emptyListText;
	TextView titleView;
	/**
	 * Row highlighted by the last tap, kept so MyHandler can reset its background on the next
	 * message of any kind.
	 */
	View lastRowSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// A restored state takes precedence over the intent, so mode and category survive
		// recreation.
		if (savedInstanceState != null) {
			categoryId = savedInstanceState.getInt(HASH_KEY_CATEGORY_ID);
			mode = savedInstanceState.getInt(HASH_KEY_MODE);
		}
		else {
			mode = getIntent().getIntExtra(HASH_KEY_MODE, 0);
			categoryId = getIntent().getIntExtra(HASH_KEY_CATEGORY_ID, -1);
		}
		
		data = new Vector();
		
		DataStoredManager db = AppManager.getInstance().db;
		
		// The cash mode lists regular tables, the tournament mode tournament tables
		switch (mode) {
		case TableData.GAME_TYPE_CASH:
			setContentView(R.layout.tables_list_layout);
			TextView col1Title = (TextView)findViewById(R.id.Col1);
			col1Title.setText(db.getTranslation("TABLE"));
			TextView col2Title = (TextView)findViewById(R.id.Col2);
			col2Title.setText(db.getTranslation("PLAYERS"));
			TextView col3Title = (TextView)findViewById(R.id.Col3);
			col3Title.setText(db.getTranslation("BLINDS"));
			TextView col4Title = (TextView)findViewById(R.id.Col4);
			col4Title.setText(db.getTranslation("MIN_MAX"));
			break;
		case TableData.GAME_TYPE_TOUR:
			setContentView(R.layout.tour_tables_list_layout);
			TextView col1TitleTournament = (TextView)findViewById(R.id.Col1);
			col1TitleTournament.setText(db.getTranslation("ENTRY_FEE"));
			TextView col2TitleTournament = (TextView)findViewById(R.id.Col2);
			col2TitleTournament.setText(db.getTranslation("BLINDS"));
			TextView col3TitleTournament = (TextView)findViewById(R.id.Col3);
			col3TitleTournament.setText(db.getTranslation("PRIZE"));
			break;
		}
		
		// The empty view shows the loading text until rows arrive, because the list starts empty.
		emptyListText = (TextView)findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		
		titleView = (TextView)findViewById(R.id.Title);
		ImageButton findSit = (ImageButton)findViewById(R.id.BtnFindASit);
		
		findSit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFindAGame();
			}
		});
		
		rowAdapter = new RowAdapter(this);
		setListAdapter(rowAdapter);

		// Created here on the UI thread, so its messages are handled there even when posted from
		// the protocol callbacks.
		mHandler = new MyHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume rather than onCreate refreshes the list after every return, which
		// matters because onStop clears it.
		reloadList();
	}
	
	private void reloadList() {
		clearData();
        // Any mode other than cash requests the tournament list.
        AppManager.getInstance().api.getList(mode == TableData.GAME_TYPE_CASH ? 
        		"Tables" : "TourTables", -1, -1, categoryId, true, true);
        // Resets the placeholder text in case an earlier list had been loaded and the view reused.
        emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(HASH_KEY_CATEGORY_ID, categoryId);
		outState.putInt(HASH_KEY_MODE, mode);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dropping the rows while stopped means the user sees an empty, reloading list on return
		// instead of stale data.
		clearData();
		System.gc();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		doAction(position, v);
		super.onListItemClick(l, v, position, id);
	}

	private void doAction(int position, View rowView) {
		// Ignores positions past the current list, e.g. a tap on a row while a reload has emptied
		// data does nothing.
		if (data != null && data.size() > position) {
			rowView.setBackgroundResource(R.drawable.selector);
			lastRowSelected = rowView;
			setGameLoading(true);
			switch (mode) {
			case TableData.GAME_TYPE_CASH:
				AppManager.getInstance().api.getTable(((TableHeaderData)data.get(position)).tableId, TableData.GAME_TYPE_CASH, true);
				break;
			case TableData.GAME_TYPE_TOUR:
				AppManager.getInstance().api.findTourSeat(((TourTableHeaderData)data.get(position)).tableCategory);	
				break;
			}
		}
	}
	
	private void doFindAGame() {
		setGameLoading(true);
		switch (mode) {
		case TableData.GAME_TYPE_CASH:
			AppManager.getInstance().api.findASit(categoryId);
			break;
		case TableData.GAME_TYPE_TOUR:
			AppManager.getInstance().api.watchTour(categoryId);	
			break;
		}
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean retVal = true;
		// A what of -1 matches no case in MyHandler, so it only clears the row highlight; this
		// runs for every incoming object.
		mHandler.sendEmptyMessage(-1);
		switch ((DataTypes)obj.getType()) {
		case LIST_TABLES:
		case LIST_TOUR_TABLES:
			setTables((DataObjectList)obj);
			break;
		// A loginCode other than an automatic relogin triggers a full reload of the list through
		// the handler.
		case INIT:
			InitData initData = (InitData)obj;
			if (initData.loginCode != ApplicationAPI.INIT_CODE_AUTO_RELOGIN)
				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
			break;
		default:
			// Other types are left to the parent, whose result is returned; handled types return
			// true.
			retVal = super.dataObjectReceiver(obj);
		}
		return retVal;
	}
	
	@Override
	public void protocolProblem(String problemDescription, int requestId) {
		super.protocolProblem(problemDescription, requestId);
		// Clears the row highlight after a failed request, since no reply will do it.
		mHandler.sendEmptyMessage(-1);
	}
	
	/**
	 * Replaces the whole list with the received one, on the UI thread, where the adapter reads it.
	 * View updates go through mHandler, which runs on the thread that created it in onCreate.
	 */
	public void setTables(final DataObjectList list)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// clearData posts its own MSG_SET_LIST with no title; the message posted below
				// comes later in the queue, so the received title wins.
				clearData();
				DataObject[] tables = list.getList();
				for (int i=0;i<tables.length;i++)
				{
					data.add(tables[i]);
				}
				// Passing the title through the message keeps every view change on the handler
				// thread.
				Message msg = new Message();
				msg.what = MSG_SET_LIST;
				msg.obj = list.title;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (lastRowSelected != null) {
				lastRowSelected.setBackgroundDrawable(null);
				lastRowSelected = null;
			}
			
			switch (msg.what) {
			case MSG_SET_LIST:
				// A null title, as sent by clearData, blanks the title view.
				titleView.setText(msg.obj != null ? (String)msg.obj : "");
				rowAdapter.notifyDataSetChanged();
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			}
		}
	}
	
	public void clearData()
	{
		data.clear();
		// Posting rather than notifying directly lets callers off the UI thread clear the list;
		// the adapter then sees zero rows.
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	/**
	 * Captures both the position and the row so a click on the join button highlights the whole
	 * row, the same as tapping the row itself.
	 */
	private class JoinBtnOnClick implements View.OnClickListener{
		private int position;
		private View rowView;
		
		public JoinBtnOnClick(int position, View rowView){
			this.position = position;
			this.rowView = rowView;
		}
		
	    @Override
	    public void onClick(View v) {
	    	doAction(position, rowView);
	    }
	}
	
	public class RowAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    
	    public RowAdapter(Context c) {
	        mInflater = LayoutInflater.from(c);
	    }

	    /**
	     * Reads the shared vector live, so its count changes as soon as data is cleared or filled.
	     */
	    public int getCount() {
	    	return data.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View retVal = null;
	    	if (data != null && position < data.size()) {
		    	ViewHolder holder;
		        // A recycled view is reused only if it carries a holder; otherwise a row layout
		        // for the current mode is inflated and its views cached.
		        if (convertView != null && convertView.getTag() != null) {
		            holder = (ViewHolder)convertView.getTag();
		        }
		        else {
		        	holder = new ViewHolder();
		        	switch (mode) {
		        	case TableData.GAME_TYPE_CASH:
			        	convertView = mInflater.inflate(R.layout.table_row, null);
			        	// col4 exists only in the cash row layout; the tournament one leaves it
			        	// null.
			        	holder.col4 = (TextView)convertView.findViewById(R.id.Col4);
		        		break;
		        	case TableData.GAME_TYPE_TOUR:
		                convertView = mInflater.inflate(R.layout.tour_table_row, null);
		        		break;
		        	}

		            // These three columns and the button exist in both row layouts.
		            holder.col1 = (TextView)convertView.findViewById(R.id.Col1);
		            holder.col2 = (TextView)convertView.findViewById(R.id.Col2);
		            holder.col3 = (TextView)convertView.findViewById(R.id.Col3);
		            holder.joinTableBtn = (TextView)convertView.findViewById(R.id.JoinTableBtn);
		            convertView.setTag(holder);
		        }
		        
		        switch (mode) {
		        case TableData.GAME_TYPE_CASH:
		        	TableHeaderData thd = (TableHeaderData)data.get(position);
		        	holder.col1.setText(thd.name);
		        	// Shows occupancy as seated over seats, e.g. 3 players at a 9-seat table give
		        	// "3/9".
		        	holder.col2.setText(thd.playersCount + "/" + thd.seatCount);
		        	// Blinds render as small over big, e.g. 5 and 10 give "5/10".
		        	holder.col3.setText(thd.smallBlind + "/" + thd.bigBlind);
		        	// Buy-in range as minimum over maximum, e.g. 100 and 1000 give "100/1000".
		        	holder.col4.setText(thd.buyInMin + "/" + thd.buyInMax);
		        	holder.joinTableBtn.setText(AppManager.getInstance().db.getTranslation("JOIN_TABLE"));
		        	break;
		        case TableData.GAME_TYPE_TOUR:
		        	TourTableHeaderData tthd = (TourTableHeaderData)data.get(position);
		        	holder.col1.setText(tthd.entryFee);
		        	holder.col2.setText(tthd.smallBlind + "/" + tthd.bigBlind);
		        	holder.col3.setText(tthd.totalPrize);
		        	// The button joins the translated buy-in label and the fee with a space, e.g.
		        	// a fee of "10" gives that label followed by " 10".
		        	holder.joinTableBtn.setText(AppManager.getInstance().db.getTranslation("BUY_IN") + " " + tthd.entryFee);
		        	break;
		        }
		        
		        // A new listener is attached on every bind because a recycled row may now stand
		        // for a different position.
		        View.OnClickListener listener = new JoinBtnOnClick(position, convertView);
		        holder.joinTableBtn.setOnClickListener(listener);
		        convertView.setOnClickListener(listener);
		        
		        retVal = convertView;
	    	}
	    	else {
	    		// A bare placeholder view is returned when the position no longer exists in data.
	    		retVal = new View(mActivity);
	    	}
	        
	        return retVal;
	    }
	    
	    /**
	     * Caches the column lookups so recycled rows skip findViewById; col4 is set only for cash
	     * rows.
	     */
	    class ViewHolder {
	        TextView col1;
	        TextView col2;
	        TextView col3;
	        TextView col4;
	        TextView joinTableBtn;
	    }
	}
}
