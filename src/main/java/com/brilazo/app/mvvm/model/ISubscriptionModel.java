/*
 * Contract for loading the subscription banner state through a callback.
 */
package com.brilazo.app.mvvm.model;

import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.mvvm.model.data.SubscriptionBannerState;

public interface ISubscriptionModel
{
    void getSubscriptionBannerState(CallbackInterface.ObjectLoadedCallback<SubscriptionBannerState> callback);
}
