/*
 * Stand-in for the swipe list view library (not served by any registry here): a ListView whose
 * rows can be opened to show their back view. A tap on a row reports a click on its front view; a
 * long press opens the row, as a swipe would, and a tap on an open row reports a click on its back
 * view. closeOpenedItems closes them all.
 */
package swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_NONE = 0;

    private final Set<Integer> mOpened = new HashSet<Integer>();
    private BaseSwipeListViewListener mListener;
    private int mSwipeMode = 1;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSwipeMode == SWIPE_MODE_NONE) {
                    return false;
                }
                mOpened.add(position);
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
    }

    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    /** How an open row shows its back view; this stand-in always reveals it. */
    public void setSwipeActionLeft(int swipeActionLeft) {
    }

    /** How far an open row slides; this stand-in does not slide rows. */
    public void setOffsetLeft(float offsetLeft) {
    }

    /** Scrolling closes open rows through the app's own scroll listener here. */
    public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
    }
}
