/*
 * Declares the typed views of the fragment_login layout and an ActivationViewModel variable,
 * together with static factories that inflate the layout or bind to an inflated view. Views arrive
 * once through the constructor. The model is written by setViewModel in FragmentLoginBindingImpl,
 * which also schedules a rebind, and getViewModel reads it back. The short factory overloads pass
 * a null component to the deprecated ones, which name R.layout.fragment_login.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.ui.activation.ActivationViewModel;

public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final Button deviceCodeButton;

  @NonNull
  public final AppCompatEditText editEmail;

  @NonNull
  public final AppCompatEditText editPassword;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final Button forgotPasswordButton;

  @NonNull
  public final View leftDivider;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView orLabel;

  @NonNull
  public final TextView passwordLabel;

  @NonNull
  public final View rightDivider;

  @Bindable
  protected ActivationViewModel mViewModel;

  /**
   * Parameters follow the alphabetical order of the field names, not the layout; several share a
   * type, e.g. the three Buttons, so a swapped argument would compile and bind the wrong view.
   */
  public FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout contentView, Button deviceCodeButton, AppCompatEditText editEmail,
      AppCompatEditText editPassword, TextView emailLabel, Button forgotPasswordButton,
      View leftDivider, Button loginButton, TextView orLabel, TextView passwordLabel,
      View rightDivider) {
    // FragmentLoginBindingImpl passes 3, one slot per observable it watches on the model.
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.deviceCodeButton = deviceCodeButton;
    this.editEmail = editEmail;
    this.editPassword = editPassword;
    this.emailLabel = emailLabel;
    this.forgotPasswordButton = forgotPasswordButton;
    this.leftDivider = leftDivider;
    this.loginButton = loginButton;
    this.orLabel = orLabel;
    this.passwordLabel = passwordLabel;
    this.rightDivider = rightDivider;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the (LayoutInflater, Object) overload with a null component: inflated with no
    // parent and not attached.
    return inflate(inflater, null);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the plain ViewDataBinding the inherited helper returns.
    return (FragmentLoginBinding)bind(component, view, R.layout.fragment_login);
  }

  public abstract void setViewModel(@Nullable ActivationViewModel viewModel);

  @Nullable
  public ActivationViewModel getViewModel() {
    // Null until a model has been set.
    return mViewModel;
  }
}
