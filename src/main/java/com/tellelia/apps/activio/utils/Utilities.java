package com.tellelia.apps.activio.utils;

import android.graphics.Point;
import android.view.Display;

/**
 * Display size helpers that choose between the normal and the tall ("_1_6" / "_large") layouts.
 */
public class Utilities {

    private final Display display;

    public Utilities(Display display) {
        this.display = display;
    }

    /**
     * Height over width above 1.65 counts as big, e.g. 1920/1080 is about 1.78 and is big, while
     * 1280/800 is 1.6 and is not.
     */
    public boolean isBigDevice() {
        return (float) getDisplayHeight() / getDisplayWidth() > 1.65f;
    }

    public int getDisplayHeight() {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public int getDisplayWidth() {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
