/*
 * Base for drawable UI pieces: it holds a rectangle, visibility, focus, repaint and animation
 * flags, and a map of Actions keyed by event id. The positioning methods change rect and mark a
 * repaint; the two-argument moveToPoint resolves SCREEN_CENTER and SCREEN_END against the full
 * canvas size. The stepped moveToPoint works out per-step jumps in advance, and onProcess applies
 * one of them per call while canAnimate holds. The create, focus and process events are dispatched
 * through eventHandling to the matching Action, and the clip helpers set the Canvas clip to the
 * rectangle, to an overlap, or to the full canvas.
 */
package com.nortezo.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

import com.nortezo.infra.logic.Action;
import com.nortezo.infra.ui.geom.Rectangle;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class UIComponent {
	/**
	 * Anchor values are sums of these bits; for example ANCHOR_TOPLEFT 20 is TOP 16 plus LEFT 4,
	 * and ANCHOR_CENTERCENTER 3 is VCENTER 2 plus HCENTER 1.
	 */
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int VCENTER = 2;
	public static final int HCENTER = 1;

	public static final int ANCHOR_TOPLEFT = 20;
	public static final int ANCHOR_TOPCENTER = 17;
	public static final int ANCHOR_TOPRIGHT = 24;

	public static final int ANCHOR_CENTERLEFT = 6;
	public static final int ANCHOR_CENTERCENTER = 3;
	public static final int ANCHOR_CENTERRIGHT = 10;

	public static final int ANCHOR_BOTTOMLEFT = 36;
	public static final int ANCHOR_BOTTOMCENTER = 33;
	public static final int ANCHOR_BOTTOMRIGHT = 40;

	/**
	 * When passed to setSize as a width or height, this is replaced by the full canvas dimension.
	 */
	protected static final int FILL_SCREEN = Integer.MAX_VALUE;
	/**
	 * Only the two-argument moveToPoint resolves these sentinels; setPos and move take them as
	 * plain numbers.
	 */
	public static final int SCREEN_CENTER = -1000000;
	public static final int SCREEN_END = -1000001;

	public static final int ANIM_STATE_OFF = 0;
	public static final int ANIM_STATE_ONFOCUSED = 1;
	public static final int ANIM_STATE_ON = 2;
	public static final int ANIM_STATE_WAITING_FOR_SET = -1;
	public Rectangle rect = new Rectangle(0, 0, 0, 0);
	private boolean focusable = true;
	protected boolean focused = false;
	protected boolean needRepaint = true;
	protected boolean isVisible = true;
	protected int anchor = 0;
	protected UIComponent parent = null;
	protected int animateState = 0;
	protected ICanvas canvasSettings;
	protected boolean autoExpanding;
	protected int minWidth;
	protected int minHeight;
	protected int maxWidth;
	protected int maxHeight;
	protected int paddingWidth;
	protected int paddingHeight;

	/**
	 * Per-step X and Y jumps built by the stepped moveToPoint; null when no run is active, as
	 * isOnRunToPoint reports.
	 */
	private int[][] vRun;
	
	protected int onRunSteps;
	protected Hashtable<Integer, Action> eventActions;
	private static final int VRUN_X = 0;
	private static final int VRUN_Y = 1;
	
	public UIComponent(ICanvas canvasSettings) {
		this.canvasSettings = canvasSettings;
	}
	
	/**
	 * Draws nothing itself; when the component is visible and marked, it only clears needRepaint.
	 */
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect, Paint paint) {
		if ((!this.isVisible) || (!this.needRepaint)) {
			return;
		}
		this.needRepaint = false;
	}
  
	public void onProcess(long now) {
		// Runs only while canAnimate holds: it fires the on-process action, then applies one vRun
		// step per call. After the last step it clears vRun and turns animation off, so later
		// calls stop.
		if (canAnimate()) {
			eventHandling(Action.ACTION_EVENT_ON_PROCESS, false, this);
			if (isOnRunToPoint()) {
				move(vRun[onRunSteps][VRUN_X], vRun[onRunSteps][VRUN_Y]);
				onRunSteps++;
				if (onRunSteps >= vRun.length) {
					onRunSteps = vRun.length - 1;
					vRun = null;
					setAnimateState(ANIM_STATE_OFF);
				}
			}
		}
	}
	
	/**
	 * Creates the map on first use; a later action for the same key replaces the earlier one.
	 */
	public void setEventAction(Integer itemKey, Action value) {
		if (eventActions == null) {
			eventActions = new Hashtable<Integer, Action>();
		}
		Action param = eventActions.get(itemKey);
		if (param != null) {
			eventActions.remove(itemKey);
		}
		eventActions.put(itemKey, value);
	}

  public void setPos(int i_x, int i_y) {
	  rect.left = i_x;
	  rect.top = i_y;
  }

	public void setSize(int i_width, int i_height) {
		this.rect.width = i_width == FILL_SCREEN ? this.canvasSettings.getFullCanvasWidth() : i_width;
		this.rect.height = i_height == FILL_SCREEN ? this.canvasSettings.getFullCanvasHeight() : i_height;
	}

  public void setAutoExpanding(boolean autoExpanding) {
	  this.autoExpanding = autoExpanding;
  }
  
  public void setMinDim(int minWidth, int minHeight) {
	  this.minWidth = minWidth;
	  this.minHeight = minHeight;
  }

  public void setMaxDim(int maxWidth, int maxHeight) {
	  this.maxWidth = maxWidth;
	  this.maxHeight = maxHeight;
  }
  
  public void setPadding(int paddingWidth, int paddingHeight) {
	  this.paddingWidth = paddingWidth;
	  this.paddingHeight = paddingHeight;
  }

  /**
   * With intersectRect, clips to its overlap with rect and returns that overlap; otherwise clips
   * to rect and returns rect itself, so changing the result changes this component.
   */
  public Rectangle setComponentClip(Canvas g, Rectangle intersectRect, Rectangle returnRect) {
	  Rectangle ret;
	  if (intersectRect != null) {
		  ret = this.rect.intersectRect(intersectRect, returnRect);
		  g.clipRect(ret.left, ret.top, ret.getRight(), ret.getBottom(), Region.Op.REPLACE);      
	  }
	  else 
	  {
		  setComponentClip(g);
		  ret = this.rect;
	  }
	  return ret;
  }
  
  public void setComponentClip(Canvas g) {
	  g.clipRect(rect.left, rect.top, rect.getRight(), rect.getBottom(), Region.Op.REPLACE);
  }
  
  /**
   * Replaces any component clip with one covering the full canvas.
   */
  public void resetClip(Canvas g) {
	  g.clipRect(0, 0, canvasSettings.getFullCanvasWidth(), canvasSettings.getFullCanvasHeight(), Region.Op.REPLACE);
  }

	public void moveToPoint(int i_xPoint, int i_yPoint, int numOfSteps) {
		// A step count of zero or less leaves the component and any current run unchanged.
		if (numOfSteps <= 0) {
			return;
		}
		
		// every step holds an X jump and a Y jump
		vRun = new int[numOfSteps][2];
		
		// The X distance is split into equal truncated jumps, and the remainder is added one unit
		// at a time to the first steps. For example, left 0 to 10 in 4 steps gives base 2 and
		// remainder 2, so the jumps are 3, 3, 2, 2; to -10 they are -3, -3, -2, -2.
		int baseJump = (i_xPoint - rect.left) / numOfSteps;
		int modJump = Math.abs((i_xPoint - rect.left) % numOfSteps);
		for (int i = 0; i < vRun.length; i++) {
			vRun[i][VRUN_X] = baseJump;
			if (modJump > 0) {
				vRun[i][VRUN_X] += baseJump > 0 ? 1 : -1;
				modJump--;
			}
		}
		
		// The Y distance is split the same way, apart from X.
		baseJump = (i_yPoint - rect.top) / numOfSteps;
		modJump = Math.abs((i_yPoint - rect.top) % numOfSteps);
		for (int i = 0; i < vRun.length; i++) {
			vRun[i][VRUN_Y] = baseJump;
			if (modJump > 0) {
				vRun[i][VRUN_Y] += baseJump > 0 ? 1 : -1;
				modJump--;
			}
		}
		
		onRunSteps = 0;
		// ANIM_STATE_ON lets canAnimate pass, so onProcess starts applying the steps.
		setAnimateState(ANIM_STATE_ON);
	}
	
	public boolean isOnRunToPoint() {
		return vRun != null;
	}

	public void moveToPoint(int i_xPoint, int i_yPoint) {
		// If the component is already at this exact point, it returns without marking a repaint.
		if ((this.rect.left == i_xPoint) && (this.rect.top == i_yPoint))
			return;
		// Sentinels resolve against the full canvas: with width 100 on a 480 wide canvas,
		// SCREEN_CENTER gives left 190 and SCREEN_END gives 380. Other values are used as given.
		switch (i_xPoint) {
		case SCREEN_CENTER:
			this.rect.left = ((this.canvasSettings.getFullCanvasWidth() - this.rect.width) / 2);
			break;
		case SCREEN_END:
			this.rect.left = (this.canvasSettings.getFullCanvasWidth() - this.rect.width);
			break;
		default:
			this.rect.left = i_xPoint;
		}

		switch (i_yPoint) {
		case SCREEN_CENTER:
			this.rect.top = ((this.canvasSettings.getFullCanvasHeight() - this.rect.height) / 2);
			break;
		case SCREEN_END:
			this.rect.top = (this.canvasSettings.getFullCanvasHeight() - this.rect.height);
			break;
		default:
			this.rect.top = i_yPoint;
		}

		setRepaint();
	}
  
	public void move(int i_xMove, int i_yMove) {
		rect.left += i_xMove;
		rect.top += i_yMove;
		setRepaint();
	}
  
	/**
	 * Shifts by the given offset, then fires the on-create action if one is set.
	 */
	public void executeSetPositioningAndInit(int i_xMove,
			int i_yMove) {
		this.move(i_xMove, i_yMove);
		this.eventHandling(Action.ACTION_EVENT_ON_CREATE, false, this);
	}
  
	public boolean isFocusable() {
		return this.focusable;
	}
  
	public void setFocusable(boolean i_focusable) {
		this.focusable = i_focusable;
	}
  
	public boolean isFocused() { 
		return this.focused;
	}
  
	public void setFocused(boolean i_onFocused) {
		this.focused = i_onFocused;
		// The focus event fires only on gaining focus; losing it only repaints.
		if(this.focused)
			this.eventHandling(Action.ACTION_EVENT_ON_FOCUSED, false, this);
		setRepaint();
	}

	public boolean isVisible() {
		return this.isVisible;
	}
  
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
  
	protected void setRepaint() {
		this.needRepaint = true;
	}
  
	public Rectangle getComponentRect() {
		return this.rect;
	}
  
	/**
	 * A null rectangle is ignored; otherwise the position and size go through setPos and setSize,
	 * so FILL_SCREEN sizes are resolved too.
	 */
	public void setComponentRect(Rectangle componentRect) {
		if (componentRect != null)
		{
			this.setPos(componentRect.left, componentRect.top);
			this.setSize(componentRect.width, componentRect.height);
		}
	}
  
	protected Rectangle getComponentSelectorRect() {
		return this.rect;
	}
  
	public void setAnchor(int i_anchor) {
		this.anchor = i_anchor;
	}
  
	public void hideUIDisplayed() {
	}
  
	public void showUIDisplayed() {
	}
  
	public void onDispose() {
	}
  
	public int getAnimateState() {
		return this.animateState;
	} 
  
	public void setAnimateState(int i_animateState) {
		this.animateState = i_animateState;
	}
	
	/**
	 * ANIM_STATE_ONFOCUSED animates only while focused; the off and waiting states never animate.
	 */
	public boolean canAnimate() {
		return ((animateState == ANIM_STATE_ON) || (animateState == ANIM_STATE_ONFOCUSED && isFocused()));
	}
	
	protected boolean eventHandling(int eventId, boolean isKeyPressed) {
		return eventHandling(eventId, isKeyPressed, null);
	}
	
	protected boolean eventHandling(int eventId, boolean isKeyPressed, UIComponent starter) {
		boolean eventConsumed = false;
		if (eventActions != null) {
			Integer key = -1;
			// The first matching key wins; Hashtable order is unspecified, so with both eventId
			// and ACTION_EVENT_ANYKEY set, which action runs is not fixed.
			for (Enumeration<Integer> e = eventActions.keys(); e.hasMoreElements();) {
				key = e.nextElement();
				// ANYKEY matches only when isKeyPressed is true; the result is true only when an
				// action was found and run.
				if (key == eventId || (key == Action.ACTION_EVENT_ANYKEY && isKeyPressed)) {
					eventConsumed = true;
					break;
				}
			}

			if (eventConsumed) {
			   	eventActions.get(key).activate();
			}
		}
		return eventConsumed;
	}
}
