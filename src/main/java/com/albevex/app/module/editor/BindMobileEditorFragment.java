/*
 * Binds a mobile number to the signed-in account in two steps: a tap on the send button posts the
 * number to request a verification code and starts a 30-second lockout, then the commit button or
 * the action bar's save button posts the number and code. The countdown runs as mRunnable, which
 * reposts itself on mHandler once a second and decrements the shared mCount until it restores the
 * button. A successful commit replaces the global profile with the server's reply, then hands the
 * number back to the hosting EditorActivity, which returns it to its caller and finishes.
 */
package com.albevex.app.module.editor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 绑定手机号
 */
public class BindMobileEditorFragment extends BaseFragment {

    /**
     * Argument key for the action bar title, read in init from the arguments bundle the host
     * passes in.
     */
    public static final String BIND_MOBILE_TITLE = "bind_mobile_title";
    /**
     * Extra key under which the newly bound number goes back through EditorActivity.saveContent.
     */
    public static final String MOBILE_NUMBER = "mobile_number";

    private AsyncHttp mAsyncHttp;
    private EditText etMobileNumber;
    private EditText etVerificationCode;
    private TextView tvSendVerificationCodeBtn;
    private TextView tvCommitMobileNumberBtn;
    private CheckBox cbSetVisit;
    /**
     * Created on the main thread, so every countdown tick updates the button there.
     */
    private Handler mHandler = new Handler();
    /**
     * Milliseconds between countdown ticks.
     */
    private int mDelayTime = 1000;
    /**
     * Seconds left in the lockout; set back to 30 on every successful send, so a new send restarts
     * the full countdown.
     */
    private int mCount = 30;
    private String mTitle;
    /**
     * Tracks the checkbox and is sent as accept_call_back; it starts true, and the checkbox's
     * initial state is not read here.
     */
    private boolean mIsVisit = true;

    private ProgressDialog pdIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before init because init attaches listeners to them and
        // initActionBar needs the title that init reads.
        final View view = inflater.inflate(R.layout.fragment_bind_mobile_editor, container, false);
        etMobileNumber = (EditText) view.findViewById(R.id.et_mobile_phone);
        etVerificationCode = (EditText) view.findViewById(R.id.et_verification_code);
        tvSendVerificationCodeBtn = (TextView) view.findViewById(R.id.tv_send_verification_code);
        tvCommitMobileNumberBtn = (TextView) view.findViewById(R.id.tv_commit);
        cbSetVisit = (CheckBox) view.findViewById(R.id.cb_preference);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();
        // Needs a non-null arguments bundle; EditorActivity supplies the one it received under
        // EDITOR_EXTRA.
        mTitle = getArguments().getString(BIND_MOBILE_TITLE);
        tvSendVerificationCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = etMobileNumber.getText().toString();
                // Only the length is tested, so any text of exactly 11 characters is sent;
                // anything else gets the toast below.
                if (!TextUtils.isEmpty(mobile) && !mobile.equals("") && mobile.length() == 11) {
                    RequestParams params = new RequestParams();
                    params.add("phone", mobile);
                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_BINDING_VERIFICATION_CODE,
                            params, new TextHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    Utils.showProgressDialog(getActivity(), "请稍后...");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                    // Any other status that reaches onSuccess leaves the button
                                    // unlocked and starts no countdown.
                                    if (statusCode == 200) {
                                        Utils.makeToast(getActivity(), "发送成功");
                                        mCount = 30;
                                        // Locked at once, and one countdown only, whatever was
                                        // tapped before this answer.
                                        tvSendVerificationCodeBtn.setClickable(false);
                                        mHandler.removeCallbacks(mRunnable);
                                        mHandler.postDelayed(mRunnable, mDelayTime);
                                    }
                                    Utils.hideProgressDialog();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                    // The error body is handed to Utils to turn into a message for
                                    // the user.
                                    Utils.parserErrorInfo(getActivity(), responseBody);
                                    Utils.hideProgressDialog();
                                }
                            }, mAccount.getAccess_token());

                } else {
                    Utils.makeToast(getActivity(), "手机号码必须为11位");
                }
            }
        });
        tvCommitMobileNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               commitMobileNumber();
            }
        });
        cbSetVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsVisit = isChecked;
            }
        });
    }

    /**
     * Each tick decrements and redraws: the first tick, one second after a send, shows 29, the
     * thirtieth shows 0, and the thirty-first finds mCount at 0, re-enables the button and does
     * not repost, so the lockout lasts about 31 seconds.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCount > 0) {
                mCount--;
                tvSendVerificationCodeBtn.setClickable(false);
                tvSendVerificationCodeBtn.setText("倒计时:" + String.valueOf(mCount) + "秒");
                mHandler.postDelayed(mRunnable, mDelayTime);
            } else {
                tvSendVerificationCodeBtn.setClickable(true);
                tvSendVerificationCodeBtn.setText("发送验证码");
                // The chain ends here because nothing is reposted; this call also drops any extra
                // tick still queued.
                mHandler.removeCallbacks(mRunnable);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The countdown ends with the screen.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Save repeats the commit button's action, and Back closes the activity without setting a
     * result here.
     */
    private void initActionBar() {
        getActionBarCustomView()
                .setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SAVE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).setSaveBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               commitMobileNumber();
            }
        });
    }

    /**
     * The number must be 11 characters and the code must be non-empty; each failure shows its own
     * toast and sends nothing.
     */
    private void commitMobileNumber() {
        final String mobile = etMobileNumber.getText().toString();
        if (!TextUtils.isEmpty(mobile) && !mobile.equals("") && mobile.length() == 11) {
            final String code = etVerificationCode.getText().toString();
            if (!TextUtils.isEmpty(code) && !code.equals("")) {
                RequestParams params = new RequestParams();
                params.put("phone", mobile);
                // The login value is the phone stored in the current global profile, which is the
                // number in use before this change.
                params.put("login", GlobalProfile.info.getProfile().getUser().getPhone());
                params.put("code", code);
                // The checkbox state is sent as a boolean object in the request parameters.
                params.put("accept_call_back", Boolean.valueOf(mIsVisit));
                mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_BINDING_MOBILE_NUMBER, params,
                        new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                Utils.showProgressDialog(getActivity(), "请稍后...");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                if (statusCode == 200) {
                                    Utils.makeToast(getActivity(), "提交成功");
                                    Utils.hideProgressDialog();
                                    Gson gson = new Gson();
                                    // The response body is parsed as a full profile and replaces
                                    // the one in GlobalProfile, so later readers see the new
                                    // number.
                                    ProfileBean profile = gson.fromJson(responseBody, ProfileBean.class);
                                    GlobalProfile.info.setProfile(profile);
                                    // The cast on the next lines requires this fragment to be
                                    // hosted by EditorActivity, whose saveContent sets the result
                                    // and finishes.
                                    Intent intent = new Intent();
                                    intent.putExtra(MOBILE_NUMBER, mobile);
                                    ((EditorActivity) getActivity()).saveContent(intent);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                // The dialog is hidden before the error body is turned into a
                                // message for the user.
                                Utils.hideProgressDialog();
                                Utils.parserErrorInfo(getActivity(), responseBody);
                            }
                        }, mAccount.getAccess_token());
            } else {
                Utils.makeToast(getActivity(), "验证码输入不正确");
            }
        } else {
            Utils.makeToast(getActivity(), "手机号码必须为11位");
        }
    }
}
