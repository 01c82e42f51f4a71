/*
 * Reports the canvas size and offsets; UIComponent uses the full size for clipping and placement.
 */
package com.nortezo.infra.ui.components;

public interface ICanvas {
  public int getCanvasWidth();

  public int getCanvasHeight();

  public int getCanvasXoffset();

  public int getCanvasYoffset();

  public int getFullCanvasWidth();

  public int getFullCanvasHeight();
}
