/*
 * Takes a key code from its caller and answers with a boolean.
 */
package com.nortezo.infra.ui.components;

public interface IKeyControllable {
  public boolean keyPressed(int key);
}
