package com.nortezo.infra.ui.components;

/**
 * Receives a key press as an int and hands a boolean back to the caller.
 */
public abstract interface IKeyControllable {
  public abstract boolean keyPressed(int paramInt);
}
