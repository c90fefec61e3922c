/*
 * Exercises the event screens against the backend: the event list on the main page, the details
 * page with sign-up, attendees and recommendation, the venues map, and an event card on a profile.
 * Tests log in through the base class and open pages with its page helper. They then poll views
 * with waitFor, since every screen fills from network answers. Where a change must reach the
 * server, the test reads the event JSON back with the logged-in account's token.
 */
package com.albevex.app.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.ShowImageActivity;
import com.albevex.app.bean.EventListBean;
import com.albevex.app.module.map.EventMapActivity;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.wxapi.WXEntryActivity;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventTest extends AppTestBase {

    private static CommonFragmentActivity details(int id) {
        // Opens the shared fragment host on its event-details page for event id.
        return page(CommonFragmentActivity.EVENT_DETAILS_PAGE, id);
    }


    private static ListView eventList(MainPageActivity main) {
        // The list fragment is found by its class-name tag, and the pull-to-refresh widget is
        // unwrapped to its inner ListView.
        View view = main.getFragmentManager().findFragmentByTag(EventListFragment.class.getName()).getView();
        return ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void eventListPagesAndNeedsLoginForDetails() throws Exception {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        click(main.findViewById(R.id.main_tab_event_frame));
        ListView list = eventList(main);
        waitFor(() -> data(list).getCount() == 3);
        assertEquals("年度路演回顾", ((EventListBean.EventBean) data(list).getItem(0)).getTitle());
        // List positions count header views, so the first event row sits at index
        // getHeaderViewsCount(). Without a login the tap starts the WeChat entry activity instead
        // of the details.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "secret1");
        MainPageActivity mine = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        click(mine.findViewById(R.id.main_tab_event_frame));
        ListView rows = eventList(mine);
        waitFor(() -> data(rows).getCount() == 3);
        // Logged in, the third event carries the account's attended flag.
        assertTrue(((EventListBean.EventBean) data(rows).getItem(2)).getAttended());
        EventListFragment events = (EventListFragment) mine.getFragmentManager().findFragmentByTag(EventListFragment.class.getName());
        // Asks the fragment for page 2 and waits until it reports that page; the row count is
        // still three afterwards.
        events.refreshPage(2);
        waitFor(() -> events.getCurrentPage() == 2);
        assertEquals(3, data(rows).getCount());
        // The second data row opens the details page with event id 202 as its int extra.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(202, open.getIntExtra(CommonFragmentActivity.EXTRA_INT_KEY, 0));
    }

    @Test
    public void attendQuitAttendeesAndCover() throws Exception {
        login("13800000002", "secret2");
        // Left before the details arrive: the late answer fills nothing.
        beforeAnswers(() -> pageController(CommonFragmentActivity.EVENT_DETAILS_PAGE, 202).pause().stop().destroy());
        waitForNetwork();

        CommonFragmentActivity page = details(202);
        waitFor(() -> text(page, R.id.event_main_title).equals("找合伙人快速配对"));
        assertEquals("报名参加", text(page, R.id.event_main_sign_up));
        click(page.findViewById(R.id.event_main_sign_up));
        // Signing up flips the button to 取消报名 and raises the attendee line to one.
        waitFor(() -> text(page, R.id.event_main_sign_up).equals("取消报名"));
        assertEquals("参与活动  1  人", text(page, R.id.event_followers_text));

        click(page.findViewById(R.id.event_followers_text));
        // Tapping the attendee line swaps EventFollowListFragment into content_frame. The wait
        // covers the fragment, its list existing and its single attendee row.
        waitFor(() -> page.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EventFollowListFragment
                && ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)) != null
                && data(((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView()).getCount() == 1);
        // Back returns to the details fragment, whose sign-up button is waited for before it is
        // clicked again.
        actionBar(page, R.id.tv_back_btn);
        waitFor(() -> page.findViewById(R.id.event_main_sign_up) != null);

        click(page.findViewById(R.id.event_main_sign_up));
        waitFor(() -> text(page, R.id.event_main_sign_up).equals("报名参加"));
        // The withdrawal must reach the server: the event JSON read with the current token shows
        // attendees_count 0.
        assertTrue(call("GET", "/events/202.json", "private_token", com.albevex.app.bean.GlobalProfile.info.getProfile().getToken())
                .contains("\"attendees_count\":0"));
        click(page.findViewById(R.id.ilv_event_avatar));
        // Tapping the avatar opens the full-size image viewer.
        assertEquals(ShowImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeAndUnlikeAfterTheEvent() throws Exception {
        login("13800000001", "secret1");
        CommonFragmentActivity page = details(203);
        // Event 203 is over, so the recommend frame shows and sign-up is hidden.
        waitFor(() -> page.findViewById(R.id.recommend_frame).isShown());
        assertFalse(page.findViewById(R.id.event_main_sign_up).isShown());
        click(page.findViewById(R.id.tv_recommend_btn));
        waitFor(() -> page.findViewById(R.id.recommend_info_frame).isShown());
        assertEquals("有  2  人参加  0  人点赞", text(page, R.id.tv_recommend_info));

        login("13800000003", "secret3");
        CommonFragmentActivity other = details(203);
        // A third account sees the first account's recommendation counted as 推荐 (1).
        waitFor(() -> text(other, R.id.tv_recommend_btn).equals("推荐 (1)"));
        click(other.findViewById(R.id.tv_not_recommend_btn));
        // Polls the event JSON until the server records recommend false; an IOException counts as
        // not yet.
        waitFor(() -> {
            try {
                return call("GET", "/events/203.json", "private_token", com.albevex.app.bean.GlobalProfile.info.getProfile().getToken())
                        .contains("\"recommend\":false");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        assertTrue(other.findViewById(R.id.recommend_frame).isShown());

        login("13800000002", "secret2");
        CommonFragmentActivity stranger = details(203);
        // For this account the button reads 活动已结束 and is disabled.
        waitFor(() -> text(stranger, R.id.event_main_sign_up).equals("活动已结束"));
        assertFalse(stranger.findViewById(R.id.event_main_sign_up).isEnabled());
    }

    @Test
    public void venuesMapShowsMarkersThatOpenTheirEvent() {
        Intent intent = new Intent(AlbevexContext.getInstance(), EventMapActivity.class).putExtra(EventMapActivity.EVENT_TYPE, 1);
        // With EVENT_TYPE 1 the map fills from the backend; three children are waited for.
        EventMapActivity map = Robolectric.buildActivity(EventMapActivity.class, intent).setup().get();
        MapView view = map.findViewById(R.id.event_map);
        waitFor(() -> view.getChildCount() == 3);
        click(view.getChildAt(1));
        // The info window opened by tapping a marker is added as the map view's last child.
        View info = view.getChildAt(view.getChildCount() - 1);
        assertEquals("找合伙人快速配对", ((TextView) info.findViewById(R.id.info_window_title)).getText().toString());
        assertEquals("徐汇创业中心", ((TextView) info.findViewById(R.id.info_window_venue)).getText().toString());
        click(info);
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.EVENT_DETAILS_PAGE, open.getIntExtra(CommonFragmentActivity.KEY, 0));
        assertEquals(202, open.getIntExtra(CommonFragmentActivity.EXTRA_INT_KEY, 0));
        // Another marker shows its own window.
        click(view.getChildAt(2));
        // The same window view is reused for the next marker, with that marker's own title.
        assertTrue(info.isShown());
        assertFalse(((TextView) info.findViewById(R.id.info_window_title)).getText().toString().equals("找合伙人快速配对"));

        // With EVENT_TYPE 0 and a latitude and longitude, the map shows a single child and needs
        // no wait.
        Intent single = new Intent(AlbevexContext.getInstance(), EventMapActivity.class).putExtra(EventMapActivity.EVENT_TYPE, 0)
                .putExtra(EventMapActivity.EVENT_LAT, 31.19).putExtra(EventMapActivity.EVENT_LON, 121.43);
        MapView one = Robolectric.buildActivity(EventMapActivity.class, single).setup().get().findViewById(R.id.event_map);
        assertEquals(1, one.getChildCount());
    }

    @Test
    public void eventOnAPersonsProfileCanBeJoined() throws Exception {
        login("13800000002", "secret2");
        // Profile page of user 1, whose event card offers sign-up right on the card.
        CommonFragmentActivity profile = page(CommonFragmentActivity.PROFILE_FRAGMENT, 1);
        View event = profile.findViewById(R.id.elcv_event);
        waitFor(() -> ((TextView) event.findViewById(R.id.tv_name)).getText().toString().equals("教育科技创业者夜谈"));
        assertEquals("报名", ((TextView) event.findViewById(R.id.tv_attended)).getText().toString());
        click(event.findViewById(R.id.tv_attended));
        waitFor(() -> ((TextView) event.findViewById(R.id.tv_attended)).getText().toString().equals("已报名"));
        // The sign-up from the card must reach the server: event 201 reads attended true.
        assertTrue(call("GET", "/events/201.json", "private_token", com.albevex.app.bean.GlobalProfile.info.getProfile().getToken())
                .contains("\"attended\":true"));
    }
}
