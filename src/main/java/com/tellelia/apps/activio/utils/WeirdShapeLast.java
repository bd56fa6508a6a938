package com.tellelia.apps.activio.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * Background of the last tile in a row: a left edge slanted like the TrapezShape tile before it
 * and a straight right edge (the mirror of WeirdShape).
 */
@SuppressWarnings("deprecation")
public class WeirdShapeLast extends Shape {
    private static final float STROKE_WIDTH = 1f;
    private static final float CORNER = 20f;
    private static final int COLOUR = Color.parseColor("#66343434");

    private final Paint border;
    private final Path path;

    public WeirdShapeLast() {
        this.border = new Paint();
        this.path = new Path();

        border.setColor(COLOUR);
        border.setStyle(Paint.Style.FILL);
        border.setStrokeWidth(STROKE_WIDTH);
        border.setAntiAlias(true);
        border.setDither(true);
        border.setStrokeJoin(Paint.Join.ROUND);
        border.setStrokeCap(Paint.Cap.ROUND);
    }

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

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, border);
    }
}
