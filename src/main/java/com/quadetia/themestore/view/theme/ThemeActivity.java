/*
 * A SimpleTitleActivity titled by the intent's boolean "islocal" extra. It uses the local-theme
 * title when that extra is true, and the theme title when it is false or absent.
 */
package com.quadetia.themestore.view.theme;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.SimpleTitleActivity;

public class ThemeActivity extends SimpleTitleActivity {

    @Override
    protected CharSequence getTitleText() {
        return getText(getIntent().getBooleanExtra("islocal", false)
                ? R.string.title_local_theme : R.string.title_theme);
    }
}
