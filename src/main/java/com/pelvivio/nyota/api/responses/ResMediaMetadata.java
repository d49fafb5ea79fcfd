/*
 * Describes an attached file: name, type, size, asset url and an optional thumbnail with aspect
 * ratio.
 */
package com.pelvivio.nyota.api.responses;

public final class ResMediaMetadata {
    public String fileName;
    public String fileType;
    public Float thumbnailAspectRatio;
    public String thumbnailUrl;
    public String assetUrl;
    public int fileSize;
}
