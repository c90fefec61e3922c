/*
 * Stand-in for the swipe list view library's listener (see SwipeListView).
 */
package swipelistview;

public class BaseSwipeListViewListener {
    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
