/*
 * Simple title screen titled by the starting intent's "title" extra.
 */
package com.quadetia.themestore.view;

public class SearchResultActivity extends SimpleTitleActivity {

    @Override
    protected CharSequence getTitleText() {
        return getIntent().getStringExtra("title");
    }
}
