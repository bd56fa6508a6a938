// Stand-in for Google Cast's SessionManager, which no registry here serves.
package com.google.android.gms.cast.framework;

/**
 * Holds the current cast session: none until a device is picked with the media-route button.
 */
public class SessionManager {
    private CastSession current;

    public CastSession getCurrentCastSession() {
        return current;
    }

    /**
     * Connects the stand-in device unless a session is already running.
     */
    void startSession() {
        if (current == null) {
            current = new CastSession();
        }
    }
}
