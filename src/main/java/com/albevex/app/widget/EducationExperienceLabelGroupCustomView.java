/*
 * Stacks one inflated row per education entry from top to bottom, each showing school, degree and
 * a year range. setData clears the old rows and inflates one row for each array element. onMeasure
 * then measures each row at the full screen width and adds up their heights plus top and bottom
 * padding. onLayout places the rows one under another in array order, using those measured
 * heights. The screen width read in init is used as this view's own width, whatever spec the
 * parent passes.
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
import com.albevex.app.bean.EducationalExperienceBean;
import com.albevex.app.util.Utils;

public class EducationExperienceLabelGroupCustomView extends ViewGroup {
    private LayoutInflater mInflater;
    private int mScreenWidth;
    private EducationalExperienceBean mBeans;
    public EducationExperienceLabelGroupCustomView(Context context) {
        super(context);
        init();
    }

    public EducationExperienceLabelGroupCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EducationExperienceLabelGroupCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        mInflater = LayoutInflater.from(getContext());
        // Read once here; onMeasure and onLayout both use this value as the width of the group and
        // of each row.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置数据
     * note:有数据就添加View,重新摆放位置
     *
     * @param beans
     */
    public void setData(EducationalExperienceBean[] beans) {
        // Clearing first makes repeated calls replace the rows rather than append to them; an
        // empty array leaves no children, so the group measures to its padding only.
        removeAllViews();
        for (int i = 0;i < beans.length;i++) {
            // Inflated with this as parent but not attached, so the row keeps its layout params;
            // addView attaches it after its texts are filled.
            View view = mInflater.inflate(R.layout.education_experience_label_group_custom_view, this, false);
            // The row has no parent yet, so getRootView returns the row itself and the font call
            // covers only this row.
            ViewGroup root = (ViewGroup) view.getRootView();
            Utils.setAppFont(root, Utils.FONT,false);
            EducationalExperienceBean bean = beans[i];
            TextView school = (TextView) view.findViewById(R.id.tv_school);
            TextView degree = (TextView) view.findViewById(R.id.tv_degree);
            TextView date = (TextView) view.findViewById(R.id.tv_date_time);

            school.setText(bean.getSchool());
            degree.setText(bean.getDegree());
            //如果结束时间为0，则显示至今
            if (bean.getEnd_year() == 0) {
                date.setText(bean.getStart_year() + " - " + "至今");
            } else {
                date.setText(bean.getStart_year() + " - " + bean.getEnd_year());
            }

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
            // Width is forced to the screen width and height is left unconstrained, so each row
            // takes its natural height for that width.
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
            // The bottom edge is the running sum, so each row starts where the previous one ended;
            // with top padding 0 and heights 100 and 120, the rows span 0–100 and 100–220.
            view.layout(totalWidth, totalHeight - height, mScreenWidth, totalHeight);
        }
    }
}
