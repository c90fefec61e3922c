/*
 * Acts as both the log-in screen and the social link screen, and is the activity WeChat calls back
 * into. onCreate registers the WeChat API and settles mType. If the intent is a WeChat answer, it
 * hands it to onResp and builds no screen at all. A sign-in code then goes through two chained
 * requests, token then user info, each parsed by a WXHandler. The result is posted as a WeChat
 * login answered by LoginHandler, or as a link answered by LinkHandler. The phone-and-password
 * form ends in the same LoginHandler, and AlbevexContext.sWeChatUser is the state that tells its
 * 404 case apart.
 */
package com.albevex.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.module.profile.SocialLinkFragment;
import com.albevex.app.module.register.RegisterActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.network.Login;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log-in screen ("open_type" login_type: phone and password, or WeChat) and the social link
 * screen (link_type: hosts SocialLinkFragment). WeChat also answers here: a sign-in code goes
 * through WeChat's token and user-info calls, then logs in or links, by the screen's type; a share
 * answer is only acknowledged.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * APP_ID registers this app with the WeChat API. APP_ID and APP_SECRET both go into the token
     * request.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    /**
     * The open_type value that selects the link screen. Any other value, or none, gives the log-in
     * screen.
     */
    private static final String LINK_TYPE = "link_type";

    private IWXAPI mWXAPI;
    private AsyncHttp mAsyncHttp = new AsyncHttp();
    /**
     * Set once in onCreate. The user-info handler reads it later to choose between a WeChat login
     * and linking.
     */
    private String mType;
    private EditText etMobile;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXAPI = WXAPIFactory.createWXAPI(this, APP_ID, true);
        mWXAPI.registerApp(APP_ID);
        // WeChat's answers carry no type, so the type of the screen that asked is kept in sType.
        mType = getIntent().getStringExtra("open_type");
        if (mType == null) {
            mType = AlbevexContext.sType;
        }
        // If the intent is a WeChat answer, it goes to onResp and no layout is set. Such an
        // instance only finishes the exchange.
        if (mWXAPI.handleIntent(getIntent(), this)) {
            return;
        }
        if (LINK_TYPE.equals(mType)) {
            setContentView(R.layout.activity_common_fragment);
            SocialLinkFragment fragment = new SocialLinkFragment();
            // The fragment receives the bundle stored under extra_extra as its arguments. If that
            // extra is missing, the arguments are null.
            fragment.setArguments(getIntent().getBundleExtra("extra_extra"));
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            initLogin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. The new intent is then passed to WeChat, so an answer
        // reaching a running instance still gets to onResp.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    public IWXAPI getWXAPI() {
        return mWXAPI;
    }

    private void initLogin() {
        setContentView(R.layout.activity_login);
        etMobile = (EditText) findViewById(R.id.et_mobile_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_commit:
                        login();
                        break;
                    case R.id.tv_register_btn: {
                        Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                        intent.putExtra(RegisterActivity.REGISTER_TYPE, RegisterActivity.REGISTER_MOBILE_PHONE);
                        startActivity(intent);
                        break;
                    }
                    case R.id.tv_forget_password_btn: {
                        Intent intent = new Intent(WXEntryActivity.this, CommonFragmentActivity.class);
                        intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.FORGET_PASSWORD);
                        startActivity(intent);
                        break;
                    }
                    case R.id.iv_wx:
                        sendAuth();
                        break;
                }
                // This runs after every case, including log-in and WeChat, not only the two that
                // start an activity.
                overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
            }
        };
        findViewById(R.id.tv_commit).setOnClickListener(listener);
        findViewById(R.id.tv_register_btn).setOnClickListener(listener);
        findViewById(R.id.tv_forget_password_btn).setOnClickListener(listener);
        findViewById(R.id.iv_wx).setOnClickListener(listener);
        getActionBarCustomView().setTitle("登录")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void login() {
        // The phone number is trimmed but the password is not, so spaces in a password are kept.
        String mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Only one missing field is reported at a time, phone first, and nothing is sent until
        // both are filled.
        if (TextUtils.isEmpty(mobile)) {
            Utils.makeToast(this, "请输入手机号码");
        } else if (TextUtils.isEmpty(password)) {
            Utils.makeToast(this, "请输入密码");
        } else {
            RequestParams params = new RequestParams();
            params.add("login", mobile);
            params.add("password", password);
            mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_LOGIN, params, new LoginHandler());
        }
    }

    /** Asks WeChat to sign the user in; the answer comes back through onResp. */
    public void sendAuth() {
        // Without the WeChat app installed, no request is sent and only a toast appears.
        if (mWXAPI.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "albevex_login";
            mWXAPI.sendReq(req);
        } else {
            Utils.makeToast(this, "你没有安装微信客户端");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code, a user cancel included, gives the same failure toast, and this screen
        // stays open.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Utils.makeToast(this, "微信授权失败");
        } else if (resp instanceof SendAuth.Resp) {
            // The one-time code starts the chain: token first, then user info.
            getWXAccessToken(((SendAuth.Resp) resp).code);
        } else {
            // A share answer: this screen was opened only to take it.
            Utils.makeToast(this, "分享成功");
            finish();
        }
    }

    /**
     * The answer should carry access_token and openid, which go straight on to getWXUserInfo. If
     * either is missing, getString throws and WXHandler shows the failure toast.
     */
    private void getWXAccessToken(String code) {
        RequestParams params = new RequestParams();
        params.add("appid", APP_ID);
        params.add("secret", APP_SECRET);
        params.add("code", code);
        params.add("grant_type", "authorization_code");
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_WX_GET_ACCESS_TOKEN, params, new WXHandler() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                getWXUserInfo(json.getString("access_token"), json.getString("openid"));
            }
        });
    }

    private void getWXUserInfo(String accessToken, String openid) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("openid", openid);
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_WX_GET_USER_INFO, params, new WXHandler() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                RequestParams params = new RequestParams();
                // openid is required, since getString throws without it. unionid uses optString,
                // so a missing unionid is sent as an empty string.
                params.add("wechat[openid]", json.getString("openid"));
                params.add("wechat[unionid]", json.optString("unionid"));
                if (LINK_TYPE.equals(mType)) {
                    // This reads the token of the profile held now, so linking expects a logged-in
                    // account.
                    params.add("private_token", GlobalProfile.info.getProfile().getToken());
                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_LINK_WX, params, new LinkHandler("关联微信成功"));
                } else {
                    // Kept for the registration form, in case no account is linked to this user.
                    AlbevexContext.sWeChatUser = json.toString();
                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_WX_LOGIN, params, new LoginHandler());
                }
            }
        });
    }

    /** Removes the link to WeChat from the logged-in account. */
    public void unLinkWX() {
        // The last argument is the account's stored WeChat value, passed to deleteRequest along
        // with the token. LinkHandler then shows the unlink text and reloads the profile.
        RequestParams params = new RequestParams();
        params.add("private_token", GlobalProfile.info.getProfile().getToken());
        mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_UN_LINK_WX, params, new LinkHandler("已取消微信关联"),
                GlobalProfile.info.getProfile().getUser().getWechat());
    }

    /**
     * A login answer: the account is stored, push starts for it and the main page opens logged
     * in. A WeChat user that no account is linked to (404) goes on to register instead.
     */
    private class LoginHandler extends TextHttpResponseHandler {
        @Override
        public void onStart() {
            // A progress dialog shows from the start of the request, and both outcomes hide it
            // first.
            Utils.showProgressDialog(WXEntryActivity.this, "请稍后...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            Utils.hideProgressDialog();
            // Success is judged by Login.updateContent from the body, so an HTTP success can still
            // end in the error branch.
            if (Login.updateContent(responseBody)) {
                // Cleared once logged in, so a later 404 is not taken as an unlinked WeChat user.
                AlbevexContext.sWeChatUser = null;
                Login.startJPush(GlobalProfile.info.getProfile().getUser().getMobile_alias(), WXEntryActivity.this);
                Intent intent = new Intent(WXEntryActivity.this, MainPageActivity.class);
                intent.putExtra(MainPageActivity.EXTRA_BOOLEAN, true);
                // CLEAR_TOP with SINGLE_TOP brings an existing main page forward instead of
                // stacking a new one, and finish then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Utils.parserErrorInfo(WXEntryActivity.this, responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            Utils.hideProgressDialog();
            // Registration opens only while sWeChatUser is set, which the user-info step does
            // before a WeChat login. Any other failure shows the server's error.
            if (statusCode == 404 && AlbevexContext.sWeChatUser != null) {
                Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                intent.putExtra(RegisterActivity.REGISTER_TYPE, RegisterActivity.REGISTER_MOBILE_PHONE);
                // This screen is not finished, so going back from registration returns here.
                startActivity(intent);
            } else {
                Utils.parserErrorInfo(WXEntryActivity.this, responseBody);
            }
        }
    }

    /** A link or unlink answer: the profile is reloaded so the screens show the new link. */
    private class LinkHandler extends TextHttpResponseHandler {
        /**
         * The toast text for a success, different for linking and unlinking.
         */
        private final String mDone;

        LinkHandler(String done) {
            mDone = done;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            Utils.makeToast(WXEntryActivity.this, mDone);
            GlobalProfile.info.updateGlobalStatus();
            // RESULT_OK tells a caller that started this screen for a result that the link
            // changed. The screen itself is not closed here.
            setResult(RESULT_OK);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            Utils.parserErrorInfo(WXEntryActivity.this, responseBody);
        }
    }

    /** An answer of WeChat's server, handed on as JSON. */
    private abstract class WXHandler extends TextHttpResponseHandler {
        /**
         * Receives the parsed body. A JSONException thrown here, or while parsing, ends in the
         * failure toast in onSuccess.
         */
        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            try {
                onJson(new JSONObject(responseBody));
            } catch (JSONException e) {
                Utils.makeToast(WXEntryActivity.this, "微信授权失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            // HTTP and network failures go to the shared error display, not the WeChat toast.
            Utils.parserErrorInfo(WXEntryActivity.this, responseBody);
        }
    }
}
