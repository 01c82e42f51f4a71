/*
 * Shows the categories the server sends for one mode and opens the table list for the one the user
 * picks. On each resume it clears the rows and asks the API for rooms or tournament types. Replies
 * arrive in dataObjectReceiver, which fills the data vector on the UI thread, and MyHandler turns
 * that vector into the map rows the SimpleAdapter shows. A reply holding a single category skips
 * the list, opens that category directly and finishes this screen.
 */
package j2ab.android.rpcapp.texasholdem.application.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.InitData;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.RoomData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourTypeData;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.HashMap;
import java.util.Vector;

public class CategoryListActivity extends ApplicationListActivity {
	
	// Shows a list of categories (rooms/tournament types) according to mode.
	
    protected static final String HASH_KEY_CATEGORY_NAME = "category_name";
    protected static final String HASH_KEY_CATEGORY_ID = "category_id";
    public static final String HASH_KEY_MODE = "Mode";

    protected static final int MSG_SET_LIST = 0;
    protected static final int MSG_RELOAD_LIST = 1;

    /**
     * Set in onCreate. If neither the saved state nor the intent holds it, it is 0, which matches
     * no case in the switches below, so rows get no id or name.
     */
    private int mode;	// 1: rooms, 2: tournament types
    
    TextView emptyListText;
    private Handler mHandler;
    private Vector<HashMap<String, String>> adapterData;
    /**
     * Raw category objects from the last reply, the source MyHandler rebuilds adapterData from.
     */
    private Vector data;
    private SimpleAdapter rowAdapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state wins over the intent, so a recreated screen keeps the mode it was opened
        // with.
        if (savedInstanceState != null)
        	mode = savedInstanceState.getInt(HASH_KEY_MODE);
        else mode = getIntent().getIntExtra(HASH_KEY_MODE, 0);
        
        setContentView(R.layout.category_list_layout);
        
        DataStoredManager db = AppManager.getInstance().db;
        
        emptyListText = (TextView)findViewById(android.R.id.empty);
        emptyListText.setText(db.getTranslation("LOADING_LIST"));
        
        ImageButton findSit = (ImageButton)findViewById(R.id.BtnFindASit);
        
        // Only cash mode gets a working find-a-seat button. Other modes hide it with INVISIBLE, so
        // it still takes up its layout space.
        if (mode == TableData.GAME_TYPE_CASH)
        findSit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFindAGame();
			}
        });
        else findSit.setVisibility(ImageButton.INVISIBLE);
        
        // Created here on the UI thread, so its messages run there. It must exist before the first
        // clearData call, which posts to it.
        mHandler = new MyHandler();
        adapterData = new Vector<HashMap<String,String>>();       
        rowAdapter = new SimpleAdapter(
		   	mActivity,
	        adapterData,
	        R.layout.list_item,
	        new String[]{HASH_KEY_CATEGORY_NAME},
	        new int[]{R.id.list_item_title});
        setListAdapter(rowAdapter);
        
        data = new Vector();
    }
	
	
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so coming back from the
		// table list fetches the categories again.
		reloadList();
	}
	
	
	private void reloadList() {
		clearData();
		// Any mode other than cash requests tournament types.
		AppManager.getInstance().api.getList((mode == TableData.GAME_TYPE_CASH) ? "Rooms" : "TourTypes", -1, -1, -1, true, true);
		emptyListText.setText(AppManager.getInstance().db.getTranslation("LOADING_LIST"));
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(HASH_KEY_MODE, mode);
	}

	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        doAction(position);
        super.onListItemClick(l, v, position, id);        
    }
    
 
    private void doAction(int id) {
    	// The size check skips a click on a position that no longer has a row after the list was
    	// cleared. The category id is read back from the row map as a string.
    	if (adapterData != null && adapterData.size() > id)
    		executeAction(Integer.parseInt(adapterData.get(id).get(HASH_KEY_CATEGORY_ID)), false);
    }
    
    
    private void executeAction(int roomId, boolean isFinish) {
    	Intent i = new Intent(this, TableListActivity.class);
    	i.putExtra(AppManager.KEY_APP_MODE, AppManager.APP_MODE_MENU);
    	i.putExtra("CategoryId", roomId);
    	i.putExtra(HASH_KEY_MODE, mode);
		// isFinish is passed on unchanged. The single-category path sets it, so this screen closes
		// behind the table list.
		AppManager.getInstance().setActivity(this, i, this, null, isFinish);
    }
    
    
    private void doFindAGame() {
    	if (mode == TableData.GAME_TYPE_CASH) {
    		setGameLoading(true);
    		AppManager.getInstance().api.findASit(-1);
		}
    }
    

    @Override
    public boolean dataObjectReceiver(DataObject dataObject) {
		boolean result = false;
		
		switch ((DataTypes)dataObject.getType()) {
			case INIT:
				// Any login code other than an automatic relogin re-requests the list. The handler
				// carries the reload so it runs on the activity's thread.
				if (((InitData)dataObject).loginCode != ApplicationAPI.INIT_CODE_AUTO_RELOGIN)
	   				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				
				result = true;
				break;
				
			case LIST_ROOMS:
			case LIST_TOUR_TYPES: {
		    		DataObjectList doList = (DataObjectList)dataObject;
	
		    		DataObject[] list = doList.getList();
		    		
		    		// Two or more entries fill the list. Exactly one entry opens that category at
		    		// once: a reply holding only room 7 starts TableListActivity with CategoryId 7
		    		// and closes this screen. An empty reply changes nothing, so the rows stay
		    		// cleared and the loading text stays.
		    		if (list.length > 1)
		    			setList(list);
		    		else if (list.length > 0) {
		    			int id = 0;
		    			
		    			// The single entry is cast according to the mode. Any other mode leaves id
		    			// at 0.
		    			switch (mode) {
		    				case 1:
		    					id = ((RoomData)list[0]).id;
		    					break;
		    					
		    				case 2:
		    					id = ((TourTypeData)list[0]).id;
		    					break;
		    			}
		    			
		    			executeAction(id, true);
		    		}
		    		
		    		// Both list types count as handled, even when the list is empty.
		    		result = true;
		    	}
		    	break;
		    	
			default:
				result = super.dataObjectReceiver(dataObject);
				break;
    	}
		
    	return result;
    }


	private void setList(final DataObject[] list) {
		// data changes on the main thread too, so the handler never reads it half refilled
		runOnUiThread(new Runnable() {
			public void run() {
				clearData();
				
				for (int i = 0; i < list.length; i++)
					data.add(list[i]);
					
				mHandler.sendEmptyMessage(MSG_SET_LIST);
			}
		});
	}


	public void clearData() {
		// Posting MSG_SET_LIST empties the visible rows too, not only the backing vector.
		data.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}


	// Builds the list rows and reloads the list
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case MSG_SET_LIST:
	            	// Rows are rebuilt from scratch each time, so after this message runs
	            	// adapterData matches data entry for entry.
	            	adapterData.clear();
	            	
	            	for (int i = 0; i < data.size(); i++) {
	            		HashMap<String, String> hm = new HashMap<String, String>();
	            		
	            		switch (mode) {
	            			case 1:
	                    		hm.put(HASH_KEY_CATEGORY_ID, Integer.toString(((RoomData)data.elementAt(i)).id));
	                    		hm.put(HASH_KEY_CATEGORY_NAME, ((RoomData)data.elementAt(i)).name);
	            				break;
	            				
	            			case 2:
	                    		hm.put(HASH_KEY_CATEGORY_ID, Integer.toString(((TourTypeData)data.elementAt(i)).id));
	                    		hm.put(HASH_KEY_CATEGORY_NAME, ((TourTypeData)data.elementAt(i)).name);
	            				break;
	            		}
	                    
	                    adapterData.add(hm);
	            	}
	            	
	            	// The adapter is told of the change on the handler's thread, which is the UI
	            	// thread that owns the list.
	            	rowAdapter.notifyDataSetChanged();
	                break;	                
	                
	            case MSG_RELOAD_LIST:
	            	reloadList();
	            	break;
	            	
	            default:
	            	break;
            }
        }
    };
}
