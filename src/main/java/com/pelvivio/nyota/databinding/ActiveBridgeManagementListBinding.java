/*
 * Exposes the bridge list's RecyclerView and its root LinearLayoutCompat as final fields, each set
 * once by a subclass. The 0 passed to ViewDataBinding means no observable fields are tracked, so
 * only an explicit invalidation marks this binding dirty.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActiveBridgeManagementListBinding extends ViewDataBinding {
  public static final int initialized;

  static {
    initialized = 0;
  }

  @NonNull
  public final RecyclerView bridgeList;

  @NonNull
  public final LinearLayoutCompat layout;

  public ActiveBridgeManagementListBinding(DataBindingComponent _bindingComponent, View _root,
      RecyclerView bridgeList, LinearLayoutCompat layout) {
    super((Object) _bindingComponent, _root, 0);
    this.bridgeList = bridgeList;
    this.layout = layout;
  }
}
