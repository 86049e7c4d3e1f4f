/*
 * Binding variable ids: 0 stands for all properties, 1 for the item view model.
 */
package com.telrovan.mcscan;

public class BR {
  public static final int _all = 0;

  public static final int itemDetailViewModel = 1;
}
