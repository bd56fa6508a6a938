// Stand-in for Google Cast's CastDevice, which no registry here serves.
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A cast device. A media route names its device in its extras.
 */
public class CastDevice {
    /**
     * Extras key of the device id in a media route's extras.
     */
    public static final String EXTRA_DEVICE_ID = "cast_device_id";

    private CastDevice() {
    }

    /**
     * The device named in a route's extras, or null when they name none.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null || extras.getString(EXTRA_DEVICE_ID) == null ? null : new CastDevice();
    }
}
