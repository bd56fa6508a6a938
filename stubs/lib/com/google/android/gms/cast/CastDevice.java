// Stand-in for Google Cast's CastDevice, which no registry here serves.
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A cast device, known by its id. A media route carries the id of its device in its extras.
 */
public class CastDevice {
    /**
     * Extras key of the device id in a media route's extras.
     */
    public static final String EXTRA_DEVICE_ID = "cast_device_id";

    private final String deviceId;

    public CastDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The device named in a route's extras, or null when they name none.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        String id = extras == null ? null : extras.getString(EXTRA_DEVICE_ID);
        return id == null ? null : new CastDevice(id);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
