/*
 * Collects one work-experience entry (company, job title, start year and end year) and posts it to
 * the server. Company and job are each edited in a separate EditorActivity started for a result,
 * and onActivityResult writes the returned text back into the labels. Years are picked from
 * string-array dialogs. The labels are the only record of the entry: the complete button reads all
 * four values back from them and checks them in the order company, job, end year, start year. Only
 * when all four are filled does it build the request. On success it passes an empty Intent to the
 * host EditorActivity's saveContent.
 */
package com.albevex.app.module.editor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class WorkExperienceEditorFragment extends BaseFragment{

    /**
     * Key in the arguments Bundle that holds the action bar title; init reads it through
     * getArguments(), so the fragment must be created with an arguments Bundle.
     */
    public static final String WORK_EXPERIENCE_EDITOR_TITLE = "work_experience_editor_title";

    /**
     * Request codes for the two sub-editors; onActivityResult tells the returning screen apart
     * only by these values, so they must stay distinct.
     */
    public static final int MODIFY_COMPANY = 1;
    public static final int MODIFY_JOB = 2;

    private String mTitle;

    /**
     * Filled from the labels when complete is pressed; mEndYear holds 0 for the up-to-now choice.
     */
    private String mCompany;
    private String mJob;
    private int mStartYear;
    private int mEndYear;

    private AsyncHttp mAsyncHttp;

    private TextView tvCompanyLabel;
    private TextView tvJobLabel;
    private TextView tvStartYearLabel;
    private TextView tvEndYearLabel;

    private View vCompanyBtn;
    private View vJobBtn;
    private View vStartYearBtn;
    private View vEndYearBtn;

    private ProgressDialog pdIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be found before init runs, because init attaches the click listener to
        // the four frames.
        View view = inflater.inflate(R.layout.fragment_work_experience_editor, container, false);

        tvCompanyLabel = (TextView) view.findViewById(R.id.tv_company);
        tvJobLabel = (TextView) view.findViewById(R.id.tv_job);
        tvStartYearLabel = (TextView) view.findViewById(R.id.tv_start_year);
        tvEndYearLabel = (TextView) view.findViewById(R.id.tv_end_year);

        vCompanyBtn = view.findViewById(R.id.ll_company_frame);
        vJobBtn = view.findViewById(R.id.ll_job_frame);
        vStartYearBtn = view.findViewById(R.id.ll_start_year_frame);
        vEndYearBtn = view.findViewById(R.id.ll_end_year_frame);

        // init must run before initActionBar, since it sets mTitle, which the action bar title
        // uses.
        init();
        initActionBar();
        return view;
    }

    private void init() {

        mTitle = getArguments().getString(WORK_EXPERIENCE_EDITOR_TITLE);

        mAsyncHttp = new AsyncHttp();

        // All four frames share one listener, which branches on the clicked view's id.
        vCompanyBtn.setOnClickListener(mClickListener);
        vJobBtn.setOnClickListener(mClickListener);

        vStartYearBtn.setOnClickListener(mClickListener);
        vEndYearBtn.setOnClickListener(mClickListener);

    }

    private void initActionBar() {
        getActionBarCustomView()
                .setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMPLETE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setCompleteBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each field is checked in turn, and the first empty one stops the submit
                        // with a toast naming that field, so nothing is sent until all four are
                        // set.
                        mCompany = tvCompanyLabel.getText().toString();
                        if(!TextUtils.isEmpty(mCompany) && !mCompany.equals("")){
                            mJob = tvJobLabel.getText().toString();
                            if(!TextUtils.isEmpty(mJob) && !mJob.equals("")){

                                // The end year is checked before the start year, so when both are
                                // empty the toast names the end year.
                                String endYearStr = tvEndYearLabel.getText().toString();
                                if(!TextUtils.isEmpty(endYearStr) && !endYearStr.equals("")){
                                    // "up to now" is sent as end year 0
                                    if(endYearStr.equals("至今")){
                                        mEndYear = 0;
                                    }else{
                                        // Any end-year label other than the up-to-now text is
                                        // parsed as a number, so it must hold digits only.
                                        mEndYear = Integer.parseInt(endYearStr);
                                    }
                                    String startYearStr = tvStartYearLabel.getText().toString();
                                    if(!TextUtils.isEmpty(startYearStr) && !startYearStr.equals("")){
                                        mStartYear = Integer.parseInt(startYearStr);
                                        // Every value is sent as a string; picking the up-to-now
                                        // end year sends end_year as "0".
                                        RequestParams params = new RequestParams();
                                        params.add("private_token", mAccount.getAccess_token());
                                        params.add("company", mCompany);
                                        params.add("title", mJob);
                                        params.add("start_year", String.valueOf(mStartYear));
                                        params.add("end_year", String.valueOf(mEndYear));

                                        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_SET_PROFESSIONAL_EXPERIENCE, params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                // The dialog is indeterminate and not cancelable, so
                                                // the user cannot leave it; each of onSuccess and
                                                // onFailure dismisses it.
                                                pdIndicator = ProgressDialog.show(getActivity(), "", "请稍后...", true, false);
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                pdIndicator.dismiss();
                                                Utils.makeToast(getActivity(), "添加职业经历成功");
                                                // The cast requires this fragment to be hosted by
                                                // EditorActivity; the Intent passed to saveContent
                                                // carries no extras.
                                                Intent intent = new Intent();
                                                ((EditorActivity)getActivity()).saveContent(intent);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                pdIndicator.dismiss();
                                                Utils.makeToast(getActivity(), "添加职业经历失败");
                                            }
                                        });

                                    }else{
                                        Utils.makeToast(getActivity(), "入职年份不能为空");
                                    }

                                }else{
                                    Utils.makeToast(getActivity(), "离职年份不能为空");
                                }

                            }else{
                                Utils.makeToast(getActivity(), "职位名称不能为空");
                            }

                        }else {
                            Utils.makeToast(getActivity(), "公司名称不能为空");
                        }
                    }
                });
    }

    /**
     * Shared click handler: the company and job frames open a text editor screen for a result, and
     * the year frames open a list dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_company_frame:
                    Intent intent = new Intent();
                    // The extras tell EditorActivity to show its single-field editor, with the
                    // current label text filled in and a type string naming the field.
                    intent.putExtra("editor_type", "single_editor_type");
                    Bundle bundle = new Bundle();
                    bundle.putString("single_title", "公司名称");
                    bundle.putString("single_content", tvCompanyLabel.getText().toString());
                    bundle.putString("single_type", "modify_company_type");
                    intent.putExtra("editor_extra", bundle);

                    intent.setClass(getActivity(), EditorActivity.class);
                    // MODIFY_COMPANY links this launch to the company branch of onActivityResult.
                    startActivityForResult(intent, MODIFY_COMPANY);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_job_frame:

                    Intent intent1 = new Intent();
                    intent1.putExtra("editor_type", "single_editor_type");
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("single_title", "职位名称");
                    bundle2.putString("single_content", tvJobLabel.getText().toString());
                    bundle2.putString("single_type", "modify_job_type");
                    intent1.putExtra("editor_extra", bundle2);

                    intent1.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent1, MODIFY_JOB);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_start_year_frame:
                    AlertDialog startYearDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("请选择就职年份")
                            .setItems(R.array.start_year, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item text is looked up again by the tapped index in the
                                    // same array resource the dialog lists, so the index always
                                    // matches a shown entry.
                                    tvStartYearLabel.setText(getResources().getStringArray(R.array.start_year)[which]);
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    startYearDialog.show();
                    break;
                case R.id.ll_end_year_frame:

                    AlertDialog endYearDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("请选择离职年份")
                            .setItems(R.array.end_year, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tvEndYearLabel.setText(getResources().getStringArray(R.array.end_year)[which]);
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    endYearDialog.show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code selects which label the returned text replaces.
        if(requestCode == MODIFY_JOB){
            // Only EDITOR_OK with non-null data updates the field. Cancelling or any other result
            // leaves the label as it was.
            if(resultCode == EditorActivity.EDITOR_OK && data != null){
                // The new text is read from the single_content extra; if that extra is absent, the
                // label is cleared, and the complete check then rejects it as empty.
                mJob =  data.getStringExtra("single_content");
                tvJobLabel.setText(mJob);
            }
        }else if(requestCode == MODIFY_COMPANY){
            if(resultCode == EditorActivity.EDITOR_OK && data != null){
                mCompany =  data.getStringExtra("single_content");
                tvCompanyLabel.setText(mCompany);
            }
        }
    }
}
