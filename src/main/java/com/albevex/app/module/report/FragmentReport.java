/*
 * Builds the report form: the user picks one comment or message to report, chooses a category from
 * a radio group, and submits both. The pick button starts ReportActivity again in a pick mode, and
 * the chosen server id comes back through onActivityResult into mPickID. commitReport checks that
 * a record and a category are both chosen. It then posts the token, id, flaggable type and
 * category, shows a blocking progress dialog while the request runs, and closes the activity once
 * the request succeeds.
 */
package com.albevex.app.module.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class FragmentReport extends BaseFragment {
    public static final String REPORT_ID = "report_id";
    public static final String REPORT_TITLE = "report_title";
    /**
     * Request code matched in onActivityResult, so only results from the pick screen update
     * mPickID.
     */
    public static final int REQUEST_PICK = 0x1001;

    private View vPickRecordBtn;
    private View vCommitBtn;
    private TextView tvRecordLabel;
    private RadioGroup rgGroup;
    /**
     * Set whenever the radio group's checked button changes; it stays null until the user chooses
     * a category, which commitReport checks.
     */
    private RadioButton rbCheckedButton;
    private String mTitle;
    private String mType;
    /**
     * Server id handed to the pick screen as the owner whose comments or messages are listed; it
     * is 0 when ReportActivity got no id.
     */
    private int mID = 0;
    /**
     * Server id of the record to report; -1 means nothing is picked yet, and commitReport refuses
     * to send in that case.
     */
    private int mPickID = -1;
    private ProgressDialog pdIndicator;
    private AsyncHttp mAsyncHttp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        vPickRecordBtn = view.findViewById(R.id.rl_pick_record);
        vCommitBtn = view.findViewById(R.id.tv_commit);
        tvRecordLabel = (TextView) view.findViewById(R.id.tv_record_sum);
        rgGroup = (RadioGroup) view.findViewById(R.id.rg_group);
        // init must run first because it reads mTitle from the arguments, and initActionBar puts
        // that title in the action bar.
        init();
        initActionBar();
        return view;
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();
        vPickRecordBtn.setOnClickListener(mListener);
        vCommitBtn.setOnClickListener(mListener);

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button itself is kept, not just its id, because its label is later sent as
                // the report category.
                rbCheckedButton = (RadioButton) getView().findViewById(checkedId);
            }
        });

        // The arguments are set by ReportActivity; mType is one of its two report types and
        // decides what the pick screen lists and which flaggable_type is sent.
        Bundle bundle = getArguments();
        mTitle = bundle.getString(REPORT_TITLE);
        mID = bundle.getInt(REPORT_ID);
        mType = bundle.getString(ReportActivity.REPORT_TYPE);
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMMIT)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).setCommitBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar's commit button and the in-layout tv_commit button both end in
                // commitReport.
                commitReport();
            }
        });
    }

    private void commitReport() {
        // The checks run in order, so with neither a record nor a category chosen only the toast
        // saying no report content is chosen appears.
        if (mPickID < 0) {
            Utils.makeToast(getActivity(), "你未选择任何举报内容");
            return;
        }

        if (rbCheckedButton == null) {
            Utils.makeToast(getActivity(), "你未选择举报类型");
            return;
        }

        RequestParams params = new RequestParams();
        params.add("private_token", mAccount.getAccess_token());
        params.add("flaggable_id", String.valueOf(mPickID));

        // If mType matches neither report type, no flaggable_type is added and the request goes
        // out without it.
        if (mType.equals(ReportActivity.REPORT_COMMENT_TYPE)) {
            params.add("flaggable_type", "Comment");
        } else if (mType.equals(ReportActivity.REPORT_MESSAGE_TYPE)) {
            params.add("flaggable_type", "Message");
        }

        // The category sent is the visible text of the checked radio button.
        params.add("category", rbCheckedButton.getText().toString());

        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_REPORT, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is indeterminate and not cancelable, so the user can't leave or tap
                // again until success or failure dismisses it.
                pdIndicator = ProgressDialog.show(getActivity(), "",
                        "请稍后...", true, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Utils.makeToast(getActivity(), "提交成功");
                pdIndicator.dismiss();
                // Success closes the whole ReportActivity; failure only shows the parsed error and
                // leaves the form filled in for another try.
                getActivity().finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.parserErrorInfo(getActivity(), responseString);
                pdIndicator.dismiss();
            }
        });
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_pick_record:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReportActivity.class);
                    // mID becomes the pick list's server id, and the type is swapped for the
                    // matching pick type so ReportActivity shows FragmentReportPickList instead of
                    // another form. Example: report_comment_type opens report_pick_comment_type.
                    intent.putExtra(FragmentReportPickList.REPORT_PICK_LIST_SERVER_ID, mID);
                    intent.putExtra(FragmentReportPickList.REPORT_PICK_LIST_TITLE, "选择举报内容");

                    if (mType.equals(ReportActivity.REPORT_COMMENT_TYPE)) {
                        intent.putExtra(ReportActivity.REPORT_TYPE, ReportActivity.REPORT_PICK_COMMENT_TYPE);
                    } else if (mType.equals(ReportActivity.REPORT_MESSAGE_TYPE)) {
                        intent.putExtra(ReportActivity.REPORT_TYPE, ReportActivity.REPORT_PICK_MESSAGE_TYPE);
                    }

                    startActivityForResult(intent, REQUEST_PICK);
                    break;
                case R.id.tv_commit:
                    commitReport();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ReportActivity.saveContent returns PICK_OK with the picked id; a back press or any other
        // result leaves mPickID and the label unchanged.
        if (requestCode == REQUEST_PICK && resultCode == ReportActivity.PICK_OK && data != null) {
            // A missing extra yields -1, which commitReport treats as no pick.
            mPickID = data.getIntExtra(FragmentReportPickList.REPORT_PICK_LIST_ID, -1);
            tvRecordLabel.setText("已选择一条记录");
        }
    }
}
