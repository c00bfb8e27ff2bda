/*
 * A vertical, centred stack of a spinner, a prompt line and a refresh button, all built in code.
 * Callers pick a state through showProgress, showPrompt or showRefushBtn. Each one goes through
 * show, which sets the text, toggles the spinner and button, and replaces the listener.
 */
package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadetia.themestore.R;

/**
 * Shown over a list while it loads: a spinner, a prompt line and, after a failure, a refresh
 * button.
 */
public class WaitingView extends LinearLayout {
    private ProgressBar mProgress;
    private TextView mPrompt;
    private Button mRefushBtn;
    private RefrushClickListener mListener;

    public interface RefrushClickListener {
        void onRefushClicked(WaitingView v);
    }

    public WaitingView(Context context) {
        // Chains to the two-argument constructor so creation from code and from XML builds the
        // same children.
        this(context, null);
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mPrompt = new TextView(context);
        mPrompt.setGravity(Gravity.CENTER);
        mPrompt.setTextColor(getResources().getColor(R.color.text_sub_title));
        // Raw pixels, not dp, so the gap looks smaller on denser screens.
        mPrompt.setPadding(0, 20, 0, 20);
        mRefushBtn = new Button(context);
        // mListener is read at click time, so the listener from the latest show call is used, and
        // a null one makes the click do nothing.
        mRefushBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefushClicked(WaitingView.this);
                }
            }
        });
        // The add order fixes the layout: spinner above prompt above button.
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mPrompt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRefushBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showProgress(int textId) {
        show(textId, true, 0, null);
    }

    public void showPrompt(int textId) {
        show(textId, false, 0, null);
    }

    public void showRefushBtn(int textId, int btnTextId, RefrushClickListener listener) {
        show(textId, false, btnTextId, listener);
    }

    private void show(int textId, boolean progress, int btnTextId, RefrushClickListener listener) {
        // textId must be a valid string resource; setText(int) throws Resources.NotFoundException
        // for an unknown id.
        mPrompt.setText(textId);
        mProgress.setVisibility(progress ? VISIBLE : GONE);
        // 0 marks "no button", so a real string id is needed to show it.
        mRefushBtn.setVisibility(btnTextId != 0 ? VISIBLE : GONE);
        if (btnTextId != 0) {
            mRefushBtn.setText(btnTextId);
        }
        // Replaced on every call, so showProgress and showPrompt clear a listener set by an
        // earlier showRefushBtn.
        mListener = listener;
    }
}
