/*
 * Holds five community card components and animates them onto the table. Slot x positions are
 * computed once and shared through a static array. setCommunityCards assigns card ids and,
 * depending on whether the count grew or shrank, queues new cards for dealing or sends all cards
 * back off screen. onProcess then deals one pending card every DEAL_CARD_DELAY ms, plays the card
 * sound once per deal, and clears the game thread's queue flag when done. The first call after
 * construction places cards directly, with no animation.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;

import com.nortezo.infra.ui.components.UIContainer;
import com.nortezo.infra.utils.MyLog;

import j2ab.android.rpcapp.R;

public class RPCCommunityCards extends UIContainer {

	private static final int NO_DEAL_CARD_ANIMATION = Integer.MIN_VALUE;
	private static int[] commubityCardsXPos;
	public RPCCard[] rpcCards;
	
	private int COMMUNITY_CARD_X_SPACE; 
	private int COMMUNITY_CARD_Y_POS; 
	private int cardBgFrameWidth;
    
	public static final int DEAL_CARD_DELAY = 50;
	
	private int[] cardsData;
	int currentCardsNumber;
	int dealCardIndex;
	long nextDealCardsTime;
	boolean playSound;
	boolean needDealCommunityCards = false;
	private RPCGameView.GameThread gameThread;

	public RPCCommunityCards(RPCGameView.GameThread game) {
		super(game);

		gameThread = game;
		Resources res  = game.getContext().getResources();
		rpcCards = new RPCCard[5];
		for (int i = 0; i < rpcCards.length; i++){
			rpcCards[i] = new RPCCard(game, res, RPCCard.CARD_TYPE_COMMUNITY, false);
		}

		COMMUNITY_CARD_X_SPACE = res.getInteger(R.attr.COMMUNITY_CARD_X_SPACE);
		// The slot y includes the showdown offset, so a card lifted by showdown still lands inside
		// the container.
		COMMUNITY_CARD_Y_POS = res.getInteger(R.attr.COMMUNITY_CARD_Y_POS) + rpcCards[0].CARD_SHOWDOWN_Y_OFFSET;

		
		cardBgFrameWidth = rpcCards[0].rect.width;
		if (commubityCardsXPos == null){
			// Six positions are computed; the sixth serves only to size the container. For
			// example, width 800, frame 60 and space 10 give one = 70 and firstX = 370 - 140 =
			// 230, so slots are at 230, 300, 370 and so on.
			commubityCardsXPos = new int[rpcCards.length + 1];
			int one = cardBgFrameWidth + COMMUNITY_CARD_X_SPACE;
			int firstX = (canvasSettings.getFullCanvasWidth() - cardBgFrameWidth) / 2  - one * 2;
			
			for (int i = 0; i < commubityCardsXPos.length; i++){
				commubityCardsXPos[i] = firstX + one * i;
			}
		}
		
		moveToPoint(commubityCardsXPos[0], COMMUNITY_CARD_Y_POS - rpcCards[0].CARD_SHOWDOWN_Y_OFFSET);
		// The height adds the absolute offset to leave room for the showdown lift.
		setSize(commubityCardsXPos[commubityCardsXPos.length-1] - commubityCardsXPos[0], rpcCards[0].rect.height + Math.abs(rpcCards[0].CARD_SHOWDOWN_Y_OFFSET));
		
		setChildren(rpcCards);
		
		initCardsPositioning();
		// This overrides the 0 set by initCardsPositioning, so the first setCommunityCards places
		// cards without dealing.
		dealCardIndex = NO_DEAL_CARD_ANIMATION;
		
	}

	//	 ===============================
	// 	Game Events:
	//	---------------------------------------------------------------------------------------

	private void initCardsPositioning() {
		// put all cards outside the screen ...
		for (int i = 0; i < children.length; i++){
			if (children[i] != null){
				// Parks each card just above the top edge, horizontally at SCREEN_CENTER.
				children[i].moveToPoint(SCREEN_CENTER,-rpcCards[0].rect.height);
			}
		}
		
		// From here on, any change in count is treated as animated.
		dealCardIndex = 0;
		playSound = false;
	}
	
	
	
	/**
	 * 	update the screen with the community cards and start dealing newly added cards.
	 *  
	 * @param cards for community cards
	 * @return whether community cards are pending to be dealt
	 */
	public boolean setCommunityCards(int[] cards) {
		int oldCardsNumber = (cardsData != null)? cardsData.length : 0;
		cardsData = cards;
		currentCardsNumber = (cardsData != null)? cardsData.length : 0; 
		
		for (int i = 0; i < rpcCards.length; i++){
			int cardId = ((cardsData != null) && (i < cardsData.length))? cardsData[i]: RPCCard.NO_CARD;
			rpcCards[i].setCardId(cardId);
		}
		
		if (dealCardIndex == NO_DEAL_CARD_ANIMATION) {
			dealCardIndex = currentCardsNumber;
			for (int i = 0; i < currentCardsNumber; i++) {
				rpcCards[i].moveToPoint(commubityCardsXPos[i], COMMUNITY_CARD_Y_POS);
			}
		} else {
			// More cards than before: only the new ones animate; for example, going from three
			// cards to four starts dealing at index 3.
			if (oldCardsNumber < currentCardsNumber){
				dealCardIndex = oldCardsNumber;
				// A time of 0 makes the first pending card deal on the next process call.
				nextDealCardsTime = 0;
				needDealCommunityCards = true;
				setAnimateState(ANIM_STATE_ON);
				playSound = true;
			} else  if (currentCardsNumber < oldCardsNumber){
				initCardsPositioning();
				setAnimateState(ANIM_STATE_OFF);
			}
		}
		
		return needDealCommunityCards;
	}
	

	@Override
	public void onProcess(long now) {
		super.onProcess(now);
		
		dealCommunityCards(now);
	}

	/**
	 * deal all pending community cards to the table. this is non-blocking command.
	 */

	private void dealCommunityCards(long now) {
        int SEVEN_FRAMES = 7;
        
		if (!needDealCommunityCards){
			// Animation state goes back to off once the last card stops moving.
			if ((cardsData != null) && (cardsData.length > 0) && (!rpcCards[cardsData.length - 1].isOnRunToPoint())){
				setAnimateState(ANIM_STATE_OFF);
			}
		} else {
			if (now >= nextDealCardsTime) {
				// The move takes seven steps, matching the seven background frames that RPCCard
				// draws while moving.
				rpcCards[dealCardIndex].moveToPoint(commubityCardsXPos[dealCardIndex], COMMUNITY_CARD_Y_POS, SEVEN_FRAMES);
				
				MyLog.printLog(this, "dealCommunityCards "  + dealCardIndex);
				if (playSound) {
					gameThread.soundManager.play(RPCGameView.SOUND_ID_CARD, true);
					playSound = false;
				}
				// The next card is scheduled 50 ms after this one.
				if (dealCardIndex < currentCardsNumber - 1) {
					dealCardIndex += 1;
					nextDealCardsTime = DEAL_CARD_DELAY + now;
				} else {
					MyLog.printLog(this,"finished the cards deal. call setDealPlayersCards(false)");
					needDealCommunityCards = false;
					// After the last card is dealt, the game thread is told it no longer needs to
					// queue.
					gameThread.setNeedToBeQueued(false);
				}
			}
		}
	}

}
