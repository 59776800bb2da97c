/*
 * Drives the manage-channels screen end to end under Robolectric: MainActivity's manage button
 * starts ShiftChanelsActivity, whose two grids are worked by synthetic touches and clicks, and
 * MainActivity is then restarted so its tab titles can be read. The channel fixture comes from
 * ChannelsTest.seedChannels before each test, and Host supplies the server and the idling between
 * steps. The helpers drag and names act on and read the grids' laid-out child views, so they see
 * only items currently on screen, never the adapter's full list.
 */
package com.free.music.audio.player;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.ShiftChanelsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manage channels (ShiftChanelsActivity): drag to reorder, remove, add back, and MainActivity's
 * channel tabs following the stored order.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageChannelsTest {

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void seedChannels() {
        new ChannelsTest().seedChannels();
    }

    @Test
    public void reorderRemoveAndAddFollowInMainTabs() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking only records the start intent; the next statement takes that intent from the
        // shadow application and builds the screen from it, so the screen gets whatever extras
        // MainActivity put there.
        main.get().findViewById(R.id.chanel_manage).performClick();
        // Built here rather than by Host.startNext, to give its window the focus a drag needs.
        ShiftChanelsActivity shift = Robolectric.buildActivity(ShiftChanelsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        Host.idle(100);
        GridView mine = (GridView) shift.findViewById(R.id.tc_shift_delete);
        GridView more = (GridView) shift.findViewById(R.id.tc_shift_add);
        // names covers only laid-out children, which is why just the leading entries are compared.
        assertEquals(Arrays.asList("Trending Music", "Alternative Rock", "Ambient", "Classical"),
                names(mine, R.id.delete_chanel_name).subList(0, 4));

        // Moving index 0 to index 2 takes Trending Music out and reinserts it after Ambient, with
        // the two channels that were behind it each stepping one place forward.
        drag(mine, 0, 2);
        assertEquals(Arrays.asList("Alternative Rock", "Ambient", "Trending Music", "Classical", "Country"),
                names(mine, R.id.delete_chanel_name).subList(0, 5));

        // A dragged channel is removed by its own key and added back after the
        // last one, as its first key is another channel's now
        mine.getChildAt(0).findViewById(R.id.delete_chanel_delete).performClick();
        Host.idle(100);
        // After the first removal the grid reads Ambient, Trending Music, Classical, Country, so
        // index 3 is Country; both removed channels land in the lower grid in the order they were
        // removed.
        mine.getChildAt(3).findViewById(R.id.delete_chanel_delete).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("Alternative Rock", "Country"), names(more, R.id.add_chanel_name));
        assertEquals("Dance & EDM", names(mine, R.id.delete_chanel_name).get(3));

        // Adds back Alternative Rock, the first entry of the lower grid.
        more.getChildAt(0).findViewById(R.id.add_chanel_delete).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("Country"), names(more, R.id.add_chanel_name));

        shift.findViewById(R.id.chanel_back).performClick();
        // Back finishes the manage screen; MainActivity is then taken through stop and restart so
        // its tabs are read again after the changes.
        main.pause().stop().restart().start().resume();
        Host.idle(100);
        TabLayout tabs = (TabLayout) main.get().findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Ambient", "Trending Music", "Classical", "Dance & EDM", "Dancehall"),
                titles.subList(0, 5));
        // The re-added channel sits last, at index 28 of 29 tabs, and the removed Country has no
        // tab at all.
        assertEquals("Alternative Rock", titles.get(28));
        assertEquals(29, titles.size());
        assertFalse(titles.contains("Country"));
    }

    /** Long-presses the item at from, moves the finger over the item at to and lifts it. */
    private static void drag(GridView grid, int from, int to) {
        View start = grid.getChildAt(from);
        View end = grid.getChildAt(to);
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                start.getLeft() + start.getWidth() / 2f, start.getTop() + start.getHeight() / 2f, 0));
        // Holds the press past the tap and long-press timeouts, with 100 ms to spare, so the
        // grid's long-press drag starts before the finger moves.
        Host.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        // All three events share the same down time, which makes them one gesture; the coordinates
        // are each child's centre in the grid's own frame.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                end.getLeft() + end.getWidth() / 2f, end.getTop() + end.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                end.getLeft() + end.getWidth() / 2f, end.getTop() + end.getHeight() / 2f, 0));
        Host.idle(100);
    }

    /** The names the grid shows, in order. */
    private static List<String> names(GridView grid, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child is read through textId; a child without a view of that id would throw
            // here.
            names.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }
}
