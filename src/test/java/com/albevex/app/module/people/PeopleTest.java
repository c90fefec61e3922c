/*
 * Drives the people screens end to end under Robolectric against the test server reached through
 * AppTestBase. It covers the people tab's list with its filter and paging, a profile's friend
 * request and its answer, and the friend list's deny, delete, accept and search actions. Each test
 * logs in as a seeded account, builds the activity, acts through clicks and typing, then waits for
 * lists or labels to reach the expected state. Calling login again mid-test lets one test play
 * both sides of a friendship, with the server holding the state in between.
 */
package com.albevex.app.module.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.FilterActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.chat.ChatActivity;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.widget.FriendLabelGroupCustomView;
import com.albevex.app.widget.IdeaLabelGroupCustomView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends AppTestBase {


    /**
     * Joins the name of every item in the list's adapter, each followed by a space, then trims the
     * end. A waitFor can then compare the whole visible set in one string. An empty adapter gives
     * an empty string, and item order matters.
     */
    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < data(list).getCount(); i++) {
            b.append(((UserDetail) data(list).getItem(i)).getName()).append(' ');
        }
        return b.toString().trim();
    }

    /** Runs the people filter screen and hands its answer to the main page. */
    private static void filter(MainPageActivity main, int roleItem, String keyword) {
        // Tapping the filter button only records the intent to start FilterActivity. Robolectric
        // runs nothing from it, so the filter screen is built by hand from that recorded intent.
        click(main.getActionBarCustomView().getView().findViewById(R.id.tv_filter_btn));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
        click(filter.findViewById(R.id.my_resume_role));
        // roleItem is an index into the role dialog's choices. In the tests below, index 0 with an
        // empty keyword lists everyone again.
        shadowOf(dialog()).clickOnItem(roleItem);
        type(filter, R.id.filter_idea_input_keyword, keyword);
        // Typing alone does not give the field activity focus in Robolectric, so the shadow's
        // current focus is set before completing.
        shadowOf(filter).setCurrentFocus(filter.findViewById(R.id.filter_idea_input_keyword));
        actionBar(filter, R.id.tv_complete_btn);
        // The filter's result code and intent are handed to the request the main page started for
        // result. Robolectric would not deliver them on its own.
        shadowOf(main).receiveResult(startedForResult(main), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void peopleListFiltersSearchesAndPages() throws Exception {
        login("13800000001", "secret1");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Selecting the people tab adds PeopleListFragment, which is then looked up by its class
        // name used as the fragment tag.
        click(main.findViewById(R.id.main_tab_people_frame));
        PeopleListFragment people = (PeopleListFragment) main.getFragmentManager().findFragmentByTag(PeopleListFragment.class.getName());
        ListView list = ((PullToRefreshListView) people.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The first load shows three people.
        waitFor(() -> data(list).getCount() == 3);
        // Asking for page 2 must move the page counter, while the count stays at three. So a page
        // past the data adds no rows and repeats none.
        people.refreshPage(2);
        waitFor(() -> people.getCurrentPage() == 2);
        assertEquals(3, data(list).getCount());

        // Role item 1 alone narrows the list to one person. The next call uses role item 0 with a
        // keyword and narrows by text instead.
        filter(main, 1, "");
        waitFor(() -> names(list).equals("王磊"));
        filter(main, 0, "设计师");
        waitFor(() -> names(list).equals("陈静"));
        // Clearing every filter lists everyone again.
        filter(main, 0, "");
        waitFor(() -> data(list).getCount() == 3);
    }

    @Test
    public void friendRequestIsAnsweredThenChatOpens() throws Exception {
        login("13800000002", "secret2");
        // A profile that fails to load: its avatar opens nothing, and a screen left before the
        // failure arrives takes it quietly.
        CommonFragmentActivity missing = page(CommonFragmentActivity.PROFILE_FRAGMENT, 99);
        // Profile 99 does not exist, so the server's error arrives as this toast and no profile
        // data is bound.
        waitForToast("用户不存在");
        click(missing.findViewById(R.id.rriv_avatar));
        // With no profile loaded, tapping the avatar must start no activity.
        assertNull(shadowOf(missing).getNextStartedActivity());
        // Inside beforeAnswers, a second screen for the missing profile is paused, stopped and
        // destroyed. waitForNetwork then lets its failure arrive with no live screen, and the test
        // goes on only if that raises nothing.
        beforeAnswers(() -> pageController(CommonFragmentActivity.PROFILE_FRAGMENT, 99).pause().stop().destroy());
        waitForNetwork();

        CommonFragmentActivity profile = page(CommonFragmentActivity.PROFILE_FRAGMENT, 3);
        waitFor(() -> text(profile, R.id.tv_name).equals("陈静"));
        IdeaLabelGroupCustomView ideas = profile.findViewById(R.id.ilgcv_idea);
        waitFor(() -> ideas.getChildCount() == 1);
        // The requester has not yet asked, so the button offers to add a friend. After the click
        // its label turns into the withdraw label once the server accepts the request.
        assertEquals("添加好友", text(profile, R.id.tv_add_friend_btn));
        click(profile.findViewById(R.id.tv_add_friend_btn));
        waitFor(() -> text(profile, R.id.tv_add_friend_btn).equals("撤销好友邀请"));
        assertEquals("好友申请已提交", ShadowToast.getTextOfLatestToast());
        // The reloaded profile shows her one idea once.
        assertEquals(1, ideas.getChildCount());

        // 陈静 sees the request in her friend list and accepts it.
        login("13800000003", "secret3");
        CommonFragmentActivity friends = page(CommonFragmentActivity.MY_FRIEND_LIST, 0);
        ListView rows = friends.findViewById(R.id.pull_refresh_list);
        waitFor(() -> data(rows).getCount() == 1);
        // getView with a null convertView inflates a fresh row bound to the adapter's current
        // item, rather than reading a recycled child of the ListView.
        View row = data(rows).getView(0, null, rows);
        assertEquals("王磊", ((TextView) row.findViewById(R.id.friend_item_name)).getText().toString());
        click(row.findViewById(R.id.friend_item_accept));
        // After accepting, the row stays and only its accept button leaves VISIBLE. That is how a
        // friend is told apart from a pending request here.
        waitFor(() -> data(rows).getCount() == 1
                && data(rows).getView(0, null, rows).findViewById(R.id.friend_item_accept).getVisibility() != View.VISIBLE);

        login("13800000002", "secret2");
        CommonFragmentActivity again = page(CommonFragmentActivity.PROFILE_FRAGMENT, 3);
        // Now that the two users are friends, the friend section becomes shown and the message
        // button appears.
        waitFor(() -> again.findViewById(R.id.ll_friend_frame).isShown());
        assertEquals("发送私信", text(again, R.id.tv_send_message_btn));
        waitFor(() -> ((FriendLabelGroupCustomView) again.findViewById(R.id.flgcvFriend)).getChildCount() == 1);
        click(again.findViewById(R.id.tv_send_message_btn));
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for server id 3, the profile's user. getIntExtra returns the fallback
        // 0 only when the extra is absent.
        assertEquals(3, chat.getIntExtra(ChatActivity.serverIdKey, 0));
        click(again.findViewById(R.id.rl_bio_frame));
        // The bio row opens EditorActivity in the read-only bio type.
        assertEquals(EditorActivity.PEOPLE_BIO_TYPE, shadowOf(again).getNextStartedActivity().getStringExtra(EditorActivity.EDITOR_TYPE));
    }

    @Test
    public void friendListDeniesDeletesAndSearches() throws Exception {
        String token = login("13800000001", "secret1");
        CommonFragmentActivity friends = page(CommonFragmentActivity.MY_FRIEND_LIST, 0);
        ListView rows = friends.findViewById(R.id.pull_refresh_list);
        // The first account starts with two rows. The first has a deny button, so it is a pending
        // request, and the other is an existing friend.
        waitFor(() -> data(rows).getCount() == 2);
        click(data(rows).getView(0, null, rows).findViewById(R.id.friend_item_deny));
        waitFor(() -> data(rows).getCount() == 1);

        // Both a long click and a plain click at position 0 are driven straight through the
        // ListView with no row view. The confirmation dialog that follows is accepted to delete
        // the remaining friend.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        rows.performItemClick(null, 0, 0);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> data(rows).getCount() == 0);
        // The server's own list must show both collections empty, matched against the raw JSON
        // text.
        assertTrue(call("GET", "/friendships.json", "private_token", token, "page", "1").contains("\"friends\":[],\"pending_friends\":[]"));

        // The request is sent to the server directly, so the third account has one pending request
        // waiting when she opens her list.
        call("POST", "/users/3/friends", "private_token", token);
        login("13800000003", "secret3");
        CommonFragmentActivity mine = page(CommonFragmentActivity.MY_FRIEND_LIST, 0);
        ListView list = mine.findViewById(R.id.pull_refresh_list);
        waitFor(() -> data(list).getCount() == 1);
        click(data(list).getView(0, null, list).findViewById(R.id.friend_item_accept));
        waitFor(() -> data(list).getCount() == 1 && data(list).getView(0, null, list).findViewById(R.id.friend_item_accept).getVisibility() != View.VISIBLE);
        android.widget.EditText search = mine.findViewById(R.id.et_search_input);
        search.setText("林");
        // The shadow's focus is set on the search field before the search action is fired through
        // onEditorAction.
        shadowOf(mine).setCurrentFocus(search);
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The search text narrows the accepted friends to the one whose name contains it.
        waitFor(() -> names(list).equals("林晓"));
    }
}
