/*
 * A poker-table seat component that draws either an empty-seat join prompt or the seated player's
 * frame, picture, name, balance, rank stars, turn timer, two cards, flying gifts and won pots. The
 * constructor builds every child once and places the seat from a static position table that all
 * seats share. setPlayerData drives most state, and a change of player id resets the seat through
 * init. onProcess runs each frame: it credits a won pot once its animation stops, counts down the
 * turn timer, clears or returns message images, and steps the sit animation. The static
 * playedGameMode is shared by every seat and controls the table's waiting title.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.nortezo.infra.protocol.ProtocolException;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.components.UIContainer;
import com.nortezo.infra.ui.components.UIImage;
import com.nortezo.infra.ui.components.UILabel;
import com.nortezo.infra.ui.components.UIMultiFrameImage;
import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.MyLog;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.ChatMessageData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GameData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.GoodsDeliveryData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerActionData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerAtSeatData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.PlayerData;
import j2ab.android.rpcapp.texasholdem.protocol.dataobjects.TableData;
import j2ab.android.rpcapp.utils.AppUtils;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.ArrayList;

public class RPCPlayer extends UIContainer {
	/**
	 * Shared x,y positions indexed by seat id 0 to 4. The first seat constructed builds it from
	 * its own size and the canvas size, and later seats reuse it. Seats 0 and 1 sit on the right
	 * edge, 2 at bottom centre, and 3 and 4 on the left edge.
	 */
	public static int[][]	SEAT_POSIONING;
	public static final int NAME_H_OFFSET = 10;

	private static final int PADDING_TEXT_WIDTH = 14;

	private static final int MIN_WIDTH = 50;

	public static final int	CARD_H_POS_RATIO	= 3; // divisor for the x offset of the second card
	 
	/**
	 * Used both as the gap between the cards and the picture frame and as the diagonal shift of
	 * the second face-down card.
	 */
	public static final int	CARD_POS_OFFSET		= 4;

	/**
	 * Alpha for mAlphaPaint, which dims every part of a player who is seated but not in the
	 * current hand.
	 */
	public static final int PLAYER_ALPHA = 90;
	
	private static final int GIFT_MOVE_STEPS = 15;
	
	
	public static final int			PLAYED_MODE_NONE					= 0;

	public static final int			PLAYED_MODE_WAITING					= 1;

	/**
	 * Milliseconds a message image stays in the goods slot before the gift, if any, is put back.
	 * MESSAGE_NO_TIME marks that no message is showing.
	 */
	private static final long MESSAGE_TIMEOUT = 7000;
	private static final long MESSAGE_NO_TIME = Long.MIN_VALUE;
	
	/**
	 * Static, so every seat reads and writes the same waiting mode. Each constructor resets it to
	 * PLAYED_MODE_NONE.
	 */
	private static int playedGameMode = PLAYED_MODE_NONE;	

	private RPCGameView.GameThread gameThread;

	private UIImage					mUiFrameImage;
	private UIImage					mUiImage;

	private UILabel					mUiName;
	private UILabel					mUiBalance;

	RPCCard[]						rpcCards;			
	
	public static final int			PLAYER_IMAGE_PADING		 = 3;

	/**
	 * Strip of 8 star frames side by side. degree picks the column and starNumber is how many
	 * copies are stacked upward.
	 */
	private Bitmap mRankStars;
	private int starNumber;
	private int degree;
	private UIImage	mRankEmpty;
	private int rankFrameWidth;

	public RPCPot					mUiPot;

	private UILabel mUiWinningBet;
	private UIImage					mUiWinnerTitleBg;

	private Bitmap					defaultPlayerImage;

	private int seatId;
	private UIMultiFrameImage seatImage;
	private UIImage joinImage;
	/**
	 * The sit animation cycles frames 2, 3, 4 of seatImage, one step per SEAT_TIME_FRAME_DELAY ms,
	 * for SEAT_ANIM_MAX_FRAMES steps.
	 */
	private static final int SEAT_ANIM_FRAME_COUNT = 3;
	private static final int SEAT_ANIM_MAX_FRAMES = 3 * 3;
	private static final int SEAT_TIME_FRAME_DELAY = 100;
	private int seatAnimFrame;
	private long seatAnimTime;
	/**
	 * Holds one of the SEAT_STATE values, which double as frame indexes into the 6-frame seat
	 * image.
	 */
	private int seatState;
	private static final int SEAT_STATE_NORMAL = 0;
	private static final int SEAT_STATE_SITTING = 1;
	private static final int SEAT_STATE_SITTING_ANIM = 2;
	private static final int SEAT_STATE_TURN = 5;
	/**
	 * Seat state saved when a turn starts, so resetTimer can restore it. It is -1 when nothing is
	 * saved.
	 */
	private int playerTurnState = -1;

	/**
	 * mFullTime is the turn length in seconds and mTimer the seconds left. The bar is drawn only
	 * while timerCurrentSize is above 0. A negative timerStepSize means no countdown is active.
	 */
	private int mFullTime;
	private int mTimer;

	private long	timerLastMilis;
	private float	timerCurrentSize;
	private float	timerStepSize;
	private boolean didHalfStep;

	private PlayerData playerData;
	
	private boolean isWinner = false;

	private Paint mAlphaPaint;
	
	private int cardWidth;
	private int cardHeight;
	private int card2XOffSet;
	private int cardYpos;
	private int cardXposOpenCard;
	private int cardXposFlipedCard;
	

	private boolean isImage = false;
	private Bitmap imgTimerFull;
	private UIImage imgTimerEmpty;

	private UIImage	mUiGoods;

	private long messageTime = MESSAGE_NO_TIME;

	private Bitmap mGoodsBitmap;

	private boolean potsDidMove;

	public RPCPlayer(RPCGameView.GameThread game, Resources res, int playerSeatId) {
		super(game);
		playedGameMode = PLAYED_MODE_NONE;
		gameThread = game;
		seatId = playerSeatId;
		ArrayList<UIComponent> children = new ArrayList<UIComponent>();

		seatImage = new UIMultiFrameImage(canvasSettings, res, R.drawable.player_square, 6, false, false);
		// The whole component takes the seat square's size, and every other child is placed
		// relative to it.
		setSize(seatImage.rect.width, seatImage.rect.height);
		children.add(seatImage);

		joinImage = new UIImage(canvasSettings, res, R.drawable.join_img);
		joinImage.setSize(rect.width, rect.height);
		joinImage.setAnchor(ANCHOR_CENTERCENTER);
		children.add(joinImage);

		mAlphaPaint = new Paint();
		mAlphaPaint.setAlpha(PLAYER_ALPHA);

		try {
			imgTimerFull = ResourceManager.instance.getSetCachedResImage(res, R.drawable.timer_full);
			defaultPlayerImage = ResourceManager.instance.getSetCachedResImage(res, R.drawable.silhouette_small);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mUiFrameImage = new UIImage(canvasSettings, res, R.drawable.player_pic_frame);
		mUiFrameImage.setAnchor(ANCHOR_CENTERCENTER);
		Rectangle playerFrameRect = mUiFrameImage.rect;
		// Margins that centre the frame in the seat. For example, seat width 100 and frame width
		// 60 give 20.
		int playerImageMatV = (rect.width - playerFrameRect.width) / 2;
		int playerImageMatH = (rect.height - playerFrameRect.height) / 2;
		
		mUiFrameImage.move(playerImageMatV, playerImageMatH);		
		children.add(mUiFrameImage);
		
		mUiImage = new UIImage(canvasSettings, defaultPlayerImage);
		mUiImage.setAnchor(ANCHOR_CENTERCENTER);
		mUiImage.setSize(playerFrameRect.width - (2 * PLAYER_IMAGE_PADING), playerFrameRect.height - (2 * PLAYER_IMAGE_PADING));
		mUiImage.setScaleType(UIImage.SCALE_CENTER_CROP);
		mUiImage.move(playerImageMatV + PLAYER_IMAGE_PADING, playerImageMatH + PLAYER_IMAGE_PADING);
		children.add(mUiImage);

		// rank  "just empty frames"
		this.mRankEmpty = new UIImage(canvasSettings, res, R.drawable.ranking_empty);

		int rankX;

		// Seats 0 and 1 put the rank badge right of the frame; the other seats put it on the left.
		if (playerSeatId < 2) {
			rankX = playerFrameRect.getRight();
		}
		else {
			rankX = playerFrameRect.left - mRankEmpty.rect.width;
		}

		mRankEmpty.move(rankX, playerFrameRect.top + (playerFrameRect.height - mRankEmpty.rect.height) / 2);
		children.add(mRankEmpty);

		try {
			// star strip with 8 frames side by side
			mRankStars = ResourceManager.instance.getSetCachedResImage(res, R.drawable.star_rating_strip);
			// One star frame is an eighth of the strip width.
			rankFrameWidth = mRankStars.getWidth()/8;
		}
		catch (Exception e) {
			MyLog.printException(this, e);
		}

		Paint textPaint = new Paint();
		textPaint.setColor(0xffffffff);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(res.getInteger(R.attr.PLAYER_TEXT_SIZE));
		final int PLAYER_TEXT_Y_OFFSET = res.getInteger(R.attr.PLAYER_TEXT_Y_OFFSET);
		
		// The name label is inset by NAME_H_OFFSET on each side and sits above the frame. The
		// balance label spans the full width below the frame.
		mUiName = new UILabel(canvasSettings, null, textPaint, rect.width - (2 * NAME_H_OFFSET), UILabel.WRAP_CONTENT, ANCHOR_BOTTOMCENTER);
		mUiName.move(NAME_H_OFFSET, playerFrameRect.top - mUiName.rect.height - PLAYER_TEXT_Y_OFFSET);
		children.add(mUiName);

		mUiBalance = new UILabel(canvasSettings, null, textPaint, rect.width, UILabel.WRAP_CONTENT, ANCHOR_TOPCENTER);
		mUiBalance.move(0, playerFrameRect.getBottom() + PLAYER_TEXT_Y_OFFSET);
		children.add(mUiBalance);

		this.mUiWinnerTitleBg = new UIImage(canvasSettings, res, R.drawable.player_winner_bg);
		mUiWinnerTitleBg.move((rect.width - mUiWinnerTitleBg.rect.width) / 2, 0);
		mUiWinnerTitleBg.setVisible(false);
		children.add(mUiWinnerTitleBg);

		Bitmap buttonImagLeft = null;
		Bitmap buttonImagCenter = null;
		Bitmap buttonImagRight = null;

		try {
			buttonImagLeft = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_left_bg);
			buttonImagCenter = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_center_bg);
			buttonImagRight = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_right_bg);
		}
		catch (Exception e) {
			MyLog.printException(this, e, "problem at load buttonImage");
		}

		
		mUiWinningBet = new UILabel(canvasSettings, null, textPaint, MIN_WIDTH, buttonImagCenter.getHeight(), ANCHOR_CENTERCENTER);
		mUiWinningBet.setBgImages(buttonImagLeft, buttonImagCenter, buttonImagRight);

		// Centred in the seat. Its background is built from the left, centre and right pot images,
		// and it grows with its text.
		mUiWinningBet.move((rect.width - mUiWinningBet.rect.width) / 2, (rect.height - mUiWinningBet.rect.height) / 2);
		mUiWinningBet.setAutoExpanding(true);
		mUiWinningBet.setMinDim(MIN_WIDTH, 0);
		mUiWinningBet.setPadding(PADDING_TEXT_WIDTH, 0); // the width will be added to the text's width

		children.add(mUiWinningBet);

		//initiate the cards;
		rpcCards = new RPCCard[2];
		for (int i = 0; i < rpcCards.length; i++) {
			rpcCards[i] = new RPCCard(game, res, 0, i > 0);
			children.add(rpcCards[i]);
		}
		cardWidth = rpcCards[0].rect.width;
		cardHeight = rpcCards[0].rect.height;
		// The second card starts two thirds of two card widths away, so the cards overlap. For
		// example, cardWidth 30 gives an offset of 20 and totalCardsWidth = 60 - (30 - 20) = 50.
		card2XOffSet = AppUtils.smoothDivide(cardWidth * 2, CARD_H_POS_RATIO);		
		int totalCardsWidth = (cardWidth * 2) - (cardWidth - card2XOffSet);
		cardYpos = playerFrameRect.top + (playerFrameRect.height - cardHeight) / 2;
		int cardsXBorder;
		// Seats 0 and 1 put cards left of the frame. For example, frame left 20, card 30 and
		// offset 4 give a border of -14, and both open and face-down cards start there. The other
		// seats measure back from a border right of the frame.
		if (playerSeatId < 2) {
			cardsXBorder = playerFrameRect.left - cardWidth - CARD_POS_OFFSET;						
		} else {
			cardsXBorder = playerFrameRect.getRight() + cardWidth + CARD_POS_OFFSET;
		}
		cardXposOpenCard = playerSeatId < 2 ? cardsXBorder : cardsXBorder - totalCardsWidth;
		cardXposFlipedCard = playerSeatId < 2 ? cardsXBorder : cardsXBorder - cardWidth - CARD_POS_OFFSET;

		
		mUiPot = new RPCPot(game, res, false);
		children.add(mUiPot);

		imgTimerEmpty = new UIImage(canvasSettings, res, R.drawable.timer_empty);
		imgTimerEmpty.move((rect.width - imgTimerEmpty.rect.width) / 2, 0);
		children.add(imgTimerEmpty);
		mUiGoods = new UIImage(canvasSettings);
		children.add(mUiGoods);

		setChildren(children.toArray(new UIComponent[children.size()]));

		// All seats share one seat drawable and so the same rect size, which lets the first
		// constructor fill the table for every seat.
		if (RPCPlayer.SEAT_POSIONING == null) {
			final int SEAT_POS_X_OFFSET = res.getInteger(R.attr.SEAT_POS_X_OFFSET);
			final int SEAT_POS_Y3_OFFSET = res.getInteger(R.attr.SEAT_POS_Y3_OFFSET);
			final int SEAT_POS_Y1 = res.getInteger(R.attr.SEAT_POS_Y1);
			final int SEAT_POS_Y2 = res.getInteger(R.attr.SEAT_POS_Y2);
			RPCPlayer.SEAT_POSIONING = new int[][] {
				{ canvasSettings.getFullCanvasWidth() - SEAT_POS_X_OFFSET - rect.width, SEAT_POS_Y1 }, // 0
				{ canvasSettings.getFullCanvasWidth() - SEAT_POS_X_OFFSET - rect.width, SEAT_POS_Y2 }, // 1
				{ (canvasSettings.getFullCanvasWidth() - rect.width) / 2, canvasSettings.getFullCanvasHeight() - rect.height - SEAT_POS_Y3_OFFSET }, // 2
				{ SEAT_POS_X_OFFSET, SEAT_POS_Y2 }, // 3
				{ SEAT_POS_X_OFFSET, SEAT_POS_Y1 } }; // 4
		}

		moveToPoint(SEAT_POSIONING[playerSeatId][0], SEAT_POSIONING[playerSeatId][1]);
		// Every new seat begins with the sit animation, which onProcess runs only once playerData
		// is set.
		setAnimateState(SEAT_STATE_SITTING_ANIM);
	}

	
	/**
	 * Returns the seat to its empty state. isImage is forced false after setImage because the
	 * default silhouette is a real bitmap, and setPlayerData must still load the player's picture.
	 */
	public void init() {
		setImage(defaultPlayerImage);
		isImage = false;

		playerData = null;
		setCards(null);
		((UIImage) mUiGoods).setImage(null);
		mGoodsBitmap = null;
		
		resetWinning();
		
		setSeatState(SEAT_STATE_NORMAL);
		resetTimer();
	}

	/**
	 * Stops the countdown and hides the bar. Setting timerStepSize to -1 keeps onProcess from
	 * reporting a timeout again. A seat state saved by a turn is restored here.
	 */
	public void resetTimer() {
		mTimer = 0;
		mFullTime = -1;
		timerCurrentSize = -1;
		timerStepSize = -1;
		if (playerTurnState >= 0) {
			seatState = playerTurnState;
			seatImage.setCurrentFrame(seatState);
			playerTurnState = -1;
		}
	}

	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect, Paint paint) {
		final Rectangle clip = setComponentClip(g, intersectRect, returnRect);

		// Players seated but not in the hand are drawn with the dimmed paint.
		Paint tpaint = isInGame() ? paint : mAlphaPaint;

		if (isExist()) {
			// The seat square is dimmed only in the SITTING state. An empty seat shows the join
			// prompt only when the user is not seated, no sit request is pending and the table is
			// a cash game.
			seatImage.onDraw(g, clip, returnRect, seatState == SEAT_STATE_SITTING ? tpaint : paint);
		} else if (gameThread.getMyPlayerOnTable() == null && !gameThread.gameSitRequested && gameThread.tableData.gameType == TableData.GAME_TYPE_CASH) {
			joinImage.onDraw(g, clip, returnRect, paint);			
		}
		
		if (isExist()) {
			// draw FRAME
			mUiFrameImage.onDraw(g, clip, returnRect, tpaint);
			// PLAYERs IMAGE
			mUiImage.onDraw(g, clip, returnRect, tpaint);
			// Balance
			mUiBalance.onDraw(g, clip, returnRect, tpaint);
			
			// draw RANK EMPTY
			mRankEmpty.onDraw(g, clip, returnRect, tpaint);
			// draw RANKING STARS
			for (int i = 0; i < starNumber; i++) {
			// Draws starNumber copies of strip column degree, stacked upward from the bottom of
			// the empty rank frame.
			AppUtils.drawRegion(g, mRankStars, rankFrameWidth * degree, 0, rankFrameWidth, mRankStars.getHeight(), mRankEmpty.rect.left, mRankEmpty.rect.getBottom() - (i+1) * mRankStars.getHeight() , 20, null);
			}
					
			// While a countdown runs, the timer bar takes the name label's place.
			if (timerCurrentSize > 0) {
				imgTimerEmpty.onDraw(g, clip, returnRect, tpaint);

				final int timerSize = (int) (timerCurrentSize + 0.5f);
				// imgTimerFull stacks three bars vertically. Row 2 is chosen when 25% or less
				// remains, row 1 at 50% or less, otherwise row 0. With mFullTime 20, a timer of 5
				// gives 2, 10 gives 1 and 11 gives 0.
				final int fullHeight = imgTimerFull.getHeight() / 3; // three color states
				final Rectangle timerRect = imgTimerEmpty.rect;

				final int color = (mTimer <= mFullTime / 4) ? 2 : ((mTimer <= mFullTime / 2) ? 1 : 0);

				// Only the leftmost timerSize pixels of the chosen row are drawn, so the bar
				// shrinks from the right.
				AppUtils.drawRegion(g, imgTimerFull, 0, color * fullHeight, timerSize, fullHeight, timerRect.left, timerRect.top, tpaint);
			}
			else {
				mUiName.onDraw(g, clip, returnRect, tpaint);
			}
			mUiWinnerTitleBg.onDraw(g, clip, returnRect, tpaint);
			for (int i = 0; i < rpcCards.length; i++) {
				rpcCards[i].onDraw(g, null, returnRect, tpaint);
			}

			// A gift in flight keeps the normal paint, so it is not dimmed by the receiver's
			// state.
			if (mUiGoods.isOnRunToPoint()) {
				mUiGoods.onDraw(g, null, returnRect, paint);
			} else {
				mUiGoods.onDraw(g, null, returnRect, tpaint);
			}
			
			mUiPot.onDraw(g, null, returnRect, tpaint);
			mUiWinningBet.onDraw(g, clip, returnRect, tpaint);
			
		}

	} // end onDraw

	@Override
	public void onProcess(final long now) {
		// An empty seat skips all per-frame work, including children and the sit animation.
		if (playerData != null) {
			// taking money from the pots
			if (isWinner && potsDidMove && !mUiPot.isOnRunToPoint()) {
				final long newWinninig = Long.parseLong(mUiWinningBet.getText() != null ? mUiWinningBet.getText() : "0") + mUiPot.getPotAmount();
				mUiWinningBet.setText(newWinninig > 0 ? Long.toString(newWinninig) : null);
        
				playerData.balance += mUiPot.getPotAmount();
				mUiBalance.setText(playerData.balance > 0 ? Long.toString(playerData.balance) : null);
				mUiPot.setAmount(0);
			}
			potsDidMove = mUiPot.isOnRunToPoint();
			
			super.onProcess(now);

			// The bar loses one step at the half second and another at the full second, when
			// mTimer drops. For example, 20 s on a 200 px bar gives 5 px steps, which is 10 px per
			// second.
			if (mTimer > 0) {
				if (!didHalfStep && now >= timerLastMilis + 500) {
					timerCurrentSize -= timerStepSize;
					didHalfStep = true;
				}
				if (now >= timerLastMilis + 1000) {
					timerCurrentSize -= timerStepSize;
					didHalfStep = false;
					timerLastMilis = now;
					mTimer--;
					final GameData game = gameThread.gameData;
					// The alert plays once, at 10 seconds left, when the current player is the
					// user's account.
					if (mTimer == 10 && game != null && AppManager.getInstance().db.isMyAccount(game.currentPlayer.playerId)) {
						gameThread.soundManager.play(RPCGameView.SOUND_ID_TIMER_ALERT, true);
					}
				}
			} else if (timerStepSize >= 0 || (gameThread.rpcBetCommands.getPanelMode() == RPCBetCommandsPanel.PANEL_MODE_NORMAL && getPlayerId().equals(AppManager.getInstance().db.getAccountId()))) {
				playerActionTimedOut();
			}
			
			// Once a message has shown for 7 s, the slot is cleared or the gift is put back. A
			// gift is sent from its own resting spot, so it appears there without moving.
			if (messageTime != MESSAGE_NO_TIME && messageTime + MESSAGE_TIMEOUT < now) {
				if (mGoodsBitmap == null) {
					mUiGoods.setImage(mGoodsBitmap);
				} else {
					final Rectangle rect = getThingPositionRect(mGoodsBitmap);
					sendThingToThisPlayer(rect.left, rect.top, mGoodsBitmap);
				}
				messageTime = MESSAGE_NO_TIME;
			}
			
			// Advances one animation step per 100 ms. After step 9 the seat settles into SITTING.
			if (seatState == SEAT_STATE_SITTING_ANIM && seatAnimTime + SEAT_TIME_FRAME_DELAY < now) {
				if (seatAnimFrame >= SEAT_ANIM_MAX_FRAMES) {
					setSeatState(SEAT_STATE_SITTING);
				} else {
					seatAnimFrame++;
					seatAnimTime = now;
					seatImage.setCurrentFrame(SEAT_ANIM_FRAME_COUNT - 1 + (seatAnimFrame % SEAT_ANIM_FRAME_COUNT));
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int px = (int) event.getX();
		final int py = (int) event.getY();
		boolean ret = false;
		
		if (rect.contains(px, py)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isExist()) {
					gameThread.rpcPlayerInfo.startPlayerInfo(getPlayerId());					
				}
				else if (gameThread.getMyPlayerOnTable() == null && !gameThread.gameSitRequested && gameThread.tableData.gameType == TableData.GAME_TYPE_CASH) {
					AppManager.getInstance().api.sitTable(seatId);					
					gameThread.gameSitRequested = true;
					ret = true;
				}
			}			
		}
		return ret;
	}

	/**
	 * A missing old player, a null pd or a different player id resets the seat first. The sit
	 * animation runs only for the user's account with a positive balance, either as a new player
	 * or after the user's previous data showed balance 0.
	 */
	public void setPlayerData(PlayerData pd) {
		final PlayerData oldPd = playerData;
		final String oldPlayerId = getPlayerId();
		boolean newPlayer = false;
		

		if (oldPlayerId == null || pd == null || !pd.playerAtSeat.playerId.equals(oldPlayerId)) {
			init();
			newPlayer = true;
		}

		playerData = pd;
		
		if (playerData != null) {
			if (!isPlayerImage()) {
				gameThread.loadPlayerImage(pd.playerAtSeat, pd.imageUrl);
			}

			// Truncates the name to the characters that fit the label width.
			int i = mUiName.getTextPaint().breakText(playerData.name, true, mUiName.rect.width, null);
			mUiName.setText(playerData.name.substring(0, i));
			setRank(playerData.rank);
			mUiBalance.setText(playerData.balance > 0 ? Long.toString(playerData.balance) : null);

			setCards(playerData.cards);

			// A gift already held by the player is delivered to this seat again.
			if (playerData.goodsUrl != null) {
				final PlayerAtSeatData thisPlayer = new PlayerAtSeatData(getPlayerId(), seatId);
				final GoodsDeliveryData gdd = new GoodsDeliveryData(null, new PlayerAtSeatData[] { thisPlayer }, playerData.goodsUrl);
				try {
					gameThread.activateGoodsDelivery(gdd);
				} catch (ProtocolException e) {
					MyLog.printException(this, e, "couldn't send to this player a gift");
				}
			}

			if (oldPd != null && oldPd.balance == 0 && AppManager.getInstance().db.isMyAccount(oldPd.playerAtSeat.playerId)) {
				newPlayer = true;
			}

			if (newPlayer && playerData.balance > 0 && AppManager.getInstance().db.isMyAccount(getPlayerId())) {
				setSeatState(SEAT_STATE_SITTING_ANIM);
			}
		}
		
		// The waiting title is checked and the winning display cleared after every update, even
		// when pd is null.
		checkPlayerUpdateStatus();
		resetWinning();
	}

	public PlayerData getPlayerData() {
		return playerData;
	}

	/**
	 * Plays the action's sound, shows the action name in the name label and, when enabled, posts
	 * it to chat. Bet adds " <amount>", while call and raise add " to <amount>". An id that does
	 * not match the seated player throws ProtocolException.
	 */
	public void setPlayerAction(PlayerAtSeatData pasd, int action, long betAmount) throws ProtocolException {
		if (isExist()) {
			if (getPlayerId().equals(pasd.playerId)) {
				switch (action) {
				case PlayerActionData.ACTION_FOLD:
					gameThread.soundManager.play(RPCGameView.SOUND_ID_FOLD, true);
					
					// On a fold the cards are cleared only on other players' seats. The user's
					// own cards stay visible.
					if (!AppManager.getInstance().db.isMyAccount(getPlayerId())) {
						setCards(null);
					}
					
					break;
				case PlayerActionData.ACTION_CHECK:
					gameThread.soundManager.play(RPCGameView.SOUND_ID_CHECK, true);
					break;
				case PlayerActionData.ACTION_CALL:
					gameThread.soundManager.play(RPCGameView.SOUND_ID_CALL, true);
					break;
				case PlayerActionData.ACTION_BET:
				case PlayerActionData.ACTION_RAISE:
					gameThread.soundManager.play(RPCGameView.SOUND_ID_BET, true);
					break;
				case PlayerActionData.ACTION_ALL_IN:
					gameThread.soundManager.play(RPCGameView.SOUND_ID_ALL_IN, true);
					break;
				}
				
				String actionStr = PlayerActionData.getActionString(action);
				mUiName.setText(actionStr);
				switch (action) {
				case PlayerActionData.ACTION_BET:
					actionStr = actionStr.concat(" " + betAmount);
					break;
				case PlayerActionData.ACTION_CALL:
				case PlayerActionData.ACTION_RAISE:
					actionStr = actionStr.concat(" to " + betAmount);
					break;
				}
				if (RPCGameView.PRESENT_PLAYER_ACTION) {
					gameThread.setChatMessage(new ChatMessageData(playerData.name, actionStr, -1));	
				}
				
			} else {
				throw new ProtocolException("PlayerActionData", "the update didn't matched to the current player");
			}			
		}
	}

	/**
	 * Applies the server's balance and in-hand flag after the action. A null pad puts the player's
	 * name back in the name label.
	 */
	public void setPlayerAction(PlayerActionData pad) throws ProtocolException {
		if (isExist()) {
			if (pad != null) {
				setPlayerAction(pad.playerAtSeat, pad.action, pad.sumBets);
				playerData.balance = pad.balance;
				playerData.inGame = pad.inGame;
				mUiBalance.setText(playerData.balance > 0 ? Long.toString(playerData.balance) : null);
			} else {
				mUiName.setText(playerData.name);
			}
			checkPlayerUpdateStatus();
		}		
	}
	
	/**
	 * Keeps the table-wide waiting title in step through the shared playedGameMode. The title
	 * appears when the user is seated, out of the hand and has a balance, choosing its wording by
	 * whether a hand is running. It is cleared when the user joins a hand, or when an empty seat
	 * finds one player or fewer or the user not seated.
	 */
	private void checkPlayerUpdateStatus() {
		final RPCPlayer myPlayer = gameThread.getMyPlayerOnTable();
		final DataStoredManager db = AppManager.getInstance().db;
		if (!isExist() && (gameThread.getNumOfPlayersOnTable() <= 1 || myPlayer == null)) {
			playedGameMode = PLAYED_MODE_NONE;
			gameThread.waitingTitle.setText(null);
		}
		
		if (myPlayer != null) {
			final PlayerData mypd = myPlayer.getPlayerData();
			if (!mypd.inGame) {
				if (playedGameMode == PLAYED_MODE_NONE && mypd.balance > 0) {
					MyLog.printLog(this, "WAIT!!!!!");
					playedGameMode = PLAYED_MODE_WAITING;
					if (gameThread.tableData.isGame) {
						gameThread.waitingTitle.setText(db.getTranslation("WAIT_FOR_NEXT_HAND"));
					} else {
						gameThread.waitingTitle.setText(db.getTranslation("WAIT_FOR_PLAYERS"));
					}
				}
			} else if (playedGameMode == PLAYED_MODE_WAITING) {
				MyLog.printLog(this, "TURN_OFF WAITING!!!!");
				playedGameMode = PLAYED_MODE_NONE;
				gameThread.waitingTitle.setText(null);
			}
		}
	}

	/**
	 * Stores the cards in playerData, so it does nothing for an empty seat. A slot moves only when
	 * its id changes and is not NO_CARD. Positions add this seat's rect, so the seat must already
	 * be at its table position.
	 */
	public void setCards(int[] cards) {
		if (playerData != null) {
			playerData.cards = cards;
			for (int i = 0; i < rpcCards.length; i++) {
				// NO_CARD means no card in this slot. -1 means a face-down card, which
				// uses the stacked flipped position.
				final int cardId = (cards != null && i < cards.length) ? cards[i] : RPCCard.NO_CARD;
				
				if (cardId != RPCCard.NO_CARD && rpcCards[i].getCardId() != cardId) {
					if (i == 0) {
						final int cardX = cardId != -1 ? cardXposOpenCard : cardXposFlipedCard;
						rpcCards[0].moveToPoint(rect.left + cardX, rect.top + cardYpos);
					} else {
						final int cardXPos = cardId != -1 ? cardXposOpenCard + card2XOffSet : cardXposFlipedCard + CARD_POS_OFFSET;
						rpcCards[1].moveToPoint(rect.left + cardXPos, rect.top + cardYpos + CARD_POS_OFFSET);
					}	
				}
				rpcCards[i].setCardId(cardId);
			}
		}
	}
	
	/**
	 * Deal animation. The card jumps to the top centre just above the canvas, y = -cardHeight,
	 * then moves to its slot in 7 steps. The slot uses the open or face-down position, as in
	 * setCards.
	 */
	public void setCard(final int cd, final int cardNum) {
		if (playerData != null) {
			final RPCCard card = rpcCards[cardNum];
			card.moveToPoint((canvasSettings.getFullCanvasWidth() - cardWidth) / 2, -cardHeight);
			card.setCardId(cd);			
			if (cardNum == 0) {
				final int cardX = cd != -1 ? cardXposOpenCard : cardXposFlipedCard;	
				card.moveToPoint(rect.left + cardX, rect.top + cardYpos, 7);
			} else {
				final int cardXPos = cd != -1 ? cardXposOpenCard + card2XOffSet : cardXposFlipedCard + CARD_POS_OFFSET;
				card.moveToPoint(rect.left + cardXPos, rect.top + cardYpos + CARD_POS_OFFSET, 7);
			}
		}
	}

	/**
	 * isImage tells setPlayerData whether a picture is already set, so it is not loaded again.
	 */
	public void setImage(Bitmap image) {
		mUiImage.setImage(image);
		isImage = image != null;
	}

	// Rank
	public void setRank(int rank) {
		playerData.rank = rank;
		if (rank > 0) { 
			degree = (playerData.rank - 1) / 5;
			starNumber = ((playerData.rank - 1) % 5) + 1;
		}
	}
	
	public String getPlayerId() {
		return playerData != null ? playerData.playerAtSeat.playerId : null;
	}

	public boolean isPlayerImage() {
		return isImage;
	}

	public boolean isExist() {
		return playerData != null;
	}

	public boolean isInGame() {
		return playerData != null && playerData.inGame;
	}

	/**
	 * Seconds left come from the end time, capped at the full turn. For example, a turn of 20
	 * ending 25.4 s from now gives 25, capped to 20. If either value is 0 or below, the timeout is
	 * reported at once.
	 */
	public void setActionTimer(int actionTime, long endTime) {
		final long now = System.currentTimeMillis();
		mFullTime = actionTime;
		mTimer = (int) ((endTime - now) / 1000);
		
		if (mTimer > mFullTime) {
			mTimer = mFullTime;
		}
		setSeatState(SEAT_STATE_TURN);
		if (mFullTime > 0 && mTimer > 0) {
			timerLastMilis = now;
			final int fullWidth = imgTimerFull.getWidth();

			// One step is half a second's share of the bar width, so the starting width is mTimer
			// seconds times two steps.
			timerStepSize = (fullWidth / (float) (mFullTime * 2));
			timerCurrentSize = (mTimer * timerStepSize * 2);
			didHalfStep = false;
		}
		else {
			playerActionTimedOut();
		}
	}

	/**
	 * The timer is reset first so onProcess does not report the same timeout again.
	 */
	private void playerActionTimedOut() {
		resetTimer();
		gameThread.playerActionTimedOut(getPlayerId());
	}

	/**
	 * The pot image starts centred on pot potId and flies to the seat centre in 10 steps.
	 * onProcess adds its amount to the winnings and the balance when the flight ends.
	 */
	public void setWinningPot(long amount, int potId) {
		if (playerData != null) {
			if (!isWinner) {
				mUiWinnerTitleBg.setVisible(true);
				isWinner = true;
			}

			final int startX = RPCGameView.POTS_CENTER_POS[potId][0] - (mUiPot.rect.width / 2);
			final int startY = RPCGameView.POTS_CENTER_POS[potId][1];
			final int destX = rect.left + (rect.width - mUiPot.rect.width) / 2;
			final int destY = rect.top + (rect.height - mUiPot.rect.height) / 2;

			mUiPot.setAmount(amount);
			mUiPot.moveToPoint(startX, startY);

			mUiPot.moveToPoint(destX, destY, 10);
			
			gameThread.soundManager.play(RPCGameView.SOUND_ID_POT, true);

		}
	}

	public void resetWinning() {
		mUiWinningBet.setText(null);
		mUiWinnerTitleBg.setVisible(false);
		isWinner = false;
		mUiPot.setAmount(0);
		
	}

	public int getTimer() {
		return mTimer;
	}
	
	/**
	 * Formats seconds as mm:ss. For example, 75 gives "01:15".
	 */
	public String getTimerAsString() {
		return formatNumber(mTimer / 60, 2, true) + ":" + formatNumber(mTimer % 60, 2, true);
	}

	StringBuffer formatBuffer;
	/**
	 * Reuses one buffer and pads num to len digits, with leading zeros or trailing zeros. For
	 * example, (5, 2, false) gives "50". Longer numbers are left whole.
	 */
	private String formatNumber(int num, int len, boolean leadingZeros) {
		if (formatBuffer == null) {
			formatBuffer = new StringBuffer();
		}
		else {
			formatBuffer.setLength(0);
			
		}
		formatBuffer.append(String.valueOf(num));
		if (leadingZeros) {
			while (formatBuffer.length() < len) {
				formatBuffer.insert(0, '0');
			}
		}
		else {
			while (formatBuffer.length() < len) {
				formatBuffer.append('0');
			}
		}
		
		return formatBuffer.toString();		
	}
	
	/**
	 * Resting spot for gifts and messages: the bottom-right corner of the frame for seats 0 and 1,
	 * the bottom-left for the others.
	 */
	public Rectangle getThingPositionRect(Bitmap b) {
		final Rectangle iRect = mUiFrameImage.rect;
		return seatId < 2 ? new Rectangle(iRect.getRight() - b.getWidth(), iRect.getBottom() - b.getHeight(), b.getWidth(), b.getHeight())
											   : new Rectangle(iRect.left, iRect.getBottom() - b.getHeight(), b.getWidth(), b.getHeight());
	}

	/**
	 * Storing the url lets the gift be delivered again by setPlayerData and restored after a
	 * message. It needs playerData to be set.
	 */
	public void sendGoodsToThisPlayer(String goodsUrl, int startX, int startY, Bitmap image) {
		playerData.goodsUrl = goodsUrl;
		mGoodsBitmap = image;

		sendThingToThisPlayer(startX, startY, image);
	}

	/**
	 * A message shares the goods slot. The timestamp makes onProcess restore the gift after
	 * MESSAGE_TIMEOUT.
	 */
	public void sendMessageToThisPlayer(int startX, int startY, Bitmap image) {
		messageTime = System.currentTimeMillis();

		sendThingToThisPlayer(startX, startY, image);
	}
	
	/**
	 * The image snaps to the start point and then flies to the resting spot in 15 steps. It does
	 * not move when it starts at the spot.
	 */
	private void sendThingToThisPlayer(int startX, int startY, Bitmap image) {
		mUiGoods.setImage(image);
		mUiGoods.setSize(image.getWidth(), image.getHeight());
		mUiGoods.moveToPoint(startX, startY);

		final Rectangle destenation = getThingPositionRect(image);
		if (startX != destenation.left || startY != destenation.top) {
			mUiGoods.moveToPoint(destenation.left, destenation.top, GIFT_MOVE_STEPS);
		}
	}

	/**
	 * The new state also sets the seat frame. On a turn, the previous state is saved only when
	 * nothing is saved yet, so a repeated turn call cannot save TURN itself.
	 */
	private void setSeatState(int state) {
		switch (state) {
		case SEAT_STATE_SITTING_ANIM:
			seatAnimFrame = 0;
			seatAnimTime = System.currentTimeMillis();
			break;
		case SEAT_STATE_TURN:
			if (playerTurnState < 0) {
				playerTurnState = seatState;
			}
			break;
		}
		
		seatState = state;
		seatImage.setCurrentFrame(seatState);
	}
}
