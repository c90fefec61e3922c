/*
 * Stand-in for the swipe list view library (not served by any registry here): a ListView whose
 * rows can be opened to show their back view. A row is a frame whose first child is its back view
 * and whose last child is its front view, laid over the back view. A tap on a row reports a click
 * on its front view; a long press opens the row, as a swipe would: its front view slides left to
 * the left offset and the back view reports its taps as back-view clicks, and so does a tap on
 * the open row. closeOpenedItems closes them all.
 */
package swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_NONE = 0;

    private final Set<Integer> mOpened = new HashSet<Integer>();
    private BaseSwipeListViewListener mListener;
    private int mSwipeMode = 1;
    private float mOffsetLeft;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSwipeMode == SWIPE_MODE_NONE) {
                    return false;
                }
                mOpened.add(position);
                showRows();
                return true;
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mListener != null) {
            if (mOpened.contains(position)) {
                mListener.onClickBackView(position);
            } else {
                mListener.onClickFrontView(position);
            }
        }
        return super.performItemClick(view, position, id);
    }

    public void closeOpenedItems() {
        mOpened.clear();
        showRows();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        showRows();
    }

    /** Slides each open row's front view aside and lets its back view take taps; closed rows cover it. */
    private void showRows() {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = getFirstVisiblePosition() + i;
            View row = getChildAt(i);
            if (getAdapter() == null || getAdapter().getItemViewType(position) == ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    || !(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
                continue;
            }
            ViewGroup frame = (ViewGroup) row;
            View back = frame.getChildAt(0);
            boolean open = mOpened.contains(position);
            frame.getChildAt(frame.getChildCount() - 1).setTranslationX(open ? Math.min(0, mOffsetLeft - row.getWidth()) : 0);
            back.setOnClickListener(!open ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickBackView(position);
                    }
                }
            });
            back.setClickable(open);
        }
    }

    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    /** How an open row shows its back view; this stand-in always slides the front view left. */
    public void setSwipeActionLeft(int swipeActionLeft) {
    }

    /** How much of an open row's front view stays in sight, from the row's left edge. */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** Scrolling closes open rows through the app's own scroll listener here. */
    public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
    }
}
