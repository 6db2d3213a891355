/*
 * Draws a flat grey line across the middle of the view when off, and when on a sine wave of two
 * full periods spanning the width, whose height follows the last amplitude given. Each setter
 * stores its value and calls invalidate, so onDraw repaints from the current state.
 */
package com.cyrerix.continuousspeechrecognitizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AudioWaveView extends View {

    private static final int OFF_COLOR = 0xFF888888;
    private static final float PERIODS = 2f;

    private final Paint paint;
    private final Path path = new Path();
    private boolean isOn;
    private int onColor = 0xFFFF5715;
    private float amplitude;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels converted to screen pixels, so the stroke looks equally
        // thick on any display.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
        invalidate();
    }

    public void setOnColor(int argb) {
        onColor = argb;
        invalidate();
    }

    public void setAmplitudeNormalized(float amplitude) {
        // Out-of-range input is clamped rather than rejected: 1.7 becomes 1 and -0.2 becomes 0.
        this.amplitude = Math.max(0f, Math.min(1f, amplitude));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        if (!isOn) {
            paint.setColor(OFF_COLOR);
            canvas.drawLine(0, middle, width, middle, paint);
            return;
        }
        paint.setColor(onColor);
        // Half the height is the largest swing. For example, height 200 and amplitude 0.5 give
        // middle 100 and peak 50, so the wave runs between y 50 and y 150.
        float peak = amplitude * middle;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 1; x <= width; x++) {
            // At x == width the angle is 4π, so the wave ends back on the midline. With width 0
            // the loop never runs and the path holds only its start point.
            double angle = 2 * Math.PI * PERIODS * x / width;
            path.lineTo(x, middle - peak * (float) Math.sin(angle));
        }
        canvas.drawPath(path, paint);
    }
}
