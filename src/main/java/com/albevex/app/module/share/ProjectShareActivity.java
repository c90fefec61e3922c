/*
 * Shows a share sheet for one project idea and posts it to WeChat as a web-page card. onCreate
 * parses the project JSON from the intent, binds a cancel button and two share buttons, and
 * registers the app with WeChat. A share click checks for the client first. sendMessage then loads
 * the idea's medium cover image and, once the bitmap arrives, sends a card whose link, title,
 * description and thumbnail come from the idea, and closes the screen. The progress dialog is
 * shared by those loader callbacks and by onDestroy.
 */
package com.albevex.app.module.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.ProjectDetailsBean;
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

public class ProjectShareActivity extends Activity {
    /**
     * Intent extra key; the value must be ProjectDetailsBean JSON, which initData parses once.
     */
    public static final String PROJECT_DETAILS = "project_details";
    /**
     * Used both to create the API handle and to register with WeChat.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private TextView tvCancelBtn;
    private TextView tvShareWXFriend;
    private TextView tvShareWXSocial;

    private ProjectDetailsBean mProjectBean;
    private IWXAPI mWXAPI;

    /**
     * Shown while the cover image loads. It is dismissed by the loader's failed, complete or
     * cancelled callback, or by onDestroy if it is still showing.
     */
    private ProgressDialog pdIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_project);
        init();
    }

    @Override
    protected void onDestroy() {
        // A cover still loading leaves its progress dialog open: it goes with the window.
        if (pdIndicator != null && pdIndicator.isShowing()) {
            pdIndicator.dismiss();
        }
        super.onDestroy();
    }

    /**
     * initData must run before any click reaches sendMessage, which reads the idea from the parsed
     * bean.
     */
    private void init() {
        initData();
        initView();
        initWXReg();
    }

    private void initData() {
        String project_details = getIntent().getStringExtra(PROJECT_DETAILS);
        // A missing extra makes Gson return null, so callers must supply PROJECT_DETAILS.
        mProjectBean = new Gson().fromJson(project_details, ProjectDetailsBean.class);
    }

    private void initView() {
        tvCancelBtn = (TextView) findViewById(R.id.share_cancel);
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Must follow finish to replace the default close transition with these
                // animations.
                overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
            }
        });
        tvShareWXFriend = (TextView) findViewById(R.id.share_wx_friend);
        tvShareWXFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWXAPI.isWXAppInstalled()) {
                    // WXSceneSession targets a single chat, while the second button's
                    // WXSceneTimeline posts to the user's feed.
                    sendMessage(SendMessageToWX.Req.WXSceneSession);
                } else {
                    Utils.makeToast(ProjectShareActivity.this, "没有微信客户端");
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
                    Utils.makeToast(ProjectShareActivity.this, "没有微信客户端");
                }
            }
        });
    }

    /**
     * The card needs the cover as its thumbnail, so the request is built only in
     * onLoadingComplete. On failure or cancellation the code just shows a toast and clears the
     * dialog.
     */
    private void sendMessage(final int type) {
        ImageLoader.getInstance().loadImage(mProjectBean.getIdea().getMedium_cover_url(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Not cancelable, so the back key cannot dismiss it while the load runs.
                pdIndicator = ProgressDialog.show(ProjectShareActivity.this, "","请稍候...", true, false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Utils.makeToast(ProjectShareActivity.this, "分享失败");
                pdIndicator.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pdIndicator.dismiss();

                WXWebpageObject obj = new WXWebpageObject();
                // Links to the idea's page keyed by its server id; for example, id 7 gives a URL
                // ending in /micro/ideas/7.
                obj.webpageUrl = "http://www.share-site.example/micro/ideas/" +
                        mProjectBean.getIdea().getServer_id();
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = obj;

                msg.description = mProjectBean.getIdea().getDescription();
                msg.setThumbImage(loadedImage);
                msg.title = mProjectBean.getIdea().getTitle();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = type;
                // A millisecond timestamp tags the request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                mWXAPI.sendReq(req);

                // Closes without waiting for a reply from WeChat; the dialog was already dismissed
                // above.
                finish();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Utils.makeToast(ProjectShareActivity.this, "分享失败");
                pdIndicator.dismiss();
            }
        });
    }

    /**
     * Builds the WeChat handle and registers APP_ID with it. This runs during onCreate, before any
     * share click can be handled.
     */
    private void initWXReg() {
        //初始化WXAPIFactory
        mWXAPI = WXAPIFactory.createWXAPI(this, APP_ID, true);
        //注册appid到微信
        if (!mWXAPI.registerApp(APP_ID)) {
            //注册失败
        }
    }
}
