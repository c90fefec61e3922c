/*
 * Shows a two-choice screen from activity_delete_chat_message and sends both choices through one
 * click listener, which finishes the activity with an up/down transition.
 */
package com.albevex.app.module.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albevex.app.R;

/**
 * Delete/cancel confirmation screen. Delete reports ChatActivity.DELETE_OK to the caller. Cancel
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
public class DeleteChatMessageActivity extends Activity {

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids other than the two wired up in init fall through the switch and do nothing.
			switch (v.getId()) {
			case R.id.tv_delete:
				// The result is set before finish, so it reaches the caller.
				setResult(ChatActivity.DELETE_OK);
				overridePendingTransition(R.anim.anim_activity_up,
						R.anim.anim_activity_down);
				finish();
				break;
			case R.id.tv_cancel:
				finish();
				overridePendingTransition(R.anim.anim_activity_up,
						R.anim.anim_activity_down);
				break;
			}
		}
	};

	private TextView tvDelete;
	private TextView tvCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_chat_message);
		init();
	}

	/**
	 * This runs after setContentView, because the lookups need the inflated layout.
	 */
	private void init() {
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);

		tvDelete.setOnClickListener(mListener);
		tvCancel.setOnClickListener(mListener);
	}
}
