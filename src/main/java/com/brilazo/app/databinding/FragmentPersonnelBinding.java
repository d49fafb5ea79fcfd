/*
 * Holds the personnel screen's two list views as typed fields. It offers static factories that
 * inflate fragment_personnel or bind an already inflated view through the data-binding runtime.
 * The non-deprecated overloads fill in DataBindingUtil.getDefaultComponent() and forward to the
 * deprecated ones that take a component.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.brilazo.app.shared.AgencyReorderableListView;

public abstract class FragmentPersonnelBinding extends ViewDataBinding {
  @NonNull
  public final AgencyReorderableListView agencyListPersonnel;

  @NonNull
  public final ExpandableListView personnelListView;

  /**
   * Both views are assigned once, from the view tree the subclass has mapped.
   */
  public FragmentPersonnelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AgencyReorderableListView agencyListPersonnel, ExpandableListView personnelListView) {
    // The local field count is the number of observable fields the runtime tracks; the subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.agencyListPersonnel = agencyListPersonnel;
    this.personnelListView = personnelListView;
  }

  @NonNull
  public static FragmentPersonnelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPersonnelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and no attach, so the caller must place getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonnelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot false only lends layout parameters to the new tree.
    return ViewDataBinding.<FragmentPersonnelBinding>inflateInternal(inflater, R.layout.fragment_personnel, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentPersonnelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPersonnelBinding>inflateInternal(inflater, R.layout.fragment_personnel, null, false, component);
  }

  public static FragmentPersonnelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPersonnelBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the runtime's base binding to this type.
    return (FragmentPersonnelBinding)bind(component, view, R.layout.fragment_personnel);
  }
}
