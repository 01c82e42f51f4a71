package com.nortezo.infra.ui.components;

/**
 * Screen geometry source; the Full sizes back FILL_SCREEN and screen-center placement.
 */
public abstract interface ICanvas {
  public abstract int getCanvasWidth();

  public abstract int getCanvasHeight();

  public abstract int getCanvasXoffset();

  public abstract int getCanvasYoffset();

  public abstract int getFullCanvasWidth();

  public abstract int getFullCanvasHeight();
}
