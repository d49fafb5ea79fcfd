package com.brilazo.app.mvvm.model.access.remote;

import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.mvvm.model.data.Authentication;

import org.json.JSONObject;

/**
 * IHttpAccess
 *  - getSubscriptionBannerState
 *  - requestDeviceCodeSms
 */

public interface IHttpAccess {

    /**
     * Queue a request for SMS containing the Device Code to the user's device.
     * @param deviceNumber phone number of device to send the SMS message.
     * @param countryCode country Code for the User's Location.
     * @param authentication Authentication object for this request.
     * @param callback CallbackInterface for asynchronous responses.
     */
    void requestDeviceCodeSms(String deviceNumber, String countryCode, Authentication authentication, final CallbackInterface.ObjectLoadedCallback<JSONObject> callback);

    /**
     * Get SubscriptionBanner for the User's Location.
     * @param authentication Authentication object for this request.
     * @param callback CallbackInterface for asynchronous responses.
     */
    void getSubscriptionBannerState(final Authentication authentication, final CallbackInterface.ObjectLoadedCallback<JSONObject> callback);
}
