/*
 * Builds a grid of tappable icon-over-label TextViews inside a vertical layout, appending a new
 * horizontal row whenever COLUMNS items have filled the last one. mShortCuts and mItemViews are
 * parallel lists kept index for index, and bindItem paints view i from entry i. Icons can arrive
 * later: updateBitmapWithUrl swaps in the downloaded bitmap for every shortcut whose image url
 * matches and rebinds it.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetia.themestore.R;

import java.util.ArrayList;

/**
 * Shortcuts as icons over labels, COLUMNS to a row. A shortcut whose name is already shown
 * replaces that entry, so rebinding the row does not double it.
 */
public class ListShortcutView extends LinearLayout {
    private static final int COLUMNS = 5;

    /**
     * Same order and length as mItemViews, so an index valid for one is valid for the other.
     */
    private ArrayList<ShortCut> mShortCuts = new ArrayList<ShortCut>();
    private ArrayList<TextView> mItemViews = new ArrayList<TextView>();
    private ShortCutClickListener mListener;
    private int mIconSize;

    public interface ShortCutClickListener {
        void onShortCutClicked(ShortCut sc);
    }

    public static class ShortCut {
        private Drawable mDrawable;
        private String mName;
        private String mImgUrl;
        private String mUrl;
        private int mType = -1;

        public ShortCut(Drawable drawable, String name, String imgUrl, String url) {
            mDrawable = drawable;
            mName = name;
            mImgUrl = imgUrl;
            mUrl = url;
        }

        public void setType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public ListShortcutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
        setPadding(0, padding, 0, padding);
        mIconSize = getResources().getDimensionPixelSize(R.dimen.ts_shortcut_icon_size);
    }

    public void setShortCutClickListener(ShortCutClickListener l) {
        mListener = l;
    }

    public void addShortcut(ShortCut sc) {
        for (int i = 0; i < mShortCuts.size(); i++) {
            // A replacement reuses slot i and its view, so the grid keeps the order in which names
            // were first added.
            if (mShortCuts.get(i).mName.equals(sc.mName)) {
                mShortCuts.set(i, sc);
                bindItem(i);
                return;
            }
        }
        LinearLayout row;
        // With 5 columns, shortcuts 0, 5 and 10 each start a new row and the others join the last
        // child row. Weight sum COLUMNS with weight 1 per item keeps each item a fifth of the
        // width, so a part-filled row stays left aligned.
        if (mShortCuts.size() % COLUMNS == 0) {
            row = new LinearLayout(getContext());
            row.setWeightSum(COLUMNS);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            row = (LinearLayout) getChildAt(getChildCount() - 1);
        }
        // Captured by the click listener, which reads the entry at this index when tapped and so
        // reports whatever a later same-name replacement put there.
        final int index = mShortCuts.size();
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.setTextColor(getResources().getColor(R.color.text_main_title));
        item.setCompoundDrawablePadding(mIconSize / 8);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShortCutClicked(mShortCuts.get(index));
                }
            }
        });
        row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mShortCuts.add(sc);
        mItemViews.add(item);
        bindItem(index);
    }

    public void updateBitmapWithUrl(String url, Bitmap bmp) {
        for (int i = 0; i < mShortCuts.size(); i++) {
            if (url.equals(mShortCuts.get(i).mImgUrl)) {
                // Every match is updated, not only the first, since several shortcuts may share
                // one image url.
                mShortCuts.get(i).mDrawable = new BitmapDrawable(getResources(), bmp);
                bindItem(i);
            }
        }
    }

    private void bindItem(int i) {
        ShortCut sc = mShortCuts.get(i);
        // Until its image has loaded a shortcut shows a placeholder square.
        Drawable icon = sc.mDrawable != null ? sc.mDrawable : new ColorDrawable(
                getResources().getColor(R.color.main_list_item_default_bg_color));
        // setCompoundDrawables draws the drawable with the bounds it already has, so they are set
        // to the icon size here; otherwise the icon would have empty bounds.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        mItemViews.get(i).setCompoundDrawables(null, icon, null, null);
        mItemViews.get(i).setText(sc.mName);
    }
}
