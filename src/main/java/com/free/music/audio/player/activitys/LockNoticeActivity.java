/*
 * Asks the user to turn on boost charging. The disable view only closes the screen. The apply view
 * sets boost charging to true through AppUtils, calls AppUtils.initPermissions, then finishes.
 * Each visit is reported to the analytics agent with the country and class name on resume, and the
 * session is closed on pause.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class LockNoticeActivity extends Activity implements View.OnClickListener{

    private TextView disableView;
    private TextView applyView;
    private LocationInfo countryProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_notice);
        disableView = (TextView) this.findViewById(R.id.tv_disable);
        // The layout element with id ll_apply must be a TextView or a subclass of it; otherwise
        // this cast throws ClassCastException during onCreate.
        applyView = (TextView)this.findViewById(R.id.ll_apply);
        disableView.setOnClickListener(this);
        applyView.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_disable:
                // Nothing is stored on this path, so MainActivity's once-a-day check can launch
                // this screen again when the date string changes.
                finish();

                break;
            case R.id.ll_apply:
                // The flag is set before initPermissions is called. The screen then finishes at
                // once, without waiting on any result from that call.
                AppUtils.setBoostCharging(this, true);
                AppUtils.initPermissions(this);

                LockNoticeActivity.this.finish();

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause. One entry event is sent per resume, with the country and
        // the class name.
        MobclickAgent.onResume(this);
        Map<String, String> stringMap = new HashMap<>();
        countryProvider = new LocationInfo(this);
        stringMap.put("country", countryProvider.getCountry());
        stringMap.put("activityName", getClass().getSimpleName());
        MobclickAgent.onEvent(this,"entry_lockNoticeActivity_count", stringMap);
    }
}
