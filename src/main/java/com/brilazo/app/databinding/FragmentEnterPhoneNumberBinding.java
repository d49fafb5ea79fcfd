/*
 * Abstract binding for the enter-phone-number layout that exposes its enter button and
 * phone-number input as final fields and holds the RetrievalViewModel the layout reads. Each
 * inflate overload ends in inflateInternal with the fragment_enter_phone_number resource. The bind
 * overloads wrap an already-inflated root through ViewDataBinding.bind. A concrete subclass passes
 * in the mapped views and implements setViewModel, including any rebind.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel;

public abstract class FragmentEnterPhoneNumberBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the views the subclass mapped, so callers can use the button
   * directly.
   */
  @NonNull
  public final Button enterButton;

  @NonNull
  public final AppCompatEditText phoneNumberInput;

  @Bindable
  protected RetrievalViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass registers, and it is passed
   * straight to ViewDataBinding.
   */
  public FragmentEnterPhoneNumberBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button enterButton, AppCompatEditText phoneNumberInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.enterButton = enterButton;
    this.phoneNumberInput = phoneNumberInput;
  }

  public abstract void setViewModel(@Nullable RetrievalViewModel viewModel);

  @Nullable
  public RetrievalViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * parent supplies layout parameters. attachToParent decides whether the root is also added to
   * it.
   */
  @NonNull
  public static FragmentEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, null);
  }

  @NonNull
  public static FragmentEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  /**
   * Takes the DataBindingComponent typed as Object; null means the default component.
   */
  @NonNull
  @Deprecated
  public static FragmentEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentEnterPhoneNumberBinding>inflateInternal(inflater, R.layout.fragment_enter_phone_number, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static FragmentEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentEnterPhoneNumberBinding>inflateInternal(inflater, R.layout.fragment_enter_phone_number, null, false, component);
  }

  /**
   * Wraps an already-inflated view, which must be the root of this layout.
   */
  public static FragmentEnterPhoneNumberBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static FragmentEnterPhoneNumberBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentEnterPhoneNumberBinding)bind(component, view, R.layout.fragment_enter_phone_number);
  }
}
