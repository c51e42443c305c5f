/*
 * Common base for list entries, holding an id and a selection flag.
 */
package com.huawei.osc.library.logic.model;

public abstract class Module {

  public int id;
  public boolean isChecked;

}
