/*
 * Draws a filled, translucent grey shape with the same paint settings as TrapezShape. onResize
 * rebuilds the path from the current size, and draw paints it with the shape's own Paint; path and
 * CORNER are protected and so are visible to subclasses.
 */
package com.tellelia.apps.activio.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

@SuppressWarnings("deprecation")
public class WeirdShape extends Shape {
    private static final float STROKE_WIDTH = 1f;
    protected static final float CORNER = 20f;
    private static final int COLOUR = Color.parseColor("#66343434");

    private final Paint border;
    protected final Path path;

    public WeirdShape() {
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

        final float x = 0;
        final float y = 0;

        final float w = width;
        final float h = height;

        // The outline runs (0,0), (w,0), (w-20,h), (20,h), (0,h), then back to (0,0). This gives a
        // square left side and a right side slanting inward by 20 toward the bottom, and (20,h)
        // lies on the bottom edge, so it adds no corner.
        path.reset();

        path.moveTo(x, y);
        path.lineTo(w, y);
        path.lineTo(w -CORNER, h);
        path.lineTo(x + CORNER, h);
        path.lineTo(0, h);
        path.lineTo(0, y);

        path.close();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, border);
    }
}
