/*
 * Stand-in for the pull-to-refresh library's list (see PullToRefreshBase): wraps a ListView whose
 * first row is the "refreshing" header, so item positions count from 1, and whose last row is a
 * footer of its own (the library's pull-up row, which stays empty here, as nothing pulls up).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.addFooterView(new FrameLayout(context), null, false);
        return list;
    }

    @Override
    protected void addHeader(TextView header, int height) {
        // A list gives a hidden row its height anyway: the row is a frame that is as high as the
        // header while it shows and empty otherwise.
        FrameLayout row = new FrameLayout(header.getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        row.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        getRefreshableView().addHeaderView(row, null, false);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }
}
