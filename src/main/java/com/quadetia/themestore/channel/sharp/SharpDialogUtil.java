/*
 * Builds two styled AlertDialogs: a confirm dialog with an optional title, an optional checkbox
 * and OK/Cancel buttons, and a select dialog that lists items as tappable rows. Each dialog
 * inflates its layout in onCreate and wires its views to a private click listener. That listener
 * passes the user's choice to one of the callback interfaces declared at the bottom and then
 * dismisses the dialog. Both dialogs override show() to hand their window to showDialog, which
 * sets a full-width, centred, dimmed layout after the dialog is shown.
 */
package com.quadetia.themestore.channel.sharp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetia.themestore.R;

public class SharpDialogUtil {

    /**
     * The setters that touch views call create() first, because the view fields are only assigned
     * in onCreate. Dialog runs onCreate only once, so later create() or show() calls keep any text
     * and visibility set here.
     */
    public static class ConfirmDialog extends AlertDialog {
        private OnCancelClickListener mCancelClickListener;
        private OnOkClickListener mOkClickListener;
        private OnCheckChangedListener mCheckChangedListener;
        /**
         * A null or empty title hides the title view in onCreate.
         */
        private String mTitle = "";
        private String mContent = "";
        private CheckBox mCheckBox;
        private TextView mOkBtn;
        private TextView mCancelBtn;

        public ConfirmDialog(Context context, String title, String content, OnOkClickListener l) {
            super(context, R.style.ZKDialog);
            mTitle = title;
            mContent = content;
            mOkClickListener = l;
        }

        /**
         * create() ensures onCreate has already hidden the checkbox, so making it visible here
         * sticks. The check listener reads mCheckChangedListener on each change, so assigning it
         * after the views are wired still takes effect.
         */
        public void addCheckBox(String txt, OnCheckChangedListener l) {
            create();
            mCheckBox.setText(txt);
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckChangedListener = l;
        }

        public void setOkButtonText(String txt) {
            create();
            mOkBtn.setText(txt);
        }

        public void setCancelButtonText(String txt) {
            create();
            mCancelBtn.setText(txt);
        }

        /**
         * Only stores the callback; the click handler reads it at click time, so it may be set
         * before or after show().
         */
        public void setCancelClickListener(OnCancelClickListener l) {
            mCancelClickListener = l;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.ts_dialog_confirm_sharp);
            TextView txt = (TextView) findViewById(R.id.text);
            txt.setText(mContent);

            TextView titleView = (TextView) findViewById(R.id.title);
            // Only a non-null, non-empty title is shown; null or "" sets the view to GONE so it
            // takes no space.
            if (mTitle != null && !"".equals(mTitle)) {
                titleView.setText(mTitle);
            } else {
                titleView.setVisibility(View.GONE);
            }

            mCheckBox = (CheckBox) findViewById(R.id.check);
            mCheckBox.setOnCheckedChangeListener(checkedChangeListener);
            // Hidden by default; addCheckBox is the only place that makes it visible.
            mCheckBox.setVisibility(View.GONE);

            mOkBtn = (TextView) findViewById(R.id.ok);
            mOkBtn.setOnClickListener(onClickListener);
            mCancelBtn = (TextView) findViewById(R.id.cancel);
            mCancelBtn.setOnClickListener(onClickListener);
        }

        @Override
        public void show() {
            super.show();

            // The window attributes are replaced after super.show(), so every call to show()
            // applies the width, dim and animation again.
            SharpDialogUtil.showDialog(this);
        }

        /**
         * Both buttons share this listener and tell themselves apart by view id. On each path the
         * optional callback runs first and the dismiss follows, so the callback runs while the
         * dialog is still showing.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    if (mCancelClickListener != null) {
                        mCancelClickListener.onClick();
                    }
                    dismiss();
                } else if (v.getId() == R.id.ok) {
                    if (mOkClickListener != null) {
                        mOkClickListener.onClick();
                    }
                    dismiss();
                }
            }
        };

        private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckChangedListener != null) {
                    mCheckChangedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        };
    }

    /**
     * Each item becomes one row, and the callback gets that row's index in the items array. A null
     * items array throws in onCreate, and an empty one shows no rows.
     */
    public static class SelectDialog extends AlertDialog {
        private Context mContext = null;
        private CharSequence[] mItems = null;
        private OnItemClickListener mOnItemClickListener = null;

        public SelectDialog(Context context, CharSequence[] items, OnItemClickListener l) {
            super(context, R.style.ZKDialog);
            mContext = context;
            mItems = items;
            mOnItemClickListener = l;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.ts_dialog_select_sharp);

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

            for (int i = 0; i < mItems.length; ++i) {
                TextView txt = new TextView(mContext);
                txt.setText(mItems[i]);
                // The index is stored as the tag so the shared click listener can report which row
                // was tapped.
                txt.setTag(i);
                txt.setTextColor(mContext.getResources()
                        .getColor(R.color.text_main_title));
                // getDimension already returns pixels, so the size is set in PX to avoid scaling
                // it twice.
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimension(R.dimen.dialog_content_size_sharp));
                txt.setGravity(Gravity.CENTER_VERTICAL);
                txt.setOnClickListener(onClickListener);
                // Padding and row height are given in dp and converted by display density. At
                // density 2.0, 24dp of padding becomes 48px and each row is 96px high.
                txt.setPadding((int) (24f * mContext.getResources()
                        .getDisplayMetrics().density), 0,
                        (int) (24f * mContext.getResources()
                                .getDisplayMetrics().density), 0);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) (48f * mContext.getResources()
                                        .getDisplayMetrics().density));

                layout.addView(txt, lp);
            }
        }

        @Override
        public void show() {
            super.show();
            SharpDialogUtil.showDialog(this);
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The tag was set from an int, so the cast unboxes the row index. The dialog
                    // closes after any row tap, whether or not a listener is set.
                    mOnItemClickListener.onClick((Integer) (v.getTag()));
                }
                dismiss();
            }
        };
    }

    /**
     * Sets the window to match parent width, wrap content height, centred, with a 0.7 dim behind
     * it. dimAmount only has an effect once FLAG_DIM_BEHIND is added.
     */
    private static void showDialog(final Dialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.7f;
        dialog.getWindow()
                .setAttributes(params);
        dialog.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow()
                .setWindowAnimations(android.R.style.Animation_Dialog);
    }

    /**
     * Receives changes to the confirm dialog's checkbox, passing through the button and its new
     * state.
     */
    public interface OnCheckChangedListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public interface OnOkClickListener {
        public void onClick();
    }

    public interface OnCancelClickListener {
        public void onClick();
    }

    /**
     * position is the zero-based index into the items passed to SelectDialog.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
