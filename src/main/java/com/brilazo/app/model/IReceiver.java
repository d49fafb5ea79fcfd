/*
 * Callback that hands an int result code and a Bundle to a receiver.
 */
package com.brilazo.app.model;

import android.os.Bundle;

public interface IReceiver {
    void onReceiveResult(int resultCode, Bundle data);
}
