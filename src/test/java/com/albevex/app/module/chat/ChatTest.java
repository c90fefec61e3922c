/*
 * Drives the chat screens end to end with Robolectric against the backend reached through the base
 * class's call helper. Each test first seeds messages over HTTP as one account, then logs the app
 * in as another and opens ChatActivity or MainPageActivity. It then checks the adapter data, the
 * toasts and the server's copy. The helpers share one path: messages unwraps the pull-to-refresh
 * list, pushMessage stands in for a JPush delivery, and delete walks the long-press popup through
 * the confirm activity and back.
 */
package com.albevex.app.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.Messages;
import com.albevex.app.module.report.ReportActivity;
import com.albevex.app.support.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

public class ChatTest extends AppTestBase {

    /**
     * Builds the conversation with user id with, titled name, through Robolectric's setup, so the
     * activity is created, started and resumed, and its first load has begun before the test reads
     * it.
     */
    private static ChatActivity chat(int with, String name) {
        Intent intent = new Intent(AlbevexContext.getInstance(), ChatActivity.class)
                .putExtra(ChatActivity.serverIdKey, with).putExtra(ChatActivity.nameKey, name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static ListView messages(ChatActivity chat) {
        // The pull-to-refresh widget wraps the real ListView; getRefreshableView gives that inner
        // list, whose adapter holds the Messages beans.
        return ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
    }

    private static String text(ListView list, int position) {
        // Reads the bean at the adapter position rather than a rendered row, so the check holds
        // whether or not the row is laid out on screen.
        return ((Messages) data(list).getItem(position)).getText();
    }

    /** The push JPush delivers for a new message, as the backend sends it. */
    private static void pushMessage(int from, int messageId) {
        // The extra carries check_messages true, the sender as dialogist_id and the message id, as
        // JSON text.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"check_messages\": true, \"dialogist_id\": " + from + ", \"message_id\": " + messageId + "}");
        AlbevexContext.getInstance().sendBroadcast(push);
        // Idling the main looper runs the receivers the broadcast queued, so their work is done
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int sendAs(String token, int to, String text) throws Exception {
        // Posts as whoever owns token, to user to; the response JSON nests the new message, and
        // its server_id is what pushes and deletes refer to.
        String body = call("POST", "/messages.json", "private_token", token, "text", text, "dialogist_id", String.valueOf(to));
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject().getAsJsonObject("message").get("server_id").getAsInt();
    }

    /** Pulls down from the top for the older messages. */
    private static void pullForOlder(ChatActivity chat) {
        ListView list = messages(chat);
        // A scroll moves at most a list's height, so it is repeated until the top shows.
        for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            // Advancing the clock 100 ms lets the scroll and the relayout run before the condition
            // is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        pull(chat.findViewById(R.id.listview));
    }

    /** Long presses the own message at the position, picks 删除 and confirms it. */
    private static void delete(ChatActivity chat, int position) {
        ListView list = messages(chat);
        // A null convertView makes the adapter inflate a fresh row for the position, so the popup
        // views found below belong to that message.
        View mine = data(list).getView(position, null, list);
        mine.findViewById(R.id.tv_chatcontent).performLongClick();
        click(mine.findViewById(R.id.pcv_pop).findViewById(R.id.tv_delete));
        // The confirm intent must be taken here, before building the confirm activity from it, so
        // the result can later be matched to this request.
        Intent confirm = startedForResult(chat);
        DeleteChatMessageActivity delete = Robolectric.buildActivity(DeleteChatMessageActivity.class, confirm).setup().get();
        click(delete.findViewById(R.id.tv_delete));
        // Hands the confirm activity's result back to the chat as the platform would on finish;
        // the chat's own result handling then performs the delete.
        shadowOf(chat).receiveResult(confirm, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
    }

    @Test
    public void conversationListBadgeAndDelete() throws Exception {
        // The second account signs in over HTTP only for its token, sends one message to user 1,
        // and only then does the app log in as user 1.
        String wang = call("POST", "/session.json", "login", "13800000002", "password", "secret2");
        int id = sendAs(new com.google.gson.JsonParser().parse(wang).getAsJsonObject().get("token").getAsString(), 1, "明天见面聊？");
        login("13800000001", "secret1");
        // The push lands before the main page exists, so the unread badge of 1 checked below must
        // come from what the push left behind.
        pushMessage(2, id);

        ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        MainPageActivity main = controller.get();
        assertEquals("1", ((TextView) main.findViewById(R.id.main_page_unread_num)).getText().toString());
        click(main.findViewById(R.id.main_tab_message_frame));
        ListView list = main.findViewById(R.id.slv_chat);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王磊", ((TextView) row.findViewById(R.id.people_item_name)).getText().toString());
        assertEquals("明天见面聊？", ((TextView) row.findViewById(R.id.chat_last_msg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.chat_unread_msg_number)).getText().toString());

        // The long-press listener is called directly, followed by an item click; the dialog that
        // follows is confirmed with its positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        list.performItemClick(row, 0, 0);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The fragment is found by its class-name tag to reach its empty-state tip and text.
        View chats = main.getFragmentManager().findFragmentByTag(ChatListFragment.class.getName()).getView();
        waitFor(() -> chats.findViewById(R.id.ll_tip_frame).isShown());
        assertEquals("删除聊天记录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您当前未收到任何私信", ((TextView) chats.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(0, data(list).getCount());
    }

    @Test
    public void conversationLoadsPagesSendsAndRejectsEmpty() throws Exception {
        String token = login("13800000002", "secret2");
        // Eleven messages, 第0条 to 第10条, go to user 1 on top of the conversation's existing ones.
        for (int i = 0; i < 11; i++) {
            sendAs(token, 1, "第" + i + "条");
        }
        ChatActivity chat = chat(1, "林晓");
        ListView list = messages(chat);
        // The first page holds the newest 10, oldest first: 第1条 at position 0 and 第10条 at 9,
        // leaving 第0条 for the pull.
        waitFor(() -> data(list).getCount() == 10);
        assertEquals("第10条", text(list, 9));
        assertEquals("第1条", text(list, 0));

        pullForOlder(chat);
        // 10 + 3 = 13: the pull adds 第0条 and the two earlier messages, the oldest being the
        // greeting now at position 0.
        waitFor(() -> data(list).getCount() == 13);
        assertEquals("你好，我对口袋家教很感兴趣。", text(list, 0));

        // An empty field only raises the toast and adds no row.
        click(chat.findViewById(R.id.tv_send));
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(R.id.et_message)).setText("周末可以吗？");
        click(chat.findViewById(R.id.tv_send));
        // The sent text is appended at position 13 at once; the server copy is then polled, and an
        // IOException counts as not there yet.
        assertEquals("周末可以吗？", text(list, 13));
        waitFor(() -> {
            try {
                return call("GET", "/messages", "private_token", token, "dialogist_id", "1").contains("周末可以吗？");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void historyStaysPageableAroundDeletes() throws Exception {
        String token = login("13800000002", "secret2");
        int newest = 0;
        for (int i = 0; i < 11; i++) {
            // newest ends as the server_id of 第10条, the last one sent.
            newest = sendAs(token, 1, "第" + i + "条");
        }
        ChatActivity chat = chat(1, "林晓");
        ListView list = messages(chat);
        waitFor(() -> data(list).getCount() == 10);
        // The first message of a minute shows its time, however often its row is bound.
        assertEquals(View.VISIBLE, data(list).getView(0, null, list).findViewById(R.id.tv_sendtime).getVisibility());

        // Deleted on another device first, so this delete fails; the next pull still adds the
        // older messages above.
        call("DELETE", "/messages/" + newest, "private_token", token);
        // Position 9 is 第10条, already gone on the server. The confirmed delete therefore fails and
        // the list keeps its rows.
        delete(chat, 9);
        waitForToast("消息不存在");
        pullForOlder(chat);
        waitFor(() -> data(list).getCount() == 13);

        // All history is shown; a delete reloads the newest page, and older ones can be pulled again.
        delete(chat, 11);
        // The server now holds 11 messages, the 13 less the two deleted. The reload shows the
        // newest 10, and the next pull adds the one left over.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && data(list).getCount() == 10);
        pullForOlder(chat);
        waitFor(() -> data(list).getCount() == 11);
    }

    @Test
    public void messageFromOtherUserArrivesInOpenConversation() throws Exception {
        // Only the token of the second account is fetched; the app itself logs in as user 1.
        String wang = new com.google.gson.JsonParser().parse(call("POST", "/session.json", "login", "13800000002", "password", "secret2"))
                .getAsJsonObject().get("token").getAsString();
        login("13800000001", "secret1");
        ChatActivity chat = chat(2, "王磊");
        ListView list = messages(chat);
        waitFor(() -> data(list).getCount() == 2);

        int id = sendAs(wang, 1, "文件发你邮箱了");
        // With this task as the only one, the shadow ActivityManager reports the chat as the top
        // activity, as when the user is inside the conversation.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(chat, ChatActivity.class);
        shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        pushMessage(2, id);
        waitFor(() -> data(list).getCount() == 3);
        assertEquals("文件发你邮箱了", text(list, 2));
        // The pushed message is appended as an incoming row.
        assertTrue(!((Messages) data(list).getItem(2)).getOutgoing());
    }

    @Test
    public void justSentMessageIsDeletedAndMessagesReported() throws Exception {
        String token = login("13800000001", "secret1");
        ChatActivity chat = chat(2, "王磊");
        ListView list = messages(chat);
        waitFor(() -> data(list).getCount() == 2);
        type(chat, R.id.et_message, "发错了");
        click(chat.findViewById(R.id.tv_send));
        // A sent row gets its server_id only when the send returns; deleting before that would act
        // on a row without a server id.
        waitFor(() -> ((Messages) data(list).getItem(2)).getServer_id() != null);
        delete(chat, 2);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && data(list).getCount() == 2);
        assertTrue(!call("GET", "/messages", "private_token", token, "dialogist_id", "2").contains("发错了"));

        // The report button starts ReportActivity for a message report, with the dialogist's id 2
        // as report_id.
        actionBar(chat, R.id.tv_report_btn);
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("report_message_type", report.getStringExtra("report_type"));
        assertEquals(2, report.getIntExtra("report_id", 0));
    }
}
