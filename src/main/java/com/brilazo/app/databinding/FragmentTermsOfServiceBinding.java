/*
 * Gives the terms-of-service screen's text views, accept button and footer as typed fields, plus
 * static factories that inflate fragment_terms_of_service or bind an existing view of that layout.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent() to the
 * deprecated ones. Those end in inflateInternal or ViewDataBinding.bind with the layout id, and
 * the runtime returns the subclass that fills these fields.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentTermsOfServiceBinding extends ViewDataBinding {
  @NonNull
  public final TextView aboutApp;

  @NonNull
  public final Button acceptTosButton;

  @NonNull
  public final TextView active911LegalNotice;

  @NonNull
  public final RelativeLayout footer;

  /**
   * Each view is assigned once and cannot be replaced. The subclass supplies them along with a
   * local field count.
   */
  public FragmentTermsOfServiceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView aboutApp, Button acceptTosButton,
      TextView active911LegalNotice, RelativeLayout footer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutApp = aboutApp;
    this.acceptTosButton = acceptTosButton;
    this.active911LegalNotice = active911LegalNotice;
    this.footer = footer;
  }

  @NonNull
  public static FragmentTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller adds the root to its container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot false only sets the new tree's layout parameters.
    return ViewDataBinding.<FragmentTermsOfServiceBinding>inflateInternal(inflater, R.layout.fragment_terms_of_service, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTermsOfServiceBinding>inflateInternal(inflater, R.layout.fragment_terms_of_service, null, false, component);
  }

  public static FragmentTermsOfServiceBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTermsOfServiceBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base binding type returned by the runtime.
    return (FragmentTermsOfServiceBinding)bind(component, view, R.layout.fragment_terms_of_service);
  }
}
