/*
 * Shows a one-to-one conversation with the user whose id arrives in the starting intent. It loads
 * the history page by page, sends typed messages and deletes the user's own ones. refreshList
 * fetches a page into updateContent, which prepends older pages or, after a delete, replaces the
 * whole list. send shows a message at once, and sendMsg posts it and then stores the id the server
 * assigns. A delete passes through a confirmation activity, onActivityResult, deleteMessage and a
 * reload of the first page, with mPreDeleteID carrying the message id across those steps.
 */
package com.albevex.app.module.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.NormalBaseActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.MessageListBean;
import com.albevex.app.bean.Messages;
import com.albevex.app.module.report.FragmentReport;
import com.albevex.app.module.report.ReportActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.push.MyReceiver;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.ui.ResizeLayout;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.TimeUtility;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.PopCustomView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChatActivity extends NormalBaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys. Without serverIdKey the id stays -1, so onCreate loads no layout, data or
	 * receiver. The title from nameKey is applied only when it is non-empty.
	 */
	public static String serverIdKey = "chat_server_id_key";
	public static String nameKey = "chat_name_Key";
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;// 消息视图的Adapter
	private AsyncHttp mAsyncHttp = new AsyncHttp();
	private TextView mBtnSend;
	private EditText mEditTextContent;
	private PopCustomView mPop;
	/**
	 * 0 means no delete is pending. Any other value is the server id of the message being deleted,
	 * and it also tells updateContent to replace the list instead of prepending.
	 */
	private int mPreDeleteID = 0;
	/**
	 * Partner id used for page requests, the broadcast filter, the report extra and the
	 * notification to cancel.
	 */
	int serverId = -1;
	private boolean hasMore = false;
	boolean isFirstIn = true;
	/**
	 * Paging cursor: the first load asks with 0, and each response replaces it with the id to
	 * request older messages from.
	 */
	int lastMsgId = 0;
	/**
	 * The two codes are 65537 (bit 16 plus 1) and 65538 (bit 16 plus 2).
	 */
	public static final int DELETE_REQUEST = 1 << 16 | 1;
	public static final int DELETE_OK = 1 << 16 | 2;

	/**
	 * The receiver is registered only when serverId >= 0, matching the check in onDestroy that
	 * guards unregistering.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			serverId = intent.getIntExtra(serverIdKey, -1);
			initActionBar();
		}
		if (serverId >= 0) {
			setContentView(R.layout.chat_dialog_list);// 加载布局
			initView();
			initData();

			registerReceiver(receiver, new IntentFilter(
					MyReceiver.CHECK_MSG_ACTION));

			// 清除该会话的未读记录和通知
			Iterator<String> it = GlobalProfile.info.getProfile().getStat()
					.getUnreadMsg().iterator();
			// Removing through the iterator avoids a ConcurrentModificationException. With
			// serverId 42, only the entry "42" is dropped.
			while (it.hasNext()) {
				String setStr = it.next();
				if (String.valueOf(serverId).equals(setStr)) {
					it.remove();
				}
			}
			// Persists the pruned unread set, then resets this conversation's stored unread count.
			StorageHelper.saveChatListId(this, GlobalProfile.info.getProfile()
					.getStat().getUnreadMsg());

			StorageHelper.resetUnreadMsg(this, serverId);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification whose id equals serverId.
			nm.cancel(serverId);
		}
	}

	private void initActionBar() {
		Intent intent = getIntent();
		if (intent != null) {
			String name = intent.getStringExtra(nameKey);
			if (!TextUtils.isEmpty(name)) {
				getActionBarCustomView()
						.setTitle(name)
						.setActionBarStatus(
								ActionBarCustomView.ActionBarStatus.L_BACK_R_REPORT)
						.setBackBtnOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								})
						.setReportBtnOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Opens the report screen for this conversation, with
										// serverId as the reported id and the message report type.
										Intent intent = new Intent();
										intent.setClass(ChatActivity.this,
												ReportActivity.class);
										intent.putExtra(
												FragmentReport.REPORT_ID,
												serverId);
										intent.putExtra(
												FragmentReport.REPORT_TITLE,
												"私信举报");
										intent.putExtra(
												ReportActivity.REPORT_TYPE,
												ReportActivity.REPORT_MESSAGE_TYPE);
										startActivity(intent);
										overridePendingTransition(
												R.anim.anim_activity_right_in,
												R.anim.anim_activity_left_out);
									}
								});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 只有在 onCreate 中注册过才注销
		if (serverId >= 0) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * The first refreshList runs here, before initData creates mAdapter, so the adapter must exist
	 * by the time a response reaches updateContent.
	 */
	private void initView() {
		ResizeLayout resizelayout = (ResizeLayout) findViewById(R.id.resize_layout);
		resizelayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height, such as when the soft keyboard opens, scrolls the list to
				// its last row so the newest messages stay visible.
				if (h < oldh) {
					mListView.smoothScrollToPosition(mAdapter.getCount());
					mListView.setSelection(mAdapter.getCount());
				}
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull asks for the page that comes before lastMsgId, so older history
						// is loaded.
						refreshList(lastMsgId);
					}

				});
		mListView = mPullRefreshListView.getRefreshableView();
		// In normal transcript mode, the list follows new rows only when it is already scrolled to
		// the bottom.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		mBtnSend = (TextView) findViewById(R.id.tv_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_message);
		refreshList(lastMsgId);
	}

	/**
	 * Sends the cursor, partner id and token. Both outcomes close the pull indicator and the
	 * progress dialog, so the list can be pulled again.
	 */
	protected void refreshList(int id) {
		mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_CHAT_MESSAGE_LIST,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						Utils.showProgressDialog(ChatActivity.this, "请稍后...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						updateContent(responseBody);
						mPullRefreshListView.onRefreshComplete();
						Utils.hideProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						Utils.parserErrorInfo(AlbevexContext.getInstance(),
								responseBody);
						mPullRefreshListView.onRefreshComplete();
						Utils.hideProgressDialog();
					}
				}, id, serverId, GlobalProfile.info.getProfile().getToken());
	}

	/**
	 * Gson returns null for an empty body, and in that case nothing changes.
	 */
	private void updateContent(String responseBody) {
		Gson gson = new Gson();
		MessageListBean list = gson.fromJson(responseBody,
				MessageListBean.class);
		if (list != null) {

			hasMore = list.getHas_more();
			// Cursor for the next older page; pulling is on while older pages remain, again after a
			// delete reloads the first page.
			lastMsgId = list.getLast_message_id();
			mPullRefreshListView.setPullToRefreshEnabled(hasMore);

			// After a confirmed delete the first page is reloaded, so it replaces everything
			// shown. Otherwise the page is older history and goes on top.
			if (mPreDeleteID != 0) {
				mAdapter.setData(list.getMessages());
				mPreDeleteID = 0;
			} else {
				mAdapter.addData(list.getMessages());
			}
			/**
			 * 第一次进入，滚动到最底部
			 */
			if (isFirstIn) {
				// Only the first load jumps to the bottom. Later pages keep the position, so older
				// messages appear above what the user is reading.
				mListView.setSelection(mAdapter.getCount());
				isFirstIn = false;
			}
		}
	}

	private void initData() {
		mAdapter = new ChatMsgViewAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_send:
			send();
			break;
		}
	}

	/**
	 * A message is built and shown locally before the server confirms it. It carries the current
	 * user as dialogist and the current time as its timestamp.
	 */
	private void send() {
		if (serverId >= 0) {

			String contString = mEditTextContent.getText().toString();
			if (contString.length() > 0) {
				Messages msg = new Messages();
				msg.setText(contString);
				msg.setReceived_at(TimeUtility.getIso8601());
				msg.setDialogist(GlobalProfile.info.getProfile().getUser());
				msg.setOutgoing(true);
				mAdapter.addData(msg);

				mEditTextContent.setText("");
				// Scrolls to the new row at the end of the list.
				mListView.setSelection(mListView.getCount() - 1);
				// The shown object is passed along so the server-assigned id can be written into
				// it later.
				sendMsg(contString, msg);
			} else {
				Utils.makeToast(this, "消息不能为空");
			}
		}

	}

	/**
	 * The token is sent as a form parameter, and the message id goes to the request builder.
	 */
	private void deleteMessage(int id) {
		RequestParams params = new RequestParams();
		params.add("private_token", GlobalProfile.getInstance().getProfile()
				.getToken());
		mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_CHAT_MESSAGE,
				params, new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						Utils.showProgressDialog(ChatActivity.this, "请稍后...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						Utils.hideProgressDialog();
						Utils.makeToast(ChatActivity.this, "删除成功");
						// mPreDeleteID is still non-zero here, so updateContent replaces the list
						// with the reloaded first page.
						refreshList(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						Utils.hideProgressDialog();
						Utils.parserErrorInfo(ChatActivity.this, responseBody);
						// Nothing was deleted: the next pull adds an older page as usual.
						mPreDeleteID = 0;
					}
				}, id);
	}

	/**
	 * Posts the text with the partner id as dialogist_id.
	 */
	private void sendMsg(String text, final Messages shown) {
		RequestParams params = new RequestParams();
		params.put("text", text);
		params.put("dialogist_id", String.valueOf(serverId));
		mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_SEND_CHAT_MESSAGE, params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						Utils.showProgressDialog(ChatActivity.this, "请稍后...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						Utils.hideProgressDialog();
						// The answer holds the created message: its server id lets the message
						// shown be deleted.
						try {
							// optString yields "" when "message" is absent, and Gson then returns
							// null, hence the check. Malformed JSON ends in the empty catch, and
							// the row keeps its id.
							Messages created = new Gson().fromJson(new JSONObject(responseBody).optString("message"), Messages.class);
							if (created != null) {
								shown.setServer_id(created.getServer_id());
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						Utils.parserErrorInfo(ChatActivity.this, responseBody);
						Utils.hideProgressDialog();
					}

				}, GlobalProfile.getInstance().getProfile().getToken());
	}

	/**
	 * Fetches one message named by a push broadcast and appends it at the bottom. Failures and
	 * unparsable answers are ignored.
	 */
	private void getMsgById(int msgId) {
		mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_CHAT_NEW_MESSAGE,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						if (!TextUtils.isEmpty(responseBody)) {
							try {
								JSONObject json = new JSONObject(responseBody);
								String msg = json.optString("message");
								if (!TextUtils.isEmpty(msg)) {
									Gson gson = new Gson();
									Messages msgObj = gson.fromJson(msg,
											Messages.class);
									if (mAdapter != null) {
										mAdapter.addData(msgObj);
										mListView.setSelection(mListView
												.getCount() - 1);
									}

								}
							} catch (Exception e) {

							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
					}
				}, msgId, GlobalProfile.getInstance().getProfile().getToken());
	}

	/**
	 * Reacts only to broadcasts with a positive dialogist_id equal to this conversation's partner
	 * and a positive message_id. For example, dialogist 42 and message 900 on conversation 42
	 * fetches message 900.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int dialogistId = intent.getIntExtra("dialogist_id", -1);
			if (dialogistId > 0) {
				if (dialogistId == serverId) {
					int msgId = intent.getIntExtra("message_id", -1);
					if (msgId > 0) {
						getMsgById(msgId);
					}
				}
			}

		}
	};

	/**
	 * Keeps messages oldest first, so index 0 is the top row and new or pushed messages are
	 * appended at the end.
	 */
	public class ChatMsgViewAdapter extends BaseAdapter {

		/**
		 * Separate from the activity's serverId. getView sets it from each incoming message it
		 * binds, and the avatar click uses it for incoming rows.
		 */
		private Integer serverId;
		private List<Messages> data = new ArrayList<Messages>();
		private Activity context;
		private LayoutInflater mInflater;

		public ChatMsgViewAdapter(Activity context) {
			super();
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reverses the given list in place, then inserts it at the front. A page arriving as [m3,
		 * m2, m1] ends up as m1, m2, m3 above the rows already shown.
		 */
		public void addData(List<Messages> messages) {
			if (messages != null && messages.size() > 0) {
				Collections.reverse(messages);
				data.addAll(0, messages);
				this.notifyDataSetChanged();
			}
		}

		public void addData(Messages messages) {
			this.data.add(messages);
			this.notifyDataSetChanged();
		}

		/**
		 * Adopts the caller's list itself as the data, reversed in place, and discards the
		 * previous rows.
		 */
		public void setData(List<Messages> messages) {
			this.data = (ArrayList<Messages>) messages;
			Collections.reverse(data);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Incoming messages use type 0 and outgoing ones type 1. getViewTypeCount returns 2 to
			// match, so a recycled row always has the right side's layout.
			Messages msg = data.get(position);
			return !msg.getOutgoing() ? IMsgViewType.IMVT_COM_MSG
					: IMsgViewType.IMVT_TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;// 双重类型，收入或发出
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Messages entity = data.get(position);
			boolean isComMsg = !entity.getOutgoing();

			ViewHolder holder;
			// Only new rows are inflated and looked up. Recycled rows reuse the holder kept in
			// their tag.
			if (convertView == null) {
				if (isComMsg) {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, parent,
							false);
				} else {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, parent,
							false);
				}

				holder = new ViewHolder();
				holder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				holder.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holder.ivAvatar = (ImageLoadView) convertView
						.findViewById(R.id.iv_userhead);
				holder.pcvPop = (PopCustomView) convertView
						.findViewById(R.id.pcv_pop);
				holder.isComMsg = isComMsg;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder holder1 = holder;
			// Listeners are set again on every bind so they capture the message now shown in this
			// row, not the one it showed before recycling.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer id = 0;
					if (entity.getOutgoing()) {
						// 如果是自己发的，跳到自己的资料
						id = GlobalProfile.getInstance().getProfile().getUser()
								.getServer_id();
					} else {
						// For an incoming row this is the adapter's serverId, taken from the last
						// incoming message bound.
						id = serverId;
					}
					Intent intent = new Intent();
					intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, id);
					intent.putExtra(CommonFragmentActivity.KEY,
							CommonFragmentActivity.PROFILE_FRAGMENT);
					intent.setClass(context, CommonFragmentActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(
							R.anim.anim_activity_right_in, 0);
				}
			});
			holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final String content = ((TextView) v).getText().toString();
					// mPop is shared by all rows. Hiding the previous one first keeps at most one
					// popup visible.
					if (mPop != null) {
						mPop.setVisibility(View.GONE);
					}
					mPop = holder1.pcvPop;
					// Only outgoing messages offer delete. Incoming ones can only be copied.
					if (entity.getOutgoing()) {
						mPop.init(
								PopCustomView.PopType.COPY_DELETE);

					} else {
						mPop.init(
								PopCustomView.PopType.ONLY_COPY);
					}
					mPop.setVisibility(View.VISIBLE);
					mPop.setOnPopClickListener(new PopCustomView.OnPopClickListener() {

						@Override
						public void clickCopy() {
							mPop.setVisibility(View.GONE);
							ClipboardManager cm = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(content);
						}

						@Override
						public void clickDelete() {
							mPop.setVisibility(View.GONE);
							// Remembers which message to delete while the confirmation activity is
							// open. onActivityResult then acts on it or clears it.
							mPreDeleteID = entity.getServer_id();
							Intent intent = new Intent();
							intent.setClass(ChatActivity.this,
									DeleteChatMessageActivity.class);
							startActivityForResult(intent, DELETE_REQUEST);
							overridePendingTransition(
									R.anim.anim_activity_up,
									R.anim.anim_activity_down);
						}
					});
					// Returning false reports the long press as not consumed.
					return false;
				}
			});

			// Outgoing rows take the current user as dialogist so their name and avatar show.
			if (entity.getOutgoing()) {
				entity.setDialogist(GlobalProfile.info.getProfile().getUser());
			} else {
				serverId = entity.getDialogist().getServer_id();
			}
			String time = TimeUtility.getTimeString(entity.getReceived_at());
			// A time label is hidden when it matches the message just above, whatever the order
			// in which rows are bound.
			String lastTime = position > 0 ? TimeUtility.getTimeString(data.get(position - 1).getReceived_at()) : "";
			// The label is compared with the previous row's label. If two adjacent messages both
			// format as "10:05", only the upper one shows it. Row 0 compares against "", so it
			// shows any non-empty time.
			if (TextUtils.isEmpty(time) || time.equals(lastTime)) {
				holder.tvSendTime.setVisibility(View.GONE);
			} else {
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(time);
			}
			holder.tvUserName.setText(entity.getDialogist().getName());
			holder.ivAvatar.setSrc(entity.getDialogist()
					.getMedium_avatar_url(), R.drawable.default_avatar);
			holder.tvContent.setText(entity.getText());
			holder.ivAvatar.setTag(entity.getOutgoing());
			return convertView;
		}

		public class IMsgViewType {
			public static final int IMVT_COM_MSG = 0;
			public static final int IMVT_TO_MSG = 1;
		}

		public class ViewHolder {
			public TextView tvSendTime;
			public TextView tvUserName;
			public ImageLoadView ivAvatar;
			public TextView tvContent;
			public boolean isComMsg = true;
			public PopCustomView pcvPop;
		}
	}

	/**
	 * DELETE_OK starts the server delete with the remembered id. Any other result, including a
	 * cancel, clears it so the next load prepends as usual.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DELETE_REQUEST) {
			if (resultCode == DELETE_OK) {
				deleteMessage(mPreDeleteID);
			} else {
				mPreDeleteID = 0;
			}
		}
	}
}
