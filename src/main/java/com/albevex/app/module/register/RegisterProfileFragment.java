/*
 * Collects a new user's registration profile and posts it to the server as a multipart form. When
 * WeChat or LinkedIn user JSON is held in AlbevexContext, onCreateView prefills the name, gender
 * and avatar from it. Location, experience and industry field come from a city picker, a list
 * dialog and an editor activity, and are kept in fields until submit. The action bar's next button
 * runs commitRegister, which validates everything and only then calls send. On success the server
 * reply goes to Login.updateContent and the profile-completion editor opens.
 */
package com.albevex.app.module.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.LIUserInfoBean;
import com.albevex.app.bean.WXUserInfoBean;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.editor.IndustryFieldEditorFragment;
import com.albevex.app.module.editor.PictureBaseFragment;
import com.albevex.app.module.profile.ModifyAvatarActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.network.Login;
import com.albevex.app.ui.CityPicker;
import com.albevex.app.ui.CityPickerDialog;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.GenderCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class RegisterProfileFragment extends PictureBaseFragment {
    /**
     * Argument keys read in init; the caller must put login, code and title into the fragment's
     * arguments.
     */
    public final static String REGISTER_PROFILE_LOGIN = "register_profile_login";
    public final static String REGISTER_PROFILE_CODE = "register_profile_code";
    public final static String REGISTER_PROFILE_TITLE = "register_profile_title";
    /**
     * Request code for the industry field editor, matched in onActivityResult so that result is
     * told apart from the avatar chooser's.
     */
    public final static int SET_FIELD = 65552;
    private TextView tvLocation, tvField, tvExperience, tvIcon;
    private View vLocation, vField, vExperience, vAvatar, vAgree;
    private EditText etName, etPassword, etConfirmPassword;
    private GenderCustomView gcvGender;
    private ImageView ivAvatar;

    private AsyncHttp mAsyncHttp;
    private String mCode, mLogin, mTitle;

    /**
     * Form state read by commitRegister and send. Name, passwords and gender are copied from the
     * inputs on each submit, while experience, field, city and province are only set by their
     * pickers, so they stay null until the user picks.
     */
    private String mName, mPassword, mConfirmPassword, mExperience, mField, mCity, mProvince;
    private Integer mGender;

    // weChat 专用
    private WXUserInfoBean mWXBean;
    // linkedIn 专用
    private LIUserInfoBean mLIBean;
    /**
     * Avatar file sent as "avatar"; it is set both by the social-login image download and by
     * updateAvatar, and whichever assignment ran last is uploaded.
     */
    private File mAvatarFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化View
        View view = inflater.inflate(R.layout.fragment_register_profile, container, false);
        tvLocation = ((TextView) view.findViewById(R.id.et_location));
        tvField = ((TextView) view.findViewById(R.id.et_field));
        tvExperience = ((TextView) view.findViewById(R.id.et_experience));
        tvIcon = ((TextView) view.findViewById(R.id.tv_icon_profile));
        vLocation = view.findViewById(R.id.ll_location_frame);
        vField = view.findViewById(R.id.ll_field_frame);
        vExperience = view.findViewById(R.id.ll_experience_frame);
        vAvatar = view.findViewById(R.id.ll_avatar_frame);
        vAgree = view.findViewById(R.id.ll_agree_frame);
        etName = (EditText) view.findViewById(R.id.et_name);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        gcvGender = (GenderCustomView) view.findViewById(R.id.gcv_gender);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);

        // init must run before initActionBar because it reads mTitle from the arguments, which the
        // action bar title uses.
        init();
        initActionBar();
        return view;
    }

    private void init() {
        // 判断填写的是微信号还是领英, 并且设置对应的头像
        if (!TextUtils.isEmpty(AlbevexContext.sWeChatUser)) {
            Gson gson = new Gson();
            mWXBean = gson.fromJson(AlbevexContext.sWeChatUser, WXUserInfoBean.class);
            etName.setText(mWXBean.getNickname());
            // Social sex 1 selects gender 0 and sex 2 selects gender 1; any other value leaves the
            // gender view's default choice.
            if (mWXBean.getSex().equals(1)) {
                gcvGender.switchGender(0);
            } else if (mWXBean.getSex().equals(2)) {
                gcvGender.switchGender(1);
            }
            ImageLoader.getInstance().displayImage(mWXBean.getHeadimgurl(), ivAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs when the asynchronous image load finishes, so the downloaded avatar is
                    // saved as a compressed file only after the view is shown, not during init.
                    mAvatarFile = saveCompressFile(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (!TextUtils.isEmpty(AlbevexContext.sLinkedInUser)) {
            Gson gson = new Gson();
            mLIBean = gson.fromJson(AlbevexContext.sLinkedInUser, LIUserInfoBean.class);
            etName.setText(mLIBean.getFormattedName());
            ImageLoader.getInstance().displayImage(mLIBean.getPictureUrl(), ivAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Same as the WeChat branch: the LinkedIn picture becomes the upload file once
                    // loading completes.
                    mAvatarFile = saveCompressFile(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // 为TextView设置顶部的Drawable
        Drawable drawable = getResources().getDrawable(R.drawable.icon_register_profile);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvIcon.setCompoundDrawables(null, drawable, null, null);

        //获取数据
        Bundle bundle = getArguments();
        mCode = bundle.getString(REGISTER_PROFILE_CODE);
        mLogin = bundle.getString(REGISTER_PROFILE_LOGIN);
        mTitle = bundle.getString(REGISTER_PROFILE_TITLE);
        mAsyncHttp = new AsyncHttp();

        // Hands the avatar ImageView to the base class.
        setImage(ivAvatar);

        // 初始化事件监听器
        vLocation.setOnClickListener(mListener);
        vField.setOnClickListener(mListener);
        vExperience.setOnClickListener(mListener);
        vAvatar.setOnClickListener(mListener);
        // All five frames share one listener, which dispatches on the view id.
        vAgree.setOnClickListener(mListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super gets every result first, including codes this class ignores, such as the avatar
        // request code CHOOSE_SOURCE.
        super.onActivityResult(requestCode, resultCode, data);
        // super.onActivityResult has already run, so only the field editor's result is handled
        // here.
        if (requestCode == SET_FIELD) {
            // The field editor returns EDITOR_OK with the text under "industry_field_content".
            // Any other code, or null data, keeps the previous field.
            if (EditorActivity.EDITOR_OK == resultCode) {
                if (data != null) {
                    mField = data.getStringExtra("industry_field_content");
                    tvField.setText(mField);
                }
            }
        }
    }

    private void commitRegister() {
        mName = etName.getText().toString();
        mPassword = etPassword.getText().toString();
        mConfirmPassword = etConfirmPassword.getText().toString();
        mGender = gcvGender.getGender();

        // Checks run in this order and stop at the first failure with a toast; for example,
        // password "abc" with confirmation "abd" passes the first three checks and shows the
        // mismatch message, and nothing is sent. send runs only when every check passes.
        if (mName == null || TextUtils.isEmpty(mName)) {
            Utils.makeToast(getActivity(), "请填写姓名");
        } else if (mPassword == null || TextUtils.isEmpty(mPassword)) {
            Utils.makeToast(getActivity(), "请填写密码");
        } else if (mConfirmPassword == null || TextUtils.isEmpty(mConfirmPassword)) {
            Utils.makeToast(getActivity(), "请填写确认密码");
        } else if (!mPassword.equals(mConfirmPassword)) {
            Utils.makeToast(getActivity(), "密码和确认密码不一致");
        } else if (mCity == null || TextUtils.isEmpty(mCity) || mProvince == null || TextUtils.isEmpty(mProvince)) {
            Utils.makeToast(getActivity(), "请填写所在地");
        } else if (mExperience == null || TextUtils.isEmpty(mExperience)) {
            Utils.makeToast(getActivity(), "请填写行业经验");
        } else if (mField == null || TextUtils.isEmpty(mField)) {
            Utils.makeToast(getActivity(), "请填写行业领域");
        } else {
            send();
        }
    }

    private void send() {
        RequestParams params = new RequestParams();
        params.add("name", mName);
        params.add("password", mPassword);
        params.add("areas", mField);
        // gender is sent as the text of the integer from the gender view, such as "0" or "1".
        params.add("gender", mGender.toString());
        params.add("login", mLogin);
        params.add("code", mCode);
        params.add("province", mProvince);
        params.add("city", mCity);
        params.add("experience", mExperience);
        // Uses the same order of checks as init, so the bean read there matches the branch taken
        // here; when both social strings are set, only WeChat ids are sent.
        if (!TextUtils.isEmpty(AlbevexContext.sWeChatUser)) {
            params.put("wechat[openid]", mWXBean.getOpenid());
            params.put("wechat[unionid]", mWXBean.getUnionid());
        } else if (!TextUtils.isEmpty(AlbevexContext.sLinkedInUser)) {
            params.put("linkedin[token]", mLIBean.getId());
        }
        try {
            params.put("avatar", mAvatarFile);
            // original_filename is added only when there is an avatar file, since the name is
            // taken from that file.
            if (mAvatarFile != null) params.add("original_filename", mAvatarFile.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The progress dialog shown in onStart is hidden on both success and failure.
        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_REGISTER, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                // The raw response body is passed to Login.updateContent before the next screen
                // opens.
                Login.updateContent(responseBody);
                Intent intent = new Intent();
                // Opens the editor in profile-completion mode marked "register_type", so filling
                // in the resume follows right after registration.
                intent.putExtra("editor_type", "improve_my_profile");
                Bundle bundle = new Bundle();
                bundle.putString("improve_my_profile_title", "完善个人简历");
                bundle.putString("improve_my_profile_type", "register_type");
                intent.putExtra("editor_extra", bundle);
                intent.setClass(getActivity(), EditorActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // The error body is turned into a user message before the progress dialog is
                // dismissed.
                Utils.parserErrorInfo(getActivity(), responseBody);
                Utils.hideProgressDialog();
            }
        });
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_avatar_frame: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ModifyAvatarActivity.class);
                    // The chooser's result comes back under CHOOSE_SOURCE and is handled by
                    // super.onActivityResult, not by this class.
                    startActivityForResult(intent, CHOOSE_SOURCE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
                    break;
                }
                case R.id.ll_location_frame: {
                    CityPickerDialog dig = new CityPickerDialog(getActivity(), new CityPickerDialog.OnCitySetListener() {
                        @Override
                        public void onCitySet(CityPicker view, String province, String city) {
                            // The label shows "province city" with a space, and both parts are
                            // stored separately for the province and city request params.
                            tvLocation.setText(province + " " + city);
                            mProvince = province;
                            mCity = city;
                        }
                    });
                    dig.setTitle("请选择城市");
                    dig.show();
                    break;
                }
                case R.id.ll_field_frame: {
                    Intent intent = new Intent();
                    intent.putExtra("editor_type", "industry_editor_type");
                    Bundle bundle = new Bundle();
                    bundle.putInt(IndustryFieldEditorFragment.INDUSTRY_FIELD_TYPE, IndustryFieldEditorFragment.REGISTER_MY_PROFILE);
                    // The current label text is passed in so the editor opens with the field
                    // already chosen; its answer returns under SET_FIELD.
                    bundle.putString("industry_field_content", tvField.getText().toString());
                    bundle.putString("industry_field_title", "行业领域");
                    intent.putExtra("editor_extra", bundle);
                    intent.setClass(getActivity(), EditorActivity.class);
                    startActivityForResult(intent, SET_FIELD);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                }
                case R.id.ll_experience_frame: {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("请选择行业经验")
                            .setItems(R.array.exp_years, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen index looks up the same string array the dialog
                                    // shows, so which = 2 stores the third entry as both the label
                                    // and the value sent as "experience".
                                    mExperience = getResources().getStringArray(R.array.exp_years)[which];
                                    tvExperience.setText(mExperience);
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;
                }
                case R.id.ll_agree_frame: {
                    Intent intent = new Intent();
                    // The terms page is opened with startActivity, so no result comes back and
                    // agreeing is not one of the submit checks.
                    intent.putExtra("register_type", "register_policy");
                    Bundle bundle = new Bundle();
                    bundle.putString("register_policy_title", "爱合伙同意条款");
                    intent.putExtra("register_extra", bundle);
                    intent.setClass(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void initActionBar() {
        // Back only finishes the host activity and sends nothing; next runs the full validation in
        // commitRegister.
        getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_NEXT)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setNextBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commitRegister();
                    }
                });
    }

    @Override
    public void updateAvatar(File file) {
        mAvatarFile = file;
    }
}
