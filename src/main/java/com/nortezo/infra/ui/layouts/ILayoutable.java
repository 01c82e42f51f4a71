/*
 * Lets a layout read a container's children and areas, and shift every child by an offset to
 * scroll.
 */
package com.nortezo.infra.ui.layouts;

import com.nortezo.infra.ui.components.UIComponent;
import com.nortezo.infra.ui.geom.Rectangle;

public interface ILayoutable {

  public UIComponent[] getChildren();

  public Rectangle getAndCalcChildrenArea();
  
  public Rectangle getComponentRect();
  
  public void moveChildren(int xOff, int yOff);

}
