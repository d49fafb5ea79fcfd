package com.brilazo.app.mvvm.ui.retrieval;

/**
 * Interface to connect with an activity for navigation through the workflow
 */
public interface RetrievalNavigator
{
    /**
     * Called from RetrievalViewModel.init, so the host's views must already exist.
     */
    void goToEnterPhoneNumber();

    void goToEnterDeviceCode();

    void goToErrorView(String error);

    void goToSecondFailedRequestError(String error);
}
