/*
 * Shows a button as one of up to eight child components, one per state, and passes position
 * changes on to every non-null child. A touch down inside the rectangle shows the pressed state,
 * then either activates at once or sets a time that onProcess reaches 200 ms later. Activation
 * flips the toggle flag on toggle buttons, runs the Action and returns to the normal state. While
 * a toggle button is toggled, the switched states stand in for normal, focused and pressed.
 */
package com.nortezo.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.nortezo.infra.logic.Action;
import com.nortezo.infra.ui.geom.Rectangle;

import java.util.Enumeration;
import java.util.Hashtable;

public class UIButton extends UIComponent implements View.OnTouchListener {
	/**
	 * Milliseconds between a touch down and the delayed activation used when activateOnTouch is
	 * false.
	 */
	private static final int ACTION_DELAY = 200; 
	public static final int BUTTON_STATE_NORMAL = 0;
	public static final int BUTTON_STATE_FOCUSED = 1;
	public static final int BUTTON_STATE_PRESSED = 2;
	public static final int BUTTON_STATE_DISABLED = 3;
	public static final int BUTTON_STATE_DISABLED_SWITCHED = 5;
	public static final int BUTTON_STATE_PRESSED_SWITCHED = 4;
	public static final int BUTTON_STATE_NORMAL_SWITCHED = 6;
	public static final int BUTTON_STATE_FOCUSED_SWITCHED = 7;
	private static final int NUM_OF_STATES = 8;
	private boolean activateOnTouch;
	protected boolean isToggleBtn = false;
	protected boolean isToggled = false;
	/**
	 * Indexed by the BUTTON_STATE_ values; a null slot is never shown, because setState falls back
	 * to defaultState.
	 */
	protected UIComponent[] states;
	private int defaultState;
	protected Action action;
	private int currentState;
	/**
	 * Absolute time in milliseconds at which onProcess activates the button; 0 means nothing is
	 * pending.
	 */
	private long actionTimer;
  
	public UIButton(ICanvas canvasSettings, boolean isToggleBtn, Action action) {
		super(canvasSettings);
		setAction(action);
    defaultState = BUTTON_STATE_NORMAL;
    this.states = new UIComponent[NUM_OF_STATES];
    this.isToggleBtn = isToggleBtn;
    setActivateOnTouch(false);
  }
  
  public void setAction(Action action) {
    this.action = action;
  }
  
  public void setActivateOnTouch(boolean activateOnTouch) {
	  this.activateOnTouch = activateOnTouch;
  }
  /**
   * A missing state falls back to defaultState. While toggled, normal, focused and pressed map to
   * their switched states; disabled is kept, and switched states never map back. Indexes outside
   * 0 to NUM_OF_STATES - 1 throw.
   */
  public void setState(int i_state) {
    int t_currentState = i_state;
    if (this.states[t_currentState] == null)
      t_currentState = this.defaultState;
    if ((isToggleBtn) && (isToggled)) {
      switch (t_currentState) {
      case BUTTON_STATE_NORMAL:
        t_currentState = BUTTON_STATE_NORMAL_SWITCHED;
        break;
      case BUTTON_STATE_FOCUSED:
        t_currentState = BUTTON_STATE_FOCUSED_SWITCHED;
        break;
      case BUTTON_STATE_PRESSED:
        t_currentState = BUTTON_STATE_PRESSED_SWITCHED;
      }
    }
    this.currentState = t_currentState;
    // For example, with only slot 0 set and the button toggled, normal maps to 6, which is null,
    // so 0 is used.
    if (this.states[this.currentState] == null)
      this.currentState = this.defaultState;
  }
  
  /**
   * A disabled key makes disabled the default; keys of NUM_OF_STATES or more are skipped,
   * negative keys throw.
   * Earlier slots are not cleared.
   */
  public void setButtonStates(Hashtable<Integer, UIComponent> hashStates) {
	    this.defaultState = BUTTON_STATE_NORMAL;
	    for (Enumeration<Integer> e = hashStates.keys(); e.hasMoreElements();) {
	      int t_state = e.nextElement();
	      if (t_state == BUTTON_STATE_DISABLED)
	        this.defaultState = t_state;
	      if (t_state >= NUM_OF_STATES)
	        continue;
	      this.states[t_state] = hashStates.get(t_state);
	      this.states[t_state].parent = this;
    }
    setState(this.defaultState);
  }
  
	public void setToggled(boolean i_isToggled) {
		this.isToggled = i_isToggled;
		// Re-applying the current state switches it when toggled becomes true; when toggled
		// becomes false, a switched state stays as it is.
		setState(this.currentState);
	}
	public int getState() {
		return currentState;
	}
	public void activate() {
		if (isToggleBtn) {
			isToggled = !isToggled;
		}
		if(action != null) {
			action.activate();
		}
		// This runs after the toggle flip, so a button that is now toggled shows its switched
		// normal state if it has one. Clearing the timer keeps onProcess from firing the same
		// press again.
		setState(BUTTON_STATE_NORMAL);
		actionTimer = 0;
	}
  
	@Override
	public void setPos(int i_x, int i_y) {
		super.setPos(i_x, i_y);

		for (int i = 0; i < states.length; i++) {
			if (states[i] != null)
				states[i].setPos(rect.left, rect.top);
		}
	}
  
	@Override
	public void move(int i_xMove, int i_yMove) {
		super.move(i_xMove, i_yMove);
		moveStates(i_xMove, i_yMove);
	}
  
	protected void moveStates(int i_xMove, int i_yMove) {
		if ((i_xMove == 0) && (i_yMove == 0))
			return;
		setRepaint();
		for (int i = 0; i < this.states.length; i++) {
			if (this.states[i] == null)
				continue;
			this.states[i].move(i_xMove, i_yMove);
		}  
	}
  
	@Override
	public void moveToPoint(int i_xStart, int i_yStart) {
		// The old corner is kept because the base method may turn SCREEN_CENTER or SCREEN_END into
		// a position. For example, left 10 moved to SCREEN_CENTER with width 100 on a 480 wide
		// canvas becomes 190, so the states move by 180.
		int x = this.rect.left;
		int y = this.rect.top;
		super.moveToPoint(i_xStart, i_yStart);
		int xMoveDelta = this.rect.left - x;
		int yMoveDelta = this.rect.top - y;
		moveStates(xMoveDelta, yMoveDelta);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x;
		int y;
		int act;
		boolean handled = false;
		x = (int)event.getX();
		y = (int)event.getY();
		act = event.getAction();
		switch(act){
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN is handled; a touch outside the rectangle returns false and changes
			// nothing.
			handled = rect.contains(x,y);
			if(handled){
				setState(BUTTON_STATE_PRESSED);
				if (activateOnTouch){
					activate();
				} else {
				// The pressed state stays shown until onProcess sees this time pass and calls
				// activate.
				actionTimer = System.currentTimeMillis() + ACTION_DELAY;
				}
			}
			break;
		}
		return handled;
	}

	@Override
	public void onDraw(Canvas g, Rectangle intersectRect,
			Rectangle returnRect, Paint paint) {
		// Draws only the current state's component, clipped to the button rectangle; the base
		// onDraw and its needRepaint check are not called.
		if ((this.isVisible) && (this.states[this.currentState] != null))  {
			setComponentClip(g);
			this.states[this.currentState].onDraw(g, intersectRect, returnRect, paint);
		}
  }
  
	@Override
	public void onProcess(long now) {
		// The animation state comes from the current state's component through getAnimateState,
		// not from the button's own field.
		int animState = getAnimateState();
		UIComponent component = states[currentState]; 
		if (component != null) {
			// A child is processed only if it is focusable; under ANIM_STATE_ONFOCUSED it must
			// also be focused and in that same animation state.
			if (component.isFocusable()) {
				if (animState == UIComponent.ANIM_STATE_ONFOCUSED) {
					if(component.isFocused() && (component.getAnimateState() == UIComponent.ANIM_STATE_ONFOCUSED)) {
						component.onProcess(now);
					}
				} else if (animState == UIComponent.ANIM_STATE_ON) {
					component.onProcess(now);
				}
			}
		}
		// a pending delayed activation fires once its time has come
		if (actionTimer > 0 && actionTimer <= System.currentTimeMillis()) {
			activate();

		}
		// The base processing uses canAnimate, which reads the button's own animateState field
		// rather than getAnimateState.
		super.onProcess(now);
	}

	@Override
	public int getAnimateState() {
		// With no component for the current state, this reports ANIM_STATE_OFF.
		return states[currentState] != null ? states[currentState].getAnimateState() : UIComponent.ANIM_STATE_OFF;
	}

	@Override
	public void onDispose() {
		super.onDispose();
		for (int i = 0; i < states.length; i++) {
			if (states[i] != null) {
				states[i].onDispose();
			}
		}
	}
}
