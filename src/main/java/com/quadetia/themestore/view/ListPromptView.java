/*
 * A bold 16sp text line in the main title colour, with the list rows' horizontal padding so its
 * text lines up with them.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.quadetia.themestore.R;

/**
 * The title line above the theme rows.
 */
public class ListPromptView extends TextView {

    public ListPromptView(Context context) {
        super(context);
        int hpadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
        int vpadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
        // Top padding is twice the row spacing and bottom padding is zero, so the title sits close
        // to what follows it.
        setPadding(hpadding, vpadding * 2, hpadding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(getResources().getColor(R.color.text_main_title));
    }

    public void setPromptText(int resId) {
        setText(resId);
    }
}
