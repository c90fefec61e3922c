/*
 * Shows one user's profile, loads that user's profile and friend list from the server, and lets
 * the viewer act on the friendship. onCreate reads the target id from the arguments; onCreateView
 * binds the views, resolves the logged-in user and their account, then starts loadProfile and
 * loadFriendListData, whose handlers fill the screen through updateContent and updateFriendList.
 * mProfile, set by updateContent, is the shared state the click handlers read, and its is_friend
 * value decides which friendship request each button sends. The add, accept, revoke and delete
 * requests call loadProfile again on success, so the buttons are rebuilt from the server's new
 * state. When the viewed id equals the logged-in id, the page becomes the user's own profile and
 * the add-friend button opens a QR code screen.
 */
package com.albevex.app.module.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.ShowImageActivity;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.FriendsListBean;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.module.chat.ChatActivity;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.profile.ProfileQRCodeFragment;
import com.albevex.app.module.project.ProjectListFragment;
import com.albevex.app.module.share.PeopleShareActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.TimeUtility;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.EducationExperienceLabelGroupCustomView;
import com.albevex.app.widget.EventLabelCustomView;
import com.albevex.app.widget.FriendLabelGroupCustomView;
import com.albevex.app.widget.IdeaLabelGroupCustomView;
import com.albevex.app.widget.ProfessionalExperienceLabelGroupCustomView;
import com.albevex.app.widget.RoleLabelGroupCustomView;
import com.albevex.app.widget.SkillLabelGroupCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class PeopleProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * mId is the user being shown and mUid the logged-in user; onCreateView makes mId fall back to
     * mUid, so both are set before any request is sent.
     */
    private Integer mId, mUid;

    private TextView tvName, tvLocation, tvBio, tvCreateTime, tvLoginTime,
            tvUserCode, tvEmail, tvStatus
            , tvMoney, tvTime, tvRole, tvPartnerRole, tvIntroduction, tvArrow, tvIndustry;

    private ImageView ivGender, ivYidu;

    /**
     * Section containers whose visibility updateContent switches depending on whether that section
     * has data.
     */
    private View vFriendFrame, vFriendLabelFrame, vEventFrame, vEducationFrame, vProfessionalFrame,
            vSkillFrame, vIdeaFrame, vBioFrame;

    private TextView tvProjectSumBtn, tvFriendSumBtn;

    private TextView tvSendMessage;

    // 技能
    private SkillLabelGroupCustomView slgcvSkill;
    // 创意标签
    private IdeaLabelGroupCustomView ilgcvIdea;
    // 活动标签
    private EventLabelCustomView elcvEvent;
    // 创建创意按钮
    private TextView tvIdeaBtn;

    /**
     * Account of the logged-in user; its access token goes with every request, so it has to be
     * loaded before loadProfile or loadFriendListData run.
     */
    private AccountBean mAccount;

    /**
     * Null until the first profile response has been parsed; the click handlers and the share,
     * chat and friendship calls all read from it.
     */
    private ProfileBean mProfile;
    /**
     * Raw JSON body of the latest profile response, handed unchanged to the share screen; it is
     * null until a profile has loaded.
     */
    private String mPeopleDetail;

    // 教育经历
    private EducationExperienceLabelGroupCustomView eelgcvEducation;

    // 职业经历
    private ProfessionalExperienceLabelGroupCustomView pelgcvProfession;

    private TextView tvDeleteFriend;

    private TextView tvAddFriend;

    // 角色
    private RoleLabelGroupCustomView rlgcvRole;

    /**
     * True when the viewed id is the logged-in user's; it changes the action bar title and turns
     * the add-friend button into the QR code entry.
     */
    private boolean isSelf = false;

    /**
     * One client is used for every request this fragment sends, including those sent from dialog
     * callbacks.
     */
    private AsyncHttp mAsyncHttp = new AsyncHttp();

    private ImageLoadView ilvAvatarImage;

    private TextView tvAreas;

    private TextView tvExperience;

    /**
     * Grid of the viewed user's friends, filled by updateFriendList.
     */
    private FriendLabelGroupCustomView flgcvFriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mId = arguments.getInt(CommonFragmentActivity.EXTRA_INT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_profile, container, false);
        ilvAvatarImage = (ImageLoadView) view.findViewById(R.id.rriv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        tvAreas = (TextView) view.findViewById(R.id.tv_field);
        tvLoginTime = (TextView) view.findViewById(R.id.tv_login_time);
        rlgcvRole = (RoleLabelGroupCustomView) view.findViewById(R.id.rlgcv_role);

        tvUserCode = (TextView) view.findViewById(R.id.tv_user_code);
        tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
        tvLoginTime = (TextView) view.findViewById(R.id.tv_login_time);

        tvExperience = (TextView) view.findViewById(R.id.tv_experience);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);

        tvStatus = (TextView) view.findViewById(R.id.tv_status);

        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvRole = (TextView) view.findViewById(R.id.tv_role);

        tvBio = (TextView) view.findViewById(R.id.tv_bio);

        ivGender = (ImageView) view.findViewById(R.id.iv_gender);

        slgcvSkill = (SkillLabelGroupCustomView) view.findViewById(R.id.slgcvSkill);

        eelgcvEducation = (EducationExperienceLabelGroupCustomView) view
                .findViewById(R.id.eelgcv_educational);

        pelgcvProfession = (ProfessionalExperienceLabelGroupCustomView) view
                .findViewById(R.id.pelgcv_professional);

        ilgcvIdea = (IdeaLabelGroupCustomView) view.findViewById(R.id.ilgcv_idea);
        elcvEvent = (EventLabelCustomView) view.findViewById(R.id.elcv_event);

        vEventFrame = view.findViewById(R.id.ll_event_frame);

        vEducationFrame = view.findViewById(R.id.ll_educational_frame);
        vProfessionalFrame = view.findViewById(R.id.ll_professional_frame);
        vSkillFrame = view.findViewById(R.id.ll_skill_frame);
        vFriendLabelFrame = view.findViewById(R.id.rl_friend_label_frame);

        tvIdeaBtn = (TextView) view.findViewById(R.id.tv_create_idea);

        vBioFrame = view.findViewById(R.id.rl_bio_frame);

        vIdeaFrame = view.findViewById(R.id.ll_idea_frame);

        ivYidu = (ImageView) view.findViewById(R.id.iv_yidu);

        tvArrow = (TextView) view.findViewById(R.id.tv_arrow);

        vFriendFrame = view.findViewById(R.id.ll_friend_frame);

        tvDeleteFriend = (TextView) view.findViewById(R.id.tv_delete_friend_btn);

        tvSendMessage = (TextView) view.findViewById(R.id.tv_send_message_btn);

        tvAddFriend = (TextView) view.findViewById(R.id.tv_add_friend_btn);

        flgcvFriend = (FriendLabelGroupCustomView) view.findViewById(R.id.flgcvFriend);

        tvAddFriend.setOnClickListener(this);
        vFriendLabelFrame.setOnClickListener(this);

        tvIdeaBtn.setOnClickListener(this);

        vBioFrame.setOnClickListener(this);

        tvEmail.setOnClickListener(this);

        tvDeleteFriend.setOnClickListener(this);
        tvSendMessage.setOnClickListener(this);

        // Applies the app font to the whole inflated view tree before any text is set.
        Utils.setAppFont((ViewGroup) view.getRootView(), Utils.FONT, false);
        // Example: opened with no id, mId is 0, so mId becomes mUid and isSelf becomes true.
        // mAccount must be looked up here, before the two requests below, because both read its
        // access token.
        mUid = StorageHelper.getDefaultLogin(getActivity());
        mAccount = AccountDBTask.getAccount(mUid);
        if (mId == null || mId == 0) {
            mId = mUid;
        }
        // Integer.equals compares the two ids by value, not by object identity.
        if (mUid.equals(mId)) {
            isSelf = true;
        }

        // Both requests run asynchronously and their responses may arrive in either order; they
        // write to different views, so neither depends on the other.
        loadProfile();

        loadFriendListData();

        // Opens the full-size avatar screen, passing the big avatar URL under the "big_avatar_url"
        // extra.
        ilvAvatarImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the profile has loaded there is no picture to show.
                if (mProfile == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowImageActivity.class);
                intent.putExtra("big_avatar_url", mProfile.getUser().getBig_avatar_url());
                getActivity().startActivity(intent);
            }
        });

        initActionBar();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible again, this reapplies its title and button handlers to
        // the action bar; the getActivity check skips the work once the fragment is detached.
        super.onHiddenChanged(hidden);
        if (getActivity() != null) {
            if (!isHidden()) {
                initActionBar();
            }
        }
    }

    /**
     * Both branches set the same bar layout, back handler and share handler; only the title
     * differs between viewing oneself and viewing someone else.
     */
    private void initActionBar() {
        if (isSelf) {
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SHARE)
                    .setTitle(R.string.title_activity_my_profile)
                    .setBackBtnOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // If the host's preProceed returns true, the back press stops here;
                            // otherwise the whole activity finishes.
                            if (((CommonFragmentActivity) getActivity()).preProceed()) {
                                return;
                            }
                            getActivity().finish();
                        }
                    })
                    .setShareBtnOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // mPeopleDetail is whatever the last profile response held, or null if
                            // the share button is tapped before the profile has arrived.
                            intent.putExtra(PeopleShareActivity.PEOPLE_DETAILS, mPeopleDetail);
                            intent.setClass(getActivity(), PeopleShareActivity.class);
                            startActivity(intent);
                            // The share screen slides up, and this screen has no exit animation.
                            getActivity().overridePendingTransition(R.anim.anim_activity_up, 0);
                        }
                    });
        } else {
            getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SHARE)
                    .setTitle(R.string.people_profile)
                    .setBackBtnOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (((CommonFragmentActivity) getActivity()).preProceed()) {
                                return;
                            }
                            getActivity().finish();
                        }
                    })
                    .setShareBtnOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra(PeopleShareActivity.PEOPLE_DETAILS, mPeopleDetail);
                            intent.setClass(getActivity(), PeopleShareActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.anim_activity_up, 0);
                        }
                    });
        }
    }

    /**
     * Requests the friend list of mId; only a 200 response is parsed, and failures pass the body
     * to Utils.parserErrorInfo for reporting. The 0 argument is sent as given.
     */
    private void loadFriendListData() {
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_USER_FRIEND_LIST,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {
                        if (statusCode == 200) {
                            updateFriendList(responseBody);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseBody, Throwable error) {
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                    }
                }, mId, 0, mAccount.getAccess_token());

    }

    private void updateFriendList(String content) {
        Gson gson = new Gson();
        // The body is mapped onto FriendsListBean, and its friends list goes straight to the
        // widget.
        FriendsListBean friendsListBean = gson.fromJson(content, FriendsListBean.class);
        List<UserDetail> list = friendsListBean.getFriends();
        flgcvFriend.setData(list);
    }

    /**
     * Fetches mId's profile, showing a progress dialog while the request runs. It runs on first
     * display and again after each successful add, accept, revoke or delete, so the screen always
     * reflects the server's answer.
     */
    private void loadProfile() {
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_MY_PROFILE,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        // Only status 200 hides the dialog and fills the views.
                        if (statusCode == 200) {
                            Utils.hideProgressDialog();
                            updateContent(responseBody);

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        Utils.hideProgressDialog();
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                    }
                }, mId, mAccount.getAccess_token());
    }

    /**
     * Fills every view from one profile response. Fields that are empty get the shared empty
     * placeholder, optional sections are hidden, and the friendship buttons are labelled according
     * to is_friend.
     */
    private void updateContent(String content) {
        Gson gson = new Gson();
        // The raw body is kept before parsing so the share button can pass it on as it is.
        mPeopleDetail = content;
        mProfile = gson.fromJson(content, ProfileBean.class);
        final UserDetail user = mProfile.getUser();
        final ProfileBean.Resume resume = mProfile.getResume();

        // is_friend 1 shows the friend frame (unfriend and message buttons) and the ivYidu icon
        // and hides the add button; any other value does the reverse.
        if (mProfile.getIs_friend().equals(1)) {
            vFriendFrame.setVisibility(View.VISIBLE);
            tvAddFriend.setVisibility(View.GONE);
            ivYidu.setVisibility(View.VISIBLE);
        } else {
            vFriendFrame.setVisibility(View.GONE);
            tvAddFriend.setVisibility(View.VISIBLE);
            ivYidu.setVisibility(View.GONE);
        }

        ilvAvatarImage.setImgUrl(user.getBig_avatar_url());

        String userName = user.getName();
        if (TextUtils.isEmpty(userName)) {
            // mEmptyTextNoClick is the placeholder used for every text field below that has no
            // value.
            tvName.setText(mEmptyTextNoClick);
        } else {
            tvName.setText(user.getName());
        }

        String userLocation = user.getLocation();
        if (TextUtils.isEmpty(userLocation)) {
            tvLocation.setText(mEmptyTextNoClick);
        } else {
            tvLocation.setText(user.getLocation());
        }


        String userAreas = user.getAreasString();
        if(TextUtils.isEmpty(userAreas)){
            tvAreas.setText(mEmptyTextNoClick);
        }
        else{
            tvAreas.setText(user.getAreasString());
        }

        rlgcvRole.setData(user.getRoles());


        // Unlike the text fields above, an empty experience hides its view entirely instead of
        // showing the placeholder.
        String experience = user.getExperience();

        if(TextUtils.isEmpty(experience)){
            tvExperience.setVisibility(View.GONE);
        }
        else{
            tvExperience.setVisibility(View.VISIBLE);
            tvExperience.setText(user.getExperience());
        }

        // Gender 0 shows the male icon, and any other value shows the female icon.
        if (user.getGender().equals(0)) {
            ivGender.setBackgroundResource(R.drawable.male_icon);
        } else {
            ivGender.setBackgroundResource(R.drawable.female_icon);
        }


        // TimeUtility formats the last-access timestamp, and a fixed suffix is appended.
        tvLoginTime.setText(TimeUtility.getTimeString(user.getLast_accessed_at())
                + "到访");

        tvUserCode.setText("创业号: " + user.getNumber());


        // The email is hidden when it is empty or still awaiting reconfirmation; the tv_email
        // click applies the same two checks before opening a mail app.
        if (TextUtils.isEmpty(user.getEmail()) || user.getPending_reconfirmation()) {
            tvEmail.setVisibility(View.GONE);
        } else {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText("Email: " + user.getEmail());
        }


        tvCreateTime.setText(TimeUtility.getTimeString(user.getCreated_at())
                + "加入");

        // Only null gets the placeholder here, so an empty status string is set as it is and shows
        // nothing.
        if (user.getStatus() == null) {
            tvStatus.setText(mEmptyTextNoClick);
        } else {
            tvStatus.setText(user.getStatus());
        }

        String role = user.getRolesString();

        if (TextUtils.isEmpty(role)) {
            tvRole.setText(mEmptyTextNoClick);
        } else {
            tvRole.setText(role);
        }

        String time = user.getTime();

        if (TextUtils.isEmpty(time)) {
            tvTime.setText(mEmptyTextNoClick);
        } else {
            tvTime.setText(user.getTime());
        }

        String money = user.getMoney();

        if (TextUtils.isEmpty(money)) {
            tvMoney.setText(mEmptyTextNoClick);
        } else {
            tvMoney.setText(user.getMoney());
        }

        // The skill frame is hidden for a null or empty list; otherwise the widget gets the string
        // form of the list from getSkill_listString.
        if (user.getSkill_list() == null || user.getSkill_list().size() == 0) {
            vSkillFrame.setVisibility(View.GONE);
        } else {
            vSkillFrame.setVisibility(View.VISIBLE);
            slgcvSkill.setData(user.getSkill_listString());
        }

        // Resume experiences are arrays; a null or zero-length array hides the matching frame.
        if (resume.getProfessional_experiences() == null
                || resume.getProfessional_experiences().length == 0) {
            vProfessionalFrame.setVisibility(View.GONE);
        } else {
            vProfessionalFrame.setVisibility(View.VISIBLE);
            pelgcvProfession.setData(resume.getProfessional_experiences());
        }

        if (resume.getEducational_experiences() == null
                || resume.getEducational_experiences().length == 0) {
            vEducationFrame.setVisibility(View.GONE);
        } else {
            vEducationFrame.setVisibility(View.VISIBLE);
            eelgcvEducation.setData(resume.getEducational_experiences());
        }

        // The event frame depends only on whether an event is present; the event action is passed
        // along with it for the widget to display.
        if (mProfile.getEvent() == null) {
            vEventFrame.setVisibility(View.GONE);
        } else {
            vEventFrame.setVisibility(View.VISIBLE);
            elcvEvent.setData(mProfile.getEvent(), mProfile.getEvent_action());
        }

        // The idea widget is always given mId, even when the frame is hidden below. Tapping an
        // idea opens the project main page in CommonFragmentActivity with that idea's id.
        ilgcvIdea.setData(mId, new IdeaLabelGroupCustomView.OnIdeaClickListener() {

            @Override
            public void onClick(int id) {
                Intent intent = new Intent();
                intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.PROJECT_MAIN_PAGE);
                intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, id);
                intent.setClass(getActivity(), CommonFragmentActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
            }
        });

        Integer friend = mProfile.getIs_friend();
        if (friend.equals(2)) {
            tvDeleteFriend.setText("拒绝邀请");
            tvSendMessage.setText("接受邀请");
        }
        if (friend.equals(1)) {
            tvDeleteFriend.setText("解除好友");
            tvSendMessage.setText("发送私信");
        }
        if (friend.equals(0)) {
            tvAddFriend.setText("撤销好友邀请");
            tvAddFriend.setBackgroundResource(R.drawable.tv_gray_btn_selector);
        } else {
            if (!isSelf) {
                tvAddFriend.setText("添加好友");
                tvAddFriend.setBackgroundResource(R.drawable.btn_add_friend_selector);
            }
        }

        // This runs after the labelling above, so on one's own profile the add button always reads
        // as the QR code entry whatever is_friend holds.
        if (isSelf) {
            tvAddFriend.setText("我的二维码");
        }

        // The ideas frame follows the server's idea count, not the contents of the idea widget.
        if (mProfile.getStat().getIdeas_count() == 0) {
            vIdeaFrame.setVisibility(View.GONE);
        } else {
            vIdeaFrame.setVisibility(View.VISIBLE);
        }

        // A non-empty headline takes priority over the bio. Example: headline "a" and bio "b"
        // shows "a"; an empty headline with bio "b" shows "b"; if both are empty the frame shows
        // the placeholder, is not clickable and loses its arrow.
        String bio = mProfile.getUser().getBio();
        String headline = mProfile.getUser().getHeadline();

        if (TextUtils.isEmpty(bio) && TextUtils.isEmpty(headline)) {
            tvBio.setText(mEmptyTextNoClick);
            vBioFrame.setClickable(false);
            tvArrow.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(headline) && !TextUtils.isEmpty(bio)) {
            tvBio.setText(bio);
            vBioFrame.setClickable(true);
            tvArrow.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(headline)) {
            tvBio.setText(headline);
            vBioFrame.setClickable(true);
            tvArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches the clicks registered in onCreateView by view id; every case except the
     * friend-list and idea buttons reads mProfile directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_email:
                String email = mProfile.getUser().getEmail();
                // Repeats the display checks, so a mail app is opened only for a confirmed,
                // non-empty address.
                if (!mProfile.getUser().getPending_reconfirmation() && !TextUtils.isEmpty(email)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + email));
                    startActivity(intent);
                }

                break;
            case R.id.rl_bio_frame:
                // Opens the editor in bio mode with the bio text and a title built from the user's
                // name plus a fixed suffix, bundled under "editor_extra".
                Intent intent0 = new Intent();
                intent0.putExtra("editor_type", "people_bio_type");
                Bundle bundle = new Bundle();
                bundle.putString("people_bio_content", mProfile.getUser().getBio());
                bundle.putString("people_bio_title",mProfile.getUser().getName()+"简历");
                intent0.putExtra("editor_extra", bundle);
                intent0.setClass(getActivity(), EditorActivity.class);
                startActivity(intent0);
                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                break;
            case R.id.rl_friend_label_frame:
                Activity activity = getActivity();
                // Swapping fragments needs CommonFragmentActivity's switchContent, so nothing
                // happens in any other host.
                if (activity != null && activity instanceof CommonFragmentActivity) {
                    FriendListFragment friendListFragment = new FriendListFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt(CommonFragmentActivity.EXTRA_INT_KEY, mId);
                    friendListFragment.setArguments(bundle1);
                    ((CommonFragmentActivity) activity).switchContent(friendListFragment);
                }
                break;
            case R.id.tv_create_idea:
                activity = getActivity();
                if (mProfile != null && activity != null && activity instanceof CommonFragmentActivity) {
                    ProjectListFragment projectListFragment = new ProjectListFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt(ProjectListFragment.TYPE_KEY, ProjectListFragment.TYPE_MY_PROJECT_LIST);
                    // The user id is stored with putInt under EXTRA_STRING_KEY, so
                    // ProjectListFragment has to read it as an int under that key.
                    bundle1.putInt(CommonFragmentActivity.EXTRA_STRING_KEY, mId);
                    projectListFragment.setArguments(bundle1);
                    ((CommonFragmentActivity) activity).switchContent(projectListFragment);
                }
                break;
            case R.id.tv_delete_friend_btn:
                // is_friend 1 asks for confirmation before deleteFriend; 2 denies the invitation
                // at once without a dialog; any other value does nothing.
                if (mProfile.getIs_friend().equals(1)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            deleteFriend();
                                        }
                                    })
                            .setMessage("确定要撤销好友邀请吗？").create().show();
                } else if (mProfile.getIs_friend().equals(2)) {
                    ignoreFriend();
                }
                break;
            case R.id.tv_send_message_btn:
                // With is_friend 1 this opens a chat; with 2 it accepts the pending invitation.
                if (mProfile.getIs_friend().equals(1)) {
                    sendMessage();
                } else if (mProfile.getIs_friend().equals(2)) {
                    acceptFriend();
                }
                break;
            case R.id.tv_add_friend_btn:

                // On one's own profile the button opens the QR code screen for the loaded user and
                // skips all the friendship logic below.
                if (isSelf) {
                    ProfileQRCodeFragment profileQRCodeFragment = new ProfileQRCodeFragment();
                    profileQRCodeFragment.setData(mProfile.getUser());
                    ((CommonFragmentActivity) getActivity()).switchContent(profileQRCodeFragment);
                    return;
                }

                // 2 sends an accept PUT and any negative value sends an add POST. The two cases
                // cannot both hold, so exactly one request goes out, and both share
                // addFriendResponseHandler. The token is read fresh from AccountDBTask rather than
                // from mAccount.
                if (mProfile.getIs_friend() == 2
                        || mProfile.getIs_friend() < 0) {
                    RequestParams params = new RequestParams();
                    params.add("private_token", AccountDBTask.getAccount(mUid)
                            .getAccess_token());
                    if (mProfile.getIs_friend() == 2) {
                        mAsyncHttp.putRequest(
                                AsyncHttp.RequestType.PUT_ACCEPT_FRIEND, params,
                                addFriendResponseHandler, mId);
                    }
                    if (mProfile.getIs_friend() < 0) {
                        mAsyncHttp.postRequest(
                                AsyncHttp.RequestType.POST_ADD_FRIEND, params,
                                addFriendResponseHandler, mId);
                    }
                } else if (mProfile.getIs_friend() == 1) {
                    sendMessage();
                } else if (mProfile.getIs_friend() == 0) {
                    // is_friend 0 asks for confirmation, then posts to the same delete endpoint
                    // deleteFriend uses, addressed by the user's server_id rather than mId, and
                    // reloads the profile on success.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            RequestParams param = new RequestParams();
                                            param.put("private_token",
                                                    mAccount.getAccess_token());
                                            mAsyncHttp
                                                    .postRequest(
                                                            AsyncHttp.RequestType.POST_DELETE_FRIEND,
                                                            param,
                                                            new TextHttpResponseHandler() {
                                                                @Override
                                                                public void onStart() {
                                                                    Utils.showProgressDialog(
                                                                            getActivity(),
                                                                            "请稍后...");
                                                                }

                                                                @Override
                                                                public void onSuccess(
                                                                        int statusCode,
                                                                        Header[] headers,
                                                                        String responseBody) {
                                                                    // A success toast is shown, then the profile is
                                                                    // reloaded so the add button loses its revoke label.
                                                                    Toast.makeText(
                                                                            getActivity(),
                                                                            "撤销好友邀请成功",
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                    Utils.hideProgressDialog();
                                                                    loadProfile();
                                                                }

                                                                // 当出错的时候
                                                                @Override
                                                                public void onFailure(
                                                                        int statusCode,
                                                                        Header[] headers,
                                                                        String responseBody,
                                                                        Throwable error) {
                                                                    Utils.hideProgressDialog();
                                                                    Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                                                                }

                                                                // 如果在成功或者失败之后都会开始这个方法
                                                                @Override
                                                                public void onFinish() {
                                                                    Utils.hideProgressDialog();
                                                                }

                                                            },
                                                            mProfile.getUser().getServer_id());
                                        }
                                    })
                            .setMessage("确定要撤销好友邀请吗？").create().show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the chat with the viewed user's server id and name. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing ChatActivity in the task.
     */
    private void sendMessage() {
        Integer serverId = mProfile.getUser().getServer_id();
        String name = mProfile.getUser().getName();
        Intent intent = new Intent();
        intent.putExtra(ChatActivity.serverIdKey, serverId);
        intent.putExtra(ChatActivity.nameKey, name);
        intent.setClass(getActivity(),
                ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    /**
     * Sends the same accept PUT as the add button's is_friend 2 branch, addressed by mId, and
     * reports through addFriendResponseHandler.
     */
    private void acceptFriend() {
        RequestParams params = new RequestParams();
        params.add("private_token", AccountDBTask.getAccount(mUid)
                .getAccess_token());
        mAsyncHttp.putRequest(
                AsyncHttp.RequestType.PUT_ACCEPT_FRIEND, params,
                addFriendResponseHandler, mId);
    }

    /**
     * Shared by the add and accept requests, so the status code decides the message: 201 reports
     * that the friend request was submitted, and 200 reports that an invitation was accepted. Both
     * then reload the profile.
     */
    TextHttpResponseHandler addFriendResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            Utils.showProgressDialog(getActivity(), "请稍后...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseBody) {
            // Example: a POST_ADD_FRIEND answered with 201 shows the submitted toast and
            // refetches, after which is_friend drives the new button labels.
            if (statusCode == 201) {
                Utils.hideProgressDialog();
                Utils.makeToast(getActivity(), "好友申请已提交");

                loadProfile();
            } else if (statusCode == 200) {
                Utils.hideProgressDialog();
                Utils.makeToast(getActivity(), "同意好友申请成功");
                loadProfile();
            }

        }

        // 当出错的时候
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseBody, Throwable error) {
            Utils.hideProgressDialog();
            Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
        }

    };

    /**
     * Posts the delete request for the viewed user's server_id with the logged-in token, and
     * reloads the profile on success.
     */
    private void deleteFriend() {
        RequestParams param = new RequestParams();
        param.put("private_token", mAccount.getAccess_token());
        mAsyncHttp.postRequest(
                AsyncHttp.RequestType.POST_DELETE_FRIEND, param,
                new TextHttpResponseHandler() {
                    // 开始的时候
                    @Override
                    public void onStart() {
                        // 把进度条显示出来
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    // 当成功的时候
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, String responseBody) {
                        Utils.hideProgressDialog();
                        Toast.makeText(getActivity(),
                                "删除好友成功", Toast.LENGTH_LONG).show();
                        loadProfile();
                    }

                    // 当出错的时候
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseBody, Throwable error) {
                        Utils.hideProgressDialog();
                        // On failure the server's error body is reported first, then a generic
                        // failure toast is shown.
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                        Toast.makeText(getActivity(),
                                "删除好友失败", Toast.LENGTH_LONG).show();
                    }

                },
                mProfile.getUser().getServer_id());
    }

    /**
     * Denies a pending invitation with a PUT addressed by the viewed user's server_id. Unlike the
     * other friendship calls, success shows a toast without reloading the profile, so the buttons
     * keep their labels until the next load.
     */
    private void ignoreFriend() {

        RequestParams params = new RequestParams();
        params.add("private_token",
                mAccount.getAccess_token());
        mAsyncHttp.putRequest(
                AsyncHttp.RequestType.PUT_DENY_FRIEND, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, String responseBody) {
                        Utils.hideProgressDialog();
                        Utils.makeToast(getActivity(), "拒绝邀请成功");
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseBody, Throwable error) {
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                        Utils.hideProgressDialog();
                    }

                },
                mProfile.getUser().getServer_id());
    }
}
