/*
 * Lets the user reorder channels by dragging. onItemLongClick starts a drag by recording the
 * position and highlighting it in the adapter. onTouchEvent then takes every touch until the
 * finger lifts, moving the item and notifying the listener step by step. Release or cancel clears
 * the state. The adapter must be a DeleteChannelAdapter, since both methods cast to it.
 */
package com.free.music.audio.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.free.music.audio.player.adapters.DeleteChannelAdapter;

/**
 * A grid of DeleteChannelAdapter's channels. A long press picks an item up; dragging it over
 * another item moves it there one neighbour at a time, and each such swap is reported to the
 * OnItemExchangeListener. Releasing puts the item down.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    /**
     * Optional; swaps still happen in the adapter when it is null.
     */
    private OnItemExchangeListener exchangeListener;
    /**
     * Where the picked-up item is now, or INVALID_POSITION when nothing is being dragged.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public void setOnItemExchangedListener(OnItemExchangeListener listener) {
        this.exchangeListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        dragPosition = position;
        // Keeps the parent from scrolling while the item is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        ((DeleteChannelAdapter) getAdapter()).setSelectedPosition(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag under way, the grid scrolls and clicks as usual.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        DeleteChannelAdapter adapter = (DeleteChannelAdapter) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // This is INVALID_POSITION when the finger is between items or outside them, and
                // then the item stays where it is.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION) {
                    // Steps through the items in between, so every swap is of two neighbours.
                    while (dragPosition != target) {
                        // A drag from 2 to 5 gives the swaps (2,3), (3,4) and (4,5), leaving
                        // dragPosition at 5.
                        int next = dragPosition < target ? dragPosition + 1 : dragPosition - 1;
                        if (exchangeListener != null) {
                            // The listener hears of each swap before the adapter applies it.
                            exchangeListener.onItemExchanged(dragPosition, next);
                        }
                        adapter.moveChannel(dragPosition, next);
                        dragPosition = next;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                adapter.resetSelection();
                break;
        }
        // Every event of a drag is consumed, so the grid neither scrolls nor clicks during it.
        return true;
    }

    public interface OnItemExchangeListener {
        void onItemExchanged(int first, int second);
    }
}
