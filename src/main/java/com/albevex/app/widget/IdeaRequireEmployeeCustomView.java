/*
 * Lists the open roles for an idea as full-width rows stacked top to bottom, each with role,
 * description and one line of time, salary and equity. setData clears the rows and inflates one
 * per list entry, adding nothing for a null or empty list. onMeasure forces each row to the screen
 * width and adds up their heights with the vertical padding. onLayout stacks the rows in list
 * order.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.IdeaRequireBean;

import java.util.ArrayList;

public class IdeaRequireEmployeeCustomView extends ViewGroup {
    private LayoutInflater mInflater;
    private int mScreenWidth;
    public IdeaRequireEmployeeCustomView(Context context) {
        super(context);
        init();
    }

    public IdeaRequireEmployeeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdeaRequireEmployeeCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        // Read once; onMeasure and onLayout both use it as the width of the group and of each row.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置数据
     * @param list
     */
    public void setData(ArrayList<IdeaRequireBean> list) {
        removeAllViews();
        // Clearing happens before this check, so a null or empty list also removes any rows shown
        // earlier.
        if (list == null || list.size() == 0) return;
        for (int i = 0;i < list.size();i++) {
            // Inflated without attaching so the row keeps its layout params until addView attaches
            // it.
            View view = mInflater.inflate(R.layout.idea_require_employee_custom_view,this,false);
            IdeaRequireBean bean = list.get(i);
            TextView role = (TextView) view.findViewById(R.id.tv_role);
            TextView desc = (TextView) view.findViewById(R.id.tv_desc);
            TextView details = (TextView) view.findViewById(R.id.tv_details);
            role.setText(bean.getRole());
            desc.setText(bean.getDescription());
            // The three values are joined on one line, each after its label and separated by two
            // spaces.
            details.setText("要求:  " + bean.getTime() + "  薪资:  " + bean.getSalary() + "  股份:  " + bean.getEquity());

            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int totalHeight = getPaddingTop();

        for (int i = 0;i < count;i++) {
            View view = getChildAt(i);
            int width = MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec
                    .EXACTLY);
            // Each row is forced to the screen width with unconstrained height, so wrapped text
            // sets its natural height.
            view.measure(width, MeasureSpec.UNSPECIFIED);
            int height = view.getMeasuredHeight();

            totalHeight += height;
        }

        totalHeight += getPaddingBottom();
        setMeasuredDimension(mScreenWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int totalHeight = getPaddingTop();
        int totalWidth = getPaddingLeft();

        for (int j = 0;j < count;j++) {
            View view = getChildAt(j);
            Log.v("Json", "width:" + view.getMeasuredWidth());
            int height = view.getMeasuredHeight();
            totalHeight += height;
            // Each row's bottom is the running height sum; with top padding 10 and heights 80 and
            // 60, the rows span 10–90 and 90–150.
            view.layout(totalWidth, totalHeight - height, mScreenWidth, totalHeight);
        }
    }
}
