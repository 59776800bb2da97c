/*
 * Checks SettingActivity's lock-screen switch against the stored boost_charging preference and
 * against what LockScreenTest.screenOn reports. It also checks that the widget and about rows
 * start the right screens. Before each test the lock-screen state is reset, so a switch turned on
 * in one test is not checked in the next.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.free.music.audio.player.activitys.AboutActivity;
import com.free.music.audio.player.activitys.LockScreenOverlay;
import com.free.music.audio.player.activitys.SettingActivity;
import com.free.music.audio.player.activitys.WidgetGuideActivity;
import com.free.music.audio.player.common.util.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: the lock-screen player switch, the widget guide and about rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockScreenTest.resetLockScreen();
    }

    @Test
    public void lockSwitchTurnsTheLockScreenPlayerOnAndOff() throws Exception {
        // Only this test calls Host.runServices before building the screen.
        Host.runServices();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox lockSwitch = (CheckBox) settings.findViewById(R.id.setting_lock_switch);
        // After the reset the switch starts unchecked and screenOn gives null.
        assertFalse(lockSwitch.isChecked());
        assertNull(LockScreenTest.screenOn());

        // Checking the switch stores true under boost_charging in the "config" preferences, after
        // which screenOn returns a value.
        lockSwitch.performClick();
        assertTrue(boostCharging());
        assertNotNull(LockScreenTest.screenOn());
        // The shown overlay is dismissed before the screen is built again.
        LockScreenOverlay.getInstance().dismiss();

        // Opened again, the screen shows the switch on; turned off, the screen-on shows nothing.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        lockSwitch = (CheckBox) settings.findViewById(R.id.setting_lock_switch);
        // A fresh activity shows the switch checked, so its state outlives the screen.
        assertTrue(lockSwitch.isChecked());
        lockSwitch.performClick();
        assertFalse(boostCharging());
        assertNull(LockScreenTest.screenOn());
    }

    @Test
    public void rowsOpenWidgetGuideAndAboutWithTheVersionName() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_widget).performClick();
        assertEquals(WidgetGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.setting_about).performClick();
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // AboutActivity shows the version name, here "1.0".
        assertEquals("1.0", ((TextView) aboutScreen.findViewById(R.id.tv_version_name)).getText().toString());
        aboutScreen.findViewById(R.id.iv_back).performClick();
        // Each back icon finishes only its own activity.
        assertTrue(aboutScreen.isFinishing());
        settings.findViewById(R.id.setting_back).performClick();
        assertTrue(settings.isFinishing());
    }

    private boolean boostCharging() {
        // Reads boost_charging from the "config" preferences, false when unset. The cast assumes
        // getPref returns a Boolean when asked for Boolean.class.
        return (Boolean) AppUtils.getPref(app, "config", "boost_charging", Boolean.class, false);
    }

    private Intent nextStarted() {
        // Consumes the next queued started intent, giving null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
