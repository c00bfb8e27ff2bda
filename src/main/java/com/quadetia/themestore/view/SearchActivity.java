/*
 * Simple title screen whose title is the search string resource.
 */
package com.quadetia.themestore.view;

import com.quadetia.themestore.R;

public class SearchActivity extends SimpleTitleActivity {

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.title_search);
    }
}
