/*
 * Abstract paged list screen built on a pull-to-refresh ListView. Subclasses supply the adapter,
 * page counts and refreshPage(int); refreshList sends a GET through AsyncHttp for the current
 * request type, and its handler passes the body to updateContent. Pulling down reloads page 0 with
 * the previous request type restored and the search header removed. Scrolling near the end adds a
 * loading footer and asks for the next page. Titles are stored and drawn into the hosting
 * activity's action bar.
 */
package com.albevex.app.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public abstract class CommonListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private View vFooterView;
    /**
     * Set on the first show through onHiddenChanged, so later shows don't reload unless the
     * request type changed.
     */
    protected boolean mHasRefresh= false;
    protected AsyncHttp.RequestType mPageRequestType = null;
    protected AsyncHttp.RequestType mPrePageRequestType = null;
    protected String mParam = "";
    private String titleStr;

    /**
     * Saves the current type as the previous one. For example, type A followed by setReqType(B)
     * leaves previous A and current B, and a later pull-down switches back to A.
     */
    public void setReqType(AsyncHttp.RequestType pageReqType) {
        mPrePageRequestType = mPageRequestType;
        this.mPageRequestType = pageReqType;
    }

    private ActionBarCustomView abcvActionBar;
    private TextView tvSearchHeaderView;
    private TextView tvProfileProgressHeaderView;
    protected AsyncHttp mAsyncHttp = new AsyncHttp();
    /**
     * -1 means no resource id; drawTitle only uses ids above 0.
     */
    protected int titleStrId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Looks up this class's own action bar copy, which getActionBarCustomView returns in place
        // of BaseFragment's.
        initActionBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain pull_refresh_list, which getCommonView looks up.
        View view = inflater.inflate(R.layout.fragment_pull_fresh_list,container, false);
        getCommonView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar(){
        abcvActionBar = ((BaseActivity)getActivity()).getActionBarCustomView();
    }

    @Override
    public ActionBarCustomView getActionBarCustomView(){
        return abcvActionBar;
    }

    protected View getCommonView(View view) {

        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Restores the type that was active before the last setReqType and clears
                        // any search parameter before reloading page 0.
                        if (mPrePageRequestType != null) {
                            mPageRequestType = mPrePageRequestType;
                        }
                        mParam = "";
                        hideSearchHeaderView();
                        refreshPage(0);
                    }
                });
        mListView = mPullRefreshListView.getRefreshableView();
        // Inflated once against mListView for layout params but not attached; onListViewScroll
        // adds it and the response handlers remove it.
        vFooterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_refresh_footer, mListView, false);

        mListView.setOnScrollListener(scrollListener);
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Hidden fragments skip the first load here; onHiddenChanged loads them when shown.
        if (!isHidden()) {
            refreshPage();
        }
        return view;
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Every scroll callback rechecks whether the next page should load.
            onListViewScroll();
        }
    };

    @Override
    public void setTitle(int id) {
        // Only stores the id; it is drawn later by onActivityCreated or onHiddenChanged. The
        // String overload draws at once.
        titleStrId = id;
    }

    @Override
    public void setTitle(String title) {
        titleStr = title;
        drawTitle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getAccount();
            // Reloads on the first show, or when the request type differs from the one last shown.
            if (!mHasRefresh||mPrePageRequestType != mPageRequestType) {
                mPrePageRequestType = mPageRequestType;
                mHasRefresh = true;
                refreshPage();
            }
            drawTitle();
        }
    }

    protected void drawTitle() {
        // A stored resource id takes priority over a stored string.
        if (titleStrId > 0) {
            getActionBarCustomView().setTitle(titleStrId);
        } else if (! TextUtils.isEmpty(titleStr)){
            getActionBarCustomView().setTitle(titleStr);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Only CommonFragmentActivity hosts draw here; other hosts get the title when the fragment
        // is shown through onHiddenChanged.
        if (activity instanceof CommonFragmentActivity) {
            drawTitle();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    public abstract BaseAdapter getAdapter();

    public abstract int getTotalPage();

    public abstract int getCurrentPage();

    public abstract void refreshPage(int page);

    protected void onListViewScroll() {
        // Loads the next page only when no refresh is running, more pages remain, and the last
        // visible position is past 8 and within the last two rows. For example, with 20 rows, a
        // last visible position of 18 (greater than 17), total 3 and current 1, it requests page
        // 2. The footer-count check limits how many footers get added.
        if (!mPullRefreshListView.isRefreshing()
                && getTotalPage() > 0
                && getCurrentPage() < getTotalPage()
                && mListView.getLastVisiblePosition() > 8
                && (mListView.getLastVisiblePosition() > (mListView.getCount() - 3))
                && mListView.getFirstVisiblePosition() != mListView
                .getHeaderViewsCount()
                && mListView.getFooterViewsCount() < 2) {
            mListView.addFooterView(vFooterView);
            vFooterView.setVisibility(View.VISIBLE);
            refreshPage(getCurrentPage() + 1);
        }
    }

    public void refreshPage() {
        // Does nothing before the view exists or while a refresh is already in progress.
        if (mPullRefreshListView != null
                && !mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.setRefreshing();
            refreshPage(0);
        }
    }

    public abstract void updateContent(String responseBody);

    protected void refreshList(Object...params) {
        // Subclasses must call setReqType before using the parameterless form.
        if (mPageRequestType == null) {
            throw new RuntimeException("mPageRequestType must be set!");
        }
        refreshList(mPageRequestType, params);
    }

    protected void refreshList(AsyncHttp.RequestType type, Object... params) {

        mAsyncHttp.getRequest(type,
                new TextHttpResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {
                        // Success and failure both end the refresh and drop the loading footer, so
                        // isRefreshing turns false again and scrolling can trigger the next page.
                        updateContent(responseBody);
                        mPullRefreshListView.onRefreshComplete();
                        mListView.removeFooterView(vFooterView);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseBody, Throwable error) {
                        // On failure the list is left as it was, and an error parsed from the
                        // response body is reported.
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                        mPullRefreshListView.onRefreshComplete();
                        mListView.removeFooterView(vFooterView);
                    }
                }, params);
    }

    public void showSearchHeaderView(View.OnClickListener l, String keyword) {
        // Only one search header exists at a time; a second call with a new keyword is ignored
        // until hideSearchHeaderView runs.
        if (tvSearchHeaderView == null) {
            tvSearchHeaderView = (TextView) getActivity().getLayoutInflater()
                    .inflate(
                            R.layout.show_search_headerview,
                            mListView, false);
            tvSearchHeaderView.setText("搜索: " + keyword);
            mListView.addHeaderView(tvSearchHeaderView, null, true);
            mListView.setPadding(0, 0, 0, 0);
            tvSearchHeaderView.setOnClickListener(l);
        }
    }

    public void hideSearchHeaderView() {
        // Clearing the field lets the next showSearchHeaderView inflate a fresh header.
        if (tvSearchHeaderView != null) {
            tvSearchHeaderView.setOnClickListener(null);
            mListView.removeHeaderView(tvSearchHeaderView);
            tvSearchHeaderView = null;
        }
    }

    public void showProfileProgressHeaderView(View.OnClickListener l) {
        // Same single-instance rule as the search header; the two headers can be shown together.
        if (tvProfileProgressHeaderView == null) {
            tvProfileProgressHeaderView = (TextView) getActivity()
                    .getLayoutInflater().inflate(
                            R.layout.notify_profile_progress_headerview,
                            mListView, false);
            mListView.addHeaderView(tvProfileProgressHeaderView, null, true);
            mListView.setPadding(0, 0, 0, 0);
            tvProfileProgressHeaderView.setOnClickListener(l);
        }
    }

    public void hideProfileProgressHeaderView() {
        if (tvProfileProgressHeaderView != null) {
            tvProfileProgressHeaderView.setOnClickListener(null);
            mListView.removeHeaderView(tvProfileProgressHeaderView);
            tvProfileProgressHeaderView = null;
        }
    }

    public boolean checkLogin() {
        boolean result;
        Activity activity = getActivity();
        // With no loaded profile the result is false; only a MainPageActivity host also opens
        // WXEntryActivity for login.
        if (GlobalProfile.getInstance().getProfile() == null) {
            result = false;
            if (activity instanceof MainPageActivity) {
                Log.v("Json", "启动登录2");
                Intent intent = new Intent();
                intent.putExtra("open_type", "login_type");
                // The same login type is put in the intent extra and in AlbevexContext.sType.
                AlbevexContext.sType = "login_type";
                intent.setClass(getActivity(), WXEntryActivity.class);
                Bundle bundle = new Bundle();
                // The login screen receives an empty bundle under extra_extra.
                intent.putExtra("extra_extra", bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
            }

        } else {
            result = true;
        }
        return result;
    }
}
