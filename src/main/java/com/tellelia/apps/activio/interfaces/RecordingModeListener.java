package com.tellelia.apps.activio.interfaces;

/**
 * Listener for the stop recording in the Recording Mode
 */
public interface RecordingModeListener {
    /**
     * A single callback with no arguments and no return value.
     */
    public void enableStopRecroding();
}
