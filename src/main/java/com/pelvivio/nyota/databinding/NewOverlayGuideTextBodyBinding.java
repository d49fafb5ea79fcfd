/*
 * Declares the five page TextViews and the bindable page number for the guide's text body. A
 * subclass stores the page and sets each view's visibility from it.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class NewOverlayGuideTextBodyBinding extends ViewDataBinding {
  @NonNull
  public final TextView page1;

  @NonNull
  public final TextView page2;

  @NonNull
  public final TextView page3;

  @NonNull
  public final TextView page4;

  @NonNull
  public final TextView page5;

  /**
   * Boxed so that it can be null; a null page shows none of the five views.
   */
  @Bindable
  public Integer mPage;

  public NewOverlayGuideTextBodyBinding(DataBindingComponent _bindingComponent, View _root,
      TextView page1, TextView page2, TextView page3, TextView page4,
      TextView page5) {
    super((Object) _bindingComponent, _root, 0);
    this.page1 = page1;
    this.page2 = page2;
    this.page3 = page3;
    this.page4 = page4;
    this.page5 = page5;
  }

  /**
   * Implementations store the value and schedule a rebind.
   */
  public abstract void setPage(@Nullable Integer page);
}
