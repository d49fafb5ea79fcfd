package com.brilazo.app.mvvm.model.callback;

/**
 * A CallbackInterface sets a contract that
 * classes that need asynchronous callbacks can use.
 *
 * Supported Return Types:
 *  -Success
 *      onSuccess
 *  -String
 *      onDataLoaded(String s)
 *  -Object of type T
 *      onDataLoaded(T response)
 *
 * All Callbacks should have
 *      onException(CallbackException e) for exception handling.
 */
public interface CallbackInterface {
    /**
     * Called in place of the success method when an operation fails, for every callback kind.
     */
    void onException(CallbackException ex);

    /**
     * For Callbacks that return an object of a given type.
     * @param <T> data type for onDataLoaded method.
     */
    interface ObjectLoadedCallback<T extends Object> extends CallbackInterface{
        /**
         * For Active911ApiRequest this is either the whole response or only its "message" object.
         */
        void onDataLoaded(T response);
    }

    /**
     * For Callbacks that just return Success or Failure.
     */
    interface SuccessCallback extends CallbackInterface{
        void onSuccess();
    }

    /**
     * For Callbacks that have a String return object for onDataLoaded.
     */
    interface StringCallback extends CallbackInterface{
        void onDataLoaded(String response);
    }
}
