/*
 * One bridge input with its channel id and input and output volumes.
 */
package com.pelvivio.nyota.api.responses;

public final class ResInput {
    public String channelId;
    public int inputVolume;
    public int outputVolume;
    public String id;
}
