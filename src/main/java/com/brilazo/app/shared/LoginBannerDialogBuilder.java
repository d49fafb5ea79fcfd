package com.brilazo.app.shared;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911Api;
import com.brilazo.app.api.Active911ApiService;

/**
 * Builds the dialog that asks the user for the password of their account (email prefilled) and
 * logs in again with it. A successful login stores the new token, user uuid and email in the
 * default preferences.
 */
public class LoginBannerDialogBuilder {

    /** A step to run when the user confirms (after a successful login) or cancels. */
    public interface LoginDialogListener {
        void callback();
    }

    private final Fragment mFragment;
    private String mTitle;
    private String mBody;
    private String mPositiveText;
    private String mNegativeText;
    private String mEmail = "";
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private LoginDialogListener mOnLoggedIn;
    private LoginDialogListener mOnCancel;
    private EditText mEmailField;
    private EditText mPasswordField;

    public LoginBannerDialogBuilder(Fragment fragment) {
        mFragment = fragment;
    }

    public LoginBannerDialogBuilder setText(String title, String body) {
        mTitle = title;
        mBody = body;
        return this;
    }

    public LoginBannerDialogBuilder setButtons(String positive, String negative) {
        mPositiveText = positive;
        mNegativeText = negative;
        return this;
    }

    /**
     * The buttons run these listeners as they are; a positive listener that should log in calls
     * launchLoginUser itself.
     */
    public LoginBannerDialogBuilder setCallbacks(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        mPositiveListener = positive;
        mNegativeListener = negative;
        return this;
    }

    /**
     * The positive button logs in; onLoggedIn runs once that login succeeds. onCancel runs for the
     * negative button and when the dialog is cancelled.
     */
    public LoginBannerDialogBuilder setCallbacks(LoginDialogListener onLoggedIn, LoginDialogListener onCancel) {
        mOnLoggedIn = onLoggedIn;
        mOnCancel = onCancel;
        mPositiveListener = this::launchLoginUser;
        mNegativeListener = (dialog, which) -> onCancel.callback();
        return this;
    }

    public void setLoginEmail(String email) {
        mEmail = email == null ? "" : email;
    }

    /**
     * Asks the server for the email of this device's user; the receiver gets code 0 with "email".
     */
    public void getLoginUser(ResultReceiver receiver) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        String uuid = prefs.getString("logged_in_user_uuid", "");
        if (uuid.equals("")) {
            uuid = prefs.getString("device_user_uuid", "");
        }
        Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
        intent.putExtra(Active911Api.ACTION_EXTRA, Active911Api.GET_USER_ACTION);
        intent.putExtra(Active911Api.USER_UUID_EXTRA, uuid);
        intent.putExtra(Active911Api.RESULT_RECEIVER_EXTRA, receiver);
        Active911ApiService.enqueueWork(intent);
    }

    /** Shows the dialog; does nothing while the fragment is not attached. */
    public void displayLoginBanner() {
        Context context = mFragment.getContext();
        if (context == null) {
            return;
        }
        View view = View.inflate(context, R.layout.dialog_login_banner, null);
        ((TextView) view.findViewById(R.id.login_banner_body)).setText(mBody);
        mEmailField = view.findViewById(R.id.login_banner_email);
        mEmailField.setText(mEmail);
        mPasswordField = view.findViewById(R.id.login_banner_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(mTitle)
                .setView(view)
                .setPositiveButton(mPositiveText, mPositiveListener)
                .setNegativeButton(mNegativeText, mNegativeListener);
        if (mOnCancel != null) {
            builder.setOnCancelListener(dialog -> mOnCancel.callback());
        }
        builder.show();
    }

    /**
     * Sends the entered email and password to the login operation. Runs as a dialog button
     * listener, so it takes the dialog and button.
     */
    public void launchLoginUser(DialogInterface dialog, int which) {
        final String email = mEmailField.getText().toString().trim();
        String password = mPasswordField.getText().toString();
        Context appContext = Active911Application.getInstance();

        Intent intent = new Intent(appContext, Active911ApiService.class);
        intent.putExtra(Active911Api.ACTION_EXTRA, Active911Api.LOGIN_ACTION);
        intent.putExtra(Active911Api.LOGIN_EMAIL_EXTRA, email);
        intent.putExtra(Active911Api.LOGIN_PASSWORD_EXTRA, password);
        intent.putExtra(Active911Api.RESULT_RECEIVER_EXTRA, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == Active911Api.RESULTCODE_SUCCESS) {
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                            .putString("auth_token", resultData.getString("authToken"))
                            .putString("logged_in_user_uuid", resultData.getString("userId"))
                            .putString("user_email", email)
                            .commit();
                    if (mOnLoggedIn != null) {
                        mOnLoggedIn.callback();
                    }
                } else {
                    Toast.makeText(appContext, R.string.login_failed, Toast.LENGTH_LONG).show();
                    if (mOnCancel != null) {
                        mOnCancel.callback();
                    }
                }
            }
        });
        Active911ApiService.enqueueWork(intent);
    }
}
