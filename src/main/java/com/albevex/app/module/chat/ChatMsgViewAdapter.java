/*
 * Supplies the rows of one chat conversation, inflating a left-side layout for incoming messages
 * and a right-side layout for outgoing ones, as reported by getOutgoing. Older pages arrive
 * through addData(List), which places them ahead of the current rows, while a single new message
 * arrives through addData(Messages), which appends it. As getView binds rows, it records the other
 * party's server id in serverId from incoming messages and sets the signed-in user as the
 * dialogist of outgoing ones. The avatar click reads serverId to open that party's profile.
 */
package com.albevex.app.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.Messages;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.TimeUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
    public static interface IMsgViewType
    {
        /**
         * These are the values getItemViewType returns, and they must stay within 0 to
         * getViewTypeCount() - 1.
         */
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Updated each time an incoming row is bound, and null until the first one is bound. The
     * avatar click reads it for incoming messages.
     */
    private Integer serverId;
    
    private List<Messages> data = new ArrayList<Messages>();

    private LayoutInflater mInflater;
    private Activity context;

    public ChatMsgViewAdapter(Activity context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    
    public void addData(List<Messages> data){
        // A null or empty page is ignored, and no change is notified.
        if(null!=data&&data.size()>0){
            // Collections.reverse reorders the caller's list in place. For example, a page [m3,
            // m2, m1] becomes [m1, m2, m3] and is inserted in that order before the existing rows.
            Collections.reverse(data);
            this.data.addAll(0, data);
            notifyDataSetChanged();
        }
    }
    public void addData(Messages message){
        // A single message always goes to the end, below every existing row.
        this.data.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null?data.size():0;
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
    	// The layout is chosen only when convertView is null, so the two view types make the list
    	// hand getView only a recycled row from the same side.
    	Messages msg = data.get(position);
        return !msg.getOutgoing() ? IMsgViewType.IMVT_COM_MSG
                : IMsgViewType.IMVT_TO_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Messages entity = data.get(position);
        boolean isComMsg = !entity.getOutgoing();

        ViewHolder viewHolder = null;
        if (convertView == null) {
            if (isComMsg)
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, parent, false);
            else
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.ivAvatar = (ImageLoadView) convertView.findViewById(R.id.iv_userhead);
            viewHolder.isComMsg=isComMsg;
            viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    Integer usrServerId=0;
                    // Outgoing messages open the signed-in user's profile, and incoming ones open
                    // the id held in serverId.
                    if(entity.getOutgoing()){
                        usrServerId=GlobalProfile.getInstance().getProfile().getUser().getServer_id();
                    }else{
                        usrServerId=serverId;
                    }
                    Intent intent = new Intent();
                    intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, usrServerId);
                    intent.putExtra(CommonFragmentActivity.KEY,
                            CommonFragmentActivity.PROFILE_FRAGMENT);
                    intent.setClass(context, CommonFragmentActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.anim_activity_right_in, 0);
                }
            });
            viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The stored message itself is changed here, so the name and avatar bound below come from
        // the profile's user.
        if(entity.getOutgoing()){
            //发送者始终是登录者自己的信息
            entity.setDialogist(GlobalProfile.info.getProfile().getUser());
        }else{
            //对方的信息
            serverId=entity.getDialogist().getServer_id();
        }
        // The time header shows only when it differs from the time of the message just above,
        // whatever the order in which rows are bound.
        String time=TimeUtility.getTimeString(entity.getReceived_at());//接收时间
        // Row 0 is compared with an empty string, so a non-empty time always shows there. If two
        // adjacent messages format to the same string, only the first of them shows the header.
        String lastTime = position > 0 ? TimeUtility.getTimeString(data.get(position - 1).getReceived_at()) : "";
        if(!TextUtils.isEmpty(time)&&!time.equals(lastTime)){
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            viewHolder.tvSendTime.setText(time);
        }else{
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        viewHolder.tvUserName.setText(entity.getDialogist().getName());
        viewHolder.ivAvatar.setSrc(entity.getDialogist().getMedium_avatar_url(),R.drawable.default_avatar);
        viewHolder.tvContent.setText(entity.getText());
        viewHolder.ivAvatar.setTag(entity.getOutgoing());
        return convertView;
    }

    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public ImageLoadView ivAvatar;
        public TextView tvContent;
        public boolean isComMsg = true;
    }

}
