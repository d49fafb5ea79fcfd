/*
 * Callback that receives the channel clicked in a settings page.
 */
package com.pelvivio.nyota.ui.settingsPages;

import com.pelvivio.nyota.dataObjects.CommsChannel;

public interface ChannelSelectListener {
    void onChannelClicked(CommsChannel commsChannel);
}
