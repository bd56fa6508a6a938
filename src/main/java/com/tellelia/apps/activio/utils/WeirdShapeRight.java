package com.tellelia.apps.activio.utils;

/**
 * Background of the right tile in the main screen's row; the same outline as WeirdShapeLast.
 */
public class WeirdShapeRight extends WeirdShapeLast {
}
