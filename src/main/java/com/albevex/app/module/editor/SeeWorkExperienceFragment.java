/*
 * Lists one user's work history in a swipeable list where a row can be swiped open to delete it,
 * and an action-bar button opens the editor to add one. onCreateView finds the views, then init
 * reads the user id and title from the arguments and wires the adapter and swipe callbacks.
 * onResume triggers getData, whose response updateData parses with Gson into
 * ProfessionalExperienceBean objects for WorkExperienceAdapter. A confirmed delete sends the
 * record's server id with the account token and reloads the list when it succeeds.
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
import com.albevex.app.bean.ProfessionalExperienceBean;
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
 * 查看、编辑工作经历
 *
 */
public class SeeWorkExperienceFragment extends BaseFragment {
    /**
     * Argument keys read in init; the arguments Bundle has to be set before the view is created.
     */
    public static final String SEE_WORK_EXPERIENCE_USER_ID = "work_experience_user_id";
    public static final String SEE_WORK_EXPERIENCE_TITLE = "work_experience_title";

    /**
     * Request codes for EditorActivity; the add button uses ADD_WORK_EXPERIENCE.
     */
    public static final int MODIFY_WORK_EXPERIENCE = 10;
    public static final int ADD_WORK_EXPERIENCE = 11;

    /**
     * Taken from the arguments and passed to the server on each getData call.
     */
    private Integer mUserId;
    private String mTitle;

    private SwipeListView slvWorkExperience;
    private View vTip;
    private AsyncHttp mAsyncHttp;

    /**
     * Its array is indexed by row position when a delete is confirmed.
     */
    private WorkExperienceAdapter mAdapter;
    /**
     * Created when a delete request starts and dismissed when it succeeds or fails.
     */
    private ProgressDialog pdIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_work_experience, container, false);
        slvWorkExperience = (SwipeListView) view.findViewById(R.id.slv_work_experience);
        vTip = view.findViewById(R.id.ll_tip_frame);
        // init has to run after slvWorkExperience is found because it configures that view, and it
        // has to run before initActionBar, which reads mTitle.
        init();
        initActionBar();
        return view;
    }

    /**
     * Loads the arguments and prepares the HTTP helper, the adapter and the swipe behaviour. A
     * missing user id key yields 0 from getInt, and a missing arguments Bundle throws on the first
     * call.
     */
    private void init() {
        Bundle args = getArguments();
        mUserId = args.getInt(SEE_WORK_EXPERIENCE_USER_ID);
        mTitle = args.getString(SEE_WORK_EXPERIENCE_TITLE);
        mAsyncHttp = new AsyncHttp();

        mAdapter = new WorkExperienceAdapter(getActivity());
        slvWorkExperience.setAdapter(mAdapter);

        slvWorkExperience.setSwipeMode(3);
        slvWorkExperience.setSwipeActionLeft(0);
        // Three quarters of the screen width, with the delete label sized to the last quarter in
        // getView; a 720-pixel screen gives 540 and 180.
        slvWorkExperience.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        slvWorkExperience.setSwipeCloseAllItemsWhenMoveList(true);

        slvWorkExperience.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                slvWorkExperience.closeOpenedItems();//点击关闭当前打开项
            }

            // Confirms before deleting the record whose back view was tapped.
            @Override
            public void onClickBackView(int position) {
                // Captured as a final local when tapped so the confirm callback still deletes this
                // record after the adapter's array changes.
                final ProfessionalExperienceBean bean = mAdapter.getData()[position];
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage("是否删除这条记录?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel and confirm both close the opened row before dismissing
                                // the dialog.
                                slvWorkExperience.closeOpenedItems();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                slvWorkExperience.closeOpenedItems();
                                dialog.dismiss();

                                RequestParams params = new RequestParams();
                                // Token from mAccount, which comes from BaseFragment, sent as
                                // private_token.
                                params.put("private_token", mAccount.getAccess_token());

                                // The trailing server id argument selects the record to delete.
                                mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_PROFESSIONAL_EXPERIENCE, params, new TextHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // Non-cancelable, so it stays up until the request ends.
                                        pdIndicator = ProgressDialog.show(getActivity(), "", "请稍后...", true, false);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        pdIndicator.dismiss();
                                        Utils.makeToast(getActivity(), "删除成功");
                                        // Reloads from the server so the deleted row disappears
                                        // only once the server confirms it.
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

        slvWorkExperience.setOnScrollListener(new AbsListView.OnScrollListener() {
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
        // The list is refetched whenever the fragment resumes, which also covers returning from
        // EditorActivity after an add.
        getData();

        super.onResume();
    }

    /**
     * Fetches the work records for mUserId, with a shared progress dialog shown on start and
     * hidden on success or failure.
     */
    private void getData() {
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_PROFESSIONAL_EXPERIENCE, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Binds the new data before the progress dialog is dropped.
                updateData(responseString);
                Utils.hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.makeToast(getActivity(), "数据获取失败");
                Utils.hideProgressDialog();
            }
        }, mUserId);
    }

    /**
     * The body is read as a JSON array of ProfessionalExperienceBean. A null or empty array hides
     * the list view; a non-empty one makes it visible and gives it to the adapter, which redraws.
     */
    private void updateData(String dataStr) {
        Gson gson = new Gson();
        ProfessionalExperienceBean[] list = gson.fromJson(dataStr, ProfessionalExperienceBean[].class);
        if (list == null || list.length == 0) {
            slvWorkExperience.setVisibility(View.GONE);
            return;
        }

        slvWorkExperience.setVisibility(View.VISIBLE);
        mAdapter.setData(list);

    }

    /**
     * Sets the title and back/add layout; back closes the host activity.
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
                        Intent intent = new Intent();
                        // editor_type selects the work editor, and the screen title goes in a
                        // nested Bundle under editor_extra.
                        intent.putExtra("editor_type", "work_experience_editor_type");

                        Bundle bundle = new Bundle();
                        bundle.putString("work_experience_editor_title", "添加工作经历");
                        intent.putExtra("editor_extra", bundle);

                        intent.setClass(getActivity(), EditorActivity.class);
                        startActivityForResult(intent, ADD_WORK_EXPERIENCE);
                        // Applies the slide animations; it has to come right after the activity is
                        // started.
                        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    }
                });
    }

    /**
     * Adapts an array of ProfessionalExperienceBean to rows, recycling views through a ViewHolder
     * tag.
     */
    public class WorkExperienceAdapter extends BaseAdapter {

        private Activity mActivity;
        /**
         * Stays null until setData runs, and getCount then reports 0.
         */
        private ProfessionalExperienceBean[] mList;

        public WorkExperienceAdapter(Activity activity) {
            mActivity = activity;
        }

        /**
         * Swaps in the new array and tells the list to refresh.
         */
        public void setData(ProfessionalExperienceBean[] data) {
            mList = data;
            notifyDataSetChanged();
        }

        public ProfessionalExperienceBean[] getData() {
            return mList;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.length : 0;
        }

        @Override
        public ProfessionalExperienceBean getItem(int position) {
            return mList != null ? mList[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view;
            ViewHolder holder;
            // New rows are inflated and their child views cached; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.work_experience_list_item, parent, false);

                holder = new ViewHolder();
                holder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
                holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
                holder.tvJob = (TextView) view.findViewById(R.id.tv_job);
                holder.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
                // Matches the quarter of screen width left by the swipe offset.
                holder.tvDelete.setWidth(getResources().getDisplayMetrics().widthPixels / 4);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ProfessionalExperienceBean bean = mList[position];
            if (holder != null) {
                holder.tvCompany.setText(bean.getCompany());
                holder.tvJob.setText(bean.getTitle());
                // An end year of 0 reads as ongoing: start 2015 with end 0 shows "2015 - 至今", and
                // end 2018 shows "2015 - 2018".
                if (bean.getEnd_year() == 0) {
                    holder.tvDate.setText(bean.getStart_year() + " - 至今");
                } else {
                    holder.tvDate.setText(bean.getStart_year() + " - " + bean.getEnd_year());
                }
            }

            return view;
        }

        /**
         * Holds one row's child views so binding avoids repeated lookups.
         */
        class ViewHolder {
            public TextView tvCompany;
            public TextView tvDate;
            public TextView tvJob;
            public TextView tvDelete;
        }
    }


}
