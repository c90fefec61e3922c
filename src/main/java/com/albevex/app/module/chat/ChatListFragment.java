/*
 * Shows the signed-in account's private-message conversations in a swipeable, paged list.
 * onCreateView finds the list and runs init, which creates the HTTP helper, the hidden loading
 * footer, the adapter and the click and scroll listeners; initData relies on all of these, so it
 * must not run before init. onStart, onHiddenChanged and a finished delete request page 1, while
 * onScroll requests the page after the one held in mChatList. Each successful response goes
 * through updateContent, which parses it and then replaces or appends adapter rows. Tapping a
 * row's front opens ChatActivity for that contact, and tapping its back view asks for
 * confirmation, requests deletion of the whole conversation and then reloads page 1.
 */
package com.albevex.app.module.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.QRCodeScannerActivity;
import com.albevex.app.bean.ChatListBean;
import com.albevex.app.bean.Contacts;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import swipelistview.BaseSwipeListViewListener;
import swipelistview.SwipeListView;

/**
 * 私信会话列表
 */
public class ChatListFragment extends BaseFragment {

    /**
     * Set just before a next-page request from onScroll and cleared in updateContent or on a
     * failure, so scroll callbacks that arrive while a page is loading do not request it again.
     */
    private boolean mIsRefreshing = false;
    /**
     * Shared by list loads and conversation deletes; created in init before any request can be
     * made.
     */
    private AsyncHttp mAsyncHttp;
    /**
     * The last parsed page. onScroll reads its current and total page counts to decide whether to
     * load and which page to ask for; it stays null until the first non-empty response is parsed.
     */
    private ChatListBean mChatList;

    private ChatListAdapter mAdapter;
    private SwipeListView mSwipeListView;

    /**
     * Loading indicator placed below the rows. It is shown when a request starts and hidden again
     * when the request ends.
     */
    private View vFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater
                .inflate(R.layout.fragment_chat_list, container, false);

        mSwipeListView = (SwipeListView) v.findViewById(R.id.slv_chat);
        // init uses mSwipeListView, so it can only run after the list has been found in the
        // inflated layout.
        init();
        return v;
    }

    /**
     * Page numbers start at 1 in every caller here, and the next page is current_page + 1.
     */
    public void initData(int page) {
        RequestParams params = new RequestParams();
        Integer uid = StorageHelper.getDefaultLogin(AlbevexContext.getInstance());
        // When no account is cached yet, it is looked up by the default login id. If none is
        // found, the method returns without sending a request or touching the footer.
        if (mAccount == null) {
            mAccount = AccountDBTask.getAccount(uid);
            if (mAccount == null) {
                return;
            }
        }
        params.add("private_token", mAccount.getAccess_token());
        params.add("page", String.valueOf(page));
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_CHAT_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The footer stays visible for as long as the request is in flight.
                vFooterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                vFooterView.setVisibility(View.GONE);
                // A failed page may be asked for again by the next scroll.
                mIsRefreshing = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                vFooterView.setVisibility(View.GONE);
                // updateContent clears mIsRefreshing, so the next page can be requested by a later
                // scroll.
                updateContent(responseBody);

            }

            @Override
            public void onFinish() {
                vFooterView.setVisibility(View.GONE);
            }
        });
    }


    private void init() {
        mAsyncHttp = new AsyncHttp();
        // The footer is inflated and added only while vFooterView is null, so repeated calls do
        // not add a second footer.
        if (vFooterView == null) {
            vFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.list_refresh_footer, null, false);
            mSwipeListView.addFooterView(vFooterView);
            vFooterView.setVisibility(View.GONE);
        }
        mAdapter = new ChatListAdapter(getActivity());
        mSwipeListView.setAdapter(mAdapter);
        mSwipeListView.setSwipeMode(3);
        mSwipeListView.setSwipeActionLeft(0);
        // This is three quarters of the screen width. For example, 1080 px gives 810, which leaves
        // 270 px, the same as the quarter-screen width that the adapter gives each delete button.
        mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        // Any open row closes as soon as the list moves.
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                // Any revealed back view is closed before the chat screen opens.
                mSwipeListView.closeOpenedItems();
                // getItem returns null for positions past the rows, such as the loading footer, so
                // taps there do nothing.
                Contacts itemData = mAdapter.getItem(position);
                if (itemData != null) {
                    int server_id = itemData.getDialogist().getServer_id();
                    String name = itemData.getDialogist().getName();
                    Intent intent = new Intent();
                    intent.putExtra(ChatActivity.serverIdKey, server_id);
                    intent.putExtra(ChatActivity.nameKey, name);
                    intent.setClass(getActivity(), ChatActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                }
            }

            @Override
            public void onClickBackView(int position) {
                final Contacts user = mAdapter.getItem(position);
                if (user != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mSwipeListView.closeOpenedItems();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams param = new RequestParams();
                                    // mAccount is set here, because rows only exist after initData
                                    // has found an account and a page has loaded.
                                    param.put("private_token", mAccount.getAccess_token());
                                    // The request carries the contact's own server id, passed as
                                    // the last argument, and not the dialogist's id.
                                    mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_TOTAL_CHAT_MESSAGE, param, new TextHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            Utils.showProgressDialog(getActivity(), "请稍后...");
                                        }

                                        @Override
                                        public void onSuccess(int i, Header[] headers, String s) {
                                            Utils.makeToast(getActivity(), "删除聊天记录成功");
                                            // Page 1 is reloaded so that the list no longer shows
                                            // the deleted conversation.
                                            initData(1);
                                            Utils.hideProgressDialog();
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                            Utils.makeToast(getActivity(), "删除聊天记录失败");
                                            Utils.hideProgressDialog();
                                        }

                                        @Override
                                        public void onFinish() {

                                            // The progress dialog is hidden in the success,
                                            // failure and finish callbacks, so it closes whichever
                                            // path runs.
                                            Utils.hideProgressDialog();
                                        }
                                    }, user.getServer_id());
                                    // The dialog closes and the row slides back as soon as the
                                    // request is sent, without waiting for the response.
                                    dialog.dismiss();
                                    mSwipeListView.closeOpenedItems();
                                }
                            }).setMessage("确定要删除和该好友的聊天记录吗？");
                    AlertDialog deleteMessageConformDialog = builder.create();
                    deleteMessageConformDialog.show();
                }
            }
        });
        mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes revealed rows.
                mSwipeListView.closeOpenedItems();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when every condition fails: a page is parsed, the last visible
                // position is within two of the end, pages remain, there is at least one page, the
                // first data row is not at the top, fewer than two footers exist, and no load is
                // running. For example, 20 rows plus the footer give a count of 21, so the last
                // visible position must be 19 or more, and current_page 2 of 2 stops paging.
                if (null == mChatList || mSwipeListView.getLastVisiblePosition() <= mSwipeListView.getCount() - 3 || mChatList.getCurrent_page() >= mChatList.getTotal_pages() || mChatList.getTotal_pages() <= 0 || mSwipeListView.getFirstVisiblePosition() == mSwipeListView.getHeaderViewsCount() || mSwipeListView.getFooterViewsCount() >= 2 || mIsRefreshing){
                    return;
                }
                // The flag is set before the request, so the many onScroll calls made during one
                // fling request the page only once.
                mIsRefreshing = true;
                initData(mChatList.getCurrent_page() + 1);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads page 1, and its rows replace any pages loaded earlier.
        initData(1);
        if (null != mAdapter) {
            // Invalidating makes the list bind the visible rows again, so unread counts are read
            // from StorageHelper afresh.
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // This runs only when the fragment becomes visible with an activity attached. The list is
        // refreshed only once mAccount has been set.
        if (getActivity() != null && !isHidden) {
            initActionBar();
            if (mAccount != null) {
                initData(1);
            }
        }
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle("我的私信").setActionBarStatus(ActionBarCustomView.ActionBarStatus.R_MENU)
                .setMenuBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.actionbar_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();
                                Intent intent = new Intent();
                                // Any menu item other than add-project opens the QR code scanner.
                                if (id == R.id.action_add_project) {
                                    intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.NEW_PROJECT);
                                    intent.setClass(getActivity(), CommonFragmentActivity.class);
                                } else {
                                    intent.setClass(getActivity(), QRCodeScannerActivity.class);
                                }
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_activity_right_in, 0);
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
    }

    /**
     * An empty body empties the rows and shows the no-messages tip, the tip only while the view
     * exists. Otherwise the JSON is parsed: pages above 1 append, and page 1 replaces the rows,
     * emptying them when it has no contacts.
     */
    public void updateContent(String content) {
        if (TextUtils.isEmpty(content)) {
            // On an empty body mChatList is left as it was, so paging still follows the last
            // parsed page.
            mAdapter.setData(new ArrayList<Contacts>());
            if (null != getView()) {
                getView().findViewById(R.id.ll_tip_frame).setVisibility(View.VISIBLE);
                TextView tvTip = (TextView) getView().findViewById(R.id.tv_comment);
                tvTip.setText("您当前未收到任何私信");
            }
        } else {
            Gson gson = new Gson();
            // Each parsed response replaces mChatList, so the page that onScroll asks for next
            // follows the latest page received.
            mChatList = gson.fromJson(content, ChatListBean.class);
            List<Contacts> contactList = mChatList.getContacts();
            // A current_page of 1 or less, including 0, replaces the rows. A null contacts list
            // changes nothing, because setData and addData both skip null.
            if (mChatList.getCurrent_page() > 1) {
                mAdapter.addData(contactList);
            } else {
                mAdapter.setData(contactList);
            }
        }
        // The flag is cleared on both the empty path and the parsed path, which allows another
        // page load.
        mIsRefreshing = false;
    }

    /**
     * Holds one row's child views, so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView descView;
        public ImageLoadView imageloadView;
        public TextView lastTime;
        public TextView unreadNumber;
        public Button deleteBtn;
    }

    /**
     * Rows come from the adapter's own list. getItem gives null for any position outside it, and
     * the swipe listeners depend on that.
     */
    public static class ChatListAdapter extends BaseAdapter {

        private Activity context;
        /**
         * setData and addData copy elements into this list, so later changes to the caller's list
         * do not reach the rows.
         */
        private List<Contacts> contactList = new ArrayList<Contacts>();

        ChatListAdapter(Activity context) {
            this.context = context;
        }

        public void setData(List<Contacts> contactList) {
            if (contactList != null) {
                this.contactList.clear();
                this.contactList.addAll(contactList);
                notifyDataSetChanged();
            }
        }

        public void addData(List<Contacts> contactList) {
            if (contactList != null) {
                this.contactList.addAll(contactList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Contacts getItem(int position) {
            // Positions at or beyond the size, such as the footer, yield null instead of throwing.
            if (null != contactList && contactList.size() > position) {
                return contactList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Views are looked up, styled and sized once for each inflated row, and are then
            // reused through the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView =
                        inflater.inflate(R.layout.chat_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.people_item_name);
                holder.descView = (TextView) convertView.findViewById(R.id.chat_last_msg);
                holder.imageloadView = (ImageLoadView) convertView.findViewById(R.id.people_item_avatar);
                holder.lastTime = (TextView) convertView.findViewById(R.id.chat_last_time);
                holder.unreadNumber = (TextView) convertView.findViewById(R.id.chat_unread_msg_number);
                holder.unreadNumber.setBackgroundResource(R.drawable.number_red_bg_sharp);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);
                // Each delete button is a quarter of the screen wide, for example 270 px on a 1080
                // px screen. This matches the strip that init's swipe offset leaves uncovered.
                holder.deleteBtn.setWidth(context.getResources().getDisplayMetrics().widthPixels / 4);
                Utils.setAppFont((ViewGroup) convertView.getRootView(), Utils.FONT, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Contacts contact = contactList.get(position);
            holder.imageloadView.setSrc(contact.getDialogist().getMedium_avatar_url());
            holder.nameView.setText(contact.getDialogist().getName());
            holder.descView.setText(contact.getRecent_message_text());
            holder.lastTime.setText(contact.getReceived_at());
            // The unread count comes from local storage, keyed by the dialogist's server id. A
            // count of zero or less hides the badge.
            int unreadNumber = StorageHelper.getUnreadMsg(context, contact.getDialogist().getServer_id());
            if (unreadNumber <= 0) {
                holder.unreadNumber.setVisibility(View.GONE);
            } else {
                holder.unreadNumber.setVisibility(View.VISIBLE);
                holder.unreadNumber.setText("" + unreadNumber);
            }

            return convertView;
        }
    }
}
