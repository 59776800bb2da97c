/*
 * Puts a MusicWidget on a home screen through Robolectric's AppWidgetManager shadow. A proxied
 * widget service delivers the views the app pushes for the whole provider to that widget. The test
 * plays through PlayScreenTest.play, then clicks the widget's next, previous, play/pause and mode
 * buttons, each time reading the title, icons and play mode back from the widget's views.
 * PlayService.playing is reset before each test and awaited after it, so playback started here
 * does not run on into the next test.
 */
package com.free.music.audio.player;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.free.music.audio.player.receivers.MusicWidget;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget after a track change, and its four buttons through
 * WidgetEventReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private AppWidgetManager manager;
    private int widgetId;

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    /**
     * The host's part: puts the widget on a home screen and, as the system's widget service does,
     * hands the views the app gives for its provider to each of its widgets.
     */
    @Before
    public void placeWidget() {
        // Clears the static flag that the @After wait watches.
        PlayService.playing = false;
        Host.runServices();
        manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The id returned here is the only widget that the helpers below read.
        widgetId = shadowOf(manager).createWidget(MusicWidget.class, R.layout.music_widget_layout);
        // Only updateAppWidgetProvider is answered. args[0] is the provider and args[1] its views,
        // which go to every widget id of that provider; any other call on the service does nothing
        // and returns null.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    }
                    return null;
                }));
    }

    @After
    public void endPlayRequests() throws InterruptedException {
        // Waits up to 5 s until no play request is still running.
        Host.until(() -> !PlayService.playing, 5000);
    }

    private View widget(int id) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(id);
    }

    private String title() {
        return ((TextView) widget(R.id.widget_title)).getText().toString();
    }

    private int image(int id) {
        // Gives the drawable resource the ImageView was set from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) widget(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTrackAndItsButtonsControlPlayback() throws Exception {
        PlayService service = PlayScreenTest.play(3, 0);
        assertEquals("Paper Lanterns", title());
        assertEquals(R.drawable.widget_pause, image(R.id.widget_play_pause));
        // The artwork, loaded after the views were pushed, reaches the widget
        service.getCurrentTrack().setArtwork_url(System.getProperty("music.api.url") + "files/art1-large.png");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        ChannelsTest.waitFor(() -> image(R.id.widget_icon) != R.drawable.album_default);
        // Before any click, the mode icon shows play mode 0.
        assertEquals(R.drawable.cycle3x, image(R.id.widget_mode));

        widget(R.id.widget_next).performClick();
        // Runs the work the click posted; next is not finished until playback resumes.
        Host.idle(0);
        assertTrue(Host.until(service::isPlaying, 10000));
        assertEquals("Static on the Radio", title());

        widget(R.id.widget_pre).performClick();
        Host.idle(0);
        assertTrue(Host.until(service::isPlaying, 10000));
        assertEquals("Paper Lanterns", title());

        widget(R.id.widget_play_pause).performClick();
        Host.idle(0);
        // Pausing takes effect once the posted work has run, and the button then shows the play
        // icon.
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.widget_play, image(R.id.widget_play_pause));

        widget(R.id.widget_mode).performClick();
        Host.idle(0);
        // One click moves the mode from 0 to 1, and the icon follows it.
        assertEquals(1, PreferenceUtils.getPlayMode());
        assertEquals(R.drawable.random3x, image(R.id.widget_mode));
    }
}
