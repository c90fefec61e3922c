/*
 * Tests the app start, the main page's tabs and starts from notifications, under Robolectric.
 * splash runs the launcher, advances the main looper by two seconds and waits for it to finish.
 * start first marks the guide as seen, so the splash goes to the main page. Tabs are found by the
 * class-name tag of their fragment, and rows are counted through the pull-to-refresh list.
 * Accounts and server state come from AppTestBase's login, call and server.store. Notification
 * tests put JPush's extra JSON into a bundle under notification_bundle.
 */
package com.albevex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.chat.ChatListFragment;
import com.albevex.app.module.event.EventListFragment;
import com.albevex.app.module.people.PeopleListFragment;
import com.albevex.app.module.profile.MyProfileFragment;
import com.albevex.app.module.project.ProjectListFragment;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

public class StartTest extends AppTestBase {

    /** The splash runs to its end and hands over to the next screen. */
    private static StartActivity splash() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Two seconds of main-looper time lets the splash's timed steps run; waitFor covers any
        // work left over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> splash.isFinishing());
        return splash;
    }

    /** A start after the guide was seen: the splash hands over to the main page. */
    private MainPageActivity start() {
        // Records the current app version as already started. Without this the splash opens the
        // guide, as firstLaunchShowsGuideOnceThenMainPage expects.
        StorageHelper.setFirstStart(AlbevexContext.getInstance(), Utils.getAppVersion(AlbevexContext.getInstance()));
        return next(splash(), MainPageActivity.class);
    }

    private static Fragment tab(MainPageActivity main, Class<? extends Fragment> type) {
        // Looks up a tab fragment by the tag equal to its class name. It returns null if no
        // fragment has that tag.
        return main.getFragmentManager().findFragmentByTag(type.getName());
    }

    private static int rows(Fragment list) {
        // Reads the row count from the ListView inside the pull-to-refresh list.
        return data(((PullToRefreshListView) list.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView()).getCount();
    }

    @Test
    public void startWithoutAccountShowsProjectsFromServer() {
        MainPageActivity main = start();
        Fragment projects = tab(main, ProjectListFragment.class);
        // At least three rows are required, so the server may send more. Projects is the tab shown
        // at start, and the profile label shows the logged-out text.
        waitFor(() -> rows(projects) >= 3);
        assertFalse(projects.isHidden());
        assertEquals("未登录", ((TextView) main.findViewById(R.id.main_tab_profile_label)).getText().toString());
        ListView list = ((PullToRefreshListView) projects.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).length() > 0);
    }

    @Test
    public void startWithStoredAccountRefreshesProfile() throws Exception {
        login("13800000002", "secret2");
        // The first login leaves a stored account on the device. The reset and second login give a
        // token the server accepts for the rename.
        server.store.reset();
        // The server renamed the user since the last start: the refresh brings the new name.
        String token = login("13800000002", "secret2");
        call("PUT", "/users/profile.json", "private_token", token, "name", "王磊磊");
        // With the in-memory profile cleared, the start must load it, so the new name can only
        // come from the server.
        GlobalProfile.info.setProfile(null);

        MainPageActivity main = start();
        assertEquals("王磊磊", GlobalProfile.info.getProfile().getUser().getName());
        assertEquals("我", ((TextView) main.findViewById(R.id.main_tab_profile_label)).getText().toString());
    }

    @Test
    public void failedRefreshShowsErrorAndStillOpensMainPage() throws Exception {
        login("13800000002", "secret2");
        GlobalProfile.info.setProfile(null);
        // The stand-in forgets every session, so the stored token is refused.
        server.store.reset();

        MainPageActivity main = start();
        // The refused token shows a toast, and the profile stays empty with the tab logged out.
        // The account stored on the device is kept.
        assertEquals("请先登录", waitForToast());
        assertNull(GlobalProfile.info.getProfile());
        assertEquals("未登录", ((TextView) main.findViewById(R.id.main_tab_profile_label)).getText().toString());
        assertNotNull(AccountDBTask.getAccount(StorageHelper.getDefaultLogin(AlbevexContext.getInstance())));
    }

    @Test
    public void tabsSwitchAndLoggedOutTabsAskForLogin() throws Exception {
        MainPageActivity main = start();
        // Switching tabs hides the others: after people, projects is hidden, and after events,
        // people is hidden.
        click(main.findViewById(R.id.main_tab_people_frame));
        Fragment people = tab(main, PeopleListFragment.class);
        waitFor(() -> rows(people) == 3);
        assertTrue(tab(main, ProjectListFragment.class).isHidden());
        click(main.findViewById(R.id.main_tab_event_frame));
        assertFalse(tab(main, EventListFragment.class).isHidden());
        assertTrue(people.isHidden());

        // While logged out, the message tab starts the login screen and leaves the events tab
        // showing.
        click(main.findViewById(R.id.main_tab_message_frame));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(tab(main, EventListFragment.class).isHidden());

        // After logging in, the same tab shows the chat list, and the me tab loads this account's
        // name.
        login("13800000001", "secret1");
        click(main.findViewById(R.id.main_tab_message_frame));
        assertFalse(tab(main, ChatListFragment.class).isHidden());
        click(main.findViewById(R.id.main_tab_profile_frame));
        Fragment me = tab(main, MyProfileFragment.class);
        assertFalse(me.isHidden());
        waitFor(() -> "林晓".equals(((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void notificationBundlePicksTabAndOpensItsPage() {
        Bundle bundle = new Bundle();
        // The JPush extra JSON names the target. check_idea with idea_id selects projects and
        // opens that idea's page, and check_event selects events.
        bundle.putString(JPushInterface.EXTRA_EXTRA, "{\"check_idea\": true, \"idea_id\": 102}");
        Intent intent = new Intent(AlbevexContext.getInstance(), MainPageActivity.class).putExtra("notification_bundle", bundle);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        assertFalse(tab(main, ProjectListFragment.class).isHidden());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.PROJECT_MAIN_PAGE, details.getIntExtra(CommonFragmentActivity.KEY, 0));
        assertEquals(102, details.getIntExtra(CommonFragmentActivity.EXTRA_INT_KEY, 0));

        // The same intent builds a second main page with the event target put into the bundle.
        bundle.putString(JPushInterface.EXTRA_EXTRA, "{\"check_event\": true, \"event_id\": 201}");
        main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        assertFalse(tab(main, EventListFragment.class).isHidden());
        assertTrue(tab(main, ProjectListFragment.class).isHidden());
    }

    @Test
    public void loggedOutReturnShowsProjectsInsteadOfAskingAgain() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_EXTRA, "{\"check_messages\": true}");
        Intent intent = new Intent(AlbevexContext.getInstance(), MainPageActivity.class).putExtra("notification_bundle", bundle);
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class, intent).setup();
        // check_messages while logged out sends the user to the login screen first.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Back from the login screen without logging in.
        main.pause().resume();
        // On return no second login screen starts, and projects is shown instead.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(tab(main.get(), ProjectListFragment.class).isHidden());

        // Logged out while the me tab was left behind.
        login("13800000001", "secret1");
        main = Robolectric.buildActivity(MainPageActivity.class).setup();
        click(main.get().findViewById(R.id.main_tab_profile_frame));
        main.pause().stop();
        GlobalProfile.info.setProfile(null);
        // Coming back after a logout, with the me tab last shown, falls back to projects without
        // asking for login.
        main.restart().start().resume();
        assertEquals("未登录", text(main.get(), R.id.main_tab_profile_label));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(tab(main.get(), ProjectListFragment.class).isHidden());
    }

    @Test
    public void firstLaunchShowsGuideOnceThenMainPage() {
        FirstStartActivity guide = next(splash(), FirstStartActivity.class);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewpager);
        // The guide has five pages. Reaching index 1 keeps it open, while reaching the last, index
        // 4, closes it and opens the main page.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertFalse(guide.isFinishing());
        pager.setCurrentItem(4);
        assertTrue(guide.isFinishing());
        assertNotNull(next(guide, MainPageActivity.class));
        // A second launch skips the guide, since it was already shown.
        assertNotNull(next(splash(), MainPageActivity.class));
    }
}
