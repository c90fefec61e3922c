/*
 * Adapter for a single-choice list of private messages that grows as pages arrive. setData
 * reverses each new page and prepends it, shifting the stored pick index so it keeps pointing at
 * the same message. Each row shows the dialogist's avatar and the message text with a radio
 * button. Picking works as in the comment adapter: setCheckedItem moves the check between radio
 * buttons, getView checks the matching row, and getPickedID returns the picked message's server id
 * or -1.
 */
package com.albevex.app.module.report;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.Messages;
import com.albevex.app.ui.RoundRectImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportMessageListAdapter extends PickAdapter {
    private List<Messages> mMessageList;
    private Activity mActivity;
    private PickItem mPickItem;

    public ReportMessageListAdapter(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        mPickItem = new PickItem();
        // The list starts empty, so setData can prepend without a null check and getCount returns
        // 0 before the first page.
        mMessageList = new ArrayList<>();
    }

    public void setData(List list) {
        // An empty page changes nothing and skips the redraw.
        if (list.size() == 0) {
            return;
        }

        // Each page is reversed and put above the rows already shown. Example: with rows [c, d]
        // and c picked at index 0, a new page [b, a] makes [a, b, c, d], and the pick index moves
        // from 0 to 2, still c.
        Collections.reverse(list);
        mMessageList.addAll(0, list);
        // The picked message moves down with the rows put above it.
        if (mPickItem.mIndex >= 0) {
            mPickItem.mIndex += list.size();
        }
        notifyDataSetChanged();
    }

    public void setCheckedItem(int position, View view) {
        mPickItem.mIndex = position;
        mPickItem.mMessage = mMessageList.get(position);

        if (mPickItem.rbPickItem != null) {
            mPickItem.rbPickItem.setChecked(false);
        }

        mPickItem.rbPickItem = (RadioButton) view.findViewById(R.id.rb_pick);
        mPickItem.rbPickItem.setChecked(true);
    }

    @Override
    public int getCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public Messages getItem(int position) {
        return mMessageList == null ? null : mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.report_message_pick_list_item, parent, false);
            holder = new ViewHolder();
            holder.rbButton = (RadioButton) convertView.findViewById(R.id.rb_pick);
            holder.rrivAvatar = (RoundRectImageView) convertView.findViewById(R.id.rriv_avatar);
            // The message row layout uses the tv_comment id for its text.
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Messages message = mMessageList.get(position);
        holder.tvMessage.setText(message.getText());
        holder.rrivAvatar.setImgUrl(message.getDialogist().getMedium_avatar_url());
        holder.rbButton.setChecked(false);

        // Every recycled row is set from mIndex, so a checked state doesn't carry over from the
        // row the view last showed.
        if (position == mPickItem.mIndex) {
            holder.rbButton.setChecked(true);
        } else {
            holder.rbButton.setChecked(false);
        }

        return convertView;
    }

    @Override
    public int getPickedID() {
        return mPickItem.mMessage != null ? mPickItem.mMessage.getServer_id() : -1;
    }

    class ViewHolder {
        public RadioButton rbButton;
        public TextView tvMessage;
        public RoundRectImageView rrivAvatar;
    }

    class PickItem {
        public RadioButton rbPickItem;
        /**
         * -1 means nothing is picked; setData only shifts indices that are not negative.
         */
        public int mIndex = -1;
        public Messages mMessage;
    }
}
