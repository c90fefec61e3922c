/*
 * Runs a two-step password reset by phone. In the first step the user enters a phone number and
 * requests a code: a 60-second countdown starts on the request button and the number is posted to
 * the server. When the reply echoes the same number, the number form is hidden and the code and
 * password form is shown. The second step checks the code and the two password entries, then posts
 * them with the saved number; a non-empty token in the reply finishes the activity. The action bar
 * is built again on resume and whenever the fragment is shown after being hidden.
 */
package com.albevex.app.module.other;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by both requests: each request shows a new dialog into this field, and each callback
     * dismisses whatever it holds.
     */
    private ProgressDialog progressDialog;
    /**
     * Runs the countdown ticks; onStop drops the pending tick and onStart posts it again.
     */
    private Handler handler = new Handler();

    private EditText phoneNumberEdit;
    private EditText phoneCodeEdit;
    private EditText phonePsdEdit;
    private EditText phonePsdConfirmEdit;
    private View psdFrame;
    private View vVerificationCodeFrame;//填写手机号的View
    private Button getCodeBtn;

    private AsyncHttp http;

    /**
     * Set only in getCode, before the length check, so even rejected input replaces it; changePsd
     * sends this value rather than the phone field's current text.
     */
    private String phoneNumber;

    /**
     * Seconds left on the button; the runnable counts it down and puts it back to 60 when it
     * reaches zero.
     */
    private int COUNTDOWN = 60;

    /**
     * Delay between ticks, so each step of COUNTDOWN is one second.
     */
    private int counterTime = 1000;// ms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_froget_password, container, false);

        phoneNumberEdit = (EditText) view.findViewById(R.id.forget_password_phone);
        phoneCodeEdit = (EditText) view.findViewById(R.id.forget_password_phone_code);
        phonePsdEdit = (EditText) view.findViewById(R.id.forget_password_new_psd);
        phonePsdConfirmEdit = (EditText) view.findViewById(R.id.forget_password_new_psd_confirm);
        psdFrame = view.findViewById(R.id.forget_password_psd_frame);
        vVerificationCodeFrame = view.findViewById(R.id.forget_password_verification_code_frame);
        getCodeBtn = (Button) view.findViewById(R.id.forget_password_getcode);

        // Both buttons use this fragment as their listener, and onClick tells them apart by view
        // id.
        getCodeBtn.setOnClickListener(this);
        view.findViewById(R.id.forget_password_confirm).setOnClickListener(this);

        // initiate action bar
        initActionBar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A countdown that onStop paused goes on from where it was.
        if (getCodeBtn != null && !getCodeBtn.isEnabled()) {
            handler.postDelayed(countDownRunable, counterTime);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the action bar only when the fragment becomes visible and is still attached to
        // an activity.
        if (getActivity() != null && !isHidden()) {
            initActionBar();
        }
    }

    private void initActionBar() {
        getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setTitle("忘记密码").setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished only when preProceed returns false; when it returns
                // true, this handler does nothing more.
                if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                    getActivity().finish();
                }
            }
        });
    }

    private void getCode() {
        phoneNumber = phoneNumberEdit.getText().toString();
        // Only the length is checked, not the characters: "12345678901" and "abcdefghijk" both
        // pass, and any 10-character entry is rejected with a toast.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
            // The countdown starts before the request is sent. The button therefore stays disabled
            // for the full 60 seconds even if the request fails.
            resendCountDown();
            // The dialog is indeterminate and cannot be cancelled, so it stays up until one of the
            // callbacks dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", "请稍候...", true, false);
            // The client is created on first use, and both requests then reuse the same instance.
            if(http == null){
                http = new AsyncHttp();
            }

            RequestParams params = new RequestParams();
            params.add("login", phoneNumber);
            http.postRequest(AsyncHttp.RequestType.POST_RESEND_VERIFICATION_CODE,params,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if(progressDialog != null){progressDialog.dismiss();}
                    // optString returns an empty string when "login" is missing, so a reply
                    // without the number is handled the same way as a mismatch.
                    String number = response.optString("login");
                    if(!TextUtils.isEmpty(number) && number.equals(phoneNumber)){
                        if(psdFrame != null){
                            // The frames are swapped only the first time; later successful
                            // requests leave the password form as it is.
                            if(psdFrame.getVisibility() != View.VISIBLE){
                                vVerificationCodeFrame.setVisibility(View.GONE);
                                psdFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        Utils.makeToast(getActivity(),"获取验证码失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if(progressDialog != null){progressDialog.dismiss();}
                    // When the failure carries no JSON body, null is passed on instead of text.
                    Utils.parserErrorInfo(getActivity(),errorResponse == null ? null : errorResponse.toString());
                }
            });
        } else {
            Toast.makeText(getActivity(), "您的手机号码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    //获取验证码倒计时
    private void resendCountDown() {
        if (getCodeBtn != null) {
            getCodeBtn.setEnabled(false);
            getCodeBtn.setText(String.valueOf(COUNTDOWN));
            handler.postDelayed(countDownRunable, counterTime);
        }
    }

    Runnable countDownRunable = new Runnable() {
        @Override
        public void run() {
            // Example: resendCountDown shows 60, and the first tick shows 59. The tick that brings
            // the count to 0 shows the resend text, enables the button and restores 60, so the
            // button stays locked for 60 seconds in total.
            COUNTDOWN--;
            if (COUNTDOWN > 0) {
                getCodeBtn.setText(String.valueOf(COUNTDOWN));
                // The runnable posts itself again only while time is left, and this repeating post
                // is what drives the countdown.
                handler.postDelayed(this, counterTime);
            } else {
                getCodeBtn.setText(R.string.verifresend);
                getCodeBtn.setEnabled(true);
                COUNTDOWN = 60;
                handler.removeCallbacks(this);
            }
        }
    };

    private void changePsd() {
        String code = phoneCodeEdit.getText().toString().trim();
        String newPsd = phonePsdEdit.getText().toString().trim();
        // All three fields are trimmed, so spaces at either end are removed before the length
        // check, the comparison and the request.
        String newPsdConfirm = phonePsdConfirmEdit.getText().toString().trim();

        // The checks run in this order: the code must have exactly 4 characters, the password at
        // least 6, and the confirmation must match. Only the first failing check shows its toast;
        // for example, a code of "123" with mismatched passwords reports only the code.
        if (!TextUtils.isEmpty(code) && code.length() == 4) {
            if (!TextUtils.isEmpty(newPsd) && newPsd.length()  >= 6) {
                if (!TextUtils.isEmpty(newPsdConfirm) && newPsdConfirm.equals(newPsd)) {
                    progressDialog =ProgressDialog.show(getActivity(),"","请稍候...",true,false);
                    if(http == null){
                        http = new AsyncHttp();
                    }

                    RequestParams params = new RequestParams();
                    params.add("code",code);
                    params.add("login",phoneNumber);
                    params.add("password",newPsd);

                    http.postRequest(AsyncHttp.RequestType.POST_RESET_PASSWORD,params,new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // Success is judged only by a non-empty "token" in the reply; a
                            // missing token counts as failure, and the user stays on the screen.
                            String token = response.optString("token");
                            if(!TextUtils.isEmpty(token)){
                                Utils.makeToast(getActivity(),"密码重置成功！");
                                getActivity().finish();
                            }else{
                                Utils.makeToast(getActivity(),"密码重置失败");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // Same error handling as the code request: the error body, or null, is
                            // passed to the shared error parser.
                            Utils.parserErrorInfo(getActivity(),errorResponse == null ? null : errorResponse.toString());
                        }
                    },"");
                } else {
                    Toast.makeText(getActivity(), "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "密码至少输入6位！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "验证码格式不正确！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Any other id is ignored, because only these two buttons register this listener.
        int id = view.getId();
        if (id == R.id.forget_password_getcode) {
            getCode();
        } else if (id == R.id.forget_password_confirm) {
            changePsd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            // Drops the pending tick so the runnable does not run after the fragment has stopped;
            // onStart posts it again.
            handler.removeCallbacks(countDownRunable);
        }

    }
}
