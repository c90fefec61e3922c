/*
 * Adapter for a list of people rows, each built from a UserDetail into the people_list_item
 * layout. Callers append data with addData, which notifies the list, while clearData empties it
 * silently. getView reuses recycled rows through a ViewHolder kept in each row's tag and refills
 * every field on each call, so no value carries over from a recycled row.
 */
package com.albevex.app.module.people;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.TimeUtility;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.RoleLabelGroupCustomView;

import java.util.ArrayList;
import java.util.List;

public class PeopleListAdapter extends BaseAdapter {
    private List<UserDetail> mPeopleList = new ArrayList<UserDetail>();

    private Activity context;

    public PeopleListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Does not notify; the list sees the empty data at the next notification, for example from
     * addData with a non-null list.
     */
    public void clearData() {
        mPeopleList.clear();
    }

    /**
     * A null list is ignored and causes no notification.
     */
    public void addData(List<UserDetail> peopleList) {
        if (peopleList != null) {
            mPeopleList.addAll(peopleList);
            notifyDataSetChanged();
        }
    }

    /**
     * The number of items in the list
     */
    @Override
    public int getCount() {
        return mPeopleList.size();
    }

    /**
     * Return the user at the position
     */
    @Override
    public Object getItem(int position) {
        // Returns Object, so callers cast it to UserDetail; positions outside the list throw as
        // List.get does.
        return mPeopleList.get(position);
    }

    /**
     * Use the list index as a unique id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View v;
        ViewHolder holder;
        // ListView positions are never negative, so the category layout below appears only when a
        // negative position is passed directly.
        if (position >= 0) {
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.people_list_item, parent, false);
                holder = new ViewHolder();
                holder.ilvAvatar = (ImageLoadView) v.findViewById(R.id.people_item_avatar);
                holder.tvName = (TextView) v.findViewById(R.id.people_item_name);
                holder.tvLocation = (TextView) v.findViewById(R.id.people_item_location);
                holder.tvAreas = (TextView) v.findViewById(R.id.people_item_fields);
                holder.ivGender = (ImageView) v.findViewById(R.id.people_item_gender);
                holder.tvExperience = (TextView) v.findViewById(R.id.tv_experience);
                holder.rlgcvRoleLabel = (RoleLabelGroupCustomView) v.findViewById(R.id.rlgcv_role);
                holder.ivOneHour = (ImageView) v.findViewById(R.id.iv_one_hour);
                holder.tvCreateTime = (TextView) v.findViewById(R.id.tv_create_time);
                holder.ivNewer = (ImageView) v.findViewById(R.id.iv_newer);
                // The font is applied only when a row is inflated; recycled rows keep it.
                Utils.setAppFont((ViewGroup) v.getRootView(),Utils.FONT,false);
                v.setTag(holder);

            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            UserDetail user = mPeopleList.get(position);
            holder.ilvAvatar.setImgUrl(user.getMedium_avatar_url());
            holder.tvName.setText(user.getName());
            holder.tvExperience.setText(user.getExperience());
            if (user.getNew_member()) {
                holder.ivNewer.setVisibility(View.VISIBLE);
            } else {
                holder.ivNewer.setVisibility(View.GONE);
            }
            // A null online flag counts as offline.
            if (user.getOnline() != null && user.getOnline()) {
                holder.ivOneHour.setVisibility(View.VISIBLE);
            } else {
                holder.ivOneHour.setVisibility(View.GONE);
            }
            holder.rlgcvRoleLabel.setData(user.getRoles());
            // A gender of 0 shows the male icon; every other value shows the female icon.
            if (user.getGender() == 0) {
                holder.ivGender.setImageResource(R.drawable.male_icon);
            } else {
                holder.ivGender.setImageResource(R.drawable.female_icon);
            }
            // The formatted creation time is followed by a fixed suffix.
            holder.tvCreateTime.setText(TimeUtility.getTimeString(user.getCreated_at()) + "加入");
            holder.tvLocation.setText(user.getLocation());
            holder.tvAreas.setText(user.getAreasString());
        } else {
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.industry_category_item, null);
            } else {
                v = convertView;
            }

        }


        return (v);
    }

    public static class ViewHolder {
        public ImageLoadView ilvAvatar;
        public TextView tvName;
        public TextView tvLocation;
        public ImageView ivNewer;
        public TextView tvAreas, tvExperience;
        public ImageView ivGender;
        public ImageView ivOneHour;
        public TextView tvCreateTime;
        public RoleLabelGroupCustomView rlgcvRoleLabel;
    }

    /**
     * One view type means any recycled row can be reused at any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
