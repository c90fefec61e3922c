/*
 * Shows a share sheet for one user profile and posts it to WeChat as a web-page card. onCreate
 * parses the profile JSON from the intent, binds a cancel button and two share buttons, and
 * registers the app with the WeChat API. A share click first checks that the client is installed.
 * sendMessage then loads the user's medium avatar and, once the bitmap arrives, sends a card whose
 * link, title, description and thumbnail come from the profile, and closes the screen. The
 * progress dialog field is shared between the loader callbacks, and onDestroy unregisters the app
 * from WeChat.
 */
package com.albevex.app.module.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PeopleShareActivity extends Activity {
    /**
     * Intent extra key; its value must be the profile as ProfileBean JSON, which initData reads
     * once.
     */
    public static final String PEOPLE_DETAILS = "people_details";
    /**
     * The same id goes to both createWXAPI and registerApp in initWXReg.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private TextView tvCancelBtn;
    private TextView tvShareWXFriend;
    private TextView tvShareWXSocial;

    private ProfileBean mProfileBean;
    private IWXAPI mWXAPI;

    /**
     * Set when the avatar load starts, and dismissed by whichever of the failed, complete or
     * cancelled callbacks follows.
     */
    private ProgressDialog pdIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_people);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterApp();
    }

    /**
     * initData runs first so the bean exists before any click can reach sendMessage. The click
     * handlers use mWXAPI, which initWXReg assigns later in this same call, before any click can
     * be delivered.
     */
    private void init() {
        initData();
        initView();
        initWXReg();
    }

    private void initData() {
        String people_details = getIntent().getStringExtra(PEOPLE_DETAILS);
        // Gson returns null for a missing extra, so this screen must be started with
        // PEOPLE_DETAILS set.
        mProfileBean = new Gson().fromJson(people_details, ProfileBean.class);
    }

    private void initView() {
        tvCancelBtn = (TextView) findViewById(R.id.share_cancel);
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called straight after finish so that the close uses these animations instead of
                // the default transition.
                overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
            }
        });
        tvShareWXFriend = (TextView) findViewById(R.id.share_wx_friend);
        tvShareWXFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWXAPI.isWXAppInstalled()) {
                    // WXSceneSession sends the card to a single chat; the other button uses
                    // WXSceneTimeline to post it to the user's feed.
                    sendMessage(SendMessageToWX.Req.WXSceneSession);
                } else {
                    Utils.makeToast(PeopleShareActivity.this, "没有微信客户端");
                }
            }
        });
        tvShareWXSocial = (TextView) findViewById(R.id.share_wx_social);
        tvShareWXSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWXAPI.isWXAppInstalled()) {
                    sendMessage(SendMessageToWX.Req.WXSceneTimeline);
                } else {
                    Utils.makeToast(PeopleShareActivity.this, "没有微信客户端");
                }
            }
        });
    }

    /**
     * type is the WeChat scene and is copied unchanged into req.scene. Sharing waits on the image
     * loader because the card needs the avatar as its thumbnail; if loading fails or is cancelled,
     * no message is sent and only a toast is shown.
     */
    private void sendMessage(final int type) {
        ImageLoader.getInstance().loadImage(mProfileBean.getUser().getMedium_avatar_url(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Indeterminate and not cancelable, so the user waits until a loader callback
                // dismisses it.
                pdIndicator = ProgressDialog.show(PeopleShareActivity.this, "","请稍候...", true, false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Utils.makeToast(PeopleShareActivity.this, "分享失败");
                pdIndicator.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pdIndicator.dismiss();

                WXWebpageObject obj = new WXWebpageObject();
                // The link points to the profile page, keyed by the user's server id; for example,
                // id 42 gives a URL ending in /micro/users/42.
                obj.webpageUrl = "http://www.share-site.example/micro/users/" +
                        mProfileBean.getUser().getServer_id();
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = obj;

                msg.description = mProfileBean.getUser().getHeadline();
                msg.setThumbImage(loadedImage);
                msg.title = mProfileBean.getUser().getName();


                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = type;
                // The current time in milliseconds, as a string, tags this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                mWXAPI.sendReq(req);

                // The activity closes right after handing the request over and does not wait for a
                // reply from WeChat.
                finish();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Utils.makeToast(PeopleShareActivity.this, "分享失败");
                pdIndicator.dismiss();
            }
        });
    }

    /**
     * Creates the API handle with APP_ID and registers that id with WeChat.
     */
    private void initWXReg() {
        //初始化WXAPIFactory
        mWXAPI = WXAPIFactory.createWXAPI(this, APP_ID, true);
        //注册appid到微信
        if (!mWXAPI.registerApp(APP_ID)) {
            //注册失败
        }
    }

    private void unregisterApp() {
        // Guards against the activity being destroyed before initWXReg assigned the handle.
        if (mWXAPI != null) {
            mWXAPI.unregisterApp();
        }
    }
}
