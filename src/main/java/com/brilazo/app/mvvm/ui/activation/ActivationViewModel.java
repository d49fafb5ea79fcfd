/*
 * Backs the activation screens: bound fields hold the device-code and email/password form state,
 * and each action either navigates through the ActivationNavigator or asks the IDeviceModel for
 * data. Device-code activation checks and normalizes the code, saves it through the model, applies
 * the default theme and then goes to Settings. Email login hands the credentials to a background
 * API service and reacts to its result codes, saving the returned token and a device code built
 * from the returned id and key. init must run first, since every action uses the navigator and
 * model it stores.
 */
package com.brilazo.app.mvvm.ui.activation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.mvvm.model.IDeviceModel;
import com.brilazo.app.mvvm.model.callback.CallbackException;
import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.shared.Active911Application;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationViewModel extends ViewModel {

  /**
   * The navigator and the model on the next line are set only by init; every action uses them, so
   * none may be called before init.
   */
  private ActivationNavigator mNavigator;
  private IDeviceModel mModel;
  private Active911Singleton active911Singleton = Active911Singleton.getInstance();
  /**
   * Kept in a field so the anonymous listener can unregister itself by reference, and so a strong
   * reference exists while SharedPreferences holds registered listeners only weakly.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener mListener;

  //Enter Device Code Page:
  public ObservableField<String> deviceCode = new ObservableField<>();
  public ObservableField<String> enterDeviceCodeMessage = new ObservableField<>();
  /**
   * True while a device-code save is in flight; each completion path of submitDeviceCode sets it
   * back to false.
   */
  public ObservableField<Boolean> submittingDeviceCode = new ObservableField<>();
  public ObservableField<Boolean> cancelButtonHidden = new ObservableField<>();
  public ObservableBoolean showSandboxPicker = new ObservableBoolean();

  //Login With Email + Password
  public ObservableField<String> email = new ObservableField<>();
  public ObservableField<String> password = new ObservableField<>();
  /**
   * Starts enabled; loginWithEmailPassword disables it, and only result codes 2 and 3 or a failed
   * device-code save turn it back on.
   */
  public ObservableBoolean loginButtonEnabled = new ObservableBoolean(true);

  /**
   * Go to the Agency Signup Web View.
   * @param context context for communication.
   */
  public void agencySignup(Context context){
    // The country code picks the regional signup page; if it cannot be obtained, the US page is
    // used.
    mModel.getCountryCode(context, new CallbackInterface.StringCallback() {
      @Override
      public void onDataLoaded(String countryCode) {
        submittingDeviceCode.set(false);
        mNavigator.goToUrl(Uri.parse(UrlHelper.getAgencySignupUrl(countryCode)));
      }

      @Override
      public void onException(CallbackException ex) {
        submittingDeviceCode.set(false);
        mNavigator.goToUrl(Uri.parse(UrlHelper.getAgencySignupUrl("US")));
      }
    });
  }

  /**
   * Go to the Create User Account page.
   */
  public void createUserAccount(){
    mNavigator.goToUrl(Uri.parse(UrlHelper.getCreateUserPath()));
  }

  /**
   * Go to the Forgot Password view
   */
  public void forgotPassword(){
    mNavigator.goToForgotPassword();
  }
  /**
   * Go to the Get My Device Code view
   */
  public void getMyDeviceCode(){
    mNavigator.goToGetMyDeviceCode();
  }

  /**
   * initialize an ActivationViewModel
   * @param navigator ActivationNavigator
   * @param model model for calling local, remote, and callback methods.
   * @param showSandbox flag for showing a sandbox picker.
   */
  public void init(ActivationNavigator navigator, IDeviceModel model, Boolean showSandbox){
    mNavigator = navigator;
    mModel = model;
    //Enter Device Code Page
    deviceCode.set("");
    enterDeviceCodeMessage.set("");
    submittingDeviceCode.set(false);
    cancelButtonHidden.set(true);
    // Decides whether startActivation later applies the sandbox choices.
    showSandboxPicker.set(showSandbox);

    //Login Page
    email.set("");
  }

  /**
   * Navigate to the Enter DeviceCode Screen
   */
  public void loginWithDeviceCode(){
    mNavigator.goToEnterDeviceCode(false);
  }

  /**
   * Initiate a Login with the email and password fields.
   */
  public void loginWithEmailPassword(){
    // The request is enqueued whether or not the button was already disabled.
    if(loginButtonEnabled.get()) {
      loginButtonEnabled.set(false);
    }
    Intent serviceIntent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
    serviceIntent.putExtra("Active911ApiServiceAction","Login");
    serviceIntent.putExtra("Login email extra", email.get());
    serviceIntent.putExtra("Login password extra", password.get());
    // With a null Handler, onReceiveResult runs directly on whichever thread sends the result, not
    // on a chosen looper.
    serviceIntent.putExtra("Result Receiver", new ResultReceiver(null)
    {
      @Override
      public void onReceiveResult (int resultCode, Bundle resultData)
      {
        // Result codes: 0 = login succeeded, 2 = wrong email or password, 3 = login failed with an error code
        if (resultCode == 0)
        {
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
          SharedPreferences.Editor editor = prefs.edit();
          // Stores the session fields returned by the service plus the email typed into the form;
          // commit writes synchronously.
          editor.putString("auth_token", resultData.getString("authToken"));
          editor.putString("logged_in_user_uuid", resultData.getString("userId"));
          editor.putString("user_email", email.get());
          editor.commit();

          // Builds the device code in the same id-key form that submitDeviceCode produces:
          // deviceId 4821 and deviceKey ABCDE give 4821-ABCDE.
          String deviceCode = (Integer) resultData.get("deviceId") + "-" + (String) resultData.get("deviceKey");
          mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged (SharedPreferences sharedPreferences,String key)
            {
              // Only user_in_agency matters; a missing value reads as checking and keeps the
              // listener waiting. "no" shows the agency error, and any value other than checking
              // unregisters the listener, so it acts on one final answer.
              if(key.equals("user_in_agency")){
                String userInAgency = sharedPreferences.getString(key, "checking");
                if(userInAgency.equals("no")){
                  // Let user know they need to sign up for an agency.
                  mNavigator.goToLoginError("You are not yet a part of an Agency");
                }else if(userInAgency.equals("checking")){
                  return;
                }
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(mListener);
              }
            }
          };
          // Registered before the device code is saved, so any user_in_agency change written from
          // then on is observed.
          prefs.registerOnSharedPreferenceChangeListener(mListener);
          // Passes false as the flag, where submitDeviceCode passes true; the theme is set only
          // after a successful save.
          mModel.saveDeviceCode(deviceCode, false, new CallbackInterface.SuccessCallback(){
            @Override
            public void onSuccess() {
              mModel.setDeviceTheme("battalion_blue", new CallbackInterface.SuccessCallback() {
                @Override
                public void onSuccess() {
                  active911Singleton.sendMixpanelLoginSuccessEvent();
                  Active911Application.setMinAlertTimestampMillis(System.currentTimeMillis());
                  mNavigator.goToSettings();
                }

                @Override
                public void onException(CallbackException ex) {
                  // A theme failure still lands in Settings, but skips the analytics event and the
                  // alert timestamp reset.
                  mNavigator.goToSettings();
                }
              });
            }

            @Override
            public void onException(CallbackException ex) {
              mNavigator.goToLoginError("Login failed. Please try again.");
              loginButtonEnabled.set(true);
            }
          });
        }
        else if (resultCode == 2) {
          // Logs a failure event, then shows the message and re-enables the button for another
          // try.
          active911Singleton.sendMixpanelLoginFailureEvent();
          mNavigator.goToLoginError("Your email or password is incorrect. Please try again or click \"forgot password.\"");

          if(true != loginButtonEnabled.get()){
            loginButtonEnabled.set(true);
          }

        }
        else if (resultCode == 3){

          active911Singleton.sendMixpanelLoginFailureEvent();
          // The service's numeric error code is shown as plain text, e.g. 7 becomes "7". Result
          // codes other than 0, 2 and 3 do nothing, so the button stays disabled.
          int errorNumber = resultData.getInt("errorCode");
          mNavigator.goToLoginError(String.valueOf(errorNumber));
          if(true != loginButtonEnabled.get()){
            loginButtonEnabled.set(true);
          }

        }
      }

    });
    // Runs as background work; the receiver above is the only path back to this view model.
    Active911ApiService.enqueueWork(serviceIntent);
  }

  /**
   * Navigate to the Enter DeviceCode Screen
   */
  public void returnToStart(){
    // Same destination as loginWithDeviceCode, with the cancel button hidden.
    mNavigator.goToEnterDeviceCode(false);
  }

  /**
   * Navigate to a WebView with Device Code Instructions for the User's Current Locale.
   * @param context context for communication resources.
   */
  public void showDeviceCodeInstructions(Context context){
    // Like agencySignup but for the instructions page, again falling back to US;
    // submittingDeviceCode is not touched.
    mModel.getCountryCode(context, new CallbackInterface.StringCallback() {
      @Override
      public void onDataLoaded(String countryCode) {
        mNavigator.goToUrl(Uri.parse(UrlHelper.getDeviceCodeInstructionsUrl(countryCode)));

      }

      @Override
      public void onException(CallbackException ex) {
        mNavigator.goToUrl(Uri.parse(UrlHelper.getDeviceCodeInstructionsUrl("US")));
      }
    });
  }


  public void startActivation(String sandbox, String commsDevEnvironment) {

    // Both arguments are ignored unless init enabled the sandbox picker.
    if(showSandboxPicker.get()) {
      mModel.setSandbox(sandbox);
      mModel.setCommsDevEnvironment(commsDevEnvironment);
    }
  }

  /**
   * Submit the Device Code to the service.
   * @param context for communication resources.
   */
  public void submitDeviceCode(Context context){

    // Trimmed in place so the nomoredc check and the pattern both see the cleaned value.
    deviceCode.set(deviceCode.get().trim());
    // This literal switches to email/password login instead of validating a code.
    if (deviceCode.get().equals("nomoredc")) {
      mNavigator.goToLogin();
    }
    else {
      // Accepts digits, an optional hyphen, then 4 to 6 letters: 1234abcd and 1234-ABCD both
      // match, while 12-ab (too few letters) and abc-1234 fail.
      Pattern pattern = Pattern.compile("^(\\d+)-?([a-zA-Z]{4,6}+)$");
      Matcher matcher = pattern.matcher(deviceCode.get());
      boolean matchFound = matcher.matches();

      if (false == matchFound) {
        mNavigator.goToErrorView(context.getString(R.string.error_invalid_device_code_format));
      }
      else {
        // Normalizes to digits, hyphen and uppercase letters: input 1234abcd is saved as
        // 1234-ABCD.
        deviceCode.set(matcher.group(1) + "-" + matcher.group(2).toUpperCase());
        submittingDeviceCode.set(true);
        // Passes true as the flag; the theme step runs only after the save succeeds.
        mModel.saveDeviceCode(deviceCode.get(), true, new CallbackInterface.SuccessCallback() {
          /**
           * Device code saved; apply the default theme and go to Settings.
           */
          @Override
          public void onSuccess() {
            submittingDeviceCode.set(false);
            mModel.setDeviceTheme("battalion_blue", new CallbackInterface.SuccessCallback() {
              @Override
              public void onSuccess() {
                submittingDeviceCode.set(false);
                Active911Application.setMinAlertTimestampMillis(System.currentTimeMillis());
                // Unlike the email login path, a successful activation here also calls home after
                // resetting the minimum alert timestamp.
                Active911Application.callHome();
                mNavigator.goToSettings();
              }

              @Override
              public void onException(CallbackException ex) {
                submittingDeviceCode.set(false);
                // A theme failure still goes to Settings, skipping the timestamp reset and
                // callHome.
                mNavigator.goToSettings();
              }
            });
          }

          /**
           * Device code could not be saved; report it and show the error.
           */
          @Override
          public void onException(CallbackException ex) {
            submittingDeviceCode.set(false);
            // Fetched again into a local that shadows the field of the same name; both come from
            // getInstance.
            Active911Singleton active911Singleton = Active911Singleton.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("error_message", context.getString(R.string.error_device_code_not_found));
            bundle.putString("device_code", deviceCode.get());
            // Reports the normalized code and the not-found message, then shows that same message
            // to the user.
            active911Singleton.sendFirebaseAnalyticsEvent("app_registration_error",bundle);
            mNavigator.goToErrorView(context.getString(R.string.error_device_code_not_found));
          }
        });
      }
    }
  }
}
