/*
 * Holds the six view references of a searchable list settings page. The constructor fills them
 * once, and they are public final afterwards. A subclass does the lookup and the casting, then
 * passes each view here in this order.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FilteredListSettingsPageBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyStateBody;

  @NonNull
  public final ConstraintLayout emptyStateConstraintView;

  @NonNull
  public final TextView emptyStateTitle;

  @NonNull
  public final RecyclerView filterableRecyclerView;

  /**
   * The root-level ConstraintLayout; the subclass takes it from slot 0 and clears its tag.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final SearchView settingsSearchBar;

  public FilteredListSettingsPageBinding(DataBindingComponent _bindingComponent, View _root,
      TextView emptyStateBody, ConstraintLayout emptyStateConstraintView, TextView emptyStateTitle,
      RecyclerView filterableRecyclerView, ConstraintLayout layout, SearchView settingsSearchBar) {
    // The 0 tells ViewDataBinding that there are no observable local fields to watch.
    super((Object) _bindingComponent, _root, 0);
    this.emptyStateBody = emptyStateBody;
    this.emptyStateConstraintView = emptyStateConstraintView;
    this.emptyStateTitle = emptyStateTitle;
    this.filterableRecyclerView = filterableRecyclerView;
    this.layout = layout;
    this.settingsSearchBar = settingsSearchBar;
  }
}
