/*
 * Shows one user's education history in a swipeable list and lets the viewer delete or add
 * entries. The arguments supply the user id and title, init wires the adapter and swipe listener,
 * and initActionBar sets up the back and add buttons. Each onResume calls getData, which fetches
 * the records for mUserId, parses them with Gson in updateData and hands the array to
 * EducationExperienceAdapter. Tapping a swiped-open row's back view asks for confirmation, sends a
 * delete with that record's server id and, on success, runs getData again so the list matches the
 * server.
 */
package com.albevex.app.module.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.EducationalExperienceBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import swipelistview.BaseSwipeListViewListener;
import swipelistview.SwipeListView;

/**
 * 查看、编辑教育经历
 *
 */
public class SeeEducationExperienceFragment extends BaseFragment {
    /**
     * Argument keys read in init; the fragment must be given an arguments Bundle holding them
     * before its view is created.
     */
    public static final String SEE_EDUCATION_EXPERIENCE_USER_ID = "see_education_experience_user_id";
    public static final String SEE_EDUCATION_EXPERIENCE_TITLE = "see_education_experience_title";

    /**
     * Request codes for starting EditorActivity; the add button passes ADD_EDUCATION_EXPERIENCE.
     */
    public static final int MODIFY_EDUCATION_EXPERIENCE = 10;
    public static final int ADD_EDUCATION_EXPERIENCE = 11;
    /**
     * Read from the arguments in init and sent with every fetch in getData.
     */
    private Integer mUserId;
    private String mTitle;

    private SwipeListView slvEducationExperience;
    private AsyncHttp mAsyncHttp;

    /**
     * Holds the array handed over by updateData; the delete listener indexes into it by row
     * position.
     */
    private EducationExperienceAdapter mAdapter;
    /**
     * Created in the delete handler's onStart and dismissed in its onSuccess or onFailure.
     */
    private ProgressDialog pdIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_education_experience, container, false);
        slvEducationExperience = (SwipeListView) view.findViewById(R.id.slv_education_experience);

        // init must run after the list view is found because it sets the adapter and listeners on
        // it, and initActionBar needs mTitle, which init reads from the arguments.
        init();
        initActionBar();

        return view;
    }

    /**
     * Reads the arguments, builds the HTTP helper and adapter, and sets up swipe-to-reveal delete
     * on the list. Bundle.getInt returns 0 when the user id key is absent, and a missing arguments
     * Bundle makes the first line throw.
     */
    private void init() {
        Bundle args = getArguments();
        mUserId = args.getInt(SEE_EDUCATION_EXPERIENCE_USER_ID);
        mTitle = args.getString(SEE_EDUCATION_EXPERIENCE_TITLE);
        mAsyncHttp = new AsyncHttp();

        mAdapter = new EducationExperienceAdapter(getActivity());
        slvEducationExperience.setAdapter(mAdapter);

        slvEducationExperience.setSwipeMode(3);
        slvEducationExperience.setSwipeActionLeft(0);
        // The offset is three quarters of the screen width and getView sizes the delete label to
        // one quarter, so the two add up to the full width; on a 1080-pixel screen that is 810 and
        // 270.
        slvEducationExperience.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        slvEducationExperience.setSwipeCloseAllItemsWhenMoveList(true);

        slvEducationExperience.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                slvEducationExperience.closeOpenedItems();//点击关闭当前打开项
            }

            // Tapping a row's revealed back view asks before deleting that row's record.
            @Override
            public void onClickBackView(int position) {
                // The bean is taken from the adapter's current array at tap time and held as a
                // final local, so the confirm handler deletes that record even if the adapter
                // later receives a new array.
                final EducationalExperienceBean bean = mAdapter.getData()[position];
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage("是否删除这条记录?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons close the open row first so the list returns to its
                                // normal state.
                                slvEducationExperience.closeOpenedItems();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                slvEducationExperience.closeOpenedItems();
                                dialog.dismiss();

                                RequestParams params = new RequestParams();
                                // Access token from mAccount, inherited from BaseFragment, sent as
                                // the private_token parameter.
                                params.put("private_token", mAccount.getAccess_token());

                                // The record's server id, passed as the last argument, names the
                                // entry to delete.
                                mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_EDUCATIONAL_EXPERIENCE, params, new TextHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // Indeterminate and non-cancelable, so the user cannot
                                        // dismiss it while the delete is in flight.
                                        pdIndicator = ProgressDialog.show(getActivity(), "", "请稍后...", true, false);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        pdIndicator.dismiss();
                                        Utils.makeToast(getActivity(), "删除成功");
                                        // Re-fetches the whole list instead of removing the row
                                        // locally, so the display follows the server's state.
                                        getData();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        pdIndicator.dismiss();
                                        Utils.makeToast(getActivity(), "删除失败");
                                    }
                                }, bean.getServer_id());
                            }
                        }).create();
                dialog.show();
            }
        });

        slvEducationExperience.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, including on return from EditorActivity, so an
        // entry added there appears without any result handling.
        getData();

        super.onResume();
    }

    /**
     * Requests this user's education records; onStart shows the shared progress dialog from Utils,
     * which both outcomes hide.
     */
    private void getData() {
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_EDUCATIONAL_EXPERIENCE, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The data is parsed and bound before the progress dialog is hidden.
                updateData(responseString);
                Utils.hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.hideProgressDialog();
                Utils.makeToast(getActivity(), "数据获取失败");
            }
        }, mUserId);
    }

    /**
     * Gson parses the response as a JSON array of beans. For "[]" or a null result the list view
     * is hidden and the method returns early; a non-empty array shows the list and replaces the
     * adapter's data.
     */
    private void updateData(String dataStr) {
        Gson gson = new Gson();
        EducationalExperienceBean[] list = gson.fromJson(dataStr, EducationalExperienceBean[].class);
        if (list == null || list.length == 0) {
            slvEducationExperience.setVisibility(View.GONE);
            return;
        }

        slvEducationExperience.setVisibility(View.VISIBLE);
        mAdapter.setData(list);
    }

    /**
     * Shows the title from the arguments with back and add buttons; back finishes the host
     * activity.
     */
    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_ADD)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setAddBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // editor_type tells EditorActivity what to edit, and the screen title
                        // travels in a nested Bundle under editor_extra.
                        Intent intent = new Intent();
                        intent.putExtra("editor_type", "education_experience_editor_type");

                        Bundle bundle = new Bundle();
                        bundle.putString("work_experience_editor_title", "添加教育经历");
                        intent.putExtra("editor_extra", bundle);

                        intent.setClass(getActivity(), EditorActivity.class);
                        startActivityForResult(intent, ADD_EDUCATION_EXPERIENCE);
                        // Sets the enter and exit animations for this activity change; the call
                        // has to follow startActivityForResult to apply to it.
                        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    }
                });
    }

    /**
     * Binds an array of EducationalExperienceBean to list rows, reusing inflated rows through a
     * ViewHolder kept in each view's tag.
     */
    public class EducationExperienceAdapter extends BaseAdapter {

        private Activity mActivity;
        /**
         * Null until the first setData, and getCount reports 0 in that state.
         */
        private EducationalExperienceBean[] mList;

        public EducationExperienceAdapter(Activity activity) {
            mActivity = activity;
        }

        /**
         * Replaces the array reference and notifies the list so it redraws.
         */
        public void setData(EducationalExperienceBean[] data) {
            mList = data;
            notifyDataSetChanged();
        }

        public EducationalExperienceBean[] getData() {
            return mList;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.length : 0;
        }

        @Override
        public EducationalExperienceBean getItem(int position) {
            return mList != null ? mList[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view;
            ViewHolder holder;
            // Child views are looked up only for newly inflated rows; recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.education_experience_list_item, parent, false);

                holder = new ViewHolder();
                holder.tvDegree = (TextView) view.findViewById(R.id.tv_degree);
                holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
                holder.tvSchool = (TextView) view.findViewById(R.id.tv_school);
                holder.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
                // One quarter of the screen width, the space left by the three-quarter swipe
                // offset.
                holder.tvDelete.setWidth(getResources().getDisplayMetrics().widthPixels / 4);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            EducationalExperienceBean bean = mList[position];
            if (holder != null) {
                holder.tvDegree.setText(bean.getDegree());
                holder.tvSchool.setText(bean.getSchool());
                // An end year of 0 is shown as ongoing: start 2010 with end 0 gives "2010 - 至今",
                // while end 2014 gives "2010 - 2014".
                if (bean.getEnd_year() == 0) {
                    holder.tvDate.setText(bean.getStart_year() + " - 至今");
                } else {
                    holder.tvDate.setText(bean.getStart_year() + " - " + bean.getEnd_year());
                }
            }

            return view;
        }

        /**
         * Caches a row's child views so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            public TextView tvDegree;
            public TextView tvDate;
            public TextView tvSchool;
            public TextView tvDelete;
        }
    }
}
