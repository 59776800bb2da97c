/*
 * On down, onTouch records the raw X. On each move it scrolls the content by the finger's offset.
 * On up or cancel it snaps back, and for an up beyond the threshold it calls the listener. Raw
 * screen X is used so the layout's own scrolling does not shift the readings. The listener is
 * optional; without one, a long swipe only snaps back.
 */
package com.free.music.audio.player.lockmodle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout that follows a horizontal swipe on itself (it is set as its own OnTouchListener). A
 * swipe of more than a third of its width calls onSildingFinish; a shorter one slides back.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    private OnSildingFinishListener sildingFinishListener;
    private int touchSlop;
    private float downX;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop sets a lower bound on the threshold, so even a very narrow layout needs
        // more than finger jitter to finish.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.sildingFinishListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger 100 px right of downX gives scrollX -100, which moves the content right
                // by 100 px; a swipe to the left moves it left.
                scrollTo((int) (downX - event.getRawX()), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // abs makes a swipe in either direction count. With a width of 900 the threshold
                // is max(300, slop), so 301 px finishes; getWidth() / 3 is integer division. A
                // cancel only snaps back.
                float distance = Math.abs(event.getRawX() - downX);
                scrollTo(0, 0);
                if (event.getAction() == MotionEvent.ACTION_UP
                        && distance > Math.max(getWidth() / 3, touchSlop)
                        && sildingFinishListener != null) {
                    sildingFinishListener.onSildingFinish();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener after ACTION_DOWN.
        return true;
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
