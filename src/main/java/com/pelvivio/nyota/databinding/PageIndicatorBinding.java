/*
 * Declares the indicator row and the bindable page number shared with the guide's text body. A
 * subclass turns the page into filled or empty cells.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PageIndicatorBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayoutCompat pageIndicator;

  /**
   * Null is allowed and fills no cell.
   */
  @Bindable
  public Integer mPage;

  public PageIndicatorBinding(DataBindingComponent _bindingComponent, View _root,
      LinearLayoutCompat pageIndicator) {
    super((Object) _bindingComponent, _root, 0);
    this.pageIndicator = pageIndicator;
  }

  public abstract void setPage(@Nullable Integer page);
}
