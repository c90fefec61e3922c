/*
 * Stand-in for the WeChat SDK (not served by any registry here; a sign-in and share service).
 * WXAPIFactory gives the stand-in WeChat: it counts as installed, answers a sign-in request with
 * a one-time code and a share request with success, each by starting the app's
 * wxapi.WXEntryActivity, whose handleIntent call hands the answer to its event handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Hands an answer carried by the intent to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
