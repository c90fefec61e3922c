/*
 * Shows a paged list of people, loaded through the inherited list machinery with the people-search
 * request type, and lets the user filter it, open a person's profile or use an action-bar menu.
 * The filter button sends the current role, status, industry and city to FilterActivity.
 * onActivityResult turns the returned choices into the query suffix mParam and a readable keyword
 * summary, then reloads. Each page of JSON is parsed in updateContent into the adapter and kept so
 * the base class can read the current and total page numbers. When a profile is loaded, the action
 * bar also has a menu to create a project (after a server check) or scan a QR code.
 */
package com.albevex.app.module.people;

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
import android.widget.PopupMenu;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.FilterActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.QRCodeScannerActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.PeopleListBean;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.CommonListFragment;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.project.IdeaActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleListFragment extends CommonListFragment {
    /**
     * Created in getAdapter; updateContent writes into it, so getAdapter must have run before the
     * first response is parsed.
     */
    private PeopleListAdapter mAdapter;
    /**
     * Last parsed page; until the first response arrives it is null, and both page getters then
     * return 0.
     */
    private PeopleListBean peopleListBean;
    View view;
    private String mKeyword;


    /**
     * Click handler for the profile-progress header shown by onHiddenChanged; it opens the
     * basic-info page.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPage(CommonFragmentActivity.BASIC_INFO);
        }
    };
    /**
     * role, status, industryStr and cityStr hold the current filter selection so the filter screen
     * reopens with it; onActivityResult overwrites all four on each filter result.
     */
    private int role;
    private int status;
    private String industryStr;
    private String cityStr;

    private void startPage(int key) {
        startPage(key, -1);
    }

    /**
     * A type of -1 (the one-argument overload) adds no extra int; only values of 0 or more are
     * sent. The host activity starts the page, so its result, under ProfileResultFlag, goes to the
     * activity rather than to this fragment.
     */
    private void startPage(int key, int type) {
        Intent intent = new Intent();
        intent.putExtra(CommonFragmentActivity.KEY, key);
        if (type > -1) {
            intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, type);
        }
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        getActivity().startActivityForResult(intent, MainPageActivity.ProfileResultFlag);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before any list request, so every page load uses the people-search endpoint.
        setReqType(AsyncHttp.RequestType.GET_SEARCH_PEOPLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(
                R.layout.fragment_common_list, container, false);
        getCommonView(view);
        return view;
    }

    /**
     * Chooses between two action-bar layouts by whether a profile is loaded: filter plus menu, or
     * filter alone. The filter handlers in both branches send the same state.
     */
    private void initActionBar() {
        if (GlobalProfile.info.getProfile() != null) {
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_FILTER_R_MENU)
                    .setTitle("人脉")
                    .setFilterBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PeopleListFragment.this.getActivity(), FilterActivity.class);
                            intent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TYPE_PEOPLE);
                            intent.putExtra(FilterActivity.CITY_KEY, cityStr);
                            intent.putExtra(FilterActivity.INDUSTRY_KEY, industryStr);
                            intent.putExtra(FilterActivity.ROLE_KEY, role);
                            intent.putExtra(FilterActivity.STATUS_KEY, status);
                            // Request code 0 is the one onActivityResult checks to handle the
                            // filter result.
                            startActivityForResult(intent, 0);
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
                                    // Only the add-project item triggers the server check; any
                                    // other item in the menu opens the QR scanner.
                                    if (item.getItemId() == R.id.action_add_project) {
                                        RequestParams params = new RequestParams();
                                        params.add("private_token", mAccount.getAccess_token());
                                        // The server's authorized_to_create flag picks the target:
                                        // true opens IdeaActivity in add mode, false opens
                                        // EditorActivity to complete the profile. If the body does
                                        // not parse, the exception is only printed and no screen
                                        // opens; the progress dialog is already hidden by then.
                                        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_CHECK_USER_PROFILE, params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                Utils.showProgressDialog(getActivity(), "请稍后...");
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                Utils.hideProgressDialog();
                                                JSONObject obj;
                                                try {
                                                    obj = new JSONObject(responseBody);
                                                    Intent intent = new Intent();
                                                    if (obj.getBoolean("authorized_to_create")) {
                                                        intent.putExtra("idea_type", "idea_add_type");
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("add_idea_title", "创建项目");
                                                        intent.putExtra("idea_extra", bundle);
                                                        intent.setClass(PeopleListFragment.this.getActivity(), IdeaActivity.class);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                                    } else if (!obj.getBoolean("authorized_to_create")) {
                                                        intent.putExtra("editor_type", "improve_my_profile");
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("improve_my_profile_title", "完善个人资料");
                                                        bundle.putString("improve_my_profile_type", "improve_type");
                                                        intent.putExtra("editor_extra", bundle);
                                                        intent.setClass(PeopleListFragment.this.getActivity(), EditorActivity.class);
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
                                                // happens; the user gets no message.
                                                Utils.hideProgressDialog();
                                            }
                                        });
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(PeopleListFragment.this.getActivity(), QRCodeScannerActivity.class);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                    }
                                    // Returning true marks every item click as handled.
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    })
            ;
        } else {
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_FILTER)
                    .setTitle("人脉")
                    .setFilterBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PeopleListFragment.this.getActivity(), FilterActivity.class);
                            intent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TYPE_PEOPLE);
                            intent.putExtra(FilterActivity.CITY_KEY, cityStr);
                            intent.putExtra(FilterActivity.INDUSTRY_KEY, industryStr);
                            intent.putExtra(FilterActivity.ROLE_KEY, role);
                            intent.putExtra(FilterActivity.STATUS_KEY, status);
                            startActivityForResult(intent, 0);
                        }
                    })
            ;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the fragment becomes visible while attached, and rebuilds the action bar
        // each time because the profile may have loaded or changed while it was hidden.
        if (getActivity() != null && !hidden) {
            initActionBar();
            //决定是否显示完善个人资料窗口
            if (GlobalProfile.info.getProfile() != null) {
                // Progress below 80 shows the header, so 79 shows it and 80 hides it; with no
                // profile, the header is left as it was.
                if (GlobalProfile.info.getProfile().getUser().getProfile_progress() < 80) {
                    showProfileProgressHeaderView(mListener);
                } else {
                    hideProfileProgressHeaderView();
                }
            }
        }

        super.onHiddenChanged(hidden);
    }

    public void setLogin(boolean isLogin) {
    }

    @Override
    public void refreshPage(int page) {
        // Passes the current filter suffix, so each page request keeps the active filters.
        refreshList(page, mParam);

    }

    @Override
    public BaseAdapter getAdapter() {
        // Each call builds a new adapter and replaces the field, so the adapter updateContent
        // fills is always the one returned last.
        mAdapter = new PeopleListAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public void updateContent(String content) {
        Gson gson = new Gson();
        peopleListBean = gson.fromJson(content,
                PeopleListBean.class);
        // Page 1 (or a missing page number read as 0) replaces the list, and later pages append;
        // for example, a refresh returns page 1 and clears old rows, then a scroll loads page 2
        // and adds to them.
        if (peopleListBean.getCurrent_page() <= 1)
            mAdapter.clearData();
        mAdapter.addData(peopleListBean.getUsers());
    }

    @Override
    public int getTotalPage() {
        return peopleListBean != null ? peopleListBean.getTotal_pages() : 0;
    }

    @Override
    public int getCurrentPage() {
        return peopleListBean != null ? peopleListBean.getCurrent_page() : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the details page only when checkLogin returns true; the item is read through the
        // parent's adapter and a null item is ignored.
        if (checkLogin()) {
            UserDetail user = (UserDetail) parent.getAdapter().getItem(position);
            if (user != null) {
                Integer uid = user.getServer_id();
                openPeopleDetailsPage(uid);
            }
        }
    }

    /**
     * Opens the profile fragment in CommonFragmentActivity, passing the person's server id as the
     * int extra.
     */
    public void openPeopleDetailsPage(Integer serverId) {
        Intent intent = new Intent();
        intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, serverId);
        intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.PROFILE_FRAGMENT);
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
    }

    /**
     * Only request code 0 with data counts as a filter result; other codes get just the base
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //handle filter result
        if (requestCode == 0 && data != null) {
            // tmpPara collects the query suffix and mKeyword the text for the search header. For
            // example, role 2 with city "北京" and nothing else gives "&role=2&city=北京" and a
            // keyword of the role's label, a space, "北京" and a space.
            String tmpPara = "";
            mKeyword = "";
            role = data.getIntExtra(FilterActivity.ROLE_KEY, 0);
            // Role and status of 0 are the defaults when the extra is absent and mean no filter;
            // only positive values are added.
            if (role > 0) {
                tmpPara = "&role=" + role;
                mKeyword += Utils.getRoleString(role) + " ";
            }

            status = data.getIntExtra(FilterActivity.STATUS_KEY, 0);
            if (status > 0) {
                tmpPara += "&mStatus=" + status;
                mKeyword += Utils.getStatusString(status) + " ";
            }

            industryStr = data.getStringExtra(FilterActivity.INDUSTRY_KEY);
            // An empty value or "不限" means no filter, so the field is stored but adds nothing to
            // the query or the keyword.
            if (!TextUtils.isEmpty(industryStr) && !industryStr.equals("不限")) {
                tmpPara += "&industry=" + industryStr;
                mKeyword += industryStr + " ";
            }

            cityStr = data.getStringExtra(FilterActivity.CITY_KEY);
            if (!TextUtils.isEmpty(cityStr) && !cityStr.equals("不限")) {
                tmpPara += "&city=" + cityStr;
                mKeyword += cityStr + " ";
            }

            // The search keyword is not kept in a field, so the filter screen does not get it back
            // next time; it is added last with no trailing space.
            String keyword = data.getStringExtra(FilterActivity.SEARCH_KEYWORD);
            if (!TextUtils.isEmpty(keyword)) {
                tmpPara += "&keyword=" + keyword;
                mKeyword += keyword;
            }

            // If nothing was selected, the list is not reloaded, unless that clears earlier filters.
            if (!TextUtils.isEmpty(tmpPara)) {
                // The new suffix replaces the old one, and the header is hidden and shown again so
                // it displays the new keyword summary before the reload.
                mParam = tmpPara;
                hideSearchHeaderView();
                showSearchHeaderView(null, mKeyword);
                refreshPage();
            } else if (!TextUtils.isEmpty(mParam)) {
                // Nothing was selected but filters were active, so mParam is cleared to empty, the
                // header is removed and the unfiltered list is reloaded; if both are empty,
                // nothing happens.
                mParam = tmpPara;
                hideSearchHeaderView();
                refreshPage();
            }
        }
    }
}
