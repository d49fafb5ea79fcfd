package com.pelvivio.nyota.dataObjects;

import com.pelvivio.nyota.api.responses.ResInput;

/**
 * One input of a radio bridge configuration: the channel it is bound to, if any.
 */
public final class Input {
    public final String channelId;

    /**
     * A configuration may lack an input; a null response gives an input bound to no channel.
     */
    public Input(ResInput res) {
        channelId = res != null ? res.channelId : null;
    }
}
