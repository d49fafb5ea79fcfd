/*
 * Drives retrieval of a device code by phone number, exposing the entered number and a waiting
 * flag to data binding and reporting outcomes through a RetrievalNavigator. init must be called
 * first, since it stores the model and navigator and sends the UI to phone number entry.
 * retrieveDeviceCode then sets waiting, sends the number to the model and clears waiting again on
 * every outcome.
 */
package com.brilazo.app.mvvm.ui.retrieval;

import android.content.Context;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.model.IDeviceModel;
import com.brilazo.app.mvvm.model.callback.CallbackException;
import com.brilazo.app.mvvm.model.callback.CallbackInterface;

public class RetrievalViewModel extends ViewModel
{
    public static String SUPPORT_PHONE_NUMBER = "555-010-0199";
    public static String SUPPORT_PHONE_NUMBER_DIALABLE = "tel:5550100199";

    private RetrievalNavigator mNavigator;
    private IDeviceModel mModel;

    /**
     * Set by the first failure that is not LIMIT_EXCEEDED so later ones get the escalated message;
     * nothing in this class resets it.
     */
    private boolean requestFailedOnce = false;

    // Databinding observable fields...
    public ObservableField<String> phoneNumber = new ObservableField<>();
    public ObservableField<Boolean> waiting = new ObservableField<>();

    public void init(RetrievalNavigator navigator, IDeviceModel model)
    {
        mModel = model;
        mNavigator = navigator;

        waiting.set(false);

        mNavigator.goToEnterPhoneNumber();
    }

    public void retrieveDeviceCode(Context context)
    {
        waiting.set(true);

        CallbackInterface.SuccessCallback callback = new CallbackInterface.SuccessCallback()
        {
            @Override
            public void onException(CallbackException error)
            {
                String message = "";

                // Trace: the first invalid-number failure sets the flag and shows message 1
                // through goToErrorView; the next shows message 2 with SUPPORT_PHONE_NUMBER
                // through goToSecondFailedRequestError and returns early. A limit error shows
                // error_over_limit and leaves the flag untouched.
                if (error.getError() == CallbackException.CallbackErrors.LIMIT_EXCEEDED)
                {
                    message = context.getResources().getString(R.string.error_over_limit);
                } else {
                    if (requestFailedOnce)
                    {
                        message = context.getResources().getString(R.string.error_invalid_phone_number_2, SUPPORT_PHONE_NUMBER);
                        mNavigator.goToSecondFailedRequestError(message);
                        waiting.set(false);
                        return;
                    } else {
                        requestFailedOnce = true;
                        message = context.getResources().getString(R.string.error_invalid_phone_number_1);
                    }
                }

                mNavigator.goToErrorView(message);
                waiting.set(false);
            }

            @Override
            public void onSuccess()
            {
                // waiting is cleared on success.
                waiting.set(false);
                mNavigator.goToEnterDeviceCode();
            }
        };

        // Read at send time, so it carries whatever the bound input held when retrieval was
        // requested, which may be null.
        final String number = this.phoneNumber.get();
        mModel.sendDeviceCodeRetrieval(context, number, callback);
    }
}
