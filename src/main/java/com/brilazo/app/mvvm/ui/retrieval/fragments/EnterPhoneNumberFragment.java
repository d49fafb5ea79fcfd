/*
 * Shows the phone-number entry screen and asks the shared RetrievalViewModel to retrieve a device
 * code when the user taps the enter button or presses Enter in the input field. onCreateView gets
 * the view model from the host activity's scope, binds it into the inflated layout and returns the
 * layout's root. onActivityCreated then attaches the listeners, which relies on getView() already
 * returning that root.
 */
package com.brilazo.app.mvvm.ui.retrieval.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentEnterPhoneNumberBinding;
import com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel;

public class EnterPhoneNumberFragment extends Fragment {

    RetrievalViewModel mViewModel;

    public static EnterPhoneNumberFragment newInstance() {
        return new EnterPhoneNumberFragment();
    }

    private void setupPhoneNumberEnterButton() {
        getView().findViewById(R.id.enter_button).setOnClickListener(v -> {
            mViewModel.retrieveDeviceCode(getContext());
        });

        // Only the key-down half of Enter triggers, so one press calls retrieveDeviceCode once
        // instead of again on key-up; returning true consumes the event.
        getView().findViewById(R.id.phone_number_input).setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                mViewModel.retrieveDeviceCode(getContext());
                return true;
            }
            // Other keys return false so the field still handles normal typing.
            return false;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPhoneNumberEnterButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping to the activity rather than the fragment lets other fragments of the same
        // activity share this view model instance.
        mViewModel = ViewModelProviders.of(getActivity()).get(RetrievalViewModel.class);
        FragmentEnterPhoneNumberBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_enter_phone_number, container, false, null);
        binding.setViewModel(mViewModel);
        return binding.getRoot();
    }

}
