/*
 * Describes a media file on the device; the local URI is stored in assetUrl, and thumbnailUrl is
 * left null.
 */
package com.pelvivio.nyota.dataObjects;

public final class LocalMediaMetadata extends MediaMetadata {

    public LocalMediaMetadata(final String fileName, final String fileType, final int fileSize, final Float thumbnailAspectRatio, final String localURI) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.assetUrl = localURI;
        this.thumbnailAspectRatio = thumbnailAspectRatio;
    }

}
