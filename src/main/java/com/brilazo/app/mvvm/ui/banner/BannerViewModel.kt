/*
 * Holds the subscription banner state and an error message as observable fields for data binding,
 * and turns a purchase request into navigation to a device purchase URL. init must run first: it
 * stores the navigator and both models and sets an empty state. loadBannerState then replaces that
 * state asynchronously, and startSubscriptionPurchase reads it to choose renewal or purchase
 * before asking the device model for the URL.
 */
package com.brilazo.app.mvvm.ui.banner

import android.content.Context
import android.net.Uri

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

import com.brilazo.app.R
import com.brilazo.app.mvvm.model.IDeviceModel
import com.brilazo.app.mvvm.model.ISubscriptionModel
import com.brilazo.app.mvvm.model.callback.CallbackException
import com.brilazo.app.mvvm.model.callback.CallbackInterface
import com.brilazo.app.mvvm.model.data.SubscriptionBannerState

class BannerViewModel : ViewModel() {
    private var mSubscriptionModel: ISubscriptionModel? = null
    private var mDeviceModel: IDeviceModel? = null
    private var mNavigator: BannerNavigator? = null

    var bannerState = ObservableField<SubscriptionBannerState>()
    var error = ObservableField<String>()

    fun init(navigator: BannerNavigator, subscriptionModel: ISubscriptionModel, deviceModel: IDeviceModel) {
        mNavigator = navigator
        mSubscriptionModel = subscriptionModel
        mDeviceModel = deviceModel
        bannerState.set(SubscriptionBannerState()) // set an empty SubscriptionBannerState until we load actual values
    }

    fun loadBannerState() {
        // The !! throws if init has not run. A failed load leaves the current state unchanged.
        mSubscriptionModel!!.getSubscriptionBannerState(object : CallbackInterface.ObjectLoadedCallback<SubscriptionBannerState> {
            override fun onException(exception: CallbackException) {
            }

            override fun onDataLoaded(result: SubscriptionBannerState) {
                bannerState.set(result);
            }
        })
    }

    fun startSubscriptionPurchase(context: Context) {
        try {
            // checkNotNull throws IllegalStateException when no state is set. The catch below
            // turns that into the error text.
            val subscriptionBannerState = checkNotNull(bannerState.get())

            // Only SUBSCRIPTION_EXPIRING_SOON asks for a renewal URL; every other banner type asks
            // for a purchase URL.
            val renewOrPurchase = subscriptionBannerState.bannerType == SubscriptionBannerState.BannerTypes.SUBSCRIPTION_EXPIRING_SOON

            mDeviceModel?.getDevicePurchaseUrl(renewOrPurchase, object : CallbackInterface.StringCallback {
                override fun onDataLoaded(url: String) {
                    if (mNavigator != null)
                    {
                        mNavigator!!.goToUrl(Uri.parse(url))
                    }
                }

                override fun onException(exception: CallbackException) {
                }
            });
        } catch (e: Exception) {
            error.set(context.getString(R.string.error) + "\n" + context.getString(R.string.error_support_contact))
        }
    }
}
