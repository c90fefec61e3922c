/*
 * Shows the signed-in user's profile hub and sends its menu entries to other screens. When the
 * view is created, and each time the fragment is unhidden, it asks GlobalProfile to refresh. The
 * shared mListener shows a progress dialog, redraws every view through updateStatus on success,
 * and ends any running pull-to-refresh on success or failure. One onClick handles all menu
 * buttons: most open CommonFragmentActivity through startPage with a page key, the preference and
 * social link entries open their own activities for a result, and the exit entry logs out after a
 * confirmation dialog. The views must be bound in onCreateView before the first update completes,
 * because updateStatus writes into them.
 */
package com.albevex.app.module.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfessionalExperienceBean;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.bean.UserStatus;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.project.ProjectListFragment;
import com.albevex.app.module.share.PeopleShareActivity;
import com.albevex.app.ui.RoundRectImageView;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Acts as the click listener for all ten buttons registered in onCreateView and tells them apart
 * by view id.
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    private RoundRectImageView rrivAvatar; // avatar
    private TextView tvName; // name
    private TextView tvNumber; // number
    private TextView tvHeadline; // headline
    private TextView tvCompany; // company
    private TextView tvMyProjectSum; // project sum
    private TextView tvFollowSum; // follow sum
    /**
     * Red badge with the pending friend request count; updateStatus hides it when the count is
     * zero.
     */
    private TextView tvFriendSum; // pending friend requests
    private TextView tvFollowSumLabel; // follow sum
    private TextView tvFriendSumLabel; // friend sum
    private TextView tvProjectSumLabel; // project sum
    /**
     * This field and ivLI each show a linked or an unlinked drawable, chosen in updateStatus from
     * the matching user field.
     */
    private ImageView ivWX; // WeChat link state
    private ImageView ivLI; // LinkedIn link state
    private View vHomePageBtn;
    private View vEditMyProfileBtn; // edit my info
    private View vPreferenceBtn; // preference settings
    private View vSocialLinkBtn; // social link btn
    private View vMyProjectBtn; // my project
    private View vFollowProjectBtn; // follow project
    private View vFeedbackBtn; //feedback
    private View vExitBtn; //exit
    private View vFriendBtn; //my friend
    private View vAboutMeBtn; //about me

    private PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Shared by every refresh path: the first load, unhiding and pull-down. Only a completed
     * update redraws the views; a failure just closes the dialog, so the screen keeps the values
     * it showed before.
     */
    private GlobalProfile.OnUpdateListener mListener = new GlobalProfile.OnUpdateListener() {
        @Override
        public void onUpdateStart() {
            Utils.showProgressDialog(getActivity(),"请稍后...");
        }

        @Override
        public void onUpdateComplete() {
            updateStatus();
            Utils.hideProgressDialog();
            // The update may have been started by onCreateView or onHiddenChanged rather than by a
            // pull, so the refresh indicator is closed only when one is actually running.
            if (mPullRefreshScrollView.isRefreshing()) {
                mPullRefreshScrollView.onRefreshComplete();
            }
        }

        @Override
        public void onUpdateFailure() {
            Utils.hideProgressDialog();
            if (mPullRefreshScrollView.isRefreshing()) {
                mPullRefreshScrollView.onRefreshComplete();
            }
        }
    };

    /**
     * Request code for the social link screen, passed to this fragment's own
     * startActivityForResult.
     */
    public final static int SOCIAL_LINK = 0x00010001;
    /**
     * Request code for the preference editor, which is also started from the fragment rather than
     * the activity.
     */
    public final static int PREFERENCE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pulling the scroll view down refreshes the profile
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // The layout's root view is the pull-to-refresh container itself, so this cast needs
        // fragment_my_profile to keep that view as its root.
        mPullRefreshScrollView = (PullToRefreshScrollView) view;
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reuses mListener, so the spinner is ended by onUpdateComplete or
                // onUpdateFailure.
                GlobalProfile.info.updateGlobalStatus(mListener);
            }
        });
        rrivAvatar = (RoundRectImageView) view.findViewById(R.id.rriv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        tvHeadline = (TextView) view.findViewById(R.id.tv_headline);
        tvCompany = (TextView) view.findViewById(R.id.tv_company);
        vEditMyProfileBtn = view.findViewById(R.id.tv_edit_my_profile);
        vPreferenceBtn = view.findViewById(R.id.tv_preference);
        vHomePageBtn = view.findViewById(R.id.tv_home_page);
        vSocialLinkBtn = view.findViewById(R.id.rl_social_link_btn);
        vMyProjectBtn = view.findViewById(R.id.btn_my_project);
        vFollowProjectBtn = view.findViewById(R.id.btn_follow_project);
        vFeedbackBtn = view.findViewById(R.id.btn_feedback);
        vExitBtn = view.findViewById(R.id.btn_exit);

        tvFriendSum = (TextView) view.findViewById(R.id.tv_friend_message);
        tvFollowSum = (TextView) view.findViewById(R.id.tv_follow_project_message);
        tvMyProjectSum = (TextView) view.findViewById(R.id.tv_my_project_message);
        ivLI = (ImageView)view.findViewById(R.id.iv_li);
        ivWX = (ImageView)view.findViewById(R.id.iv_wx);

        tvFollowSumLabel = (TextView)view.findViewById(R.id.tv_follow_project_sum);
        tvFriendSumLabel = (TextView)view.findViewById(R.id.tv_friend_sum);
        tvProjectSumLabel = (TextView)view.findViewById(R.id.tv_my_project_sum);
        vFriendBtn = view.findViewById(R.id.btn_friend);
        vAboutMeBtn = view.findViewById(R.id.btn_about_me);
        vHomePageBtn.setOnClickListener(this);
        vEditMyProfileBtn.setOnClickListener(this);
        vMyProjectBtn.setOnClickListener(this);
        vFollowProjectBtn.setOnClickListener(this);
        vFeedbackBtn.setOnClickListener(this);
        vPreferenceBtn.setOnClickListener(this);
        vFriendBtn.setOnClickListener(this);
        vAboutMeBtn.setOnClickListener(this);
        vExitBtn.setOnClickListener(this);
        vSocialLinkBtn.setOnClickListener(this);
        // Initial load; it runs only after every view above is assigned, because the completion
        // callback calls updateStatus.
        GlobalProfile.info.updateGlobalStatus(mListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the title and a share button that hands the cached profile details string to
     * PeopleShareActivity. It is called only from onHiddenChanged, so the bar is set when the
     * fragment is unhidden.
     */
    private void initActionBar() {
        getActionBarCustomView().setTitle("个人中心")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.R_SHARE)
                .setShareBtnOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent startingIntent = new Intent();
                        startingIntent.putExtra(PeopleShareActivity.PEOPLE_DETAILS, GlobalProfile.getInstance().mDetailsString);
                        startingIntent.setClass(getActivity(), PeopleShareActivity.class);
                        startActivity(startingIntent);
                        getActivity().overridePendingTransition(R.anim.anim_activity_up, 0);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Skipped while detached, since both the action bar and the progress dialog need the
        // activity.
        if (getActivity() != null) {
            if (!hidden) {
                initActionBar();
                // Refetches on every show, so counts changed on other screens are current when the
                // user returns.
                GlobalProfile.getInstance().updateGlobalStatus(mListener);
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Copies the cached GlobalProfile into the views and expects the profile, its user, resume and
     * stat to be present. Only the first professional experience is shown as the company; with
     * none, tvCompany keeps whatever text it already had.
     */
    public void updateStatus() {
        ProfileBean mProfile = GlobalProfile.info.getProfile();
        UserDetail user = mProfile.getUser();

        rrivAvatar.setImgUrl(user.getMedium_avatar_url());
        tvName.setText(user.getName());
        tvHeadline.setText(user.getHeadline());
        tvNumber.setText("创业号："+user.getNumber());
        ProfessionalExperienceBean[] experiences = mProfile.getResume().getProfessional_experiences();
        if (experiences != null && experiences.length > 0) {
            tvCompany.setText(experiences[0].getCompany());
        }

        UserStatus status = mProfile.getStat();
        // A null or zero value both mean unlinked; any other value, for example 7, shows the
        // linked icon. The same rule is applied to the second account below.
        if (user.getWechat() != null && user.getWechat() != 0) {
            ivWX.setImageDrawable(getResources().getDrawable(R.drawable.login_wx_icon));
        } else {
            ivWX.setImageDrawable(getResources().getDrawable(R.drawable.wx_un_link_icon));
        }
        if (user.getLinkedin() != null && user.getLinkedin() != 0) {
            ivLI.setImageDrawable(getResources().getDrawable(R.drawable.login_li_icon));
        } else {
            ivLI.setImageDrawable(getResources().getDrawable(R.drawable.li_un_link_icon));
        }
        // For example, 3 pending requests show "3" on a red badge; 0 removes the badge with GONE,
        // so it takes no space.
        int friendSum = status.getPending_friendships_count();
        if (friendSum > 0) {
            tvFriendSum.setText(String.valueOf(friendSum));
            tvFriendSum.setBackgroundResource(R.drawable.number_red_bg_sharp);
            tvFriendSum.setVisibility(View.VISIBLE);
        } else {
            tvFriendSum.setVisibility(View.GONE);
        }
        // The three labels are written even when a count is zero, giving for example "0个好友".
        tvFriendSumLabel.setText(status.getFriends_count()+"个好友");
        tvFollowSumLabel.setText(status.getFollowed_ideas_count()+"个项目");
        tvProjectSumLabel.setText(status.getIdeas_count()+"个项目");
    }


    /**
     * Opens a page with no extra int, using -1 as the marker that the two-argument form skips.
     */
    private void startPage(int key) {
        startPage(key,-1);
    }

    /**
     * A type of -1 means no extra is sent; 0 and above are sent. The request goes through the
     * activity's startActivityForResult, so the result reaches the activity, not this fragment.
     */
    private void startPage(int key,int type) {
        Intent i = new Intent();
        i.putExtra(CommonFragmentActivity.KEY, key);
        if (type>-1) {
            i.putExtra(CommonFragmentActivity.EXTRA_INT_KEY,type);
        }
        i.setClass(getActivity(), CommonFragmentActivity.class);
        getActivity().startActivityForResult(i, MainPageActivity.ProfileResultFlag);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment is detached are ignored, since every branch needs
        // the activity.
        Activity mActivity = getActivity();
        if (mActivity != null) {
            switch (v.getId()) {
                case R.id.tv_home_page: {
                    startPage(CommonFragmentActivity.PROFILE_FRAGMENT);
                    break;
                }
                case R.id.tv_edit_my_profile: {
                    //to editor the basic info
                    startPage(CommonFragmentActivity.BASIC_INFO);
                    break;
                }
                // Opens the editor in preference mode and seeds it with the user's current
                // accept-call-back flag and a title, both in the "editor_extra" bundle.
                case R.id.tv_preference: {
                    Intent preferenceIntent = new Intent();
                    preferenceIntent.putExtra("editor_type","preference_type");
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("preference_content",GlobalProfile.info.getProfile().getUser().getAccept_call_back());
                    mBundle.putString("preference_title","偏好设置");
                    preferenceIntent.putExtra("editor_extra", mBundle);
                    preferenceIntent.setClass(getActivity(), EditorActivity.class);
                    // Started from the fragment, not the activity, so the result with PREFERENCE
                    // is routed to this fragment's onActivityResult.
                    startActivityForResult(preferenceIntent, PREFERENCE);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                }
                case R.id.btn_friend:
                    startPage(CommonFragmentActivity.MY_FRIEND_LIST);
                    break;
                case R.id.btn_my_project: // my project
                    // The same list page serves both buttons, with the list type for each.
                    startPage(CommonFragmentActivity.MY_PROJECT_LIST, ProjectListFragment.TYPE_MY_PROJECT_LIST);
                    break;
                case R.id.btn_follow_project:
                    startPage(CommonFragmentActivity.MY_PROJECT_LIST, ProjectListFragment.TYPE_MY_FOLLOWED_PROJECT_LIST);
                    break;
                case R.id.btn_feedback:
                    startPage(CommonFragmentActivity.FEED_BACK);
                    break;
                case R.id.btn_about_me:
                    startPage(CommonFragmentActivity.ABOUT_PAGE);
                    break;
                case R.id.rl_social_link_btn:
                    // Opens WXEntryActivity in link mode, with the screen title in a bundle under
                    // "extra_extra".
                    Intent socialLinkIntent = new Intent();
                    socialLinkIntent.putExtra("open_type", "link_type");
                    // The mode is stored both as an intent extra and in the static
                    // AlbevexContext.sType; change both together.
                    AlbevexContext.sType = "link_type";
                    socialLinkIntent.setClass(getActivity(), WXEntryActivity.class);
                    Bundle mLinkBundle = new Bundle();
                    mLinkBundle.putString("social_link_title","社交关联");
                    socialLinkIntent.putExtra("extra_extra", mLinkBundle);
                    startActivityForResult(socialLinkIntent, SOCIAL_LINK);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                // Asks for confirmation first; the cancel button has no listener, so cancelling
                // only closes the dialog.
                case R.id.btn_exit:
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
                    mAlertDialog.setMessage("是否确定退出当前账号？")
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logout order: forget the default login, drop the cached
                                    // profile, mark the main activity logged out and move to the
                                    // project tab, then stop push. The cast requires the host to
                                    // be MainPageActivity.
                                    StorageHelper.setDefaultLogin(getActivity(), 0);
                                    GlobalProfile.info.setProfile(null);
                                    MainPageActivity activityMain = (MainPageActivity) getActivity();
                                    activityMain.setLoginStatus(false);
                                    activityMain.changePage(R.id.main_tab_project_frame);
                                    //退出登录后，停止极光推送
                                    JPushInterface.stopPush(getActivity().getApplicationContext());
                                }
                            });
                    mAlertDialog.create().show();
                    break;
            }
        }
    }
}
