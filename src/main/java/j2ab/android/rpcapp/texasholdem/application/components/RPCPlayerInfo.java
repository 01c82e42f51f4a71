/*
 * Shows a panel with another player's name, balance, rank, picture and buddy and gift buttons,
 * filled from a server reply. startPlayerInfo sends one request and blocks further ones until the
 * reply arrives in setPlayerInfo or onProcess sees the timeout. setPlayerInfo queues view binding,
 * then the data, then starts the picture download, whose result httpDataReceiver posts back. Every
 * view change, visibility included, runs through mHandler, so it happens on the thread that built
 * this object and in the order queued. Closing the panel hides the gift grid and blanks every
 * field for the next player.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.protocol.dataobjects.GoodsCategoryData;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyInfoData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerInfoData;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.io.DataInputStream;

public class RPCPlayerInfo extends UIComponent implements View.OnTouchListener,IHttpDataListener, DialogInterface.OnClickListener{
	
	/**
	 * Message codes handled by mHandler; each one selects a single UI step in handleMessage.
	 */
	private static final int MSG_SET_INFO = 0;
	private static final int MSG_SET_IMAGE = 1;
	private static final int MSG_SET_ON_CREATE = 2;	
	private static final int MSG_SET_VISIBLE = 3;	
	
	/**
	 * Bundle key that carries the requested visibility inside a MSG_SET_VISIBLE message.
	 */
	private static final String KEY_IS_VISIBLE = "IsVisible";
	
	private GameActivity gameActivity;
	/**
	 * Used inside anonymous listeners, where this would name the listener, to pass the panel as
	 * the dialog click handler.
	 */
	private RPCPlayerInfo mInstance;
	private View playerInfo;
	private TextView playerName;
	private ImageView playerImage;
	private TextView playerBalance;
	private TextView playerRatingText;
	private RPCRatingBarView ratingBarView;
	private RelativeLayout goodsView;
	private RPCGoodsView rpcGoodsView;

	/**
	 * Id of the request in flight, or null when none is pending; while it is set, startPlayerInfo
	 * ignores new calls.
	 */
	private String lastPlayerId;
	/**
	 * Time the pending request was sent, compared in onProcess with
	 * ApplicationAPI.MAX_REQUEST_TIME.
	 */
	private long lastPlayerIdTime;
	private Handler mHandler;
	private Button playerActionBtn;
	private Button buyGoodsBtn;
	private PlayerInfoData playerInfoData;
	/**
	 * bmpPlayerImage is written on the download thread and read later by MSG_SET_IMAGE;
	 * defaultImage is loaded once and reused.
	 */
	private Bitmap bmpPlayerImage, defaultImage;
	
	public RPCPlayerInfo(GameActivity activity){
		super(activity.getGameThread());
		gameActivity = activity;
		mInstance = this;
		isVisible = false;
		
		// A no-argument Handler is tied to the Looper of the constructing thread, so all queued UI
		// work runs there.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_SET_INFO:
					playerInfoData = (PlayerInfoData) msg.obj;
					// The reply has arrived, so the request guard is cleared and another player
					// can be opened.
					lastPlayerId = null;
					lastPlayerIdTime = 0;
					setName(playerInfoData.name);
					setBalance(playerInfoData.balance);
					setRanking(playerInfoData.rank);
					setButtons();
					setVisible(true);
					break;
				case MSG_SET_IMAGE:
					setImage(bmpPlayerImage);
					break;
				case MSG_SET_ON_CREATE:
					onCreate();
					break;
				case MSG_SET_VISIBLE:
					Bundle data = msg.getData();
					executeVisible(data.getBoolean(KEY_IS_VISIBLE, false));
					break;
				}
			}
		};
	}
	
	/**
	 * Binds the views on first use; every setter dereferences them, so this must run before
	 * MSG_SET_INFO, which is why setPlayerInfo queues it first.
	 */
	private void onCreate(){
		
		DataStoredManager db = AppManager.getInstance().db;
		
		playerInfo = gameActivity.findViewById(R.id.PlayerInfo);
		playerName = (TextView) playerInfo.findViewById(R.id.PlayerName);
		playerImage = (ImageView) playerInfo.findViewById(R.id.PlayerImage);
		playerBalance = (TextView) playerInfo.findViewById(R.id.PlayerBalance);
		playerRatingText = (TextView) playerInfo.findViewById(R.id.RPCPlayerRankText);
		ratingBarView = (RPCRatingBarView) playerInfo.findViewById(R.id.RPCPlayerRank);
		
		goodsView = (RelativeLayout) gameActivity.findViewById(R.id.GoodsGrid);
		rpcGoodsView = (RPCGoodsView) gameActivity.findViewById(R.id.RPCGoodsGrid);
		rpcGoodsView.onCreate();
		// Fills the gift grid from the stored categories, with this panel as its listener.
		rpcGoodsView.setGoodsList(db.getGoodsCategories(), this);
		
		buyGoodsBtn = (Button) gameActivity.findViewById(R.id.BuyGoodsBtn);
		buyGoodsBtn.setText(db.getTranslation("BUY_GIFT"));
		buyGoodsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				// Only opens the gift grid; it closes through CloseGoodsBtn or when the panel
				// hides.
				if(goodsView.getVisibility()==View.INVISIBLE){
					goodsView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		playerActionBtn = (Button) gameActivity.findViewById(R.id.PlayerActionBtn);
		playerActionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				DataStoredManager db = AppManager.getInstance().db;
				
				// Only the add and pending statuses get an action. Any other status just closes the
				// panel.
				if(playerInfoData!=null)
					switch (playerInfoData.status) {
						case PlayerInfoData.PLYER_STATUS_ADD:
							AppManager.getInstance().api.buddyAction(playerInfoData.id, BuddyInfoData.BUDDY_ACTION_ADD, false);
							// Hidden right after sending so the same add request can't be sent
							// twice.
							playerActionBtn.setVisibility(View.INVISIBLE);
							break;
						case PlayerInfoData.PLYER_STATUS_PENDING:
							// The chosen item comes back to onClick(DialogInterface, int) as index
							// 0, 1 or 2, in the order of this array.
							gameActivity.executeListPopUp( db.getTranslation("MORE"), 
									new String[]{ db.getTranslation("ACCEPT"), 
												  db.getTranslation("REJECT"), 
												  db.getTranslation("CANCEL")}, mInstance);
							break;
							default:
								setVisible(false);
								break;
					}
			}
		});	
		
		View closeGifts = (View) gameActivity.findViewById(R.id.CloseGoodsBtn);
		closeGifts.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if(goodsView.getVisibility()==View.VISIBLE){
					goodsView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		View closePlayerInfo = (View) gameActivity.findViewById(R.id.CloseInfoBtn);
		closePlayerInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if(playerInfo.getVisibility()==View.VISIBLE)
					setVisible(false);
			}
		});
	}
	
	/**
	 * Resets the panel to a blank state: no data, no pending request, zero values and the cached
	 * silhouette. If the silhouette fails to load, defaultImage stays null and loading is tried
	 * again on the next reset.
	 */
	private void initPlayerInfo(){
		
		playerInfoData = null;
		lastPlayerId = null;
		
		setName("");
		setBalance(0);
		setRanking(0);
		
		if(defaultImage==null){
			try {
				
				defaultImage = ResourceManager.instance.getSetCachedResImage(gameActivity.getResources(),R.drawable.silhouette_big);
				
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
		}
		setImage(defaultImage);
		
		if(rpcGoodsView!=null)
			rpcGoodsView.init();
	}
	
	@Override
	public void setVisible(boolean isVisible){
		
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putBoolean(KEY_IS_VISIBLE, isVisible);
		msg.setData(data);
		msg.what = MSG_SET_VISIBLE;
		mHandler.sendMessage(msg);
	}
	
	private void executeVisible(boolean isVisible){
		
		// Updates the inherited isVisible flag that onTouch checks.
		super.setVisible(isVisible);
		
		int visible = isVisible ? View.VISIBLE : View.INVISIBLE;
		
		// Acts only on a real change, so hiding a panel that is already hidden doesn't reset it
		// again; hiding also closes the gift grid and blanks the fields.
		if(playerInfo!=null && visible!=playerInfo.getVisibility()){
			playerInfo.setVisibility(visible);
			
			if(!isVisible){
				goodsView.setVisibility(View.INVISIBLE);
				initPlayerInfo();
			}
		}
		
		// The game layer buttons are enabled only while the panel is hidden; this runs even when
		// visibility didn't change.
		gameActivity.getGameThread().handleGameLayerButtonsOnClick(!isVisible);
	}
	
	
	
	/**
	 * Passes touches to the panel while it is shown; returning false otherwise leaves the event
	 * unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if(isVisible)
			return playerInfo.onTouchEvent(event);
		else
			return false;
	}
	@Override
	public void onProcess(long now) {
		super.onProcess(now);
		
		// If no reply came within MAX_REQUEST_TIME of the send time, the guard is dropped. For
		// example, with a limit of 5000 a request sent at 1000 is released once now passes 6000.
		if((lastPlayerId!=null) && (now > (lastPlayerIdTime+ApplicationAPI.MAX_REQUEST_TIME))){
			lastPlayerId = null;
			lastPlayerIdTime  = 0;
		}
	}
	
	public void setGoodsList(GoodsCategoryData[] gcd){
		if(rpcGoodsView!=null)
			rpcGoodsView.setGoodsList(gcd, this);
	}
	
	public void setName(String name){
		playerName.setText(name);
	}
	
	public void setImage(Bitmap image){
		playerImage.setImageBitmap(image);
	}
	
	public void setBalance(long balance){
		playerBalance.setText(Long.toString(balance));
	}
	
	public void setRanking(int playerRank){
		// Shows the rank in brackets, e.g. "(12)", and passes it to the star bar.
		playerRatingText.setText("("+Integer.toString(playerRank)+")");
		ratingBarView.setRanking(playerRank);
	}
	
	private void setButtons(){
		
		if(playerInfoData!=null){
			// Gift and buddy buttons are offered only while the local player has a seat at the
			// table.
			boolean isMyPlayerOnTable = (gameActivity.getGameThread().getMyPlayerOnTable()==null) ? false : true;
			
			DataStoredManager db = AppManager.getInstance().db;
			
			if(isMyPlayerOnTable){
				buyGoodsBtn.setVisibility(View.VISIBLE);
				// Any other status leaves playerActionBtn as the previous player left it.
				switch (playerInfoData.status) {
					case PlayerInfoData.PLYER_STATUS_NONE:
						playerActionBtn.setVisibility(View.INVISIBLE);
						break;
					case PlayerInfoData.PLYER_STATUS_ADD:
						
						playerActionBtn.setText(db.getTranslation("ADD_BUDDY"));
						playerActionBtn.setVisibility(View.VISIBLE);
						break;
					case PlayerInfoData.PLYER_STATUS_PENDING:
						
						playerActionBtn.setText(db.getTranslation("MORE"));
						playerActionBtn.setVisibility(View.VISIBLE);
						break;
				}
			}else{
				buyGoodsBtn.setVisibility(View.INVISIBLE);
				playerActionBtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Only one request at a time; a call while one is pending is dropped, not queued.
	 */
	public void startPlayerInfo(String playerId){
		if(lastPlayerId==null){
			lastPlayerId = playerId;
			lastPlayerIdTime = System.currentTimeMillis();
			AppManager.getInstance().api.getPlayerInfo(playerId);
		}
	}
	
	/**
	 * pid must not be null, as its imageUrl is read here. The handler messages run in the order
	 * sent, so the views are bound before the data is applied.
	 */
	public void setPlayerInfo(PlayerInfoData pid){
		
		if(playerInfo==null)
			mHandler.sendEmptyMessage(MSG_SET_ON_CREATE);
		
		Message msg = new Message();
		msg.what = MSG_SET_INFO;
		msg.obj = pid;
		mHandler.sendMessage(msg);
		
		HttpDataBundle bundle = new HttpDataBundle();
		bundle.addURL(pid.imageUrl);
		bundle.addListener(this);
		HttpDataConnector.getInstance().send(bundle);
	}
	
	public PlayerInfoData getPlayerInfoData(){
		return playerInfoData;
	}

	/**
	 * Runs on the connector's thread, so only the bitmap is kept here and the view is updated
	 * through the handler.
	 */
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
		bmpPlayerImage = BitmapFactory.decodeStream(dis);
		// Must happen inside mHandler, because this thread
		// can't change UI elements.
		mHandler.sendEmptyMessage(MSG_SET_IMAGE);
	}
	
	//***********************************************	Dialog Interface Methods *******************************************

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// which is the list index from the pending popup; index 2, CANCEL, matches no case and
		// sends nothing.
		switch (which) {
		case 0://ACCEPT
			AppManager.getInstance().api.buddyAction(playerInfoData.id, BuddyInfoData.BUDDY_ACTION_ACCEPT, false);
			playerActionBtn.setVisibility(View.INVISIBLE);
			break;

		case 1://REJECT
			AppManager.getInstance().api.buddyAction(playerInfoData.id, BuddyInfoData.BUDDY_ACTION_REJECT, false);
			playerActionBtn.setVisibility(View.INVISIBLE);
			break;
		}
	}

}
