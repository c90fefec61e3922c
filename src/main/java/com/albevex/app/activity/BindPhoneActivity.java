/*
 * Screen where the user links a phone number: they type the number, ask the server for an SMS
 * code, then send the number and code together. Tapping resend starts a 60-second countdown on
 * that button, driven by a Handler that reposts countDownRunable every second until the count runs
 * out or onDestroy removes it. Two local limits apply: five successful code requests, and five
 * submissions of any one code. Both requests send the token from GlobalProfile.info, and a
 * successful binding replaces the global profile and closes the screen.
 */
package com.albevex.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.app.R;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindPhoneActivity extends NormalBaseActivity implements View.OnClickListener {

	private ActionBarCustomView abcvActionBar;

	private AsyncHttp http;

	private TextView regDoneBtn;
	private Button resendBtn;

	private EditText numberView;
	private EditText codeView;

	private ProgressDialog progressDialog;

	private Handler handler = new Handler();

	/**
	 * Seconds left on the resend button; countDownRunable lowers it and puts it back to 60 when it
	 * reaches zero. counterTime is the one-second tick in milliseconds.
	 */
	private int COUNTDOWN = 60;
	private int counterTime = 1 * 1000;

	/**
	 * Counts only code requests that the server answered with success; onClick refuses a new
	 * request once it reaches 5.
	 */
	private int resendCount = 0;
	/**
	 * Maps each code text the user submitted to the number of times it was sent; entries are only
	 * added or raised, never removed.
	 */
	private Map<String, Integer> verifyCodeMap = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingphone);
		resendBtn = (Button) findViewById(R.id.verify_resend);
		regDoneBtn = (TextView) findViewById(R.id.verify_btn_confirm);

		numberView = (EditText) findViewById(R.id.modify_profile_phone_number_edit);
		codeView = (EditText) findViewById(R.id.modify_profile_phone_code_edit);

		resendBtn.setOnClickListener(this);
		regDoneBtn.setOnClickListener(this);

		http = new AsyncHttp();
	}

	@SuppressWarnings("unused")
	private void initActionBar() {
		abcvActionBar = getActionBarCustomView();
		abcvActionBar.setTitle("绑定手机号码").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK).setBackBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The slide animation must be set after super.finish() so it applies to this closing
	 * transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the runnable does not update resendBtn after the activity is
		// gone.
		handler.removeCallbacks(countDownRunable);
		super.onDestroy();
	}

	/**
	 * Locks the button, shows the starting count and schedules the first tick one second later.
	 */
	private void resendCountDown() {
		if (resendBtn != null) {
			resendBtn.setEnabled(false);
			resendBtn.setText(String.valueOf(COUNTDOWN));
			handler.postDelayed(countDownRunable, counterTime);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The number must be 11 to 14 characters long, so a 10-character entry is rejected while
		// 11 or 14 are accepted.
		case R.id.verify_resend:
			String number = numberView.getText().toString();
			if (TextUtils.isEmpty(number)) {
				Utils.makeToast(this, "请输入手机号码");
				return;
			} else if (number.length() < 11 || number.length() > 14) {
				Utils.makeToast(this, "手机号码长度不合法");
				return;
			}

			// Checked only after the number passes validation.
			if (resendCount >= 5) {
				Toast.makeText(this, "发送次数超过限制，请联系管理员", Toast.LENGTH_SHORT).show();
				return;
			}

			resendCode(number);

			break;
		// Same number rules as resend, and the code must be exactly 4 characters.
		case R.id.verify_btn_confirm:
			String code = codeView.getText().toString();
			String phoneNumber = numberView.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				Utils.makeToast(this, "请输入手机号码");
				return;
			} else if (phoneNumber.length() < 11 || phoneNumber.length() > 14) {
				Utils.makeToast(this, "手机号码长度不合法");
				return;
			}

			if (TextUtils.isEmpty(code)) {
				Utils.makeToast(this, "请输入短信验证码");
				return;
			} else if (code.length() != 4) {
				Utils.makeToast(this, "短信验证码格式不对");
				return;
			}
			// Attempts are counted per code string: sending "1234" five times stores 1 through 5,
			// a sixth try finds 5 and is refused, while a different code starts its own count.
			Integer verifyCount = verifyCodeMap.get(code);
			if (verifyCount != null && verifyCount >= 5) {
				Toast.makeText(this, "验证次数超过限制，请联系管理员", Toast.LENGTH_SHORT).show();
				return;
			}

			// The count rises before the request is made, so failed requests also use up attempts.
			if (verifyCount == null) {
				verifyCodeMap.put(code, 1);
			} else {
				verifyCodeMap.put(code, verifyCount + 1);
			}

			// Indeterminate dialog that the user cannot cancel; both callbacks dismiss it.
			progressDialog=ProgressDialog.show(BindPhoneActivity.this, "", "请稍候...", true, false);
			RequestParams params = new RequestParams();
			params.add("phone", phoneNumber);
			params.add("code", code);
			http.postRequest(AsyncHttp.RequestType.POST_BINDING_MOBILE_NUMBER, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Gson gson = new Gson();
					ProfileBean bean = gson.fromJson(response, ProfileBean.class);
					GlobalProfile.info.setProfile(bean);
					Toast.makeText(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
					Utils.parserErrorInfo(BindPhoneActivity.this, response);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}, GlobalProfile.info.getProfile().getToken());

			break;

		}

	}

	/**
	 * Each run lowers the count first: starting at 60 the button shows 60, then 59 down to 1, and
	 * when the count reaches 0 the label and enabled state come back and the count resets to 60,
	 * about 60 seconds after the tap.
	 */
	Runnable countDownRunable = new Runnable() {

		@Override
		public void run() {
			if (--COUNTDOWN > 0) {
				resendBtn.setText(String.valueOf(COUNTDOWN));
				handler.postDelayed(this, counterTime);
			} else {
				resendBtn.setText(R.string.verifresend);
				resendBtn.setEnabled(true);
				COUNTDOWN = 60;
				handler.removeCallbacks(this);
			}
		}
	};

	/**
	 * The countdown starts before the request, so the button stays locked even if the request
	 * fails.
	 */
	private void resendCode(final String number) {
		resendCountDown();
		RequestParams params = new RequestParams();
		params.add("phone", number);
		progressDialog=ProgressDialog.show(BindPhoneActivity.this, "", "请稍候...", true, false);
		http.postRequest(AsyncHttp.RequestType.POST_BINDING_VERIFICATION_CODE, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Raised on any success reply, even when the echoed phone does not match.
				resendCount++;
				String responseNumber = response.optString("phone");
				// A send counts as done only if the server echoes back the same number; otherwise
				// a failure toast is shown.
				if (TextUtils.isEmpty(responseNumber) || !responseNumber.equals(number)) {
					Utils.makeToast(BindPhoneActivity.this, "重发失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// errorResponse can be null, in which case null is passed to the error parser.
				Utils.parserErrorInfo(BindPhoneActivity.this, errorResponse == null ? null : errorResponse.toString());
			}
		}, GlobalProfile.info.getProfile().getToken());

	}

}
