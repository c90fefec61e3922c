/*
 * Handles JPush broadcasts for two kinds of event. When a notification arrives with the
 * check_messages flag, it records the sender's id as unread, both in the global profile and in
 * storage, and tells an open chat screen through a CHECK_MSG_ACTION broadcast. When a notification
 * is opened, the first true flag in its JSON extras decides the route, and StartActivity is
 * launched with the original extras under "notification_bundle". onReceive stores the Context in
 * mContext before any helper runs, and every helper reads it from there.
 */
package com.albevex.app.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushReceiver;

import com.albevex.app.activity.StartActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.util.StorageHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends PushReceiver{
	/**
	 * Action set on every StartActivity launch from here, so the launched screen can tell it was
	 * opened from a notification.
	 */
	public static final String ACTION_NOTIFICATION_OPEN = "notification_open";
	/**
	 * Broadcast action sent while the chat screen is on top; it carries the int extras
	 * dialogist_id and message_id.
	 */
	public static final String CHECK_MSG_ACTION = "CHECK_MSG_ACTION";
	public static final int MESSAGE_NOTIFICATION_ID = 4097;
	public static final int USER_NOTIFICATION_ID = 4098;
	public static final int IDEA_NOTIFICATION_ID = 4099;
	public static final int EVENT_NOTIFICATION_ID = 4100;

	/**
	 * Context of the latest onReceive call; processMessage, the handle methods and isRunning all
	 * read it, so it must be assigned first.
	 */
	private Context mContext;
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Looked up once and reused for later broadcasts handled by the same receiver instance.
		if(mNotificationManager == null){
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			intent.getExtras();
		}
		// The action checks are separate ifs, but an intent has one action, so at most one branch
		// runs.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			processMessage(bundle);
		}
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			Bundle bundle = intent.getExtras();
			processCustomMessage(bundle);
		}
	}

	private void processMessage(Bundle bundle) {
		if(bundle != null) {
			try {
				// A missing extra falls back to "{}", which parses to an empty object, so every
				// flag reads false and nothing happens.
				JSONObject jsonExtra = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
				boolean do_check_messages = jsonExtra.optBoolean("check_messages", false);
				if(do_check_messages){
					// optInt yields 0 when the key is absent, so a payload without dialogist_id
					// records id 0.
					int dialogist_id = jsonExtra.optInt("dialogist_id");
					int message_id = jsonExtra.optInt("message_id");
					// Unread ids are kept as strings, e.g. dialogist 42 is added as "42". The
					// whole list is then saved again so storage matches memory.
					GlobalProfile.info.getProfile().getStat().getUnreadMsg().add(String.valueOf(dialogist_id));
					StorageHelper.saveChatListId(mContext, GlobalProfile.info.getProfile().getStat().getUnreadMsg());
					StorageHelper.addUnreadMsg(mContext, dialogist_id);
					// Only a chat screen in the foreground is told; otherwise the stored unread
					// data is all that changes.
					if(isRunning(mContext, "com.albevex.app.module.chat.ChatActivity")){
                        Intent intent = new Intent(CHECK_MSG_ACTION);
                        intent.putExtra("dialogist_id",dialogist_id);
                        intent.putExtra("message_id",message_id);
						mContext.sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON only prints a trace; nothing is recorded or broadcast.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flags are checked in a fixed order and the first true one wins. For example, a payload with
	 * both check_messages and check_user true goes only to handleMessage; a payload with no true
	 * flag does nothing.
	 */
	private void processCustomMessage(Bundle bundle) {
		if(bundle != null) {
			try {
				JSONObject jsonExtra = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
				if (jsonExtra.optBoolean("check_messages", false)) {
					Log.v("Message", "消息为：" + "check_messages");
					handleMessage(bundle);
				} else if (jsonExtra.optBoolean("check_user", false)) {
					Log.v("Message", "消息为：" + "check_user");
					handleUser(bundle);
				} else if (jsonExtra.optBoolean("check_idea",false)) {
					Log.v("Message", "消息为：" + "check_idea");
					handleIdea(bundle);
				} else if (jsonExtra.optBoolean("check_event",false)) {
					Log.v("Message", "消息为：" + "check_event");
					handleEvent(bundle);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * A chat screen already on top is left alone; any other foreground state relaunches through
	 * StartActivity.
	 */
	private void handleMessage(Bundle bundle) {
		if(!isRunning(mContext, "com.albevex.app.module.chat.ChatActivity")){
            Intent intent = new Intent();
            intent.setClass(mContext, StartActivity.class);
            intent.setAction(ACTION_NOTIFICATION_OPEN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("notification_bundle",bundle);
            // The receiver's Context is not an Activity, and Android throws when such a Context
            // starts an activity without FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这句必须有
            mContext.startActivity(intent);
		}

	}


	/**
	 * Same launch as handleMessage but with no foreground check; StartActivity has to read
	 * "notification_bundle" to decide where to go.
	 */
	private void handleUser(Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(mContext, StartActivity.class);
        intent.setAction(ACTION_NOTIFICATION_OPEN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("notification_bundle",bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这句必须有
        mContext.startActivity(intent);
	}
	private void handleIdea(Bundle bundle) {

		Intent intent = new Intent();
		intent.setClass(mContext, StartActivity.class);
		intent.setAction(ACTION_NOTIFICATION_OPEN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("notification_bundle", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这句必须有
		mContext.startActivity(intent);
	}

	private void handleEvent(Bundle bundle) {

		Intent intent = new Intent();
		intent.setClass(mContext, StartActivity.class);
		intent.setAction(ACTION_NOTIFICATION_OPEN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("notification_bundle",bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这句必须有
		mContext.startActivity(intent);
	}

	/**
	 * True when the top activity of the foreground task belongs to this app's package; an empty or
	 * null task list gives false.
	 */
	private boolean isRunning(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

		if (list != null && !list.isEmpty())
			return list.get(0).topActivity.getPackageName().equals(context.getPackageName());

		return false;

	}




	/**
	 * Compares the foreground activity's class name by suffix, so passing a fully qualified name
	 * matches that class.
	 */
	private boolean isRunning(Context context, String activity) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A limit of 1 returns at most the single most recent task, the one in the foreground.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

		if (list != null && !list.isEmpty())
			return list.get(0).topActivity.getClassName().endsWith(activity);

		return false;

	}
}
