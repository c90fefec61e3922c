/*
 * Exercises the profile screens: the user's own tab and the pages it opens, editing of basic info
 * and avatar, the improve-profile gate, the work and education lists, the skill, industry and text
 * editors, the resume editors, and the profile QR code and share. After UI actions the tests read
 * the user back from the server through serverProfile or call, and match exact fragments of the
 * JSON. A change counts only once it is stored. Screens started for a result are built by hand
 * from the recorded intent, and their results are fed back with receiveResult.
 */
package com.albevex.app.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.ResumeEditorActivity;
import com.albevex.app.activity.ResumeExpEditorActivity;
import com.albevex.app.activity.SettingSkillsActivity;
import com.albevex.app.activity.WorkListActivity;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.project.IdeaActivity;
import com.albevex.app.module.share.PeopleShareActivity;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.widget.EducationExperienceLabelGroupCustomView;
import com.albevex.app.widget.ProfessionalExperienceLabelGroupCustomView;
import com.albevex.app.widget.SkillLabelGroupCustomView;
import com.albevex.app.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AppTestBase {

    /** The user record as the server has it now. */
    private static String serverProfile(String token) throws Exception {
        // Returns the raw JSON body of the reload endpoint. Callers search it for exact key and
        // value text, so the key names, field order and spacing of the server's JSON all decide
        // whether those checks match.
        return call("GET", "/users/reload.json", "private_token", token);
    }

    @Test
    public void myProfileShowsUserAndOpensItsPages() throws Exception {
        login("13800000001", "secret1");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        click(main.findViewById(R.id.main_tab_profile_frame));
        // The profile tab fills from the server asynchronously, so the name is awaited before the
        // other labels are read once.
        waitFor(() -> text(main, R.id.tv_name).equals("林晓"));
        assertEquals("创业号：100001", text(main, R.id.tv_number));
        assertEquals("学而科技", text(main, R.id.tv_company));
        assertEquals("1", text(main, R.id.tv_friend_message));
        assertEquals("1个好友", text(main, R.id.tv_friend_sum));
        assertEquals("1个项目", text(main, R.id.tv_my_project_sum));

        // Each pair is a button id and the CommonFragmentActivity page constant that its click
        // must put under KEY. getNextStartedActivity removes the intent it returns, so each pass
        // checks only the intent its own click started.
        int[][] pages = {{R.id.btn_my_project, CommonFragmentActivity.MY_PROJECT_LIST}, {R.id.btn_friend, CommonFragmentActivity.MY_FRIEND_LIST},
                {R.id.btn_feedback, CommonFragmentActivity.FEED_BACK}, {R.id.btn_about_me, CommonFragmentActivity.ABOUT_PAGE}};
        for (int[] p : pages) {
            click(main.findViewById(p[0]));
            assertEquals(p[1], shadowOf(main).getNextStartedActivity().getIntExtra(CommonFragmentActivity.KEY, 0));
        }
        click(main.findViewById(R.id.rl_social_link_btn));
        // The social link button starts the share entry activity with open_type set to link_type.
        assertEquals("link_type", next(main, WXEntryActivity.class).getIntent().getStringExtra("open_type"));
    }

    @Test
    public void meTabShowsTheNameEditedWhenComingBack() throws Exception {
        String token = login("13800000002", "secret2");
        ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        MainPageActivity main = controller.get();
        click(main.findViewById(R.id.main_tab_profile_frame));
        waitFor(() -> text(main, R.id.tv_name).equals("王磊"));
        click(main.findViewById(R.id.tv_edit_my_profile));
        // The order follows a real navigation: the main page pauses, the edit screen is set up
        // from the intent it started, and only then does the main page stop.
        controller.pause();
        ActivityController<CommonFragmentActivity> edit = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        controller.stop();
        waitFor(() -> text(edit.get(), R.id.tv_name_label).equals("王磊"));
        // The name is changed on the server directly, not through the edit screen. Only a reload
        // when the main page returns can show it.
        call("PUT", "/users/profile.json", "private_token", token, "name", "王石");

        // Back: the main page resumes before the edit screen is destroyed.
        edit.pause();
        controller.restart().start().resume();
        edit.stop().destroy();
        // The main page must read the profile again on resume. A value kept from the first load
        // would still show the old name.
        waitFor(() -> text(main, R.id.tv_name).equals("王石"));
    }

    @Test
    public void modifyProfileFieldsAreSavedAndShown() throws Exception {
        String token = login("13800000002", "secret2");
        CommonFragmentActivity edit = page(CommonFragmentActivity.BASIC_INFO, 0);
        waitFor(() -> text(edit, R.id.tv_name_label).equals("王磊"));
        // tv_name shows a mask of six asterisks while the name itself is in tv_name_label.
        assertEquals("******", text(edit, R.id.tv_name));

        click(edit.findViewById(R.id.ll_name_frame));
        EditorActivity single = next(edit, EditorActivity.class);
        type(single, R.id.et_input_single_editor, "王石");
        actionBar(single, R.id.tv_save_btn);
        waitFor(single::isFinishing);
        // The editor's result is handed back by hand, and the basic-info screen must show the new
        // name right away.
        shadowOf(edit).receiveResult(single.getIntent(), shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals("王石", text(edit, R.id.tv_name_label));

        // The toast record is cleared before each step, so waitForToast matches this step's
        // success toast and not the previous one with the same text.
        ShadowToast.reset();
        click(edit.findViewById(R.id.ll_gender_frame));
        // Dialog item 1 is stored on the server as gender 1, as the check below shows.
        shadowOf(dialog()).clickOnItem(1);
        waitForToast("修改成功");
        ShadowToast.reset();
        click(edit.findViewById(R.id.ll_location_frame));
        AlertDialog city = dialog();
        // The city dialog fills its picker after it is shown. The test waits for displayed values
        // before confirming the default choice, which the server then stores as a province and
        // city string.
        waitFor(() -> ((NumberPicker) city.findViewById(R.id.city)).getDisplayedValues() != null);
        click(city.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("修改成功");
        String profile = serverProfile(token);
        assertTrue(profile.contains("\"name\":\"王石\""));
        assertTrue(profile.contains("\"gender\":1"));
        assertTrue(profile.contains("\"location\":\"北京 北京\""));
    }

    @Test
    public void avatarPickedFromAlbumIsUploaded() throws Exception {
        String token = login("13800000002", "secret2");
        CommonFragmentActivity edit = page(CommonFragmentActivity.BASIC_INFO, 0);
        waitFor(() -> text(edit, R.id.tv_name_label).equals("王磊"));
        click(edit.findViewById(R.id.ll_avatar_frame));
        // The avatar frame first starts ModifyAvatarActivity for a result. Answering it with
        // result code 8 makes the screen start an ACTION_PICK intent next.
        Intent chooser = startedForResult(edit);
        assertEquals(ModifyAvatarActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(edit).receiveResult(chooser, 8, null);
        Intent pick = startedForResult(edit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 64 by 64 PNG is written to the cache directory, so the Uri handed back points at
        // a decodable image.
        File picture = new File(edit.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("修改成功");
        // The stored avatar URL must point under the test server's own /uploads/ path.
        assertTrue(serverProfile(token).contains("\"medium_avatar_url\":\"" + server.url() + "/uploads/"));
        // The avatar view must end up holding a bitmap after the upload.
        assertTrue(((ImageView) edit.findViewById(R.id.ilv_avatar)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void improveProfileChecksWhetherIdeasMayBeCreated() throws Exception {
        login("13800000002", "secret2");
        EditorActivity improve = editor(EditorActivity.IMPROVE_MY_PROFILE_TYPE,
                bundle("improve_my_profile_type", "improve_type", "improve_my_profile_title", "完善资料"));
        assertEquals("在职观望", text(improve, R.id.tv_status));
        actionBar(improve, R.id.tv_next_btn);
        // The second account's profile is not complete enough, so the next button only shows this
        // toast and starts nothing.
        waitForToast("资料完善度不够，请检查您的资料是否都已完善");

        login("13800000001", "secret1");
        improve = editor(EditorActivity.IMPROVE_MY_PROFILE_TYPE,
                bundle("improve_my_profile_type", "improve_type", "improve_my_profile_title", "完善资料"));
        actionBar(improve, R.id.tv_next_btn);
        // improve was reassigned, so it is not effectively final. A final copy is taken because a
        // Java lambda may capture only effectively final locals.
        EditorActivity ready = improve;
        waitFor(() -> shadowOf(ready).peekNextStartedActivity() != null);
        assertEquals(IdeaActivity.class.getName(), shadowOf(improve).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds and sets up an EditorActivity listing user 1's work or education experiences. The
     * work flag picks both the bundle key for the user id and the editor type, and these must
     * agree.
     */
    private static ActivityController<EditorActivity> experienceList(boolean work) {
        Bundle b = new Bundle();
        b.putInt(work ? "work_experience_user_id" : "see_education_experience_user_id", 1);
        Intent intent = new Intent(AlbevexContext.getInstance(), EditorActivity.class)
                .putExtra(EditorActivity.EDITOR_TYPE, work ? EditorActivity.SEE_WORK_EXPERIENCE_EDITOR_TYPE
                        : EditorActivity.SEE_EDUCATION_EXPERIENCE_EDITOR_TYPE).putExtra(EditorActivity.EDITOR_EXTRA, b);
        return Robolectric.buildActivity(EditorActivity.class, intent).setup();
    }

    /**
     * Counts the items in the adapter of the ListView with that id, read again on every call.
     */
    private static int rows(EditorActivity list, int id) {
        return ((ListView) list.findViewById(id)).getAdapter().getCount();
    }

    /** Adds an experience through its editor, then deletes the first one from the list. */
    private void addAndDelete(boolean work) throws Exception {
        int listId = work ? R.id.slv_work_experience : R.id.slv_education_experience;
        ActivityController<EditorActivity> controller = experienceList(work);
        EditorActivity list = controller.get();
        // User 1 starts with one experience of each kind.
        waitFor(() -> rows(list, listId) == 1);

        actionBar(list, R.id.tv_add_btn);
        EditorActivity add = next(list, EditorActivity.class);
        actionBar(add, R.id.tv_complete_btn);
        // Completing the empty form must not finish the editor, because the required fields hold
        // it open.
        assertFalse(add.isFinishing());
        type(add, work ? R.id.tv_company : R.id.tv_school, work ? "云上科技" : "复旦大学");
        type(add, work ? R.id.tv_job : R.id.tv_degree, work ? "工程师" : "学士");
        click(add.findViewById(R.id.ll_start_year_frame));
        // Start-year item 6 and end-year item 0 produce the start_year 2020 and end_year 0 checked
        // at the end. Changing the year list's order or range changes these indexes.
        shadowOf(dialog()).clickOnItem(6);
        click(add.findViewById(R.id.ll_end_year_frame));
        shadowOf(dialog()).clickOnItem(0);
        actionBar(add, R.id.tv_complete_btn);
        waitFor(add::isFinishing);

        // Back on the list, which reloads when it shows again.
        controller.pause().resume();
        // The list shows the old entry plus the new one.
        waitFor(() -> rows(list, listId) == 2);
        // Opening the row (a swipe) slides its front view aside to show 删除, which is tapped.
        ListView rows = list.findViewById(listId);
        // getChildAt(0) is the first row view laid out on screen, which is the first item since
        // the list has not scrolled.
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        // The front view is taken as the row's last child, the one drawn over the delete button.
        View front = row.getChildAt(row.getChildCount() - 1);
        View delete = row.findViewById(R.id.tv_delete);
        // The front's right edge, after its translation, must sit at or left of the delete
        // button's left edge, so the button is fully uncovered.
        assertTrue(front.getRight() + front.getTranslationX() <= delete.getLeft());
        click(delete);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> rows(list, listId) == 1);
        // The first row held the older entry. After deleting it, the server keeps only the
        // experience added above, with the years picked above.
        String left = call("GET", "/users/1/" + (work ? "professional" : "educational") + "_experiences");
        assertTrue(left, left.contains(work ? "云上科技" : "复旦大学"));
        assertTrue(left.contains("\"start_year\":2020,\"end_year\":0"));
    }

    @Test
    public void workExperiencesAreListedAddedAndDeleted() throws Exception {
        login("13800000001", "secret1");
        addAndDelete(true);
    }

    @Test
    public void educationExperiencesAreListedAddedAndDeleted() throws Exception {
        login("13800000001", "secret1");
        addAndDelete(false);
    }

    @Test
    public void skillsAreAddedAndRemoved() throws Exception {
        String token = login("13800000002", "secret2");
        EditorActivity skills = editor(EditorActivity.SKILL_EDITOR_TYPE,
                bundle("skill_editor_content", "Java,Android,后端", "skill_editor_title", "技能"));
        type(skills, R.id.setting_skills_text, "JavaScript");
        click(skills.findViewById(R.id.setting_skills_commit_btn));
        waitFor(() -> ((LinearLayout) skills.findViewById(R.id.setting_skills_list)).getChildCount() == 4);
        // Deleting Java keeps JavaScript whole.
        click(((LinearLayout) skills.findViewById(R.id.setting_skills_list)).getChildAt(0));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> ((LinearLayout) skills.findViewById(R.id.setting_skills_list)).getChildCount() == 3);
        // The server list keeps the order of insertion with the deleted skill taken out.
        assertTrue(serverProfile(token).contains("\"skill_list\":[\"Android\",\"后端\",\"JavaScript\"]"));

        actionBar(skills, R.id.tv_back_btn);
        // Going back returns the remaining skills joined by commas under the same key the editor
        // was started with.
        assertEquals("Android,后端,JavaScript", shadowOf(skills).getResultIntent().getStringExtra("skill_editor_content"));

        // Started without a list, the first skill is the whole list.
        SettingSkillsActivity setting = Robolectric.buildActivity(SettingSkillsActivity.class).setup().get();
        LinearLayout rows = setting.findViewById(R.id.setting_skills_list);
        type(setting, R.id.setting_skills_text, "测试");
        click(setting.findViewById(R.id.setting_skills_commit_btn));
        // The wait only needs the first added skill to appear, so it checks for any row at all.
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(serverProfile(token).contains("\"skill_list\":[\"测试\"]"));
        type(setting, R.id.setting_skills_text, "测");
        click(setting.findViewById(R.id.setting_skills_commit_btn));
        // 测 is a prefix of 测试, and it still becomes a second entry of its own.
        waitFor(() -> rows.getChildCount() == 2);
        click(rows.getChildAt(1));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> rows.getChildCount() == 1);
        // Deleting row 1 removes only 测, so the server list is back to the single 测试.
        assertTrue(serverProfile(token).contains("\"skill_list\":[\"测试\"]"));
    }

    @Test
    public void industriesAreChosenFromTheListAndSaved() throws Exception {
        String token = login("13800000002", "secret2");
        Bundle b = bundle("industry_field_content", "互联网", "industry_field_title", "领域");
        b.putInt("industry_field_type", 0x00010010);
        EditorActivity industries = editor(EditorActivity.INDUSTRY_EDITOR_TYPE, b);
        ListView list = industries.findViewById(R.id.lv_industry_field_list);
        // The industry list's adapter is set after setup, so the test waits for it before building
        // rows.
        waitFor(() -> list.getAdapter() != null);
        // Entry 1 is the first trade of the first industry; entry 6 the first of the second.
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(6, null, list).performClick();
        actionBar(industries, R.id.tv_save_btn);
        waitFor(industries::isFinishing);
        // The two chosen trades come back in click order, joined by a comma, and the server stores
        // the same two as its areas.
        assertEquals("电子商务,互联网金融", shadowOf(industries).getResultIntent().getStringExtra("industry_field_content"));
        assertTrue(serverProfile(token).contains("\"areas\":[\"电子商务\",\"互联网金融\"]"));

        Intent intent = new Intent(AlbevexContext.getInstance(), WorkListActivity.class).putExtra(WorkListActivity.KEY, "投资");
        WorkListActivity work = Robolectric.buildActivity(WorkListActivity.class, intent).setup().get();
        ListView works = work.findViewById(R.id.resume_industries_list);
        waitFor(() -> works.getAdapter() != null);
        actionBar(work, R.id.tv_complete_btn);
        // Completing without choosing returns the value the work list was started with under the
        // same key.
        assertEquals("投资", shadowOf(work).getResultIntent().getStringExtra(WorkListActivity.KEY));
    }

    @Test
    public void singleMultiAndBioEditors() throws Exception {
        String token = login("13800000002", "secret2");
        // The multi-line editor starts with empty content, and saving sends the typed text to the
        // server as the bio.
        EditorActivity multi = editor(EditorActivity.MULTI_EDITOR_TYPE, bundle("multi_editor_content", "", "multi_editor_title", "简介"));
        type(multi, R.id.et_input_multi_editor, "喜欢做工具。");
        actionBar(multi, R.id.tv_save_btn);
        waitFor(multi::isFinishing);
        assertTrue(serverProfile(token).contains("\"bio\":\"喜欢做工具。\""));

        EditorActivity single = editor(EditorActivity.SINGLE_EDITOR_TYPE,
                bundle("single_title", "一句话介绍", "single_content", "x", "single_type", "modify_headline_type"));
        type(single, R.id.et_input_single_editor, "");
        actionBar(single, R.id.tv_save_btn);
        // An empty single-line entry is refused with a toast, and the editor stays open for the
        // next try.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(single, R.id.et_input_single_editor, "安卓工程师");
        actionBar(single, R.id.tv_save_btn);
        waitFor(single::isFinishing);
        // The single_type value routes the save to the headline field.
        assertTrue(serverProfile(token).contains("\"headline\":\"安卓工程师\""));

        EditorActivity bio = editor(EditorActivity.PEOPLE_BIO_TYPE, bundle("people_bio_content", "喜欢做工具。", "people_bio_title", "简介"));
        // The bio type only shows the content it was started with.
        assertEquals("喜欢做工具。", text(bio, R.id.tv_bio));
    }

    @Test
    public void resumeEditorsReturnTheText() {
        Intent intent = new Intent(AlbevexContext.getInstance(), ResumeEditorActivity.class).putExtra(ResumeEditorActivity.STRING_DATA_KEY, "旧");
        ResumeEditorActivity resume = Robolectric.buildActivity(ResumeEditorActivity.class, intent).setup().get();
        assertEquals("旧", text(resume, R.id.resume_editor_text));
        type(resume, R.id.resume_editor_text, "新简历");
        click(resume.findViewById(R.id.resume_commit_btn));
        assertEquals("新简历", shadowOf(resume).getResultIntent().getStringExtra(ResumeEditorActivity.EDITOR_DATA));

        intent = new Intent(AlbevexContext.getInstance(), ResumeExpEditorActivity.class).putExtra(ResumeExpEditorActivity.LAYOUT_TYPE_KEY, 1);
        ResumeExpEditorActivity exp = Robolectric.buildActivity(ResumeExpEditorActivity.class, intent).setup().get();
        type(exp, R.id.resume_exp_editor_text, "产品经理");
        click(exp.findViewById(R.id.resume_exp_editor_done_btn));
        // The experience editor sets RESULT_OK along with the text.
        assertEquals(Activity.RESULT_OK, shadowOf(exp).getResultCode());
        assertEquals("产品经理", shadowOf(exp).getResultIntent().getStringExtra(ResumeExpEditorActivity.EDITOR_DATA));
    }

    @Test
    public void profileQrCodeHoldsTheUserAddress() throws Exception {
        login("13800000001", "secret1");
        ActivityController<CommonFragmentActivity> controller = pageController(CommonFragmentActivity.PROFILE_FRAGMENT, 1);
        CommonFragmentActivity profile = controller.get();
        waitFor(() -> text(profile, R.id.tv_name).equals("林晓"));
        // The skill group's child count is halved to get the skill count. This relies on the group
        // holding two views per skill.
        assertEquals(1, ((SkillLabelGroupCustomView) profile.findViewById(R.id.slgcvSkill)).getChildCount() / 2);
        assertEquals(1, ((ProfessionalExperienceLabelGroupCustomView) profile.findViewById(R.id.pelgcv_professional)).getChildCount());
        assertEquals(1, ((EducationExperienceLabelGroupCustomView) profile.findViewById(R.id.eelgcv_educational)).getChildCount());

        // On the user's own profile, this button leads to the QR code image that is read next.
        click(profile.findViewById(R.id.tv_add_friend_btn));
        Bitmap code = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_profile_qr_code)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels go to ZXing. RGBLuminanceSource turns them into luminance,
        // HybridBinarizer into black and white, and QRCodeReader decodes the text, throwing if no
        // code is found.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The code must hold the profile address for user id 1.
        assertEquals("http://site.example/micro/users/1", decoded);
        // Recreated by the system, as on a rotation.
        controller.recreate();
        // controller.get() now returns the recreated activity. The old profile reference would
        // still point at the destroyed one.
        waitFor(() -> text(controller.get(), R.id.tv_name).equals("林晓"));
    }

    @Test
    public void profileIsSharedThroughWeChat() throws Exception {
        login("13800000001", "secret1");
        CommonFragmentActivity profile = page(CommonFragmentActivity.PROFILE_FRAGMENT, 1);
        waitFor(() -> text(profile, R.id.tv_name).equals("林晓"));
        actionBar(profile, R.id.tv_share_btn);
        // The share screen is opened for a result from the profile's action bar.
        PeopleShareActivity share = next(profile, PeopleShareActivity.class);
        click(share.findViewById(R.id.share_wx_friend));
        // The share screen finishes once it has handed off to the messaging entry point.
        waitFor(share::isFinishing);

        WXEntryActivity answer = next(share, WXEntryActivity.class);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The entry activity that receives the answer shows the success toast and finishes at
        // once.
        assertTrue(answer.isFinishing());
    }
}
