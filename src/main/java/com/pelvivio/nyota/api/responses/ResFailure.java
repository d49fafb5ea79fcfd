/*
 * One failed batch item: its id, error code and message.
 */
package com.pelvivio.nyota.api.responses;

public final class ResFailure {
    public String id;
    public String code;
    public String errorMessage;
}
