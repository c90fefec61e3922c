/*
 * Edits one education entry and submits it to the server. School and degree are each changed in a
 * separate EditorActivity screen started for a result, and onActivityResult writes the returned
 * text into the matching label. The two years are picked from list dialogs filled from
 * string-array resources. The complete button reads the labels back, checks that none is empty,
 * turns the years into numbers and posts them with the account token. onCreateView must find the
 * views before init attaches the click listener, and init reads the title before initActionBar
 * shows it.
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

public class EducationExperienceEditorFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares requestCode
     * against them to tell which label the returned text belongs to.
     */
    public final static int MODIFY_SCHOOL = 1;
    public final static int MODIFY_DEGREE = 2;
    public final static String EDUCATION_EXPERIENCE_EDITOR_TITLE = "work_experience_editor_title";
    private String mTitle;
    private String mSchool;
    private String mDegree;
    /**
     * Set only when the complete button is pressed, from the year labels; mEndYear is 0 when the
     * end label reads "至今".
     */
    private int mStartYear;
    private int mEndYear;
    private TextView tvSchoolLabel;
    private TextView tvDegreeLabel;
    private TextView tvStartYearLabel;
    private TextView tvEndYearLabel;
    private View vSchoolBtn;
    private View vDegreeBtn;
    private View vStartYearBtn;
    private View vEndYearBtn;

    private AsyncHttp mAsyncHttp;
    private ProgressDialog pdIndicator;

    /**
     * One listener serves all four row frames and branches on the clicked view id; ids not listed
     * fall through to default and do nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_school_frame: {
                    Intent intent = new Intent();
                    // The current label text goes out under "single_content", the same key
                    // onActivityResult later reads the edited value from.
                    intent.putExtra("editor_type", "single_editor_type");
                    Bundle args = new Bundle();
                    args.putString("single_title", "学校名称");
                    args.putString("single_content", tvSchoolLabel.getText().toString());
                    args.putString("single_type", "modify_school_type");
                    intent.putExtra("editor_extra", args);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_SCHOOL);
                    // Called right after starting the activity, so the editor screen enters from
                    // the right and this one leaves to the left.
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in,R.anim.anim_activity_left_out);
                }
                break;
                case R.id.ll_start_year_frame: {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("请选择入校年份")
                            .setItems(R.array.start_year, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the position in the same R.array.start_year list
                                    // given to setItems, so indexing that array gives the tapped
                                    // year text.
                                    String[] years = getResources().getStringArray(R.array.start_year);
                                    String year = years[which];
                                    tvStartYearLabel.setText(year);
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
                case R.id.ll_end_year_frame: {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("请选择离校年份")
                            .setItems(R.array.end_year, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same lookup as for the start year, against R.array.end_year.
                                    String[] years = getResources().getStringArray(R.array.end_year);
                                    String year = years[which];
                                    tvEndYearLabel.setText(year);
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
                case R.id.ll_degree_frame: {
                    Intent intent = new Intent();
                    intent.putExtra("editor_type", "single_editor_type");
                    Bundle args = new Bundle();
                    args.putString("single_title", "学位名称");
                    args.putString("single_content", tvDegreeLabel.getText().toString());
                    args.putString("single_type", "modify_degree_type");
                    intent.putExtra("editor_extra", args);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_DEGREE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in,R.anim.anim_activity_left_out);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education_experience_editor, container, false);
        tvSchoolLabel = (TextView) view.findViewById(R.id.tv_school);
        tvDegreeLabel = (TextView) view.findViewById(R.id.tv_degree);
        tvStartYearLabel = (TextView) view.findViewById(R.id.tv_start_year);
        tvEndYearLabel = (TextView) view.findViewById(R.id.tv_end_year);
        vSchoolBtn = view.findViewById(R.id.ll_school_frame);
        vDegreeBtn = view.findViewById(R.id.ll_degree_frame);
        vStartYearBtn = view.findViewById(R.id.ll_start_year_frame);
        vEndYearBtn = view.findViewById(R.id.ll_end_year_frame);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        // Expects arguments to be set on the fragment; the title read here is what initActionBar
        // shows.
        mTitle = getArguments().getString(EDUCATION_EXPERIENCE_EDITOR_TITLE);
        mAsyncHttp = new AsyncHttp();
        vSchoolBtn.setOnClickListener(this.mClickListener);
        vDegreeBtn.setOnClickListener(this.mClickListener);
        vStartYearBtn.setOnClickListener(this.mClickListener);
        vEndYearBtn.setOnClickListener(this.mClickListener);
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
                        // Checks run school, degree, end year, then start year; the first empty
                        // label shows a toast and returns, so no request is sent until all four
                        // are filled.
                        mSchool = tvSchoolLabel.getText().toString();
                        if (TextUtils.isEmpty(mSchool) || mSchool.equals("")) {
                            Utils.makeToast(getActivity(), "学校名称不能为空");
                            return;
                        }
                        mDegree = tvDegreeLabel.getText().toString();
                        if (TextUtils.isEmpty(mDegree) || mDegree.equals("")) {
                            Utils.makeToast(getActivity(), "学历名称不能为空");
                            return;
                        }
                        String strEndYear = tvEndYearLabel.getText().toString();
                        if (TextUtils.isEmpty(strEndYear) || strEndYear.equals("")) {
                            Utils.makeToast(getActivity(), "离校年份不能为空");
                            return;
                        }
                        // "至今" (until now) is sent as end year 0
                        if(strEndYear.equals("至今")){
                            // Example: "至今" gives 0, while any other label such as "2015" is
                            // parsed to 2015, so the end label must hold digits unless it is that
                            // word.
                            mEndYear = 0;
                        }else{
                            mEndYear = Integer.parseInt(strEndYear);
                        }
                        String strStartYear = tvStartYearLabel.getText().toString();
                        if (TextUtils.isEmpty(strStartYear) || strStartYear.equals("")) {
                            Utils.makeToast(getActivity(), "入校年份不能为空");
                            return;
                        }
                        // The start year has no "至今" case; its label is always parsed as a whole
                        // number.
                        mStartYear = Integer.parseInt(strStartYear);

                        // All four values are sent as strings; private_token comes from the access
                        // token of mAccount.
                        RequestParams param = new RequestParams();
                        param.add("school",mSchool);
                        param.add("degree",mDegree);
                        param.add("start_year", String.valueOf(mStartYear));
                        param.add("end_year", String.valueOf(mEndYear));
                        param.add("private_token",mAccount.getAccess_token());
                        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_SET_EDUCATIONAL_EXPERIENCE, param, new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // Indeterminate and not cancelable, so the user cannot dismiss it;
                                // onSuccess and onFailure both close it.
                                pdIndicator = ProgressDialog.show(getActivity(), "","请稍后...",true,false);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                pdIndicator.dismiss();
                                Utils.makeToast(getActivity(), "添加教育经历成功");
                                // An empty Intent is handed on, so saveContent gets no result
                                // data; the cast requires the host activity to be EditorActivity.
                                Intent intent = new Intent();
                                ((EditorActivity) getActivity()).saveContent(intent);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                pdIndicator.dismiss();
                                // On failure only a toast is shown and the screen stays open, so
                                // the user can press complete again with the same labels.
                                Utils.makeToast(getActivity(), "添加教育经历失败");
                            }
                        });

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MODIFY_SCHOOL) {
            // Only EDITOR_OK with non-null data counts as a confirmed edit. Any other result
            // leaves the label unchanged.
            if (resultCode == EditorActivity.EDITOR_OK) {
                if (data != null) {
                    // The field is updated here too, but the complete handler reads the label
                    // again, so the label text is what gets sent.
                    mSchool = data.getStringExtra("single_content");
                    tvSchoolLabel.setText(mSchool);
                }
            }
        } else if (requestCode == MODIFY_DEGREE) {
            // Same rule as for the school: only EDITOR_OK with data replaces the degree.
            if (resultCode == EditorActivity.EDITOR_OK) {
                if (data != null) {
                    mDegree = data.getStringExtra("single_content");
                    tvDegreeLabel.setText(mDegree);
                }
            }
        }
    }

}
