/*
 * Shows the app's version name with a back button that closes the screen, and reports each visit
 * to the analytics agent. onCreate fills the version text once. onResume starts the analytics
 * session and sends an entry event tagged with the country and the class's simple name, and
 * onPause closes that session.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends Activity implements View.OnClickListener{
    private TextView versionName;
    /**
     * Rebuilt on every resume, so it only holds the instance made for the latest visit.
     */
    private LocationInfo countryProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ImageView backBtn = (ImageView) this.findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this);
        versionName = (TextView) this.findViewById(R.id.tv_version_name);
        // The version text is set once at creation and is not refreshed on later resumes.
        versionName.setText(AppUtils.getVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume, so every visit is bracketed by one resume call
        // and one pause call.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // A fresh map is built on each resume, so attributes from an earlier visit never carry
        // into this event.
        Map<String, String> stringMap = new HashMap<>();
        countryProvider = new LocationInfo(this);
        stringMap.put("country", countryProvider.getCountry());
        stringMap.put("activityName", getClass().getSimpleName());
        MobclickAgent.onEvent(this,"entry_aboutActivity_count",stringMap);
    }
}
