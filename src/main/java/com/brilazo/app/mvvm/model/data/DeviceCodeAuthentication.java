/*
 * Device-code credentials: carries the numeric device id and its key, and always reports
 * DEVICE_CODE as the type.
 */
package com.brilazo.app.mvvm.model.data;

public class DeviceCodeAuthentication extends Authentication {
    public final int deviceId;
    public final String deviceKey;

    public DeviceCodeAuthentication(int deviceId, String deviceKey){
        super(Authentication.AuthenticationType.DEVICE_CODE);
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
