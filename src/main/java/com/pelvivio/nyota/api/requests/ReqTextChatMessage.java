/*
 * Request body with a single text field that the caller sets before sending.
 */
package com.pelvivio.nyota.api.requests;

public final class ReqTextChatMessage {
    public String text;
}
