/*
 * Lists the people who signed up for one event, reusing the paging list from PeopleListFragment
 * with the event-attendees request type set in onCreate. The caller must call setEventId before
 * the fragment is shown, because refreshPage passes that id with the page number and access token
 * to refreshList. The action bar title and back handler are applied before the parent view is
 * created, and again on resume and each time the fragment is shown.
 */
package com.albevex.app.module.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.module.people.PeopleListFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.widget.ActionBarCustomView;

public class EventFollowListFragment extends PeopleListFragment {

    /**
     * Event whose attendees are listed; it keeps its default 0 unless setEventId runs first.
     */
    int eventId;
    public void setEventId(int i)
    {
        eventId = i;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null)
            return;
        if (isHidden())
            return;
        initActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReqType(AsyncHttp.RequestType.GET_GET_EVENT_ATTENDEES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set before the parent builds its view, so the title is in place when
        // the list first appears.
        initActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle("报名列表")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back finishes the hosting activity only when preProceed returns false.
                        if (!((CommonFragmentActivity) getActivity()).preProceed())
                            getActivity().finish();
                    }
                });
    }

    @Override
    public void refreshPage(int page) {
        // Each page request carries the event id, the page number and the user's access token.
        refreshList(eventId, page, mAccount.getAccess_token());
    }
}
