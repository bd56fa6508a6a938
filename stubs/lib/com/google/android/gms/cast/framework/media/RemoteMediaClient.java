// Stand-in for Google Cast's RemoteMediaClient, which no registry here serves.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * The stand-in cast device's player: it keeps what it was last asked to show.
 */
public class RemoteMediaClient {
    private MediaInfo mediaInfo;

    /**
     * Shows the media at once; autoplay and the start position mean nothing for a photo.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * The media last loaded, or null before the first load.
     */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
