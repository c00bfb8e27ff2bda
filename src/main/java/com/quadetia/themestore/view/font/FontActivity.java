package com.quadetia.themestore.view.font;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.manager.ActivityManager;

public class FontActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        setContentView(R.layout.ts_activity_simple);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_font);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }
}
