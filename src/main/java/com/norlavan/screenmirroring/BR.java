package com.norlavan.screenmirroring;

/**
 * Ids of the bindable variables and properties, as data binding generates them. The binding
 * classes in databinding/ and MainActivityViewModel use these values.
 */
public class BR {
  public static final int _all = 0;

  public static final int connectedClientsText = 1;

  public static final int pinText = 2;

  public static final int pinTitleColor = 3;

  public static final int pinTitleText = 4;

  public static final int pinVisibility = 5;

  public static final int resizeText = 6;

  public static final int resizeTextColor = 7;

  public static final int serverAddressColor = 8;

  public static final int serverAddressText = 9;

  public static final int streaming = 10;

  public static final int viewModel = 12;

  public static final int vm = 13;

  public static final int webmirror = 14;
}
