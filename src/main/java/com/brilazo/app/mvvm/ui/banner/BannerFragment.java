/*
 * Shows the subscription banner bound to an activity-scoped BannerViewModel and acts as that
 * model's navigator for opening URLs. onCreateView builds the subscription and device models from
 * the HttpQueue, HttpAccess and LocalAccess instances, hands them and this fragment to init, and
 * registers a listener that toasts each error. onStart asks the model to reload the banner state,
 * and the Buy Now button, wired once the activity is created, starts a subscription purchase.
 */
package com.brilazo.app.mvvm.ui.banner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.brilazo.app.R;
import com.brilazo.app.databinding.FragmentBannerBinding;
import com.brilazo.app.mvvm.model.DeviceModel;
import com.brilazo.app.mvvm.model.SubscriptionModel;
import com.brilazo.app.mvvm.model.access.local.LocalAccess;
import com.brilazo.app.mvvm.model.access.remote.HttpAccess;
import com.brilazo.app.mvvm.model.access.remote.HttpQueue;

public class BannerFragment extends Fragment implements BannerNavigator {

    private BannerViewModel mViewModel;

    private Observable.OnPropertyChangedCallback mErrorCallback;

    private DeviceModel getDeviceModel()
    {
        // The application context is passed, so the queue gets a context that outlives this
        // fragment.
        final HttpQueue httpQueue = HttpQueue.getInstance(this.getContext().getApplicationContext());
        final HttpAccess httpAccess = HttpAccess.getInstance(httpQueue);
        final LocalAccess localAccess = LocalAccess.getInstance();
        return DeviceModel.getInstance(httpAccess, localAccess);
    }

    private SubscriptionModel getSubscriptionModel()
    {
        final HttpQueue httpQueue = HttpQueue.getInstance(this.getContext().getApplicationContext());
        final HttpAccess httpAccess = HttpAccess.getInstance(httpQueue);
        final LocalAccess localAccess = LocalAccess.getInstance();
        return SubscriptionModel.getInstance(httpAccess,localAccess);
    }

    private void onBuyNowClicked(View v)
    {
        mViewModel.startSubscriptionPurchase(this.getContext());
    }

    private void listenForErrors()
    {
        // The view model outlives the fragment's view, so onCreateView can run again against the
        // same model; removing the previous callback first keeps each error from being toasted
        // once per earlier registration.
        if(mErrorCallback != null) {
            mViewModel.getError().removeOnPropertyChangedCallback(mErrorCallback);
        }
        mErrorCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {

                // Fires on any change of the error field and toasts whatever value it then holds.
                final String error = mViewModel.getError().get();
                Toast.makeText(getActivity(),error, Toast.LENGTH_LONG).show();
            }
        };
        mViewModel.getError().addOnPropertyChangedCallback(mErrorCallback);
    }

    public static BannerFragment newInstance() { return new BannerFragment(); }

    @Override
    public void goToUrl(Uri url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    private void setupBuyNowButton()
    {
        // getView() returns the layout only after onCreateView has returned, which is why this
        // runs from onActivityCreated.
        Button buynowButton = (Button) getView().findViewById(R.id.buy_now_button);
        buynowButton.setOnClickListener(v -> onBuyNowClicked(v));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setupBuyNowButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentBannerBinding binding = (FragmentBannerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_banner, container, false);

        // Scoped to the activity, so the same BannerViewModel is returned when the view is
        // recreated; init runs each time so the model gets this fragment as its navigator.
        mViewModel = ViewModelProviders.of(getActivity()).get(BannerViewModel.class);
        mViewModel.init(this, getSubscriptionModel(), getDeviceModel());
        binding.setViewModel(mViewModel);

        listenForErrors();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the activity-scoped model from calling back into a destroyed
        // fragment.
        if(mErrorCallback != null) {
            mViewModel.getError().removeOnPropertyChangedCallback(mErrorCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mViewModel.loadBannerState();
    }
}
