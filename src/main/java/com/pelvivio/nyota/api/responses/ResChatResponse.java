/*
 * A page of chat messages together with the total message count.
 */
package com.pelvivio.nyota.api.responses;

import java.util.List;

public final class ResChatResponse {
    public int totalMessages;
    public List<ResChatMessage> messages;
}
