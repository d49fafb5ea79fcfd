package com.brilazo.app.mvvm.model.access.local;

import android.content.Context;

/**
 * Interface for Local Access
 *  - Get DeviceId
 *  - Get DeviceKey
 *  - getCountryCode
 *  - saveDeviceCode
 *  - setDeviceTheme
 */
public interface ILocalAccess {

    /**
     * Get the country code from the device's SIM card or, failing that, its network.
     * @param context context for getting communication resources.
     * @return the country code as a String.
     */
    String getCountryCode(Context context);
    /**
     * Get My Device Id from the Device
     * @return int myDeviceId
     */
    int getDeviceId();

    /**
     * Get My Device Key from the Device
     * @return String myDeviceKey
     */
    String getDeviceKey();

    /**
     * Set Preference active911_device_id to deviceCode
     * @param deviceCode deviceCode for new Device Registration.
     * @param reregister a flag to indicate whether to try registering (true) or re-registering (false).
     */
    void saveDeviceCode(String deviceCode, boolean reregister);

    /**
     * Set Preference active911_app_theme to deviceTheme
     * @param deviceTheme category of theme, for example: battalion_blue, etc..
     */
    void setDeviceTheme(String deviceTheme);
}
