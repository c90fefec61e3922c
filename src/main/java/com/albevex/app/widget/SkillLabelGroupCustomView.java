/*
 * Lays out text labels in rows that wrap. setData splits a comma-separated string into trimmed,
 * non-blank labels, and setLabels turns each label into a styled TextView child. One routine,
 * place, does both passes: onMeasure runs it with layout off to measure every child and add up the
 * row heights, and onLayout runs it again to position the children using those sizes. Both passes
 * share the same wrapping rule and gap, so the measured height matches where the labels land.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels that flow left to right and wrap onto new rows, one label a skill.
 */
public class SkillLabelGroupCustomView extends ViewGroup {
    /**
     * Spacing in pixels: 6 dp scaled by screen density, so 12 px at density 2. It is the gap
     * between labels and between rows, and the base of each label's padding.
     */
    private final int mGap;

    public SkillLabelGroupCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the skills of a comma-separated list, blank entries left out.
     */
    public void setData(String skills) {
        List<String> labels = new ArrayList<String>();
        // A null string is treated as empty. Splitting an empty string gives one empty entry,
        // which the blank check drops, so the result is no labels. For example, " a, ,b" gives the
        // labels a and b.
        for (String skill : (skills == null ? "" : skills).split(",")) {
            if (!TextUtils.isEmpty(skill.trim())) {
                labels.add(skill.trim());
            }
        }
        setLabels(labels);
    }

    /** Replaces the labels shown. */
    protected void setLabels(List<String> labels) {
        // Old labels are removed before the null check, so a null list leaves the group empty
        // instead of keeping stale labels.
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (String text : labels) {
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setTextColor(getResources().getColor(R.color.tab_word_blue));
            label.setBackgroundResource(R.drawable.tv_gray_btn_selector);
            // Horizontal padding is twice the gap and vertical padding is half of it: with a 12 px
            // gap, 24 px left and right and 6 px top and bottom.
            label.setPadding(mGap * 2, mGap / 2, mGap * 2, mGap / 2);
            addView(label);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the screen width is used, so the labels still wrap.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int height = place(width, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Measures or lays out the labels in rows within width; returns the height they take. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!layout) {
                // Children are measured only in the measure pass, unbounded both ways, so each
                // label takes its natural size; the layout pass reuses these sizes.
                child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            }
            // A label wraps when it would cross the right padding edge, but not when it is first
            // in its row, so an over-wide label still gets a row of its own. For example, with
            // width 300, no padding and a gap of 12, three 100 px labels sit at x 0 and 112, and
            // the third would end at 324, so it starts a new row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                // The next row starts below the tallest label of the finished row, plus one gap.
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            x += child.getMeasuredWidth() + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height includes the last row. With no children it is just the vertical padding,
        // since rowHeight stays 0.
        return y + rowHeight + getPaddingBottom();
    }
}
