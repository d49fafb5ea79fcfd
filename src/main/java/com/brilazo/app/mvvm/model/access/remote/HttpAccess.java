package com.brilazo.app.mvvm.model.access.remote;

import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.mvvm.model.callback.CallbackException;
import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.mvvm.model.data.Authentication;
import com.brilazo.app.mvvm.model.data.DeviceCodeAuthentication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * HttpAccess handles transactions for our REST API.
 */
public class HttpAccess implements IHttpAccess {

    //Save the one and only instance of this object
    private static volatile HttpAccess INSTANCE;
    private IHttpQueue mQueue;

    /**
     * Private constructor keeps you from instantiating this object directly.
     */
    private HttpAccess(IHttpQueue queue) {
        // The queue stays fixed for this instance's lifetime. Changing it needs destroyInstance
        // followed by getInstance.
        mQueue = queue;
    }

    /**
     * Destroy this Instance with garbage collection in the case of Login or Logout.
     */
    public static void destroyInstance(){
        // The next getInstance call builds a new instance with whatever queue it is given.
        // References already held keep the old instance.
        INSTANCE = null;
    }

    /**
     * getInstance returns this singleton object, instantiating it on the first use. If an instance already exists,
     * <b>the argument object is ignored.</b>
     *
     * @param queue an IHttpQueue to be used for submitting requests. Only used if this is the first instantiation.
     *
     * @return  This singleton HttpAccess Object
     */
    public static HttpAccess getInstance(IHttpQueue queue){

        // The second check inside the lock prevents two racing first calls from each creating an
        // instance.
        if(INSTANCE == null){
            synchronized (HttpAccess.class){
                if(INSTANCE == null) {
                    // Instantiate Object.
                    INSTANCE = new HttpAccess(queue);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Queue a request for SMS containing the Device Code to the user's device.
     * @param deviceNumber phone number of device to send the SMS message.
     * @param countryCode country Code for the User's Location.
     */
    @Override
    public void requestDeviceCodeSms(String deviceNumber, String countryCode, Authentication authentication, final CallbackInterface.ObjectLoadedCallback<JSONObject> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("operation","send_device_code_via_sms");
        params.put("phone_number",deviceNumber);
        params.put("country_code",countryCode);
        // The endpoint is picked from the country code supplied here, not from the device key.
        String endpoint = UrlHelper.getAccessApiUrl(countryCode);

        mQueue.addToRequestQueue(Active911ApiRequest.getInstance(params,endpoint,authentication, callback));
    }

    /**
     * Get SubscriptionBanner for the User's Location.
     * @param authentication Authentication object for this request. Checks for correct AuthenticationType.
     * @param callback CallbackInterface for asynchronous responses.
     */
    @Override
    public void getSubscriptionBannerState(final Authentication authentication, final CallbackInterface.ObjectLoadedCallback<JSONObject> callback){
        // A wrong authentication type is reported synchronously on the calling thread, and no
        // request is queued.
        if(authentication.authenticationType != Authentication.AuthenticationType.DEVICE_CODE) {
            callback.onException(new CallbackException(CallbackException.CallbackErrors.INVALID_AUTHENTICATION));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("operation","get_individual_subscription_state");

        //Authentication Code:
        String deviceKey = ((DeviceCodeAuthentication)authentication).deviceKey;
        // Here the endpoint region comes from the device key rather than from the device's
        // location.
        String countryCode = UrlHelper.getCountryCodeFromDeviceKey(deviceKey);

        String endpoint = UrlHelper.getAccessApiUrl(countryCode);
        mQueue.addToRequestQueue(Active911ApiRequest.getInstance(params,endpoint,authentication,callback));
    }
}
