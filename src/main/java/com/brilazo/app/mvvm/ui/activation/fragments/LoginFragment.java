/*
 * Shows the email and password login form, bound to the activity-scoped ActivationViewModel, and
 * lets the Enter key in the password field submit it. On Enter it calls loginWithEmailPassword,
 * then hides the soft keyboard and scrolls the scroll view back to the top.
 */
package com.brilazo.app.mvvm.ui.activation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentLoginBinding;
import com.brilazo.app.mvvm.ui.activation.ActivationActivity;
import com.brilazo.app.mvvm.ui.activation.ActivationViewModel;

public class LoginFragment extends Fragment
{
    private ActivationViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout using the databinding means...
        FragmentLoginBinding binding = (FragmentLoginBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);

        // When attached, the shared view model is bound to the layout and the activity shows its
        // login warning banner; without an activity, mViewModel stays unset.
        final ActivationActivity activity = (ActivationActivity) getActivity();
        if(activity != null)
        {
            // If the viewmodel is going to be tied to the activity lifecycle, retrieve it like this:
            mViewModel = ViewModelProviders.of(activity).get(ActivationViewModel.class);
            binding.setViewModel(mViewModel);
            activity.showLoginWarningBanner();
        }

        binding.editPassword.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on ACTION_DOWN only, so one press of Enter logs in once, and returning true
                // consumes the key; any other key returns false and is left to the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            mViewModel.loginWithEmailPassword();

                            // The keyboard is hidden using the window token of this fragment's
                            // view, so this relies on the view still being attached.
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                            // The scroll view is looked up from the root of the whole view
                            // hierarchy, so it can live outside this fragment's own layout.
                            ScrollView sv = getView().getRootView().findViewById(R.id.scrollView);
                            sv.fullScroll(View.FOCUS_UP);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        return binding.getRoot();
    }
}
