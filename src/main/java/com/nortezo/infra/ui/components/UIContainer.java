/*
 * Groups child components in an array and drives them as one unit. Positioning, moves, drawing,
 * per-tick processing, disposal and touch are passed down to each child, while focus and key
 * navigation go to a UILayout. executeSetPositioningAndInit places the container, makes itself
 * each child's parent, offsets each child by the children area's top-left corner, and then lets
 * the layout compute positions. Later position changes on the container are turned into deltas and
 * replayed on the children, so they keep their place inside it. The container's animate state is
 * worked out lazily from its children's states.
 */
package com.nortezo.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.nortezo.infra.ui.geom.Rectangle;
import com.nortezo.infra.ui.layouts.ILayoutable;
import com.nortezo.infra.ui.layouts.UILayout;

public class UIContainer extends UIComponent implements IKeyControllable,
		ILayoutable, View.OnTouchListener {
	/**
	 * Starts as an empty array and setChildren refuses null or empty input. addChild and
	 * removeChild replace the whole array rather than editing it in place.
	 */
	protected UIComponent[] children;
	protected UILayout layout;
	/**
	 * Cleared by getAndCalcChildrenArea, which here just returns the component rect.
	 */
	protected boolean calcChildrenArea = true;
	protected int effectOnComponentID = -1;

	public UIContainer(ICanvas canvasSettings, boolean i_isScrollable,
			UILayout i_layout, int i_width, int i_height) {
		super(canvasSettings);
		setFocusable(true);
		// setSize only recalculates positioning when a layout is present, and the layout is
		// assigned on the next line.
		setSize(i_width, i_height);
		// A null layout is replaced by a default UILayout, so the layout calls elsewhere in this
		// class have an object to call.
		setLayout(i_layout);
		children = new UIComponent[0];
	}

	public UIContainer(ICanvas canvasSettings) {
		// Both sides default to FILL_SCREEN, and passing a null layout selects the default layout
		// from setLayout.
		this(canvasSettings, true, null, FILL_SCREEN, FILL_SCREEN);
	}

	@Override
	public void executeSetPositioningAndInit(int i_xMove, int i_yMove) {
		// Calls the parent class move directly, which skips this class's override that would also
		// shift the children by the same delta. The children get their offset in the loop below
		// instead.
		super.move(i_xMove, i_yMove);
		// Set Children
		Rectangle t_childrenArea = getAndCalcChildrenArea();
		for (int i = 0; i < children.length; i++) {
			UIComponent child = children[i];
			child.parent = this;
			// calc position relative to this.x1 and this.y1 - then take to the
			// correct x,y
			child.executeSetPositioningAndInit(t_childrenArea.left,
					t_childrenArea.top);
		}

		// forces the animate state to be recalculated from the children
		setAnimateState(ANIM_STATE_WAITING_FOR_SET);
		// Layout positioning runs last, after every child has been offset into the children area.
		layout.calcPositioning();
	}

	public void setChildren(UIComponent[] i_children) {
		// Null or empty input is ignored and the current children stay, so removeChild assigns the
		// field itself to clear the last child.
		if (i_children == null || i_children.length == 0) {
			return;
		}
		children = i_children;
	}

	/**
	 * Anchor type - one or more ANCHOR_TYPE's constants like: left, top, right
	 * bottom, middle ..
	 */
	@Override
	public void setAnchor(int i_anchor) {
		// Stores the anchor, then shifts the children as a block so the layout's rect sits at that
		// anchor inside this rect. Example: a rect 200 wide with a layout 120 wide gives an x
		// offset of 40 for HCENTER and 80 for RIGHT.
		super.setAnchor(i_anchor);

		int t_childrenXOffset = 0;
		int t_childrenYOffset = 0;

		Rectangle layoutRect = layout.getLayoutRect();

		// horizontal
		if ((anchor & HCENTER) == HCENTER) {
			t_childrenXOffset = (rect.width - layoutRect.width) / 2; // Middle
		} else if ((anchor & RIGHT) == RIGHT) {
			t_childrenXOffset = rect.width - layoutRect.width; // Right
		} // else left
		//
		// vertical
		if ((anchor & VCENTER) == VCENTER) {
			t_childrenYOffset = (rect.height - layoutRect.height) / 2; // Middle
		} else if ((anchor & BOTTOM) == BOTTOM) {
			t_childrenYOffset = rect.height - layoutRect.height; // Bottom
		} // else top

		// For a left and top anchor both offsets are 0, and moveChildren returns without
		// requesting a repaint.
		moveChildren(t_childrenXOffset, t_childrenYOffset);
	}

	@Override
	public void setSize(int i_width, int i_height) {
		super.setSize(i_width, i_height);
		// Skipped while no layout is set.
		if (layout != null) {
			layout.calcPositioning();
		}
	}

	@Override
	public UIComponent[] getChildren() {
		return children;
	}

	public void addChild(UIComponent i_child) {
		if (i_child == null) {
			return;
		}
		// Copies into an array one slot longer and appends, so the order children are added is the
		// order they are drawn, processed and hit-tested. The same child can be added more than
		// once.
		UIComponent[] t_children = new UIComponent[children.length + 1];
		System.arraycopy(children, 0, t_children, 0, children.length);
		t_children[t_children.length - 1] = i_child;
		setChildren(t_children);
	}

	public void removeChild(UIComponent i_child) {
		if (i_child == null) {
			return;
		}

		// Compares by reference and removes only the first match, and later children shift down
		// one index. Example: removing b from [a,b,c] copies a, then copies c into slot 1.
		for (int i = 0; i < children.length; i++) {
			UIComponent child = children[i];
			if (child == i_child) {
				UIComponent[] t_children = new UIComponent[children.length - 1];
				System.arraycopy(children, 0, t_children, 0, i);
				System.arraycopy(children, i + 1, t_children, i, children.length
						- i - 1);
				if (t_children.length == 0) {
					// setChildren ignores empty arrays
					children = t_children;
				} else {
					setChildren(t_children);
				}
				return;
			}
		}
	}

	public int getChildIndex(UIComponent i_child) {
		// Compares by reference and returns -1 for null or for a component that is not a child.
		int retVal = -1;
		if (i_child == null) {
			return retVal;
		}

		for (int i = 0; i < children.length; i++) {
			UIComponent child = children[i];
			if (child == i_child) {
				retVal = i;
				break;
			}
		}
		return retVal;
	}

	@Override
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect,
			Paint paint) {
		if (!isVisible) {
			return;
		}

		// Children are drawn inside the clip rect returned here, in array order, so later children
		// paint over earlier ones. The focus selector is painted last, on top of them.
		Rectangle rect = setComponentClip(g, intersectRect, returnRect);
		// Draw children
		for (int i = 0; i < children.length; i++) {
			children[i].onDraw(g, rect, returnRect, paint);
		}
		if (this.isFocused()) {
			paintSelector(g);
		}
	}

	/**
	 * Hook for subclasses that draws nothing here.
	 */
	public void paintSelector(Canvas g) {
	}

	/**
	 * Set Position to the component This method change the absolute position
	 * (not object relative)
	 * 
	 * @param i_x1
	 *            - x top-left
	 * @param i_y1
	 *            - y top-left
	 */
	@Override
	public void setPos(int i_x1, int i_y1) {

		// Each child is placed at this container's new left and top plus the child's own current
		// left and top.
		super.setPos(i_x1, i_y1);
		for (int i = 0; i < children.length; i++) {
			UIComponent child = children[i];
			child.setPos(rect.left + child.getComponentRect().left, rect.top
					+ child.getComponentRect().top);
		}
	}

	/**
	 * Move object to given point
	 * 
	 * @param i_xStart
	 *            - start point x
	 * @param i_yStart
	 *            - start point y
	 */
	@Override
	public void moveToPoint(int i_xStart, int i_yStart) {
		// Records the old corner so that the move made by the parent class can be replayed on the
		// children as a delta. Example: going from (10,20) to (30,20) shifts every child by
		// (20,0).
		int x = rect.left;
		int y = rect.top;
		super.moveToPoint(i_xStart, i_yStart);
		int xMoveDelta = rect.left - x;
		int yMoveDelta = rect.top - y;
		moveChildren(xMoveDelta, yMoveDelta);
	}

	/**
	 * Move the UIComponent from the current position by delta
	 * 
	 * @param i_xMove
	 *            move by X
	 * @param i_yMove
	 *            move by Y
	 */
	@Override
	public void move(int i_xMove, int i_yMove) {
		super.move(i_xMove, i_yMove);
		moveChildren(i_xMove, i_yMove);
	}

	@Override
	public void moveChildren(int i_xMove, int i_yMove) {
		// A zero delta returns early and requests no repaint.
		if (i_xMove == 0 && i_yMove == 0) {
			return;
		}
		setRepaint();
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				children[i].move(i_xMove, i_yMove);
			}
		}
	}

	/**
	 * Updates this component's focus flag and the layout's focus state together.
	 */
	public void setOnFocused(boolean i_onFocused) {
		super.setFocused(i_onFocused);
		layout.setOnFocused(i_onFocused);
	}

	public void setLayout(UILayout i_layLayout) {
		if (i_layLayout == null) {
			layout = new UILayout(this, false);
		} else {
			layout = i_layLayout;
		}
	}

	/**
	 * Declared final, so subclasses cannot change how focus moves, and the layout does the work.
	 */
	public final void moveFocus(UIComponent current, UIComponent next) {
		layout.moveFocus(current, next);
	}

	public UIComponent getFocusedUIComponent() {
		// With no children there is nothing to focus, so the layout is not asked.
		if (children == null || children.length == 0) {
			return null;
		}
		return layout.getFocusedUIComponent();
	}

	@Override
	public boolean keyPressed(int key) {
		boolean keyConsumed = false;
		if (getChildren().length == 0) {
			return false;
		}
		// The component's own eventHandling gets the key first, and only keys it leaves unconsumed
		// go to the layout for focus navigation. A consumed key requests a repaint, and with no
		// children every key is refused.
		keyConsumed = eventHandling(key, true);
		if (!keyConsumed) {
			keyConsumed = layout.keyPressed(key);
		}
		if (keyConsumed) {
			setRepaint();
		}
		return keyConsumed;
	}

	public int getChildIDOnFocus() {
		return layout.getChildIDOnFocus();
	}

	/**
	 * Writes the focused child index at position current and recurses while that child is a
	 * container, building the index path from here down to the deepest focused component. Example:
	 * child 2 focused, and inside it child 0, gives [2,0,…] with unused slots left at 0. Returns
	 * the list unchanged when no valid child is focused.
	 */
	public int[] getChildrenFocusTreeList(int[] list, int current) {
		int childIDOnFocused = layout.getChildIDOnFocus();
		if (children.length <= 0 || childIDOnFocused < 0
				|| childIDOnFocused >= children.length) {
			return list;
		}
		if (list == null) {
			list = new int[children.length];
		} else if (list.length <= current) {
			// Grow the list
			int[] newList = new int[list.length * 2];
			System.arraycopy(list, 0, newList, 0, list.length);
			list = newList;
		}
		list[current] = childIDOnFocused;
		UIComponent focusedComp = children[childIDOnFocused];
		if (focusedComp instanceof UIContainer) {
			return ((UIContainer) focusedComp).getChildrenFocusTreeList(list,
					current + 1);
		}
		return list;
	}

	/**
	 * Replays a path saved by getChildrenFocusTreeList. It focuses the index at position current
	 * and descends only if that index is in range and the child is focusable. The list must have
	 * an entry at position current.
	 */
	public void setChildrenFocusTreeList(int[] list, int current) {
		int childIDOnFocused = list[current];
		setChildOnFocus(childIDOnFocused);
		if (childIDOnFocused >= 0 && childIDOnFocused < children.length
				&& children[childIDOnFocused].isFocusable()) {
			UIComponent focusedComp = children[childIDOnFocused];
			if (focusedComp instanceof UIContainer) {
				((UIContainer) focusedComp).setChildrenFocusTreeList(list,
						current + 1);
			}
		}
	}

	public void setChildOnFocus(UIComponent child) {
		layout.setChildOnFocus(child);
	}

	public boolean setChildOnFocus(int childID) {
		return layout.moveFocusToChildID(childID);
	}

	public int getPercentage() {
		throw new RuntimeException("Not supported yet.");
	}

	@Override
	public Rectangle getAndCalcChildrenArea() {
		// No need to calculate - default rect
		calcChildrenArea = false;
		// The children area is the component rect itself, so children are offset by its left and
		// top.
		return rect;
	}

	public Rectangle getLayoutRect() {
		return layout.getLayoutRect();
	}

	protected void processAnimateState() {
		// The container's state is the highest state among its children. ANIM_STATE_WAITING_FOR_SET
		// marks it stale and getAnimateState recomputes it lazily.
		setAnimateState(ANIM_STATE_OFF);
		for (int i = 0; i < children.length; i++) {
			if ((children[i] != null)
					&& (getAnimateState() < children[i].getAnimateState())) {
				setAnimateState(children[i].getAnimateState());
			}
		}
	}

	@Override
	public int getAnimateState() {
		if (animateState == ANIM_STATE_WAITING_FOR_SET) {
			processAnimateState();
		}
		return super.getAnimateState();
	}

	@Override
	public void onProcess(long now) {
		// ANIM_STATE_ONFOCUSED processes only the first focused child that is itself in that state.
		// ANIM_STATE_ON processes every child, and any other state processes none.
		int animState = getAnimateState();
		for (int i = 0; i < children.length; i++) {
			UIComponent component = children[i];
			if (animState == ANIM_STATE_ONFOCUSED) {
				if (component.isFocused()
						&& component.getAnimateState() == ANIM_STATE_ONFOCUSED) {
					component.onProcess(now);
					break;
				}
			} else if (animState == ANIM_STATE_ON) {
				component.onProcess(now);
			}
		}
		// The container's own processing runs after its children's.
		super.onProcess(now);
	}

	@Override
	public void onDispose() {
		super.onDispose();
		// Children are disposed after the container itself.
		for (int i = 0; i < children.length; i++) {
			children[i].onDispose();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean touched = false;
		int px = (int) event.getX();
		int py = (int) event.getY();

		// Children are tried in array order, and the first listener returning true stops the
		// search. A child that returns false lets later overlapping children try. Event
		// coordinates are truncated to int and tested against each child's rect.
		for (int i = 0; i < children.length && !touched; i++) {
			UIComponent child = children[i];
			if (child instanceof View.OnTouchListener
					&& child.rect.contains(px, py)) {
				touched = ((View.OnTouchListener) child).onTouch(v, event);
			}
		}
		return touched;
	}
}
