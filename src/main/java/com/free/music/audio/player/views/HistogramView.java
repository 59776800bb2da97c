/*
 * Draws BARS white bars across the padded width, each bar's height a fraction of the padded
 * height. setAnimating switches between a fixed low level and a self-repeating animation. While
 * animating, each draw advances frame and schedules the next draw FRAME_MS later.
 */
package com.free.music.audio.player.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The now-playing indicator: a few vertical bars that rise and fall while animating and rest low
 * otherwise.
 */
public class HistogramView extends View {

    private static final int BARS = 4;
    private static final long FRAME_MS = 120;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating = false;
    private int frame = 0;

    public HistogramView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    /**
     * True while the bars are animating.
     */
    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each bar is half a slot wide and centred in its slot: with 80 pixels and no padding the
        // slot is 20 and bar 1 spans 25 to 35.
        float slot = width / (float) BARS;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            // Each bar follows its own phase, so the bars move out of step.
            float level = animating ? 0.2f + 0.8f * Math.abs((float) Math.sin((frame + i * 3) * 0.5)) : 0.2f;
            float left = getPaddingLeft() + i * slot + slot / 4;
            canvas.drawRect(left, bottom - height * level, left + slot / 2, bottom, paint);
        }
        if (animating) {
            frame++;
            // The loop ends on the first draw after setAnimating(false), since that draw posts no
            // further one.
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
