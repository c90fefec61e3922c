/*
 * Shows the signed-in user's profile fields for either the profile-improvement flow or the
 * registration flow, picked by the type argument, reading the user and resume from the
 * GlobalProfile singleton. Each of the four picker rows opens a list dialog, writes the choice
 * into its label and sends a PUT for that one field through the shared mResponseHandler. The
 * headline opens EditorActivity, and its new text comes back through onActivityResult. The work
 * and education rows open EditorActivity screens; on return refreshProfile reloads GlobalProfile
 * and redraws through initImproveData. The action bar either goes to the home page (register) or
 * asks the server before opening IdeaActivity (improve).
 */
package com.albevex.app.module.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.EducationalExperienceBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfessionalExperienceBean;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.project.IdeaActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImproveMyProfileFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult; onActivityResult matches SEE_WORK_EXPERIENCE,
     * SEE_EDUCATION_EXPERIENCE and MODIFY_HEADLINE.
     */
    public static final int SEE_WORK_EXPERIENCE = 9;
    public static final int SEE_EDUCATION_EXPERIENCE = 10;
    public static final int MODIFY_HEADLINE = 14;
    public static final int MODIFY_BIO = 65537;

    /**
     * Labels are filled from the profile, and a picker label is overwritten as soon as a dialog
     * item is chosen, before the server answers.
     */
    private TextView tvRoleLabel, tvStatusLabel, tvFundLabel, tvInputTimeLabel, tvHeadline, tvWorkLabel, tvEducationLabel;
    private View vIconLabel;
    private TextView tvIcon,tvTipLabel;
    /**
     * Holds IMPROVE_TYPE or REGISTER_TYPE from the arguments and decides which data and action bar
     * init sets up.
     */
    private String mType;
    /**
     * mTitle is read from the arguments and becomes the action bar title.
     */
    private String mToken, mTitle, mContent;
    /**
     * Current headline text: sent to the editor as its starting content and replaced by the text
     * the editor returns.
     */
    private String mBio;
    private AsyncHttp mAsyncHttp;
    /**
     * Clickable row containers, each wired to mListener.
     */
    private View vRoleBtn, vStatusBtn, vFundBtn, vInputTimeBtn, vWorkBtn, vEducationBtn;

    /**
     * User taken from GlobalProfile; its server id is handed to the work and education screens.
     */
    private UserDetail mUserDetail;

    /**
     * Argument keys; init reads the TITLE and TYPE entries.
     */
    public static final String IMPROVE_MY_PROFILE_TOKEN = "improve_my_profile_token";
    public static final String IMPROVE_MY_PROFILE_TITLE = "improve_my_profile_title";
    public static final String IMPROVE_MY_PROFILE_CONTENT = "improve_my_profile_content";
    public static final String IMPROVE_MY_PROFILE_TYPE = "improve_my_profile_type";

    /**
     * Values expected under IMPROVE_MY_PROFILE_TYPE.
     */
    public static final String IMPROVE_TYPE = "improve_type";
    public static final String REGISTER_TYPE = "register_type";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before init, since init attaches listeners to them and sets
        // their text.
        View view = inflater.inflate(R.layout.fragment_improve_my_profile, container, false);
        tvRoleLabel = (TextView) view.findViewById(R.id.tv_role);
        tvStatusLabel = (TextView) view.findViewById(R.id.tv_status);
        tvFundLabel = (TextView) view.findViewById(R.id.tv_fund);
        tvInputTimeLabel = (TextView) view.findViewById(R.id.tv_input_time);

        vIconLabel = view.findViewById(R.id.icon_label);
        tvIcon = (TextView) view.findViewById(R.id.tv_icon_resume);
        tvTipLabel = (TextView) view.findViewById(R.id.tv_tip_label);

        tvHeadline = (TextView) view.findViewById(R.id.tv_headline);
        tvWorkLabel = (TextView) view.findViewById(R.id.tv_work);
        tvEducationLabel = (TextView) view.findViewById(R.id.tv_education);

        vRoleBtn = view.findViewById(R.id.ll_role_frame);
        vStatusBtn = view.findViewById(R.id.ll_status_frame);
        vFundBtn = view.findViewById(R.id.ll_fund_frame);
        vInputTimeBtn = view.findViewById(R.id.ll_input_time_frame);
        vWorkBtn = view.findViewById(R.id.ll_work_frame);
        vEducationBtn = view.findViewById(R.id.ll_education_frame);


        // Runs inside onCreateView so that getArguments and every looked-up view are ready.
        init();
        return view;
    }

    private void init() {
        Bundle bundle = getArguments();
        // Without arguments mTitle and mType stay null.
        if (bundle != null) {
            mTitle = bundle.getString(IMPROVE_MY_PROFILE_TITLE);
            mType = bundle.getString(IMPROVE_MY_PROFILE_TYPE);
        }
        mAsyncHttp = new AsyncHttp();
        vRoleBtn.setOnClickListener(mListener);
        vStatusBtn.setOnClickListener(mListener);
        vFundBtn.setOnClickListener(mListener);
        vInputTimeBtn.setOnClickListener(mListener);

        vWorkBtn.setOnClickListener(mListener);
        vEducationBtn.setOnClickListener(mListener);


        tvHeadline.setOnClickListener(mListener);

        // Improve mode hides the icon label and shows stored values; register mode shows the
        // resume icon and starts with placeholder labels.
        if (mType.equals(IMPROVE_TYPE)) {
            vIconLabel.setVisibility(View.GONE);
            initImproveData();

            initImproveActionBar();

        } else if (mType.equals(REGISTER_TYPE)) {
            vIconLabel.setVisibility(View.VISIBLE);
            // setCompoundDrawables draws with the bounds already set, so the bounds are set to the
            // intrinsic size first.
            Drawable top = getResources().getDrawable(R.drawable.icon_register_resume);
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            tvIcon.setCompoundDrawables(null, top, null, null);
            initRegisterData();

            initRegisterActionBar();
        }
    }

    /**
     * Sets all six labels to the inherited placeholder mEmptyText; the headline label is left
     * untouched, but mBio is loaded so the editor opens with the stored bio.
     */
    private void initRegisterData() {

        mUserDetail = GlobalProfile.getInstance().getProfile().getUser();
        tvInputTimeLabel.setText(mEmptyText);
        tvRoleLabel.setText(mEmptyText);
        tvFundLabel.setText(mEmptyText);
        tvStatusLabel.setText(mEmptyText);
        tvWorkLabel.setText(mEmptyText);
        tvEducationLabel.setText(mEmptyText);
        mBio = mUserDetail.getBio();


    }

    /**
     * Redraws from whatever GlobalProfile holds now; it runs on first display and again after
     * refreshProfile completes, so edits made on the experience screens show up.
     */
    private void initImproveData() {
        mUserDetail = GlobalProfile.getInstance().getProfile().getUser();
        ProfileBean.Resume mResume = GlobalProfile.getInstance().getProfile().getResume();
        tvInputTimeLabel.setText(mUserDetail.getTime());
        tvRoleLabel.setText(mUserDetail.getRolesString());
        tvFundLabel.setText(mUserDetail.getMoney());
        tvStatusLabel.setText(mUserDetail.getStatus());
        mBio = mUserDetail.getBio();
        tvHeadline.setText(mBio);

        // The work label shows the first entry's company, a line break and the total count, so
        // three entries starting at company X give X, a new line, then the count 3.
        ProfessionalExperienceBean[] arrayProfessional = mResume.getProfessional_experiences();
        if (arrayProfessional != null && arrayProfessional.length > 0) {
            ProfessionalExperienceBean bean = arrayProfessional[0];
            int length = arrayProfessional.length;
            tvWorkLabel.setText(bean.getCompany() + "  \n共" + length + "段经历");
        } else {
            tvWorkLabel.setText(mEmptyText);
        }
        // Education follows the same pattern, using the first entry's school; a null or empty
        // array gives the placeholder.
        EducationalExperienceBean[] arrayEducational = mResume.getEducational_experiences();
        if (arrayEducational != null && arrayEducational.length > 0) {
            EducationalExperienceBean bean = arrayEducational[0];
            int length = arrayEducational.length;
            tvEducationLabel.setText(bean.getSchool() + "  \n共" + length + "段经历");
        } else {
            tvEducationLabel.setText(mEmptyText);
        }

    }

    /**
     * Back only finishes this activity; Complete starts MainPageActivity and then finishes this
     * one.
     */
    private void initRegisterActionBar() {
        getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMPLETE).setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }).setCompleteBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to home page
                Intent intent = new Intent(getActivity(), MainPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Next asks the server whether the profile is complete enough to create a project.
     */
    private void initImproveActionBar() {
        getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_NEXT).setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }).setNextBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                // The access token comes from the inherited mAccount.
                params.add("private_token", mAccount.getAccess_token());
                mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_CHECK_USER_PROFILE, params, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        // The progress dialog is hidden before parsing, so a JSONException, for
                        // example when the authorized_to_create key is missing, only prints a
                        // stack trace and leaves the screen as it is.
                        Utils.hideProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(responseBody);
                            Intent intent = new Intent();
                            // True opens IdeaActivity in add mode with a title bundle under
                            // idea_extra; false shows a toast asking the user to complete their
                            // profile.
                            if (obj.getBoolean("authorized_to_create")) {
                                intent.putExtra("idea_type", "idea_add_type");
                                Bundle bundle = new Bundle();
                                bundle.putString("add_idea_title", "创建项目");
                                intent.putExtra("idea_extra", bundle);
                                intent.setClass(getActivity(), IdeaActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                            } else if (!obj.getBoolean("authorized_to_create")) {
                                Utils.makeToast(getActivity(), "资料完善度不够，请检查您的资料是否都已完善");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        Utils.hideProgressDialog();
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor returns the new headline under "single_content", the same key used to send
        // the current text. Only EDITOR_OK with data is taken; anything else leaves mBio
        // unchanged.
        if (requestCode == MODIFY_HEADLINE) {
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                mBio = data.getStringExtra("single_content");
                tvHeadline.setText(mBio);
            }
        }else if(requestCode == SEE_EDUCATION_EXPERIENCE) {//教育经历
            // Either experience screen may have changed the resume, so GlobalProfile is reloaded
            // whatever the result code.
            refreshProfile();
        }else if(requestCode == SEE_WORK_EXPERIENCE) {//工作经历
            refreshProfile();
        }
    }

    /**
     * A single listener for every row, dispatched on the clicked view's id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_role_frame:
                    // Each picker lists a string array, puts the chosen item into its label,
                    // dismisses the dialog and PUTs only that field with the token; the label
                    // keeps the choice whatever the response is.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择角色定位")
                            .setItems(R.array.role, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the same array the dialog listed, so the
                                    // stored text matches the tapped row.
                                    String content = getResources().getStringArray(R.array.role)[which];
                                    tvRoleLabel.setText(content);
                                    dialog.dismiss();

                                    RequestParams params = new RequestParams();
                                    params.add("private_token", mAccount.getAccess_token());
                                    // Only the form key differs between pickers: roles, status,
                                    // money and time.
                                    params.add("roles", content);
                                    mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mResponseHandler);
                                }
                            }).create().show();
                    break;

                case R.id.ll_status_frame:
                    new AlertDialog.Builder(getActivity()).setTitle("请选择创业状态")
                            .setItems(R.array.status, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String content = getResources().getStringArray(R.array.status)[which];
                                    tvStatusLabel.setText(content);
                                    dialog.dismiss();
                                    RequestParams params = new RequestParams();
                                    params.add("private_token", mAccount.getAccess_token());
                                    params.add("status", content);
                                    mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mResponseHandler);

                                }
                            }).create().show();
                    break;

                case R.id.ll_fund_frame:
                    new AlertDialog.Builder(getActivity()).setTitle("请选择可投入资金")
                            .setItems(R.array.fund, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String content = getResources().getStringArray(R.array.fund)[which];
                                    tvFundLabel.setText(content);
                                    dialog.dismiss();
                                    RequestParams params = new RequestParams();
                                    params.add("private_token", mAccount.getAccess_token());
                                    params.add("money", content);
                                    mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mResponseHandler);
                                }
                            }).create().show();
                    break;

                case R.id.ll_input_time_frame:
                    new AlertDialog.Builder(getActivity()).setTitle("请选择可投入时间")
                            .setItems(R.array.input_time, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String content = getResources().getStringArray(R.array.input_time)[which];
                                    tvInputTimeLabel.setText(content);
                                    dialog.dismiss();
                                    RequestParams params = new RequestParams();
                                    params.add("private_token", mAccount.getAccess_token());
                                    params.add("time", content);
                                    mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mResponseHandler);
                                }
                            }).create().show();
                    break;

                // The braces scope the local names intent and bundle to this case.
                case R.id.tv_headline: {
                    Intent intent = new Intent();
                    intent.putExtra("editor_type", "single_editor_type");
                    Bundle bundle = new Bundle();
                    bundle.putString("single_title", "一句话介绍");
                    // The editor's result comes back under this same single_content key.
                    bundle.putString("single_content", mBio);
                    bundle.putString("single_type", "modify_headline_type");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_HEADLINE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                }
                break;

                case R.id.ll_work_frame:
                    Intent intentWork = new Intent();
                    intentWork.putExtra("editor_type", "see_work_experience_editor_type");
                    Bundle bundleWork = new Bundle();
                    // The user id key differs between work and education (work_experience_user_id
                    // against see_education_experience_user_id), so EditorActivity must read each
                    // one under its own key.
                    bundleWork.putInt("work_experience_user_id", mUserDetail.getServer_id());
                    bundleWork.putString("work_experience_title", "我的工作经历");
                    intentWork.putExtra("editor_extra", bundleWork);
                    intentWork.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intentWork, SEE_WORK_EXPERIENCE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;

                case R.id.ll_education_frame:
                    Intent intentEducation = new Intent();
                    intentEducation.putExtra("editor_type", "see_education_experience_editor_type");
                    Bundle bundleEducation = new Bundle();
                    bundleEducation.putInt("see_education_experience_user_id", mUserDetail.getServer_id());
                    bundleEducation.putString("see_education_experience_title", "我的教育经历");
                    intentEducation.putExtra("editor_extra", bundleEducation);
                    intentEducation.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intentEducation, SEE_EDUCATION_EXPERIENCE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
            }
        }
    };

    /**
     * Shared by all four picker PUTs. Success only shows a toast and does not update
     * GlobalProfile, so the cached user keeps its old values until refreshProfile reloads it.
     */
    private TextHttpResponseHandler mResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            Utils.showProgressDialog(getActivity(), "请稍后...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            Utils.hideProgressDialog();
            Utils.makeToast(getActivity(), "修改成功");

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            // The error body is parsed for a message before the dialog is hidden.
            Utils.parserErrorInfo(getActivity(), responseBody);
            Utils.hideProgressDialog();
        }
    };

    /**
     * Asks GlobalProfile to reload. On completion it redraws through initImproveData in either
     * mode, so after a register-mode return the placeholders give way to stored values. On failure
     * it only hides the dialog and leaves the labels unchanged.
     */
    private void refreshProfile() {
        GlobalProfile.getInstance().updateGlobalStatus(new GlobalProfile.OnUpdateListener() {
            @Override
            public void onUpdateStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }


            @Override
            public void onUpdateComplete() {
                Utils.hideProgressDialog();
                initImproveData();

            }

            @Override
            public void onUpdateFailure() {
                Utils.hideProgressDialog();
            }
        });
    }
}
