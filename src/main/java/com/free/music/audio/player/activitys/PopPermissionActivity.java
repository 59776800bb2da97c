/*
 * Shows a permission prompt layout whose apply view only closes the activity, returning to the
 * screen that opened it.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.music.audio.player.R;

public class PopPermissionActivity extends Activity {

    private TextView applyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_permission);
        applyView = (TextView) findViewById(R.id.ll_apply);
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
