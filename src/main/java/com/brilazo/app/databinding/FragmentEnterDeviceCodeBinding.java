/*
 * Abstract binding for the enter-device-code layout that exposes six of its views as final fields
 * and holds the ActivationViewModel the layout reads. Each inflate overload ends in
 * inflateInternal with the fragment_enter_device_code resource. The bind overloads go through
 * ViewDataBinding.bind for an already-inflated root. A concrete subclass supplies the mapped views
 * to the constructor and implements setViewModel, including the rebind it triggers.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.activation.ActivationViewModel;

public abstract class FragmentEnterDeviceCodeBinding extends ViewDataBinding {
  /**
   * These fields are set once in the constructor, so callers can reach the views directly without
   * findViewById.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final EditText chooseActivecommsDevEnvironmentTextView;

  @NonNull
  public final EditText chooseSandboxTextView;

  @NonNull
  public final Button registrationDeviceCodeEnterButton;

  @NonNull
  public final AppCompatEditText registrationDeviceCodeInput;

  @NonNull
  public final Button registrationGetMyDeviceCode;

  @Bindable
  protected ActivationViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass will register, and it is
   * passed to the ViewDataBinding constructor. The views must already be mapped from the inflated
   * root.
   */
  public FragmentEnterDeviceCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelButton, EditText chooseActivecommsDevEnvironmentTextView,
      EditText chooseSandboxTextView, Button registrationDeviceCodeEnterButton,
      AppCompatEditText registrationDeviceCodeInput, Button registrationGetMyDeviceCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.chooseActivecommsDevEnvironmentTextView = chooseActivecommsDevEnvironmentTextView;
    this.chooseSandboxTextView = chooseSandboxTextView;
    this.registrationDeviceCodeEnterButton = registrationDeviceCodeEnterButton;
    this.registrationDeviceCodeInput = registrationDeviceCodeInput;
    this.registrationGetMyDeviceCode = registrationGetMyDeviceCode;
  }

  /**
   * An implementation stores the model, marks it dirty and requests a rebind. A null model leaves
   * the bound views at their null defaults.
   */
  public abstract void setViewModel(@Nullable ActivationViewModel viewModel);

  @Nullable
  public ActivationViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * parent supplies layout parameters for the root. attachToParent decides whether the inflated
   * root is also added to parent.
   */
  @NonNull
  public static FragmentEnterDeviceCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, null);
  }

  @NonNull
  public static FragmentEnterDeviceCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null);
  }

  /**
   * Takes the DataBindingComponent typed as Object; passing null uses the default component.
   */
  @NonNull
  @Deprecated
  public static FragmentEnterDeviceCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentEnterDeviceCodeBinding>inflateInternal(inflater, R.layout.fragment_enter_device_code, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static FragmentEnterDeviceCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentEnterDeviceCodeBinding>inflateInternal(inflater, R.layout.fragment_enter_device_code, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout. The view must be that layout's root.
   */
  public static FragmentEnterDeviceCodeBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static FragmentEnterDeviceCodeBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentEnterDeviceCodeBinding)bind(component, view, R.layout.fragment_enter_device_code);
  }
}
