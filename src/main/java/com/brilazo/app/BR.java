package com.brilazo.app;

/**
 * Data binding ids of the app's bindable properties. The numbers match InnerBrLookup in both
 * DataBinderMapperImpl classes (this package's and com.pelvivio.nyota's); 0 stands for every
 * property.
 */
public class BR {
  public static final int _all = 0;

  public static final int page = 1;

  public static final int settingName = 2;

  public static final int showBadge = 3;

  public static final int showDivider = 4;

  public static final int viewModel = 5;
}
