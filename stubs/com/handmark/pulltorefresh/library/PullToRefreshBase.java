/*
 * Stand-in for the pull-to-refresh library (not served by any registry here): a vertical layout
 * holding a "refreshing" header and the wrapped view (a list holds the header as its first row). Dragging down from the top of the wrapped
 * view shows the header and calls the refresh listener; onRefreshComplete hides it again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mPullDistance;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    private boolean mPullEnabled = true;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setText("正在刷新...");
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        mRefreshableView = createRefreshableView(context, attrs);
        addHeader(mHeader, mPullDistance);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the "refreshing" header above the wrapped view. */
    protected void addHeader(TextView header, int height) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its top, so a drag down means a pull. */
    protected abstract boolean isReadyForPull();

    /** Children given in a layout go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing state; the caller loads the data itself. */
    public void setRefreshing() {
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mPullEnabled || mRefreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > mPullDistance / 4f
                && isReadyForPull();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullEnabled || mRefreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - mDownY >= mPullDistance) {
            setRefreshing();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        }
        return true;
    }
}
