package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.d.a.b_2;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Offers to turn on boost charging. Either button closes the screen, and MainActivity opens it at
 * most once per date.
 */
public class LockNoticeActivity extends Activity implements View.OnClickListener{

    private TextView disableView;
    private TextView applyView;
    private LocationInfo countryProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_notice);
        disableView = (TextView) this.findViewById(R.id.tv_disable);
        applyView = (TextView)this.findViewById(R.id.ll_apply);
        disableView.setOnClickListener(this);
        applyView.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_disable:
                finish();

                break;
            case R.id.ll_apply:
                // The boost flag is saved before permissions are asked for. The screen then closes
                // straight away and does not wait for their outcome.
                AppUtils.setBoostCharging(this, true);
                AppUtils.initPermissions(this);

                LockNoticeActivity.this.finish();

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        b_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with b_2.a in onPause. One entry event is sent per resume, with the country and
        // the class name.
        b_2.b(this);
        Map<String, String> stringMap = new HashMap<>();
        countryProvider = new LocationInfo(this);
        stringMap.put("country", countryProvider.getCountry());
        stringMap.put("activityName", getClass().getSimpleName());
        b_2.a(this,"entry_lockNoticeActivity_count", stringMap);
    }
}
