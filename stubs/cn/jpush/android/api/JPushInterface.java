/*
 * Stand-in for the JPush push service's client (not served by any registry here). It keeps what
 * the app hands it: whether push runs, the alias and the notification builders. No message is
 * ever pushed from outside; a test or tool sends the broadcasts below itself.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.SparseArray;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The extra holding the JSON the server attached to a message. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean sStopped;
    private static String sAlias;
    private static final SparseArray<CustomPushNotificationBuilder> sBuilders = new SparseArray<CustomPushNotificationBuilder>();

    public static void init(Context context) {
        sStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setPushNotificationBuilder(int builderId, CustomPushNotificationBuilder builder) {
        sBuilders.put(builderId, builder);
    }

    /** Sets the alias; the callback, when given, is told it took. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
