/*
 * Singleton model that fetches the subscription banner state over HTTP with the device-code
 * credential from getAuth and turns the JSON reply into a SubscriptionBannerState for the caller.
 * Request errors are passed through unchanged, and a failure while converting the reply is
 * reported as INTERNAL_ERROR.
 */
package com.brilazo.app.mvvm.model;

import com.brilazo.app.mvvm.model.access.local.ILocalAccess;
import com.brilazo.app.mvvm.model.access.remote.IHttpAccess;
import com.brilazo.app.mvvm.model.callback.CallbackException;
import com.brilazo.app.mvvm.model.callback.CallbackInterface;
import com.brilazo.app.mvvm.model.data.SubscriptionBannerState;

import org.json.JSONObject;

public class SubscriptionModel extends BaseModel implements ISubscriptionModel
{
    /**
     * volatile lets threads that read the instance outside the lock in getInstance see a fully
     * built object.
     */
    private static volatile SubscriptionModel _INSTANCE;

    public static void destroyInstance()
    {
        synchronized (SubscriptionModel.class)
        {
            _INSTANCE = null;
        }
    }

    /**
     * The accessors are used only on first creation; after destroyInstance, the next call builds a
     * new model with its own arguments.
     */
    public static SubscriptionModel getInstance(IHttpAccess httpAccess, ILocalAccess localAccess)
    {
        // Double check locking
        // Only one thread is allowed to enter this section. Further it checks if the
        // singleton instance is already created, and if not then only it creates
        // new singleton instance, otherwise it returns the existing instance.
        if (_INSTANCE == null)
        {
            synchronized (SubscriptionModel.class)
            {
                if (_INSTANCE == null)
                {
                    _INSTANCE = new SubscriptionModel(httpAccess, localAccess);
                }
            }
        }
        return _INSTANCE;
    }

    private SubscriptionModel(IHttpAccess httpAccess, ILocalAccess localAccess)
    {
        super(httpAccess, localAccess);
    }

    @Override
    public void getSubscriptionBannerState(final CallbackInterface.ObjectLoadedCallback<SubscriptionBannerState> callback)
    {
        // getAuth reads the stored device id and key again on every request, so a newly saved
        // device code is used without recreating the model.
        mHttpAccess.getSubscriptionBannerState(getAuth(), new CallbackInterface.ObjectLoadedCallback<JSONObject>()
        {
            @Override
            public void onException(CallbackException e)
            {
                callback.onException(e);
            }
            @Override
            public void onDataLoaded(JSONObject result)
            {
                // The try also encloses callback.onDataLoaded, so an exception thrown by the
                // caller's own handler is also reported back as INTERNAL_ERROR.
                try
                {
                    callback.onDataLoaded(new SubscriptionBannerState(result));
                }
                catch (Exception e)
                {
                    callback.onException(new CallbackException(CallbackException.CallbackErrors.INTERNAL_ERROR));
                }
            }
        });
    }
}
