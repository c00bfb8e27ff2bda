/*
 * A screen whose only change to SimpleTitleActivity is to supply the font title string as its
 * title.
 */
package com.quadetia.themestore.view.font;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.SimpleTitleActivity;

public class FontActivity extends SimpleTitleActivity {

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.title_font);
    }
}
