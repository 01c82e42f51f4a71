/*
 * Shows a slider popup for picking an amount between a minimum and a maximum for a buy-in, raise
 * or bet, then sends the chosen amount through the app API. setScrollBar must run first: it sets
 * the range, the knob, the title and the action type, and shows the bar. onTouch offers each touch
 * to the knob drag, then to the OK button, then to the cancel button, stopping at the first one
 * that consumes it. moveKnobToPoint turns the knob's pixel position into knobValue on a linear
 * scale. Each change of visibility also turns the game thread's game-layer buttons off or back on.
 */
package j2ab.android.rpcapp.texasholdem.application.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.nortezo.infra.ui.components.UIButton;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.components.UIContainer;
import com.nortezo.infra.ui.components.UIImage;
import com.nortezo.infra.ui.components.UILabel;
import com.nortezo.infra.ui.geom.Rectangle;

import j2ab.android.rpcapp.R;
import j2ab.android.rpcapp.texasholdem.application.AppManager;
import j2ab.android.rpcapp.utils.DataStoredManager;

import java.util.Hashtable;

public class RPCScrollBar extends UIContainer {
	// Constants
	public static final int SCROLL_BAR_ACTION_BUY_IN = 1;
	public static final int SCROLL_BAR_ACTION_RAISE = 2;
	public static final int SCROLL_BAR_ACTION_BET = 3;
	/**
	 * Margin in pixels added on every side of the knob track, so a touch slightly off the slider
	 * still grabs the knob.
	 */
	private static final int KNOB_TOLERANCE = 15;
	// Data Members
	private long maxVal;
	private long minVal;
	/**
	 * Set to minVal by setScrollBar and changed only by moveKnobToPoint, and this is the amount
	 * the OK button sends.
	 */
	private long knobValue;
	private int scrollAction;
	private int seatIndex;
	/**
	 * Replaced in the constructor by a rectangle that covers the whole track plus the tolerance
	 * margin.
	 */
	private Rectangle toleranceRect =  new Rectangle();
	/**
	 * True only while a drag that began inside toleranceRect is still in progress.
	 */
	private boolean startKnobMove = false;
	// Components
	private UIImage backgroundImg;
	private UILabel titleLabel;
	private UILabel valueLabel;
	private UIButton cancelBtn;
	private UIButton okBtn;
	private UIImage knobImg;
	private RPCGameView.GameThread gameThread;
	// Movement
	private int knobMoveLeft;
	private int knobMoveRight;
	private int knobMoveWidth;
	// Layout offsets read from resources
	private int KNOB_TOP;
	private int KNOB_X_OFFSET;
	private int SCROLL_BAR_BUTTONS_X_OFFSET;
	private int SCROLL_BAR_BUTTONS_Y_OFFSET;
	private int SCROLL_BAR_TITLE_Y_OFFSET;
	
	
	public RPCScrollBar(Resources res, RPCGameView.GameThread gameThread) {
		super(gameThread);
		this.gameThread = gameThread;

		// Layout numbers come from integer resources, so every offset below depends on the
		// resource configuration.
		KNOB_TOP = res.getInteger(R.attr.KNOB_TOP);
		KNOB_X_OFFSET = res.getInteger(R.attr.KNOB_X_OFFSET);
		SCROLL_BAR_BUTTONS_X_OFFSET = res.getInteger(R.attr.SCROLL_BAR_BUTTONS_X_OFFSET);
		SCROLL_BAR_BUTTONS_Y_OFFSET = res.getInteger(R.attr.SCROLL_BAR_BUTTONS_Y_OFFSET);
		SCROLL_BAR_TITLE_Y_OFFSET = res.getInteger(R.attr.SCROLL_BAR_TITLE_Y_OFFSET);
		
		backgroundImg = new UIImage(canvasSettings, res, R.drawable.raise_screen);
		// The container takes the background image's size, and the button and label layout below
		// relies on rect.width.
		setSize(backgroundImg.rect.width, backgroundImg.rect.height);
		knobImg = new UIImage(canvasSettings, res, R.drawable.slider);
		knobImg.move(KNOB_X_OFFSET, KNOB_TOP);
		// Buttons
		Hashtable<Integer, UIComponent> hashStates = new Hashtable<Integer, UIComponent>();
		okBtn = new UIButton(canvasSettings, false, null);
		okBtn.setActivateOnTouch(true);
		UIImage buttonImg = new UIImage(canvasSettings, res, R.drawable.raise_v);
		okBtn.setSize(buttonImg.rect.width, buttonImg.rect.height);
		hashStates.put(0, buttonImg);
		UIImage buttonPressedImg = new UIImage(canvasSettings, res, R.drawable.raise_v_pressed);
		hashStates.put(2, buttonPressedImg);
		okBtn.setButtonStates(hashStates);
		// Right-aligned with an inset of SCROLL_BAR_BUTTONS_X_OFFSET, with the bottom edge
		// SCROLL_BAR_BUTTONS_Y_OFFSET above the knob's top.
		okBtn.moveToPoint(rect.width - SCROLL_BAR_BUTTONS_X_OFFSET - okBtn.rect.width, KNOB_TOP - SCROLL_BAR_BUTTONS_Y_OFFSET - okBtn.rect.height);
		hashStates.clear();
		// Buttons
		cancelBtn = new UIButton(canvasSettings, false, null);
		cancelBtn.setActivateOnTouch(true);
		buttonImg = new UIImage(canvasSettings, res, R.drawable.raise_x);
		cancelBtn.setSize(buttonImg.rect.width, buttonImg.rect.height);
		hashStates.put(0, buttonImg);
		buttonPressedImg = new UIImage(canvasSettings, res, R.drawable.raise_x_pressed);
		hashStates.put(2, buttonPressedImg);
		cancelBtn.setButtonStates(hashStates);
		// Mirrors okBtn on the left side at the same height.
		cancelBtn.moveToPoint(SCROLL_BAR_BUTTONS_X_OFFSET, KNOB_TOP - SCROLL_BAR_BUTTONS_Y_OFFSET - cancelBtn.rect.height);
		//--- labels ---
		// text label
		int SCROLL_BAR_BET_TEXT_SIZE = res.getInteger(R.attr.SCROLL_BAR_BET_TEXT_SIZE);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(SCROLL_BAR_BET_TEXT_SIZE);
		valueLabel = new UILabel(canvasSettings, null, paint, rect.width, Integer.MIN_VALUE, Gravity.CENTER);
		// Centres the label vertically on the button row: top = okBtn.top + (okBtn.height -
		// label.height) / 2.
		valueLabel.move(0, okBtn.rect.top + (okBtn.rect.height - valueLabel.rect.height)/2);
		// title label
		int SCROLL_BAR_TITLE_TEXT_SIZE = res.getInteger(R.attr.SCROLL_BAR_TITLE_TEXT_SIZE);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(SCROLL_BAR_TITLE_TEXT_SIZE);
		titleLabel = new UILabel(canvasSettings, null, paint, rect.width, Integer.MIN_VALUE, Gravity.CENTER);
		titleLabel.move(0, SCROLL_BAR_TITLE_Y_OFFSET);
		//--------------
		// Attach the components
		setChildren(new UIComponent[]{backgroundImg, knobImg, titleLabel, valueLabel, okBtn, cancelBtn});
		
		// The bar is centred on the canvas and hidden until setScrollBar shows it.
		moveToPoint(SCREEN_CENTER, SCREEN_CENTER);
		// Movement		
		knobMoveWidth = rect.width - (KNOB_X_OFFSET * 2);
		knobMoveLeft = rect.left + KNOB_X_OFFSET;
		knobMoveRight = knobMoveLeft + knobMoveWidth;
        
		Rectangle knobRect = knobImg.rect;
		// Width is the full track width plus 30 and height is the knob height plus 30, so the
		// touch area spans every knob position.
		toleranceRect = new Rectangle(knobRect.left - KNOB_TOLERANCE, knobRect.top - KNOB_TOLERANCE, knobMoveWidth + (KNOB_TOLERANCE * 2), knobRect.height + (KNOB_TOLERANCE * 2));
		
		// Sets the field directly instead of calling setVisible, so no game-thread button handling
		// happens during construction.
		isVisible = false;
	} // End constructor
	
	public int getScrollAction() {
		return scrollAction;
	} // End getScrollAction
	
	/**
	 * Set the ranges for the scroll bar
	 * @param newMinimum Future value of minVal
	 * @param newMaximum Future value of maxVal
	 */
	public void setScrollBar(long newMinimum, long newMaximum, int actionType, int seatIndex) throws Exception {
		DataStoredManager db = AppManager.getInstance().db;
		// Equal bounds are allowed, and in that case the knob cannot move.
		if (newMaximum < newMinimum) {
			throw new IllegalArgumentException(Long.toString(newMaximum) + "(newMaximum) must be greater then " + Long.toString(newMinimum) + " (newMinimum)");
		}
		minVal = newMinimum;
		maxVal = newMaximum;
		knobValue = minVal;
		valueLabel.setText(Long.toString(minVal));
		// With a range the knob starts at the left end, matching minVal; with max equal to min it
		// sits at the right end and stays there.
		resetKnobPositioning(maxVal > minVal);
		scrollAction = actionType;
		String title = "";
		// An unknown action type leaves the title empty; a buy-in title also shows the range, for
		// example "(100 / 2000)".
		switch(scrollAction) {
			case SCROLL_BAR_ACTION_BUY_IN: title = db.getTranslation("BUY_IN") + " (" + minVal + " / " + maxVal + ")"; break;
			case SCROLL_BAR_ACTION_RAISE: title = db.getTranslation("RAISE"); break;
			case SCROLL_BAR_ACTION_BET: title = db.getTranslation("BET"); break;
		}
		titleLabel.setText(title);
		this.seatIndex = seatIndex;
		
		setVisible(true);
	} // End setScrollBar
	
	/**
	 * Consumes the event only if the knob, OK or cancel handles it, each being tried only when the
	 * ones before it did not consume the event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: result = touch_start(x, y); break;
			case MotionEvent.ACTION_MOVE: result = touch_move(x, y); break;
			case MotionEvent.ACTION_UP: result = touch_up(x, y); break;
		}
		
		if (!result) {
			result = okBtn.onTouch(view, event);
			if (result) {
				switch (scrollAction) {
					case SCROLL_BAR_ACTION_BUY_IN:
						// The buy-in sends the amount with the seat index and raises the game
						// thread's sit-requested flag.
						AppManager.getInstance().api.buyIn(getKnobValue(), seatIndex);
						gameThread.gameSitRequested = true;
						setVisible(false);
						break;
					case SCROLL_BAR_ACTION_RAISE:
					case SCROLL_BAR_ACTION_BET:
						// After the bet the betting commands are cleared, the player's turn timer
						// is reset if the player is seated, and the call description is blanked.
						AppManager.getInstance().api.bet(getKnobValue());
						gameThread.rpcBetCommands.setBetOptions(null, Integer.MAX_VALUE);
						RPCPlayer currentPlayer = gameThread.getMyPlayerOnTable();
						if (currentPlayer != null)
							currentPlayer.resetTimer();
						gameThread.descriptionCallTo.setText(null);

						setVisible(false);
						break;
				}
			}
		}
		// Cancel is tried only when neither the knob nor OK consumed the event.
		if (!result) {
			result = cancelBtn.onTouch(view, event);
			if (result) 
				cancelScrollBar();
		}
		return result;
	} // End onTouch
	
	/**
	 * A true argument puts the knob's left edge at knobMoveLeft, and false puts its right edge at
	 * knobMoveRight; either way any drag in progress ends.
	 */
	private void resetKnobPositioning(boolean minValue) {
		int newX = minValue ? knobMoveLeft : knobMoveRight - knobImg.rect.width;
		knobImg.moveToPoint(newX, knobImg.rect.top);
		startKnobMove = false;
	} // End resetKnobPositioning
	
	private void moveKnobToPoint(int newX) {
		if (maxVal > minVal) { // only move the knob when there is a range
			// newX is taken as the knob's centre and then clamped; with knob width 40 and a track
			// of 100..400, x=110 gives left 100 and x=390 gives left 360.
			int newKnobX = knobImg.rect.width/2;
			int newLeft = 0;
			if (newX + newKnobX > knobMoveRight) {
				newLeft = knobMoveRight - knobImg.rect.width; 
			} else {
				newLeft = (newX - newKnobX < knobMoveLeft ? knobMoveLeft : newX - newKnobX);
			}
			knobImg.moveToPoint(newLeft, knobImg.rect.top);
		}
		// recalculate the value
		int knobXPos = knobImg.rect.left;
		// With min 100, max 1000, track 300 and knob 40, maxDist is 260, and a left offset of 130
		// gives 0.5, so 450 + 100 = 550.
		float distFromLeft = knobXPos - knobMoveLeft;
		float maxDist = knobMoveWidth - knobImg.rect.width;
		// fraction = amount/total
		float percentage = distFromLeft / maxDist;  
		float amount = (maxVal - minVal) * percentage;
		// Adding 0.5 before the cast rounds to the nearest whole amount for a non-negative range.
		long changedValue = (long)(amount + 0.5f) + minVal;
		knobValue = changedValue; 
		valueLabel.setText(Long.toString(changedValue));
	} // moveKnob
	
	/**
	 * Starts dragging the knob when the touch falls inside the tolerance area.
	 */
	private boolean touch_start(float mx, float my) {
		boolean result = false;
		
		int x = (int)mx;
		int y = (int)my;
		if (toleranceRect.contains(x, y)) {
			startKnobMove = true;
			// The knob jumps straight to the touched point, so a tap inside the area sets a value.
			moveKnobToPoint(x);
			result = true;
		} 
		
		return result;
	} // End touch_start
	
	/**
	 * Moves the knob while dragging; leaving the tolerance area stops the drag.
	 */
	private boolean touch_move(float mx, float my) {
		boolean result = false;
		
		int x = (int)mx;
		int y = (int)my;
		// Once the finger leaves the area the drag ends, and coming back does not resume it until
		// a new ACTION_DOWN lands inside.
		if (startKnobMove && toleranceRect.contains(x, y)) {
			moveKnobToPoint(x);
			result = true;
		} else {
			startKnobMove = false;
		}
		
		return result;
	} // End touch_move
	
	/**
	 * Places the knob at the release point if a drag is in progress.
	 */
	private boolean touch_up(float mx, float my) {
		boolean result = false;
		
		int x = (int)mx;
		int y = (int)my;
		// A release inside the area applies the final position.
		if (startKnobMove && toleranceRect.contains(x, y)) {
			moveKnobToPoint(x);
			result = true;
		} else {
			startKnobMove = false;
		}
		
		return result;
	} // End touch_up

	public long getKnobValue() {
		return knobValue;
	} // End getKnobValue

	/* (non-Javadoc)
	 * @see com.nortezo.infra.ui.components.UIComponent#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		// Game-layer buttons respond only while the bar is hidden.
		gameThread.handleGameLayerButtonsOnClick(!isVisible);
	} // End setVisible
	
	public void cancelScrollBar() {
		// Cancelling a buy-in stands the seated player back up; for raise or bet the bar is only
		// hidden.
		switch (scrollAction) {
			case SCROLL_BAR_ACTION_BUY_IN:
				if (gameThread.getMyPlayerOnTable() != null)
					AppManager.getInstance().api.standUp();
				break;
		}
		setVisible(false);
	} // End cancelScrollBar
	
} // End Class
