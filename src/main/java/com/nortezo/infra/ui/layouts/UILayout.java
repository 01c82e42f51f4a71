/*
 * Tracks which child of an ILayoutable container has keyboard focus and scrolls the children so
 * that the focused one stays inside the container's children area. Focus is kept as a row equal to
 * the child's array index, with the column set to 0; NO_FOCUS in both means no child has been
 * chosen yet. calcPositioning measures the children's bounding box and picks the first usable
 * child. keyPressed offers a key to the focused child first, then to layoutKeyPressed, which
 * subclasses can override to move focus, and then rescrolls.
 */
package com.nortezo.infra.ui.layouts;

import com.nortezo.infra.ui.components.IKeyControllable;
import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.components.UIContainer;
import com.nortezo.infra.ui.geom.Rectangle;

public class UILayout {
  /**
   * Sentinel for collInFocus and rowInFocus meaning no child has been selected.
   */
  public static final int NO_FOCUS = Integer.MIN_VALUE;
  protected int collInFocus = NO_FOCUS;
  protected int rowInFocus = NO_FOCUS;
  protected ILayoutable container = null;
  protected boolean scroll_H;
  protected boolean isCyclic;
  /**
   * Bounding box of all children, recomputed by calcPositioning and returned by getLayoutRect.
   */
  protected Rectangle layoutRect;

  public UILayout(ILayoutable i_container, boolean i_isCyclic) {
    this.container = i_container;
    this.isCyclic = i_isCyclic;
    this.layoutRect = new Rectangle(0, 0, 0, 0);
  }

  public void calcPositioning() {
    if (this.container.getChildren().length != 0) {
      calcSetChildrenPosDim();

      // An initial focus is chosen only once; later calls keep the current row.
      if ((this.collInFocus == NO_FOCUS) && (this.rowInFocus == NO_FOCUS)) {
        int ID = 0;
        UIComponent[] children = this.container.getChildren();
        // Skip children that cannot take focus or are empty containers
        for (; 
          (ID < children.length) && (
          (!children[ID].isFocusable()) || ((children[ID] instanceof UIContainer) && (((UIContainer) children[ID]).getChildren().length == 0)));
          ID++);
        // When no child qualifies, row 0 is stored without scrolling; in both branches only the
        // indexes are set and setFocused is not called.
        if (ID == children.length) {
          ID = 0;
          setCollRowByChildID(ID);
        } else {
          setCollRowByChildID(ID);
          scroll();
        }
      }
    }
  }

  public boolean moveFocus(UIComponent current, UIComponent next) {
    if (current != next) {
      current.setFocused(false);
      next.setFocused(true);
    }

    return current != next;
  }

  /**
   * A focus must already be set, because the current row is used directly as an index into the
   * children.
   */
  public boolean moveFocusToChildID(int next) {
    int current = getChildIDOnFocus();
    UIComponent[] children = this.container.getChildren();
    if ((current != next) && (next < children.length) && (children[next].isFocusable())) {
      children[current].setFocused(false);
      setChildOnFocus(next);
      return true;
    }

    return false;
  }

  public void setOnFocused(boolean i_onFocused)
  {
    int child_id;
    if (this.container.getChildren().length > 0) {
      child_id = getChildIDOnFocus();
      this.container.getChildren()[child_id].setFocused(i_onFocused);
    }
  }

  /**
   * Doesn't clear the previously focused child; moveFocusToChildID does that before calling here.
   */
  public void setChildOnFocus(int childID)
  {
    this.container.getChildren()[childID].setFocused(true);
    setCollRowByChildID(childID);
    scroll();
  }

  /**
   * Only the first child that is the same reference matches, and only when moveFocusToChildID
   * accepts the move.
   */
  public void setChildOnFocus(UIComponent i_child) {
    UIComponent[] children = this.container.getChildren();
    int len = children.length;
    for (int i = 0; i < len; i++) {
      // Only the first identical reference matches, and a component that is not a child is
      // ignored.
      if (children[i] == i_child) {
        moveFocusToChildID(i);
        break;
      }
    }
  }

  /**
   * The row doubles as the child's array index.
   */
  public int getChildIDOnFocus() {
    return this.rowInFocus;
  }

  protected void setCollRowByChildID(int childID) {
    this.rowInFocus = childID;
    this.collInFocus = 0;
  }

  public final UIComponent getFocusedUIComponent() {
    return getFocusedUIComponent(getChildIDOnFocus());
  }

  /**
   * Descends into nested containers, so the result is the innermost focused component.
   */
  public final UIComponent getFocusedUIComponent(int childID) {
    UIComponent focusedComp = this.container.getChildren()[childID];
    return (focusedComp instanceof UIContainer) ? ((UIContainer) focusedComp).getFocusedUIComponent() : focusedComp;
  }

  /**
   * Children (0,0,10,10) and (20,5,10,10) give x 0..30 and y 0..15, so layoutRect becomes
   * (0,0,30,15); null children are skipped.
   */
  private void calcSetChildrenPosDim() {
    if ((this.container.getChildren() == null) || (this.container.getChildren().length == 0)) {
      this.layoutRect = this.container.getAndCalcChildrenArea();
      return;
    }

    int child_x1 = Integer.MAX_VALUE; 
    int child_x2 = Integer.MIN_VALUE; 
    int child_y1 = Integer.MAX_VALUE; 
    int child_y2 = Integer.MIN_VALUE;

    UIComponent[] children = this.container.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] != null)
      {

        Rectangle compRect = children[i].getComponentRect();
        
        if (compRect.left < child_x1) {
          child_x1 = compRect.left;
        }
        if (compRect.getRight() > child_x2) {
          child_x2 = compRect.getRight();
        }
        if (compRect.top < child_y1) {
          child_y1 = compRect.top;
        }
        if (compRect.getBottom() > child_y2) {
          child_y2 = compRect.getBottom();
        }
      }
    }
    int width = child_x2 - child_x1;
    int height = child_y2 - child_y1;
    this.layoutRect = new Rectangle
    (child_x1, child_y1, width, height);
  }

  /**
   * Needs a valid focused row, since that row indexes the children directly.
   */
  public final boolean keyPressed(int key)
  {
    boolean keyConsumed = false;
    int origCollInFocus = this.collInFocus;
    int origrowInFocus = this.rowInFocus;
    int origPos = getChildIDOnFocus();
    UIComponent focusedComp = this.container.getChildren()[getChildIDOnFocus()];
    if ((focusedComp instanceof IKeyControllable) && 
      (focusedComp.isFocusable())) {
      keyConsumed = ((IKeyControllable) focusedComp).keyPressed(key);
    }
    
    if (!keyConsumed) {
      // May change the row; scroll then brings the new child into view before the focus check.
      layoutKeyPressed(key);
      scroll();
      if (origPos != getChildIDOnFocus()) {
        UIComponent[] children = this.container.getChildren();
        if (children[getChildIDOnFocus()].isFocusable()) {
          moveFocus(children[origPos], children[getChildIDOnFocus()]);
          keyConsumed = true;
        } else {
          // The new child can't take focus, so the key is sent again from there, which moves
          // further in the same direction past unfocusable children.
          keyConsumed = keyPressed(key);
          if (!keyConsumed) {
            // Nothing focusable was reached, so the original row and column are restored and the
            // scroll is undone.
            this.collInFocus = origCollInFocus;
            this.rowInFocus = origrowInFocus;
            scroll();
          } else {
            moveFocus(children[origPos], children[getChildIDOnFocus()]);
          }
        }
      }
    }
    return keyConsumed;
  }

  /**
   * By default the focus stays where it is; subclasses change the row here.
   */
  protected void layoutKeyPressed(int key) {
    int item = getChildIDOnFocus();
    
    setCollRowByChildID(item);
  }

  public Rectangle getLayoutRect() {
    return this.layoutRect;
  }

  /**
   * Both offsets are 0 when the focused child already lies inside the children area, so
   * moveChildren then gets (0,0).
   */
  protected void scroll() {
    int xmove = calcXScroll();
    int ymove = calcYScroll();
    this.container.moveChildren(xmove, ymove);
  }

  /**
   * With an area whose top is 0 and bottom is 100, a child spanning 90..120 gives 100-120 = -20,
   * moving the children up 20; a child starting at -15 gives +15. The top check runs first, so a
   * child taller than the area is aligned by its top.
   */
  protected int calcYScroll() {
    int retVal = 0;

    if ((this.rowInFocus == NO_FOCUS) || (getChildIDOnFocus() < 0)) {
      return retVal;
    }
    UIComponent focusedComponent = 
      this.container.getChildren()[getChildIDOnFocus()];

    if (focusedComponent.getComponentRect().top < this.container.getAndCalcChildrenArea().top) {
      retVal = this.container.getAndCalcChildrenArea().top - 
        focusedComponent.getComponentRect().top;
    }
    else if (focusedComponent.getComponentRect().getBottom() > this.container.getAndCalcChildrenArea().getBottom()) {
      retVal = this.container.getAndCalcChildrenArea().getBottom() - 
        focusedComponent.getComponentRect().getBottom();
    }

    return retVal;
  }

  /**
   * Same rule as calcYScroll on the horizontal axis: a left edge outside the area aligns the
   * child's left, otherwise an overhanging right edge aligns the child's right.
   */
  protected int calcXScroll() {
    int retVal = 0;

    if ((this.collInFocus == NO_FOCUS) || (getChildIDOnFocus() < 0)) {
      return retVal;
    }
    UIComponent focusedComponent = 
      this.container.getChildren()[getChildIDOnFocus()];

    if (focusedComponent.getComponentRect().left < this.container.getAndCalcChildrenArea().left) {
      retVal = this.container.getAndCalcChildrenArea().left - 
        focusedComponent.getComponentRect().left;
    }
    else if (focusedComponent.getComponentRect().getRight() > this.container.getAndCalcChildrenArea().getRight()) {
      retVal = this.container.getAndCalcChildrenArea().getRight() - 
        focusedComponent.getComponentRect().getRight();
    }

    return retVal;
  }
}
