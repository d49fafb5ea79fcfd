/*
 * Contract for device operations that hand their results to callbacks instead of returning them,
 * so callers do not depend on whether an answer is immediate or comes later from a preference
 * change or HTTP reply.
 */
package com.brilazo.app.mvvm.model;

import android.content.Context;

import com.brilazo.app.mvvm.model.callback.CallbackInterface;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public interface IDeviceModel
{
    void getCountryCode(Context c, CallbackInterface.StringCallback callback);
    void getDevicePurchaseUrl(Boolean renewal, CallbackInterface.StringCallback callback) throws UnsupportedEncodingException, NoSuchAlgorithmException;
    void getDeviceKey(CallbackInterface.StringCallback callback);
    void getDeviceId(CallbackInterface.StringCallback callback);
    /**
     * The callback fires only after the connection state changes, not when this method returns.
     */
    void saveDeviceCode(String deviceCode, boolean isDeviceCodeCheck, final CallbackInterface.SuccessCallback callback);
    void sendDeviceCodeRetrieval(Context c, String phoneNumber, final CallbackInterface.SuccessCallback callback);
    void setCommsDevEnvironment(String devEnv);
    void setDeviceTheme(String theme, CallbackInterface.SuccessCallback callback);
    void setSandbox(String path);
}
