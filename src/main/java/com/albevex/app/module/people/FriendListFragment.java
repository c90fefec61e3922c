/*
 * Shows a paged friend list in a swipe list, either the signed-in user's own list (with a search
 * box, pending requests and swipe-to-delete) or another user's list when the arguments carry a
 * user id. refreshPage and refreshSearchPage send requests through mAsyncHttp, and each successful
 * response goes to updateContent. updateContent parses it into friendListBean, clears the adapter
 * for a first page and appends pending requests before confirmed friends. The scroll listener
 * reads the page numbers from friendListBean and, guarded by mIsRefreshing, asks for the next page
 * of whichever list mSearchWord says is shown. Accept, deny and delete requests use the same
 * AsyncHttp and then reload the list. onCreate must run first, because id and mType set there
 * decide the request, the swipe setup and the action bar built in onCreateView.
 */
package com.albevex.app.module.people;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.FriendsListBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.SearchCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import swipelistview.BaseSwipeListViewListener;
import swipelistview.SwipeListView;

public class FriendListFragment extends BaseFragment {
    /**
     * Resolves to the nested PeopleListAdapter declared below, not the top-level class of the same
     * name in this package, because the nested name shadows it.
     */
    private PeopleListAdapter mAdapter;
    /**
     * Last parsed response; its page numbers drive paging, and it stays null until the first
     * successful load.
     */
    private FriendsListBean friendListBean;

    private SwipeListView mSwipeListView;
    private View vFooterView;
    private AsyncHttp mAsyncHttp;
    private Integer mMyId;

    /**
     * Picks the GET endpoint refreshList uses and decides whether delete buttons are shown and
     * back-view clicks act.
     */
    private AsyncHttp.RequestType mType;
    private SearchCustomView scvSearchView;
    /**
     * Zero means the signed-in user's own list; any other value is the user whose friends are
     * shown.
     */
    private Integer id = 0;
    /**
     * Created in the delete request's onStart and dismissed by that request's success or failure
     * callback.
     */
    private ProgressDialog pdIndicator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments that name a user switch the request to the other-user list. Swipe and
        // action-bar mode are chosen from id instead.
        mType = AsyncHttp.RequestType.GET_GET_FRIEND_LIST;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(CommonFragmentActivity.EXTRA_INT_KEY)) {
            id = bundle.getInt(CommonFragmentActivity.EXTRA_INT_KEY);
            mType = AsyncHttp.RequestType.GET_GET_USER_FRIEND_LIST;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created here rather than in onCreate, so no request may be sent before onCreateView; the
        // first one is the refreshPage call near the end of this method.
        mAsyncHttp = new AsyncHttp();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        mSwipeListView = (SwipeListView) view.findViewById(R.id.pull_refresh_list);
        scvSearchView = (SearchCustomView) view.findViewById(R.id.scv_search_view);
        scvSearchView.setActivity(getActivity());
        scvSearchView.setOnSearchClickListener(new SearchCustomView.OnSearchClickListener() {
            @Override
            public void onCancelClick() {
                refreshPage(1);
            }

            @Override
            public void onCommitClick(String word) {
                refreshSearchPage(word);
            }
        });

        mAdapter = new PeopleListAdapter(getActivity());
        // The footer doubles as the loading indicator that refreshList shows and hides, and it is
        // added before setAdapter, which older ListView versions require.
        vFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.list_refresh_footer, null, false);
        mSwipeListView.addFooterView(vFooterView);
        mSwipeListView.setAdapter(mAdapter);


        // Another user's friends can't be swiped; own friends reveal a delete button
        if (id != null && id != 0) {
            mSwipeListView.setSwipeMode(0);
            mSwipeListView.setSwipeActionLeft(3);
            mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels);
        } else {
            mSwipeListView.setSwipeMode(3);
            mSwipeListView.setSwipeActionLeft(0);
            // The front view keeps three quarters of the width when swiped, leaving a quarter that
            // matches the delete button width set in getView; on a 1080 px screen that is an 810
            // px offset and a 270 px button.
            mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        }
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                // Closes any row whose delete button is revealed before leaving for a profile.
                mSwipeListView.closeOpenedItems();

                // The footer's position equals getCount(), so tapping it gives null here and
                // nothing opens.
                UserDetail user = mAdapter.getItem(position);
                if (user != null) {
                    Integer uid = user.getServer_id();
                    Activity activity = getActivity();
                    if (activity != null && uid != null) {

                        changeToProfile(uid);

                    }
                }
            }

            @Override
            public void onClickBackView(int position) {
                // Only the own list allows deletion; back-view clicks on another user's list do
                // nothing.
                if (mType == AsyncHttp.RequestType.GET_GET_FRIEND_LIST) {


                    UserDetail user = mAdapter.getItem(position);
                    if (user != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Cancelling slides the swiped row back so its delete
                                        // button is hidden again.
                                        mSwipeListView.closeOpenedItems();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RequestParams param =
                                                new RequestParams();
                                        // The token travels in the body, while the friend's server
                                        // id is passed as the trailing argument of postRequest.
                                        param.put("private_token", mAccount.getAccess_token());
                                        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_DELETE_FRIEND,
                                                param, new TextHttpResponseHandler() {
                                                    @Override
                                                    public void onStart() {

                                                        // Indeterminate and not cancelable, so the user
                                                        // waits until a callback dismisses it.
                                                        pdIndicator = ProgressDialog.show(getActivity(), "", "请稍等", true, false);
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                        // Reloading from page 1 makes updateContent clear
                                                        // the adapter, so the deleted friend disappears
                                                        // instead of new rows being appended.
                                                        refreshPage(1);
                                                        pdIndicator.dismiss();
                                                        Toast.makeText(FriendListFragment.this.getActivity(), "删除好友成功", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                        pdIndicator.dismiss();
                                                        Toast.makeText(FriendListFragment.this.getActivity(), "删除好友失败", Toast.LENGTH_LONG).show();
                                                    }
                                                }, user.getServer_id());
                                        // The dialog closes and the row slides back as soon as the
                                        // request is queued, without waiting for the response.
                                        dialog.dismiss();
                                        mSwipeListView.closeOpenedItems();
                                    }
                                })
                                .setMessage("确定要删除该好友吗？")
                                .create()
                                .show();
                    }
                }
            }
        });
        mSwipeListView.setOnScrollListener(onScrollListener);

        // Loads the first page of the plain list; a search starts only from the search view.
        refreshPage(1);
        init();

        initActionBar();
        return view;
    }

    private void init() {

        // Reads the stored default login id of the device.
        mMyId = StorageHelper.getDefaultLogin(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * The action bar belongs to the host activity, so it is rebuilt whenever this fragment becomes
     * visible again, as in onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (getActivity() != null && !isHidden()) {
            initActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * The search view only appears on the own list. Both branches make the back button finish the
     * activity only when preProceed returns false.
     */
    private void initActionBar() {
        if (id != null && id != 0) {
            scvSearchView.setVisibility(View.GONE);
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK).setTitle("好友列表")
                    .setBackBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                                getActivity().finish();
                            }
                        }
                    });
        } else {
            scvSearchView.setVisibility(View.VISIBLE);
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK).setTitle("我的合伙圈")
                    .setBackBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    /**
     * Returns 0 before any response has arrived, which makes the getTotalPage() > 0 test in
     * onScroll block paging until data exists.
     */
    public int getTotalPage() {
        return friendListBean != null ? friendListBean.getTotal_pages() : 0;
    }

    public int getCurrentPage() {
        return friendListBean != null ? friendListBean.getCurrent_page() : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Set by onScroll before it asks for another page and reset by each success or failure
     * callback, so repeated scroll events send at most one page request at a time.
     */
    private boolean mIsRefreshing = false;
    /** The word of the search shown, null while the friend list itself is shown. */
    private String mSearchWord;

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the own list has swipeable rows to close.
            if (id == null || id == 0) {
                mSwipeListView.closeOpenedItems();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Loads more when the last visible position is past count minus three (the count
            // includes the footer), more pages remain, the list is not at its top, at most one
            // footer exists and no page is loading. For example, 20 rows plus the footer give a
            // count of 21. A last visible position of 19 exceeds 18, so on page 1 of 3 this
            // requests page 2.
            if (mSwipeListView.getLastVisiblePosition() > mSwipeListView.getCount() - 3 && getCurrentPage() < getTotalPage() && getTotalPage() > 0 && mSwipeListView.getFirstVisiblePosition() != mSwipeListView.getHeaderViewsCount() && mSwipeListView.getFooterViewsCount() < 2 && !mIsRefreshing) {
                mIsRefreshing = true;
                // Search results page through the search.
                if (mSearchWord != null) {
                    refreshSearchPage(mSearchWord, getCurrentPage() + 1);
                } else {
                    refreshPage(getCurrentPage() + 1);
                }
            }
        }
    };

    /**
     * Clearing the word sends later scroll paging to the plain list. Another user's id goes first,
     * so refreshList receives (id, page, token) or (page, token).
     */
    public void refreshPage(int page) {
        mSearchWord = null;
        if (id != null && id != 0) {
            refreshList(id, page, mAccount.getAccess_token());
        } else {
            refreshList(page, mAccount.getAccess_token());
        }
    }

    public void refreshSearchPage(String word) {
        refreshSearchPage(word, 1);
    }

    private void refreshSearchPage(String word, int page) {
        // Stored before the request, so onScroll pages through this search with the same word.
        mSearchWord = word;
        RequestParams rp = new RequestParams();
        rp.put("name", word);
        rp.put("page", String.valueOf(page));
        rp.put("private_token", mAccount.getAccess_token());
        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_SEARCH_FRIENDS, rp, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                // Search results pass through the same updateContent, so a first page of results
                // replaces the whole list.
                updateContent(responseBody);
                mIsRefreshing = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                mIsRefreshing = false;
                Utils.hideProgressDialog();
            }

        }, "");
    }

    /**
     * load friend list
     *
     * @param params request path arguments followed by page and access token
     */

    protected void refreshList(Object... params) {
        // The varargs go unchanged to getRequest for the endpoint in mType, which places them in
        // the request.
        mAsyncHttp.getRequest(mType, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                vFooterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                updateContent(responseBody);

                if (mSwipeListView != null) {
                    vFooterView.setVisibility(View.GONE);
                }
                mIsRefreshing = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                mIsRefreshing = false;
            }
        }, params);
    }

    /**
     * Used by both the plain and the search requests. Only the response's own current page decides
     * whether to clear, so page 0 or 1 starts a new list and later pages append.
     */
    @SuppressLint("DefaultLocale")
    public void updateContent(String content) {
        // parse the content to a FriendsListBean object
        Gson gson = new Gson();
        friendListBean = gson.fromJson(content, FriendsListBean.class);
        // clear old list when refresh
        if (friendListBean.getCurrent_page() <= 1) {
            mAdapter.clearData();
        }
        // Row positions change once the data is replaced, so any revealed delete button is closed
        // first.
        mSwipeListView.closeOpenedItems();
        // Pending entries are added before friends so they occupy the leading positions that
        // pendingCount counts. For example, a first page with 2 pending and 10 friends gives 12
        // rows, and only rows 0 and 1 get accept and deny buttons.
        mAdapter.addPendingData(friendListBean.getPending_friends());
        mAdapter.addFriendData(friendListBean.getFriends());
        mAdapter.notifyDataSetChanged();
        GlobalProfile.info.updateGlobalStatus();
    }

    /**
     * Keeps pending requests and confirmed friends in one list; pendingCount tells how many
     * entries at its start are pending.
     */
    public class PeopleListAdapter extends BaseAdapter {
        private List<UserDetail> friendsList = new ArrayList<UserDetail>();

        private Activity context;
        private int pendingCount = 0;

        PeopleListAdapter(Activity context) {
            this.context = context;
        }

        /**
         * Resets the pending count together with the list, so getView never treats rows left from
         * an older page as pending.
         */
        public void clearData() {
            pendingCount = 0;
            friendsList.clear();
            notifyDataSetChanged();
        }

        /**
         * Adds to pendingCount instead of replacing it and does not notify; updateContent calls
         * notifyDataSetChanged after both adds. A null list changes nothing.
         */
        public void addPendingData(List<UserDetail> friendsList) {
            if (friendsList != null) {
                pendingCount += friendsList.size();
                this.friendsList.addAll(friendsList);
            }
        }

        /**
         * Leaves pendingCount unchanged, so these rows never get accept or deny buttons.
         */
        public void addFriendData(List<UserDetail> friendsList) {
            if (friendsList != null) {
                this.friendsList.addAll(friendsList);
            }
        }

        /**
         * The number of items in the list
         */
        @Override
        public int getCount() {
            return friendsList.size();
        }

        /**
         * Return the user at the position, or null if out of range
         */
        @Override
        public UserDetail getItem(int position) {
            // Callers pass list positions, including the footer's position, which is equal to the
            // size and so yields null.
            if (friendsList != null && friendsList.size() > position) {
                return friendsList.get(position);
            } else {
                return null;
            }
        }

        /**
         * Return the position
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Manually manage the views inside
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View v;
            ViewHolder holder;

            // The delete button width is set once, on inflation, to a quarter of the screen,
            // matching the swipe offset chosen in onCreateView.
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.friend_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.friend_item_name);
                holder.avatarView = (ImageLoadView) v.findViewById(R.id.friend_item_avatar);
                holder.headLineView = (TextView) v.findViewById(R.id.friend_item_headline);
                holder.acceptBtn = (TextView) v.findViewById(R.id.friend_item_accept);
                holder.denyBtn = (TextView) v.findViewById(R.id.friend_item_deny);
                holder.locationRoleView = (TextView) v.findViewById(R.id.friend_item_location_role);
                holder.deleteBtn = (Button) v.findViewById(R.id.delete);
                holder.deleteBtn.setWidth(getResources().getDisplayMetrics().widthPixels / 4);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            // ListView only asks for positions below getCount(), so the list is read directly
            // here.
            final UserDetail user = friendsList.get(position);

            holder.nameView.setText(user.getName());
            holder.avatarView.setImgUrl(user.getMedium_avatar_url());
            holder.avatarView.setOnClickListener(btnListener);
            // The server id stored in the tag is what btnListener reads to open the profile.
            holder.avatarView.setTag(user.getServer_id());
            holder.headLineView.setText(user.getHeadline());
            // Without roles the line shows only the location; otherwise the first role is
            // appended.
            if (user.getRoles() == null || user.getRoles().size() == 0) {
                holder.locationRoleView.setText("来自 " + user.getLocation());
            } else {
                String role = user.getRoles().get(0);
                holder.locationRoleView.setText("来自 " + user.getLocation() + "的" + role);
            }
            if (mType == AsyncHttp.RequestType.GET_GET_USER_FRIEND_LIST) {
                // INVISIBLE rather than GONE keeps the button's space in the row layout.
                holder.deleteBtn.setVisibility(View.INVISIBLE);
            } else {
                holder.deleteBtn.setVisibility(View.VISIBLE);
            }
            // pending requests come first and get accept/deny buttons
            if (position < pendingCount) {
                holder.acceptBtn.setVisibility(View.VISIBLE);
                holder.acceptBtn.setTag(user.getServer_id());
                holder.acceptBtn.setOnClickListener(btnListener);


                holder.denyBtn.setVisibility(View.VISIBLE);
                holder.denyBtn.setTag(user.getServer_id());
                holder.denyBtn.setOnClickListener(btnListener);
            } else {
                holder.acceptBtn.setVisibility(View.GONE);
                holder.denyBtn.setVisibility(View.GONE);
            }
            return v;
        }

        /**
         * A single view type lets any recycled row serve any position.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }


        /**
         * Shared by the avatar, accept and deny views. It branches on the view id and takes the
         * target's server id from the tag that getView set.
         */
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.friend_item_deny:
                    case R.id.friend_item_accept: {
                        RequestParams params = new RequestParams();
                        params.add("private_token", mAccount.getAccess_token());
                        // Accept is the default and deny replaces it; both are PUT requests with
                        // the user's server id as the trailing argument.
                        AsyncHttp.RequestType reqtype = AsyncHttp.RequestType.PUT_ACCEPT_FRIEND;
                        if (view.getId() == R.id.friend_item_deny) {
                            reqtype = AsyncHttp.RequestType.PUT_DENY_FRIEND;
                        }

                        mAsyncHttp.putRequest(reqtype, params,
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        Utils.showProgressDialog(getActivity(), "请稍后...");
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                                        Utils.hideProgressDialog();
                                        // Reloads the plain list, which also drops any search
                                        // being shown, because refreshPage clears mSearchWord.
                                        refreshPage(0);
                                        GlobalProfile.info.updateGlobalStatus();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                        Utils.parserErrorInfo(getActivity().
                                                getApplicationContext(), responseBody);
                                        Utils.hideProgressDialog();
                                    }
                                }, (Integer) view.getTag());
                    }
                    break;

                    case R.id.friend_item_avatar:
                        changeToProfile((Integer) view.getTag());

                        break;

                }

            }
        };

    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView nameView;
        public ImageLoadView avatarView;
        public TextView headLineView;
        public TextView acceptBtn;
        public TextView denyBtn;
        public TextView locationRoleView;
        public Button deleteBtn;
    }
}
