// Stand-in for Google Cast's MediaMetadata, which no registry here serves.
package com.google.android.gms.cast;

/**
 * What kind of media is shown.
 */
public class MediaMetadata {
    public static final int MEDIA_TYPE_PHOTO = 1;

    private final int mediaType;

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }
}
