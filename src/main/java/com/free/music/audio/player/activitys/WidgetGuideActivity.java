/*
 * Shows the widget guide layout; its only behaviour is that tapping the widget_back image finishes
 * the activity and returns to the screen that opened it.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.free.music.audio.player.R;

public class WidgetGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_guide);
        ImageView imageView = (ImageView) findViewById(R.id.widget_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetGuideActivity.this.finish();
            }
        });

    }


}
