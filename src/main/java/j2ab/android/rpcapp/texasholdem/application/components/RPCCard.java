/*
 * Draws a playing card from sprite strips: a background strip of seven frames, a suit strip of
 * four frames, and red and black rank strips of 13 frames each. A card id encodes suit * 13 +
 * rank; NO_CARD draws nothing and CARD_FLIPED draws the back, or a tilted image when enabled.
 * While the component is running to a point, successive background frames are drawn as a dealing
 * animation. Card state picks the paint (translucent for the alpha state), and the showdown state
 * lifts the card by an offset read from resources.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nortezo.infra.ui.components.ICanvas;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.utils.ResourceManager;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.utils.AppUtils;

public class RPCCard extends UIComponent {
	static public final int CARD_TYPE_PLAYER = 0;
	static public final int CARD_TYPE_COMMUNITY = 1;
	static public final int NO_CARD = Integer.MIN_VALUE;
	
	public final static int CARD_ALPHA = 170;
	static public final int CARD_STATE_NORMAL = 0;	
	static public final int CARD_STATE_ALPHA = 1;
	static public final int CARD_STATE_SHOW_DOWN = 2;

	static public final int CARD_NUM_OF_FRAMES = 7;
	static public final int CARD_FLIPED = -1;
	
	private int cardState;

	public int CARD_SHOWDOWN_Y_OFFSET;
	
	private Bitmap cardBG;
	private Bitmap cardShape;

	private Bitmap cardRedNumber;
	private Bitmap cardBlackNumber;

	private Bitmap cardTitled;
	private boolean canTitled;
	private int cardId = NO_CARD;
	private int beforeShowDownYPos = -1;

	private int cardBgFrameWidth;
	private int cardShapeFrameWidth;
	private int cardNumFrameWidth;
	private int shape;
	private int number;
	
	// for transparent cards
	private Paint cardAlphaPaint = new Paint();

	// CONSTRUCTORS
	// ---------------------------------------------------------------
	public RPCCard(ICanvas canvasSettings, Resources res, int type, boolean canTitled) {
		super(canvasSettings);
		
		cardAlphaPaint.setAlpha(CARD_ALPHA);
		this.canTitled = canTitled;
		
		// Read once per card; setCardState uses it, and so does the community card container when
		// it sizes itself.
		CARD_SHOWDOWN_Y_OFFSET = res.getInteger(R.attr.CARD_SHOWDOWN_Y_OFFSET);
		
		try {
			switch (type) {
			case RPCCard.CARD_TYPE_PLAYER:
				cardBG = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_player_bg);
				cardShape = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_player_shapes);
				cardRedNumber = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_player_red_number);
				cardBlackNumber = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_player_black_number);
	
				break;
			case RPCCard.CARD_TYPE_COMMUNITY:
				cardBG = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_table_bg);
				cardShape = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_table_shapes);
				cardRedNumber = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_table_red_number);
				cardBlackNumber = ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_table_black_number);
				break;
			}
			// Each frame width is the strip width divided by its frame count; for example, a
			// 420-pixel background gives 60-pixel frames.
			cardBgFrameWidth = cardBG.getWidth()/CARD_NUM_OF_FRAMES;
			cardShapeFrameWidth = cardShape.getWidth()/4;
			cardNumFrameWidth = cardBlackNumber.getWidth()/13;
			
			if (canTitled){
				cardTitled =	ResourceManager.instance.getSetCachedResImage(res, R.drawable.card_player_shape_tilted);
			}
			// The component is exactly one background frame in size.
			setSize(cardBgFrameWidth, cardBG.getHeight());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
	}

	// METHODS
	// ---------------------------------------------------------------
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect, Paint paint) {
		if (cardId != NO_CARD) {
			setComponentClip(g, intersectRect, returnRect);
			
			if (isOnRunToPoint() && onRunSteps < CARD_NUM_OF_FRAMES){
				// Draws background frame onRunSteps as the animation step, for the first seven
				// steps of a move.
				AppUtils.drawRegion(g, cardBG, onRunSteps * rect.width, 0, rect.width, rect.height, rect.left, rect.top, paint);
			} else {
				Paint tpaint = paint;
				switch (cardState){
					// The normal state keeps the caller's paint.
					case CARD_STATE_ALPHA:
						tpaint = cardAlphaPaint;
						break;
					case CARD_STATE_SHOW_DOWN:
						tpaint = paint;
						break;
				}
				
				if (cardId == CARD_FLIPED) {
					if (canTitled) {
						g.drawBitmap(cardTitled,  rect.left, rect.top, tpaint);
					} else {
						AppUtils.drawRegion(g, cardBG, 0, 0, rect.width, rect.height, rect.left, rect.top, tpaint);
					}
				} else {
					// The last background frame, index 6, is the card face.
					AppUtils.drawRegion(g, cardBG, rect.width * (CARD_NUM_OF_FRAMES - 1), 0, rect.width, rect.height, rect.left, rect.top, tpaint);
					// The suit image is anchored to the bottom-right corner of the card.
					AppUtils.drawRegion(g, cardShape, shape * cardShapeFrameWidth, 0, cardShapeFrameWidth, cardShape.getHeight(), rect.getRight() - cardShapeFrameWidth, rect.getBottom() - cardShape.getHeight(), tpaint);
					Bitmap numImg = null; 
					// Suits 0 and 3 take black ranks, and suits 1 and 2 take red ones.
					switch (shape) {
					case 0:
						numImg = cardBlackNumber;
						break;
					case 1:
						numImg = cardRedNumber;
						break;
					case 2:
						numImg = cardRedNumber;
						break;
					case 3:
						numImg = cardBlackNumber;
						break;

					}
					// The rank image is anchored to the top-left corner.
					AppUtils.drawRegion(g, numImg, number * cardNumFrameWidth, 0, cardNumFrameWidth, numImg.getHeight(), rect.left, rect.top, tpaint);
				}
			}
		}
	}

	/**
	 * Places the card on the table with the given value.
	 * 
	 * @param pCardId is cards details = shape * 13 + number
	 */
	public void setCardId(int pCardId) {
		cardId = pCardId;
		
		// Only non-negative ids are decoded; for example, 27 gives shape 2 and number 1. Every
		// call resets the state to normal, which also restores a y that showdown had lifted.
		if (cardId != NO_CARD && cardId > -1 ){
			shape = cardId / 13;
			number = cardId % 13;
		}
		setCardState(CARD_STATE_NORMAL);
	}

	public int getCardId() {
		return cardId;
	}
	
	public void setCardState(int cardState) {
		// Setting the same state again does nothing, so the showdown lift is never applied twice.
		if (this.cardState != cardState) {
			// Showdown lifts the card and saves its y. The next change to another state restores
			// that saved y once, while -1 means nothing is saved.
			if (cardState == CARD_STATE_SHOW_DOWN) {
				beforeShowDownYPos = rect.top;
				this.move(0, -CARD_SHOWDOWN_Y_OFFSET);
			} else {
				if (beforeShowDownYPos >= 0){
					this.moveToPoint(rect.left, beforeShowDownYPos);
					beforeShowDownYPos = -1;
				}
			}
			
			this.cardState = cardState;
		}
	}
}
