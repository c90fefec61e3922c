/*
 * Sends JPush and MiPush broadcasts through the app context and runs the receivers, then checks
 * which activity the app asked to start. The ActivityManager shadow is first given a fake running
 * task or process, and the outcomes checked depend on which top activity or importance it reports.
 * getNextStartedActivity removes the start it returns, so each assertion consumes exactly the
 * start it checks, and a null means nothing further was started.
 */
package com.albevex.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.albevex.app.AlbevexContext;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.StartActivity;
import com.albevex.app.module.chat.ChatActivity;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends AppTestBase {

    private static Application app() {
        return AlbevexContext.getInstance();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it makes the receivers run before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openNotification(String extra) {
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    @Test
    public void openedIdeaNotificationStartsAppWithItsBundle() {
        openNotification("{\"check_idea\": true, \"idea_id\": 102}");
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The start carries MyReceiver's open action so the splash screen can tell it came from a
        // notification.
        assertEquals(MyReceiver.ACTION_NOTIFICATION_OPEN, start.getAction());

        // The guide was seen at an earlier start.
        StorageHelper.setFirstStart(app(), Utils.getAppVersion(app()));
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // Advances the paused main looper by two seconds so anything the splash posted with a
        // delay up to that runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), main.getComponent().getClassName());
        Bundle bundle = main.getBundleExtra("notification_bundle");
        // The notification's extra JSON reaches the main page unchanged inside
        // notification_bundle.
        assertEquals("{\"check_idea\": true, \"idea_id\": 102}", bundle.getString(JPushInterface.EXTRA_EXTRA));
    }

    @Test
    public void openedMessageNotificationStartsNothingOverTheChat() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app(), ChatActivity.class);
        // With the chat on top, a message notification starts nothing.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        openNotification("{\"check_messages\": true, \"dialogist_id\": 2, \"message_id\": 301}");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The same task object stays in the shadow's list, so changing its top activity is enough
        // for the next broadcast.
        top.topActivity = new ComponentName(app(), MainPageActivity.class);
        openNotification("{\"check_messages\": true, \"dialogist_id\": 2, \"message_id\": 301}");
        assertEquals(StartActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // check_messages false starts nothing, even with the chat no longer on top.
        openNotification("{\"check_messages\": false}");
        assertNull(shadowOf(app()).getNextStartedActivity());
        // A notification with its text alone, no extra JSON, delivered and opened.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra("cn.jpush.android.ALERT", "新消息"));
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("cn.jpush.android.ALERT", "新消息"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A clicked Xiaomi notification, with the app's process at the given importance. */
    private static Intent clickMiPush(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = importance;
        // A single process entry with the app's package name carries the importance under test.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        broadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("新消息")));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void miPushClickOpensMainPageOnlyFromBackground() {
        // From the background the click opens the main page and passes the message as the
        // key_message extra.
        Intent main = clickMiPush(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        assertEquals(MainPageActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("MiPushMessage{content=新消息}", main.getSerializableExtra("key_message").toString());
        // The same click while the app is in the foreground starts nothing.
        assertNull(clickMiPush(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
    }
}
