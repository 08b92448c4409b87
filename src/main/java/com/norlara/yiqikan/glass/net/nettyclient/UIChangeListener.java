/*
 * Callback that hands untyped data to an implementer so it can update the screen.
 */
package com.norlara.yiqikan.glass.net.nettyclient;

public abstract interface UIChangeListener {
  public abstract void changeUi(Object data);
}
