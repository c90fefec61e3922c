/*
 * Drives the report screen end to end under Robolectric against the test server from AppTestBase.
 * A form activity is built with a report type and target id, and its record row starts a second
 * ReportActivity for result. A row is tapped in that list, and its result is fed back to the form
 * by hand before a category is checked and the form is committed. Each test then reads the server
 * store's reports JSON to see what was sent, or that nothing was. The helpers run in order
 * (report, pickList, pickAndCommit), each working on the activity the one before returned.
 */
package com.albevex.app.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.Messages;
import com.albevex.app.support.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTestBase {

    /**
     * Builds and fully sets up a form for the given report type and target id; the title extra is
     * a fixed string.
     */
    private static ReportActivity report(String type, int id) {
        Intent intent = new Intent(AlbevexContext.getInstance(), ReportActivity.class)
                .putExtra(ReportActivity.REPORT_TYPE, type).putExtra(FragmentReport.REPORT_ID, id)
                .putExtra(FragmentReport.REPORT_TITLE, "举报");
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /** Opens the pick list from the form, as its record row does. */
    private static ReportActivity pickList(ReportActivity form) {
        click(form.findViewById(R.id.rl_pick_record));
        // Robolectric records the started intent but does not launch it, so the list activity is
        // built from that intent here.
        Intent intent = startedForResult(form);
        ReportActivity pick = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // Blocks until the list holds at least one row, so callers never read an empty adapter
        // before the first load.
        waitFor(() -> data(rows(pick)).getCount() > 0);
        return pick;
    }

    private static ListView rows(ReportActivity pick) {
        // The pull-to-refresh widget wraps a plain ListView, whose adapter positions count the
        // header as row 0.
        return ((PullToRefreshListView) pick.findViewById(R.id.lv_pick_list)).getRefreshableView();
    }

    /** Taps the list's row at the position, the pull-to-refresh header being row 0. */
    private static void tapRow(ListView list, int position) {
        // The row view comes from the list's own adapter, and the click passes the position as the
        // id too, which is what the item-click listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks the first record, hands it back to the form and checks the category. */
    private static void pickAndCommit(ReportActivity form, ReportActivity pick, String category) {
        // Position 1 is the first data item, item 0 of data(...).
        tapRow(rows(pick), 1);
        actionBar(pick, R.id.tv_complete_btn);
        assertTrue(pick.isFinishing());
        // Replays the list's result code and intent into the form, standing in for the platform
        // returning to the form.
        shadowOf(form).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("已选择一条记录", ((TextView) form.findViewById(R.id.tv_record_sum)).getText().toString());
        RadioGroup group = form.findViewById(R.id.rg_group);
        // Checks every radio whose label equals the category; if none matches, no category is
        // checked and the commit would be refused.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(category)) {
                group.check(group.getChildAt(i).getId());
            }
        }
        click(form.findViewById(R.id.tv_commit));
        waitForToast("提交成功");
        assertTrue(form.isFinishing());
    }

    @Test
    public void commentIsPickedAndReported() throws Exception {
        String chen = login("13800000003", "secret3");
        String body = call("POST", "/ideas/101/comments", "private_token", chen, "comment", "加我微信领红包");
        // The server_id from the JSON response is what the stored report must name as its
        // flaggable id.
        int comment = new com.google.gson.JsonParser().parse(body).getAsJsonObject().get("server_id").getAsInt();
        login("13800000002", "secret2");
        // 101 is both the report target and the idea the comment was posted on, so the list holds
        // exactly that comment.
        ReportActivity form = report(ReportActivity.REPORT_COMMENT_TYPE, 101);
        ReportActivity pick = pickList(form);
        assertEquals(1, data(rows(pick)).getCount());
        // A pull reloads the comments and ends.
        PullToRefreshListView refresh = pick.findViewById(R.id.lv_pick_list);
        pull(refresh);
        // The widget is refreshing right after the pull, and the count stays at 1 once it ends, so
        // a reload does not duplicate rows.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, data(rows(pick)).getCount());

        pickAndCommit(form, pick, "垃圾广告");
        String reports = server.store.reportsJson();
        // The whole JSON is the assertion message, so a failure shows what was stored.
        assertTrue(reports, reports.contains("\"reporter_id\":2") && reports.contains("\"flaggable_type\":\"Comment\"")
                && reports.contains("\"flaggable_id\":" + comment) && reports.contains("\"category\":\"垃圾广告\""));
    }

    @Test
    public void onlyReceivedMessagesArePicked() throws Exception {
        login("13800000001", "secret1");
        ReportActivity form = report(ReportActivity.REPORT_MESSAGE_TYPE, 2);
        ReportActivity pick = pickList(form);
        ListView list = rows(pick);
        // The list has one row, message 301, and that id must reach the stored report.
        assertEquals(1, data(list).getCount());
        assertEquals(301, (int) ((Messages) data(list).getItem(0)).getServer_id());

        pickAndCommit(form, pick, "人身攻击");
        String reports = server.store.reportsJson();
        assertTrue(reports, reports.contains("\"flaggable_type\":\"Message\"") && reports.contains("\"flaggable_id\":301"));
    }

    @Test
    public void pickedMessageStaysCheckedAsOlderOnesLoad() throws Exception {
        // The token is read straight from the session response, leaving the app's own login to the
        // later login call.
        String wang = new com.google.gson.JsonParser().parse(call("POST", "/session.json", "login", "13800000002", "password", "secret2"))
                .getAsJsonObject().get("token").getAsString();
        // Eleven new messages plus the one already listed make the 12 rows awaited after the pull
        // loads older ones.
        for (int i = 0; i < 11; i++) {
            call("POST", "/messages.json", "private_token", wang, "text", "第" + i + "条", "dialogist_id", "1");
        }
        login("13800000001", "secret1");
        ReportActivity pick = pickList(report(ReportActivity.REPORT_MESSAGE_TYPE, 2));
        ListView list = rows(pick);
        tapRow(list, 1);
        // The first item is kept as an object reference so identity, not position, is compared
        // after the list grows.
        Messages picked = (Messages) data(list).getItem(0);
        pull(pick.findViewById(R.id.lv_pick_list));
        waitFor(() -> data(list).getCount() == 12);
        for (int i = 0; i < data(list).getCount(); i++) {
            boolean checked = ((RadioButton) data(list).getView(i, null, list).findViewById(R.id.rb_pick)).isChecked();
            // Only the very object picked may show a checked radio; any other row checked, or the
            // picked row unchecked, fails.
            assertEquals(data(list).getItem(i) == picked, checked);
        }
    }

    @Test
    public void nothingIsSentWithoutRecordOrCategory() throws Exception {
        login("13800000001", "secret1");
        ReportActivity form = report(ReportActivity.REPORT_MESSAGE_TYPE, 2);
        click(form.findViewById(R.id.tv_commit));
        assertEquals("你未选择任何举报内容", waitForToast());
        // Complete tapped before the list has loaded.
        click(form.findViewById(R.id.rl_pick_record));
        Intent asked = startedForResult(form);
        beforeAnswers(() -> actionBar(Robolectric.buildActivity(ReportActivity.class, asked).setup().get(), R.id.tv_complete_btn));
        assertEquals("你没有选择任何内容", waitForToast());
        // Clears the toasts shown so far, so later waits cannot match the earlier toast.
        ShadowToast.reset();

        // A fresh list activity is built from a new started intent, separate from the one tapped
        // before loading.
        ReportActivity pick = pickList(form);
        actionBar(pick, R.id.tv_complete_btn);
        waitForToast("你没有选择任何内容");
        // With nothing picked, complete only shows the toast and the list stays open.
        assertFalse(pick.isFinishing());
        tapRow(rows(pick), 1);
        actionBar(pick, R.id.tv_complete_btn);
        shadowOf(form).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // A record is now set but no category, so the form refuses and stays open.
        actionBar(form, R.id.tv_commit_btn);
        waitForToast("你未选择举报类型");
        assertFalse(form.isFinishing());
        // The store is still empty after all three refusals.
        assertEquals("[]", server.store.reportsJson());
    }
}
