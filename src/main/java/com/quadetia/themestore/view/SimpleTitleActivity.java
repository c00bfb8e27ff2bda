/*
 * Base for screens that only show a title: each subclass supplies getTitleText, and onCreate sets
 * the layout and fills the title view with it. The activity is registered with ActivityManager in
 * onCreate and removed in onDestroy.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.manager.ActivityManager;

/** A screen that shows only its title (ts_activity_simple), kept in ActivityManager's list. */
public abstract class SimpleTitleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        setContentView(R.layout.ts_activity_simple);
        ((TextView) findViewById(R.id.title_text)).setText(getTitleText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    protected abstract CharSequence getTitleText();
}
