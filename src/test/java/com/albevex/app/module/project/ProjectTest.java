/*
 * Covers the project screens: the list with paging, search and industry filter, the user's created
 * and followed lists, and the profile check before creating. It also covers the details page with
 * follow, delete, failed loads and an ownerless idea, comments, and the multi-step add flow. The
 * remaining tests edit an idea, its funding and its employees, and check the QR codes and share.
 * Each step acts through the UI and then waits, because loading is asynchronous. Results are
 * verified on the server through call, whose JSON is matched as exact text. A few cases edit the
 * server's store by reflection to reach data its API cannot make.
 */
package com.albevex.app.module.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.FilterActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.ShowImageActivity;
import com.albevex.app.bean.ProjectBean;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.evaluation.EvaluationActivity;
import com.albevex.app.module.report.ReportActivity;
import com.albevex.app.module.share.ProjectShareActivity;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProjectTest extends AppTestBase {

    /**
     * Builds a fully set-up IdeaActivity. IDEA_TYPE picks the step it shows, and the IDEA_EXTRA
     * bundle carries that step's arguments.
     */
    private static IdeaActivity idea(String type, Bundle extra) {
        Intent intent = new Intent(AlbevexContext.getInstance(), IdeaActivity.class)
                .putExtra(IdeaActivity.IDEA_TYPE, type).putExtra(IdeaActivity.IDEA_EXTRA, extra);
        return Robolectric.buildActivity(IdeaActivity.class, intent).setup().get();
    }

    private static ListView list(Activity a, int id) {
        // The layout's view is a PullToRefreshListView, and the real ListView is the refreshable
        // view inside it.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static ProjectListFragment projects(MainPageActivity main) {
        // ProjectListFragment is added by MainPageActivity under its class name as tag.
        return (ProjectListFragment) main.getFragmentManager().findFragmentByTag(ProjectListFragment.class.getName());
    }

    /**
     * Reads the bitmap shown by an ImageView and decodes it as a QR code with ZXing, returning the
     * encoded text. It throws if the drawable is not a BitmapDrawable or no code is found.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    /**
     * Opens the dialog behind a frame and picks the choice at the given index.
     */
    private static void pick(Activity a, int frame, int item) {
        click(a.findViewById(frame));
        shadowOf(dialog()).clickOnItem(item);
    }

    @Test
    public void listSearchesThroughFilterAndPages() throws Exception {
        String token = login("13800000002", "secret2");
        // Ten ideas in one area and city are posted first, so the list has more than one page.
        for (int i = 0; i < 10; i++) {
            call("POST", "/ideas.json", "private_token", token, "title", "工具" + i, "areas", "企业服务", "city", "上海", "province", "上海");
        }
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) projects(main).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The first page holds ten rows.
        waitFor(() -> data(rows).getCount() == 10);
        // Scrolled to its end in one fling, the list loads the next page, each idea once.
        for (int i = 0; i < 20; i++) {
            rows.scrollListBy(rows.getHeight() / 2);
        }
        // The wait accepts 13 or more, then waitForNetwork lets any late page arrive. Exactly 13,
        // the three seeded ideas plus the ten posted, shows that no page was added twice.
        waitFor(() -> data(rows).getCount() >= 13);
        waitForNetwork();
        assertEquals(13, data(rows).getCount());
        // Page 3 lies past the data, so the counter moves and the rows stay at 13.
        projects(main).refreshPage(3);
        waitFor(() -> projects(main).getCurrentPage() == 3);
        assertEquals(13, data(rows).getCount());

        click(main.getActionBarCustomView().getView().findViewById(R.id.tv_filter_btn));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
        // The keyword matches a single seeded idea.
        type(filter, R.id.filter_idea_input_keyword, "方言");
        // Robolectric keeps the activity's focused view apart from the view tree's focus.
        shadowOf(filter).setCurrentFocus(filter.findViewById(R.id.filter_idea_input_keyword));
        actionBar(filter, R.id.tv_complete_btn);
        Intent asked = startedForResult(main);
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> data(rows).getCount() == 1);
        // The first idea sits after the header views, so the header count is its position in the
        // ListView.
        assertEquals("方言播客", ((ProjectBean) rows.getItemAtPosition(rows.getHeaderViewsCount())).getTitle());
        // The last header view echoes the search keyword with its label.
        assertEquals("搜索: 方言", ((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount() - 1, null, rows)).getText().toString());
    }

    @Test
    public void industryFilterTakesItsTrades() {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) projects(main).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // No login is done here, and the list still shows the three seeded ideas.
        waitFor(() -> data(rows).getCount() == 3);
        click(main.getActionBarCustomView().getView().findViewById(R.id.tv_filter_btn));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
        // Industry item 1 is chosen in the filter, with no keyword.
        pick(filter, R.id.my_resume_industry, 1);
        actionBar(filter, R.id.tv_complete_btn);
        Intent asked = startedForResult(main);
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // 互联网 takes 工地记账, whose only area is its trade 企业服务.
        waitFor(() -> data(rows).getCount() == 2);
        // The filtered idea comes first in the adapter.
        assertEquals("工地记账", ((ProjectBean) data(rows).getItem(0)).getTitle());
    }

    @Test
    public void myCreatedAndFollowedLists() throws Exception {
        login("13800000002", "secret2");
        // Page argument 1 lists the ideas the user created, and 2 lists those the user follows.
        CommonFragmentActivity created = page(CommonFragmentActivity.MY_PROJECT_LIST, 1);
        waitFor(() -> data(list(created, R.id.pull_refresh_list)).getCount() == 1);
        assertEquals("工地记账", ((ProjectBean) data(list(created, R.id.pull_refresh_list)).getItem(0)).getTitle());
        CommonFragmentActivity followed = page(CommonFragmentActivity.MY_PROJECT_LIST, 2);
        waitFor(() -> data(list(followed, R.id.pull_refresh_list)).getCount() == 1);
        assertEquals("口袋家教", ((ProjectBean) data(list(followed, R.id.pull_refresh_list)).getItem(0)).getTitle());

        login("13800000003", "secret3");
        CommonFragmentActivity none = page(CommonFragmentActivity.MY_PROJECT_LIST, 2);
        // An account that follows nothing gets the tip frame and its empty-list text instead of
        // rows.
        waitFor(() -> none.findViewById(R.id.ll_tip_frame).isShown());
        assertEquals("你还没有关注的项目哦~", text(none, R.id.tv_comment));
    }

    @Test
    public void creatingNeedsCompleteProfile() throws Exception {
        // Each row holds a phone, a password and the activity the add item must start. The
        // incomplete profile is sent to EditorActivity, and the complete one to IdeaActivity.
        for (String[] who : new String[][]{{"13800000002", "secret2", EditorActivity.class.getName()},
                {"13800000001", "secret1", IdeaActivity.class.getName()}}) {
            login(who[0], who[1]);
            MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
            click(main.getActionBarCustomView().getView().findViewById(R.id.tv_menu_btn));
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's item listener is called directly with the add item found in the menu.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_add_project));
            // The target is picked only after an asynchronous profile check, so the test waits for
            // a started activity.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(who[2], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void detailsFollowUnfollowAndFollowers() throws Exception {
        login("13800000002", "secret2");
        CommonFragmentActivity details = page(CommonFragmentActivity.PROJECT_MAIN_PAGE, 101);
        waitFor(() -> text(details, R.id.tv_name).equals("口袋家教"));
        assertEquals("林晓", text(details, R.id.tv_founder));
        // The second account already follows idea 101, so the button offers to unfollow, and one
        // required role is listed.
        assertEquals("取消关注", text(details, R.id.tv_un_follow));
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(R.id.ire_require_employee)).getChildCount());
        click(details.findViewById(R.id.tv_un_follow));
        waitFor(() -> details.findViewById(R.id.tv_follow).isShown());
        // Unfollowing drops the follower count to 0, and following again brings it back to 1.
        assertEquals("0", text(details, R.id.tv_follow_label));
        click(details.findViewById(R.id.tv_follow));
        waitFor(() -> text(details, R.id.tv_follow_label).equals("1"));

        click(details.findViewById(R.id.tv_follow_label));
        // Tapping the count swaps the content frame to ProjectFollowListFragment. The wait checks
        // the fragment, its view and its one row, because each becomes ready at a different time.
        waitFor(() -> {
            Fragment f = details.getFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof ProjectFollowListFragment && f.getView() != null
                    && data(list(details, R.id.pull_refresh_list)).getCount() == 1;
        });
        // If the swapped layout has no avatar view, the click goes to the decor view instead. The
        // step only has to raise nothing.
        click(details.findViewById(R.id.rriv_Avatar) == null ? details.getWindow().getDecorView() : details.findViewById(R.id.rriv_Avatar));
    }

    /** Sets a field of the stand-in's data, for a case its API can't make. */
    private static void set(Object record, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the record's own class, not inherited
        // ones. setAccessible lets a private field be written.
        java.lang.reflect.Field f = record.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(record, value);
    }

    @Test
    public void detailsBeforeLoadingAndWithoutOwner() throws Exception {
        login("13800000002", "secret2");
        // Details that failed to load: their buttons open nothing.
        CommonFragmentActivity missing = page(CommonFragmentActivity.PROJECT_MAIN_PAGE, 999);
        // Idea 999 does not exist, so the server's error shows this toast and no details are
        // bound.
        waitForToast("项目不存在");
        // Each id is a control that can start another screen. With no data loaded, none of them
        // may start anything.
        for (int id : new int[]{R.id.rriv_Avatar, R.id.tv_founder, R.id.tv_comment_label, R.id.tv_qr_code, R.id.tv_url, R.id.tv_more_details}) {
            click(missing.findViewById(id));
        }
        assertNull(shadowOf(missing).getNextStartedActivity());

        // A project whose owner is gone, its web address stored without a scheme.
        java.lang.reflect.Field ideas = server.store.getClass().getDeclaredField("ideas");
        ideas.setAccessible(true);
        // The key 101 is autoboxed to an Integer, so the lookup finds the idea only if the map is
        // keyed by Integer.
        Object idea = ((java.util.Map<?, ?>) ideas.get(server.store)).get(101);
        set(idea, "owner_id", 0);
        set(idea, "url", "www.tutor.example");
        CommonFragmentActivity details = page(CommonFragmentActivity.PROJECT_MAIN_PAGE, 101);
        waitFor(() -> text(details, R.id.tv_name).equals("口袋家教"));
        click(details.findViewById(R.id.tv_founder));
        // With owner_id 0, the founder link starts nothing.
        assertNull(shadowOf(details).getNextStartedActivity());
        click(details.findViewById(R.id.tv_url));
        assertEquals(Uri.parse("http://www.tutor.example"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void ownerDeletesIdeaAndSeesCover() throws Exception {
        login("13800000001", "secret1");
        CommonFragmentActivity details = page(CommonFragmentActivity.PROJECT_MAIN_PAGE, 101);
        // The owner sees a delete label where other users see follow or unfollow.
        waitFor(() -> text(details, R.id.tv_un_follow).equals("删除项目"));
        click(details.findViewById(R.id.rriv_Avatar));
        assertEquals(ShowImageActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        click(details.findViewById(R.id.tv_un_follow));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(details::isFinishing);
        // The finishing details screen returns the deleted idea's id under DELETE_KEY.
        assertEquals(101, shadowOf(details).getResultIntent().getIntExtra(ProjectDetailsFragment.DELETE_KEY, 0));
        // The server then answers an error for the idea, and search no longer lists it.
        assertTrue(call("GET", "/ideas/101.json", "private_token", "x").contains("error"));
        assertFalse(call("GET", "/explores/ideas/search.json", "page", "1").contains("口袋家教"));
    }

    @Test
    public void commentsAreAddedDeletedAndReported() throws Exception {
        login("13800000002", "secret2");
        Intent intent = new Intent(AlbevexContext.getInstance(), EvaluationActivity.class).putExtra("project_id", 101);
        EvaluationActivity comments = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
        ListView rows = list(comments, R.id.ptrlv_evaluation_list);
        EditText input = comments.findViewById(R.id.et_evaluation_input);
        // Sending with the field empty only shows the empty-comment toast and posts nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("评论信息不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("什么时候上线？");
        // Robolectric keeps the activity's focused view apart from the view tree's focus.
        shadowOf(comments).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> data(rows).getCount() == 1);

        // A fresh row view is inflated from the adapter to read the posted comment and reach its
        // delete button.
        android.view.View row = data(rows).getView(0, null, rows);
        assertEquals("什么时候上线？", ((TextView) row.findViewById(R.id.tv_evaluation_label)).getText().toString());
        click(row.findViewById(R.id.tv_delete_btn));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> data(rows).getCount() == 0);

        actionBar(comments, R.id.tv_report_btn);
        Intent report = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen is started with the comment report type.
        assertEquals("report_comment_type", report.getStringExtra("report_type"));
    }

    @Test
    public void addIdeaWithEmployeeAndFunding() throws Exception {
        String token = login("13800000001", "secret1");
        // Recreated by the system, as on a rotation, the screen keeps what was typed.
        ActivityController<IdeaActivity> typed = Robolectric.buildActivity(IdeaActivity.class, new Intent(AlbevexContext.getInstance(), IdeaActivity.class)
                .putExtra(IdeaActivity.IDEA_TYPE, IdeaActivity.IDEA_ADD_TYPE).putExtra(IdeaActivity.IDEA_EXTRA, new Bundle())).setup();
        type(typed.get(), R.id.et_name, "社区团购");
        typed.recreate();
        assertEquals("社区团购", text(typed.get(), R.id.et_name));

        IdeaActivity add = idea(IdeaActivity.IDEA_ADD_TYPE, new Bundle());
        // The next button checks the name first and the cover last, so each toast below marks
        // which check is reached.
        actionBar(add, R.id.tv_next_btn);
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "社区团购");
        type(add, R.id.et_details, "小区里的生鲜团购。");
        click(add.findViewById(R.id.rl_location_frame));
        AlertDialog city = dialog();
        waitFor(() -> ((NumberPicker) city.findViewById(R.id.city)).getDisplayedValues() != null);
        click(city.getButton(AlertDialog.BUTTON_POSITIVE));
        // Money item 0, status item 1 and team-size item 0 are picked from their dialogs.
        pick(add, R.id.rl_money_frame, 0);
        pick(add, R.id.rl_status_frame, 1);
        pick(add, R.id.rl_team_member_frame, 0);
        click(add.findViewById(R.id.rl_field_frame));
        Intent field = startedForResult(add);
        // The field editor's answer is given as EditorActivity.EDITOR_OK with the chosen area
        // under industry_field_content.
        shadowOf(add).receiveResult(field, EditorActivity.EDITOR_OK, new Intent().putExtra("industry_field_content", "电子商务"));
        actionBar(add, R.id.tv_next_btn);
        assertEquals("请设置项目封面", ShadowToast.getTextOfLatestToast());

        click(add.findViewById(R.id.rl_avatar_frame));
        Intent chooser = startedForResult(add);
        // As with the avatar, answering the chooser with result code 8 makes the screen start a
        // pick intent next.
        shadowOf(add).receiveResult(chooser, 8, null);
        Intent pick = startedForResult(add);
        File picture = new File(add.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        actionBar(add, R.id.tv_next_btn);
        // Once the cover is set, the next step starts only after an asynchronous save, so the test
        // waits for it.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        IdeaActivity employees = next(add, IdeaActivity.class);
        click(employees.findViewById(R.id.tv_add_require));
        Intent addEmployee = startedForResult(employees);
        // The employee editor is built from the intent the employee list started for result, and
        // its result is handed back by hand below.
        IdeaActivity employee = Robolectric.buildActivity(IdeaActivity.class, addEmployee).setup().get();
        pick(employee, R.id.et_role, 0);
        type(employee, R.id.et_details, "负责小程序");
        actionBar(employee, R.id.tv_save_btn);
        // A role and details alone are not enough. The time choice is still required, and its
        // toast names it.
        assertEquals("请输入参与度", ShadowToast.getTextOfLatestToast());
        click(employee.findViewById(R.id.rb_time_full));
        click(employee.findViewById(R.id.rb_salary_yes));
        click(employee.findViewById(R.id.rb_equity_yes));
        actionBar(employee, R.id.tv_save_btn);
        waitFor(employee::isFinishing);
        shadowOf(employees).receiveResult(addEmployee, shadowOf(employee).getResultCode(), shadowOf(employee).getResultIntent());
        // The returned employee appears as one row in the requirement list.
        assertEquals(1, ((ListView) employees.findViewById(R.id.lv_idea_require)).getAdapter().getCount());

        actionBar(employees, R.id.tv_next_btn);
        IdeaActivity funding = next(employees, IdeaActivity.class);
        // In the add flow the funding step offers to skip rather than delete.
        assertEquals("跳过", text(funding, R.id.tv_cancel));
        click(funding.findViewById(R.id.rb_round_1));
        click(funding.findViewById(R.id.rb_agree));
        type(funding, R.id.et_finance, "100");
        type(funding, R.id.et_percent, "8");
        click(funding.findViewById(R.id.tv_commit));
        waitFor(() -> shadowOf(funding).peekNextStartedActivity() != null);
        IdeaActivity complete = next(funding, IdeaActivity.class);
        click(complete.findViewById(R.id.tv_confirm));
        // The final confirm returns to MainPageActivity.
        assertEquals(MainPageActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());

        String mine = call("GET", "/users/1/ideas.json", "private_token", token, "page", "1");
        assertTrue(mine.contains("\"title\":\"社区团购\""));
        // The radio choices are stored as text labels, and the funding fields keep the typed
        // numbers as strings.
        assertTrue(mine.contains("\"role\":\"技术\",\"description\":\"负责小程序\",\"time\":\"全职\",\"salary\":\"有薪资\",\"equity\":\"有股份\""));
        assertTrue(mine.contains("\"round\":\"天使轮\",\"amount\":\"100\",\"equity\":\"8\",\"accept_crowd_funding\":true"));
        assertTrue(mine.contains("/uploads/"));
        assertTrue(call("GET", "/explores/ideas/search.json", "page", "1").contains("社区团购"));
    }

    @Test
    public void modifyIdeaItsFundingAndEmployees() throws Exception {
        String token = login("13800000001", "secret1");
        Bundle b = new Bundle();
        b.putInt("add_idea_id", 101);
        // IDEA_ADD_TYPE with add_idea_id loads idea 101 for editing. Here the complete button
        // saves and finishes instead of moving to the next step.
        IdeaActivity modify = idea(IdeaActivity.IDEA_ADD_TYPE, b);
        waitFor(() -> text(modify, R.id.et_name).equals("口袋家教"));
        type(modify, R.id.et_name, "口袋家教2");
        actionBar(modify, R.id.tv_complete_btn);
        waitFor(modify::isFinishing);

        Bundle f = new Bundle();
        f.putInt(AddIdeaFundingFragment.ADD_IDEA_EQUITY_ID, 101);
        f.putString(AddIdeaFundingFragment.ADD_IDEA_FUNDING_TYPE, AddIdeaFundingFragment.ADD_IDEA_FUNDING_MODIFY_TYPE);
        IdeaActivity funding = idea(IdeaActivity.IDEA_ADD_EQUITY_TYPE, f);
        // Idea 101 starts with a funding amount of 200.
        waitFor(() -> text(funding, R.id.et_finance).equals("200"));
        type(funding, R.id.et_finance, "300");
        click(funding.findViewById(R.id.tv_commit));
        waitFor(funding::isFinishing);
        assertTrue(call("GET", "/ideas/101.json", "private_token", token).contains("\"amount\":\"300\""));

        IdeaActivity again = idea(IdeaActivity.IDEA_ADD_EQUITY_TYPE, f);
        // In modify mode the funding screen's cancel button turns into delete once the existing
        // funding has loaded.
        waitFor(() -> text(again, R.id.tv_cancel).equals("删除"));
        click(again.findViewById(R.id.tv_cancel));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(again::isFinishing);

        Bundle e = new Bundle();
        e.putInt("idea_require_id", 101);
        e.putString("idea_employee_type", IdeaEmployeeFragment.IDEA_EMPLOYEE_MODIFY_TYPE);
        // The modify type loads idea 101's one requirement. Deleting it and confirming empties the
        // list.
        IdeaActivity employees = idea(IdeaActivity.IDEA_REQUIRE_TYPE, e);
        ListView rows = employees.findViewById(R.id.lv_idea_require);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> rows.getAdapter().getCount() == 0);

        // The server must show the new title, no requests and no funding.
        String idea = call("GET", "/ideas/101.json", "private_token", token);
        assertTrue(idea.contains("\"title\":\"口袋家教2\""));
        assertTrue(idea.contains("\"requests\":[]"));
        assertTrue(idea.contains("\"funding_request\":null"));
    }

    @Test
    public void qrCodesAndShare() throws Exception {
        login("13800000002", "secret2");
        Intent intent = new Intent(AlbevexContext.getInstance(), IdeaQRCodeActivity.class).putExtra("idea_id", 101);
        IdeaQRCodeActivity qr = Robolectric.buildActivity(IdeaQRCodeActivity.class, intent).setup().get();
        // IdeaQRCodeActivity encodes the idea address for id 101.
        assertEquals("http://partner-app.example/micro/ideas/101", decode(qr.findViewById(R.id.iv_idea_qr_code)));

        ActivityController<CommonFragmentActivity> controller = pageController(CommonFragmentActivity.PROJECT_MAIN_PAGE, 101);
        CommonFragmentActivity details = controller.get();
        waitFor(() -> text(details, R.id.tv_name).equals("口袋家教"));
        ProjectQcodeFragment code = new ProjectQcodeFragment();
        // Gson builds a ProjectBean holding only the server id 101, which is all the code fragment
        // needs here.
        ProjectBean bean = new com.google.gson.Gson().fromJson("{\"server_id\":101}", ProjectBean.class);
        code.setData(bean);
        details.switchContent(code);
        waitFor(() -> code.getView() != null);
        // The fragment's code uses a different base address from IdeaQRCodeActivity's, and both
        // end in the idea id.
        assertEquals("http://portal.example/micro/portal/ideas/101", decode(details.findViewById(R.id.iv_profile_qr_code)));

        // Back leaves the code fragment before the details page's share button is used.
        actionBar(details, R.id.tv_back_btn);
        actionBar(details, R.id.tv_share_btn);
        ProjectShareActivity share = next(details, ProjectShareActivity.class);
        click(share.findViewById(R.id.share_wx_social));
        waitFor(share::isFinishing);
        next(share, WXEntryActivity.class);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Recreated by the system while the code shows, as on a rotation.
        ProjectQcodeFragment again = new ProjectQcodeFragment();
        again.setData(bean);
        details.switchContent(again);
        waitFor(() -> again.getView() != null);
        controller.recreate();
        // After recreate, the new activity must load the details again.
        waitFor(() -> text(controller.get(), R.id.tv_name).equals("口袋家教"));
    }
}
