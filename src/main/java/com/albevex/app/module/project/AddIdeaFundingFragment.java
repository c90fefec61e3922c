/*
 * Collects an idea's funding request (round, whether crowdfunding is accepted, amount and equity
 * share) and sends it to the server through AsyncHttp. The arguments read in init choose between
 * create mode and modify mode. In modify mode the existing request is fetched first, and setIdea
 * fills the form and records its server id. The radio-group listeners keep mRound and mChip in
 * step with the selection, while checkIdea reads the two text fields and builds mParams, which
 * commitIdea and modifyIdea then send. On success the fragment either opens the completion page or
 * returns a result through the hosting IdeaActivity.
 */
package com.albevex.app.module.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.ProjectDetailsBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.RelativeRadioGroup;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddIdeaFundingFragment extends BaseFragment {
    /**
     * Keys of the arguments bundle read in init. ADD_IDEA_FUNDING_TYPE holds one of the two mode
     * values, and when it is missing the fragment runs in create mode.
     */
    public static final String ADD_IDEA_EQUITY_ID = "add_idea_equity_id";
    public static final String ADD_IDEA_EQUITY_TITLE = "add_idea_equity_title";
    public static final String ADD_IDEA_FUNDING_MODIFY_TYPE = "add_idea_funding_modify_type";
    public static final String ADD_IDEA_FUNDING_CREATE_TYPE = "add_idea_funding_create_type";
    public static final String ADD_IDEA_FUNDING_TYPE = "add_idea_funding_type";
    private TextView tvIcon;
    private TextView tvCommit, tvCancel;
    private AsyncHttp mAsyncHttp;
    private Integer mIdeaID;        //点子ID
    private String mTitle;        //点子名字
    private String mType;         //创建或修改
    private ProjectDetailsBean mIdeaBean;

    private String mFinance;    //融资额度
    private String mPercent;    //融资股权
    private String mRound;     //融资轮次
    /**
     * Null means the user has not chosen yet, which is why this is a Boolean: checkIdea rejects
     * null before mChip.toString() is called.
     */
    private Boolean mChip = null;     //接受众筹
    /**
     * Zero means no funding record exists on the server. setIdea replaces it with the fetched
     * record's id, and the value then decides between PUT and POST on commit, and between delete
     * and finish on cancel.
     */
    private Integer mServerID = 0;
    /**
     * Built only by a checkIdea call that passes, then read by commitIdea and modifyIdea, so every
     * send is preceded by a successful check.
     */
    private RequestParams mParams;

    private EditText etFinance, etPercent;
    private RelativeRadioGroup rgRound, rgChip;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_idea_finance, container, false);
        etFinance = (EditText) view.findViewById(R.id.et_finance);
        etPercent = (EditText) view.findViewById(R.id.et_percent);
        rgRound = (RelativeRadioGroup) view.findViewById(R.id.rg_round);
        rgChip = (RelativeRadioGroup) view.findViewById(R.id.rg_chip);

        tvCommit = (TextView) view.findViewById(R.id.tv_commit);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvIcon = (TextView) view.findViewById(R.id.tv_idea_money);

        // init must run before initActionBar, because the action bar title is mTitle, which init
        // reads from the arguments.
        init();
        initActionBar();
        return view;
    }

    private void init() {
        //标题
        Drawable drawable = getResources().getDrawable(R.drawable.icon_idea_money);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvIcon.setCompoundDrawables(null, drawable, null, null);
        tvIcon.setTextColor(getResources().getColor(R.color.orange));

        //读取参数
        Bundle bundle = getArguments();
        mTitle = bundle.getString(ADD_IDEA_EQUITY_TITLE);
        // An absent id reads as 0.
        mIdeaID = bundle.getInt(ADD_IDEA_EQUITY_ID, 0);
        mType = bundle.getString(ADD_IDEA_FUNDING_TYPE, ADD_IDEA_FUNDING_CREATE_TYPE);

        mAsyncHttp = new AsyncHttp();

        //轮次
        rgRound.setOnCheckedChangeListener(new RelativeRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
                // mRound stores the checked button's label text itself, for example "A轮". That
                // same string is sent to the server and later matched back to a button in setIdea.
                RadioButton rb = (RadioButton) getView().findViewById(group.getCheckedRadioButtonId());
                mRound = rb.getText().toString();
            }
        });
        //众筹
        rgChip.setOnCheckedChangeListener(new RelativeRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) getView().findViewById(group.getCheckedRadioButtonId());
                String chip = rb.getText().toString();
                // Only these two labels set mChip. A button with any other text leaves its
                // previous value unchanged.
                if (chip.equals("接受")){
                    mChip = true;
                }else if (chip.equals("不接受")){
                    mChip = false;
                }
            }
        });

        tvCommit.setOnClickListener(mListener);
        tvCancel.setOnClickListener(mListener);

        //更新数据
        if (mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE)){
            updateIdea();
        }
    }

    /**
     * 更新点子信息
     */
    private void updateIdea() {
        // Fetches the idea's details by mIdeaID with the account token. The progress dialog is
        // shown on start and hidden on both success and failure.
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_IDEA_DETAILS, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                setIdea(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.hideProgressDialog();
                Utils.parserErrorInfo(getActivity().getApplicationContext(), responseBody);
            }
        }, mIdeaID, mAccount.getAccess_token());
    }

    private void setIdea(String content) {
        Gson gson = new Gson();
        mIdeaBean = gson.fromJson(content, ProjectDetailsBean.class);

        // When the idea has no funding request, the form stays empty and mServerID stays 0, so a
        // later commit POSTs a new record.
        if(mIdeaBean.getIdea().getFunding_request() != null){
            if(mIdeaBean.getIdea().getFunding_request().getAccept_crowd_funding()){
                rgChip.check(R.id.rb_agree);
            }else{
                rgChip.check(R.id.rb_not_agree);
            }

            // Maps the stored round text to its radio button. A round matching none of these
            // checks no button, yet mRound is still set from the record below, so checkIdea will
            // accept it.
            if(mIdeaBean.getIdea().getFunding_request().getRound().equals("A轮")){
                rgRound.check(R.id.rb_round_2);
            }else if(mIdeaBean.getIdea().getFunding_request().getRound().equals("天使轮")){
                rgRound.check(R.id.rb_round_1);
            }else if(mIdeaBean.getIdea().getFunding_request().getRound().equals("种子轮")){
                rgRound.check(R.id.rb_round);
            }else if(mIdeaBean.getIdea().getFunding_request().getRound().equals("B轮及以后")){
                rgRound.check(R.id.rb_round_3);
            }else if(mIdeaBean.getIdea().getFunding_request().getRound().equals("不透露")){
                rgRound.check(R.id.rb_round_4);
            }

            // Taking the server id here is what switches commit to the PUT path in modifyIdea.
            mServerID = mIdeaBean.getIdea().getFunding_request().getServer_id();
            mRound = mIdeaBean.getIdea().getFunding_request().getRound();
            mChip = mIdeaBean.getIdea().getFunding_request().getAccept_crowd_funding();
            etFinance.setText(mIdeaBean.getIdea().getFunding_request().getAmount());
            etPercent.setText(mIdeaBean.getIdea().getFunding_request().getEquity());
            // The cancel button turns into a delete button only when a record was actually loaded.
            if (mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE) &&  mServerID != 0 ){
                tvCancel.setText("删除");
            }
        }

    }

    //修改
    private void modifyIdea() {
        // Sends mParams as a PUT to the record identified by mServerID. On success saveContent
        // sets the IDEA_OK result and closes the activity.
        mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_IDEA_FUNDING, mParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                Intent intent = new Intent();
                ((IdeaActivity)getActivity()).saveContent(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.parserErrorInfo(getActivity(), responseBody);
                Utils.hideProgressDialog();
            }

            // onFinish runs after either outcome, so the dialog is hidden here as well.
            @Override
            public void onFinish() {
                Utils.hideProgressDialog();
            }
        }, mServerID);

    }

    //融资删除
    private void deleteIdea() {
        // Only the token is sent. The record to delete is identified by mServerID, passed as the
        // last argument.
        RequestParams params = new RequestParams();
        params.add("private_token", mAccount.getAccess_token());

        mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_IDEA_FUNDING, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                Intent intent = new Intent();
                ((IdeaActivity)getActivity()).saveContent(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.parserErrorInfo(getActivity(), responseBody);
                Utils.hideProgressDialog();
            }
        }, mServerID);

    }

    //检查点子
    private boolean checkIdea() {
        // Checks round, crowdfunding choice, amount and equity in that order, and stops at the
        // first one missing with a toast. For example, with a round chosen but no crowdfunding
        // choice it shows "请输入是否接受众筹" and returns false, leaving mParams as it was.
        boolean result = false;
        mFinance = etFinance.getText().toString();
        mPercent = etPercent.getText().toString();

        if (TextUtils.isEmpty(mRound)){
            Utils.makeToast(getActivity(), "请输入融资轮");
        } else if (mChip == null){
            Utils.makeToast(getActivity(), "请输入是否接受众筹");
        } else if (TextUtils.isEmpty(mFinance) || mFinance.equals("")){
            Utils.makeToast(getActivity(), "请输入融资额度");
        } else if (TextUtils.isEmpty(mPercent) || mPercent.equals("")){
            Utils.makeToast(getActivity(), "请输入出让比例");
        } else {
            mParams = new RequestParams();
            mParams.add("private_token" , mAccount.getAccess_token());
            mParams.add("round", mRound);
            mParams.add("amount", mFinance);
            mParams.add("equity", mPercent);
            // Boolean.toString gives "true" or "false" for the server field.
            mParams.add("accept_crowd_funding", mChip.toString());
            result = true;
        }
        return result;
    }

    //提交数据
    private void commitIdea() {
        // POSTs a new funding request under mIdeaID. This path serves create mode and also modify
        // mode when no record exists yet. Success opens the completion page in create mode and
        // returns IDEA_OK in modify mode.
        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_ADD_IDEA_EQUITY, mParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();

                Utils.makeToast(getActivity(), "提交成功");
                if (mType.equals(ADD_IDEA_FUNDING_CREATE_TYPE)) {
                    toAddIdeaCompletePage();
                } else if(mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE)){
                    Intent intent = new Intent();
                    ((IdeaActivity)getActivity()).saveContent(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.hideProgressDialog();
                Utils.parserErrorInfo(getActivity(), responseBody);
            }

            @Override
            public void onFinish() {
                Utils.hideProgressDialog();
            }
        }, mIdeaID);
    }


    /**
     * Opens a new IdeaActivity that shows the completion fragment, with a slide-in animation. The
     * current activity is not finished here.
     */
    private void toAddIdeaCompletePage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), IdeaActivity.class);
        intent.putExtra(IdeaActivity.IDEA_TYPE, IdeaActivity.IDEA_ADD_COMPLETE_TYPE);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    /**
     * A single listener shared by the commit and cancel buttons, switching on the view id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // In create mode, cancel skips the funding step. In modify mode it asks for
                    // confirmation and then deletes the server record, if there is one.
                    if (mType.equals(ADD_IDEA_FUNDING_CREATE_TYPE)) {
                        toAddIdeaCompletePage();
                    } else if(mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE) && mServerID == 0){
                        // No record on the server (the button reads 跳过): nothing to delete.
                        getActivity().finish();
                    } else if(mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE)){
                        new AlertDialog.Builder(getActivity()).setMessage("你确定删除融资需求吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteIdea();
                            }
                        }).create().show();
                    }
                    break;
                // The same create and modify branching as the action bar's commit button in
                // initActionBar.
                case R.id.tv_commit:
                    if (mType.equals(ADD_IDEA_FUNDING_CREATE_TYPE)) {
                        if (checkIdea()) {
                            commitIdea();
                        }
                    } else if(mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE)){
                        // A non-zero server id means a record exists, so it is updated with a PUT.
                        // Otherwise a new one is POSTed. The fields are checked once, after the id.
                        if (mServerID != 0 && checkIdea()) {
                            modifyIdea();
                        }else if(mServerID == 0 && checkIdea()){
                            commitIdea();
                        }else {
                            return;
                        }
                    }
                    break;
            }
        }
    };

    private void initActionBar() {
        // Back closes the activity without setting a result. Commit repeats the tv_commit logic,
        // so the action bar and the form button behave the same.
        getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMMIT).setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }).setCommitBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType.equals(ADD_IDEA_FUNDING_CREATE_TYPE)) {
                    if (checkIdea()) {
                        commitIdea();
                    }
                } else if(mType.equals(ADD_IDEA_FUNDING_MODIFY_TYPE)){
                    if (mServerID != 0 && checkIdea()) {
                        modifyIdea();
                    }else if(mServerID == 0 && checkIdea()){
                        commitIdea();
                    }else {
                        return;
                    }
                }
            }
        });
    }
}
