package com.ibimuyu.appstore.view.activity;

import android.app.Activity;

/**
 * Stand-in for the ibimuyu app-store module's screen (the module cannot be had): a plain Activity.
 */
public class PageActivity extends Activity {
}
