/*
 * Lists the comments or private messages that can be reported and lets the user mark one of them.
 * The pick type in the arguments selects the request in initData and the parser in updateContent,
 * which fills a PickAdapter. Tapping a row marks it in the adapter, and the Complete button hands
 * the adapter's picked server id back through ReportActivity.saveContent. Pull-to-refresh reruns
 * initData. For messages, each response's last_message_id is sent with the next request and new
 * rows join the same adapter; for comments, each load replaces the adapter.
 */
package com.albevex.app.module.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.CommentListBean;
import com.albevex.app.bean.MessageListBean;
import com.albevex.app.bean.Messages;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;

/**
 * 私信和评论记录列表页
 */
public class FragmentReportPickList extends BaseFragment {
    private String mType;
    public static final String REPORT_PICK_LIST_SERVER_ID = "report_pick_list_user_id";
    public static final String REPORT_PICK_LIST_TITLE = "report_pick_list_title";
    public static final String REPORT_PICK_LIST_ID = "report_pick_list_message_id";
    private String mTitle;
    private ListView lvPickList;
    private boolean mHasMessage = false;
    /**
     * Cursor sent with each message request: 0 for the first load, then the last_message_id of the
     * latest response.
     */
    private int mMessageIndex = 0;
    private ProgressDialog pdIndicator;
    /**
     * Typed as PickAdapter so the row-click and Complete handlers work the same for both kinds of
     * list.
     */
    private PickAdapter mAdapter;
    private int mID;
    private AsyncHttp mAsyncHttp;
    private PullToRefreshListView ptrlvList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_pick_list, container, false);
        ptrlvList = (PullToRefreshListView) view.findViewById(R.id.lv_pick_list);
        // init must come before initData, because it sets mType, mID and lvPickList, which the
        // request and updateContent read.
        init();
        initActionBar();
        initData();
        return view;
    }

    private void init() {
        ptrlvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh repeats the same load; for messages it sends the updated
                // mMessageIndex.
                initData();
            }
        });

        lvPickList = ptrlvList.getRefreshableView();
        Bundle bundle = getArguments();
        mAsyncHttp = new AsyncHttp();
        mID = bundle.getInt(REPORT_PICK_LIST_SERVER_ID);
        mTitle = bundle.getString(REPORT_PICK_LIST_TITLE);
        mType = bundle.getString(ReportActivity.REPORT_TYPE);
    }

    private void initData() {
        // A type other than the two pick types sends no request, so the list stays empty and no
        // progress dialog appears.
        switch (mType) {
            case ReportActivity.REPORT_PICK_MESSAGE_TYPE:
                mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_CHAT_MESSAGE_LIST, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The dialog is shown for every load, including pull-to-refresh.
                        pdIndicator = ProgressDialog.show(getActivity(), "",
                                "请稍等...", true, false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The list is filled before the dialog is dismissed and the refresh
                        // indicator stopped.
                        updateContent(responseString);
                        pdIndicator.dismiss();
                        ptrlvList.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseString);
                        // Both outcomes dismiss the dialog and end the refresh, so a failed load
                        // doesn't leave the list in the refreshing state.
                        pdIndicator.dismiss();
                        ptrlvList.onRefreshComplete();
                    }
                }, mMessageIndex, mID, mAccount.getAccess_token());
                break;
            case ReportActivity.REPORT_PICK_COMMENT_TYPE:
                mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_COMMENTS, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        pdIndicator = ProgressDialog.show(getActivity(), "",
                                "请稍等...", true, false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        updateContent(responseString);
                        pdIndicator.dismiss();
                        ptrlvList.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Utils.parserErrorInfo(AlbevexContext.getInstance(), responseString);
                        pdIndicator.dismiss();
                        ptrlvList.onRefreshComplete();
                    }
                }, mID, mAccount.getAccess_token());
                break;
        }
    }

    private void updateContent(String responseString) {
        Gson gson = new Gson();
        switch (mType) {
            case ReportActivity.REPORT_PICK_MESSAGE_TYPE:
                MessageListBean messageList = gson.fromJson(responseString, MessageListBean.class);
                Iterator<Messages> iterator = messageList.getMessages().iterator();
                // has_more and last_message_id are read from the response before outgoing messages
                // are filtered out, so the cursor still moves past those messages.
                mHasMessage = messageList.getHas_more();
                mMessageIndex = messageList.getLast_message_id();

                while (iterator.hasNext()) {
                    Messages messages = iterator.next();
                    // Outgoing messages are removed, so only the others are listed and can be
                    // picked.
                    if (messages.getOutgoing()) {
                        iterator.remove();
                    }
                }
                // The message adapter is made once and kept, so later pages join the rows already
                // shown and an earlier pick survives a refresh.
                if (mAdapter == null) {
                    mAdapter = new ReportMessageListAdapter(getActivity());
                    lvPickList.setAdapter(mAdapter);
                }

                mAdapter.setData(messageList.getMessages());
                lvPickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped list position is one ahead of the adapter index: tapping
                        // position 1 marks item 0.
                        mAdapter.setCheckedItem(position - 1, view);
                    }
                });
                break;
            case ReportActivity.REPORT_PICK_COMMENT_TYPE:
                CommentListBean commentList = gson.fromJson(responseString, CommentListBean.class);
                // A new adapter is built on every load, so a refresh drops the earlier pick and
                // shows only the latest response.
                mAdapter = new ReportCommentListAdapter(getActivity());
                mAdapter.setData(commentList.getComments());
                lvPickList.setAdapter(mAdapter);
                lvPickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mAdapter.setCheckedItem(position - 1, view);
                    }
                });
                break;
        }
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMPLETE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).setCompleteBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPickedID returns -1 while no row is picked; nothing is picked before the
                // first load.
                if (mAdapter == null || mAdapter.getPickedID() < 0) {
                    Utils.makeToast(getActivity(), "你没有选择任何内容");
                } else {
                    Intent intent = new Intent();
                    // saveContent sets PICK_OK with this intent and finishes, so
                    // FragmentReport.onActivityResult reads the id under REPORT_PICK_LIST_ID.
                    intent.putExtra(REPORT_PICK_LIST_ID, mAdapter.getPickedID());
                    ((ReportActivity) getActivity()).saveContent(intent);
                }
            }
        });
    }
}
