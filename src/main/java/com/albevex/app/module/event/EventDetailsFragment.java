/*
 * Shows one event's details, fetched by the event id passed in the fragment arguments, and lets
 * the user sign up, cancel, or rate a finished event. refreshData fetches the details, and its
 * success path calls updateContent, which parses the JSON into mEventDetails and then runs
 * setBtnStatus and updateEvent to fill the views. The sign-up, cancel and rate actions post to the
 * server. Sign-up and cancel then fetch everything again through refreshData. Rating only flips
 * the local flag and runs setBtnStatus again, so every click handler reads the latest
 * mEventDetails.
 */
package com.albevex.app.module.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.ShowImageActivity;
import com.albevex.app.bean.EventListBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.module.map.EventMapActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EventDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated once and returned again on later onCreateView calls, so the bound widget
     * fields and the loaded content survive.
     */
    private View view;
    private ImageLoadView img;
    private TextView eventTitle;
    private Button followBtn;
    private TextView holderName;
    private TextView startTime;
    private TextView endTime;
    private TextView locationText;
    private TextView detailsText;
    private TextView followersText;
    private AsyncHttp mAsyncHttp = new AsyncHttp();
    private boolean isLoadData = false;
    /**
     * Event id sent with every request here; it stays -1 only when the fragment has no arguments
     * bundle at all.
     */
    private int mServerId = -1;
    /**
     * Last parsed server response; it is null until the first successful load, and every click
     * handler reads event state from it.
     */
    private EventListBean.EventDetail mEventDetails;
    /**
     * Frame with the recommend and not-recommend buttons, shown only for a finished event the user
     * attended but has not yet recommended.
     */
    private View vEventRecommendFrame;
    /**
     * Frame with the attendee and like counts, shown only for a finished event the user attended
     * and recommended.
     */
    private View vEventRecommendInfoFrame;
    private TextView tvRecommendBtn;
    private TextView tvNotRecommendBtn;
    private TextView tvRecommendInfoBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so a bundle without the key yields
            // id 0, not -1.
            mServerId = bundle.getInt(CommonFragmentActivity.EXTRA_INT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null) {
            // Returning the cached view skips the setup below, so the details are not fetched
            // again when the view is recreated.
            return view;
        }

        view = inflater.inflate(R.layout.fragment_event_main, container, false);
        // The whole screen stays hidden until updateContent has data, so no button can be clicked
        // while mEventDetails is still null.
        view.setVisibility(View.GONE);
        img = (ImageLoadView) view.findViewById(R.id.ilv_event_avatar);
        eventTitle = (TextView) view.findViewById(R.id.event_main_title);
        followBtn = (Button) view.findViewById(R.id.event_main_sign_up);
        holderName = (TextView) view.findViewById(R.id.event_main_holder_name_text);

        startTime = (TextView) view.findViewById(R.id.event_main_start_time_text);
        endTime = (TextView) view.findViewById(R.id.event_main_end_time_text);
        locationText = (TextView) view.findViewById(R.id.event_main_location);
        detailsText = (TextView) view.findViewById(R.id.event_main_details);
        followersText = (TextView) view.findViewById(R.id.event_followers_text);
        vEventRecommendFrame = view.findViewById(R.id.recommend_frame);
        vEventRecommendInfoFrame = view.findViewById(R.id.recommend_info_frame);

        followBtn.setOnClickListener(this);
        view.findViewById(R.id.event_location_frame).setOnClickListener(this);
        followersText.setOnClickListener(this);

        init();
        initActionBar();

        return view;
    }


    private void init() {
        refreshData();
    }

    private void refreshData() {
        // The progress dialog opens in onStart and closes on both success and failure, so it never
        // stays up after a response.
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_EVENT_DETAILS, new TextHttpResponseHandler() {


                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // Parsing and filling the views happen before the dialog is hidden;
                        // updateContent itself ignores a response that arrives once the view is
                        // gone.
                        updateContent(response);
                        Utils.hideProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        Utils.parserErrorInfo(getActivity(), response);
                        Utils.hideProgressDialog();
                    }
                }, mServerId,
                mAccount.getAccess_token());

    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null)
            return;
        // Only the case where the fragment becomes visible again reapplies the action bar.
        if (isHidden())
            return;
        initActionBar();
    }

    private void initActionBar() {
        // The action bar is shared with other fragments, such as the attendee list, which set
        // their own title. It is therefore set again on create, on resume and when this fragment
        // is shown again.
        getActionBarCustomView().setTitle("活动详情")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing back finishes the activity only when preProceed returns false;
                        // otherwise the activity handles the back step itself.
                        if (!((CommonFragmentActivity) getActivity()).preProceed())
                            getActivity().finish();
                    }
                });
    }


    private void updateContent(String response) {
        // An answer that comes after the screen was left has no view to fill.
        if (getView() == null) {
            return;
        }
        Gson gson = new Gson();
        // The whole response body is mapped onto EventDetail; the nested event object holds every
        // field used below.
        mEventDetails = gson.fromJson(response, EventListBean.EventDetail.class);
        // Buttons are set before the fields are filled, and the view is made visible last, so the
        // screen first appears complete.
        setBtnStatus();
        updateEvent(mEventDetails.getEvent());
        getView().setVisibility(View.VISIBLE);
    }

    private void setBtnStatus() {
        // Picks one of five states. Finished and attended, with or without a recommendation;
        // finished and not attended; not finished and attended; not finished and not attended.
        if (mEventDetails.getEvent().getIs_expired()) {//活动结束
            // Attended is a nullable Boolean, so null is checked first and then treated like
            // false.
            if (mEventDetails.getEvent().getAttended() != null && mEventDetails.getEvent().getAttended()) {
                if (mEventDetails.getEvent().getAttended()) {
                    if (mEventDetails.getEvent().getRecommend() != null && mEventDetails.getEvent().getRecommend()) {
                        if (mEventDetails.getEvent().getRecommend()) {//提交过推荐
                            // In the already-recommended state the sign-up button is hidden and
                            // disabled, and only the count summary frame is shown.
                            followBtn.setVisibility(View.GONE);
                            followBtn.setEnabled(false);
                            vEventRecommendFrame.setVisibility(View.GONE);
                            vEventRecommendInfoFrame.setVisibility(View.VISIBLE);
                            tvRecommendInfoBtn = (TextView) vEventRecommendInfoFrame.findViewById(R.id.tv_recommend_info);
                            // The size-60 px and color spans use fixed character offsets. The gray
                            // one starts at 3, right after the three-character prefix where the
                            // attendee count begins, and the red one covers 10 to 14.
                            SpannableStringBuilder ssb = new SpannableStringBuilder("有  " + mEventDetails.getEvent().getAttendees_count() + "  人参加  " + mEventDetails.getEvent().getRecommend_count() + "  人点赞");
                            ssb.setSpan(new AbsoluteSizeSpan(60), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new AbsoluteSizeSpan(60), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvRecommendInfoBtn.setText(ssb);

                            // Tapping the summary opens the attendee list for the same event id
                            // through the hosting activity.
                            vEventRecommendInfoFrame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventFollowListFragment eventAttendees = new EventFollowListFragment();
                                    eventAttendees.setEventId(mServerId);
                                    ((CommonFragmentActivity) getActivity()).switchContent(eventAttendees);
                                }
                            });


                        }
                    } else {//尚未推荐
                        // Finished and attended but not yet recommended: the two rating buttons
                        // are shown, with the current like count in the recommend label.
                        followBtn.setVisibility(View.GONE);
                        followBtn.setEnabled(false);
                        vEventRecommendFrame.setVisibility(View.VISIBLE);
                        vEventRecommendInfoFrame.setVisibility(View.GONE);
                        tvNotRecommendBtn = (TextView) vEventRecommendFrame.findViewById(R.id.tv_not_recommend_btn);
                        tvRecommendBtn = (TextView) vEventRecommendFrame.findViewById(R.id.tv_recommend_btn);
                        // The buttons are looked up here rather than in onCreateView because they
                        // are only needed in this state; setting a listener again replaces the old
                        // one, so repeated calls do not stack handlers.
                        tvRecommendBtn.setText("推荐 (" + mEventDetails.getEvent().getRecommend_count() + ")");

                        tvNotRecommendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RequestParams rp = new RequestParams();
                                rp.put("private_token", mAccount.getAccess_token());
                                // The rating requests use the server id from the loaded event, not
                                // mServerId, together with the access token as a post parameter.
                                mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_EVENT_NOT_RECOMMEND, rp, new TextHttpResponseHandler() {


                                    @Override
                                    public void onStart() {
                                        Utils.showProgressDialog(getActivity(), "请稍后...");
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, String s) {
                                        // After the not-recommend call succeeds, only the local
                                        // flag changes. Running setBtnStatus again keeps this
                                        // frame, with counts from the last load.
                                        mEventDetails.getEvent().setRecommend(false);
                                        Utils.hideProgressDialog();
                                        setBtnStatus();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                                        Utils.parserErrorInfo(getActivity(), s);
                                        Utils.hideProgressDialog();
                                    }
                                }, mEventDetails.getEvent().getServer_id());
                            }
                        });

                        tvRecommendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RequestParams rp = new RequestParams();
                                rp.put("private_token", mAccount.getAccess_token());
                                mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_EVENT_RECOMMEND, rp, new TextHttpResponseHandler() {


                                    @Override
                                    public void onStart() {
                                        Utils.showProgressDialog(getActivity(), "请稍后...");
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, String s) {

                                        // Setting the flag to true makes setBtnStatus switch to
                                        // the summary frame without fetching the details again.
                                        mEventDetails.getEvent().setRecommend(true);
                                        Utils.hideProgressDialog();
                                        setBtnStatus();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                                        Utils.parserErrorInfo(getActivity(), s);
                                        Utils.hideProgressDialog();
                                    }
                                }, mEventDetails.getEvent().getServer_id());
                            }
                        });
                    }
                }
            } else {//活动结束，未加入
                // A finished event the user did not attend shows a gray, disabled button, so
                // onClick never toggles attendance for it.
                followBtn.setText("活动已结束");
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setBackgroundResource(R.drawable.gray_item_click_selector);
                followBtn.setEnabled(false);
                vEventRecommendFrame.setVisibility(View.GONE);
                vEventRecommendInfoFrame.setVisibility(View.GONE);

            }
        } else {//活动未结束
            // Both rating frames are hidden for an event that has not finished, whatever the
            // attendance state.
            vEventRecommendFrame.setVisibility(View.GONE);
            vEventRecommendInfoFrame.setVisibility(View.GONE);
            // An attended, open event shows an enabled gray cancel button; onClick reads the same
            // flag to decide between cancelling and attending.
            if (mEventDetails.getEvent().getAttended() != null && mEventDetails.getEvent().getAttended()) {//已经报名
                followBtn.setText("取消报名");
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setBackgroundResource(R.drawable.gray_item_click_selector);
                followBtn.setEnabled(true);
            } else {
                if (mEventDetails.getEvent().getAttended() == null || !mEventDetails.getEvent().getAttended()) {//没有报名
                    followBtn.setText("报名参加");
                    followBtn.setVisibility(View.VISIBLE);
                    followBtn.setBackgroundResource(R.drawable.btn_attend_event_selector);
                    followBtn.setEnabled(true);
                }
            }
        }
    }


    private void updateEvent(EventListBean.EventBean event) {
        // The medium cover is shown with a default icon, while a tap opens the original-size cover
        // URL in ShowImageActivity.
        img.setSrc(event.getMedium_cover_url(), R.drawable.event_default_icon);

        // Title and sponsor are only overwritten when not empty, so the layout's own text stays
        // otherwise.
        if (!TextUtils.isEmpty(event.getTitle()))
            eventTitle.setText(event.getTitle());
        if (!TextUtils.isEmpty(event.getSponsor_name()))
            holderName.setText(event.getSponsor_name());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowImageActivity.class);
                intent.putExtra("big_avatar_url", mEventDetails.getEvent().getOriginal_cover_url());
                getActivity().startActivity(intent);
            }
        });
        startTime.setText(event.getStart_at());
        endTime.setText(event.getEnd_at());
        locationText.setText(event.getLocation());
        // The map screen is opened in single-event mode with this event's latitude and longitude.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(EventMapActivity.EVENT_TYPE, EventMapActivity.EVENT_TYPE_SINGLE);
                intent.putExtra(EventMapActivity.EVENT_LAT, mEventDetails.getEvent().getLatitude());
                intent.putExtra(EventMapActivity.EVENT_LON, mEventDetails.getEvent().getLongitude());
                intent.setClass(getActivity(), EventMapActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The prefix "参与活动  " is six characters, so the styled range 6 to 8 starts at the count.
        // For 25 attendees it covers "25"; for 5 it covers "5" and the following space.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("参与活动  " + event.getAttendees_count() + "  人");
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan(40), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        followersText.setText(stringBuilder);
        detailsText.setText(event.getDescription());
    }


    private void attendEvent() {
        RequestParams params = new RequestParams();
        params.add("private_token", mAccount.getAccess_token());
        // On success the flag is set locally and the full details are fetched again, so the counts
        // and button state come from the server.
        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_ATTEND_EVENT, params, new TextHttpResponseHandler() {


                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        mEventDetails.getEvent().setAttended(true);
                        Utils.hideProgressDialog();
                        refreshData();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        Utils.parserErrorInfo(getActivity(), response);
                        Utils.hideProgressDialog();
                    }
                }, mServerId);
    }

    private void unAttendEvent() {
        RequestParams params = new RequestParams();
        params.add("private_token", mAccount.getAccess_token());
        // Cancelling uses a DELETE request on the same event id, then mirrors attendEvent by
        // clearing the flag and fetching the details again.
        mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_UN_ATTEND_EVENT, params, new TextHttpResponseHandler() {


                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        mEventDetails.getEvent().setAttended(false);
                        Utils.hideProgressDialog();
                        Utils.makeToast(getActivity(), "请稍后...");
                        refreshData();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        Utils.parserErrorInfo(getActivity(), response);
                        Utils.hideProgressDialog();
                    }
                }, mServerId);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the follower count and the sign-up button come here; the location frame's id
        // falls to the default case.
        switch (v.getId()) {
            case R.id.event_followers_text:
                EventFollowListFragment eventAttendees = new EventFollowListFragment();
                eventAttendees.setEventId(mServerId);
                ((CommonFragmentActivity) getActivity()).switchContent(eventAttendees);
                break;
            case R.id.event_main_sign_up:
                // The sign-up button toggles: it cancels when the loaded event says attended, and
                // attends otherwise.
                if (mEventDetails.getEvent().getAttended() != null && mEventDetails.getEvent().getAttended()) {
                    unAttendEvent();
                } else {
                    attendEvent();
                }
                break;
            default:
                break;
        }
    }
}
