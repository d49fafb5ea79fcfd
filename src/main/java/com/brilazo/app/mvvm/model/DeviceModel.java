/*
 * Singleton model that serves device data from the local accessor through callbacks and turns
 * device-code actions into local saves or HTTP requests. The getters and setDeviceTheme call their
 * callback before returning. saveDeviceCode instead registers a preference listener, saves the
 * code, and reports success or failure once the connection preference changes to the connected or
 * disconnected value. setSandbox and setCommsDevEnvironment change application-wide prefixes that
 * UrlHelper reads when it builds later URLs.
 */
package com.brilazo.app.mvvm.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.helper.UrlHelper;
import com.brilazo.app.mvvm.model.access.local.ILocalAccess;
import com.brilazo.app.mvvm.model.access.remote.IHttpAccess;
import com.brilazo.app.mvvm.model.callback.CallbackException;
import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.mvvm.model.data.Authentication;
import com.brilazo.app.shared.Active911Application;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class DeviceModel extends BaseModel implements IDeviceModel
{
    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile DeviceModel _INSTANCE;
    private SharedPreferences.OnSharedPreferenceChangeListener mListener;

    /**
     * After this, the next getInstance call builds a new model from the accessors passed to that
     * call.
     */
    public static void destroyInstance()
    {
        synchronized (DeviceModel.class)
        {
            _INSTANCE = null;
        }
    }

    /**
     * The accessors are used only when the instance is first created; later calls ignore them.
     */
    public static DeviceModel getInstance(IHttpAccess httpAccess, ILocalAccess localAccess)
    {
        // Double check locking
        // Only one thread is allowed to enter this section. Further it checks if the
        // singleton instance is already created, and if not then only it creates
        // new singleton instance, otherwise it returns the existing instance.
        if (_INSTANCE == null)
        {
            synchronized (DeviceModel.class)
            {
                if (_INSTANCE == null)
                {
                    _INSTANCE = new DeviceModel(httpAccess, localAccess);
                }
            }
        }
        return _INSTANCE;
    }

    private DeviceModel(IHttpAccess httpAccess, ILocalAccess localAccess)
    {
        super(httpAccess, localAccess);
    }

    @Override
    public void getCountryCode(Context c, CallbackInterface.StringCallback callback)
    {
        String countryCode = mLocalAccess.getCountryCode(c);
        callback.onDataLoaded(countryCode);
    }

    @Override
    public void getDeviceKey(CallbackInterface.StringCallback callback)
    {
        String deviceKey = mLocalAccess.getDeviceKey();
        callback.onDataLoaded(deviceKey);
    }

    @Override
    public void getDeviceId(CallbackInterface.StringCallback callback)
    {
        // The stored id is converted to text with String.valueOf before it is delivered.
        callback.onDataLoaded(String.valueOf(mLocalAccess.getDeviceId()));
    }

    @Override
    public void getDevicePurchaseUrl(Boolean renewal, CallbackInterface.StringCallback callback) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        String deviceId = String.valueOf(mLocalAccess.getDeviceId());
        String deviceKey = mLocalAccess.getDeviceKey();
        // The purchase URL's region and hash both come from the stored key, as UrlHelper derives
        // them.
        String url = UrlHelper.getDevicePurchaseUrl(deviceId, deviceKey, renewal);
        callback.onDataLoaded(url);
    }

    @Override
    public void saveDeviceCode(String deviceCode, boolean isDeviceCodeCheck, final CallbackInterface.SuccessCallback callback)
    {
        // listen for connection state changes
        mListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key)
            {
                // Other keys are ignored, and a value other than connected or disconnected leaves
                // the listener registered.
                if (key.equals("active911_connected"))
                {
                    String sharedPreference = sp.getString(key, "");
                    Context context = Active911Application.getInstance();
                    // if connected
                    if (sharedPreference.equals(context.getString(R.string.pref_val_connected_true)))
                    {
                        callback.onSuccess();
                        // Unregistering after reporting means the callback fires at most once for
                        // this listener.
                        sp.unregisterOnSharedPreferenceChangeListener(this);
                    }
                    // if disconnected
                    else if (sharedPreference.equals(context.getString(R.string.pref_val_connected_false)))
                    {
                        callback.onException(new CallbackException(CallbackException.CallbackErrors.INTERNAL_ERROR));
                        sp.unregisterOnSharedPreferenceChangeListener(this);
                        SharedPreferences.Editor editor = sp.edit();
                        // On failure the stored device id is cleared; commit writes it
                        // synchronously.
                        editor.putString("active911_device_id", "");
                        editor.commit();
                    }
                }
            }
        };

        // Registered before the save so that a connection change caused by saving the code is not
        // missed.
        PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance()).registerOnSharedPreferenceChangeListener(mListener);

        mLocalAccess.saveDeviceCode(deviceCode, isDeviceCodeCheck);
    }

    @Override
    public void sendDeviceCodeRetrieval(Context c, String phoneNumber, final CallbackInterface.SuccessCallback callback)
    {
        String countryCode = mLocalAccess.getCountryCode(c);
        // A bare anonymous API_KEY credential is used here rather than getAuth, which would need a
        // saved device id and key.
        Authentication auth = new Authentication(Authentication.AuthenticationType.API_KEY) {};

        CallbackInterface.ObjectLoadedCallback<JSONObject> objCallback = new CallbackInterface.ObjectLoadedCallback<JSONObject>() {
            @Override
            public void onException(CallbackException e)
            {
                callback.onException(e);
            }
            @Override
            public void onDataLoaded(JSONObject result) {

                // The response body is ignored; any successful reply counts as success.
                callback.onSuccess();
            }
        };
        mHttpAccess.requestDeviceCodeSms(phoneNumber, countryCode, auth, objCallback);
    }

    @Override
    public void setCommsDevEnvironment(String devEnv)
    {
        Active911Application.setActiveCommsDevEnvironmentPrefix(devEnv);
    }

    @Override
    public void setDeviceTheme(String theme, CallbackInterface.SuccessCallback callback)
    {
        mLocalAccess.setDeviceTheme(theme);
        callback.onSuccess();
    }

    @Override
    public void setSandbox(String name)
    {
        Active911Application.setEnvironmentPrefix(name);
    }
}
