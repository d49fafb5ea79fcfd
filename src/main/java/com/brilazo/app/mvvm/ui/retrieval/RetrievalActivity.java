/*
 * Hosts the device code retrieval screens and carries out the navigation asked for by
 * RetrievalViewModel. onCreate sets the theme and layout, then gets the activity-scoped view model
 * and calls init with this activity and a DeviceModel, and init at once navigates to phone number
 * entry. Errors arrive through goToErrorView, which posts a dialog to the UI thread, or
 * goToSecondFailedRequestError, which also offers to dial support; a successful retrieval starts
 * ActivationActivity. The two dialog fields are dismissed in onPause and onDestroy respectively.
 */
package com.brilazo.app.mvvm.ui.retrieval;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.brilazo.app.R;
import com.brilazo.app.about.TermsOfServiceFragment;
import com.brilazo.app.mvvm.model.DeviceModel;
import com.brilazo.app.mvvm.model.access.local.LocalAccess;
import com.brilazo.app.mvvm.model.access.remote.HttpAccess;
import com.brilazo.app.mvvm.model.access.remote.HttpQueue;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.mvvm.ui.retrieval.fragments.EnterPhoneNumberFragment;
import com.brilazo.app.shared.Active911Activity;

/**
 * Activity that runs the device code retrieval workflow.
 */
public class RetrievalActivity extends Active911Activity implements RetrievalNavigator
{
    private RetrievalViewModel mViewModel;

    // Need to keep a reference to this dialog so it doesn't leak
    private AlertDialog dialog;

    // Dialog from showErrorDialog, kept so it can be dismissed when the activity is destroyed
    private AlertDialog errorDialog;

    /**
     * Layout id of the frame in which the retrieval fragments replace one another.
     */
    public int getContainerId()
    {
        return R.id.registration_fragment_container;
    }

    private DeviceModel getDeviceModel()
    {
        final HttpQueue httpQueue = HttpQueue.getInstance(this.getApplicationContext());
        final HttpAccess httpAccess = HttpAccess.getInstance(httpQueue);
        final LocalAccess localAccess = LocalAccess.getInstance();
        return DeviceModel.getInstance(httpAccess, localAccess);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout is inflated with it.
        final int style = R.style.BattalionBlue;
        this.setTheme(style);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_retrieval);

        // If the viewmodel is going to be tied to the activity lifecycle, create it like this:
        mViewModel = ViewModelProviders.of(this).get(RetrievalViewModel.class);
        // Must follow setContentView, because init calls goToEnterPhoneNumber at once, which looks
        // up the logo view and the fragment container in this layout.
        mViewModel.init(this, getDeviceModel());
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only the second-failure dialog is stored in this field. Dialogs from showErrorDialog are
        // kept in errorDialog and dismissed in onDestroy.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy()
    {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {}
    
    void showErrorDialog(String error)
    {
        // A dialog cannot be attached to a window that is finishing or already destroyed, so the
        // request is dropped.
        if(this.isFinishing() || this.isDestroyed())
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BattalionBlue_AlertDialog);
        builder.setMessage(error)
                .setPositiveButton(R.string.okay, RetrievalActivity::dismissErrorDialog);
        // Each call replaces errorDialog, so onDestroy dismisses only the most recent one.
        errorDialog = builder.create();
        errorDialog.show();
    }

    @Override
    public void goToErrorView(String error)
    {
        // Posted to the UI thread so the dialog is built and shown on the main thread whatever
        // thread calls this.
        this.runOnUiThread(() ->
        {
            showErrorDialog(error);
        });
    }

    @Override
    public void goToSecondFailedRequestError(String error)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ActivationTheme_AlertDialog);
        builder
                .setMessage(error)
                .setPositiveButton(R.string.okay, (dialog, whichButton) ->
                {
                    // Do nothing
                })
                .setNegativeButton(R.string.call,(dialogInterface, i) ->
                {
                    // The Call button opens the dialer with the support number filled in;
                    // ACTION_DIAL leaves placing the call to the user.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(RetrievalViewModel.SUPPORT_PHONE_NUMBER_DIALABLE));
                    startActivity(intent);
                });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void goToEnterPhoneNumber()
    {
        // The logo is hidden before the fragments are put into the container.
        View view = this.findViewById(R.id.retrieval_logo_container);
        view.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        int container = this.getContainerId();
        // Two transactions: the phone number fragment goes in first without a back stack entry,
        // then the terms of service fragment replaces it and is added to the back stack, so the
        // terms show first and Back returns to phone number entry. Both commit allowing state
        // loss, so they go through even after state has been saved.
        FragmentTransaction trans =  fm.beginTransaction().replace(container, EnterPhoneNumberFragment.newInstance(), null);
        trans.commitAllowingStateLoss();

        FragmentTransaction trans2 = fm.beginTransaction()
                .replace(container, new TermsOfServiceFragment(), null)
                .addToBackStack(null);
        trans2.commitAllowingStateLoss();
    }

    @Override
    public void goToEnterDeviceCode()
    {
        // Passes a boolean extra under the key "Device Code Detected" set to true; this activity
        // is not finished, so it stays beneath the new one.
        final Intent intent = new Intent(this, ActivationActivity.class);
        intent.putExtra("Device Code Detected", true);
        startActivity(intent);
    }
}
