/*
 * A SimpleTitleActivity whose only change is to return the lock-screen title string as its title
 * text.
 */
package com.quadetia.themestore.view.lockscreen;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.SimpleTitleActivity;

public class LockScreenActivity extends SimpleTitleActivity {

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.title_lockscreen);
    }
}
