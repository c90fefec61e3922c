/*
 * Shows the comments on one project and lets the user add comments, delete their own and open a
 * report screen. Every change in the list goes through refreshList: it fetches the comments for
 * mProjectId with the account token, parses the JSON into a CommentListBean and hands it to the
 * adapter, which replaces its whole data set. Adding a comment through the keyboard send action,
 * deleting one after a confirm dialog, and pulling to refresh each trigger refreshList instead of
 * editing the list in place. init loads the current user and their stored account before any
 * request, because every call needs the access token.
 */
package com.albevex.app.module.evaluation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.CommentBean;
import com.albevex.app.bean.CommentListBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.report.FragmentReport;
import com.albevex.app.module.report.ReportActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.TimeUtility;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EvaluationActivity extends BaseActivity {

    /**
     * Intent extra key for the project whose comments are shown; if the extra is missing, the
     * project id defaults to 0.
     */
    public static final String PROJECT_ID = "project_id";

    private ListView lvListView;
    private PullToRefreshListView ptrlvList;
    private AsyncHttp mAsyncHttp;

    private EvaluationAdapter mAdapter;

    private AccountBean mAccountBean;
    private UserDetail mUserDetail;

    private int mProjectId;

    private EditText etEvaluationInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        init();
    }

    /**
     * The action bar is set up in onResume, not onCreate, so it is applied again each time this
     * screen comes back to the front, for example after returning from ReportActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initActionBar();
    }

    private void init() {

        mProjectId = getIntent().getIntExtra(PROJECT_ID, 0);
        mUserDetail = GlobalProfile.info.getProfile().getUser();
        // The stored account is found by the current user's server id, and its access token is
        // sent with every request here.
        mAccountBean = AccountDBTask.getAccount(mUserDetail.getServer_id());
        mAsyncHttp = new AsyncHttp();

        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlv_evaluation_list);
        ptrlvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // refreshList only starts the request, so the pull indicator is released right
                // away, before the new list arrives.
                refreshList();
                ptrlvList.onRefreshComplete();
            }
        });
        lvListView = ptrlvList.getRefreshableView();
        mAdapter = new EvaluationAdapter(this);
        lvListView.setAdapter(mAdapter);

        etEvaluationInput = (EditText) findViewById(R.id.et_evaluation_input);
        etEvaluationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // TextUtils.isEmpty checks only for null or zero length, so text made of
                    // spaces alone is still sent.
                    String word = etEvaluationInput.getText().toString();
                    if(TextUtils.isEmpty(word)){
                        Utils.makeToast(AlbevexContext.getInstance(), "评论信息不能为空");
                    }else{
                        InputMethodManager imm = (InputMethodManager) etEvaluationInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the request so that the updated list is
                        // not covered by it.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        RequestParams rp =  new RequestParams();
                        rp.put("private_token", mAccountBean.getAccess_token());
                        rp.put("comment", word);
                        // The input is cleared as soon as the request starts, so the typed text is
                        // not restored if the post fails.
                        etEvaluationInput.setText("");
                        // The project id is passed as the last argument of postRequest, after the
                        // handler; a successful post reloads the whole list.
                        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_ADD_COMMENTS, rp, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                refreshList();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                Utils.makeToast(EvaluationActivity.this, "添加评论失败");
                            }
                        }, mProjectId);
                    }

                }
                // Returning false tells the platform that the action was not consumed, so the
                // default handling of the send action still runs.
                return false;
            }
        });
        // First load of the list, started once the adapter is attached.
        refreshList();
    }

    private void refreshList() {
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_COMMENTS, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                updateContent(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // The raw error body goes to Utils.parserErrorInfo; the adapter keeps whatever
                // list it last showed.
                Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
            }
        }, mProjectId, mAccountBean.getAccess_token());
    }

    private void updateContent(String content){
        Gson gson = new Gson();
        // Gson returns null for an empty body; setData then stores null and getCount reports 0, so
        // the list shows empty.
        CommentListBean commentListBean = gson.fromJson(content, CommentListBean.class);
        mAdapter.setData(commentListBean);

    }

    private void initActionBar() {
        getActionBarCustomView()
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_REPORT)
                .setTitle("评论")
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EvaluationActivity.this.finish();
                    }
                })
                .setReportBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(EvaluationActivity.this, ReportActivity.class);
                        intent.putExtra(FragmentReport.REPORT_ID, mProjectId);
                        intent.putExtra(FragmentReport.REPORT_TITLE, "评论举报");
                        intent.putExtra(ReportActivity.REPORT_TYPE, ReportActivity.REPORT_COMMENT_TYPE);
                        startActivity(intent);
                        EvaluationActivity.this.overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    }
                });
    }

    /**
     * Inner class, so its rows can reach the activity's request client, account, current user and
     * refreshList.
     */
    public class EvaluationAdapter extends BaseAdapter {

        private Activity mActivity;
        /**
         * Null until the first successful load; getCount treats null as an empty list.
         */
        private CommentListBean mCommentListBean;

        class ViewHolder {
            ImageLoadView ilvAvatarImage;
            TextView tvNameLabel;
            TextView tvTimeLabel;
            TextView tvEvaluationLabel;
            TextView tvDeleteLabel;
        }

        public EvaluationAdapter(Activity activity) {
            this.mActivity = activity;
        }

        public void setData(CommentListBean list){
            this.mCommentListBean = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCommentListBean != null ? mCommentListBean.getComments().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Valid only after setData has stored a non-null list, since it reads the comments
            // without a null check.
            return mCommentListBean.getComments().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
            if(convertView == null){
                convertView = this.mActivity.getLayoutInflater().inflate(R.layout.evaluation_list_item, parent, false);
                holder = new ViewHolder();
                holder.ilvAvatarImage = (ImageLoadView) convertView.findViewById(R.id.ilv_avatar_img);
                holder.tvNameLabel = (TextView) convertView.findViewById(R.id.tv_name_label);
                holder.tvEvaluationLabel = (TextView) convertView.findViewById(R.id.tv_evaluation_label);
                holder.tvTimeLabel = (TextView) convertView.findViewById(R.id.tv_time_label);
                holder.tvDeleteLabel = (TextView) convertView.findViewById(R.id.tv_delete_btn);

                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Declared final so that the click listeners created below keep the comment for this
            // position, even after the row view is reused.
            final CommentBean bean = mCommentListBean.getComments().get(position);
            holder.ilvAvatarImage.setSrc(bean.getUser_avatar(), R.drawable.default_avatar);
            // A new listener is set on every bind, replacing the one a recycled row had for its
            // earlier comment.
            holder.ilvAvatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean != null){
                        String uid = String.valueOf(bean.getUser_id());
                        Intent intent = new Intent();
                        intent.putExtra(CommonFragmentActivity.EXTRA_STRING_KEY, uid);
                        intent.putExtra(CommonFragmentActivity.KEY,
                                CommonFragmentActivity.PROFILE_FRAGMENT);
                        intent.setClass(EvaluationActivity.this, CommonFragmentActivity.class);
                        startActivity(intent);
                        // Passing 0 as the exit animation leaves this screen without an animation
                        // while the profile slides in.
                        overridePendingTransition(R.anim.anim_activity_right_in, 0);
                    }
                }
            });
            holder.tvNameLabel.setText(bean.getUser_name());
            holder.tvEvaluationLabel.setText(bean.getComment());
            holder.tvTimeLabel.setText(TimeUtility.getLastTimeString(bean.getCreated_at()));
            // only the author of a comment may delete it
            if(mUserDetail.getServer_id() == bean.getUser_id()){
                holder.tvDeleteLabel.setVisibility(View.VISIBLE);
                holder.tvDeleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog deleteDialog = new AlertDialog.Builder(EvaluationActivity.this)
                                .setMessage("是否删除这条评论?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The comment is deleted by its own server id, with the
                                        // account token; the list is then loaded again instead of
                                        // removing the row in place.
                                        mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_COMMENTS, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                refreshList();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                Utils.makeToast(EvaluationActivity.this, "删除评论失败");
                                            }
                                        }, bean.getServer_id(), mAccountBean.getAccess_token());
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        deleteDialog.show();
                    }
                });
            }else{
                // INVISIBLE, not GONE, keeps the label's space, so rows with and without a delete
                // label keep the same layout.
                holder.tvDeleteLabel.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }
    }
}
