/*
 * A settings screen. One checkbox mirrors the "config" / "boost_charging" preference and writes it
 * back on each tap through AppUtils.setBoostCharging. Three other rows open WidgetGuideActivity,
 * open AboutActivity, or close the page. onResume and onPause report page start and end to
 * MobclickAgent under TAG.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.util.AppUtils;

/**
 * Settings: the lock-screen player switch, and rows opening the widget guide and the about screen.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private CheckBox lockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        lockSwitch = (CheckBox) findViewById(R.id.setting_lock_switch);
        // Read the same way MainActivity and LockScreenMonitor read it: absent means off.
        lockSwitch.setChecked((Boolean) AppUtils.getPref(this, "config", "boost_charging", Boolean.class, false));
        lockSwitch.setOnClickListener(this);
        findViewById(R.id.setting_widget).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_lock_switch:
                // A CheckBox toggles itself before its OnClickListener runs, so isChecked is
                // already the new state and is saved at once.
                AppUtils.setBoostCharging(this, lockSwitch.isChecked());
                break;
            case R.id.setting_widget:
                startActivity(new Intent(this, WidgetGuideActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
