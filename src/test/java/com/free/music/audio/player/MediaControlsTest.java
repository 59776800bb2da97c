/*
 * Checks how PlayService reacts to broadcasts: media button presses, the headset becoming noisy,
 * and phone call states set on the shadow TelephonyManager. Each test starts with three catalogue
 * tracks playing at position 0 through PlayScreenTest.play. It then sends intents through the
 * application and lets Host idle and run services before asserting on the same service instance.
 */
package com.free.music.audio.player;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.free.music.audio.player.services.PlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media button presses, headset unplug, a call pausing and resuming; and that music the user had
 * paused stays paused after a call.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
    private Application app;
    private PlayService service;

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void playing() throws Exception {
        // The static flag is reset so a value left by an earlier test doesn't carry over;
        // endPlayRequests waits on the same flag.
        PlayService.playing = false;
        Host.runServices();
        app = RuntimeEnvironment.getApplication();
        service = PlayScreenTest.play(3, 0);
    }

    @After
    public void endPlayRequests() throws InterruptedException {
        // The result of until is ignored, so a flag still set after 5000 ms doesn't fail the test.
        Host.until(() -> !PlayService.playing, 5000);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling and then running services lets the receivers and the service handle the intent
        // before the caller asserts.
        Host.idle(0);
        Host.runServices();
    }

    private void call(int state) {
        // The state is set before the broadcast, so receivers that read it on delivery see the new
        // state.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Test
    public void mediaButtonTapsToggleAndFourSkip() throws Exception {
        // One press leaves the track playing and a second stops it; after 600 ms of idle, four
        // quick presses move from position 0 to 1, and playback starts again within 10 s.
        broadcast(Intent.ACTION_MEDIA_BUTTON);
        assertTrue(service.isPlaying());
        broadcast(Intent.ACTION_MEDIA_BUTTON);
        assertFalse(service.isPlaying());
        Host.idle(600);
        for (int i = 0; i < 4; i++) {
            broadcast(Intent.ACTION_MEDIA_BUTTON);
        }
        assertEquals(1, service.getPosition());
        assertTrue(Host.until(service::isPlaying, 10000));
        Host.idle(600);
    }

    @Test
    public void headsetUnplugPausesAndNeverResumes() {
        broadcast(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        assertFalse(service.isPlaying());
        assertTrue(service.isPaused());
        // A second noisy broadcast while paused must not start playback.
        broadcast(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        assertFalse(service.isPlaying());
    }

    @Test
    public void callPausesAndResumesOnlyWhatItPaused() {
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());

        broadcast(Intent.ACTION_NEW_OUTGOING_CALL);
        assertFalse(service.isPlaying());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());

        // A pause made by the user before the call is not undone when the call goes idle.
        service.playPause();
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.isPlaying());
    }
}
