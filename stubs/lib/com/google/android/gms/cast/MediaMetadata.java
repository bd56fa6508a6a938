// Stand-in for Google Cast's MediaMetadata, which no registry here serves.
package com.google.android.gms.cast;

/**
 * What kind of media is shown; the stand-in device shows every kind alike.
 */
public class MediaMetadata {
    public static final int MEDIA_TYPE_PHOTO = 1;

    public MediaMetadata(int mediaType) {
    }
}
