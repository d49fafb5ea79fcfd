/*
 * Exposes one read-only list of six notification type names, and the class holds no other state
 * and no methods.
 */
package com.pelvivio.nyota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helper code for notifications.
 */
public final class ActiveCommsNotificationUtil {

    /**
     * The unmodifiable wrapper lets callers read and search the list, but add or remove throws
     * UnsupportedOperationException; the ArrayList copy keeps it apart from the Arrays.asList
     * backing array.
     */
    public static final List<String> foregroundNotificationTypes = Collections.unmodifiableList(
            new ArrayList<String>(
                    Arrays.asList(
                            "unexpected_disconnect",
                            "channel_activity",
                            "tone_detection",
                            "radio_bridge_connected",
                            "radio_bridge_disconnected",
                            "radio_bridge_release_started"
                    )
            )
    );
}
