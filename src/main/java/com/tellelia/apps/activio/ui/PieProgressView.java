package com.tellelia.apps.activio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.utils.Constants;

/**
 * The round start/stop button of the main screen. An orange pie fills clockwise from the top in
 * proportion to progress/max_value (seconds), the button turns orange-brown while a session is
 * started, and a touch fades an orange glow in and, once released, out again. Its word is
 * "START" while no session runs and "STOP" while one does.
 */
public class PieProgressView extends View {

    private static final int ALPHA_STEP = 0x22;
    private static final int COLOUR_TRACK = Color.parseColor("#343434");
    private static final int COLOUR_TRACK_STARTED = Color.parseColor("#5c3003");
    private static final int COLOUR_PROGRESS = Color.parseColor("#e77707");
    private static final int COLOUR_BUTTON = Color.parseColor("#262626");
    private static final int COLOUR_BUTTON_STARTED = Color.parseColor("#3a1f02");

    /** Set by the owner's touch handling: true from ACTION_DOWN until ACTION_UP. */
    public boolean pressed = false;
    /** True while the pressed glow fades in; false once it reached its maximum. */
    public boolean increaseAlpha = false;
    /** Current alpha of the pressed glow as two hex digits, "00" to the pressed maximum. */
    public String colorAlpha = "00";
    /** True when the glow has faded out again and no more redraws are needed for it. */
    public boolean animFinished = true;

    private int max_value = 1;
    private int progress = 0;
    private boolean started = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMax_value() {
        return max_value;
    }

    public void setMax_value(int max_value) {
        this.max_value = max_value;
        invalidate();
    }

    /**
     * Elapsed seconds; the pie shows progress/max_value and is redrawn at once.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pie is at most as wide as the gauge and the button as big as its stored size,
        // when those were measured (0 means unknown).
        float size = Math.min(getWidth(), getHeight());
        int gaugeWidth = DataCache.getGaugeWidth(getContext());
        if (gaugeWidth > 0) size = Math.min(size, gaugeWidth);
        float radius = size / 2f;
        int buttonSize = DataCache.getStartButtonDimensions(getContext());
        float buttonRadius = (buttonSize > 0) ? Math.min(radius, buttonSize / 2f) : radius * 0.85f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setColor(started ? COLOUR_TRACK_STARTED : COLOUR_TRACK);
        canvas.drawCircle(cx, cy, radius, paint);

        if (max_value > 0 && progress > 0) {
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setColor(COLOUR_PROGRESS);
            canvas.drawArc(oval, -90f, 360f * Math.min(progress, max_value) / max_value, true, paint);
        }

        paint.setColor(started ? COLOUR_BUTTON_STARTED : COLOUR_BUTTON);
        canvas.drawCircle(cx, cy, buttonRadius, paint);

        if (!animFinished) {
            drawPressedGlow(canvas, cx, cy, buttonRadius);
        }

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(buttonRadius * 0.4f);
        canvas.drawText(started ? "STOP" : "START", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }

    /**
     * One step of the pressed glow: fades in up to ALPHA_FACTOR_PRESSED_STATE_START_BTN, holds
     * while pressed and fades out after the release, then sets animFinished.
     */
    private void drawPressedGlow(Canvas canvas, float cx, float cy, float buttonRadius) {
        int alpha = Integer.parseInt(colorAlpha, 16);
        int maxAlpha = (int) (255 * Constants.ALPHA_FACTOR_PRESSED_STATE_START_BTN);
        if (increaseAlpha) {
            alpha = Math.min(maxAlpha, alpha + ALPHA_STEP);
            increaseAlpha = alpha < maxAlpha;
        } else if (!pressed) {
            alpha = Math.max(0, alpha - ALPHA_STEP);
            animFinished = alpha == 0;
        }
        colorAlpha = (alpha < 0x10 ? "0" : "") + Integer.toHexString(alpha);

        paint.setColor(COLOUR_PROGRESS);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, buttonRadius, paint);

        if (!animFinished) {
            // While held at the maximum the release is only polled, so fewer redraws are needed.
            postInvalidateDelayed((pressed && !increaseAlpha) ? 100 : 16);
        }
    }
}
