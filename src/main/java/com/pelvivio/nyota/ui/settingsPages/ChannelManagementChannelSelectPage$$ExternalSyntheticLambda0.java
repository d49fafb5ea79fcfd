/*
 * Returns the name of the CommsChannel it is given; any other argument type fails the cast.
 */
package com.pelvivio.nyota.ui.settingsPages;

import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.util.function.Function;

public final class ChannelManagementChannelSelectPage$$ExternalSyntheticLambda0 implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((CommsChannel) obj).name;
    }
}
