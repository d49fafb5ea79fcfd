/*
 * Exposes the responders screen's empty-state text, list and sort button as typed fields. Static
 * factories inflate fragment_responders or bind an existing view of it. Convenience overloads
 * supply the default binding component and delegate to the deprecated component-taking forms,
 * which call the data-binding runtime with the layout id.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentRespondersBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyRespondersView;

  @NonNull
  public final ListView respondersView;

  @NonNull
  public final Button sortButton;

  /**
   * The views are stored once here; the subclass passes them from the mapped view tree along with
   * a local field count.
   */
  public FragmentRespondersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyRespondersView, ListView respondersView, Button sortButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyRespondersView = emptyRespondersView;
    this.respondersView = respondersView;
    this.sortButton = sortButton;
  }

  @NonNull
  public static FragmentRespondersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentRespondersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the caller must add the returned root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRespondersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, a non-null root only provides layout parameters for the new tree.
    return ViewDataBinding.<FragmentRespondersBinding>inflateInternal(inflater, R.layout.fragment_responders, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentRespondersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRespondersBinding>inflateInternal(inflater, R.layout.fragment_responders, null, false, component);
  }

  public static FragmentRespondersBinding bind(@NonNull View view) {
    // For a view already inflated from fragment_responders; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRespondersBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime returns the base binding type, and the cast narrows it.
    return (FragmentRespondersBinding)bind(component, view, R.layout.fragment_responders);
  }
}
