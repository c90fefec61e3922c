/*
 * Receives callbacks from the push SDK's receiver base class. When the app is not in the
 * foreground, a clicked notification opens MainPageActivity with the message attached. Arrivals
 * and permission requests are only logged. Command results update per-instance fields with the
 * registration id, alias, account, topic or accepted time window, each only when the result code
 * is 0. The pass-through and register-result callbacks do nothing.
 */
package com.albevex.app.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.albevex.app.activity.MainPageActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "YC";
    /**
     * Filled only by onCommandResult; within this class they are read only for logging.
     */
    private String mRegId;
    private String mAccount;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;


    /**
     * 当push消息被点击时调用，通过MiPushMessage可以获取当前的消息内容
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage msg) {
        Log.i(TAG, "onNotificationMessageClicked is called. " + msg.toString());
        // 判断App是否在前台
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isForeground = false;
        // The process list can be null; isForeground then stays false and the activity is started.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo pi : appProcesses) {
                // Only the process whose name equals the package name is checked, and the loop
                // stops there. Any importance other than IMPORTANCE_FOREGROUND counts as
                // background.
                if (pi.processName.equals(context.getPackageName())) {
                    if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                    }
                    break;
                }
            }
        }
        // MainPageActivity is opened only when the app is in the background. A click while the app is
        // in the foreground does nothing here.
        if (!isForeground) {
            Intent intent = new Intent(context, MainPageActivity.class);
            // Needed because the context here is not an activity's context, so the activity must
            // start in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // MainPageActivity must read the message under the same key, key_message.
            bundle.putSerializable("key_message", msg);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 当push消息被接收时调用，可以通过MiPushMessage获取消息内容
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage msg) {
        Log.i(TAG, "onNotificationMessageArrived is called. " + msg.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage msg) {
        Log.i(TAG, "onCommandResult is called. " + msg.toString());
        String command = msg.getCommand();
        List<String> arguments = msg.getCommandArguments();
        // With a null or empty list both arguments are null; with a one-element list only cmdArg2
        // is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 means success; on any other code the stored field keeps its old
            // value.
            if (msg.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.d(TAG, "regId is " + mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (msg.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.d(TAG, "alias is " + mAlias);
            }
        } else if ("unset-alias".equals(command)) {
            if (msg.getResultCode() == 0L) {
                // The unset commands also store their first argument, so the field holds the name
                // just removed rather than null.
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (msg.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (msg.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (msg.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (msg.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (msg.getResultCode() == 0L) {
                // accept-time is the only command here that uses two arguments, the start and end
                // of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * 接收申请权限的回调函数
     */
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The base class handles the request first, then the needed permissions are logged as one
        // string.
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions));
    }

    private static String getSimpleDate() {
        // hh gives a 12-hour clock with no AM/PM marker, so 15:04:05 shows as 03:04:05.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * 将字符串数组转成字符串
     */
    public String arrayToString(String[] array) {
        // Starts with a space and appends each element followed by a space, so {"a","b"} gives " a
        // b " and an empty array gives " ". A null array throws NullPointerException.
        String result = " ";
        int nLen = array.length;
        for (int i = 0; i < nLen; i++) {
            result += array[i] + " ";
        }
        return result;
    }

    /**
     * 当push消息的透传消息被接收时调用，可以通过MiPushMessage获取当前的消息内容
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {

    }

    /**
     * 获取当前设备的RegisterResult的接口
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }
}
