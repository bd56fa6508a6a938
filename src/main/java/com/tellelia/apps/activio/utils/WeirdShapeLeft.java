package com.tellelia.apps.activio.utils;

/**
 * Background of the left tile in the main screen's row; the same outline as WeirdShapeFirst.
 */
public class WeirdShapeLeft extends WeirdShapeFirst {
}
