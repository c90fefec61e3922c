/*
 * Collects a phone number and a verification code for registration. A send-code tap checks the
 * number's length, starts a 60-second countdown that locks the send button, and posts the number
 * to the resend-code request. Commit posts the number, the code and the checkbox state to the
 * verify request; on success it opens RegisterActivity again in profile mode, passing code and
 * number in its bundle. mMobilePhone and mCode are read from the inputs just before each request
 * and are then reused by the response callbacks, while mTime and the send button's clickable flag
 * hold the countdown state.
 */
package com.albevex.app.module.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterMobilePhoneFragment extends BaseFragment {

    private AsyncHttp mAsyncHttp;
    private String mTip;
    /**
     * Starts true and changes only when the checkbox reports a change, so true is sent if the box
     * is never toggled.
     */
    private Boolean mAgree = true;
    private EditText etMobilePhone;
    private EditText etCode;
    private CheckBox cbAgree;
    private TextView tvNextBtn;
    private TextView tvTip;
    private TextView tvIcon;
    private TextView tvSendCode;
    private Handler mHandler;

    private String mCode;
    private String mMobilePhone;
    /**
     * Seconds left in the countdown, set back to 60 when it ends; mInterval is the tick length in
     * milliseconds.
     */
    private int mTime = 60;
    private int mInterval = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_mobile_phone, container, false);
        etMobilePhone = (EditText) view.findViewById(R.id.et_mobile_phone);
        etCode = (EditText) view.findViewById(R.id.et_verification_code);
        cbAgree = (CheckBox) view.findViewById(R.id.cb_preference);
        tvNextBtn = (TextView) view.findViewById(R.id.tv_commit);
        tvIcon = (TextView) view.findViewById(R.id.tv_icon_mobile_phone);
        tvTip = (TextView) view.findViewById(R.id.tv_tip_label);
        tvSendCode = (TextView) view.findViewById(R.id.tv_send_verification_code);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        // Created while the view is built on the main thread, so countdown ticks posted to it also
        // run there and may touch views.
        mHandler = new Handler();
        mTip = getResources().getString(R.string.mobile_phone_tip);
        mAsyncHttp = new AsyncHttp();
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAgree = isChecked;
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.icon_register_mobile_phone);
        // setCompoundDrawables draws a drawable only within the bounds it already has, so the
        // intrinsic size must be set first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvIcon.setCompoundDrawables(null, drawable, null, null);
        tvNextBtn.setText("下一步");
        // Both taps share mListener, which dispatches on the view id.
        tvNextBtn.setOnClickListener(mListener);
        tvSendCode.setOnClickListener(mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send_verification_code:
                    sendCode();
                    break;
                case R.id.tv_commit:
                    commit();
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sets the title and action bar buttons again each time the fragment becomes visible.
        if (getActivity() != null && !isHidden())
            initActionBar();
    }

    private void initActionBar() {
        // Back finishes the host activity; next runs the same commit as the bottom button.
        getActionBarCustomView().setTitle("输入手机号码")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_NEXT)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).setNextBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * Checks the number first and then the code, so a tap shows at most one toast; unlike
     * sendCode, no length check is made here.
     */
    private void commit() {
        mMobilePhone = etMobilePhone.getText().toString();
        mCode = etCode.getText().toString();
        if (TextUtils.isEmpty(mMobilePhone)) {
            Utils.makeToast(getActivity(), "请输入手机号码");
        } else if (TextUtils.isEmpty(mCode)) {
            Utils.makeToast(getActivity(), "请输入验证码");
        } else {
            RequestParams params = new RequestParams();
            params.add("login", mMobilePhone);
            params.add("code", mCode);
            // put is used because add takes only string values, while the agree flag is a boolean.
            params.put("accept_call_back", mAgree);

            mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_VERIFY_VERIFICATION_CODE, params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    Utils.showProgressDialog(getActivity(), "请稍后...");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Utils.hideProgressDialog();
                    // The screen was left while the code was checked: nothing goes on from it.
                    if (getActivity() == null) {
                        return;
                    }
                    // The new RegisterActivity reads REGISTER_PROFILE and gives this bundle to its
                    // profile fragment as arguments; this activity is not finished, so back
                    // returns to it.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RegisterActivity.class);
                    intent.putExtra(RegisterActivity.REGISTER_TYPE, RegisterActivity.REGISTER_PROFILE);
                    Bundle bundle = new Bundle();
                    bundle.putString("register_profile_code", mCode);
                    bundle.putString("register_profile_login", mMobilePhone);
                    bundle.putString("register_profile_title", "注册个人信息");
                    intent.putExtra(RegisterActivity.REGISTER_EXTRA, bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The raw response text goes to the shared error parser before the dialog is
                    // hidden.
                    Utils.parserErrorInfo(AlbevexContext.getInstance(),responseString);
                    Utils.hideProgressDialog();
                }
            });
        }
    }

    /**
     * Runs only while the button is clickable. The first tick comes one interval after the tap: it
     * shows 60 seconds and lowers mTime to 59, and later ticks show 59 down to 1. The run at about
     * 61 seconds finds mTime at 0 and restores the button.
     */
    private void countTime() {
        if (tvSendCode.isClickable()) {
            // Locked at once, so a second tap before the first tick starts no second countdown.
            tvSendCode.setClickable(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mTime > 0) {
                        tvSendCode.setText("请等待" + mTime + "秒");
                        tvSendCode.setClickable(false);
                        tvSendCode.setBackgroundResource(R.color.gray);
                        mTime--;
                        mHandler.postDelayed(this, mInterval);
                    } else {
                        tvSendCode.setText("发送验证码");
                        tvSendCode.setClickable(true);
                        tvSendCode.setBackgroundResource(R.drawable.tv_send_verification_code_selector);
                        // Resets the counter, so the next countdown starts from 60 again.
                        mTime = 60;
                        mHandler.removeCallbacks(this);
                    }
                }
            }, mInterval);
        }
    }

    private void sendCode() {
        mMobilePhone = etMobilePhone.getText().toString();
        // Only the length is checked: any 11 characters pass, and 10 or 12 are refused with a
        // toast.
        if (TextUtils.isEmpty(mMobilePhone) || mMobilePhone.length() != 11) {
            Toast.makeText(getActivity(), "您的手机号码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown runs only for a code that is asked for.
            countTime();
            RequestParams params = new RequestParams();
            params.add("login", mMobilePhone);
            mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_RESEND_VERIFICATION_CODE, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    Utils.showProgressDialog(getActivity(), "请稍后...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Utils.hideProgressDialog();
                    tvTip.setVisibility(View.VISIBLE);
                    // The tip reads mTip followed by the number that was sent.
                    tvTip.setText(mTip + mMobilePhone);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Utils.hideProgressDialog();
                    // errorResponse is null when the failure body was not JSON, and null is then
                    // passed on.
                    Utils.parserErrorInfo(AlbevexContext.getInstance(), errorResponse == null ? null : errorResponse.toString());
                }
            });
        }
    }
}
