/*
 * Shows a paged list of projects in one of four modes chosen by the TYPE_KEY argument: the latest
 * projects, the user's own, the ones the user follows, or a selector that shows only titles.
 * onCreateView turns the mode into a request type and a title. refreshPage then picks which list
 * request to send. Each JSON response comes back through updateContent, which parses it into
 * projectListBean and either replaces or appends rows in ProjectListAdapter. initActionBar
 * rebuilds the action bar whenever the fragment is shown. The filter page and the project details
 * page report back through onActivityResult on request codes 0 and 100, which rebuild the search
 * parameters or drop a deleted row.
 */
package com.albevex.app.module.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.FilterActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.QRCodeScannerActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProjectBean;
import com.albevex.app.bean.ProjectListBean;
import com.albevex.app.module.CommonListFragment;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListFragment extends CommonListFragment {
    /**
     * Argument key whose int value picks one of the TYPE_ constants below; without arguments
     * pageType stays 0, the latest-projects list.
     */
    public static final String TYPE_KEY = "project_list_req_type";
    private View view;
    private int pageType = 0;
    public static final int TYPE_PROJECT_LIST = 0;
    public static final int TYPE_MY_PROJECT_LIST = 1;
    public static final int TYPE_MY_FOLLOWED_PROJECT_LIST = 2;
    public static final int TYPE_PROJECT_LIST_SELECTOR = 3;


    private PullToRefreshListView ptrlvList;
    /**
     * User whose created or followed projects are loaded; it is sent with the personal list
     * requests in refreshPage.
     */
    private Integer uid;

    private String keyword; // 搜索的关键词
    private ProjectListAdapter mAdapter;
    private ProjectListBean projectListBean; // 服务器端数据
    private View vNoProject;
    /**
     * Readable summary of the active filters shown in the search header; each filter result
     * rebuilds it from scratch.
     */
    private String mKeyword = "";

    private String mTitle = "最新项目";

    /**
     * Last filter selections, passed back to FilterActivity each time it is reopened; progress 0
     * means no phase was chosen.
     */
    private int progress=0;
    private String industryStr;
    private String cityStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt(TYPE_KEY);
            uid = args.getInt(CommonFragmentActivity.EXTRA_STRING_KEY);
        }
        // Bundle.getInt returns 0 for a missing key, so a fragment opened without a user id falls
        // back to the stored default login.
        if(uid == null || uid == 0){
            uid = StorageHelper.getDefaultLogin(getActivity());
        }
    }

    private void startPage(int pageKey){
        // -1 is the sentinel that the overload below treats as no int extra.
        this.startPage(pageKey, -1);
    }

    private void startPage(int pageKey, int extra){
        Intent intent = new Intent();
        intent.putExtra(CommonFragmentActivity.KEY, pageKey);
        if (extra > -1) {
            intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, extra);
        }
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        // The request is started on the host activity, not on the fragment, so the result with
        // MainPageActivity.ProfileResultFlag goes to the activity's onActivityResult and not to
        // this fragment's.
        getActivity().startActivityForResult(intent, MainPageActivity.ProfileResultFlag);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
    }

    private Boolean mLogin = false;
    /**
     * Records the login flag and points paging back at the project search request, whatever mode
     * onCreateView chose.
     */
    public void setLogin(boolean flag){
        mLogin = flag;
        setReqType(AsyncHttp.RequestType.GET_SEARCH_PROJECT);
    }

    /**
     * Tap handler for the profile-completion header shown in onHiddenChanged; it opens the basic
     * info page.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPage(CommonFragmentActivity.BASIC_INFO);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_common_list, container, false);
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        vNoProject = view.findViewById(R.id.ll_tip_frame);
        // TYPE_PROJECT_LIST_SELECTOR has no case here, so in that mode the request type stays
        // whatever the base class holds and the title keeps its default.
        switch (pageType){
            case TYPE_PROJECT_LIST:
                mTitle = "最新项目";
                setReqType(AsyncHttp.RequestType.GET_SEARCH_PROJECT);
                break;
            case TYPE_MY_PROJECT_LIST:
                setReqType(AsyncHttp.RequestType.GET_GET_USER_CREATE_IDEA_LIST);
                mTitle = "我发布的项目";
                break;
            case TYPE_MY_FOLLOWED_PROJECT_LIST:
                setReqType(AsyncHttp.RequestType.GET_GET_USER_FOLLOW_IDEA_LIST);
                mTitle = "关注的项目";
                break;
        }

        getCommonView(view);
        return view;
    }

    public void initActionBar() {
        // A non-null global profile is treated as logged in. Then the latest list gets filter and
        // menu buttons and the two personal lists get a back button. Without a profile only the
        // filter button and the latest title are set, whatever the mode.
        if(GlobalProfile.info.getProfile() != null) {
            if(getActionBarCustomView() != null) {
                switch (pageType) {
                    case TYPE_PROJECT_LIST:
                        mTitle = "最新项目";
                        getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_FILTER_R_MENU)
                                .setTitle(mTitle)
                                .setFilterBtnOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent searchIntent = new Intent(getActivity(), FilterActivity.class);
                                        searchIntent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TYPE_IDEA);
                                        searchIntent.putExtra(FilterActivity.CITY_KEY, cityStr);
                                        searchIntent.putExtra(FilterActivity.INDUSTRY_KEY, industryStr);
                                        searchIntent.putExtra(FilterActivity.PROGRESS_KEY, progress);
                                        // Request code 0 routes the answer to the filter branch of
                                        // onActivityResult. The current city, industry and phase
                                        // go along as the starting selections.
                                        startActivityForResult(searchIntent, 0);
                                    }
                                })
                                .setMenuBtnOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupMenu popup = new PopupMenu(getActivity(), v);
                                        MenuInflater inflater = popup.getMenuInflater();
                                        inflater.inflate(R.menu.actionbar_menu, popup.getMenu());
                                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                int id = item.getItemId();
                                                Intent intent = new Intent();

                                                // Every menu item other than add-project falls
                                                // through to the QR scanner branch below.
                                                if (id == R.id.action_add_project) {
                                                    //检查是否被认证
                                                    RequestParams params = new RequestParams();
                                                    // Before creating a project, the app asks the
                                                    // server, with the account's access token, whether
                                                    // this user may create one; the progress dialog is
                                                    // open for the length of the request.
                                                    params.add("private_token", mAccount.getAccess_token());
                                                    mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_CHECK_USER_PROFILE, params, new TextHttpResponseHandler() {
                                                        @Override
                                                        public void onStart() {
                                                            Utils.showProgressDialog(getActivity(), "请稍后...");
                                                        }

                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                            Utils.hideProgressDialog();
                                                            try {
                                                                JSONObject obj = new JSONObject(responseBody);
                                                                Intent intent = new Intent();
                                                                // When authorized_to_create is true, IdeaActivity
                                                                // opens in add mode with a create title; when it is
                                                                // false, EditorActivity opens to complete the
                                                                // profile. A missing key throws JSONException, which
                                                                // is only logged, so no page opens.
                                                                if (obj.getBoolean("authorized_to_create")) {
                                                                    //跳转到ideaActivity 添加项目页面
                                                                    intent.putExtra("idea_type", "idea_add_type");
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("add_idea_title", "创建项目");
                                                                    intent.putExtra("idea_extra", bundle);
                                                                    intent.setClass(getActivity(), IdeaActivity.class);
                                                                    startActivity(intent);
                                                                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                                                } else if (!obj.getBoolean("authorized_to_create")) {
                                                                    //跳转到完善个人资料页面
                                                                    intent.putExtra("editor_type", "improve_my_profile");
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("improve_my_profile_title", "完善个人资料");
                                                                    bundle.putString("improve_my_profile_type", "improve_type");
                                                                    intent.putExtra("editor_extra", bundle);
                                                                    intent.setClass(getActivity(), EditorActivity.class);
                                                                    startActivity(intent);
                                                                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                                                }

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                            // On failure the dialog is closed and nothing else
                                                            // happens.
                                                            Utils.hideProgressDialog();
                                                        }
                                                    });
                                                } else {
                                                    intent.setClass(getActivity(), QRCodeScannerActivity.class);
                                                    getActivity().startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                                }
                                                return true;
                                            }
                                        });
                                        popup.show();
                                    }
                                });
                        break;
                    case TYPE_MY_PROJECT_LIST:
                        mTitle = "我发布的项目";
                        getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                                .setTitle(mTitle)
                                .setBackBtnOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The host activity is finished only when its preProceed
                                        // returns false.
                                        if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                                            getActivity().finish();
                                        }
                                    }
                                });

                        break;
                    case TYPE_MY_FOLLOWED_PROJECT_LIST:
                        mTitle = "关注的项目";
                        getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                                .setTitle(mTitle)
                                .setBackBtnOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same back handling as the created-projects list.
                                        if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        break;
                }
            }
        } else {
            mTitle = "最新项目";
            // This branch has no null check on the action bar view, unlike the logged-in branch
            // above.
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_FILTER)
                    .setTitle(mTitle)
                    .setFilterBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent searchIntent = new Intent(getActivity(), FilterActivity.class);
                            searchIntent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TYPE_IDEA);
                            searchIntent.putExtra(FilterActivity.CITY_KEY, cityStr);
                            searchIntent.putExtra(FilterActivity.INDUSTRY_KEY, industryStr);
                            searchIntent.putExtra(FilterActivity.PROGRESS_KEY, progress);
                            startActivityForResult(searchIntent, 0);
                        }
                    });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Action bar and header are refreshed only when the fragment becomes visible while
        // attached; super runs last in both cases.
        if (getActivity() != null && !hidden) {
            initActionBar();

            if (GlobalProfile.info.getProfile() != null) {
                // Profile progress below 80 shows the completion header, but only outside the
                // personal lists. For example, progress 60 shows it on the latest list and hides
                // it on the created list.
                if (GlobalProfile.info.getProfile().getUser().getProfile_progress() < 80 && (pageType != TYPE_MY_PROJECT_LIST && pageType != TYPE_MY_FOLLOWED_PROJECT_LIST)) {
                    //资料未完善时显示完善资料提示
                    showProfileProgressHeaderView(mListener);
                } else {
                    hideProfileProgressHeaderView();
                }
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!checkLogin()) {
            return;
        }

        if (parent != null) {
            // getItem returns null for a position past the end of the data, which the null check
            // below absorbs.
            ProjectBean itemData = (ProjectBean) parent.getAdapter().getItem(position);
            if (itemData != null) {
                openProjectDetailsPage(itemData.getServer_id());
            }
        }
    }

    /**
     * Opens the details page for the given server id as a CommonFragmentActivity page, started
     * from the fragment so that code 100 comes back to onActivityResult here.
     */
    public void openProjectDetailsPage(int projectId) {
        //进入到项目详情页面
        Intent intent = new Intent();
        intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.PROJECT_MAIN_PAGE);
        intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, projectId);
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        startActivityForResult(intent, 100); //返回时可能带回被删除的项目id
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    @Override
    public int getTotalPage() {
        // Both page getters report 0 until the first response has been parsed into
        // projectListBean.
        return projectListBean != null ? projectListBean.getTotal_pages() : 0;
    }

    @Override
    public int getCurrentPage() {
        return projectListBean != null ? projectListBean.getCurrent_page() : 0;
    }

    @Override
    public void refreshPage(int currentPage) {
        // Search mode sends the current filter string mParam. The two personal modes send the
        // target user id and the account's access token instead. Any other request type sends
        // nothing.
        if (mPageRequestType == AsyncHttp.RequestType.GET_SEARCH_PROJECT) {
            refreshList(currentPage, mParam);
        } else if(mPageRequestType == AsyncHttp.RequestType.GET_GET_USER_CREATE_IDEA_LIST ||
                mPageRequestType == AsyncHttp.RequestType.GET_GET_USER_FOLLOW_IDEA_LIST) {
            refreshList(uid, currentPage, mAccount.getAccess_token());
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        // Created lazily with the current pageType and then reused, so every later call returns
        // the same adapter.
        if (mAdapter == null) {
            mAdapter = new ProjectListAdapter(getActivity(), pageType);
        }
        return mAdapter;
    }

    @Override
    public void updateContent(String content) {
        Gson gson = new Gson();
        // Each response is parsed whole and replaces projectListBean, so the page getters always
        // describe the latest page received.
        projectListBean = gson.fromJson(content, ProjectListBean.class);
        List<ProjectBean> projectList = projectListBean.getIdeas();
        // An empty page swaps the list for a tip text only in the two personal modes. In other
        // modes the list stays visible and the empty data clears the rows or adds none.
        if(projectList.size() == 0) {
            if (pageType == TYPE_MY_PROJECT_LIST) {
               getView().findViewById(R.id.ll_tip_frame).setVisibility(View.VISIBLE);
               ((TextView)getView().findViewById(R.id.tv_comment)).setText("你还没有发布的项目哦~");
               ptrlvList.setVisibility(View.GONE);
            } else if(pageType == TYPE_MY_FOLLOWED_PROJECT_LIST) {
               getView().findViewById(R.id.ll_tip_frame).setVisibility(View.VISIBLE);
               ((TextView)getView().findViewById(R.id.tv_comment)).setText("你还没有关注的项目哦~");
               ptrlvList.setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.ll_tip_frame).setVisibility(View.GONE);
            ptrlvList.setVisibility(View.VISIBLE);
        }
        // Page 1 replaces the rows and any later page appends them. For example, after pages 1 and
        // 2 of 10 items each, the adapter holds 20 rows; a new page 1 brings it back to 10.
        if (projectListBean.getCurrent_page() > 1) {
            mAdapter.addData(projectList);
        } else {
            mAdapter.setData(projectList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A details result may carry a deleted project id. -1, used when the extra is absent,
        // leaves the list unchanged.
        if(requestCode == 100 && data != null) {
            int deleteId = data.getIntExtra(ProjectDetailsFragment.DELETE_KEY, -1);
            if(deleteId > -1) {
                mAdapter.removeDataById(deleteId);
            }
        } else if (requestCode == 0 && data != null) {
            // Each filter result rebuilds the query string and the header summary from nothing, so
            // criteria cleared in the filter page also disappear here.
            String tmpPara = "";
            mKeyword = "";
            progress = data.getIntExtra(FilterActivity.PROGRESS_KEY, 0);
            // progress is a 1-based phase number, with 0 meaning none. For example, progress 2
            // adds &phase=2 and looks up the phase string at index 1.
            if (progress > 0) {
                tmpPara += "&phase=" + progress;
                mKeyword += Utils.getPhaseString(progress - 1) + " ";
            }

            industryStr = data.getStringExtra(FilterActivity.INDUSTRY_KEY);
            // An industry or city equal to the 不限 choice counts as no restriction and is left out
            // of the query and the summary.
            if (!TextUtils.isEmpty(industryStr) && !industryStr.equals("不限")) {
                tmpPara += "&industry=" + industryStr;
                mKeyword += industryStr + " ";
            }

            cityStr = data.getStringExtra(FilterActivity.CITY_KEY);
            if (!TextUtils.isEmpty(cityStr) && !cityStr.equals("不限")) {
                tmpPara += "&city=" + cityStr;
                mKeyword += cityStr + " ";
            }

            keyword = data.getStringExtra(FilterActivity.SEARCH_KEYWORD);
            if (!TextUtils.isEmpty(keyword)) {
                tmpPara += "&keyword=" + keyword;
                mKeyword += keyword;
            }

            // When no criterion was chosen, nothing reloads, unless that clears earlier filters.
            if (!TextUtils.isEmpty(tmpPara)) {
                // For example, phase 2, industry A, city 不限 and keyword B give
                // &phase=2&industry=A&keyword=B. The header is removed before it is shown again
                // with the new summary.
                mParam = tmpPara;
                hideSearchHeaderView();
                showSearchHeaderView(null, mKeyword);
                refreshPage();
            } else if (!TextUtils.isEmpty(mParam)) {
                // mParam becomes empty here, so the reload fetches the unfiltered list and no
                // search header is shown.
                mParam = tmpPara;
                hideSearchHeaderView();
                refreshPage();
            }
        }
    }

    /**
     * Keeps its own row list. setData and addData copy the elements into it, so later changes to
     * the list passed in do not reach the adapter.
     */
    public static class ProjectListAdapter extends BaseAdapter {
        private Activity context;
        private List<ProjectBean> projectList = new ArrayList<ProjectBean>();
        /**
         * Only TYPE_PROJECT_LIST_SELECTOR changes how rows are drawn, in getView.
         */
        int pageType;

        ProjectListAdapter(Activity context, int pageType) {
            this.context = context;
            this.pageType = pageType;
        }

        /**
         * Removes only the first row whose server id matches, then notifies the list view. An id
         * that matches nothing leaves the data and the view as they are.
         */
        public void removeDataById(int need_id) {
            if (projectList != null) {
                for (Iterator<ProjectBean> iterator = projectList.iterator(); iterator.hasNext(); ) {
                    ProjectBean projectBean = iterator.next();
                    if(projectBean.getServer_id() == need_id) {
                        iterator.remove();
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        public void setData(List<ProjectBean> projectList) {
            // A null list is ignored and keeps the current rows; otherwise all rows are replaced.
            if (projectList != null) {
                this.projectList.clear();
                this.projectList.addAll(projectList);
                notifyDataSetChanged();
            }
        }

        public void addData(List<ProjectBean> projectList) {
            // A null list is ignored; otherwise rows are appended after the existing ones, in
            // order.
            if (projectList != null) {
                this.projectList.addAll(projectList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null instead of throwing for a position at or past the end.
            return (projectList != null && projectList.size() > i) ? projectList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids shift after setData or a removal.
            return i;
        }

        @Override
        public int getViewTypeCount() {  // menu type count
            return 1;
        }

        @Override
        public int getItemViewType(int position) {   // item type
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            // Rows are inflated and their child views looked up only once; recycled rows reuse the
            // ViewHolder kept in the tag. The app font is also applied only at inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.project_list_item, parent, false);
                holder.tvName = (TextView) rowView.findViewById(R.id.tv_name_label);
                holder.tvDate = (TextView) rowView.findViewById(R.id.tv_date_time);
                holder.tvDesc = (TextView) rowView.findViewById(R.id.tv_desc_label);
                holder.ivCornerImage = (ImageView) rowView.findViewById(R.id.project_item_corner_img);
                holder.tvLocation = (TextView) rowView.findViewById(R.id.tv_location_label);
                holder.tvIndustry = (TextView) rowView.findViewById(R.id.tv_field_label);
                holder.ilvImage = (ImageLoadView) rowView.findViewById(R.id.rriv_image_cover);
                holder.tvStatus = (TextView) rowView.findViewById(R.id.tv_status_label);
                holder.tvFocus = (TextView) rowView.findViewById(R.id.tv_focus_label);
                holder.tvComment = (TextView) rowView.findViewById(R.id.tv_comment_label);
                Utils.setAppFont((ViewGroup) rowView.getRootView(), Utils.FONT, false);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            ProjectBean project = projectList.get(position);
            holder.tvName.setText(project.getTitle());
            // Selector mode fills in only the title and leaves the other views as the layout
            // defines them. pageType is fixed for each adapter, so recycled rows never carry
            // details from full mode.
            if (pageType != TYPE_PROJECT_LIST_SELECTOR) {
                holder.tvDesc.setText(project.getSummary());
                holder.tvDate.setText(project.getCreateTimeString() + "  发布");
                holder.ilvImage.setSrc(project.getMedium_cover_url(), R.drawable.event_default_icon);
                // getRecommend is a Boolean that may be null, and null counts as not recommended.
                // The badge is reset both ways because the row may be recycled.
                if (project.getRecommend() != null && project.getRecommend()) {
                    holder.ivCornerImage.setVisibility(View.VISIBLE);
                } else {
                    holder.ivCornerImage.setVisibility(View.GONE);
                }
                holder.tvLocation.setText(project.getLocation());
                holder.tvIndustry.setText(project.getAreasString());
                holder.tvStatus.setText(project.getPhase());
                holder.tvFocus.setText(String.valueOf(project.getFollowers_count()));
                holder.tvComment.setText(String.valueOf(project.getComment_count()));
            }

            return rowView;
        }
    }

    /**
     * Cached child views of one project row, kept as the row's tag by getView.
     */
    public static class ViewHolder {
        public TextView tvName;
        public TextView tvDate;
        public TextView tvDesc;
        public ImageView ivCornerImage;
        public TextView tvLocation;
        public TextView tvIndustry;
        public ImageLoadView ilvImage;
        public TextView tvStatus;
        public TextView tvFocus;
        public TextView tvComment;
    }


}
