/*
 * Shows a paged list of events, choosing a per-user event request when a global profile exists and
 * the public event list otherwise. refreshPage, getAdapter, updateContent, getTotalPage and
 * getCurrentPage are the hooks this fragment supplies to CommonListFragment. updateContent parses
 * JSON with Gson into an EventListBean, keeps it for the paging getters and feeds its events to
 * EventListAdapter. Each time the fragment becomes visible, the action bar and the
 * profile-progress header are rebuilt. Tapping a row opens that event's details page in
 * CommonFragmentActivity, keyed by its server id.
 */
package com.albevex.app.module.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.activity.QRCodeScannerActivity;
import com.albevex.app.bean.EventListBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.module.CommonListFragment;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.map.EventMapActivity;
import com.albevex.app.module.project.IdeaActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.TimeUtility;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends CommonListFragment {
    /**
     * Created lazily by getAdapter; updateContent dereferences it directly, so getAdapter must run
     * before the first updateContent.
     */
    private EventListAdapter eventAdapter;
    /**
     * Holds the most recently parsed page; it stays null until the first updateContent, and until
     * then both paging getters report 0.
     */
    private EventListBean eventListBean;

    /**
     * Click handler for the profile-progress header; it opens the basic info page so the user can
     * fill in the missing profile data.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPage(CommonFragmentActivity.BASIC_INFO);
        }
    };

    /**
     * Uses -1 as the marker for no type, so no int extra is added.
     */
    private void startPage(int key) {
        startPage(key, -1);
    }

    /**
     * key selects the page CommonFragmentActivity shows; type is added as EXTRA_INT_KEY only when
     * it is 0 or more, e.g. startPage(key, 3) sends 3 while startPage(key) sends nothing.
     */
    private void startPage(int key, int type) {
        Intent intent = new Intent();
        intent.putExtra(CommonFragmentActivity.KEY, key);
        if (type > -1) {
            intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, type);
        }
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        // The activity starts this, not the fragment, so the result goes to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, MainPageActivity.ProfileResultFlag);
        // Passing 0 as the exit animation leaves the current activity without its own transition
        // while the new one slides in from the right.
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The guard keeps initActionBar and the header calls from running without an activity, and
        // the setup is only done when the fragment is becoming visible, not when it is hidden.
        if (getActivity() != null) {
            if (!hidden) {
                initActionBar();
                if (GlobalProfile.info.getProfile() != null) {
                    // The header shows below 80 and hides at 80 or above, e.g. progress 79 shows
                    // it and 80 hides it. With no profile, neither call is made and the header
                    // keeps its previous state.
                    if (GlobalProfile.info.getProfile().getUser().getProfile_progress() < 80)
                        showProfileProgressHeaderView(mListener);
                    else
                        hideProfileProgressHeaderView();
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds one of two action bar layouts: with a profile, a map button plus a popup menu;
     * without one, only the map button.
     */
    private void initActionBar() {
        if (GlobalProfile.info.getProfile() != null) {
            getActionBarCustomView().setTitle("线下活动")
                    .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_MAP_R_MENU)
                    .setMapBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Both map buttons open the map of all venues.
                            intent.putExtra(EventMapActivity.EVENT_TYPE, EventMapActivity.EVENT_TYPE_ALL);
                            intent.setClass(getActivity(), EventMapActivity.class);
                            startActivity(intent);
                        }
                    }).setMenuBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The popup is anchored to the menu button that was tapped, and a
                            // fresh menu is inflated on every tap.
                            PopupMenu popup = new PopupMenu(getActivity(), v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.actionbar_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Only the add-project item goes through the server check;
                                    // every other item in the menu opens the QR scanner.
                                    if (item.getItemId() == R.id.action_add_project) {
                                        RequestParams params = new RequestParams();
                                        // The profile check is authenticated with the current
                                        // account's access token.
                                        params.add("private_token", mAccount.getAccess_token());
                                        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_CHECK_USER_PROFILE,
                                                params, new TextHttpResponseHandler() {
                                                    @Override
                                                    public void onStart() {
                                                        // The progress dialog opened here is hidden in both
                                                        // onSuccess and onFailure, so it does not stay on
                                                        // screen whichever way the request ends.
                                                        Utils.showProgressDialog(getActivity(), "请稍后...");
                                                    }

                                                    @Override
                                                    public void onSuccess(int i, Header[] headers, String s) {
                                                        Utils.hideProgressDialog();
                                                        JSONObject obj;
                                                        try {
                                                            obj = new JSONObject(s);
                                                            Intent intent = new Intent();
                                                            // If the server allows creation, IdeaActivity opens
                                                            // in add mode; otherwise EditorActivity opens to
                                                            // complete the profile. A missing or non-boolean key
                                                            // makes getBoolean throw JSONException, which is
                                                            // caught, so nothing opens.
                                                            if (obj.getBoolean("authorized_to_create")) {
                                                                intent.putExtra("idea_type", "idea_add_type");
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("add_idea_title", "创建项目");
                                                                intent.putExtra("idea_extra", bundle);
                                                                intent.setClass(getActivity(), IdeaActivity.class);
                                                                startActivity(intent);
                                                                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                                            } else if (!obj.getBoolean("authorized_to_create")) {
                                                                intent.putExtra("editor_type", "improve_my_profile");
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("improve_my_profile_title", "完善个人资料");
                                                                bundle.putString("improve_my_profile_type", "improve_type");
                                                                intent.putExtra("editor_extra", bundle);
                                                                intent.setClass(getActivity(), EditorActivity.class);
                                                                startActivity(intent);
                                                                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                                        Utils.hideProgressDialog();
                                                    }
                                                });
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), QRCodeScannerActivity.class);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                    }
                                    // Returning true marks the menu click as handled for every
                                    // item.
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
        } else {
            // Without a profile there is no menu, so adding a project or scanning a QR code is
            // unreachable from here.
            getActionBarCustomView().setTitle("线下活动").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_MAP)
                    .setMapBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra(EventMapActivity.EVENT_TYPE, EventMapActivity.EVENT_TYPE_ALL);
                            intent.setClass(getActivity(), EventMapActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request type is set only here, at view creation, so a profile appearing or
        // disappearing later does not change which list is requested until the view is created
        // again.
        if (GlobalProfile.info.getProfile() != null)
            setReqType(AsyncHttp.RequestType.GET_GET_USER_EVENTS);
        else
            setReqType(AsyncHttp.RequestType.GET_GET_EVENT_LIST);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setLogin(boolean isLogin) {
    }

    @Override
    public void refreshPage(int page) {
        // The per-user request carries the access token; the public request is sent without it.
        if (GlobalProfile.info.getProfile() != null)
            refreshList(page, mAccount.getAccess_token());
        else
            refreshList(page);
    }

    @Override
    public BaseAdapter getAdapter() {
        // One adapter instance is reused for the fragment's lifetime, so pages fetched later
        // append to the same list.
        if (eventAdapter == null) {
            eventAdapter = new EventListAdapter(getActivity());
        }
        return eventAdapter;
    }

    @Override
    public void updateContent(String content) {
        Gson gson = new Gson();
        eventListBean = gson.fromJson(content, EventListBean.class);
        final ArrayList<EventListBean.EventBean> eventList = eventListBean.getEvents();
        // A current_page of 1 or less clears old rows first, so a refresh replaces the list; e.g.
        // page 1 clears then adds its events, while page 2 appends to what page 1 left.
        if (eventListBean.getCurrent_page() <= 1)
            eventAdapter.clearData();
        // A null events list is ignored by addData, so a page without events leaves the rows
        // unchanged.
        eventAdapter.addData(eventList);
    }

    @Override
    public int getTotalPage() {
        // Returns 0 before any page has been parsed.
        return eventListBean != null ? eventListBean.getTotal_pages() : 0;
    }

    @Override
    public int getCurrentPage() {
        return eventListBean != null ? eventListBean.getCurrent_page() : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing opens when checkLogin returns false.
        boolean isLogin = checkLogin();
        if (isLogin) {
            // The adapter returns null for a position past the end of its list, and the null check
            // then skips opening anything.
            EventListBean.EventBean itemData = (EventListBean.EventBean) parent.getAdapter().getItem(position);
            if (itemData != null) {
                int serverId = itemData.getServer_id();
                openEventDetailsPage(serverId);
            }
        }
    }

    /**
     * Starts the details page with the event's server id as the int extra; unlike startPage, it
     * does not ask for a result.
     */
    public void openEventDetailsPage(int serverId) {
        Intent intent = new Intent();
        intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.EVENT_DETAILS_PAGE);
        intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, serverId);
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated, not each time
     * it is rebound.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView locationView;
        public ImageLoadView img;
        public TextView follow;
        public ImageView cornerImage;
    }

    /**
     * Keeps its own list of events; clearData and addData are the only ways it changes, and each
     * notifies the list view.
     */
    public static class EventListAdapter extends BaseAdapter {
        private ArrayList<EventListBean.EventBean> eventList = new ArrayList<>();
        private Activity context;

        EventListAdapter(Activity context) {
            this.context = context;
        }

        public void clearData() {
            eventList.clear();
            notifyDataSetChanged();
        }

        public void addData(final List<EventListBean.EventBean> eventList) {
            // A null list is skipped entirely, including the change notification.
            if (eventList != null) {
                this.eventList.addAll(eventList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public EventListBean.EventBean getItem(final int position) {
            return eventList.size() > position ? eventList.get(position) : null;
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, so ids are not stable once the list is cleared and
            // refilled.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the view's tag is reused.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
                holder = new ViewHolder();
                holder.follow = (TextView) view.findViewById(R.id.event_item_follow);
                holder.img = (ImageLoadView) view.findViewById(R.id.event_item_img);
                holder.timeView = (TextView) view.findViewById(R.id.event_item_time);
                holder.titleView = (TextView) view.findViewById(R.id.event_item_title);
                holder.locationView = (TextView) view.findViewById(R.id.event_item_location);
                holder.cornerImage = (ImageView) view.findViewById(R.id.event_item_corner_img);

                // The app font is applied only when a row is inflated; recycled rows keep the font
                // set then.
                Utils.setAppFont((ViewGroup) view.getRootView(), Utils.FONT, false);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final EventListBean.EventBean event = getItem(position);

            holder.img.setSrc(event.getMedium_cover_url(), R.drawable.event_default_icon);
            holder.titleView.setText(event.getTitle());
            holder.follow.setText(String.valueOf(event.getAttendees_count()));
            // The time line shows the event's created_at value formatted by TimeUtility.
            holder.timeView.setText(TimeUtility.getIso8601String(event.getCreated_at()));
            holder.locationView.setText(event.getLocation());


            // Corner badge rules: a running event shows the start flag; an expired event that was
            // attended shows the recommend flag if recommend is true and the not-viewed flag
            // otherwise (including null); an expired event not attended, or with attended null,
            // hides the badge. Every branch sets visibility because rows are recycled and would
            // otherwise keep the previous event's badge.
            if (event.getIs_expired()) {
                if (event.getAttended() != null && event.getAttended()) {

                    if (event.getAttended()) {
                        if (event.getRecommend() != null && event.getRecommend()) {
                            if (event.getRecommend()) {
                                holder.cornerImage.setVisibility(View.VISIBLE);
                                holder.cornerImage.setImageResource(R.drawable.eventstatuflag_recommend);
                            } else
                                holder.cornerImage.setVisibility(View.GONE);
                        } else {
                            holder.cornerImage.setVisibility(View.VISIBLE);
                            holder.cornerImage.setImageResource(R.drawable.eventstatusflag_notview);
                        }
                    } else
                        holder.cornerImage.setVisibility(View.GONE);
                } else
                    holder.cornerImage.setVisibility(View.GONE);
                // The background is set in both branches for the same recycling reason, with
                // expired events getting the end background.
                view.setBackgroundResource(R.drawable.event_end_bg);
            } else {
                holder.cornerImage.setVisibility(View.VISIBLE);
                holder.cornerImage.setImageResource(R.drawable.eventstatusflag_start);
                view.setBackgroundResource(R.drawable.event_general_bg);
            }
            return view;
        }
    }

}
