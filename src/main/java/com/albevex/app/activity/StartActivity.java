/*
 * Serves as the launch screen. It initializes the map SDK and fades in the background image over
 * 1.5 seconds. When the fade ends, it keeps any notification bundle from the launch intent. If a
 * default account is stored, it requests a refreshed profile with that account's token. Success
 * and failure of that request, or the absence of an account, all lead to changeToMain.
 * changeToMain picks the first-start guide or the main page, forwards the login flag and
 * notification bundle, and closes this screen. Pause and resume are also reported to the analytics
 * agent.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.network.Login;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 *
 * @description 启动界面
 */
public class StartActivity extends Activity {
    /**
     * Non-null only when the launch intent carried a "notification_bundle" extra; it is forwarded
     * unchanged to the next screen.
     */
    private Bundle mBundle;


    private ImageView ivTitle, ivBg;
    private AsyncHttp http;


    /**
     * Both outcomes end in changeToMain, so the app moves on whatever the network does. On
     * success, the body first goes to Login.updateContent; on failure, it goes to
     * Utils.parserErrorInfo.
     */
    TextHttpResponseHandler httpHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            Login.updateContent(s);
        changeToMain();
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            Utils.parserErrorInfo(getApplicationContext(), s);
            changeToMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized with the application-wide context, before any layout is
        // inflated.
        SDKInitializer.initialize(AlbevexContext.getInstance());

        setContentView(R.layout.activity_start);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        ivTitle = (ImageView) findViewById(R.id.iv_title);
        init();

    }

    private void init() {
        // Opacity goes from 0.1 to 1.0 over 1500 ms; the rest of startup waits for this animation
        // to end.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1500);
        ivBg.setAnimation(animation);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The notification extra is read only at animation end, just before the account
                // check.
                Bundle bundle = getIntent().getBundleExtra("notification_bundle");
                if(bundle != null){
                    mBundle = bundle;
                }
                getAccount();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Always returns false; the shown caller ignores the value.
     */
    private boolean getAccount() {
        Integer uid = StorageHelper.getDefaultLogin(getApplicationContext());
        AccountBean account = AccountDBTask.getAccount(uid);

        if (account != null) {//如果已经登录
            // The request client is created once, on first use, and then reused.
            if (http == null) {
                http = new AsyncHttp();
            }
            http.getRequest(AsyncHttp.RequestType.GET_REFRESH_MY_PROFILE, httpHandler, account.getAccess_token());
        } else {
            changeToMain();
        }
        return false;
    }

    protected void changeToMain() {
        Intent intent = new Intent();
        // The guide shows at the first start of each version.
        String version = Utils.getAppVersion(this);
        // Example: with a stored version of "1.2" and a running version of "1.3", firstStart is
        // true and the guide opens. The stored value then becomes "1.3", so the next launch goes
        // straight to MainPageActivity.
        boolean firstStart = !version.equals(StorageHelper.getFirstStart(this));
        StorageHelper.setFirstStart(this, version);
        intent.setClass(this, firstStart ? FirstStartActivity.class : MainPageActivity.class);
        // The next screen receives "extra_boolean" as true only when a global profile is present
        // at this point.
        if (GlobalProfile.getInstance().getProfile() != null) {//如果已登陆
            intent.putExtra("extra_boolean", true);
        }
        if(null != mBundle) {
            intent.putExtra("notification_bundle",mBundle);
        }
        startActivity(intent);
        // The slide transition must follow startActivity to apply to this switch.
        overridePendingTransition(R.anim.anim_activity_right_in,R.anim.anim_activity_left_out);
        // Finishing removes the launch screen, so back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
