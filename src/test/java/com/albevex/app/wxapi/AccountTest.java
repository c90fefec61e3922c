/*
 * Drives the account flows through the app's real screens against the backend: logging in by phone
 * or WeChat, registering, resetting and changing passwords, binding a phone, saving an email,
 * storing a preference and logging out. Each test builds activities with Robolectric, types into
 * fields and clicks. It then waits through waitFor until a toast, a finishing screen or a started
 * activity shows the outcome. Results are checked in three places: GlobalProfile.info, the account
 * stored in the database, and the backend itself, which is queried with call() or through
 * server.store. The base class resets the store and clears the profile before each test.
 */
package com.albevex.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.BindPhoneActivity;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.project.ProjectListFragment;
import com.albevex.app.module.register.RegisterActivity;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.util.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

public class AccountTest extends AppTestBase {

    private static String alias() throws Exception {
        // Reads the alias that JPushInterface keeps in a private static field, so the test can see
        // what the app registered for push.
        java.lang.reflect.Field f = JPushInterface.class.getDeclaredField("sAlias");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private static WXEntryActivity loginScreen(ActivityController<MainPageActivity> main) {
        // With no profile set, tapping the profile tab opens the login screen; next() fails the
        // test if some other activity was started.
        click(main.get().findViewById(R.id.main_tab_profile_frame));
        return next(main.get(), WXEntryActivity.class);
    }

    @Test
    public void logInFromTabThatNeedsLogin() throws Exception {
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
        WXEntryActivity login = loginScreen(main);
        type(login, R.id.et_mobile_phone, "13800000002");
        type(login, R.id.et_password, "secret2");
        click(login.findViewById(R.id.tv_commit));
        // The screen finishes only after the login answer has been handled on the main looper.
        waitFor(login::isFinishing);

        // The finishing login screen started an intent back to the main page, which is delivered
        // here as onNewIntent would be.
        Intent back = shadowOf(login).getNextStartedActivity();
        main.newIntent(back);
        assertEquals("我", ((TextView) main.get().findViewById(R.id.main_tab_profile_label)).getText().toString());
        assertEquals("王磊", GlobalProfile.info.getProfile().getUser().getName());
        // The profile's token must equal the access token stored for the default login id, so the
        // login was persisted and not only kept in memory.
        assertEquals(GlobalProfile.info.getProfile().getToken(),
                AccountDBTask.getAccount(StorageHelper.getDefaultLogin(login)).getAccess_token());
        assertEquals("user_2", alias());
    }

    @Test
    public void loginChecksFieldsAndShowsServerError() {
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
        WXEntryActivity login = loginScreen(main);
        type(login, R.id.et_mobile_phone, "13800000002");
        click(login.findViewById(R.id.tv_commit));
        // No waitFor is needed here: the missing password is caught before any request goes out.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong");
        click(login.findViewById(R.id.tv_commit));
        // With a wrong password, the backend's error text reaches a toast, the screen stays open
        // and no profile is set.
        waitFor(() -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(GlobalProfile.info.getProfile());
    }

    @Test
    public void registerWithVerifiedPhoneThenLogIn() throws Exception {
        Intent intent = new Intent(AlbevexContext.getInstance(), RegisterActivity.class)
                .putExtra(RegisterActivity.REGISTER_TYPE, RegisterActivity.REGISTER_MOBILE_PHONE);
        RegisterActivity phone = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Send with no number asks for no code, and the button stays free.
        click(phone.findViewById(R.id.tv_send_verification_code));
        // Idling two seconds would let a resend countdown tick, so an unchanged label shows that
        // no countdown started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("发送验证码", text(phone, R.id.tv_send_verification_code));
        type(phone, R.id.et_mobile_phone, "13900000009");
        CheckBox findable = phone.findViewById(R.id.cb_preference);
        // The preference box starts checked; unchecking it is why the backend later stores
        // accept_call_back as false.
        assertTrue(findable.isChecked());
        click(findable);
        click(phone.findViewById(R.id.tv_send_verification_code));
        // The backend records each code it sends, so the test can read the code instead of
        // guessing it.
        waitFor(() -> server.store.smsTo("13900000009") != null);
        String code = server.store.smsTo("13900000009");
        // A screen left while the code is checked takes the answer quietly.
        beforeAnswers(() -> {
            ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
            type(left.get(), R.id.et_mobile_phone, "13900000009");
            type(left.get(), R.id.et_verification_code, code);
            click(left.get().findViewById(R.id.tv_commit));
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
            left.pause().stop().destroy();
        });
        // Lets the held answer arrive at the destroyed screen; the test goes on only if that
        // raises nothing.
        waitForNetwork();

        // Picks a code that surely differs from the real one: "1111" when the real code is "0000",
        // and "0000" otherwise.
        type(phone, R.id.et_verification_code, code.equals("0000") ? "1111" : "0000");
        click(phone.findViewById(R.id.tv_commit));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.et_verification_code, code);
        click(phone.findViewById(R.id.tv_commit));
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);

        // A correct code makes the phone step start a second RegisterActivity for the profile
        // details.
        RegisterActivity profile = next(phone, RegisterActivity.class);
        type(profile, R.id.et_name, "赵新");
        type(profile, R.id.et_password, "newpass");
        type(profile, R.id.et_confirm_password, "newpass");
        // Choosing female here is what makes the backend return gender 1 below.
        click(profile.findViewById(R.id.tv_female));
        click(profile.findViewById(R.id.ll_location_frame));
        AlertDialog city = dialog();
        // The city picker fills its values after the dialog opens, so confirming before then would
        // leave the location empty.
        waitFor(() -> ((android.widget.NumberPicker) city.findViewById(R.id.city)).getDisplayedValues() != null);
        click(city.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("北京 北京", ((TextView) profile.findViewById(R.id.et_location)).getText().toString());
        click(profile.findViewById(R.id.ll_experience_frame));
        // The experience dialog is a plain item list, and its second item is picked.
        shadowOf(dialog()).clickOnItem(1);
        click(profile.findViewById(R.id.ll_field_frame));
        Intent field = startedForResult(profile);
        // The industry editor is not run: the test answers the started intent directly with
        // EDITOR_OK and a field value.
        shadowOf(profile).receiveResult(field, EditorActivity.EDITOR_OK, new Intent().putExtra("industry_field_content", "互联网"));
        // The next button in the action bar submits the profile; on success it opens the editor
        // for completing the profile.
        actionBar(profile, R.id.tv_next_btn);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);

        Intent improve = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditorActivity.IMPROVE_MY_PROFILE_TYPE, improve.getStringExtra(EditorActivity.EDITOR_TYPE));
        assertEquals("赵新", GlobalProfile.info.getProfile().getUser().getName());
        // call() logs in on the backend directly without touching the app's state, so the
        // registered name, gender and preference are read as the server stored them.
        assertTrue(call("POST", "/session.json", "login", "13900000009", "password", "newpass").contains("\"name\":\"赵新\""));
        String user = call("POST", "/session.json", "login", "13900000009", "password", "newpass");
        assertTrue(user.contains("\"gender\":1"));
        assertTrue(user.contains("\"accept_call_back\":false"));
    }

    @Test
    public void forgottenPasswordIsResetWithCode() throws Exception {
        // The controller is kept so that the test can pause, stop and restart the page.
        ActivityController<CommonFragmentActivity> controller = pageController(CommonFragmentActivity.FORGET_PASSWORD, 0);
        CommonFragmentActivity forget = controller.get();
        type(forget, R.id.forget_password_phone, "13800000003");
        click(forget.findViewById(R.id.forget_password_getcode));
        // The password fields appear only after the backend has accepted the request for a code.
        waitFor(() -> forget.findViewById(R.id.forget_password_psd_frame).isShown());
        // The resend countdown pauses while the screen is left, and goes on after.
        controller.pause().stop();
        // Five seconds pass while the page is stopped, yet the label still reads 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("60", text(forget, R.id.forget_password_getcode));
        // After the page resumes, one second moves the countdown from 60 to 59.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", text(forget, R.id.forget_password_getcode));
        String code = server.store.smsTo("13800000003");
        type(forget, R.id.forget_password_phone_code, code.equals("0000") ? "1111" : "0000");
        type(forget, R.id.forget_password_new_psd, "fresh123");
        type(forget, R.id.forget_password_new_psd_confirm, "fresh123");
        click(forget.findViewById(R.id.forget_password_confirm));
        waitForToast("验证码错误");
        // After the wrong-code error, the progress dialog is dismissed and the page stays usable
        // for a retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(forget, R.id.forget_password_phone_code, code);
        click(forget.findViewById(R.id.forget_password_confirm));
        waitFor(forget::isFinishing);

        assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
        // The new password logs in and the old one is refused, so the reset reached the backend.
        assertTrue(call("POST", "/session.json", "login", "13800000003", "password", "fresh123").contains("token"));
        assertTrue(call("POST", "/session.json", "login", "13800000003", "password", "secret3").contains("error"));
    }

    @Test
    public void changePasswordKeepsTheNewToken() throws Exception {
        // The token from before the change is kept, so it can be compared with the stored one
        // afterwards.
        String old = login("13800000002", "secret2");
        EditorActivity editor = editor(EditorActivity.PASSWORD_EDITOR_TYPE, bundle("password_title", "修改密码"));
        type(editor, R.id.et_current_password, "secret2");
        type(editor, R.id.et_new_password, "12345");
        actionBar(editor, R.id.tv_save_btn);
        // A five-character password is refused before any request is sent, so no wait is needed.
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.et_new_password, "better2");
        type(editor, R.id.et_confirm_password, "better2");
        actionBar(editor, R.id.tv_save_btn);
        waitFor(editor::isFinishing);

        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The account stored under id 2 must carry a token that differs from the old one and that
        // the backend accepts.
        String token = AccountDBTask.getAccount(2).getAccess_token();
        assertNotEquals(old, token);
        assertTrue(call("GET", "/users/reload.json", "private_token", token).contains("王磊"));
        assertTrue(call("POST", "/session.json", "login", "13800000002", "password", "better2").contains("token"));
    }

    @Test
    public void bindPhoneInEditorShowsNewPhone() throws Exception {
        login("13800000002", "secret2");
        // Opens the basic-info page, whose mobile row leads to the phone-binding editor.
        CommonFragmentActivity edit = page(CommonFragmentActivity.BASIC_INFO, 0);
        click(edit.findViewById(R.id.ll_mobile_frame));
        EditorActivity editor = next(edit, EditorActivity.class);
        assertEquals("绑定手机号", ((TextView) editor.getActionBarCustomView().getView().findViewById(R.id.tv_title)).getText().toString());
        type(editor, R.id.et_mobile_phone, "13700000002");
        click(editor.findViewById(R.id.tv_send_verification_code));
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the backend's record of the sent SMS for the new number.
        type(editor, R.id.et_verification_code, server.store.smsTo("13700000002"));
        click(editor.findViewById(R.id.tv_commit));
        waitFor(editor::isFinishing);

        assertEquals("13700000002", GlobalProfile.info.getProfile().getUser().getPhone());
        // The editor returns the new number in its result intent as well as updating the profile.
        assertEquals("13700000002", shadowOf(editor).getResultIntent().getStringExtra("mobile_number"));
    }

    @Test
    public void bindPhoneScreenChecksCodeThenBinds() throws Exception {
        login("13800000002", "secret2");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.modify_profile_phone_number_edit, "13800000001");
        click(bind.findViewById(R.id.verify_resend));
        // The number used by the other seeded account is rejected by the backend, and the progress
        // dialog is dismissed after the error.
        waitForToast("该手机号码已被使用");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(bind, R.id.modify_profile_phone_number_edit, "13700000003");
        click(bind.findViewById(R.id.verify_resend));
        waitFor(() -> server.store.smsTo("13700000003") != null);
        type(bind, R.id.modify_profile_phone_code_edit, "12");
        click(bind.findViewById(R.id.verify_btn_confirm));
        // A two-digit code is refused on format before any request, so the toast can be read at
        // once.
        assertEquals("短信验证码格式不对", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.modify_profile_phone_code_edit, server.store.smsTo("13700000003"));
        click(bind.findViewById(R.id.verify_btn_confirm));
        waitFor(bind::isFinishing);
        assertEquals("13700000003", GlobalProfile.info.getProfile().getUser().getPhone());
    }

    @Test
    public void saveEmailThenResendVerification() throws Exception {
        String token = login("13800000002", "secret2");
        EditorActivity editor = editor(EditorActivity.VERIFY_EMAIL_TYPE, bundle("verify_email_title", "邮箱"));
        type(editor, R.id.et_email, "linxiao@mail.example");
        click(editor.findViewById(R.id.tv_save));
        // The email already belongs to the other seeded account, so saving it fails with a toast.
        waitFor(() -> "Email已经被使用".equals(ShadowToast.getTextOfLatestToast()));
        type(editor, R.id.et_email, "wanglei@mail.example");
        click(editor.findViewById(R.id.tv_commit));
        // Asking for a verification email before any email is saved gives a toast instead of a
        // request.
        waitFor(() -> "请先填写邮箱".equals(ShadowToast.getTextOfLatestToast()));
        click(editor.findViewById(R.id.tv_save));
        waitFor(editor::isFinishing);
        // The backend's reload shows that the saved email now belongs to this account.
        assertTrue(call("GET", "/users/reload.json", "private_token", token).contains("wanglei@mail.example"));

        // The editor is reopened with the saved email passed in, as the app does once an email
        // exists, so that resending can be tried.
        editor = editor(EditorActivity.VERIFY_EMAIL_TYPE, bundle("verify_email_content", "wanglei@mail.example"));
        click(editor.findViewById(R.id.tv_commit));
        waitFor(() -> "验证邮件已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void preferenceIsStoredAndShownAgain() throws Exception {
        login("13800000002", "secret2");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        click(main.findViewById(R.id.main_tab_profile_frame));
        click(main.findViewById(R.id.tv_preference));
        EditorActivity pref = next(main, EditorActivity.class);
        CheckBox box = pref.findViewById(R.id.cb_preference);
        assertTrue(box.isChecked());
        click(box);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast can come before the profile is updated, so the flag is waited on separately.
        waitFor(() -> !GlobalProfile.info.getProfile().getUser().getAccept_call_back());

        click(main.findViewById(R.id.tv_preference));
        // The reopened editor reads the stored preference and shows the box unchecked.
        assertFalse(((CheckBox) next(main, EditorActivity.class).findViewById(R.id.cb_preference)).isChecked());
    }

    @Test
    public void weChatLoginRegistersThenLinkedAccountLogsIn() throws Exception {
        ActivityController<WXEntryActivity> login = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("open_type", "login_type")).setup();
        click(login.get().findViewById(R.id.iv_wx));
        // Tapping the WeChat button starts an activity; delivering that intent back to the login
        // screen completes the round trip in the test.
        login.newIntent(shadowOf(login.get()).getNextStartedActivity());
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        // An unknown WeChat user is sent on to registration.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
        // The phone verified, the profile step goes on with the WeChat user, who has no picture.
        Intent profile = new Intent(AlbevexContext.getInstance(), RegisterActivity.class).putExtra(RegisterActivity.REGISTER_TYPE,
                RegisterActivity.REGISTER_PROFILE).putExtra(RegisterActivity.REGISTER_EXTRA, bundle("register_profile_title", "注册个人信息"));
        // The profile step fills in the name from the WeChat user.
        assertEquals("wechat-user", text(Robolectric.buildActivity(RegisterActivity.class, profile).setup().get(), R.id.et_name));

        // Link the WeChat user to an account in the social link screen, then log in with WeChat.
        login("13800000001", "secret1");
        Bundle title = bundle("social_link_title", "社交关联");
        // The static mode and the intent extra both name linking here, and they are set back to
        // login below.
        AlbevexContext.sType = "link_type";
        ActivityController<WXEntryActivity> link = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("open_type", "link_type").putExtra("extra_extra", title)).setup();
        click(link.get().findViewById(R.id.tv_link_wx));
        // Returns the started intent to the linking screen, as the login flow did above.
        link.newIntent(shadowOf(link.get()).getNextStartedActivity());
        waitFor(() -> "关联微信成功".equals(ShadowToast.getTextOfLatestToast()));
        // The link counts only once the profile holds the WeChat data as well as showing the
        // toast.
        waitFor(() -> GlobalProfile.info.getProfile().getUser().getWechat() != null);

        // Clearing the profile makes the next WeChat tap a fresh login on the first screen.
        GlobalProfile.info.setProfile(null);
        AlbevexContext.sType = "login_type";
        click(login.get().findViewById(R.id.iv_wx));
        login.newIntent(shadowOf(login.get()).getNextStartedActivity());
        waitFor(() -> login.get().isFinishing());
        // The now linked WeChat user logs in as the account linked above.
        assertEquals("林晓", GlobalProfile.info.getProfile().getUser().getName());

        click(link.get().findViewById(R.id.tv_un_link_wx));
        waitFor(() -> "已取消微信关联".equals(ShadowToast.getTextOfLatestToast()));
        // After unlinking, the backend refuses a WeChat session for that openid.
        assertTrue(call("POST", "/session_with_wechat", "wechat[openid]", "wx-wechat-user").contains("error"));
    }

    @Test
    public void logOutClearsTheStoredLogin() throws Exception {
        login("13800000002", "secret2");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        click(main.findViewById(R.id.main_tab_profile_frame));
        waitFor(() -> text(main, R.id.tv_name).equals("王磊"));
        click(main.findViewById(R.id.btn_exit));
        // Logging out asks for confirmation in a dialog first.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertNull(GlobalProfile.info.getProfile());
        // A default login id of 0 means that no account will be restored at the next start.
        assertEquals(Integer.valueOf(0), StorageHelper.getDefaultLogin(main));
        assertEquals("未登录", ((TextView) main.findViewById(R.id.main_tab_profile_label)).getText().toString());
        assertTrue(JPushInterface.isPushStopped(main));
        // After logout, the project list fragment is looked up by its class-name tag and must be
        // showing.
        assertFalse(main.getFragmentManager().findFragmentByTag(ProjectListFragment.class.getName()).isHidden());
    }
}
