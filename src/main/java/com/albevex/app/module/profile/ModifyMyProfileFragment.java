/*
 * Shows the signed-in user's profile as a list of labelled rows and lets each row be changed.
 * onCreateView binds the views, routes every tappable row to one shared click listener, and starts
 * a refresh of the GlobalProfile singleton; when the refresh completes, the user, profile and
 * resume snapshots are cached and updateContent fills the labels. Rows with a fixed set of choices
 * open a list dialog, show the pick at once and send a PUT through AsyncHttp. Free-form rows open
 * EditorActivity for a result, and onActivityResult writes the returned values back into the
 * labels. onDestroy asks the shared profile to refresh once more.
 */
package com.albevex.app.module.profile;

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
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.EducationalExperienceBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfessionalExperienceBean;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.editor.IndustryFieldEditorFragment;
import com.albevex.app.module.editor.PictureBaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.CityPicker;
import com.albevex.app.ui.CityPickerDialog;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.SkillLabelGroupCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Builds on PictureBaseFragment, which supplies mAccount, mEmptyText, setImage and
 * getActionBarCustomView used below, and whose updateAvatar hook is overridden here to upload the
 * chosen file.
 */
public class ModifyMyProfileFragment extends PictureBaseFragment {
    /**
     * Avatar image, registered with the parent through setImage in onCreateView and loaded from
     * the user's medium avatar URL in updateContent.
     */
    private ImageLoadView ilvAvatarImage;
    /**
     * Value labels are filled from the cached snapshots by updateContent, and are also overwritten
     * directly by dialog picks and editor results, so they can run ahead of mUserDetails.
     */
    private TextView tvNameLabel;
    private TextView tvMobileLabel;
    private TextView tvPasswordLabel;
    private AsyncHttp mAsyncHttp;
    private ProgressDialog pdIndicator;
    private TextView tvGenderLabel;
    private TextView tvHoroscopeLabel;
    private TextView tvLocationLabel;
    private TextView tvFieldLabel;
    private TextView tvExperienceLabel;
    private TextView tvBioLabel;
    private TextView tvRoleLabel;
    private TextView tvStatusLabel;
    private TextView tvHeadlineLabel;
    private TextView tvFundLabel;
    private TextView tvInputTimeLabel;
    private TextView tvWorkLabel;
    private TextView tvEducationLabel;
    private TextView tvEmailLabel;
    private TextView tvVerifyEmail;

    /**
     * Tappable rows, each given the same mClickListener in onCreateView; the listener tells them
     * apart by view id, so a row added to the layout needs both a registration and a switch case.
     */
    private View vNameBtn;
    private View vMobileBtn;
    private View vPasswordBtn;
    private View vGenderBtn;
    private View vHoroscopeBtn;
    private View vLocationBtn;
    private View vFieldBtn;
    private View vExperienceBtn;
    private View vBioBtn;
    private View vHeadlineBtn;
    private View vRoleBtn;
    private View vStatusBtn;
    private View vFundBtn;
    private View vInputTimeBtn;
    private View vWorkBtn;
    private View vEducationBtn;
    private View vSkillBtn;
    private View vEmailBtn;

    private View vAvatarBtn;
    private View vPasswordFrame;

    /**
     * Snapshots taken from GlobalProfile in onUpdateComplete; they stay null until the first
     * refresh succeeds, and click cases that read mUserDetails depend on that having happened.
     */
    private ProfileBean mProfileBean;
    private UserDetail mUserDetails;
    private ProfileBean.Resume mResume;
    /**
     * Holds the skill labels; it is filled from the joined skill string, both on load and from the
     * skill editor's result.
     */
    private SkillLabelGroupCustomView vSkillGroup;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; all fourteen
     * values here are distinct, which the dispatch relies on, so a new code must not reuse one.
     */
    public static final int CAPTURE_IMAGE = 1;
    public static final int ZOOM_PHOTO = 3;
    public static final int CANCEL_CHOOSE = 4;
    public static final int MODIFY_NAME = 5;
    public static final int MODIFY_PASSWORD = 6;
    public static final int MODIFY_INDUSTRY_FIELD = 7;
    public static final int PICK_ALBUM = 8;
    public static final int SEE_WORK_EXPERIENCE = 9;
    public static final int SEE_EDUCATION_EXPERIENCE = 10;
    public static final int SKILL_EDITOR = 11;
    public static final int MODIFY_BIO = 12;
    public static final int MODIFY_EMAIL = 13;
    public static final int MODIFY_HEADLINE = 14;

    /**
     * Request code for ModifyAvatarActivity, started from the avatar row.
     */
    public static final int MODIFY_AVATAR = 2;


    private int mRole = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_modify_my_profile, container, false);

        // Every view is looked up before any listener is set or content is filled, since
        // updateContent and the listener use these fields.
        ilvAvatarImage = (ImageLoadView) v.findViewById(R.id.ilv_avatar);
        tvNameLabel = (TextView) v.findViewById(R.id.tv_name_label);
        tvMobileLabel = (TextView) v.findViewById(R.id.tv_mobile);
        tvPasswordLabel = (TextView) v.findViewById(R.id.tv_name);
        tvGenderLabel = (TextView) v.findViewById(R.id.iv_gender);
        tvHoroscopeLabel = (TextView) v.findViewById(R.id.tv_horoscope);
        tvLocationLabel = (TextView) v.findViewById(R.id.tv_location);
        tvFieldLabel = (TextView) v.findViewById(R.id.tv_field);
        tvExperienceLabel = (TextView) v.findViewById(R.id.tv_experience);
        tvBioLabel = (TextView) v.findViewById(R.id.tv_bio);
        tvRoleLabel = (TextView) v.findViewById(R.id.tv_role);
        tvStatusLabel = (TextView) v.findViewById(R.id.tv_status);
        tvFundLabel = (TextView) v.findViewById(R.id.tv_fund);
        tvInputTimeLabel = (TextView) v.findViewById(R.id.tv_input_time);
        tvWorkLabel = (TextView) v.findViewById(R.id.tv_work);
        tvEducationLabel = (TextView) v.findViewById(R.id.tv_education);
        tvEmailLabel = (TextView) v.findViewById(R.id.tv_email);
        tvVerifyEmail = (TextView) v.findViewById(R.id.tv_verify_email);
        tvHeadlineLabel = (TextView) v.findViewById(R.id.tv_headline);

        vAvatarBtn = v.findViewById(R.id.ll_avatar_frame);
        vNameBtn = v.findViewById(R.id.ll_name_frame);
        vMobileBtn = v.findViewById(R.id.ll_mobile_frame);
        vPasswordBtn = v.findViewById(R.id.ll_password_frame);
        vGenderBtn = v.findViewById(R.id.ll_gender_frame);
        vHoroscopeBtn = v.findViewById(R.id.ll_horoscope_frame);
        vLocationBtn = v.findViewById(R.id.ll_location_frame);
        vFieldBtn = v.findViewById(R.id.ll_field_frame);
        vExperienceBtn = v.findViewById(R.id.ll_experience_frame);
        vBioBtn = v.findViewById(R.id.tv_modify_bio);
        vEmailBtn = v.findViewById(R.id.ll_email_frame);
        vHeadlineBtn = v.findViewById(R.id.ll_headline_frame);
        vRoleBtn = v.findViewById(R.id.ll_role_frame);
        vStatusBtn = v.findViewById(R.id.ll_status_frame);
        vFundBtn = v.findViewById(R.id.ll_fund_frame);
        vInputTimeBtn = v.findViewById(R.id.ll_input_time_frame);
        vWorkBtn = v.findViewById(R.id.ll_work_frame);
        vEducationBtn = v.findViewById(R.id.ll_education_frame);
        vSkillBtn = v.findViewById(R.id.tv_skill_btn);
        // The skill frame is cast to the custom group view so setData can be called on it
        // directly.
        vSkillGroup = (SkillLabelGroupCustomView) v.findViewById(R.id.ll_skill_frame);

        // One shared listener for all rows; the mobile row is registered here too, even though it
        // opens its editor without expecting a result.
        vAvatarBtn.setOnClickListener(mClickListener);
        vNameBtn.setOnClickListener(mClickListener);
        vMobileBtn.setOnClickListener(mClickListener);
        vPasswordBtn.setOnClickListener(mClickListener);
        vGenderBtn.setOnClickListener(mClickListener);
        vHoroscopeBtn.setOnClickListener(mClickListener);
        vLocationBtn.setOnClickListener(mClickListener);
        vFieldBtn.setOnClickListener(mClickListener);
        vExperienceBtn.setOnClickListener(mClickListener);
        vBioBtn.setOnClickListener(mClickListener);
        vHeadlineBtn.setOnClickListener(mClickListener);
        vRoleBtn.setOnClickListener(mClickListener);
        vStatusBtn.setOnClickListener(mClickListener);
        vFundBtn.setOnClickListener(mClickListener);
        vInputTimeBtn.setOnClickListener(mClickListener);
        vWorkBtn.setOnClickListener(mClickListener);
        vEducationBtn.setOnClickListener(mClickListener);
        vEmailBtn.setOnClickListener(mClickListener);

        vSkillBtn.setOnClickListener(mClickListener);

        // The avatar view is handed to the parent before init starts the profile refresh.
        setImage(ilvAvatarImage);
        init();
        initActionBar();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title and back handler are set again on every resume, including after
        // returning from EditorActivity or ModifyAvatarActivity.
        initActionBar();
    }

    private void init() {
        // The HTTP helper is created here, before the first refresh, and every later dialog pick
        // and avatar upload sends its request through this one instance.
        mAsyncHttp = new AsyncHttp();
        initActionBar();
        // Starts the asynchronous refresh; the labels stay as laid out until onUpdateComplete runs
        // updateContent.
        updateMyProfile();
    }

    private void updateMyProfile() {
        // Refreshes the shared profile and re-reads it on completion; it is also called after the
        // work and education screens return, so their counts and first entries are shown again.
        GlobalProfile.getInstance().updateGlobalStatus(new GlobalProfile.OnUpdateListener() {
            @Override
            public void onUpdateStart() {
                // A progress dialog covers the screen while the refresh runs and is hidden by both
                // the completion and the failure callbacks.
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onUpdateComplete() {
                Utils.hideProgressDialog();
                // All three snapshots come from the same shared profile, so the user details and
                // the resume shown by updateContent are from the same refresh.
                mUserDetails = GlobalProfile.getInstance().getProfile().getUser();
                mProfileBean = GlobalProfile.getInstance().getProfile();
                mResume = GlobalProfile.getInstance().getProfile().getResume();
                updateContent();
            }

            @Override
            public void onUpdateFailure() {
                // On failure only the dialog is hidden; the snapshots keep their earlier values,
                // which are null if no refresh has succeeded yet, and the labels are not touched.
                Utils.hideProgressDialog();
            }
        });
    }

    private void updateContent() {
        // Requires mUserDetails and mResume to be set, so it is only called from onUpdateComplete.
        ilvAvatarImage.setImgUrl(mUserDetails.getMedium_avatar_url());
        tvNameLabel.setText(mUserDetails.getName());
        tvMobileLabel.setText(mUserDetails.getPhone());
        // The password is never loaded; a fixed mask of six characters is shown instead.
        tvPasswordLabel.setText("******");
        tvGenderLabel.setText(mUserDetails.getGenderString());
        tvEmailLabel.setText(mUserDetails.getEmail());
        // The verify-email label is shown only while the account reports a pending reconfirmation
        // and is hidden otherwise, so it updates on each refresh.
        if (mUserDetails.getPending_reconfirmation()) {
            tvVerifyEmail.setVisibility(View.VISIBLE);
        } else {
            tvVerifyEmail.setVisibility(View.GONE);
        }
        // Optional text fields follow one pattern: a null or empty value shows the inherited
        // mEmptyText placeholder, and anything else is shown as received.
        String horoscope = mUserDetails.getZodiac_sign();
        if (horoscope == null || TextUtils.isEmpty(horoscope)) {
            tvHoroscopeLabel.setText(mEmptyText);
        } else {
            tvHoroscopeLabel.setText(horoscope);
        }
        String location = mUserDetails.getLocation();
        if (TextUtils.isEmpty(location) || location.equals("")) {
            tvLocationLabel.setText(mEmptyText);
        } else {
            tvLocationLabel.setText(location);
        }
        tvFieldLabel.setText(mUserDetails.getAreasString());
        String experience = mUserDetails.getExperience();
        if (experience == null || TextUtils.isEmpty(experience)) {
            tvExperienceLabel.setText(mEmptyText);
        } else {
            tvExperienceLabel.setText(experience);
        }
        // Roles are a list; a null or empty list shows the placeholder, otherwise the joined
        // string from getRolesString is shown.
        if (mUserDetails.getRoles() == null || mUserDetails.getRoles().size() == 0) {
            tvRoleLabel.setText(mEmptyText);
        } else {
            tvRoleLabel.setText(mUserDetails.getRolesString());
        }
        String status = mUserDetails.getStatus();
        if (TextUtils.isEmpty(status)) {
            tvStatusLabel.setText(mEmptyText);
        } else {
            tvStatusLabel.setText(mUserDetails.getStatus());
        }
        String money = mUserDetails.getMoney();
        if (money == null || TextUtils.isEmpty(money)) {
            tvFundLabel.setText(mEmptyText);
        } else {
            tvFundLabel.setText(money);
        }
        String time = mUserDetails.getTime();
        if (time == null || TextUtils.isEmpty(time)) {
            tvInputTimeLabel.setText(mEmptyText);
        } else {
            tvInputTimeLabel.setText(time);
        }
        // Only the first work entry's company is named, followed by a line break and the total
        // count; for example, three entries whose first company is X give X, two spaces, a
        // newline, then the count phrase containing 3.
        ProfessionalExperienceBean[] arrayProfessional = mResume.getProfessional_experiences();
        if (arrayProfessional != null && arrayProfessional.length > 0) {
            ProfessionalExperienceBean bean = arrayProfessional[0];
            int length= arrayProfessional.length;
            tvWorkLabel.setText(bean.getCompany()+"  \n"+"共"+length+"段"+"经历");
        } else {
            tvWorkLabel.setText(mEmptyText);
        }
        // Same format as the work label, using the first school and the number of education
        // entries.
        EducationalExperienceBean[] arrayEducational = mResume.getEducational_experiences();
        if (arrayEducational != null && arrayEducational.length > 0) {
            EducationalExperienceBean bean = arrayEducational[0];
            int length= arrayEducational.length;

            tvEducationLabel.setText(bean.getSchool()+"  \n"+"共"+length+"段"+"经历");
        } else {
            tvEducationLabel.setText(mEmptyText);
        }
        String bio = mUserDetails.getBio();
        if (TextUtils.isEmpty(bio)) {
            tvBioLabel.setText(mEmptyText);
        } else {
            tvBioLabel.setText(bio);
        }
        String headline=mUserDetails.getHeadline();
        if (TextUtils.isEmpty(headline)) {
            tvHeadlineLabel.setText(mEmptyText);
        } else {
            tvHeadlineLabel.setText(headline);
        }
       // The skill group is only set when the list is non-empty; with an empty list it keeps
       // whatever it showed before, such as skills set earlier from the skill editor.
       if(mUserDetails.getSkill_list()!=null&&mUserDetails.getSkill_list().size()!=0){
           vSkillGroup.setData(mUserDetails.getSkill_listString());
       }


    }

    @Override
    public void updateAvatar(File file) {
        // Sends the picked file as a multipart avatar field together with its file name and the
        // account's access token.
        RequestParams params = new RequestParams();
        try {
            // If the file cannot be opened, the exception is only printed and the request is still
            // sent with the other two fields.
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.add("original_filename", file.getName());
        params.add("private_token", mAccount.getAccess_token());
        // The result goes to the shared handler, which only toasts; the avatar image is not
        // reloaded here.
        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_SET_AVATAR, params, mUserDetailsResponseHandler);
    }

    /**
     * Dispatches row taps by view id; each case either opens EditorActivity with a request code or
     * shows a dialog that sends a PUT on selection.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_name_frame:
                    // EditorActivity is driven by an editor_type string plus an editor_extra
                    // bundle whose keys depend on that type; the single editor is told by
                    // single_type which field it is editing.
                    Intent intent = new Intent();
                    intent.putExtra("editor_type", "single_editor_type");
                    Bundle bundle = new Bundle();
                    bundle.putString("single_title", "修改姓名");
                    bundle.putString("single_content", mUserDetails.getName());
                    bundle.putString("single_type", "modify_name_type");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    // The result comes back in onActivityResult under MODIFY_NAME.
                    startActivityForResult(intent, MODIFY_NAME);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_password_frame:
                    intent = new Intent();
                    intent.putExtra("editor_type", "password_editor_type");
                    bundle = new Bundle();
                    bundle.putString("password_title", "修改密码");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_PASSWORD);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_gender_frame:
                    // List dialogs read their choices from a string-array resource; the tapped
                    // index selects both the label text and the value sent.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择性别").setItems(R.array.gender, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String gender = getResources().getStringArray(R.array.gender)[which];
                            tvGenderLabel.setText(gender);
                            dialog.dismiss();
                            // Modify gender;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            // Gender is sent as the index of the choice rather than its text;
                            // picking the second entry sends gender 1, so the order of
                            // R.array.gender must match the server's codes.
                            params.add("gender", String.valueOf(which));
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                case R.id.ll_horoscope_frame:
                    // Unlike gender, the horoscope is sent as the chosen text itself, under
                    // zodiac_sign.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择星座").setItems(R.array.horoscope, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String horoscope = getResources().getStringArray(R.array.horoscope)[which];
                            tvHoroscopeLabel.setText(horoscope);
                            dialog.dismiss();
                            // Modify horoscope;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("zodiac_sign", horoscope);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                // Opens the avatar screen with a vertical slide; the upload itself goes through
                // updateAvatar.
                case R.id.ll_avatar_frame:
                    intent = new Intent();
                    intent.setClass(getActivity(), ModifyAvatarActivity.class);
                    startActivityForResult(intent, MODIFY_AVATAR);
                    getActivity().overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
                    break;
                case R.id.ll_mobile_frame:
                    intent = new Intent();
                    intent.putExtra("editor_type", "bind_mobile_editor_type");
                    bundle = new Bundle();
                    bundle.putString("bind_mobile_title", "绑定手机号");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    // Started without a result, so the phone label here only changes when a later
                    // refresh runs.
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_email_frame:
                    intent = new Intent();
                    intent.putExtra("editor_type", "verify_email_type");
                    bundle = new Bundle();
                    // The current email is passed in so the editor starts from it; the returned
                    // value arrives under MODIFY_EMAIL.
                    bundle.putString("verify_email_content", mUserDetails.getEmail());
                    bundle.putString("verify_email_title", "设置邮箱");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_EMAIL);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_location_frame:
                    // The city picker reports province and city separately; both are sent as their
                    // own fields.
                    CityPickerDialog dig = new CityPickerDialog(getActivity(), new CityPickerDialog.OnCitySetListener() {
                        @Override
                        public void onCitySet(CityPicker view, String province, String city) {
                            // The label joins the two with one space, so province A and city B
                            // display as A B.
                            tvLocationLabel.setText(province + " " + city);
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("province", province);
                            params.add("city", city);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    });
                    dig.setTitle("请选择城市");
                    dig.show();
                    break;
                case R.id.ll_field_frame:
                    intent = new Intent();
                    intent.putExtra("editor_type", "industry_editor_type");
                    bundle = new Bundle();
                    // The type flag tells the shared industry editor it is editing this profile
                    // rather than another screen's data.
                    bundle.putInt(IndustryFieldEditorFragment.INDUSTRY_FIELD_TYPE, IndustryFieldEditorFragment.MODIFY_MY_PROFILE);
                    // The editor starts from the label's current text, which may already reflect
                    // an earlier unsaved-to-snapshot edit.
                    bundle.putString("industry_field_content", tvFieldLabel.getText().toString());
                    bundle.putString("industry_field_title", "感兴趣的领域");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_INDUSTRY_FIELD);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_experience_frame:
                    // The chosen years-of-experience text is sent as shown, under the experience
                    // field.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择行业经验").setItems(R.array.exp_years, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String exp = getResources().getStringArray(R.array.exp_years)[which];
                            tvExperienceLabel.setText(exp);
                            dialog.dismiss();
                            // Modify experience;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("experience", exp);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                // Uses the same single-line editor as the name row, told apart by
                // modify_headline_type and by the MODIFY_HEADLINE request code.
                case R.id.ll_headline_frame: {
                    intent = new Intent();
                    intent.putExtra("editor_type", "single_editor_type");
                    bundle = new Bundle();
                    bundle.putString("single_title", "一句话介绍");
                    bundle.putString("single_content", mUserDetails.getHeadline());
                    bundle.putString("single_type", "modify_headline_type");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_HEADLINE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                }
                // The bio opens in the multi-line editor, starting from the bio in mUserDetails,
                // which MODIFY_BIO results keep in sync.
                case R.id.tv_modify_bio:
                    intent = new Intent();
                    intent.putExtra("editor_type", "multi_editor_type");
                    bundle = new Bundle();
                    bundle.putString("multi_editor_content", mUserDetails.getBio());
                    bundle.putString("multi_editor_title", "编辑个人简历");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, MODIFY_BIO);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_role_frame:
                    // Only one role can be picked, and it is sent as a single roles value; the
                    // label shows just that role until the next refresh rebuilds it from the list.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择角色定位").setItems(R.array.role, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String role = getResources().getStringArray(R.array.role)[which];
                            tvRoleLabel.setText(role);
                            dialog.dismiss();
                            // Modify role;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            // The label is set before the request finishes; the response handler
                            // only toasts, so a failed PUT leaves the new text on screen.
                            params.add("roles", role);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                case R.id.ll_status_frame:
                    // Same flow as the other list dialogs, sending the chosen text under status.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择创业状态").setItems(R.array.status, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String status = getResources().getStringArray(R.array.status)[which];
                            tvStatusLabel.setText(status);
                            dialog.dismiss();
                            // Modify status;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("status", status);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                case R.id.ll_fund_frame:
                    // Same flow, sending the chosen amount text under money.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择可投入资金").setItems(R.array.fund, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String money = getResources().getStringArray(R.array.fund)[which];
                            tvFundLabel.setText(money);
                            dialog.dismiss();
                            // Modify fund;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("money", money);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                case R.id.ll_input_time_frame:
                    // Same flow, sending the chosen text under time.
                    new AlertDialog.Builder(getActivity()).setTitle("请选择可投入时间").setItems(R.array.input_time, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String time = getResources().getStringArray(R.array.input_time)[which];
                            tvInputTimeLabel.setText(time);
                            dialog.dismiss();
                            // Modify input time;
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("time", time);
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, mUserDetailsResponseHandler);
                        }
                    }).create().show();
                    break;
                // Passes the user's server id so the screen can list that user's entries; on
                // return the profile is refreshed whatever the result code.
                case R.id.ll_work_frame:
                    intent = new Intent();
                    intent.putExtra("editor_type", "see_work_experience_editor_type");
                    bundle = new Bundle();
                    bundle.putInt("work_experience_user_id", mUserDetails.getServer_id());
                    bundle.putString("work_experience_title", "我的工作经历");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, SEE_WORK_EXPERIENCE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.ll_education_frame:
                    intent = new Intent();
                    intent.putExtra("editor_type", "see_education_experience_editor_type");
                    bundle = new Bundle();
                    bundle.putInt("see_education_experience_user_id", mUserDetails.getServer_id());
                    bundle.putString("see_education_experience_title", "我的教育经历");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, SEE_EDUCATION_EXPERIENCE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                // The skills are passed as one joined string, and the editor returns them in the
                // same form for vSkillGroup.setData.
                case R.id.tv_skill_btn:
                    intent = new Intent();
                    intent.putExtra("editor_type", "skill_editor_type");
                    bundle = new Bundle();
                    bundle.putString("skill_editor_content", mUserDetails.getSkill_listString());
                    bundle.putString("skill_editor_title", "编辑技能标签");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, SKILL_EDITOR);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
            }
        }
    };


    /**
     * Shared by every PUT and by the avatar POST; the response body is ignored, so mUserDetails is
     * not updated from it.
     */
    private TextHttpResponseHandler mUserDetailsResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            Utils.showProgressDialog(getActivity(), "请稍后...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            // Both outcomes hide the progress dialog that onStart showed, then toast the outcome.
            Utils.hideProgressDialog();
            Utils.makeToast(getActivity(), "修改成功");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            Utils.hideProgressDialog();
            Utils.makeToast(getActivity(), "修改失败");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent receives every result first, before this dispatch on the request code.
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch checks for EDITOR_OK and non-null data before reading extras, so a cancelled
        // editor leaves the labels as they were.
        if (requestCode == MODIFY_NAME) {
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                String type = data.getStringExtra("single_type");
                // The single-line editor serves both name and headline, so the returned type is
                // checked before the label changes. When the editor returns EDITOR_OK, it must
                // also return single_type, or this call throws.
                if (type.equals("modify_name_type")) {
                    String name = data.getStringExtra("single_content");
                    tvNameLabel.setText(name);
                }
            }
        } else if (requestCode == MODIFY_INDUSTRY_FIELD) {
            // The editor returns the new areas as display text, which goes straight into the
            // label.
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                String content = data.getStringExtra("industry_field_content");
                tvFieldLabel.setText(content);
            }
        } else if (requestCode == SKILL_EDITOR) {
            // The returned skill string replaces the group's contents, even when it is empty.
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                String content = data.getStringExtra("skill_editor_content");
                vSkillGroup.setData(content);
            }
        } else if (requestCode == MODIFY_BIO) {
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                String content = data.getStringExtra("multi_editor_content");
                // Only this branch writes back into mUserDetails, so reopening the bio editor
                // starts from the new text; other editors reopen with the snapshot value until the
                // next refresh.
                mUserDetails.setBio(content);
                tvBioLabel.setText(content);
            }
        } else if (requestCode == MODIFY_EMAIL) {
            // Only the email label changes; the verify-email notice keeps its state until the next
            // refresh.
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                String content = data.getStringExtra("verify_email_content");
                tvEmailLabel.setText(content);
            }

        } else if (requestCode == SEE_EDUCATION_EXPERIENCE) {
            // The work and education screens can add or remove entries, so the whole profile is
            // reloaded to recount them and redraw updateContent.
            updateMyProfile();
        } else if (requestCode == SEE_WORK_EXPERIENCE) {
            updateMyProfile();

        } else if (requestCode == MODIFY_PASSWORD) {
            if (resultCode == EditorActivity.EDITOR_OK && data != null) {
                data.getStringExtra("Token");
            }

        } else if (requestCode == MODIFY_HEADLINE) {
            // Same check as the name branch, expecting modify_headline_type in the result before
            // the headline label changes.
            if(resultCode == EditorActivity.EDITOR_OK&&data!=null){
                String type=data.getStringExtra("single_type");
                if(type.equals("modify_headline_type")){
                    String headline=data.getStringExtra("single_content");
                    tvHeadlineLabel.setText(headline);

                }
            }
        }


    }

    /**
     * Called from onCreateView, init and onResume; each call sets the title, back-only status and
     * back handler again.
     */
    private void initActionBar() {
        getActionBarCustomView().setTitle("编辑资料").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity's preProceed decides whether the back press is handled
                        // there; only when it returns false does this screen finish.
                        if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Starts one more refresh of the shared profile without a listener, so nothing in this
        // fragment reacts to its result.
        GlobalProfile.getInstance().updateGlobalStatus();
        super.onDestroy();
    }
}
