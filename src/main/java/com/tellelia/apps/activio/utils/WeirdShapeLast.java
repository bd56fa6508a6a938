package com.tellelia.apps.activio.utils;

/**
 * Background of the last tile in a row: a left edge slanted like the TrapezShape tile before it
 * and a straight right edge (the mirror of WeirdShape, with its paint and corner).
 */
public class WeirdShapeLast extends WeirdShape {

    @Override
    protected void onResize(float width, float height) {
        super.onResize(width, height);

        path.reset();

        path.moveTo(CORNER, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);

        path.close();
    }
}
