/*
 * Shows a list of work-history entries as a vertical stack of inflated rows, each as wide as the
 * device screen. setData replaces all rows, filling each with company, title and a year range.
 * onMeasure sums the rows' natural heights plus top and bottom padding, always reporting the
 * screen width rather than the width offered by the parent. onLayout then places the rows top to
 * bottom in child order, using the heights found in onMeasure, so it relies on measure having run
 * first. With top and bottom padding of 8 and rows of 100 and 120, the height is 236 and the rows
 * span 8–108 and 108–228.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.ProfessionalExperienceBean;
import com.albevex.app.util.Utils;

public class ProfessionalExperienceLabelGroupCustomView extends ViewGroup {

    private LayoutInflater mInflater;
    /**
     * Screen width in pixels, read once at construction; it serves as both the measured width and
     * each row's right edge.
     */
    private int mScreenWidth;

    public ProfessionalExperienceLabelGroupCustomView(Context context) {
        super(context);
        init();
    }

    public ProfessionalExperienceLabelGroupCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfessionalExperienceLabelGroupCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialize
     */
    private void init() {
        mInflater = LayoutInflater.from(getContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    public void setData(ProfessionalExperienceBean[] professionalExperienceBeans) {
        removeAllViews();
        // An empty array leaves the view with no rows, and a null array throws before anything is
        // added.
        for (int i = 0; i < professionalExperienceBeans.length; i++) {
            View convertView = mInflater.inflate(R.layout.professional_experience_label_group_custom_view, this, false);
            // The row was inflated without attaching, so it has no parent and getRootView returns
            // the row itself.
            Utils.setAppFont((ViewGroup) convertView.getRootView(), Utils.FONT, false);
            ProfessionalExperienceBean bean = professionalExperienceBeans[i];
            TextView tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvDateTime = (TextView) convertView.findViewById(R.id.tv_date_time);
            tvCompany.setText(bean.getCompany());
            tvTitle.setText(bean.getTitle());
            // An end year of 0 marks an ongoing position, shown as the start year with an
            // open-ended suffix instead of a closing year.
            if (bean.getEnd_year() == 0) {
                tvDateTime.setText(bean.getStart_year() + " - 至今");
            } else {
                tvDateTime.setText(bean.getStart_year() + " - " + bean.getEnd_year());
            }
            addView(convertView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int measureTotalHeight = this.getPaddingTop();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int childMeasureWidthSpec = MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.EXACTLY);
            // Width is forced to the screen width, while the unspecified height spec lets each row
            // take whatever height its content needs.
            child.measure(childMeasureWidthSpec, MeasureSpec.UNSPECIFIED);
            int childMeasureHeight = child.getMeasuredHeight();
            measureTotalHeight += childMeasureHeight;
        }
        //设置容器布局高度
        measureTotalHeight += this.getPaddingBottom();
        setMeasuredDimension(mScreenWidth, measureTotalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //子视图位置的横纵坐标
        final int count = getChildCount();
        int childTop = 0, childLeft = 0;
        // Rows start below the top padding and at the left padding; the right edge ignores right
        // padding and uses the screen width.
        int childTopTemp = this.getPaddingTop();
        int childLeftTemp = this.getPaddingLeft();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            childLeft = childLeftTemp;
            Log.v("Json", "width:" + child.getMeasuredWidth());
            final int childHeight = child.getMeasuredHeight();
            // childTop accumulates each row's measured height, so it becomes the current row's
            // bottom and the next row's starting point.
            childTop = childTopTemp + childHeight;
            childTopTemp = childTop;
            child.layout(childLeft, childTop - childHeight, mScreenWidth, childTop);
        }
    }


}
