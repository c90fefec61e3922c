/*
 * Fills a horizontal row with rounded avatar views for a list of friends. Each call replaces the
 * previous row, and adding stops once the screen width is used up.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.albevex.app.bean.UserDetail;
import com.albevex.app.ui.RoundRectImageView;

import java.util.List;

/**
 * A row of friends' avatars, as many as fit the screen width.
 */
public class FriendLabelGroupCustomView extends LinearLayout {
    private final int mSize;

    public FriendLabelGroupCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // This is 40 dp in pixels: at a density of 2.0, each avatar is 80 px.
        mSize = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<UserDetail> friends) {
        // The row is cleared first, so a repeat call or a null list leaves no old avatars.
        removeAllViews();
        if (friends == null) {
            return;
        }
        // Each slot is an avatar plus a right margin of a quarter of its size. With 80 px avatars,
        // a 1080 px wide screen fits 1080 / 100 = 10. The screen width is used here, not this
        // view's width.
        int fit = getResources().getDisplayMetrics().widthPixels / (mSize + mSize / 4);
        for (int i = 0; i < friends.size() && i < fit; i++) {
            RoundRectImageView avatar = new RoundRectImageView(getContext(), null);
            LayoutParams params = new LayoutParams(mSize, mSize);
            params.rightMargin = mSize / 4;
            addView(avatar, params);
            avatar.setImgUrl(friends.get(i).getMedium_avatar_url());
        }
    }
}
