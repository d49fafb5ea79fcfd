/*
 * Shared base for the model singletons: it keeps the HTTP and local access objects, and getAuth
 * builds a new device-code credential from the stored device id and key on each call.
 */
package com.brilazo.app.mvvm.model;

import com.brilazo.app.mvvm.model.access.local.ILocalAccess;
import com.brilazo.app.mvvm.model.access.remote.IHttpAccess;
import com.brilazo.app.mvvm.model.data.Authentication;
import com.brilazo.app.mvvm.model.data.DeviceCodeAuthentication;

abstract class BaseModel
{
    protected IHttpAccess mHttpAccess;
    protected ILocalAccess mLocalAccess;

    public BaseModel(IHttpAccess httpAccess, ILocalAccess localAccess)
    {
        mHttpAccess = httpAccess;
        mLocalAccess = localAccess;
    }

    public Authentication getAuth()
    {
        return new DeviceCodeAuthentication(mLocalAccess.getDeviceId(), mLocalAccess.getDeviceKey());
    }
}
