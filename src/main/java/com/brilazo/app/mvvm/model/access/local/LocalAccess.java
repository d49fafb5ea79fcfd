package com.brilazo.app.mvvm.model.access.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.brilazo.app.shared.Active911Application;

import java.util.Locale;

/**
 * LocalAccess for Local Operations
 */
public class LocalAccess implements ILocalAccess{

    //Save the one and only instance of this object
    public static volatile LocalAccess _INSTANCE;

    /**
     * Private constructor keeps you from instantiating this object directly.
     */
    private LocalAccess() {

    }

    /**
     * getInstance returns this singleton object, instantiating it on the first use.
     *
     * @return  This singleton LocalAccess Object
     */
    public static LocalAccess getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance. The volatile field lets readers that skip the lock see the
        // finished object.
        if(_INSTANCE == null) {
            synchronized (LocalAccess.class) {
                if (_INSTANCE == null) {
                    // Instantiate Object.
                    _INSTANCE = new LocalAccess();
                }
            }
        }
        return _INSTANCE;
    }

    /**
     * Get the country code from the device's SIM card or, failing that, its network.
     * @param context context for getting communication resources.
     * @return the country code as a String, "us" if none could be determined.
     */
    @Override
    public String getCountryCode(Context context) {
        // Any exception, such as a null TelephonyManager, falls through to the "us" default.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getSimCountryIso();

            // Only a two-letter code is accepted. A null or empty value moves on to the next
            // source.
            if(countryCode != null && countryCode.length() == 2) {
                // Locale.US keeps lowercasing independent of the device language, so "IT" becomes
                // "it" even under Turkish rules.
                return countryCode.toLowerCase(Locale.US);
            }
            // No usable SIM country -- fall back to the network country, except on CDMA devices
            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
                countryCode = tm.getNetworkCountryIso();
                if(countryCode != null && countryCode.length() == 2){
                    return countryCode.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            // Fall through to the default country code
        }
        return "us";
    }

    /**
     * Get my DeviceId.
     *
     * @return int myDeviceId
     */
    @Override
    public int getDeviceId() {
        return Active911Application.getMyDeviceId();
    }

    /**
     * Get My DeviceKey.
     *
     * @return String myDeviceKey
     */
    @Override
    public String getDeviceKey() {
        return Active911Application.getMyDeviceKey();
    }

    /**
     * Set Preference active911_device_id to deviceCode
     *
     * @param deviceCode for new Device.
     * @param reregister a flag to indicate whether to try registering (true) or re-registering (false).
     */
    @Override
    public void saveDeviceCode(String deviceCode, boolean reregister) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("active911_device_id", deviceCode);
        // commit writes synchronously, so the stored code is already persisted before registration
        // starts below.
        editor.commit();

        if(reregister) {
            Active911Application.getInstance().register(prefs);
        } else {
            Active911Application.getInstance().reregister();
        }
    }

    /**
     * Set Preference active911_app_theme to deviceTheme
     *
     * @param deviceTheme category of theme, for example: battalion_blue, etc..
     */
    @Override
    public void setDeviceTheme(String deviceTheme) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("active911_app_theme", deviceTheme);
        // commit blocks the calling thread until the theme is written.
        editor.commit();
    }
}
