/*
 * Clips the image to a circle by setting a circular clip path around the normal ImageView drawing.
 */
package com.free.music.audio.player.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds.
 */
public class CircleImagview extends ImageView {

    private Path circle = new Path();

    public CircleImagview(Context context) {
        super(context);
    }

    public CircleImagview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw because the view's size may have changed; a 200 by 100
        // view gets a circle of radius 50 centred at (100, 50).
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore limit the clip to the image drawing alone.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
