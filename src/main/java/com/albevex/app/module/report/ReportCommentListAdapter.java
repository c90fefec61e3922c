/*
 * Adapter for a single-choice list of comments, each row showing the commenter's avatar and text
 * with a radio button. setCheckedItem records the tapped index and comment, and moves the check
 * from the last tapped row's radio button to the new one. getView checks the button only on the
 * row whose index matches, so recycled rows show the right state. getPickedID reports the picked
 * comment's server id, or -1 before any tap.
 */
package com.albevex.app.module.report;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.CommentBean;
import com.albevex.app.ui.RoundRectImageView;

import java.util.List;

public class ReportCommentListAdapter extends PickAdapter {
    private List<CommentBean> mCommentList;
    private Activity mActivity;
    private PickItem mPickItem;

    public ReportCommentListAdapter(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        mPickItem = new PickItem();
    }

    @Override
    public void setData(List list) {
        // The list is replaced outright; the stored pick is not reset here.
        mCommentList = list;
        notifyDataSetChanged();
    }

    public void setCheckedItem(int position, View view) {
        mPickItem.mIndex = position;
        // position must be an index into the list, which is why FragmentReportPickList subtracts
        // one from the list position first.
        mPickItem.mComment = mCommentList.get(position);

        // The previously tapped row's button is unchecked directly, since getView only runs again
        // when that row is redrawn.
        if (mPickItem.rbPickItem != null) {
            mPickItem.rbPickItem.setChecked(false);
        }

        mPickItem.rbPickItem = (RadioButton) view.findViewById(R.id.rb_pick);
        mPickItem.rbPickItem.setChecked(true);
    }

    @Override
    public int getCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return mCommentList == null ? null : mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.report_comment_pick_list_item, parent, false);
            holder = new ViewHolder();
            holder.rbButton = (RadioButton) convertView.findViewById(R.id.rb_pick);
            holder.rrivAvatar = (RoundRectImageView) convertView.findViewById(R.id.rriv_avatar);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentBean commentBean = mCommentList.get(position);
        holder.tvComment.setText(commentBean.getComment());
        holder.rrivAvatar.setImgUrl(commentBean.getUser_avatar());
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

    class ViewHolder {
        public RadioButton rbButton;
        public TextView tvComment;
        public RoundRectImageView rrivAvatar;
    }

    class PickItem {
        public RadioButton rbPickItem;
        /**
         * -1 means no row is picked, so no position matches it in getView.
         */
        public int mIndex = -1;
        public CommentBean mComment;
    }

    @Override
    public int getPickedID() {
        // The server id, not the list index, is what FragmentReport posts as flaggable_id.
        return mPickItem.mComment != null ? mPickItem.mComment.getServer_id() : -1;
    }
}
