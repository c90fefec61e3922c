/*
 * Keeps a radio group among the direct children of a RelativeLayout. Each RadioButton added gets
 * an id if it lacks one, plus a shared listener. Checking a button unchecks the other buttons,
 * then records its id and reports it. mChanging marks the unchecking pass so the shared listener
 * ignores it.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

/**
 * A radio group laid out as a RelativeLayout: of the RadioButtons among its children, at most one
 * is checked, and each change of the checked one is reported.
 */
public class RelativeRadioGroup extends RelativeLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RelativeRadioGroup group, int checkedId);
    }

    /**
     * This stays NO_ID until a button is checked, so getCheckedRadioButtonId returns View.NO_ID
     * while nothing is chosen.
     */
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;
    /**
     * This is true only inside setChecked's loop; the child listener ignores changes made while it
     * is set.
     */
    private boolean mChanging;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking a button also fires this listener, but only a button turning on starts a
            // group update.
            if (isChecked && !mChanging) {
                setChecked(button.getId());
            }
        }
    };

    public RelativeRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            if (child.getId() == View.NO_ID) {
                // A button needs an id, because the group tracks and reports the checked button by
                // id.
                child.setId(View.generateViewId());
            }
            ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
            // A button that is already checked when added becomes the recorded choice without any
            // listener call. If several arrive checked, the last one added is the one recorded.
            if (((RadioButton) child).isChecked()) {
                mCheckedId = child.getId();
            }
        }
        super.addView(child, index, params);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /** Checks the button with this id and unchecks the others. */
    public void check(int id) {
        ((RadioButton) findViewById(id)).setChecked(true);
    }

    /**
     * This is reached only when a button actually turns on, since setChecked(true) on a button
     * that is already checked fires no change. It unchecks every other direct RadioButton, then
     * records the id and tells the listener.
     */
    private void setChecked(int id) {
        mChanging = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton && child.getId() != id) {
                ((RadioButton) child).setChecked(false);
            }
        }
        mChanging = false;
        mCheckedId = id;
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }
}
