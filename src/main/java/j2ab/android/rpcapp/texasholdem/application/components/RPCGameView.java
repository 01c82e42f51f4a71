/*
 * Hosts a five-seat poker table on a SurfaceView and runs a dedicated render loop that redraws it
 * about every 50 ms. Server data objects enter through dataObjectReceiver and are either applied
 * at once to the seat, player, pot and card components or held in a queue while an animation runs;
 * the loop replays at most one held object per frame. The surface callbacks start and stop that
 * loop, and every change to shared table state happens under the SurfaceHolder lock. Chat lines,
 * the table header, button enabling and dialogs go back to the activity through a Handler. A timer
 * with a ping asks for a reconnect when the server goes quiet.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nortezo.infra.conn.HttpDataBundle;
import com.nortezo.infra.conn.HttpDataConnector;
import com.nortezo.infra.conn.IHttpDataListener;
import com.nortezo.infra.protocol.ProtocolException;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.protocol.dataobjects.DataObjectList;
import com.nortezo.infra.protocol.dataobjects.GoodsCategoryData;
import com.nortezo.infra.protocol.dataobjects.InitData;
import com.nortezo.infra.protocol.dataobjects.InternalInfoData;
import com.nortezo.infra.ui.components.ICanvas;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.components.UIContainer;
import com.nortezo.infra.ui.components.UIImage;
import com.nortezo.infra.ui.components.UILabel;
import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.AppGenUtils;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;
import com.nortezo.infra.utils.SoundManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.application.screens.GameActivity;
import j2ab.android.rpcapp.texasholdem.protocol.ApplicationAPI;
import j2ab.android.rpcapp.texasholdem.protocol.DataTypes;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BetOptionsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuddyRequestDeliveryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.BuyInPopupData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ChatMessageData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.CommunityCardsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.CommunityPotsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.EndGameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GoodsDeliveryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerActionData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerAtSeatData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerCardsData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerHandData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerInfoData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.SeatBetData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.StartGameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TourPopupData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.WinsData;
import j2ab.android.rpcapp.utils.AppUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* VIEW: this is the surface view which holds the game UI.
 */
public class RPCGameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Each id is an index into PLAYERS_RES_IDS as handed to SoundManager, so id 2 plays the raise
	 * clip and id 7 plays your_turn1.
	 */
	public static final int SOUND_ID_POT 			    = 0;
	public static final int SOUND_ID_CHECK 			    = 1;
	public static final int SOUND_ID_BET 		        = 2;
	public static final int SOUND_ID_CALL 			    = 3;
	public static final int SOUND_ID_CARD 	            = 4;
	public static final int SOUND_ID_DEAL_PLAYER_CARDS  = 5;
	public static final int SOUND_ID_FOLD 			    = 6;
	public static final int SOUND_ID_MY_TURN 			= 7;
    /**
     * Has the same value as SOUND_ID_POT, so both ids play the all_in clip at index 0.
     */
    public static final int SOUND_ID_ALL_IN             = 0;
    public static final int SOUND_ID_TIMER_ALERT = 8;
	
	/**
	 * The clip order has to match the SOUND_ID constants above, because those constants are
	 * positions in this array.
	 */
	private static final int[] PLAYERS_RES_IDS = {
		R.raw.all_in, R.raw.check, R.raw.raise, R.raw.call, R.raw.card, R.raw.deal_players_cards, R.raw.fold, R.raw.your_turn1, R.raw.your_turn2};

	/**
	 * Per-sound priorities, passed to SoundManager together with the clip array.
	 */
	private static final int[] PLAYERS_PRIORITY = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	
	public static boolean PRESENT_PLAYER_ACTION = true;
	
	/**
	 * Bundle keys carried by SET_ON_CLICK and SET_CHAT_VISIBILITY messages and read back in
	 * mThreadHandler.
	 */
	protected static final String KEY_ON_CLICK = "OnClick";
	protected static final String KEY_IS_VISIBLE = "IsVisible";
	
	/**
	 * Message.what codes that mThreadHandler switches on to change the activity's views from the
	 * game thread.
	 */
	protected static final int SET_CHAT_VISIBILITY = 0;
	protected static final int SET_CHAT_MESSAGE = 1;
	protected static final int SET_ON_CLICK = 2;
	protected static final int SET_TABLE_HEADER = 3;	
	
	
	/**
	 * Static, so the first GameThread to be built computes it from its community-card rectangle
	 * and every later instance reuses those positions.
	 */
	public static int[][] POTS_CENTER_POS; // {x, y} of all four pots
	/**
	 * Set by casting the constructor's Context, so this view can only be created inside a
	 * GameActivity; any other context throws ClassCastException.
	 */
	private GameActivity mGameActivity;
    private GameThread gameThread;

    /**
     * Registers this view for surface callbacks and builds the GameThread object, but no thread
     * runs until surfaceCreated calls start.
     */
    public RPCGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        mGameActivity = (GameActivity)context;

        // GameThread is a Runnable and not a Thread, so building it here starts nothing; it builds
        // all table components and decodes the background at this point.
        gameThread = new GameThread(holder, this);
        
        // Without focus the view gets no key events, which GameActivity presumably routes to
        // doKeyDown.
        setFocusable(true);
    }
    
    /**
     * Fetches the animation thread corresponding to this GameView.
     * 
     * @return the animation thread
     */
    public GameThread getThread() {
        return gameThread;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// The thread object handles the touch under the holder lock, so it never overlaps a frame
    	// or an incoming data object.
    	return gameThread.doTouchEvent(event);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus only drops the pending data objects; the render loop keeps running.
        if (!hasWindowFocus) gameThread.pause();
    }

    /* Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * surfaceExist is set before the thread starts so the first frame already draws. init decodes
     * the background again if surfaceDestroyed released it, and start makes a new Thread each time
     * because a finished Java thread cannot be restarted.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	MyLog.printLog(this, "surfaceCreated");
        gameThread.surfaceExist = true;
    	MyLog.printLog("", "\t\tcreate!");
        gameThread.init();
        gameThread.setRunning(true);
        gameThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	MyLog.printLog(this, "surfaceDestroyed");
        gameThread.surfaceExist = false;
        MyLog.printLog(this, "\tdestroy!");
        
        // The loop checks mRun only between frames, so the join below waits until the frame that
        // is in progress has finished.
        gameThread.setRunning(false);
        
        try {
            gameThread.join();	// wait for the game thread to finish
            // cancle only drops the finished thread reference; the next surfaceCreated calls
            // start, which makes a new one.
            gameThread.cancle();
        } catch (InterruptedException e) {}
        // Frees the background bitmap while there is no surface; init decodes it again, and until
        // then getFullCanvasWidth and getFullCanvasHeight return 0.
        gameThread.mGameBG = null;
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// The thread applies only the first landscape size it sees; later calls are ignored.
    	gameThread.onSizeChanged(w, h, oldw, oldh);
    }
    
    public void onDispose() {
		gameThread.onDispose();
    }
    
    /* GAME THREAD: Thread that draws the animation frames. */
    public class GameThread implements IHttpDataListener, Runnable, ICanvas {
    	
		/**
		 * Timing values in milliseconds, except POTS_MOVE_STEPS, which counts frames of the
		 * end-of-round pot animation.
		 */
		public static final int CHAT_MESSAGES_DELAY = 1000;
		public static final int DEAL_CARD_DELAY = 200;
		public static final int GAME_OVER_START_DELAY = 1000;
		public static final int GAME_OVER_DECLARATION_DELAY = 1500;
		public static final int GAME_OVER_WINNER_DELAY = 2500;
		/**
		 * A round end lasts POTS_MOVE_STEPS + 1 frames: at 10, the first frame collects the seat
		 * bets, nine more count down to 0, and an eleventh resets the seats. At 50 ms a frame that
		 * is about 550 ms.
		 */
		public static final int POTS_MOVE_STEPS = 10;
		
		/**
		 * States of the showdown animation in endGameAnim. NONE equals the initial value of
		 * endGameStateAnim, so no showdown runs until setEndGame.
		 */
		private static final int END_GAME_STATE_DECLARATION = 0;
		private static final int END_GAME_STATE_PLAYER_WINNER = 1;
		private static final int END_GAME_STATE_NONE = Integer.MIN_VALUE;
		
		/**
		 * Keys that saveState and restoreState use to keep the table id and game type across
		 * activity recreation.
		 */
		private static final String BUNDLE_KEY_TABLE_ID 	                = "TableId";
    	private static final String BUNDLE_KEY_GAME_TYPE                    = "GameType";
    	
    	/**
    	 * Bundle keys read by the SET_TABLE_HEADER branch of mThreadHandler.
    	 */
    	private static final String HASH_KEY_TABLE_NAME                     = "Table Name";
    	private static final String HASH_KEY_TABLE_BLINDS                   = "Table blinds";

		/**
		 * Data ids that tag HttpDataBundle requests so that httpDataReceiver can tell a player
		 * portrait from a goods image.
		 */
		private static final String HTTP_TYPE_PLAYER_IMAGE 		            = "PLAYER_IMAGE";
		private static final String HTTP_TYPE_PLAYER_GOODS 		            = "PLAYER_GIFT";

		/**
		 * After DETECTION_TIME ms with no fresh data object, onProcess sends a ping; if nothing
		 * arrives within RESPONSE_TIME ms after that, it calls callReconnect.
		 */
		private static final int DETECTION_TIME 		                    = 30000;
    	private static final int RESPONSE_TIME 		                        = 15000;

    	/**
    	 * Target frame period. run sleeps for whatever is left of it, which caps the loop at about
    	 * 20 frames per second.
    	 */
    	private static final long FRAME_LOOP_TIME                           = 50L;
    	
        /** The canvas width */
        private int                 mCanvasWidth                            = 0;

        /** The canvas height */
        private int                 mCanvasHeight                           = 0;

        /** The canvas x offset */
        private int                 mCanvasXoffset                          = 0;

        /** The canvas y offset */
        private int                 mCanvasYoffset                          = 0;
        
        /**
         * Besides being drawn first each frame, its size is the full canvas size used to centre
         * the table and to test touches.
         */
        private Bitmap              mGameBG;
        private View                mGameView;
	    
        /* Handle to the surface manager object we interact with */
        private SurfaceHolder       mSurfaceHolder;
        /**
         * Created in the constructor, so it is bound to the looper of the thread that builds the
         * view, and runs its messages there rather than on the game thread.
         */
        private Handler             mThreadHandler;
        
        private Thread              myThread;
        
        
        /* Indicates whether the surface has been created & is ready to draw */
        public boolean              surfaceExist;

        /* Indicates whether the animation thread is supposed to be running */
        private boolean             mRun;
        
        /**
         * Scratch rectangle that onDraw resets to zero before each top-level draw call, so no
         * frame allocates one.
         */
        private Rectangle           childrenRectangle;
        
        
        
        /**
         * Seat index of the dealer chip, or -1 for no chip. setDealerChip compares against it to
         * animate only real moves, and card dealing starts from the seat after it.
         */
        int dealerIndex                           = -1;
		boolean needDealPlayerCards               = false;
		long dealCardsTime;
    	boolean needEndRoundAnim                  = false;
    	int potsMoveStep;
    	int endGameStateAnim                      = Integer.MIN_VALUE;
    	long winAnimTime;
    	int currentWinAnim;
    	/**
    	 * Gate for addDataObjectQueue: while true, every queueable incoming object is held in
    	 * dataObjectQueue instead of being applied. Animations set it and clear it when they end.
    	 */
    	boolean needToBeQueued;
		
    	
        /**
         * tableId and gameType survive saveState/restoreState and let onResume ask the server for
         * the same table again. gameType uses Integer.MIN_VALUE for none.
         */
        String tableId                            = null;
        int gameType                              = Integer.MIN_VALUE;
        TableData tableData;
        GameData gameData;
        EndGameData endGameData;

        
        RPCCommunityCards rpcCommunityCards;
        RPCPlayer[] rpcPlayers;
        RPCSeat[] rpcSeats;
        RPCPot[] rpcPots;
        RPCBetCommandsPanel rpcBetCommands;
        UIImage dealerChip;
        RPCPlayerInfo rpcPlayerInfo;
        RPCScrollBar rpcScrollBar;
        public UILabel descriptionWinTitle;
        public UILabel waitingTitle;
        public UILabel descriptionCallTo;
        
        /**
         * Cached seat of the logged-in account. It is recomputed by getMyPlayerOnTable only after
         * updateMyPlayerOnTable has been set by a change in seat occupancy.
         */
        private RPCPlayer rpcMyPlayerOnTable                        = null;
        private boolean updateMyPlayerOnTable                       = false;

		StringBuffer sb                                             = new StringBuffer();
        
        UIContainer children;
        /**
         * Data objects held while the gate is closed, in arrival order, and replayed one per frame
         * by dispatchDataObjectQueue.
         */
        Vector<DataObject> dataObjectQueue;
        /**
         * Chat messages waiting to be shown; displayChatMessage sends at most one to the activity
         * every CHAT_MESSAGES_DELAY ms.
         */
        Vector<ChatMessageData> chatMessagesQueue;
        long chatMessagesTime;
        TourPopupDialog dialog;
        
		/**
		 * Cleared by onProcess as soon as the account shows up in a seat, and by onResume.
		 */
		public boolean gameSitRequested;
		/**
		 * Goods deliveries waiting for their image download, keyed by the millisecond timestamp
		 * sent as the request extra. The table is created on first use.
		 */
		Hashtable<String, GoodsDeliveryData> goodsQueue;
		
		/**
		 * Each row holds {PlayerAtSeatData, card id, placement 0 or 1}, in deal order, and is
		 * consumed by dealPlayerCardsAnim.
		 */
		Vector<Object[]> playerDealCardsQueue;
		
		/**
		 * Card id to card component for all known showdown cards; filled by
		 * getAllShowDownCards(true) when the game ends and read by endGameAnim.
		 */
		Hashtable<Integer, RPCCard> tableCards;

		SoundManager soundManager;
		
		private boolean isPositionInit = false;
		
		/**
		 * reconnectDetectionTime stays -1, with detection off, until the first fresh data object
		 * arrives. detectReconnect is true while a ping is waiting for an answer.
		 */
		boolean detectReconnect = false;        
		long reconnectDetectionTime = -1;

		/* Constructs an animation thread for our View
         * 
         * @param surfaceHolder the holder for the surface manager of our View
         * @param gameView the View
         */
        public GameThread(SurfaceHolder surfaceHolder, View gameView) {
            // get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            
        	// Builds the table components, lays out the pots and title labels from the
        	// community-card rectangle, and sets up the queues and sound manager. The handler
        	// below carries out on the activity the requests that the game thread cannot do
        	// itself.
        	mThreadHandler = new Handler() {
        		@Override
        		public void handleMessage(Message msg) {

        			Bundle b = msg.getData();
        			boolean isOnClick, isVisible;
        			String sender, text;
        			int color;
        			
        			switch(msg.what) {
	        			case SET_CHAT_VISIBILITY:
				                isVisible = b.getBoolean(KEY_IS_VISIBLE);
				                mGameActivity.setChatVisibility(isVisible);
				                break;
	        			case SET_CHAT_MESSAGE:
	        				if(b != null) {
				                sender = b.getString("Sender");
				                text = b.getString("Text");
				                color = b.getInt("Color");
				                mGameActivity.setChatMessage(sender, text, color);
	        				}
			                break;
	        			case SET_ON_CLICK:
				                isOnClick = b.getBoolean(KEY_ON_CLICK);
				                mGameActivity.setLayerButtonsOnClick(isOnClick);
				                break;
	        			case SET_TABLE_HEADER:
	        					mGameActivity.setTableName(b.getString(HASH_KEY_TABLE_NAME), b.getString(HASH_KEY_TABLE_BLINDS));
        					break; 
	        			default: 
	        				super.handleMessage(msg);
	        				break;
        			}
        		}
        	};
        	mGameView = gameView;
        	childrenRectangle = new Rectangle();
        	
        	
        	// Everything built below reads its sizes and bitmaps from these resources.
        	Resources res = mGameActivity.getResources();
        	
        	// Decodes the background before any component is built, so getFullCanvasWidth and
        	// getFullCanvasHeight already hold the background size while the components are being
        	// made.
        	init();
        	
        	// Every component except the scroll bar goes into this list and then into the children
        	// container, which forwards draw, process and touch calls to them.
        	ArrayList<UIComponent> t_children = new ArrayList<UIComponent>();
        	
        	rpcCommunityCards = new RPCCommunityCards(this);
        	t_children.add(rpcCommunityCards);
        	
        	// Seat i wraps the rectangle of player i, so player and seat indexes are the server's
        	// seat ids 0 to 4.
        	rpcPlayers = new RPCPlayer[5];
        	for (int i = 0; i < rpcPlayers.length; i++) {
        		rpcPlayers[i] = new RPCPlayer(this, res, i);
        		t_children.add(rpcPlayers[i]);
			}
        	
        	rpcSeats = new RPCSeat[5];
        	for (int i = 0; i < rpcSeats.length; i++) {
        		rpcSeats[i] = new RPCSeat(this, rpcPlayers[i].rect, res, i);
        		t_children.add(rpcSeats[i]);
			}
        	
        	// Splits the community-card width into four slots. With a width of 400 and a left edge
        	// of 100: the slot is 100, leftPot is 150, pot 1 sits at x 150, pot 0 at 250, pot 2 at
        	// 350 and pot 3 at 450. Pots 0 and 3 are shifted vertically by POTS_CENTER_Y_OFFSET.
        	if(POTS_CENTER_POS == null) {
	        	int potsWithOffset = rpcCommunityCards.rect.width / 4;
	        	int leftPot = rpcCommunityCards.rect.left + (potsWithOffset / 2);
	        	int topPot = rpcCommunityCards.rect.getBottom();
	        	POTS_CENTER_POS = new int[4][];
	        	POTS_CENTER_POS[1] = new int[]{leftPot, topPot};
	        	POTS_CENTER_POS[0] = new int[]{leftPot + potsWithOffset, res.getInteger(R.attr.POTS_CENTER_Y_OFFSET) + topPot};
	        	POTS_CENTER_POS[2] = new int[]{leftPot + (potsWithOffset * 2), topPot};
	        	POTS_CENTER_POS[3] = new int[]{leftPot + (potsWithOffset * 3), res.getInteger(R.attr.POTS_CENTER_Y_OFFSET) + topPot};
        	}
        	rpcPots = new RPCPot[4];
        	for (int i = 0; i < rpcPots.length; i++) {
        		rpcPots[i] = new RPCPot(this, res, true);
        		// move sets the top-left corner, so subtracting half the width centres each pot on
        		// its x with its top at the given y.
        		rpcPots[i].move(POTS_CENTER_POS[i][0] - (rpcPots[i].rect.width / 2), POTS_CENTER_POS[i][1]);
				t_children.add(rpcPots[i]);
			}
        	
        	
			// If loading fails, the exception is swallowed and the bitmaps stay null. The label
			// setup below calls getHeight and getWidth on them.
			Bitmap titleBgLeft = null;
        	Bitmap titleBgCenter = null;
        	Bitmap titleBgRight = null;
        	try {
	        	
	        	titleBgLeft =  ResourceManager.instance.getSetCachedResImage(res, R.drawable.win_desc_left_bg);
	        	titleBgCenter =  ResourceManager.instance.getSetCachedResImage(res, R.drawable.win_desc_center_bg);
	        	titleBgRight =  ResourceManager.instance.getSetCachedResImage(res, R.drawable.win_desc_right_bg);
        	} catch (Exception e) {}


			final int GAME_DESCRIPTION_TEXT_SIZE = res.getInteger(R.attr.GAME_DESCRIPTION_TEXT_SIZE);
			Paint descriptionPaint = new Paint();
			descriptionPaint.setColor(Color.WHITE);
			descriptionPaint.setStyle(Paint.Style.FILL);
			descriptionPaint.setAntiAlias(true);
			descriptionPaint.setTextSize(GAME_DESCRIPTION_TEXT_SIZE);
			
			
			// The label starts as wide as the community cards and as tall as the centre background
			// image; auto-expanding lets it grow for longer text.
			descriptionWinTitle = new UILabel(
					this, 
					null, 
					descriptionPaint, 
					rpcCommunityCards.rect.width, 
					titleBgCenter.getHeight(), 
					UIComponent.ANCHOR_CENTERCENTER);
			descriptionWinTitle.setBgImages(titleBgLeft, titleBgCenter, titleBgRight);
			// Left and right padding equal to the left cap width keeps the text off the rounded
			// cap images.
			descriptionWinTitle.setPadding(titleBgLeft.getWidth(), 0);
			descriptionWinTitle.setMinDim(rpcCommunityCards.rect.width, 0);
			descriptionWinTitle.setAutoExpanding(true);
			// Places the win description directly above the community cards.
			descriptionWinTitle.moveToPoint(
					UIComponent.SCREEN_CENTER, 
					rpcCommunityCards.rect.top - descriptionWinTitle.rect.height);
			t_children.add(descriptionWinTitle);
			
			
			waitingTitle = new UILabel(
					this, 
					null, 
					descriptionPaint, 
					rpcCommunityCards.rect.width,
					titleBgCenter.getHeight(), 
					UIComponent.ANCHOR_CENTERCENTER);
			waitingTitle.setBgImages(titleBgLeft, titleBgCenter, titleBgRight);
			waitingTitle.setPadding(titleBgLeft.getWidth(), 0);
			waitingTitle.setMinDim(rpcCommunityCards.rect.width, 0);
			waitingTitle.setAutoExpanding(true);
			waitingTitle.moveToPoint(UIComponent.SCREEN_CENTER, UIComponent.SCREEN_END);
			t_children.add(waitingTitle);
			
			
        	
        	try {
        		
	        	// Reuses the same three variables for the separate call-description artwork; if
	        	// loading fails, the win images loaded above stay in them.
	        	titleBgLeft =  ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_desc_left_bg);
	        	titleBgCenter =  ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_desc_center_bg);
	        	titleBgRight =  ResourceManager.instance.getSetCachedResImage(res, R.drawable.call_desc_right_bg);
	        	
        	} catch (Exception e) {}

			final int GAME_CALL_TO_TEXT_SIZE = res.getInteger(R.attr.GAME_CALL_TO_TEXT_SIZE);

			Paint callPaint = new Paint();
			callPaint.setColor(Color.WHITE);
			callPaint.setStyle(Paint.Style.FILL);
			callPaint.setAntiAlias(true);
			callPaint.setTextSize(GAME_CALL_TO_TEXT_SIZE);
			                   					  
			// Unlike the two titles, its width follows the text; it sits just below the community
			// cards.
			descriptionCallTo = new UILabel(this, null, callPaint, UILabel.WRAP_CONTENT, titleBgCenter.getHeight(), UIComponent.ANCHOR_CENTERCENTER);
			descriptionCallTo.setPadding(titleBgLeft.getWidth(), 0);
			descriptionCallTo.setAutoExpanding(true);
			descriptionCallTo.setBgImages(titleBgLeft, titleBgCenter, titleBgRight);
			descriptionCallTo.moveToPoint(UIComponent.SCREEN_CENTER, rpcCommunityCards.rect.getBottom());
			t_children.add(descriptionCallTo);
			
        	rpcBetCommands = new RPCBetCommandsPanel(this, res);
        	t_children.add(rpcBetCommands);
			
        	// Stays hidden until setDealerChip receives a dealer index of 0 or more.
        	dealerChip = new UIImage(this, res, R.drawable.dealer_chip);
        	dealerChip.setVisible(false);
			t_children.add(dealerChip);

			
			rpcPlayerInfo = new RPCPlayerInfo(mGameActivity);
			t_children.add(rpcPlayerInfo);
        	
        	
        	children = new UIContainer(this);
        	children.setChildren(t_children.toArray(new UIComponent[t_children.size()]));
        	children.setAnimateState(UIComponent.ANIM_STATE_ON);
			
        	// The scroll bar stays outside the container: onDraw draws it last, over everything
        	// else, and doTouchEvent gives it every touch while it is visible.
        	rpcScrollBar = new RPCScrollBar(res, this);
        	dataObjectQueue = new Vector<DataObject>();
        	// The gate starts closed, so objects that arrive before the first landscape
        	// onSizeChanged are held until that layout opens it.
        	setNeedToBeQueued(true);
        	chatMessagesQueue = new Vector<ChatMessageData>();
        	playerDealCardsQueue = new Vector<Object[]>();
        	tableCards = new Hashtable<Integer, RPCCard>();
        	soundManager = new SoundManager(getContext(), PLAYERS_RES_IDS, PLAYERS_PRIORITY, 2);
        }

        /**
         * Does nothing if the background is already loaded; it is called from the constructor,
         * surfaceCreated and onSizeChanged.
         */
        public void init() {
        	if(mGameBG == null)
            	mGameBG = BitmapFactory.decodeResource(getResources(), R.drawable.game_bg);
        }

	    /**
	     * A new Thread runs this Runnable on each call, so a stop-and-start cycle after
	     * surfaceDestroyed works.
	     */
	    public void start() {
            myThread = new Thread(this, "GameThread");
	    	myThread.start();
	    }
	    
	    public void join() throws InterruptedException {
	    	myThread.join();
	    }
	    
	    /**
	     * Only clears the reference; join must not be called again until start has made a new
	     * thread.
	     */
	    public void cancle() {
	    	myThread = null;
	    }

        /**
         * Returns the activity so that SoundManager, the HTTP handlers and vibration have a
         * Context.
         */
        public Context getContext(){
        	return mGameActivity;
        }

        @Override
        public void run() {
            // Each pass runs one frame: lock the canvas, process and draw under the holder lock,
            // post the canvas, then sleep for the rest of FRAME_LOOP_TIME. A frame that takes 30
            // ms sleeps 20 ms; one that takes 70 ms does not sleep.
            while (mRun) {
                long beforeTime = System.currentTimeMillis();
                Canvas c = null;
                try {
                    // lockCanvas returns null while the surface is not available; processing still
                    // runs, and posting is skipped in the finally block.
                    c = mSurfaceHolder.lockCanvas(null);
                    // The same lock guards dataObjectReceiver, touch, keys and image delivery, so
                    // table state never changes halfway through a frame.
                    synchronized (mSurfaceHolder) {
                        onProcess();
                        if(surfaceExist)
                        	onDraw(c);
                    }
                    
                } catch (Exception e) { MyLog.printException(this, e, "problem at GameView run()"); } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                    	mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                long sleepTime = FRAME_LOOP_TIME - (System.currentTimeMillis() - beforeTime);
                if (sleepTime > 0)
                {
                  try {
                    Thread.sleep(sleepTime);
                  } catch (InterruptedException ex) { MyLog.printException(this, ex); }
                }
            }
        }

        public void pause() {
            synchronized (mSurfaceHolder) {
            	dataObjectQueue.clear();	// drop the pending data objects
            }
        }

        /**
         * DESTROY THE VIEW
         */
        public void onDispose() {
        	// Stops sounds and the render loop, empties the goods list, stops listening to the
        	// API, and leaves the table only if a table was ever received.
        	soundManager.onDispose();
        	setRunning(false);
        	setGoodsList(null);
    		AppManager.getInstance().api.unSubscribeListener(mGameActivity);
    	    if(tableData != null)
    	    	AppManager.getInstance().api.leaveTable();
        }
        
        public void onResume() {
        	// Asks the server again for the last known table; no request goes out before a table
        	// id has been stored or restored.
        	gameSitRequested = false;
        	if (tableId != null)
        		AppManager.getInstance().api.getTable(tableId, gameType, true);
        }

        /**
         * Restores game state from the indicated Bundle.
         * 
         * @param savedState Bundle containing the game state
         */
        public synchronized void restoreState(Bundle savedState) {
            // Synchronized on the thread object rather than the holder lock; it only restores the
            // two values that onResume needs.
            tableId = savedState.getString(BUNDLE_KEY_TABLE_ID);
            gameType = savedState.getInt(BUNDLE_KEY_GAME_TYPE, Integer.MIN_VALUE);
        }

        /**
         * Dump game state to the provided Bundle.
         * 
         * @return always null
         */
        public Bundle saveState(Bundle map) {
            // Writes under the holder lock so that setTable cannot change the id and type between
            // the two puts.
            synchronized (mSurfaceHolder) {
                    map.putString(BUNDLE_KEY_TABLE_ID, tableId);
                    map.putInt(BUNDLE_KEY_GAME_TYPE, gameType);
            }
            
            return null;
        }

        /* Sets whether the animation thread should keep running. */
        public void setRunning(boolean b) {
            // The loop reads this flag only at the top of each frame.
            mRun = b;
        }

        /**
         * Currently does nothing.
         * 
         * @param mode the game mode
         */
        public void setState(int mode) {
            synchronized (mSurfaceHolder) {

            }
        }
        
        
        public boolean dataObjectReceiver(DataObject obj) {
        	// Entry point for objects that come fresh from the network: isDispatch is false, so
        	// they reset the reconnect timer and line up behind any held objects.
        	return dataObjectReceiver(obj, false);
        }

        public boolean dataObjectReceiver(DataObject obj, boolean isDispatch) {
            synchronized (mSurfaceHolder) {
            	try{
            		// Routes each type either to a handler that runs at once or through
            		// addDataObjectQueue, which holds it while an animation runs. Returns true
            		// when the object was applied or held, and false for unknown types or a
            		// ProtocolException.
            		DataTypes type = (DataTypes)obj.getType();
            		// INIT is handled before stopRequest and before the reconnect timer reset. It
            		// closes popups and re-requests the current table; the last argument is true
            		// unless loginCode is an automatic relogin.
            		if(type == DataTypes.INIT) {
            			protocolProblem();
	                    if (tableId != null) {
                            mGameActivity.setInfo(new InternalInfoData(null, null, 0, false, "DATA_TYPE_INIT"));
	                    	AppManager.getInstance().api.getTable(tableId, gameType, ((InitData)obj).loginCode != ApplicationAPI.INIT_CODE_AUTO_RELOGIN);
	                    }
            			return true;
            		}
            		
            		// Every object except INIT ends a pending request in the activity, including
            		// replays from the queue.
            		mGameActivity.stopRequest();
            		
                    if(!isDispatch) {
		            	// reset the detection time
		        		reconnectDetectionTime = System.currentTimeMillis() + DETECTION_TIME;
		        		detectReconnect = false;
                    }

            		// TABLE is checked before the tableData null test, because it is what creates
            		// tableData.
            		if (type == DataTypes.TABLE) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	            			setTable((TableData)obj);
            			}
            		} else if(tableData == null) {
            			
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                		AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, null,
	                				"Got game data wich can't be handled tableData == null: "+type, null,
	                				Float.toString(AppManager.getInstance().db.getVersionName()), getContext(), false);
            			}
            		} else if(type == DataTypes.LIST_VIRTUAL_GOODS) {
                    	DataObjectList gcdl = (DataObjectList)obj;
	                    setGoodsList((GoodsCategoryData[]) gcdl.getList());
	                    
            		} else if(type == DataTypes.LIST_DEAL_PLAYERS_CARDS) {
            			
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                    	DataObjectList pcdl = (DataObjectList)obj;
	                    	setDealPlayersCards((PlayerCardsData[]) pcdl.getList());
            			}
            			
            		} else if(type == DataTypes.LIST_UPDATE_PLAYERS_CARDS) {
            			
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                    	DataObjectList pcdl = (DataObjectList)obj;
	                    	setPlayersCards((PlayerCardsData[]) pcdl.getList());
            			}
            			
                    } else if(type == DataTypes.BUDDY_REQUEST_DELIVERY) {
                    	// Buddy envelopes and chat lines are cosmetic and skip the queue; chat has
                    	// its own pacing in displayChatMessage.
                    	activateBuddyRequestDelivery((BuddyRequestDeliveryData) obj);
                    
                    } else if(type == DataTypes.GAME) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        setGame((GameData)obj);
            			}
                        
                    } else if(type == DataTypes.BET_OPTIONS) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        setBetOptions((BetOptionsData)obj);
            			}

                    } else if(type == DataTypes.UPDATE_POTS) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
                    		setCommunityPots(((CommunityPotsData)obj).pots);
            			}
                    	
                    } else if(type == DataTypes.UPDATE_COMMUNITY_CARDS) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                    	setCommunityCards(((CommunityCardsData)obj).communityCards);
            			}

                    } else if(type == DataTypes.CHAT_MESSAGE) {
            			setChatMessage((ChatMessageData)obj);

                    } else if(type == DataTypes.START_GAME) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
                        	setStartGame((StartGameData)obj);
            			}

                    } else if(type == DataTypes.END_ROUND) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        setEndRound();
            			}
                        
                    } else if(type == DataTypes.END_GAME) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        setEndGame((EndGameData)obj);
            			}

                    } else if(type == DataTypes.CLEAR_TABLE) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        clearTable(true);
            			}

                    } else if(type == DataTypes.GOODS_DELIVERY) {
                    	activateGoodsDelivery((GoodsDeliveryData) obj);
                    	
                    } else if(type == DataTypes.BUYIN) {
                    	// A buy-in popup waits behind animations only when the server asks for it
                    	// with needAnimationQueue; otherwise it opens at once.
                    	BuyInPopupData buyIn = (BuyInPopupData)obj;
                    	if (buyIn.needAnimationQueue) {
                    		if(!addDataObjectQueue(obj, isDispatch)) {
	                    		activateBuyInPopup(buyIn);
                    		}
                    	} else {
	                    	activateBuyInPopup(buyIn);
                    	}
                    	
                    } else if(type == DataTypes.PLAYER_ACTION) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        setPlayersActions((PlayerActionData)obj);
            			}
                        
                    } else if(type == DataTypes.PLAYER) {
            			// Player updates and player info are applied at once even while animations
            			// are holding other objects.
            			setPlayer((PlayerData)obj);
                        
                    } else if(type == DataTypes.STAND_UP) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        clearPlayer((PlayerAtSeatData)obj);
            			}
                        
                    } else if(type == DataTypes.PLAYER_INFO) {
            			rpcPlayerInfo.setPlayerInfo((PlayerInfoData)obj);  
                        
                    } else if(type == DataTypes.TOUR_POPUP) {
            			if(!addDataObjectQueue(obj, isDispatch)) {
	                        setTourPopup((TourPopupData)obj);
            			}

                    } else {
                    	MyLog.printLog(this, "Can't handle the received data ["+obj.getType()+"]!!!!!");
                    	// Unknown types are logged and reported as not handled.
                    	return false;
                    }
            		return true;
            	}catch(ProtocolException pe){ MyLog.printException(this, pe); }
            	MyLog.printLog(this, "Can't handle the received data ["+obj.getType()+"]!!!!!");
            	return false;
            }
		}

        public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
        	// Runs on whatever thread the HTTP connector calls back on: decoding happens outside
        	// the holder lock and only the result is applied under it.
        	String type = data.getDataId();

        	if(type.equals(HTTP_TYPE_PLAYER_IMAGE)){

        		Bitmap image = null;
        		// The extra is the seat snapshot stored by loadPlayerImage; setPlayerImage uses it
        		// to check that the same player still sits there.
        		PlayerAtSeatData pasd = (PlayerAtSeatData) data.getExtra(HTTP_TYPE_PLAYER_IMAGE);
        		int available = 0;
	            try{
	            	// available is kept only for the log message.
	            	available = dis.available(); 
	                image = BitmapFactory.decodeStream(dis);
	            } catch(Exception e) {
	            	MyLog.printException(this, e, "httpDataReceiver() HTTP_TYPE_PLAYER_IMAGE dataId = "+pasd.playerId+"\tavailable = "+available);
	            } finally {
	                try { dis.close(); } catch (IOException e) { MyLog.printException(this, e); }
	            }
	            
	            synchronized (mSurfaceHolder) {
	            	// A failed decode still reaches here with a null image.
	            	setPlayerImage(image, pasd);
				}
	            
        	} else if(type.equals(HTTP_TYPE_PLAYER_GOODS)) { 
        		
        		// The extra is the timestamp key under which activateGoodsDelivery queued the
        		// delivery.
        		String dataId = (String)data.getExtra(HTTP_TYPE_PLAYER_GOODS);
        		String goodsId = "";
        		// goodsId only feeds the log message; it stays empty if the key is no longer
        		// queued.
        		if(goodsQueue.get(dataId) != null)
	        		goodsId = goodsQueue.get(dataId).goodsUrl;
        		int available = 0;
	            try{
	            	// The bytes are handed to ResourceManager together with the request URL, the
	            	// same URL that activateGoodsDelivery passes when it looks for the image
	            	// again.
	            	byte[] buffer = new byte[dis.available()];
	                dis.read(buffer);
	                Bitmap img = ResourceManager.instance.getSetImageDB(getContext(), AppManager.getInstance().db, buffer, data.getURL(), false);
	                // Retries the delivery only when the image was stored, under the holder lock that
	                // the frame loop and the player images take. On failure the entry stays in
	                // goodsQueue.
	                if(img != null)
	                	synchronized (mSurfaceHolder) {
	                		// remove returns the queued delivery and deletes its key, so one
	                		// download retries its delivery only once.
	                		activateGoodsDelivery(goodsQueue.remove(dataId));
	                	}
	                
	            } catch(Exception e) {
	            	MyLog.printException(this, e, "httpDataReceiver() HTTP_TYPE_PLAYER_GIFT dataId = "+goodsId+"\tavailable = "+available);
	            } finally {
	                try { dis.close(); } catch (IOException e) { MyLog.printException(this, e); }
	            }
        	}
        }

    	private void setTable(TableData td) {
    		// Replaces the whole table snapshot. A null snapshot is stored but changes nothing on
    		// screen.
    		tableData = td;
    		
    		if(tableData != null) {
	    		// For each seat, the seatsBet entry with the same id sets the bet and a missing
	    		// entry sets 0. With seatsBet [{id 2, 50}], seat 2 shows 50 and the other four
	    		// show 0.
	    		for (int i = 0; i < rpcSeats.length; i++) {
					boolean found = false;
		    		for (SeatBetData sbd : tableData.seatsBet) {
						if(sbd.id == i) {
							found = true;
				    		rpcSeats[i].setSeatBet(sbd.amount);
				    		break;
						}
					}
		    		if(!found)
		    			rpcSeats[i].setSeatBet(0);
				}
	    		
	        	// Players are placed by seatId; empty seats are cleared and the cached own-seat is
	        	// marked stale so the next lookup searches again.
	        	for (int i = 0; i < rpcPlayers.length; i++) {
					boolean found = false;
		    		for (PlayerData pd : tableData.players) {
						if(pd.playerAtSeat.seatId == i) {
							found = true;
							setPlayer(pd);
				    		break;
						}
					}
		    		if(!found) {
		    			updateMyPlayerOnTable = true;
		    			rpcPlayers[i].setPlayerData(null);
		    		}
				}
	    		
				setCommunityPots(tableData.pots);
				setCommunityCards(tableData.communityCards);
				setDealerChip(tableData.dealerIndex);
				// Kept for onResume and saveState, which ask for this table again after the
				// activity comes back.
				tableId = tableData.id;
				gameType = tableData.gameType;
				
	    		Message msg = new Message();
	    		Bundle data = new Bundle();
				// The tournament game type shows the blinds in the header instead of the table name.
				switch (tableData.gameType) {
					case TableData.GAME_TYPE_TOUR:
						String BLINDS = AppManager.getInstance().db.getTranslation("BLINDS");
						data.putString(HASH_KEY_TABLE_NAME, BLINDS+": "+tableData.tableSmallBlind+"/"+tableData.tableBigBlind);
						break;
					default:
						data.putString(HASH_KEY_TABLE_NAME, tableData.name);
						break;
				}
				msg.what = SET_TABLE_HEADER;
				msg.setData(data);
				mThreadHandler.sendMessage(msg);

    			// Hides the bet panel if the account sits out and clears isGame when fewer than
    			// two players are seated.
    			checkMyPlayerStatus();
    		}
    	}

    	private void setGame(GameData game) throws ProtocolException {
    		// Reached only when tableData is set, because the dispatcher filters on it first. The
    		// panel mode chosen here is replaced by setBetOptions when this device's own options
    		// arrive.
    		gameData = game;
    		tableData.isGame = true;
			if(!isMyPlayerInGame() || game.currentPlayer.equals(AppManager.getInstance().db.getAccountId()))
				rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
			else
				rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_PRE);

    		// Starts the action timer of the current player's seat and resets the others; it
    		// throws if that seat holds a different player id.
    		setPlayersTurn(game);
    	}
    	
    	private void setBetOptions(BetOptionsData bod) {
    		// A null object changes nothing. Turn sound and vibration fire only when the account's
    		// player is in the hand.
    		if(bod != null) {
    			descriptionCallTo.setText(null);
    			if(isMyPlayerInGame()) {
	    			rpcBetCommands.setBetOptions(bod, RPCBetCommandsPanel.PANEL_MODE_NORMAL);
					soundManager.play(SOUND_ID_MY_TURN, true);
	                AppUtils.vibrateDevice(getContext());
    			} else {
    				rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
    			}
    		}
    	}
    	
		/**
		 * Rebuilds seats and players for a new hand, empties pots and community cards, moves the
		 * dealer chip, and marks the two blind posters with a blind or all-in action. Nothing
		 * happens before a table snapshot exists.
		 */
		private void setStartGame(StartGameData sgd) throws ProtocolException {
			if(tableData != null) {
	    		for (int i = 0; i < rpcSeats.length; i++) {
					boolean found = false;
		    		for (SeatBetData sbd : sgd.seatsBet) {
						if(sbd.id == i) {
				    		rpcSeats[i].setSeatBet(sbd.amount);
				    		break;
						} else if(!found)
			    			rpcSeats[i].setSeatBet(0);
					}
				}
	    		
	        	// Same placement as in setTable: seats missing from the list are emptied and the
	        	// own-seat cache is marked stale.
	        	for (int i = 0; i < rpcPlayers.length; i++) {
					boolean found = false;
		    		for (PlayerData pd : sgd.players) {
						if(pd.playerAtSeat.seatId == i) {
							found = true;
							setPlayer(pd);
				    		break;
						}
					}
		    		if(!found) {
		    			updateMyPlayerOnTable = true;
		    			rpcPlayers[i].setPlayerData(null);
		    		}
				}
	    		
	    		
	    		// Both calls receive null, which zeroes and re-centres all pots and clears the
	    		// table's community cards for the new hand.
	    		setCommunityPots(null);
				setCommunityCards(null);
				setDealerChip(sgd.dealerIndex);
	    		tableData.isGame = true;

				// The blinds are indexed by their seat ids; an all-in blind is shown as all-in
				// instead of as a blind.
				PlayerAtSeatData pasd = sgd.smallBlind.playerAtSeat;
				if(sgd.smallBlind.isAllIn) {
					rpcPlayers[pasd.seatId].setPlayerAction(pasd, PlayerActionData.ACTION_ALL_IN, 0);
				} else {
					rpcPlayers[pasd.seatId].setPlayerAction(pasd, PlayerActionData.ACTION_SMALL_BLIND, 0);
				}
					
				pasd = sgd.bigBlind.playerAtSeat;
				if(sgd.bigBlind.isAllIn) {
					rpcPlayers[pasd.seatId].setPlayerAction(pasd, PlayerActionData.ACTION_ALL_IN, 0);
				} else {
					rpcPlayers[pasd.seatId].setPlayerAction(pasd, PlayerActionData.ACTION_BIG_BLIND, 0);
				}
				

	    		Message msg = new Message();
	    		Bundle data = new Bundle();
				// For tournaments the header uses the blinds of this hand from sgd, so it updates
				// when the blinds go up.
				switch (tableData.gameType) {
					case TableData.GAME_TYPE_TOUR:
						String BLINDS = AppManager.getInstance().db.getTranslation("BLINDS");
						data.putString(HASH_KEY_TABLE_NAME, BLINDS+": "+sgd.tableSmallBlind+"/"+sgd.tableBigBlind);
						break;
					default:
						data.putString(HASH_KEY_TABLE_NAME, tableData.name);
						break;
				}
				msg.what = SET_TABLE_HEADER;
				msg.setData(data);
				mThreadHandler.sendMessage(msg);

    			checkMyPlayerStatus();
			}
		}

    	private void setEndRound() throws ProtocolException {
    		// Closes the gate for the pot animation: objects that arrive afterwards wait until
    		// endRoundAnim finishes and reopens it.
    		rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
    		descriptionCallTo.setText(null);    		
    		needEndRoundAnim = true;
    		setNeedToBeQueued(true);
    		potsMoveStep = POTS_MOVE_STEPS;

    		for(RPCPlayer p : rpcPlayers)
    			p.setPlayerAction(null);
    		// A null game resets every seat's action timer and may hide the scroll bar.
    		setPlayersTurn(null);
    	}

		private void setEndGame(EndGameData egd) throws ProtocolException {
    		// The first declaration step runs GAME_OVER_START_DELAY ms from now, and the gate
    		// stays closed until the last win has been shown.
    		endGameData = egd;
			endGameStateAnim = END_GAME_STATE_DECLARATION;
			currentWinAnim = 0;
    		setNeedToBeQueued(true);
			winAnimTime = System.currentTimeMillis() + GAME_OVER_START_DELAY; // delay

    		// Takes a snapshot of the showdown cards now; endGameAnim looks cards up in this
    		// snapshot by id rather than on the live players.
    		getAllShowDownCards(true);
    		descriptionCallTo.setText(null);    		
    		rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
    		for(RPCPlayer p : rpcPlayers)
    			p.setPlayerAction(null);
    		setPlayersTurn(null);
    	}

		private void setPlayersTurn(GameData game) throws ProtocolException {
			// With a null game, no seat matches and every timer is reset.
			String currentPlayer = null;
			if(game != null)
				currentPlayer = (game.currentPlayer).playerId;
			
	        for (int i = 0; i < rpcPlayers.length; i++) {
	        	RPCPlayer player = rpcPlayers[i];
	        	if(currentPlayer != null && (game.currentPlayer).seatId == i) {
	        		if(!currentPlayer.equals(player.getPlayerId()))
	        			throw new ProtocolException("GameData", "current player seat id doesn't match to the player");

	        		player.setPlayerAction(null);
	        		// The server's end time is shifted by serverDeltaTime so the countdown runs
	        		// against this device's clock.
	        		player.setActionTimer(game.actionTime, game.endActionTime + AppManager.getInstance().db.serverDeltaTime);
	        	} else {
	        		player.resetTimer();
	        	}
			}
	        
	        // A scroll bar with action type 1, the type activateBuyInPopup uses, stays open. Any
	        // other type closes when no one has the turn or the turn belongs to someone other than
	        // the seated account.
	        if(rpcScrollBar.isVisible() && rpcScrollBar.getScrollAction() != 1) {
	        	if(	game == null || 
	        		(
	        			getMyPlayerOnTable() != null && 
	        			!(game.currentPlayer).playerId.equals(getMyPlayerOnTable().getPlayerId())
	        		)
	        	)
	        		rpcScrollBar.setVisible(false);
	        }
		}

		private void setCommunityCards(int[] cards) {
			// Ignored before a table exists. If the component returns true, the gate closes so
			// that later objects wait for it.
			if(tableData != null) {
				tableData.communityCards = cards;
				if(rpcCommunityCards.setCommunityCards(cards))
					setNeedToBeQueued(true);
			}
			
		}
		
		private void setPlayer(PlayerData pd) {
			// seatId indexes the five players directly, so it must be between 0 and 4.
			if(pd != null && tableData != null) {
				updateMyPlayerOnTable = true;
				rpcPlayers[pd.playerAtSeat.seatId].setPlayerData(pd);
				checkMyPlayerStatus();
			}
			
		}
		
		private void setDealerChip(int dealerIndex) {
			// Only a changed index does anything. Seats 0 and 1 get the chip on their left, the
			// others on their right. Going from -1 to 3, the chip jumps to the right of player 3;
			// going from 3 to 0, it moves across to the left of player 0.
			if(this.dealerIndex != dealerIndex) {
				int destY, destX;
				if(dealerIndex < 0) {
					dealerChip.setVisible(false);
				} else {
					destY = rpcPlayers[dealerIndex].rect.top;
					if(dealerIndex < 2)
						destX = rpcPlayers[dealerIndex].rect.left - dealerChip.rect.width;
					else
						destX = rpcPlayers[dealerIndex].rect.getRight();
					
					// Animates only when the chip was already on the table; when it first appears
					// it is placed directly.
					if(this.dealerIndex >= 0)
						dealerChip.moveToPoint(destX, destY, 4);
					else
						dealerChip.moveToPoint(destX, destY);
					dealerChip.setVisible(true);
				}
				
				this.dealerIndex = dealerIndex;
			}
		}

		private void clearPlayer(PlayerAtSeatData pasd) throws ProtocolException {
			// Clears the seat only if it still holds the player who stood up, so a late STAND_UP
			// does not remove a new occupant.
			if(pasd != null && tableData != null) {
				RPCPlayer p = rpcPlayers[pasd.seatId];
				
				if(	p.isExist() && p.getPlayerId().equals(pasd.playerId)) {
	    			updateMyPlayerOnTable = true;
					p.setPlayerData(null);
	    			checkMyPlayerStatus();
				}
			}
		}

		private void setPlayersActions(PlayerActionData pad) throws ProtocolException {
			// Only the acting seat keeps an action label; its bet display shows the player's total
			// bets, sumBets.
			if(pad != null && tableData != null) {
		        for (int i = 0; i < rpcPlayers.length; i++) {
		        	if(i == (pad.playerAtSeat).seatId){
			        	rpcPlayers[i].setPlayerAction(pad);
			        	rpcSeats[(pad.playerAtSeat).seatId].setSeatBet(pad.sumBets);
		        	} else {
			        	rpcPlayers[i].setPlayerAction(null);
		        	}
				}
			}
		}

		private void setPlayersCards(PlayerCardsData[] playersCards) {
        	// Cards go only to a seat still held by the same player id; other entries are skipped.
        	for (PlayerCardsData pcd : playersCards) {
	        	RPCPlayer player = rpcPlayers[pcd.playerAtSeat.seatId];
	        	if(player.isExist() && player.getPlayerId().equals(pcd.playerAtSeat.playerId))
	        			player.setCards(pcd.cards);
			}
		}

		private void setDealPlayersCards(PlayerCardsData[] playerCardsList) {
			// Any unfinished previous deal is discarded before the new order is built.
			playerDealCardsQueue.setSize(0);
			if(playerCardsList != null) {
	        	// Builds the deal order: two passes over the seats in game, starting after the
	        	// dealer. With the dealer at 0 and seats 1, 3 and 4 in the list (length 3), card 0
	        	// goes to 1, 3, 4, then card 1 goes to 1, 3, 4. Each step moves on one seat, even
	        	// when that seat has no entry.
	        	int dealId = findNextPlayerIndex(dealerIndex);
				
				int cardId = 0;
	        	for (int i = 0; i < playerCardsList.length * 2; i++) {
	        		
		        	RPCPlayer player = rpcPlayers[dealId];
		        	if(player.isExist()) {
		        		for (int j = 0; j < playerCardsList.length; j++) {
		        			String inPlayerId = playerCardsList[j].playerAtSeat.playerId;
		        			if(inPlayerId.equals(player.getPlayerId())) {
		        				Object[] row = {playerCardsList[j].playerAtSeat, playerCardsList[j].cards[cardId], cardId};
			        			playerDealCardsQueue.add(row);
			        			break;
		        			}
						}
		        	}

	        		dealId = findNextPlayerIndex(dealId);
					
					// After the first pass, one step per listed player, the second card is dealt.
					if(i == playerCardsList.length - 1)
						cardId = 1;
	        	}
				// A deal time of 0 lets the first card go out on the next frame; the gate stays
				// closed until the queue is empty.
				dealCardsTime = 0;
				needDealPlayerCards = true;
	    		setNeedToBeQueued(true);
	        	soundManager.play(SOUND_ID_DEAL_PLAYER_CARDS, true);
			} else {
				// The null call ends the animation and reopens the gate; dealPlayerCardsAnim makes
				// it when the queue runs out.
				needDealPlayerCards = false;
	    		setNeedToBeQueued(false);
			}
		}
		
		private void setCommunityPots(long[] pots) {
			// At most four pots are shown. Pots missing from the array are zeroed and re-centred
			// at their home slot, while listed pots keep their current position.
			if(tableData != null) {
				tableData.pots = pots;
				for (int i = 0; i < rpcPots.length; i++) {
					if(pots != null && i < pots.length)
						rpcPots[i].setAmount(pots[i]);
					else {
						rpcPots[i].setAmount(0);
				        rpcPots[i].moveToPoint(POTS_CENTER_POS[i][0]-(rpcPots[i].rect.width/2), POTS_CENTER_POS[i][1]);
					}
				}
			}
		}

		private void activateBuyInPopup(BuyInPopupData bipd) {
			// Action type 1 marks the scroll bar as a buy-in, which setPlayersTurn and
			// playerActionTimedOut leave open. The activity's layer buttons are disabled until the
			// Back key closes it.
			setRaisePopup(bipd.buyInMin, bipd.buyInMax, 1, bipd.seatId);
			handleGameLayerButtonsOnClick(false);
		}
		
		private void setGoodsList(GoodsCategoryData[] gcd) {
			rpcPlayerInfo.setGoodsList(gcd);
		}

		private void setPlayerImage(Bitmap image, PlayerAtSeatData pasd) {
        	// The seat may have changed hands during the download, so the image is applied only if
        	// the id still matches.
        	RPCPlayer player = rpcPlayers[pasd.seatId];
			if(player.isExist() && player.getPlayerId().equals(pasd.playerId)) {
				player.setImage(image);
			}
		}

		private void setTourPopup(final TourPopupData tpd) {
			// Runs on the handler's thread, closing any tournament dialog already showing before
			// opening the new one.
			mThreadHandler.post(new Runnable() {
				public void run() {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					dialog = new TourPopupDialog(mGameActivity, tpd);
					dialog.show();
				}
			});
		}

		/**
		 * Asynchronous: the bitmap arrives later in httpDataReceiver, tagged with the seat
		 * snapshot passed as the extra. Send failures are only logged.
		 */
		public void loadPlayerImage(PlayerAtSeatData pasd, String url) {
	        try {
	        	HttpDataBundle dt = new HttpDataBundle();
	        	dt.addDataId(HTTP_TYPE_PLAYER_IMAGE);
	        	dt.addExtra(HTTP_TYPE_PLAYER_IMAGE, pasd);
	        	dt.addURL(url);
	        	dt.addListener(this);
	        	HttpDataConnector.getInstance().send(dt);
	        	
	        } catch(Exception e) { MyLog.printException(this, e, "problem at getPlayerImage: playerId = "+pasd.playerId+"   url = "+url); } 
		}
    	
		
		/* NETWORK RELATED FUNCTIONS */
		
	   public void setChatMessage(ChatMessageData cmd) {
    		// Only queued here; displayChatMessage shows it later at the one-per-second pace.
    		chatMessagesQueue.add(cmd);
    	}
	   
		/**
		 * Animates a gift from the sender's seat, or from the recipient's own seat if the sender
		 * has left, to each recipient still seated. If the image is not stored yet, it downloads
		 * it and retries from httpDataReceiver.
		 */
		public void activateGoodsDelivery(GoodsDeliveryData gdd) throws ProtocolException {
			RPCPlayer toPlayer, fromPlayer = null;
			Rectangle toRect, fromRect;

        	if(gdd.from != null) {
	        	RPCPlayer tPlayer = rpcPlayers[gdd.from.seatId];
	        	if(	tPlayer.isExist() && tPlayer.getPlayerId().equals(gdd.from.playerId))
		        	fromPlayer = tPlayer;
        	}

        	// With no bytes, this only looks the image up by URL; null means it has not been
        	// downloaded.
        	Bitmap goodImg = ResourceManager.instance.getSetImageDB(mGameActivity, AppManager.getInstance().db, null, gdd.goodsUrl, false);
        	if(goodImg != null) { 
	        	for (PlayerAtSeatData pasd : gdd.toPlayers) {
		        	toPlayer = null;
		        	RPCPlayer tPlayer = rpcPlayers[pasd.seatId];
		        	if(	tPlayer.isExist() && tPlayer.getPlayerId().equals(pasd.playerId))
		        		toPlayer = tPlayer;
		        	
		        	if(fromPlayer != null && toPlayer != null) {
		        		fromRect = fromPlayer.getThingPositionRect(goodImg);
		        		toPlayer.sendGoodsToThisPlayer(gdd.goodsUrl, fromRect.left, fromRect.top, goodImg);
		        	} else if(toPlayer != null) {
		        		toRect = toPlayer.getThingPositionRect(goodImg);
		        		toPlayer.sendGoodsToThisPlayer(gdd.goodsUrl, toRect.left, toRect.top, goodImg);
		        	}
				}
        	} else {
	        	if(goodsQueue == null)
	        		goodsQueue = new Hashtable<String, GoodsDeliveryData>();
	        	
	        	// The current millisecond is the key that ties the download reply back to this
	        	// delivery.
	        	String goodstKey = Long.toString(System.currentTimeMillis());
	        	goodsQueue.put(goodstKey, gdd);

		        HttpDataBundle dt = new HttpDataBundle();
		    	dt.addDataId(HTTP_TYPE_PLAYER_GOODS);
		    	dt.addExtra(HTTP_TYPE_PLAYER_GOODS, goodstKey);
		    	dt.addURL(gdd.goodsUrl);
		    	dt.addListener(this);
		    	HttpDataConnector.getInstance().send(dt);
        	}
		}

		/**
		 * Same seat checks as activateGoodsDelivery, but with one recipient and the envelope from
		 * the app's resources, so no download is ever needed. If the envelope fails to load,
		 * nothing is shown.
		 */
		public void activateBuddyRequestDelivery(BuddyRequestDeliveryData delivery) throws ProtocolException {
			RPCPlayer toPlayer, fromPlayer = null;
			Rectangle toRect, fromRect;

        	if(delivery.from != null) {
	        	RPCPlayer tPlayer = rpcPlayers[delivery.from.seatId];
	        	if(	tPlayer.isExist() && tPlayer.getPlayerId().equals(delivery.from.playerId))
		        	fromPlayer = tPlayer;
        	}

        	Bitmap envelopeBitmap = null;
        	try {
        		envelopeBitmap = ResourceManager.instance.getSetCachedResImage(mGameActivity.getResources(), R.drawable.envelope_game);
        	} catch (Exception e) {MyLog.printException(this, e, "couln't load the envelope bitmap"); }
        	
        	if (envelopeBitmap != null) {

	        	toPlayer = null;
	        	PlayerAtSeatData pasd = delivery.toPlayer;
	        	RPCPlayer tPlayer = rpcPlayers[pasd.seatId];
	        	if(	tPlayer.isExist() && tPlayer.getPlayerId().equals(pasd.playerId))
	        		toPlayer = tPlayer;
	        	
	        	if(fromPlayer != null && toPlayer != null) {
	        		fromRect = fromPlayer.getThingPositionRect(envelopeBitmap);
	        		toPlayer.sendMessageToThisPlayer(fromRect.left, fromRect.top, envelopeBitmap);
	        	} else if(toPlayer != null) {
	        		toRect = toPlayer.getThingPositionRect(envelopeBitmap);
	        		toPlayer.sendMessageToThisPlayer(toRect.left, toRect.top, envelopeBitmap);
	        	}
        	}
		}

		public void clearTable(boolean cleanPlayers) {
			// Bets are always reset, and players only when cleanPlayers is true.
			// checkMyPlayerStatus then writes tableData.isGame, so a table must have been received
			// before this is called.
			for (RPCSeat seat :  rpcSeats) {
				seat.setSeatBet(0);
			}

			if(cleanPlayers) {
				for(RPCPlayer p : rpcPlayers) {
					updateMyPlayerOnTable = true;
					p.setPlayerData(null);
				}
			}
			
			setCommunityPots(null);
			setCommunityCards(null);
			// -1 hides the chip, and the next dealer index places it directly without animating.
			setDealerChip(-1);
			
			checkMyPlayerStatus();

		}

		public void setNeedToBeQueued(boolean needToBeQueued) {
			this.needToBeQueued = needToBeQueued;
		}

		/**
		 * Holds the object while the gate is closed, or when held objects already exist and this
		 * one is fresh, so arrival order is kept. With [A] held, the gate open and B fresh, B goes
		 * behind A. A replay with the gate open is applied at once.
		 */
		private boolean addDataObjectQueue(DataObject data, boolean isDispatch) {
			boolean res;
			if(needToBeQueued || (!dataObjectQueue.isEmpty() && !isDispatch)) {
				dataObjectQueue.add(data);
				res = true;
			} else {
				res = false;
			}
			return res;
		}

		private void dispatchDataObjectQueue() {
			// At most one object per frame, and only while the gate is open; if a replayed object
			// closes the gate, for example END_ROUND, the rest wait for that animation.
			if(!needToBeQueued && !dataObjectQueue.isEmpty()) {
				DataObject data = dataObjectQueue.remove(0);
				dataObjectReceiver(data, true);
			}
		}

		public RPCPlayer getMyPlayerOnTable() {
			// Searches again only when occupancy has changed since the last search; otherwise it
			// returns the cached seat, which may be null.
			return getMyPlayerOnTable(updateMyPlayerOnTable);
		}
		
		public RPCPlayer getMyPlayerOnTable(boolean forceSearch) {
			if(updateMyPlayerOnTable || forceSearch) {
				updateMyPlayerOnTable = false;
				rpcMyPlayerOnTable = getPlayerOnTable(AppManager.getInstance().db.getAccountId());
			}
			return rpcMyPlayerOnTable;
		}

		public RPCPlayer getPlayerOnTable(String playerId) {
			// Returns null before a table exists or when no occupied seat has the id.
			if(tableData != null) {
				for(RPCPlayer p : rpcPlayers) {
					if(p.isExist() && (p.getPlayerId()).equals(playerId)) {
						return p;
					}
				}
			}
			return null;
		}

		public int getNumOfPlayersOnTable() {
			int retVal = 0;
			// Counts occupied seats; it is 0 before a table exists.
			if(tableData != null) {
				for(RPCPlayer p : rpcPlayers) {
					if(p.isExist()) {
						retVal++;
					}
				}
			}
			return retVal;
		}
		
		public boolean isMyPlayerInGame() {
			RPCPlayer p = getMyPlayerOnTable();
			return p==null?false:p.isInGame();
		}
		
		private void checkMyPlayerStatus() {
			RPCPlayer myPlayer = getMyPlayerOnTable();
			if(myPlayer != null && !myPlayer.isInGame()) { 
    			rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
			}
			
			// Fewer than two seated players means no hand can run, so isGame is cleared.
			if(getNumOfPlayersOnTable() < 2)
				tableData.isGame = false;
		
		}

		public void setRaisePopup(
				long newMinimum, 
				long newMaximum,
				int actionType, 
				int seatIndex) {
			try {
				// Any exception from the scroll bar setup is logged and the popup is simply not
				// shown.
				rpcScrollBar.setScrollBar(
						newMinimum, 
						newMaximum, 
						actionType, 
						seatIndex);
			} catch(Exception e) { MyLog.printException(this, e); }
		}
		
		private int findNextPlayerIndex(int currentPlayerIndex) {
        	// Returns the next seat after the given one, wrapping from 4 to 0, whose player is in
        	// the game. dealerIndex -1 starts at seat 0. If no seat is in the game, five steps
        	// bring it back to currentPlayerIndex + 1.
        	int numOfSeats = rpcPlayers.length;
        	int nextPlayerIndex = (currentPlayerIndex + 1) % numOfSeats;
        	
        	for(int i = 0; 
        	    i < numOfSeats && 
        		!rpcPlayers[nextPlayerIndex].isInGame(); 
        	    i++, nextPlayerIndex = (nextPlayerIndex + 1) % numOfSeats) {}

     		return nextPlayerIndex;
		}

		public void playerActionTimedOut(String playeId) {

			// Only the account's own timeout hides its bet panel and any open raise bar; other
			// players' timeouts are ignored.
			RPCPlayer player = getMyPlayerOnTable();
			if(player != null) {
				if(player.getPlayerId().equals(playeId)) {
					rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
		    		descriptionCallTo.setText(null);
		    		
		    		if(rpcScrollBar.isVisible() && rpcScrollBar.getScrollAction() != 1)
		    			rpcScrollBar.setVisible(false);
				}
			}
		}
    
        /* Picture deals cards to the players one by one. */
		private void dealPlayerCardsAnim(long now) {
			// Deals one queued card when its time has come, then waits DEAL_CARD_DELAY ms. If the
			// seat changed hands, the card is skipped without a wait, so the next one goes out on
			// the next frame.
			if(needDealPlayerCards && now >= dealCardsTime) {
				if(playerDealCardsQueue.size() == 0) {
					MyLog.printLog(this, "PROBLEM: need to deal but the playerCardsList is empty!!");
					setDealPlayersCards(null);
				} else {
					
					Object[] row = playerDealCardsQueue.remove(0);
					PlayerAtSeatData pasd = (PlayerAtSeatData)row[0];
					RPCPlayer player = rpcPlayers[pasd.seatId];
					if(!player.isExist() || !player.getPlayerId().equals(pasd.playerId))
						player = null;
					
					if(player != null) {
						int dealCardId = (Integer)row[1];
						int placementCardId = (Integer)row[2];
						
						player.setCard(dealCardId, placementCardId);
					}
					
					// When the last card is dealt, the animation ends and the gate reopens.
					if(playerDealCardsQueue.size() == 0) {
						setDealPlayersCards(null);
					} else if(player != null){
						dealCardsTime = now + DEAL_CARD_DELAY;
					}
					
				}
				
			}
		}
		
    	/** Picture the end of the round animation */
		private void endRoundAnim(long now){
        	// Collects all seat bets into the last pot on the first step, or into pot 0 when there
        	// are no pots; if no seat had a bet, the step jumps to 0. Once the counter reaches 0,
        	// the seat pots are reset and the gate reopens.
        	if(needEndRoundAnim){
        		
        		if(potsMoveStep <= 0) {
        			for(RPCSeat seat : rpcSeats)
        				seat.resetSeatPot();
        			
        			needEndRoundAnim = false;
        			setNeedToBeQueued(false);
        		} else if(potsMoveStep == POTS_MOVE_STEPS) {
        			
        			boolean isCollectPots = false;
        			int collectPotIndex = 0;
        			if(tableData != null && tableData.pots != null && tableData.pots.length > 0)
        				collectPotIndex = tableData.pots.length - 1;

        			for(RPCSeat seat : rpcSeats)
        				if(seat.collectSeatPot(collectPotIndex))
        					isCollectPots = true;
        			
        			if(!isCollectPots)
        				potsMoveStep = 0;
        			
        		}
    			potsMoveStep--;
       		}
		}
        
    	/** Picture the end of game animation
    	 * Step 1 - show showdown cards in corresponding wins
    	 * Step 2 - take the pot from the winner and show the prize
    	 * Step 3 - wait and show another pot */
    	private void endGameAnim(long now){
        	// Runs the showdown one win at a time, from the last entry of wins to the first. A
        	// declaration step flips the showdown cards, shows the hand text and highlights its
        	// cards for 1.5 s. A winner step pays the pot, zeroes it and waits 2.5 s. A win whose
        	// players have all left is skipped on the next frame.
        	if(endGameStateAnim != END_GAME_STATE_NONE && now >= winAnimTime) {
        		// After the last win, or with no end data, it clears pots, cards, winnings and the
        		// title, and reopens the gate.
        		if(endGameData == null || currentWinAnim >= endGameData.wins.length) {
        			if(endGameData == null)
        				MyLog.printLog(this, "PROBLEM: need to game over anim but the endGameData is null!!");
        			MyLog.printLog(this, "finished the game over anim.");
	    			setCommunityPots(null);
					setCommunityCards(null);
		        	endGameStateAnim = END_GAME_STATE_NONE;
        			setNeedToBeQueued(false);
        			endGameData = null;
	        		for(RPCPlayer p : rpcPlayers){ 
	        			p.resetWinning();
	        			p.setCards(null); 
	        		}
		        	descriptionWinTitle.setText(null);
		        	return;
        		}
        		
    			if(endGameStateAnim == END_GAME_STATE_DECLARATION) {
    				// Every declaration step first sets every card in the snapshot to state 1; the
    				// winning hand's cards are then set to state 2.
    				Enumeration<RPCCard> c = getAllShowDownCards(false).elements();
    				while(c.hasMoreElements()){
    					c.nextElement().setCardState(1);
    				}
    			}
    			
    			// Counts from the end: with two wins, wins[1] is shown first and wins[0] second.
    			WinsData wins = endGameData.wins[endGameData.wins.length - 1 - currentWinAnim];
            		MyLog.printLog(this, "game over anim of WinsData = "+currentWinAnim);
            		
            		boolean isDelay = false;
    				for (PlayerAtSeatData pasd : wins.players) {
    		        	RPCPlayer player = rpcPlayers[pasd.seatId];
    		        	if(!player.isExist() || !player.getPlayerId().equals(pasd.playerId))
    		        		player = null;
    		        	
    		        	if(player != null){
    		        		isDelay = true;
    		        		switch(endGameStateAnim){
    		        			case END_GAME_STATE_DECLARATION:
    		        				if(endGameData.hands != null)
		    	        				for (PlayerHandData phd : endGameData.hands) {
		    	        					if(phd.playerAtSeat.playerId.equals(player.getPlayerId())){
		    	        						descriptionWinTitle.setText(phd.sDescription);
		    	        						for (int c = 0; c < phd.cards.length; c++) {
		    	        							// The card is looked up in the snapshot taken by
		    	        							// setEndGame; ids that are not on the table are
		    	        							// logged.
		    	        							RPCCard card = getAllShowDownCards(false).get(phd.cards[c]);
		    	        							if(card != null)
		    	        								card.setCardState(2);
			    	        						else
			    	        							MyLog.printLog(this, "game over anim - the card from win("+phd.cards[c]+")is not found on table");
												}
			    	        				}
		    	        				}
		    	        				break;
    		        				case END_GAME_STATE_PLAYER_WINNER:
    		        					player.setWinningPot(wins.winAmount, wins.potId);
    		        					break;
    		        		}
    		        	}
    				}
    				if(isDelay) {
    					switch(endGameStateAnim) {
   							case END_GAME_STATE_DECLARATION:
	    		        		winAnimTime = now + GAME_OVER_DECLARATION_DELAY;
	    		        		endGameStateAnim = END_GAME_STATE_PLAYER_WINNER;
   		    					break;
   		    				case END_GAME_STATE_PLAYER_WINNER:
   	            				// potId indexes the four pot components directly.
   	            				rpcPots[wins.potId].setAmount(0);
	    		        		currentWinAnim++;
	    		        		winAnimTime = now + GAME_OVER_WINNER_DELAY;
	    		        		endGameStateAnim = END_GAME_STATE_DECLARATION;
   		    					break;
   		   				}
    					return;
    				} else {
		        		currentWinAnim++;
		        		endGameStateAnim = END_GAME_STATE_DECLARATION;
    				}
        	}     		
    	}

    	/** Gets the chat messages queue and displays the chat messages with delay */
		private void displayChatMessage(long now){
			// Sends the oldest queued chat line to the activity on the handler's thread and blocks
			// the next one for CHAT_MESSAGES_DELAY ms.
			if(!chatMessagesQueue.isEmpty() && chatMessagesTime < now){
				ChatMessageData cmd = chatMessagesQueue.firstElement();
        		chatMessagesQueue.removeElementAt(0);
        		
            	Message msg = new Message();
            	msg.what = SET_CHAT_MESSAGE;
            	Bundle b = new Bundle();
            	b.putInt("Color", cmd.color);
            	b.putString("Sender", cmd.sender);
            	b.putString("Text", cmd.message);
            	msg.setData(b);
            	mThreadHandler.sendMessage(msg);
    	        
        		chatMessagesTime = now + CHAT_MESSAGES_DELAY;
     		}
		}

    	/** Gets all the known showdown cards of the players in game and of the table */
		private Hashtable<Integer, RPCCard> getAllShowDownCards(boolean updateTableCards) {
			// With true, it rebuilds the map from the cards of players in the game and the
			// community cards, leaving out NO_CARD and -1. With false, it returns the last
			// snapshot unchanged.
			if(updateTableCards) {
    			tableCards.clear();
    			for (RPCPlayer player : rpcPlayers) {
    				if(player.isInGame()) {
        				for (RPCCard card : player.rpcCards) {
							if(card.getCardId() != RPCCard.NO_CARD && card.getCardId() != -1)
								tableCards.put(card.getCardId(), card);
    					}
    				}
				}
				for (RPCCard card : rpcCommunityCards.rpcCards) {
					if(card.getCardId() != RPCCard.NO_CARD && card.getCardId() != -1)
						tableCards.put(card.getCardId(), card);
				}
			}
			return tableCards;
		}
			
        public boolean doKeyDown(int keyCode, KeyEvent msg) {
            // Back closes the scroll bar first, otherwise the player-info panel, and re-enables
            // the activity's buttons. Other keys, or Back with nothing open, return false.
            synchronized (mSurfaceHolder) {
            	boolean handled = false;
                switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                	if(rpcScrollBar.isVisible()) {
                		rpcScrollBar.cancelScrollBar();
                		handled = true;
                	} else if (rpcPlayerInfo.isVisible()) {
                		rpcPlayerInfo.setVisible(false);
                		handled = true;
                	}
                	
                	if(handled)
                		handleGameLayerButtonsOnClick(true);
                }
                return handled;
            }
        }

		public int getCanvasHeight() {
			return mCanvasHeight;
		}

		public int getCanvasWidth() {
			return mCanvasWidth;
		}

		public int getFullCanvasHeight() {
			// Zero while the background is not loaded, for example between surfaceDestroyed and
			// the next init.
			return (mGameBG != null)?mGameBG.getHeight():0;
		}

		public int getFullCanvasWidth() {
			return (mGameBG != null)?mGameBG.getWidth():0;
		}

		public int getCanvasXoffset() {
			return mCanvasXoffset;
		}

		public int getCanvasYoffset() {
			return mCanvasYoffset;
		}

        /**
         * Handles a touch event on the game surface.
         * 
         * @return true if the event was handled; false otherwise
         * @param event the motion event.
         */
         boolean doTouchEvent(MotionEvent event) {
            // Ignores touches before a table exists and outside the centred background band, then
            // moves the event into canvas coordinates. With a 1280 wide view and a 1024 wide
            // background the offset is 128: x 100 is ignored and x 300 becomes 172. Receivers are
            // tried in order: info panel, chat dismissal on a down, scroll bar, bet panel, then
            // the other components.
            synchronized (mSurfaceHolder) {
            	boolean handled = false;
            	if(tableData == null)
            		return false;
        		int px = (int) event.getX();
	            int py = (int) event.getY();

	            if(	(mCanvasXoffset>0 && (px < mCanvasXoffset || px > mCanvasXoffset + getFullCanvasWidth())) ||
	   				(mCanvasYoffset>0 && (py < mCanvasYoffset || py > mCanvasYoffset + getFullCanvasHeight())))
	            	return false;
	            
	            int xc = px - mCanvasXoffset;
	            int yc = py - mCanvasYoffset;
	            MotionEvent me = MotionEvent.obtain(
            		event.getDownTime(), 
            		event.getEventTime(), 
            		event.getAction(), 
            		xc, yc, 
            		event.getMetaState()); 

				if(rpcPlayerInfo.isVisible()) {
					handled = rpcPlayerInfo.onTouch(null, me);
					
				// used if chat view is visible and touched outside
				} else if(mGameActivity.isChatVisible() && me.getAction() == MotionEvent.ACTION_DOWN){
					handled = true;
            		mGameActivity.setChatVisibility(false);
					
	        	} else if(rpcScrollBar.isVisible()){
					handled = rpcScrollBar.onTouch(mGameView, me);

	        	} else {
					if(!handled)
						handled = rpcBetCommands.onTouch(mGameView, me);
					
					if(!handled)
						handled = children.onTouch(mGameView, me);
	        	}
   		       
                return handled;
            }
        }
		private void onDraw(Canvas canvas) {
			// Fills the whole surface black so the bands outside the centred background are
			// cleared, then draws everything shifted by the offset; the scroll bar is drawn after
			// the children so it stays on top.
			final int saveCount = canvas.save();
			
			// reset background
    		canvas.drawColor(Color.BLACK);

            // bring coordinates of canvas to origin
            canvas.translate(mCanvasXoffset, mCanvasYoffset);
			
			// draw background
			canvas.drawBitmap(mGameBG, 0, 0, null);

			// draw the elements on the screen
			childrenRectangle.setRectangle(0, 0, 0, 0);
			children.onDraw(canvas, null, childrenRectangle, null);
			
			childrenRectangle.setRectangle(0, 0, 0, 0);
        	if(rpcScrollBar.isVisible()){
        		rpcScrollBar.onDraw(canvas, null, childrenRectangle, null);
        	}

        	// Restore the canvas back to its original state
        	canvas.restoreToCount(saveCount);
		}

		private void onProcess() {
			// The animations run before the queue is replayed, so an animation that reopens the
			// gate in this frame lets the next held object be applied in the same frame.
			long now = System.currentTimeMillis();
			
			// deal player cards animation
			dealPlayerCardsAnim(now);
			
			// round end animation
			endRoundAnim(now);
	        
			//showdown animation
			endGameAnim(now);
	        
	        // display a chat message if exist in queue
			displayChatMessage(now);
	        
	        // activate a data object if exist and the queue allows it
			dispatchDataObjectQueue();

			children.onProcess(now);
        	
			if(gameSitRequested && getMyPlayerOnTable() != null)
    			gameSitRequested = false;

        	// With the last object at t, a ping goes out at t+30 s with a deadline of t+45 s. An
        	// object at t+40 s moves detection to t+70 s; silence until t+45 s calls
        	// callReconnect.
        	if(reconnectDetectionTime > 0 && now >= reconnectDetectionTime) {
        		if(detectReconnect) {
        			callReconnect("reconnectDetectionTime");
        		} else {
	        		detectReconnect = true;
	        		reconnectDetectionTime = now + RESPONSE_TIME;
	        		AppManager.getInstance().api.ping(false);
        		}
        	}
		}
		
    	public void handleGameLayerButtonsOnClick(boolean isOnClick) {
    		// Goes through the handler because the activity's buttons must be changed on the
    		// handler's thread.
    		Bundle b = new Bundle();
    		b.putBoolean(KEY_ON_CLICK, isOnClick);
    		Message msg = new Message();
    		msg.what = SET_ON_CLICK;
    		msg.setData(b);
    		mThreadHandler.sendMessage(msg);
    	}

		/**
		 * SURFACE SCREEN CHANGE
		 * @param w - The current width of this view.
		 * @param h - The current height of this view.
		 * @param oldw - The old width of this view.
		 * @param oldh - The old height of this view.
		 */
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			// Portrait sizes are ignored, and so is every size after the first landscape one. The
			// gate is reopened at the end, which releases the objects held since construction.
			// With w 1280 and a 1024 wide background, the x offset is 128.
			if(w < h || isPositionInit)
				return ;
			
			setNeedToBeQueued(true);
			init();

            // center the canvas horizontally
			mCanvasXoffset = (w - mGameBG.getWidth()) / 2;
			mCanvasYoffset = 0;
			mCanvasHeight = h;
			mCanvasWidth = w;

    		
    		rpcBetCommands.initPosition();
    		
			setNeedToBeQueued(false);

    		isPositionInit = true;
		}

		public void protocolProblem() {
			// Hides both overlays directly and dismisses any tournament dialog through the
			// handler, because dialogs must be closed on the handler's thread.
			rpcPlayerInfo.setVisible(false);
			rpcScrollBar.setVisible(false);

			mThreadHandler.post(new Runnable() {
				public void run() {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				}
			});
		}

		public void callReconnect(String msg) {
	    	// Turns detection off until the next fresh object, drops all held objects, and shows
	    	// the request state only if the API reports that the reconnect has started.
	    	MyLog.printLog(this, "checkReconnect()  detectReconnect"+detectReconnect);
	    	
			// reset the detection time
			reconnectDetectionTime = -1;
			detectReconnect = false;
			
			mGameActivity.setInfo(new InternalInfoData(null, null, 0, false, "call reConnect!!"));
			
			dataObjectQueue.clear();
        	ApplicationAPI api = AppManager.getInstance().api;
        	if(api.reConnect())
        		mGameActivity.startRequest(true);
		}
        
    }
}
