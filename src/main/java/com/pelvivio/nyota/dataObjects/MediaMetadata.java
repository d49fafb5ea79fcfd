/*
 * Holds a media file's name, type, size, asset and thumbnail locations, with a clone that copies
 * each field into a new object.
 */
package com.pelvivio.nyota.dataObjects;

public class MediaMetadata implements Cloneable {
    public String fileName;
    public String fileType;
    public int fileSize;
    public String assetUrl;
    public String thumbnailUrl;
    public Float thumbnailAspectRatio;

    @Override
    public MediaMetadata clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            // can't happen
        }
        // Every field is copied into a new plain MediaMetadata, so cloning a LocalMediaMetadata
        // also yields a MediaMetadata, not the subclass.
        String dolly_fileName = this.fileName;
        String dolly_fileType = this.fileType;
        int dolly_fileSize = this.fileSize;
        String dolly_assetUrl = this.assetUrl;
        Float dolly_thumbnailAspectRatio = this.thumbnailAspectRatio;

        MediaMetadata mm = new MediaMetadata();

        mm.fileName = dolly_fileName;
        mm.fileType = dolly_fileType;
        mm.fileSize = dolly_fileSize;
        mm.assetUrl = dolly_assetUrl;
        mm.thumbnailUrl = this.thumbnailUrl;
        mm.thumbnailAspectRatio = dolly_thumbnailAspectRatio;

        return mm;
    }

}
