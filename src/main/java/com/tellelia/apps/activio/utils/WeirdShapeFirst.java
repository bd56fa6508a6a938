package com.tellelia.apps.activio.utils;

/**
 * Background of the first tile in a row: a straight left edge and a right edge slanted like the
 * next TrapezShape tile, which is the WeirdShape outline.
 */
public class WeirdShapeFirst extends WeirdShape {
}
