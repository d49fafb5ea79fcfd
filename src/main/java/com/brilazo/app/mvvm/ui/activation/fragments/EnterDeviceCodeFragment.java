/*
 * Lets the user type a device code and submit it, fetch their device code, or cancel, all by
 * forwarding to the activity-scoped ActivationViewModel. onCreateView inflates the data-bound
 * layout, gets the shared view model, asks the activity to show its comms-access banner, and then
 * wires the buttons and the Enter key. Both submit paths first pass the sandbox prefix and dev
 * server text to startActivation and only then call submitDeviceCode, so the activation is set up
 * before the code is sent.
 */
package com.brilazo.app.mvvm.ui.activation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentEnterDeviceCodeBinding;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.mvvm.ui.activation.ActivationViewModel;

public class EnterDeviceCodeFragment extends Fragment
{
    /**
     * Static, so one view model reference is shared by every instance of this fragment; it is set
     * in onCreateView and read by all the listeners when they fire.
     */
    private static ActivationViewModel mViewModel;

    private FragmentEnterDeviceCodeBinding binding;

    private void setSandboxPrefix()
    {
        // Appends a dash to whatever the sandbox text view shows, so a text of "qa" becomes "qa-"
        // before it is handed to startActivation.
        String sandboxPrefix = (binding.chooseSandboxTextView.getText().toString() + "-");
        String devServer = binding.chooseActivecommsDevEnvironmentTextView.getText().toString();

        mViewModel.startActivation(sandboxPrefix, devServer);
    }
    private void setupCancelButton()
    {
        binding.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mViewModel.returnToStart();
            }
        });
    }

    private void setupDeviceCodeEnterButton()
    {
        binding.registrationDeviceCodeEnterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setSandboxPrefix();
                mViewModel.submitDeviceCode(getContext());
            }
        });

        binding.registrationDeviceCodeInput.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press submits once instead of again on
                // key-up. Returning true consumes Enter so the field does not also act on it, and
                // other keys fall through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            setSandboxPrefix();
                            mViewModel.submitDeviceCode(getContext());
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void setupGetMyDeviceCodeButton()
    {
        final View button = binding.registrationGetMyDeviceCode;

        button.setClickable(true);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A phone type of NONE means the device has no telephony radio, so the user is
                // shown instructions instead; any other phone type goes to getMyDeviceCode.
                final TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE ));
                if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                {
                    mViewModel.showDeviceCodeInstructions(getContext());
                }
                else
                {
                    mViewModel.getMyDeviceCode();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = (FragmentEnterDeviceCodeBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_enter_device_code, container, false);

        // The view model is taken from the activity's store, so all activation fragments share one
        // instance. When there is no activity, the binding gets no view model and no banner is
        // shown, but the listeners below are still wired.
        final ActivationActivity activity = (ActivationActivity) getActivity();
        if(activity != null)
        {
            // If the viewmodel is going to be tied to the activity lifecycle,
            // retrieve it like this:
            mViewModel = ViewModelProviders.of(getActivity()).get(ActivationViewModel.class);
            binding.setViewModel(mViewModel);
            activity.showCommsAccessPromptBanner();
        }

        // The listeners read mViewModel only when they fire, so they use the instance fetched
        // above.
        setupDeviceCodeEnterButton();
        setupGetMyDeviceCodeButton();
        setupCancelButton();

        return binding.getRoot();
    }
}
