/*
 * Declares the typed handle for the banner fragment layout: two view fields, the banner view model
 * and static factories. The short factories pass DataBindingUtil's default component to the
 * deprecated overloads. Those overloads inflate R.layout.fragment_banner, or wrap an already
 * inflated view, through ViewDataBinding and return the concrete subclass. A subclass supplies the
 * views through the constructor and stores the model in setViewModel, which getViewModel then
 * reads back.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentBannerBinding extends ViewDataBinding {
    @NonNull
    public final TextView bannerExpiringText;
    @NonNull
    public final Button buyNowButton;

    /**
     * _localFieldCount sets how many observables the subclass can track, and the views arrive
     * already looked up by the subclass.
     */
    public FragmentBannerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView bannerExpiringText
        , Button buyNowButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerExpiringText = bannerExpiringText;
        this.buyNowButton = buyNowButton;
    }
    public abstract void setViewModel(@Nullable com.brilazo.app.mvvm.ui.banner.BannerViewModel viewModel);

    @Nullable
    public com.brilazo.app.mvvm.ui.banner.BannerViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * It stays null until setViewModel runs, and the subclass reads it whenever it refreshes the
     * views.
     */
    @Nullable
    protected com.brilazo.app.mvvm.ui.banner.BannerViewModel mViewModel;

    @NonNull
    public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBannerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentBannerBinding>inflateInternal(inflater, R.layout.fragment_banner, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the returned root is detached and gets no
        // parent layout params.
        return ViewDataBinding.<FragmentBannerBinding>inflateInternal(inflater, R.layout.fragment_banner, null, false, component);
    }
    @Deprecated
    @NonNull
    public static FragmentBannerBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentBannerBinding)bind(component, view, R.layout.fragment_banner);
    }
}
