/*
 * Shows one project's detail screen, lets the owner edit or delete the project, and lets other
 * users follow or unfollow it. The project id comes from the fragment arguments. refreshData
 * fetches the project JSON, updateContent parses it into mIdeaBean and sets up the owner or
 * visitor buttons, and updateProject fills the field views, using a placeholder wherever a value
 * is empty. A shared click listener sends taps to the follower list, the founder's profile,
 * comments, the edit screens, the link, the QR code and the description toggle, and several of
 * these ignore taps until mIdeaBean is loaded. Edit screens are started for a result with
 * MODIFY_IDEA, and their return reloads the project, while follow and unfollow replies go through
 * the shared mResponse handler.
 */
package com.albevex.app.module.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.ShowImageActivity;
import com.albevex.app.bean.IdeaFundingBean;
import com.albevex.app.bean.ProjectBean;
import com.albevex.app.bean.ProjectDetailsBean;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.module.evaluation.EvaluationActivity;
import com.albevex.app.module.share.ProjectShareActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.TimeUtility;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.IdeaRequireEmployeeCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsFragment extends BaseFragment {
    /**
     * Request code shared by all three edit screens, so onActivityResult can tell that a reload is
     * needed, whichever editor returned.
     */
    public static final int MODIFY_IDEA = 0x10001;
    /**
     * Extra key under which the deleted project's id is handed back to the host activity's caller,
     * together with RESULT_OK.
     */
    public static final String DELETE_KEY = "delete_key";
    private ImageLoadView ivAvatar;
    private TextView tvName;
    private TextView tvCreateTime;
    private TextView tvFinance;
    private TextView tvAround;
    private TextView tvPercent;
    private TextView tvMoney;
    private TextView tvRole;
    private TextView tvExperience;
    private TextView tvPhase;
    private TextView tvTeamMember;
    private TextView tvInvestment;
    private TextView tvLocation;
    private TextView tvAreas;
    private TextView tvUrl;
    private TextView tvQRCode;
    private TextView tvDetails;
    private TextView tvMoreDetails;
    private TextView tvModifyBasicBtn;
    private TextView tvModifyFundingBtn;
    private TextView tvModifyEmployeeBtn;
    /**
     * Placeholder text shown in any field whose value is empty. updateProject picks it from one of
     * two base-class values, depending on whether the current user owns the project.
     */
    private Spanned mText;
    private AsyncHttp mAsyncHttp;
    private IdeaRequireEmployeeCustomView ireEmployee;
    /**
     * Project id sent with every request. It stays -1 when the fragment has no arguments, and it
     * becomes 0 when arguments exist but lack the key, because Bundle.getInt returns 0 for a
     * missing key.
     */
    private Integer mServerId = -1;
    private TextView tvFollowsBtn, tvFollowBtn, tvUnFollowBtn, tvCommentsBtn, tvFounderBtn, tvEvaluationBtn;
    private View vRequireEmployeeFrame;
    private View vRequireFundingFrame;
    private View vRequireFundingLabel;
    private View vBtnGroupFrame;
    /**
     * Follow state for a visitor. It is first read from the loaded bean and later overwritten by
     * the has_followed flag in each follow or unfollow reply.
     */
    private boolean isFollowed = false;
    /**
     * Parsed project reply, null until the first load succeeds; the click handlers that read it
     * return early while it is still null.
     */
    private ProjectDetailsBean mIdeaBean;
    /**
     * Raw JSON of the last successful load, passed unchanged to the share screen, so sharing
     * before the first load sends null.
     */
    private String mProjectDetails;
    /**
     * Owner of the loaded project, which may be null. Role and experience fall back to the
     * placeholder when it is null.
     */
    private UserDetail mUserDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the project id before the view exists, because init, called from onCreateView,
            // sends the first request with this id.
            mServerId = bundle.getInt(CommonFragmentActivity.EXTRA_INT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference has to be bound before init runs, because init attaches listeners
        // to them and starts the first load.
        View view = inflater.inflate(R.layout.fragment_project_details, container, false);
        ivAvatar = (ImageLoadView) view.findViewById(R.id.rriv_Avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
        tvFinance = (TextView) view.findViewById(R.id.tv_finance);
        tvAround = (TextView) view.findViewById(R.id.tv_around);
        tvPercent = (TextView) view.findViewById(R.id.tv_percent);
        tvCommentsBtn = (TextView) view.findViewById(R.id.tv_comment_label);
        tvFinance = (TextView) view.findViewById(R.id.tv_finance);
        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        tvRole = (TextView) view.findViewById(R.id.tv_role);
        tvExperience = (TextView) view.findViewById(R.id.tv_experience);
        tvPhase = (TextView) view.findViewById(R.id.tv_phase);
        tvTeamMember = (TextView) view.findViewById(R.id.tv_team_member);
        tvInvestment = (TextView) view.findViewById(R.id.tv_investment);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        tvAreas = (TextView) view.findViewById(R.id.tv_areas);
        tvUrl = (TextView) view.findViewById(R.id.tv_url);
        tvDetails = (TextView) view.findViewById(R.id.tv_details);
        tvQRCode = (TextView) view.findViewById(R.id.tv_qr_code);
        tvMoreDetails = (TextView) view.findViewById(R.id.tv_more_details);
        tvModifyBasicBtn = (TextView) view.findViewById(R.id.tv_modify_basic);
        tvModifyFundingBtn = (TextView) view.findViewById(R.id.tv_modify_require_funding);
        tvModifyEmployeeBtn = (TextView) view.findViewById(R.id.tv_modify_require_employee);
        ireEmployee = (IdeaRequireEmployeeCustomView) view.findViewById(R.id.ire_require_employee);
        vBtnGroupFrame = view.findViewById(R.id.ll_btn_frame);
        vRequireEmployeeFrame = view.findViewById(R.id.ll_require_employee_frame);
        vRequireFundingFrame = view.findViewById(R.id.ll_require_funding_frame);
        vRequireFundingLabel = view.findViewById(R.id.ll_require_funding);
        tvFollowsBtn = (TextView) view.findViewById(R.id.tv_follow_label);
        tvFounderBtn = (TextView) view.findViewById(R.id.tv_founder);
        tvFollowBtn = (TextView) view.findViewById(R.id.tv_follow);
        tvUnFollowBtn = (TextView) view.findViewById(R.id.tv_un_follow);
        tvEvaluationBtn = (TextView) view.findViewById(R.id.tv_evaluate);
        // init starts the request, but the reply arrives later, so initActionBar at this point
        // still sees a null mIdeaBean and applies the visitor title.
        init();
        initActionBar();
        return view;
    }

    private void init() {
        // Registers the shared listener on the static buttons. The unfollow/delete button and the
        // evaluation button get their listeners later, in updateContent, because their action
        // depends on ownership.
        mAsyncHttp = new AsyncHttp();
        tvFollowBtn.setOnClickListener(mListener);
        tvFollowsBtn.setOnClickListener(mListener);
        tvCommentsBtn.setOnClickListener(mListener);
        tvFounderBtn.setOnClickListener(mListener);
        tvModifyEmployeeBtn.setOnClickListener(mListener);
        tvModifyBasicBtn.setOnClickListener(mListener);
        tvModifyFundingBtn.setOnClickListener(mListener);
        tvQRCode.setOnClickListener(mListener);
        tvMoreDetails.setOnClickListener(mListener);
        tvUrl.setOnClickListener(mListener);
        // Opens the large cover image. The tap does nothing until the project has loaded, because
        // the URL comes from mIdeaBean.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIdeaBean == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowImageActivity.class);
                intent.putExtra("big_avatar_url", mIdeaBean.getIdea().getBig_cover_url());
                getActivity().startActivity(intent);
            }
        });
        // Starts the first load once all listeners are in place.
        refreshData();
    }

    private void refreshData() {
        // Fetches the project by mServerId with the account token, keeping a progress dialog up
        // while the request runs. The same call is repeated after any edit screen returns.
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_IDEA_DETAILS, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                // The dialog is closed before parsing, so it also closes if updateContent throws
                // on an unexpected reply.
                updateContent(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Utils.hideProgressDialog();
                // Hands the error body to the shared error parser and leaves the current views
                // unchanged.
                Utils.parserErrorInfo(getActivity().getApplicationContext(), responseBody);
            }
        }, mServerId, mAccount.getAccess_token());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the action bar each time the fragment is shown again. The activity check
        // avoids touching it while the fragment is detached.
        if (getActivity() != null && !isHidden()) {
            initActionBar();
        }
    }

    /**
     * true hides all three edit buttons (visitor view), and false shows them (owner view).
     */
    private void hideModifyButton(boolean hide) {
        if (hide) {
            tvModifyFundingBtn.setVisibility(View.GONE);
            tvModifyBasicBtn.setVisibility(View.GONE);
            tvModifyEmployeeBtn.setVisibility(View.GONE);
        } else {
            tvModifyFundingBtn.setVisibility(View.VISIBLE);
            tvModifyBasicBtn.setVisibility(View.VISIBLE);
            tvModifyEmployeeBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initActionBar() {
        // Both branches set the same back and share actions and differ only in the title. The
        // owner title applies only once mIdeaBean is loaded and reports is_owner.
        if (mIdeaBean == null || !mIdeaBean.isIs_owner()) {
            getActionBarCustomView().setTitle("项目主页").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SHARE)
                    .setBackBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks the host's preProceed first, and finishes the activity only
                            // when it returns false.
                            if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                                getActivity().finish();
                            }
                        }
                    }).setShareBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Passes the raw project JSON, not the parsed bean, to the share screen.
                    intent.putExtra(ProjectShareActivity.PROJECT_DETAILS, mProjectDetails);
                    intent.setClass(getActivity(), ProjectShareActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_up, 0);
                }
            });
        } else {
            getActionBarCustomView().setTitle("我的项目").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SHARE)
                    .setBackBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                                getActivity().finish();
                            }
                        }
                    }).setShareBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(ProjectShareActivity.PROJECT_DETAILS, mProjectDetails);
                    intent.setClass(getActivity(), ProjectShareActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_up, 0);
                }
            });
        }
    }

    private void updateContent(String content) {
        Gson gson = new Gson();
        // Keeps the raw reply for sharing before parsing it. A reply that Gson parses as null
        // makes the next line's ownership check throw.
        mProjectDetails = content;
        mIdeaBean = gson.fromJson(content, ProjectDetailsBean.class);
        // Owner view shows the edit buttons and turns the second button of the group into a delete
        // button. Visitors get either an unfollow button or only the follow button.
        if (mIdeaBean.isIs_owner()) {
            hideModifyButton(false);
            vBtnGroupFrame.setVisibility(View.VISIBLE);
            tvFollowBtn.setVisibility(View.GONE);
            tvUnFollowBtn.setText("删除项目");
            tvUnFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation, and only the positive button sends the
                    // delete request with the account token and project id.
                    new AlertDialog.Builder(getActivity()).setTitle("确定删除").setMessage("确定删除该项目吗？").setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_IDEA, params, new TextHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    Utils.showProgressDialog(getActivity(), "请稍后...");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                    Utils.hideProgressDialog();
                                    Intent intent = new Intent();
                                    // Returns RESULT_OK with the deleted id to whoever started
                                    // this activity, then closes it, so this screen never shows a
                                    // deleted project.
                                    intent.putExtra(DELETE_KEY, mServerId);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                    Utils.hideProgressDialog();
                                    Utils.parserErrorInfo(getActivity().getApplicationContext(), responseBody);
                                }
                            }, mServerId);
                        }
                    }).create().show();
                }
            });
            // The comment count is appended to the button label only when it is above zero, so 0
            // keeps the label from the layout and 3 gives a label ending in "(3)".
            if (mIdeaBean.getIdea().getComment_count() > 0) {
                tvEvaluationBtn.setText("评论(" + mIdeaBean.getIdea().getComment_count() + ")");
            }
            tvEvaluationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(EvaluationActivity.PROJECT_ID, mIdeaBean.getIdea().getServer_id());
                    intent.setClass(getActivity(), EvaluationActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // Visitors never see the edit buttons. Their button group depends on whether they
            // already follow the project.
            isFollowed = mIdeaBean.isHas_followed();
            hideModifyButton(true);
            if (isFollowed) {
                vBtnGroupFrame.setVisibility(View.VISIBLE);
                tvFollowBtn.setVisibility(View.GONE);
                tvUnFollowBtn.setText("取消关注");
                tvUnFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestParams params = new RequestParams();
                        params.add("private_token", mAccount.getAccess_token());
                        // Unfollow replies go to mResponse, which rebuilds these same buttons from
                        // the server's reply.
                        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_UN_FOLLOW_IDEA, params, mResponse, mServerId);
                    }
                });
                if (mIdeaBean.getIdea().getComment_count() > 0) {
                    tvEvaluationBtn.setText("评论(" + mIdeaBean.getIdea().getComment_count() + ")");
                }
                tvEvaluationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(EvaluationActivity.PROJECT_ID, mIdeaBean.getIdea().getServer_id());
                        intent.setClass(getActivity(), EvaluationActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                // Not followed: only the follow button is shown, and the group holding the
                // unfollow and evaluation buttons is hidden.
                tvFollowBtn.setVisibility(View.VISIBLE);
                tvFollowBtn.setText("关注");
                tvFollowBtn.setBackgroundResource(R.drawable.tv_green_btn_selector);
                vBtnGroupFrame.setVisibility(View.GONE);
            }
        }
        // Field filling runs after the buttons are set and uses the same ownership flag to choose
        // placeholders and which empty sections to hide.
        updateProject(mIdeaBean.getIdea());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every edit screen is started with request code MODIFY_IDEA, so any return from basic,
        // staffing or funding editing reloads the project. The resultCode is not checked, so a
        // cancelled edit reloads too.
        switch (requestCode) {
            case MODIFY_IDEA:
                refreshData();
                break;
            default:
                break;
        }
    }

    private void updateProject(ProjectBean bean) {
        // Follower and comment counts are shown as bare numbers on the buttons that open their
        // lists.
        tvFollowsBtn.setText(String.valueOf(bean.getFollowers_count()));
        tvCommentsBtn.setText(String.valueOf(bean.getComment_count()));
        // mText must be chosen before any field below falls back to it.
        if (mIdeaBean.isIs_owner()) {
            mText = mEmptyText;
        } else {
            mText = mEmptyTextNoClick;
        }
        ivAvatar.setSrc(bean.getMedium_cover_url(), R.drawable.event_default_icon);
        tvCreateTime.setText(TimeUtility.getTimeString(bean.getCreated_at()));
        tvName.setText(bean.getTitle());
        mUserDetails = bean.getOwner();
        // The founder label changes only when the owner has a non-empty name, and otherwise keeps
        // whatever text it already has.
        if (mUserDetails != null && !TextUtils.isEmpty(mUserDetails.getName())) {
            tvFounderBtn.setText(bean.getOwner().getName());
        }
        // A project may come without an owner: then the owner's fields show the placeholder.
        String role = mUserDetails == null ? null : mUserDetails.getRolesString();
        if (TextUtils.isEmpty(role)) {
            tvRole.setText(mText);
        } else {
            tvRole.setText(role);
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows the placeholder.
        String money = bean.getInvestment();
        if (TextUtils.isEmpty(money)) {
            tvMoney.setText(mText);
        } else {
            tvMoney.setText(money);
        }
        String experience = mUserDetails == null ? null : mUserDetails.getExperience();
        if (TextUtils.isEmpty(experience)) {
            tvExperience.setText(mText);
        } else {
            tvExperience.setText(mUserDetails.getExperience());
        }
        String areas = bean.getAreasString();
        if (TextUtils.isEmpty(areas)) {
            tvAreas.setText(mText);
        } else {
            tvAreas.setText(bean.getAreasString());
        }
        String phase = bean.getPhase();
        if (TextUtils.isEmpty(phase)) {
            tvPhase.setText(mText);
        } else {
            tvPhase.setText(bean.getPhase());
        }
        String member = bean.getTeam_members();
        if (TextUtils.isEmpty(member)) {
            tvTeamMember.setText(mText);
        } else {
            tvTeamMember.setText(bean.getTeam_members());
        }
        // This field reads the same getInvestment value as tvMoney above, so both show the same
        // text or both show the placeholder.
        String investment = bean.getInvestment();
        if (TextUtils.isEmpty(investment)) {
            tvInvestment.setText(mText);
        } else {
            tvInvestment.setText(bean.getInvestment());
        }
        String location = bean.getLocation();
        if (TextUtils.isEmpty(location)) {
            tvLocation.setText(mText);
        } else {
            tvLocation.setText(bean.getLocation());
        }
        String url = bean.getUrl();
        if (TextUtils.isEmpty(url)) {
            tvUrl.setText(mText);
        } else {
            tvUrl.setText(url);
        }
        String details = bean.getDescription();
        if (TextUtils.isEmpty(details)) {
            tvDetails.setText(mText);
        } else {
            tvDetails.setText(details);
        }
        // The more-details link appears only for descriptions of 50 characters or more. A
        // 49-character description hides it, and a 50-character one shows it.
        if (TextUtils.isEmpty(details) || details.length() < 50) {
            tvMoreDetails.setVisibility(View.GONE);
        } else {
            tvMoreDetails.setVisibility(View.VISIBLE);
        }
        // With no staffing requests the section is hidden for visitors but left as it is for the
        // owner. With requests it is shown and filled from the list.
        if (bean.getRequests() == null || bean.getRequests().size() == 0) {
            if (!mIdeaBean.isIs_owner()) {
                vRequireEmployeeFrame.setVisibility(View.GONE);
            }
        } else {
            vRequireEmployeeFrame.setVisibility(View.VISIBLE);
            ireEmployee.setData(bean.getRequests());
        }
        // A funding request fills amount, round and equity and shows both the frame and the label
        // row. Without one, visitors lose both, while the owner keeps the frame and loses only the
        // label row.
        if (bean.getFunding_request() != null) {
            vRequireFundingFrame.setVisibility(View.VISIBLE);
            IdeaFundingBean fundingBean = bean.getFunding_request();
            vRequireFundingLabel.setVisibility(View.VISIBLE);
            tvFinance.setText(fundingBean.getAmount());
            tvAround.setText(fundingBean.getRound());
            tvPercent.setText(fundingBean.getEquity());
        } else if (!mIdeaBean.isIs_owner()) {
            vRequireFundingFrame.setVisibility(View.GONE);
            vRequireFundingLabel.setVisibility(View.GONE);
        } else {
            vRequireFundingLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Single listener for the static buttons, dispatching on the tapped view's id. Each case
     * either sends a request, opens a screen, or toggles the description.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_follow_label:
                    ProjectFollowListFragment followListFragment = new ProjectFollowListFragment();
                    // The follower list replaces this fragment's content inside the same host
                    // activity, using only the id, so it works before the project loads.
                    followListFragment.setProjectId(mServerId);
                    ((CommonFragmentActivity) getActivity()).switchContent(followListFragment);
                    break;
                case R.id.tv_follow:
                    RequestParams params = new RequestParams();
                    params.add("private_token", mAccount.getAccess_token());
                    // The follow reply goes to mResponse, which updates isFollowed, the buttons
                    // and the follower count.
                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_FOLLOW_IDEA, params, mResponse, mServerId);
                    break;
                case R.id.tv_founder:
                    // Nothing to open before the details have loaded, or for a project without owner.
                    if (mIdeaBean == null || mIdeaBean.getIdea().getOwner() == null) {
                        break;
                    }
                    Intent intent = new Intent();
                    // Opens the owner's profile by reusing the host activity class, with the
                    // profile fragment key and the owner's server id.
                    intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.PROFILE_FRAGMENT);
                    intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, mIdeaBean.getIdea().getOwner().getServer_id());
                    intent.setClass(getActivity(), CommonFragmentActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.tv_comment_label:
                    if (mIdeaBean == null) {
                        break;
                    }
                    // Opens the comment screen for the loaded project's id. The tap does nothing
                    // until the project has loaded.
                    intent = new Intent();
                    intent.putExtra(EvaluationActivity.PROJECT_ID, mIdeaBean.getIdea().getServer_id());
                    intent.setClass(getActivity(), EvaluationActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.tv_modify_basic:
                    // Each edit screen is IdeaActivity, told what to edit by the "idea_type" extra
                    // and by a bundle under "idea_extra" whose keys differ per screen. This one
                    // carries a title and the project id.
                    intent = new Intent();
                    intent.putExtra("idea_type", "idea_add_type");
                    Bundle bundle = new Bundle();
                    bundle.putString("add_idea_title", "修改项目信息");
                    bundle.putInt("add_idea_id", mServerId);
                    intent.putExtra("idea_extra", bundle);
                    intent.setClass(getActivity(), IdeaActivity.class);
                    startActivityForResult(intent, MODIFY_IDEA);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                    break;
                case R.id.tv_modify_require_employee:
                    // The staffing editor gets its own title and id keys plus a marker saying it
                    // edits an existing request list.
                    intent = new Intent();
                    intent.setClass(getActivity(), IdeaActivity.class);
                    intent.putExtra("idea_type", "idea_require_type");
                    bundle = new Bundle();
                    bundle.putString("idea_require_title", "项目人员需求");
                    bundle.putInt("idea_require_id", mServerId);
                    bundle.putString("idea_employee_type", "idea_employee_modify_type");
                    intent.putExtra("idea_extra", bundle);
                    // This screen's result goes through the refresh branch in onActivityResult.
                    startActivityForResult(intent, MODIFY_IDEA);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.tv_modify_require_funding:
                    // The funding editor is opened in its modify mode with the project id and its
                    // own title.
                    intent = new Intent();
                    intent.setClass(getActivity(), IdeaActivity.class);
                    intent.putExtra("idea_type", "idea_add_equity_type");
                    bundle = new Bundle();
                    bundle.putInt("add_idea_equity_id", mServerId);
                    bundle.putString("add_idea_equity_title", "项目融资需求");
                    bundle.putString("add_idea_funding_type", "add_idea_funding_modify_type");
                    intent.putExtra("idea_extra", bundle);
                    // The project is reloaded when this screen returns.
                    startActivityForResult(intent, MODIFY_IDEA);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
                case R.id.tv_more_details:
                    if (mIdeaBean == null) {
                        break;
                    }
                    // Toggles between the full and the shortened description by comparing the
                    // link's current text with the two literal labels. Any other text leaves the
                    // description as it is.
                    if (tvMoreDetails.getText().equals("查看更多......")) {
                        tvMoreDetails.setText("收起......");
                        // The length filter is set before setText because TextView applies its
                        // filters to the text it is given. With a cap of 10000 the full
                        // description shows, and with 50 only the first 50 characters are kept.
                        InputFilter[] filter = {new InputFilter.LengthFilter(10000)};
                        tvDetails.setFilters(filter);
                        tvDetails.setText(mIdeaBean.getIdea().getDescription());
                    } else if (tvMoreDetails.getText().equals("收起......")) {
                        tvMoreDetails.setText("查看更多......");
                        InputFilter[] filter = {new InputFilter.LengthFilter(50)};
                        tvDetails.setFilters(filter);
                        tvDetails.setText(mIdeaBean.getIdea().getDescription());
                    }
                    // After each toggle the link is hidden when the description spans fewer than
                    // three lines, and shown otherwise.
                    if (tvDetails.getLineCount() < 3) {
                        tvMoreDetails.setVisibility(View.GONE);
                    } else {
                        tvMoreDetails.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tv_url:
                    if (mIdeaBean == null) {
                        break;
                    }
                    String url = mIdeaBean.getIdea().getUrl();
                    // An empty or missing link does nothing. Otherwise the link is opened in an
                    // external viewer through ACTION_VIEW.
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        // An address stored without a scheme, such as www.example.com, is a web
                        // address.
                        if (uri.getScheme() == null) {
                            uri = Uri.parse("http://" + url);
                        }
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_qr_code:
                    if (mIdeaBean == null) {
                        break;
                    }
                    // Opens the QR code screen for the loaded project's server id.
                    intent = new Intent();
                    intent.setClass(getActivity(), IdeaQRCodeActivity.class);
                    intent.putExtra(IdeaQRCodeActivity.IDEA_ID, mIdeaBean.getIdea().getServer_id());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    // Updates the follow/unfollow buttons and follower count after a follow or unfollow request
    private TextHttpResponseHandler mResponse = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            Utils.showProgressDialog(getActivity(), "请稍后...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            try {
                // Reads the new follow state and follower count from the reply. optBoolean gives
                // false and optInt gives 0 when a key is missing, so a reply without has_followed
                // shows the not-followed buttons.
                JSONObject jsonObj = new JSONObject(responseBody);
                isFollowed = jsonObj.optBoolean("has_followed");
                // Ownership still comes from the bean of the last full load, because this reply
                // only updates isFollowed and the count. The three branches rebuild the same
                // button states as updateContent.
                if (mIdeaBean.isIs_owner()) {
                    vBtnGroupFrame.setVisibility(View.VISIBLE);
                    tvFollowBtn.setVisibility(View.GONE);
                    tvUnFollowBtn.setText("删除项目");
                    tvUnFollowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(getActivity()).setTitle("确定删除").setMessage("确定删除该项目吗？").setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params = new RequestParams();
                                    params.add("private_token", mAccount.getAccess_token());
                                    AsyncHttp.RequestType reqType = AsyncHttp.RequestType.DELETE_DELETE_IDEA;
                                    // On success the host activity receives RESULT_OK with the
                                    // deleted id under DELETE_KEY and then closes, the same
                                    // outcome as the delete set up in updateContent.
                                    mAsyncHttp.postRequest(reqType, params, new TextHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            Utils.showProgressDialog(getActivity(), "请稍后");
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                            Utils.hideProgressDialog();
                                            Intent intent = new Intent();
                                            intent.putExtra(DELETE_KEY, mServerId);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                            Utils.parserErrorInfo(getActivity().getApplicationContext(), responseBody);
                                            Utils.hideProgressDialog();
                                        }
                                    }, mServerId);
                                }
                            }).create().show();
                        }
                    });
                    if (mIdeaBean.getIdea().getComment_count() > 0) {
                        tvEvaluationBtn.setText("评论(" + mIdeaBean.getIdea().getComment_count() + ")");
                    }
                    tvEvaluationBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra(EvaluationActivity.PROJECT_ID, mIdeaBean.getIdea().getServer_id());
                            intent.setClass(getActivity(), EvaluationActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                } else if (isFollowed) {
                    vBtnGroupFrame.setVisibility(View.VISIBLE);
                    tvFollowBtn.setVisibility(View.GONE);
                    tvUnFollowBtn.setText("取消关注");
                    tvUnFollowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_UN_FOLLOW_IDEA, params, mResponse, mServerId);
                        }
                    });
                    if (mIdeaBean.getIdea().getComment_count() > 0) {
                        tvEvaluationBtn.setText("评论(" + mIdeaBean.getIdea().getComment_count() + ")");
                    }
                    tvEvaluationBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra(EvaluationActivity.PROJECT_ID, mIdeaBean.getIdea().getServer_id());
                            intent.setClass(getActivity(), EvaluationActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    tvFollowBtn.setVisibility(View.VISIBLE);
                    tvFollowBtn.setText("关注");
                    tvFollowBtn.setBackgroundResource(R.drawable.tv_green_btn_selector);
                    vBtnGroupFrame.setVisibility(View.GONE);
                }
                // The follower label shows the server's count, e.g. a reply with followers_count
                // 12 shows "12".
                int followCount = jsonObj.optInt("followers_count");
                tvFollowsBtn.setText(String.valueOf(followCount));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Closed outside the try, so the dialog also goes away when the reply is not valid
            // JSON.
            Utils.hideProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            // On failure the buttons and count are left unchanged, and only the error is shown.
            Utils.parserErrorInfo(getActivity().getApplicationContext(), responseBody);
            Utils.hideProgressDialog();
        }
    };
}
