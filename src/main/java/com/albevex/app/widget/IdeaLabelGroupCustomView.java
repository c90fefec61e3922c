/*
 * Fetches the ideas a given user created and shows at most the first two as cards on one row, the
 * first at the left padding and the second against the right edge. setData stores the click
 * listener and starts a GET with the user id, a 0 argument and the logged-in account's access
 * token. On a 200 response, updateContent parses the JSON with Gson and rebuilds the children.
 * onMeasure uses the tallest card plus padding as the height and the screen width as the width.
 * Tapping a card's details label reports that idea's server id to the listener.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.ProjectBean;
import com.albevex.app.bean.ProjectListBean;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class IdeaLabelGroupCustomView extends ViewGroup {
    private int mScreenWidth;
    private AccountBean mAccount;
    private AsyncHttp mAsyncHttp;
    private OnIdeaClickListener mListener;
    private LayoutInflater mInflater;

    public IdeaLabelGroupCustomView(Context context) {
        super(context);
        init();
    }

    public IdeaLabelGroupCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdeaLabelGroupCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // Sets a fixed 20-pixel padding on every side in code, after the super constructor, so it
        // replaces any padding given in XML attributes.
        setPadding(20, 20, 20, 20);
        mAsyncHttp = new AsyncHttp();
        Integer uid = StorageHelper.getDefaultLogin(AlbevexContext.getInstance());
        mAccount = AccountDBTask.getAccount(uid);
        mInflater = LayoutInflater.from(getContext());
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置数据
     *
     * @param id 查询的用户ID
     */
    public void setData(final int id, final OnIdeaClickListener listener) {
        // The listener sits in a field that is read at tap time, so a later setData also changes
        // what existing cards report to.
        mListener = listener;

        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_USER_CREATE_IDEA_LIST, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 rebuilds the cards; other success codes leave the current
                // children as they are.
                if (statusCode == 200) {
                    updateContent(responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // Failures are only reported through the error parser; the cards already shown
                // stay in place.
                Utils.parserErrorInfo(AlbevexContext.getInstance(), responseString);
            }
        }, id, 0, mAccount.getAccess_token());
    }

    /**
     * 请求数据之后回调更新数据
     *
     * @param result JSON 数据返回结果
     */
    private void updateContent(String result) {
        // The earlier children go first, so a second setData shows the new list. onLayout places
        // only the children at index 0 and 1.
        removeAllViews();
        Gson gson = new Gson();
        ProjectListBean list = gson.fromJson(result, ProjectListBean.class);
        List<ProjectBean> projectList = list.getIdeas();

        if (projectList.size() > 0) {
            // len is the list size capped at 2: five ideas give two cards, and one idea gives one.
            int len = 0;
            if (projectList.size() > 1) {
                len = 2;
            } else {
                len = projectList.size();
            }

            for (int i = 0;i < len;i++) {
                final ProjectBean bean = projectList.get(i);

                // Inflated without attaching so the item keeps its own layout params; it is added
                // before its texts are filled.
                View view = mInflater.inflate(R.layout.idea_label_item, this, false);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                TextView tvDetails = (TextView) view.findViewById(R.id.tv_details);
                addView(view);

                tvName.setText(bean.getTitle());
                tvDesc.setText(bean.getSummary());
                // bean is final and captured per iteration, so each card's listener reports its
                // own idea's server id.
                tvDetails.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onClick(bean.getServer_id());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int totalHeight = getPaddingTop();
        int height = 0;

        for (int i = 0;i < count;i++) {
            View view = getChildAt(i);
            // Both dimensions are unconstrained, so each card takes its natural size.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (height < view.getMeasuredHeight()) {
                height = view.getMeasuredHeight();
            }
        }

        // The height is the tallest card rather than the sum, because both cards share one row;
        // cards of 150 and 180 with 20 padding on each side give 220.
        totalHeight += getPaddingBottom() + height;
        setMeasuredDimension(mScreenWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();

        for (int j = 0;j < count;j++) {
            View view = getChildAt(j);
            if (j == 0) {
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                // The first card is anchored at the top-left padding corner at its measured size.
                view.layout(left, top, left + w, top + h);
            } else if (j == 1){
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                // The second card is right-aligned against the right padding; with width 1080,
                // padding 20 and card width 400, it spans 660 to 1060.
                view.layout(mScreenWidth - getPaddingRight() - w, top, mScreenWidth - getPaddingRight(), top + h);
            }
        }
    }

    /**
     * 点击事件
     */
    public interface OnIdeaClickListener {
        /**
         * Receives the server id of the idea whose details label was tapped.
         */
        void onClick(int id);
    }
}
