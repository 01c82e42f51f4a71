package com.nortezo.infra.ui.layouts;

import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.geom.Rectangle;

public abstract interface ILayoutable {

  public abstract UIComponent[] getChildren();

  public abstract Rectangle getAndCalcChildrenArea();
  
  public abstract Rectangle getComponentRect();
  
  /**
   * Shifts every child by the offsets. The layout calls this to scroll.
   */
  public abstract void moveChildren(int xOff, int yOff);

}
