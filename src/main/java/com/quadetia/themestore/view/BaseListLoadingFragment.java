package com.quadetia.themestore.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.widget.WaitingView;

/**
 * Base of the home lists: a ListView under a WaitingView, with paging and, once there is no more,
 * the subclass's footer.
 * getMoreForList is asked when the list shows its last row, one request at a time, until the
 * subclass reports the result through onGetMoreCompleted, onGetMoreFailed or onNoMore.
 */
public abstract class BaseListLoadingFragment extends Fragment {
    protected LayoutInflater mInflator;
    protected ListView mListView;
    protected int mTopBottomPadding;
    protected int mNormalPadding;

    private WaitingView mWaitingView;
    private boolean mGettingMore = false;
    private boolean mNoMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflator = inflater;
        mTopBottomPadding = getResources().getDimensionPixelSize(R.dimen.ts_list_top_bottom_padding);
        mNormalPadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
        View v = inflater.inflate(R.layout.ts_base_list_loading_fragment, container, false);
        mWaitingView = (WaitingView) v.findViewById(R.id.waiting_view);
        mListView = (ListView) v.findViewById(R.id.list);
        mGettingMore = false;
        mNoMore = false;
        mListView.setAdapter(getListAdapter());
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Not while the wait view covers the list: the first page is still on its way.
                if (!mGettingMore && !mNoMore && !isWaitViewShowing() && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mGettingMore = true;
                    getMoreForList();
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the footer from this list: the subclasses are singletons and keep it for the next
        // view.
        mListView.setAdapter(null);
        mListView = null;
        mWaitingView = null;
    }

    /**
     * Null by default; a subclass returns the view shown under the last row.
     */
    public View getRecommedFooterView() {
        return null;
    }

    public abstract void getMoreForList();

    protected abstract ListAdapter getListAdapter();

    public boolean isDestroyed() {
        return mListView == null;
    }

    public void showWaitViewProgress(int textId) {
        mWaitingView.showProgress(textId);
        setWaitViewShown(true);
    }

    public void showWaitViewPrompt(int textId) {
        mWaitingView.showPrompt(textId);
        setWaitViewShown(true);
    }

    public void showWaitViewRefushBtn(int textId, int btnTextId,
            WaitingView.RefrushClickListener listener) {
        mWaitingView.showRefushBtn(textId, btnTextId, listener);
        setWaitViewShown(true);
    }

    public void hideWaitView() {
        setWaitViewShown(false);
    }

    public boolean isWaitViewShowing() {
        return mWaitingView.getVisibility() == View.VISIBLE;
    }

    public void onGetMoreCompleted() {
        mGettingMore = false;
    }

    public void onGetMoreFailed() {
        mGettingMore = false;
    }

    /** The list is whole: the subclass's footer goes under its last row. */
    public void onNoMore() {
        mNoMore = true;
        mGettingMore = false;
        View footer = getRecommedFooterView();
        if (footer != null && mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(footer, null, false);
        }
    }

    private void setWaitViewShown(boolean shown) {
        mWaitingView.setVisibility(shown ? View.VISIBLE : View.GONE);
        mListView.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
    }
}
