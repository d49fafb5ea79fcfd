package com.brilazo.app.mvvm.model.access.remote;

import com.brilazo.app.mvvm.model.callback.CallbackException;
import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.mvvm.model.data.Authentication;
import com.brilazo.app.mvvm.model.data.DeviceCodeAuthentication;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Volley Request for API Calls. Facilitates returning the JSON Object on success or passing a {@link CallbackException}
 * to the passed in {@link CallbackInterface.ObjectLoadedCallback} on all error conditions. This class
 * is a simple POST Request that posts the given parameters as application/x-www-form-urlencoded.
 *
 * Success Message is parsed into a JSON Object and then passed into the callback.
 */
public class Active911ApiRequest extends StringRequest {

    /**
     * With zero retries, Volley never resends a timed-out POST, so an operation such as sending an
     * SMS is not repeated.
     */
    private static final int REQUEST_TIMEOUT_MS = 60000;   //Wait 1 minute before considering a timeout.
    private static final int REQUEST_MAX_RETRIES = 0;      //Do not try again upon timeout.
    private static final int REQUEST_BACKOFF_MULT = 1;     //Does Nothing -- set to 1 as a formality.

    //Private Internal variable storing the parameters to be posted.
    private Map<String,String> mParams;
    //Internal variable storing the callback handler.
    public final CallbackInterface.ObjectLoadedCallback<JSONObject> mCallback;
    //Internal variable storing the endpoint URL.
    public final String mEndpoint;

    /**
     *
     * @param params Parameters to post as form data.
     * @param endpoint URL to post parameters to.
     * @param callback an ObjectLoadedCallback to receive either a JSONObject in onDataLoaded or a {@link CallbackException} in onException.
     */
    public Active911ApiRequest(Map<String,String> params, String endpoint, final CallbackInterface.ObjectLoadedCallback<JSONObject> callback) {
        // Every outcome ends in exactly one callback call, either onDataLoaded or onException.
        super(Method.POST, endpoint, new Response.Listener<String> () {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A missing "result" field throws here and is reported as INVALID_JSON. Any
                    // value other than "success" takes the error branch.
                    if(jsonResponse.getString("result").equals("success")){
                        //Request Success.
                        try {
                            // Callers get either the whole response or just its "message" object,
                            // depending on the message's type, so they must handle both shapes.
                            Object message = jsonResponse.get("message");
                            if(message instanceof String){
                                // Message in the response is a string.
                                // Just forward the whole JSONObject Response is Success.
                                callback.onDataLoaded(jsonResponse);
                            }
                            else if (message instanceof JSONObject){
                                // Message in the response is a JSONObject.
                                // Forward just the Message as the response.
                                callback.onDataLoaded((JSONObject) message);
                            }
                            else{
                                // Message is neither a String or a JSONObject
                                // Return an INTERNAL_ERROR to be safe.
                                callback.onException(new CallbackException(CallbackException.CallbackErrors.INTERNAL_ERROR));
                            }
                        } catch (JSONException ignored) {
                            // Message is Missing from Response.
                            // Just forward the whole JSONObject Response is Success.
                            callback.onDataLoaded(jsonResponse);
                        }
                    }
                    else{
                        // FailureCode, return the error code as a CallbackException.
                        int errorCode = jsonResponse.getInt("error_code");
                        // A missing "error_code" is reported as INVALID_JSON. A code with no
                        // matching enum value becomes INTERNAL_ERROR.
                        callback.onException(new CallbackException(CallbackException.CallbackErrors.getErrorByCode(errorCode)));
                    }
                } catch (JSONException e) {
                    // Response is not a Valid JSONObject.
                    callback.onException(new CallbackException(CallbackException.CallbackErrors.INVALID_JSON));
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                //Network Error.
                error.printStackTrace();
                // Every Volley failure, including timeouts and non-2xx statuses, reaches the
                // caller as INTERNAL_ERROR with no further detail.
                callback.onException(new CallbackException(CallbackException.CallbackErrors.INTERNAL_ERROR));
            }
        });
        mEndpoint = endpoint;
        mParams = params;
        mCallback = callback;
        this.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULT));
    }

    /**
     * Active911ApiRequest Factory Method.
     * @param params parameters to post to endpoint.
     * @param endpoint the endpoint to post to.
     * @param authentication Authentication object for this request.
     * @param callback CallbackInterface for asynchronous responses.
     * @return and Instance of an Active911ApiRequest.
     */
    public static Active911ApiRequest getInstance(Map<String,String> params, String endpoint, final Authentication authentication, final CallbackInterface.ObjectLoadedCallback<JSONObject> callback){
        // Adds the credential fields to the caller's map in place. The map must therefore be
        // mutable, and any same-named keys already in it are overwritten. A null authentication
        // throws.
        if(authentication.authenticationType == Authentication.AuthenticationType.DEVICE_CODE) {
            // The cast holds for DeviceCodeAuthentication, whose constructor always sets
            // DEVICE_CODE.
            DeviceCodeAuthentication deviceCodeAuthentication = (DeviceCodeAuthentication)authentication;
            params.put("device_id", String.valueOf(deviceCodeAuthentication.deviceId));
            params.put("device_key",deviceCodeAuthentication.deviceKey);
            params.put("api_key",authentication.API_KEY);
        } else if(authentication.authenticationType == Authentication.AuthenticationType.API_KEY){
            params.put("api_key",authentication.API_KEY);
        }
        return new Active911ApiRequest(params, endpoint, callback);
    }

    /**
     * @return a Map of headers to attach to post.
     */
    @Override
    public Map<String, String> getHeaders() {
        // A fresh header map is built per call, and only Content-Type is sent.
        Map<String, String>  params = new HashMap<>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    /**
     * @return the parameters that were passed in the constructor for this object.
     */
    @Override
    public Map<String, String> getParams()
    {
        // Returns the stored map itself, not a copy, so changes made to it before the body is
        // built are posted.
        return mParams;
    }
}
