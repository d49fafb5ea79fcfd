package com.pelvivio.nyota.dataObjects;

/**
 * Kind of file a chat message carries, from its MIME type (ChatMessage.getFileTypeFromMime).
 */
public enum FILE_TYPE {
    NONE,
    IMAGE,
    VIDEO,
    AUDIO,
    APP
}
