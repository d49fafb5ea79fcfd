package com.brilazo.app.mvvm.ui.activation;

import android.net.Uri;

/**
 * Screen transitions requested by ActivationViewModel. The view model decides which one and passes
 * the message or URL; implementations perform the navigation.
 */
public interface ActivationNavigator {

  /**
   * Navigate to the Error View.
   * @param errorMessage the error message to show the user.
   */
  void goToErrorView(String errorMessage);

  /**
   * Navigate to Forgot Password.
   */
  void goToForgotPassword();

  /**
   * Navigate to Login.
   */
  void goToLogin();

  /**
   * Navigate to the login error view.
   * @param errorMessage the message to show the user.
   */
  void goToLoginError(String errorMessage);

  /**
   * Navigate to Enter Device Code View.
   */
  void goToEnterDeviceCode(boolean showCancelButton);

  /**
   * Navigate to the Get My Device Code View.
   */
  void goToGetMyDeviceCode();

  /**
   * Navigate to Settings
   */
  void goToSettings();

  /**
   * Navigate to Url
   * @param url the Uri to open.
   */
  void goToUrl(Uri url);

}
