/*
 * Callback that passes untyped data plus an integer type code to an implementer.
 */
package com.norlara.yiqikan.glass.net.nettyclient;

public abstract interface onDataChangeListener {
  public abstract void changeData(Object data, int type);
}
