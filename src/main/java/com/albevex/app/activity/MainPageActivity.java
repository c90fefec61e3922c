/*
 * Hosts five tab pages as fragments that are all added once and then switched by hiding the others
 * and showing one, while a bottom bar highlights the chosen tab's icon and text. A push
 * notification bundle, from the launch intent or a later onNewIntent, is parsed into mPreIndex.
 * Each onResume hides every tab and shows that one, and once per notification asks the project,
 * people or event list to open the item named in the payload. mCurrentIndex holds the visible tab
 * and decides in changePage whether a tap refreshes it or switches to it. The message and profile
 * tabs need a stored profile; without one, checkLogin starts the login screen instead.
 */
package com.albevex.app.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.module.chat.ChatListFragment;
import com.albevex.app.module.event.EventListFragment;
import com.albevex.app.module.people.PeopleListFragment;
import com.albevex.app.module.profile.ModifyMyProfileFragment;
import com.albevex.app.module.profile.MyProfileFragment;
import com.albevex.app.module.project.ProjectListFragment;
import com.albevex.app.network.Login;
import com.albevex.app.wxapi.WXEntryActivity;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends BaseActivity {

    /**
     * Request and result codes checked in onActivityResult: a REQUEST_LOGIN result of
     * RESULT_LOGIN_OK marks the user logged in and opens the project tab, and other results are
     * ignored.
     */
    public static final int REQUEST_LOGIN = 0x10001;
    public static final int RESULT_LOGIN_OK = 0x10002;
    public static final int RESULT_LOGIN_CANCEL = 0x10003;
    /**
     * Intent extra key read by onNewIntent; an intent without it counts as false, so it sets the
     * logged-out label and hides the badge.
     */
    public static final String EXTRA_BOOLEAN = "extra_boolean";

    /**
     * Request code for which onActivityResult reads the returned int extra; type 2 swaps
     * ModifyMyProfileFragment into content_frame.
     */
    public static final int ProfileResultFlag = 1;

    // 0-项目 1-朋友 2-聊天 3-活动4-我
    public static final int PROJECT_INDEX = 0;
    /**
     * These values are also the keys of mFragments and the values held by mPreIndex and
     * mCurrentIndex, and getBtnByIndex maps each of them to its tab frame.
     */
    public static final int PEOPLE_INDEX = 1;
    public static final int MESSAGE_INDEX = 2;
    public static final int EVENT_INDEX = 3;
    public static final int PROFILE_INDEX = 4;
    /**
     * Written only by setLoginStatus; onStart reads it before refreshing it, so its first badge
     * update uses the state from the previous call.
     */
    private boolean isLogin = false;
    // 页面容器
    private ViewGroup vgProjectBtn;
    /**
     * getBtnByIndex casts the first child of each tab frame to TextView, so that child must stay a
     * TextView.
     */
    private ViewGroup vgPeopleBtn;
    private ViewGroup vgEventBtn;
    private ViewGroup vgMessageBtn;
    private ViewGroup vgProfileBtn;
    private TextView tvUserLabel;
    private TextView tvUnreadMessage;

    // Fragments
    private SparseArray<Fragment> mFragments = new SparseArray<>();
    // 记录选中页面
    private int mPreIndex = -1;
    /**
     * mCurrentIndex is the tab now shown, or -1 after hideAllFragment; mPreIndex is the tab
     * onResume shows next and follows every successful switch, so returning to the activity
     * restores the last tab.
     */
    private int mCurrentIndex = -1;

    /**
     * Last notification bundle received; onResume reads its JSON extra again to get the item id
     * while mIsNotificationOpen is set.
     */
    private Bundle mBundle;
    /**
     * True from parsing a notification until the onResume that consumes it, so a detail page opens
     * once and the login screen is forced only for a fresh notification.
     */
    private boolean mIsNotificationOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init can run before any view exists because it only sets mPreIndex and the notification
        // flag, which onResume reads later.
        init();
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.update(this);
        initFragments();
        setContentView(R.layout.activity_main_page);

        // 设置页面容器
        vgProjectBtn = (ViewGroup) findViewById(R.id.main_tab_project_frame);
        vgPeopleBtn = (ViewGroup) findViewById(R.id.main_tab_people_frame);
        vgEventBtn = (ViewGroup) findViewById(R.id.main_tab_event_frame);
        vgMessageBtn = (ViewGroup) findViewById(R.id.main_tab_message_frame);
        vgProfileBtn = (ViewGroup) findViewById(R.id.main_tab_profile_frame);

        tvUserLabel = (TextView) findViewById(R.id.main_tab_profile_label);
        tvUnreadMessage = (TextView) findViewById(R.id.main_page_unread_num);
        tvUnreadMessage.setBackgroundResource(R.drawable.number_red_bg_sharp);
    }

    private void init() {
        // When a profile is stored, its user's mobile alias is handed to Login.startJPush; with no
        // profile that call is skipped.
        ProfileBean profileBean = GlobalProfile.getInstance().getProfile();
        if (profileBean != null) {
            Log.v("Json", "JPUSH");
            Login.startJPush(profileBean.getUser().getMobile_alias(), this);
        }
        // A launch from a notification carries notification_bundle; any other launch starts on the
        // project tab with nothing to open.
        mBundle = getIntent().getBundleExtra("notification_bundle");
        if (mBundle != null) {
            // 根据推送内容中，设置当前页面索引
            parserNotification();
        } else {
            mPreIndex = PROJECT_INDEX;
            mIsNotificationOpen = false;
        }
    }

    private void parserNotification() {
        Log.v("Json", "有数据");
        // Set before parsing, so it stays true even when the JSON is malformed or names no known
        // page.
        mIsNotificationOpen = true;
        // 推送内容：项目 朋友 活动 等内容
        String content = mBundle.getString(JPushInterface.EXTRA_EXTRA);
        // 获取推送内容中的 各种extra信息。
        // {check_idea: true, idea_id: 50}
        try {
            JSONObject bundleJson = new JSONObject(content);
            // Absent keys read as false. The first true flag in the order messages, user, idea,
            // event wins: {check_messages: true, check_idea: true} picks MESSAGE_INDEX. With no
            // flag set, or on a JSONException, mPreIndex keeps its previous value.
            boolean isChat = bundleJson.optBoolean("check_messages", false);
            boolean isPeople = bundleJson.optBoolean("check_user", false);
            boolean isProject = bundleJson.optBoolean("check_idea", false);
            boolean isEvent = bundleJson.optBoolean("check_event", false);
            if (isChat) {
                mPreIndex = MESSAGE_INDEX;
            } else if (isPeople) {
                mPreIndex = PEOPLE_INDEX;
            } else if (isProject) {
                mPreIndex = PROJECT_INDEX;
            } else if (isEvent) {
                mPreIndex = EVENT_INDEX;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume in onResume.
        JPushInterface.onPause(this);
    }

    public void setMainUnreadNum(int num) {
        // Zero and negative counts both hide the badge instead of showing a number.
        if (num > 0) {
            tvUnreadMessage.setVisibility(View.VISIBLE);
            tvUnreadMessage.setText(String.valueOf(num));
        } else {
            tvUnreadMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化fragments
     */
    private void initFragments() {
        // New instances on every call, filed in mFragments under the tab index constants;
        // changePage and onResume cast them back to their concrete list classes.
        Fragment mainFragment = new ProjectListFragment();
        Fragment friendFragment = new PeopleListFragment();

        Fragment eventFragment = new EventListFragment();
        Fragment personalSetting = new MyProfileFragment();
        Fragment chatFragment = new ChatListFragment();

        // Keys are appended out of order; SparseArray.append falls back to a sorted insert then,
        // so lookups by key still work.
        mFragments.append(PEOPLE_INDEX, friendFragment);
        mFragments.append(EVENT_INDEX, eventFragment);
        mFragments.append(PROFILE_INDEX, personalSetting);
        mFragments.append(MESSAGE_INDEX, chatFragment);
        mFragments.append(PROJECT_INDEX, mainFragment);

        // All five go into main_content in one transaction, each tagged by its class name and
        // hidden at once, so nothing shows until onResume picks a tab.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!friendFragment.isAdded()) {
            ft.add(R.id.main_content, friendFragment, PeopleListFragment.class.getName());
            ft.hide(friendFragment);
        }
        if (!eventFragment.isAdded()) {
            ft.add(R.id.main_content, eventFragment, EventListFragment.class.getName());
            ft.hide(eventFragment);
        }
        if (!personalSetting.isAdded()) {
            ft.add(R.id.main_content, personalSetting, MyProfileFragment.class.getName());
            ft.hide(personalSetting);
        }

        if (!chatFragment.isAdded()) {
            ft.add(R.id.main_content, chatFragment, ChatListFragment.class.getName());
            ft.hide(chatFragment);
        }
        if (!mainFragment.isAdded()) {
            ft.add(R.id.main_content, mainFragment, ProjectListFragment.class.getName());
            ft.hide(mainFragment);
        }
        // Running the transaction now attaches the fragments before onResume hides, shows and
        // calls methods on them.
        if (!ft.isEmpty()) {
            ft.commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new notification replaces the stored bundle and sets mPreIndex; Android calls
            // onResume after onNewIntent, and that resume shows the tab.
            mBundle = intent.getBundleExtra("notification_bundle");
            if (mBundle != null) {
                parserNotification();
            }
            // This local isLogin shadows the field; setLoginStatus copies it in.
            boolean isLogin = intent.getBooleanExtra(EXTRA_BOOLEAN, false);
            setLoginStatus(isLogin);
        }
    }

    public void setLoginStatus(boolean value) {
        if (this.isLogin != value) {
            this.isLogin = value;
        }
        // Whenever the login state is set, a hidden action bar is shown again.
        if(!getActionBar().isShowing()){
            getActionBar().show();
        }
        // The logged-in branch dereferences the profile in GlobalProfile.info, its stat and its
        // unread list, so it needs a stored profile; the badge shows that list's size, e.g. 3
        // unread entries give 3.
        if (isLogin) {
            tvUserLabel.setText("我");
            setMainUnreadNum(GlobalProfile.info.getProfile().getStat().getUnreadMsg().size());
        } else {
            // Logging out clears the badge through setMainUnreadNum(0), which hides it.
            tvUserLabel.setText("未登录");
            setMainUnreadNum(0);
        }
    }

    /**
     * 隐藏全部fragment
     */
    private void hideAllFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(mFragments.get(PEOPLE_INDEX));
        ft.hide(mFragments.get(EVENT_INDEX));
        ft.hide(mFragments.get(PROFILE_INDEX));
        ft.hide(mFragments.get(MESSAGE_INDEX));
        ft.hide(mFragments.get(PROJECT_INDEX));
        ft.commit();
        // Run now, before a tab is shown again: a hide and a show of the same tab pending together
        // can cancel out, and the tab would miss its onHiddenChanged.
        getFragmentManager().executePendingTransactions();
        // With -1 the next changePage never takes the refresh path, and its getBtnByIndex(-1,
        // false) call falls to the default and changes no button.
        mCurrentIndex = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Every resume starts from no visible tab and shows mPreIndex's tab again, so the tab and
        // its button highlight are set anew each time the activity comes back.
        hideAllFragment();
        // mPreIndex is -1 only when the launch notification set no known flag or failed to parse;
        // then no tab is shown.
        if (mPreIndex >= 0) {
            if (mPreIndex == PROJECT_INDEX) {
                changePage(R.id.main_tab_project_frame);
                if (mIsNotificationOpen) {
                    // The detail page opens only on the first resume after the notification.
                    // Later resumes just show the tab.
                    mIsNotificationOpen = false;
                    String content = mBundle.getString(JPushInterface.EXTRA_EXTRA);
                    // 获取推送内容中的 各种extra信息。
                    try {
                        JSONObject bundleJson = new JSONObject(content);
                        // A missing idea_id throws JSONException, which is logged after the tab is
                        // already shown.
                        Integer ideaId = bundleJson.getInt("idea_id");
                        ((ProjectListFragment) mFragments.get(PROJECT_INDEX)).openProjectDetailsPage(ideaId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mPreIndex == PEOPLE_INDEX) {
                changePage(R.id.main_tab_people_frame);
                if (mIsNotificationOpen) {
                    mIsNotificationOpen = false;
                    String content = mBundle.getString(JPushInterface.EXTRA_EXTRA);
                    // 获取推送内容中的 各种extra信息。
                    try {
                        JSONObject bundleJson = new JSONObject(content);
                        // Same pattern with user_id for the people list.
                        Integer userId = bundleJson.getInt("user_id");
                        ((PeopleListFragment) mFragments.get(PEOPLE_INDEX)).openPeopleDetailsPage(userId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mPreIndex == PROFILE_INDEX) {
                // Without a login, the login screen is asked for only by a new notification;
                // after it was left, projects show.
                changePage(mIsNotificationOpen || GlobalProfile.info.getProfile() != null ? R.id.main_tab_profile_frame : R.id.main_tab_project_frame);
                // Cleared here, so a later resume still without a profile falls back to projects.
                if (mIsNotificationOpen) {
                    mIsNotificationOpen = false;
                }
            } else if (mPreIndex == EVENT_INDEX) {
                changePage(R.id.main_tab_event_frame);
                if (mIsNotificationOpen) {
                    mIsNotificationOpen = false;
                    String content = mBundle.getString(JPushInterface.EXTRA_EXTRA);
                    // 获取推送内容中的 各种extra信息。
                    try {
                        JSONObject bundleJson = new JSONObject(content);
                        // Same pattern with event_id for the event list.
                        Integer eventId = bundleJson.getInt("event_id");
                        ((EventListFragment) mFragments.get(EVENT_INDEX)).openEventDetailsPage(eventId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mPreIndex == MESSAGE_INDEX) {
                // Same rule as the profile branch. Example: a check_messages notification with no
                // profile goes to the message tab, where checkLogin opens the login screen; coming
                // back still without a profile, mIsNotificationOpen is false and the project tab
                // shows.
                changePage(mIsNotificationOpen || GlobalProfile.info.getProfile() != null ? R.id.main_tab_message_frame : R.id.main_tab_project_frame);
                if (mIsNotificationOpen) {
                    mIsNotificationOpen = false;
                }
            }
        }

    }

    public void onClick(View view) {
        // The clicked view's id is the page id; ids other than the five tab frames reach the
        // default case and change nothing.
        changePage(view.getId());
    }

    public void changePage(int pageId) {
        Fragment nextFragment;
        // The transaction is begun up front but committed only on the switch path; when the tab is
        // already shown or no profile is stored, it is dropped uncommitted.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (pageId) {
            // 项目列表
            case R.id.main_tab_project_frame:
                nextFragment = mFragments.get(PROJECT_INDEX);
                // Tapping the tab already shown refreshes its list instead of switching; the
                // profile tab has no such branch and does nothing then.
                if (mCurrentIndex == PROJECT_INDEX) {
                    ((ProjectListFragment) nextFragment).refreshPage();
                } else {
                    ft.hide(mFragments.get(PEOPLE_INDEX));
                    ft.hide(mFragments.get(EVENT_INDEX));
                    ft.hide(mFragments.get(PROFILE_INDEX));
                    ft.hide(mFragments.get(MESSAGE_INDEX));
                    ft.show(nextFragment);
                    ft.commit();
                    // The old button is unhighlighted before mCurrentIndex changes, since
                    // getBtnByIndex works from the index; -1 changes nothing.
                    getBtnByIndex(mCurrentIndex, false);
                    mCurrentIndex = PROJECT_INDEX;
                    // mPreIndex follows, so the next onResume returns to this tab.
                    mPreIndex = mCurrentIndex;
                    getBtnByIndex(mCurrentIndex, true);
                }
                break;
            // 查看朋友列表
            case R.id.main_tab_people_frame:
                nextFragment = mFragments.get(PEOPLE_INDEX);
                if (mCurrentIndex == PEOPLE_INDEX) {
                    ((PeopleListFragment) nextFragment).refreshPage();
                } else {
                    ft.hide(mFragments.get(PROJECT_INDEX));
                    ft.hide(mFragments.get(EVENT_INDEX));
                    ft.hide(mFragments.get(PROFILE_INDEX));
                    ft.hide(mFragments.get(MESSAGE_INDEX));
                    ft.show(nextFragment);
                    ft.commit();
                    getBtnByIndex(mCurrentIndex, false);
                    mCurrentIndex = PEOPLE_INDEX;
                    mPreIndex = mCurrentIndex;
                    getBtnByIndex(mCurrentIndex, true);
                }
                break;
            // 查看我的消息
            case R.id.main_tab_message_frame:
                nextFragment = mFragments.get(MESSAGE_INDEX);
                // Without a stored profile checkLogin has already started the login screen; the
                // tab, both indexes and the buttons stay as they were.
                if (checkLogin()) {
                    if (mCurrentIndex == MESSAGE_INDEX) {
                        ((ChatListFragment) nextFragment).initData(1);
                    } else {
                        ft.hide(mFragments.get(PROJECT_INDEX));
                        ft.hide(mFragments.get(PEOPLE_INDEX));
                        ft.hide(mFragments.get(PROFILE_INDEX));
                        ft.hide(mFragments.get(EVENT_INDEX));
                        ft.show(nextFragment);
                        ft.commit();
                        getBtnByIndex(mCurrentIndex, false);
                        mCurrentIndex = MESSAGE_INDEX;
                        mPreIndex = mCurrentIndex;
                        getBtnByIndex(mCurrentIndex, true);
                    }
                }
                break;
            // 活动列表
            case R.id.main_tab_event_frame:
                nextFragment = mFragments.get(EVENT_INDEX);
                if (mCurrentIndex == EVENT_INDEX) {
                    ((EventListFragment) nextFragment).refreshPage();
                } else {
                    ft.hide(mFragments.get(PROJECT_INDEX));
                    ft.hide(mFragments.get(PEOPLE_INDEX));
                    ft.hide(mFragments.get(PROFILE_INDEX));
                    ft.hide(mFragments.get(MESSAGE_INDEX));
                    ft.show(nextFragment);
                    ft.commit();
                    getBtnByIndex(mCurrentIndex, false);
                    mCurrentIndex = EVENT_INDEX;
                    mPreIndex = mCurrentIndex;
                    getBtnByIndex(mCurrentIndex, true);
                }
                break;
            // 控制设置
            case R.id.main_tab_profile_frame:
                nextFragment = mFragments.get(PROFILE_INDEX);
                // Same login gate as the message tab.
                if (checkLogin()) {
                    if (mCurrentIndex != PROFILE_INDEX) {
                        ft.hide(mFragments.get(PROJECT_INDEX));
                        ft.hide(mFragments.get(PEOPLE_INDEX));
                        ft.hide(mFragments.get(EVENT_INDEX));
                        ft.hide(mFragments.get(MESSAGE_INDEX));
                        ft.show(nextFragment);
                        ft.commit();
                        getBtnByIndex(mCurrentIndex, false);
                        mCurrentIndex = PROFILE_INDEX;
                        mPreIndex = mCurrentIndex;
                        getBtnByIndex(mCurrentIndex, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置指定tabBtn的选中状态
     *
     * @param index （0：project；1：people；2：message；3：event；4：profile）
     * @return 总是返回null
     */
    private ViewGroup getBtnByIndex(int index, boolean isFocus) {
        // isFocus true puts the *_show drawable above the text and colors it tab_word_blue; false
        // puts *_hide and black. Any other index, including -1, matches no case.
        switch (index) {
            case PROJECT_INDEX:
                if (isFocus) {
                    ((TextView) vgProjectBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.project_show), null, null);
                    ((TextView) vgProjectBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.tab_word_blue));
                } else {
                    ((TextView) vgProjectBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.project_hide), null, null);
                    ((TextView) vgProjectBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case PEOPLE_INDEX:
                if (isFocus) {
                    ((TextView) vgPeopleBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.friend_show), null, null);
                    ((TextView) vgPeopleBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.tab_word_blue));
                } else {
                    ((TextView) vgPeopleBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.friend_hide), null, null);
                    ((TextView) vgPeopleBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case MESSAGE_INDEX:
                if (isFocus) {
                    ((TextView) vgMessageBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_show), null, null);
                    ((TextView) vgMessageBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.tab_word_blue));
                } else {
                    ((TextView) vgMessageBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_hide), null, null);
                    ((TextView) vgMessageBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case EVENT_INDEX:
                if (isFocus) {
                    ((TextView) vgEventBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.event_show), null, null);
                    ((TextView) vgEventBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.tab_word_blue));
                } else {
                    ((TextView) vgEventBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.event_hide), null, null);
                    ((TextView) vgEventBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case PROFILE_INDEX:
                if (isFocus) {
                    ((TextView) vgProfileBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.setting_show), null, null);
                    ((TextView) vgProfileBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.tab_word_blue));
                } else {
                    ((TextView) vgProfileBtn.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.setting_hide), null, null);
                    ((TextView) vgProfileBtn.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                }
                break;
            default:
                break;
        }
        return null;
    }

    public void switchContent(Fragment fragment) {
        // Replaces whatever is in content_frame, a container other than main_content where the
        // tabs live, sliding in from the right; no back-stack entry is added.
        getFragmentManager().
                beginTransaction().setCustomAnimations(R.animator.fragment_right_in,
                R.animator.fragment_right_out).replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This first update uses the login flag from before this start; setLoginStatus below then
        // sets label and badge from whether a profile is stored now, so the final state follows
        // the profile.
        if (isLogin && GlobalProfile.info.getProfile() != null) {
            setMainUnreadNum(GlobalProfile.info.getProfile().getStat().getUnreadMsg().size());
        } else {
            setMainUnreadNum(0);
        }
        ProfileBean profile = GlobalProfile.getInstance().getProfile();
        if (profile != null) {
            setLoginStatus(true);
        } else {
            setLoginStatus(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ProfileResultFlag && data != null) {
            // An absent extra reads as -1 and, like any type but 2, changes nothing.
            int type = data.getIntExtra(CommonFragmentActivity.EXTRA_INT_KEY, -1);
            // 2：修改个人资料
            if (type == 2) {
                switchContent(new ModifyMyProfileFragment());
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // Only a successful login acts: it sets the logged-in label and badge and switches to
            // the project tab; a cancel leaves the screen as it was.
            if (resultCode == RESULT_LOGIN_OK) {
                setLoginStatus(true);
                changePage(R.id.main_tab_project_frame);
            }
        }
    }

    /**
     * 检查是否已经登录
     *
     * @return true：已经登录，false：未登录
     */
    public boolean checkLogin() {
        // The stored profile is the only login test. When it is missing, this also starts
        // WXEntryActivity as the login screen, marking the request both in the open_type extra and
        // in AlbevexContext.sType and passing an empty bundle under extra_extra; callers take
        // false as a sign to do nothing further.
        ProfileBean profileBean = GlobalProfile.getInstance().getProfile();
        if (profileBean != null) {
            return true;
        } else {
            // 未登录，则启动登录页面
            Log.v("Json", "启动登录1");
            Intent intent = new Intent();
            intent.putExtra("open_type", "login_type");
            AlbevexContext.sType = "login_type";
            intent.setClass(this, WXEntryActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("extra_extra", bundle);
            startActivity(intent);
            //通过此方法设置了Activity跳转动画
            this.overridePendingTransition(
                    R.anim.anim_activity_right_in,
                    R.anim.anim_activity_left_out);
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Back never reaches the default handling: it asks for confirmation, and only the positive
        // button finishes the activity while the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder = builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage("你确定要离开我们的应用吗？");
        builder.create().show();
    }
}
