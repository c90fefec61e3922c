/*
 * Wraps the push SDK's instance-id calls: turning the AAID on or off, fetching a push token and
 * deleting it. Each method first stores the given Context in a static field. The background
 * threads read that field, not their argument, so a later call can change the context a pending
 * thread uses. getToken runs on the caller's thread and returns null on failure, while AAID
 * deletion and deleteToken start their own threads and only log the outcome.
 */
package com.albevex.app.hwpush;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.huawei.hms.common.ApiException;

public class HwPushClient {
    private static final String TAG = "YC";
    private static Context context;
    private static String alias;

    // 开启或删除aaid
    public static void setAAID(Context context, boolean enable) {
        HwPushClient.context = context;
        if (enable) {
            // Asynchronous: the result reaches only the log through these listeners, and nothing
            // is returned to the caller.
            HmsInstanceId.getInstance(context).getAAID().addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
                @Override
                public void onSuccess(AAIDResult aaidResult) {
                    Log.i(TAG, "getAAID success:" + aaidResult.getId());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "getAAID failed:" + e);
                }
            });
        } else {
            // delete aaid
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The blocking delete runs on this new thread; a failure is only logged.
                        HmsInstanceId.getInstance(HwPushClient.context).deleteAAID();
                    } catch (Exception e) {
                        Log.e(TAG, "deleteAAID failed. " + e);
                    }
                }
            }.start();
        }
    }

    public static String getToken(Context context) {
        HwPushClient.context = context;
        String token = null;
        try {
            // Uses the same client/app_id lookup and HCM scope as deleteToken.
            String appId = AGConnectServicesConfig.fromContext(HwPushClient.context).getString("client/app_id");
            Log.i(TAG, "appId:" + appId);
            // Runs on the calling thread. If it throws ApiException, token stays null and null is
            // returned.
            token = HmsInstanceId.getInstance(HwPushClient.context).getToken(appId, "HCM");
            Log.i(TAG, "get token:" + token);
        } catch (ApiException e) {
            Log.e(TAG, "get token failed, " + e);
        }
        return token;
    }

    private static void deleteToken(Context context) {
        HwPushClient.context = context;
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(HwPushClient.context).getString("client/app_id");
                    HmsInstanceId.getInstance(HwPushClient.context).deleteToken(appId, "HCM");
                    Log.i(TAG, "deleteToken success.");
                } catch (ApiException e) {
                    Log.e(TAG, "deleteToken failed." + e);
                }
            }
        }.start();
    }
}
