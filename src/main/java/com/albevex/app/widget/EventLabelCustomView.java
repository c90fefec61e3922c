/*
 * Shows one event as a card with title, attendee count, start time, location and a sign-up button
 * whose state depends on the attend argument. init loads the default logged-in account and
 * inflates the card once. setData fills the texts and then either arms the button to post an
 * attend request for the event or shows it as already signed up. A click sends the account's
 * access token and the event's server id through AsyncHttp, with a progress dialog shown until the
 * response arrives. The button switches to its signed-up state only on success.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.EventListBean;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EventLabelCustomView extends FrameLayout {
    private TextView tvName;
    private TextView tvAttendees;
    private TextView tvStart;
    private TextView tvLocation;
    private TextView tvAttendBtn;

    private View mRootView;
    private AccountBean mAccount;
    private AsyncHttp mAsyncHttp;

    public EventLabelCustomView(Context context) {
        super(context);
        init();
    }

    public EventLabelCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventLabelCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();
        // The access token sent on click comes from this account, which is looked up once at
        // construction rather than on each tap.
        Integer uId = StorageHelper.getDefaultLogin(AlbevexContext.getInstance());
        mAccount = AccountDBTask.getAccount(uId);
        // Inflated without attaching and then added, so the card keeps its own layout params
        // inside this frame.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.event_label_item, this, false);
        addView(mRootView);

        tvName = (TextView) mRootView.findViewById(R.id.tv_name);
        tvAttendees = (TextView) mRootView.findViewById(R.id.tv_attendees_count);
        tvStart = (TextView) mRootView.findViewById(R.id.tv_start_at);
        tvLocation = (TextView) mRootView.findViewById(R.id.tv_location);
        tvAttendBtn = (TextView) mRootView.findViewById(R.id.tv_attended);
    }

    public void setData(final EventListBean.EventBean bean, String attend) {
        // A non-null, non-empty attend string means the user can still sign up, and its content is
        // not otherwise read; null or "" shows the signed-up state with no listener.
        if (attend != null && !attend.equals("")) {
            tvAttendBtn.setText("报名");
            tvAttendBtn.setBackgroundResource(R.drawable.btn_attend_event_selector);
            tvAttendBtn.setClickable(true);
            // Each setData installs a fresh listener, so a reused view captures the bean of the
            // event it now shows.
            tvAttendBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestParams params = new RequestParams();
                    params.add("private_token", mAccount.getAccess_token());
                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_ATTEND_EVENT, params, new TextHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Utils.showProgressDialog(getContext(),"请稍后...");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Utils.hideProgressDialog();
                            tvAttendBtn.setText("已报名");
                            tvAttendBtn.setBackgroundResource(R.drawable.btn_attended_event_selector);
                            tvAttendBtn.setClickable(false);
                            // Clearing the listener as well as clickability stops a second tap
                            // from posting the attend request again.
                            tvAttendBtn.setOnClickListener(null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
                            // On failure the button returns to its sign-up look so the user can
                            // retry; the listener installed in setData is still attached.
                            Utils.parserErrorInfo(getContext().getApplicationContext(), responseString);
                            Utils.hideProgressDialog();
                            tvAttendBtn.setText("报名");
                            tvAttendBtn.setBackgroundResource(R.drawable.btn_attend_event_selector);
                            tvAttendBtn.setClickable(true);
                        }
                    }, bean.getServer_id());
                }
            });
        } else {
            tvAttendBtn.setText("已报名");
            tvAttendBtn.setBackgroundResource(R.drawable.btn_attended_event_selector);
            tvAttendBtn.setClickable(false);
            tvAttendBtn.setOnClickListener(null);
        }

        tvName.setText(bean.getTitle());
        tvAttendees.setText(String.valueOf(bean.getAttendees_count()));
        tvStart.setText(bean.getStart_at());
        tvLocation.setText(bean.getLocation());
    }
}
