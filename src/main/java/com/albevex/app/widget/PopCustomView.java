/*
 * A copy/delete action strip. init(PopType) chooses which of the two labels are visible, and the
 * listener receives a tap on either one. The private init inflates the layout and wires both
 * labels to one shared click handler during construction. The public init and
 * setOnPopClickListener return this so they can be chained after construction.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albevex.app.R;

public class PopCustomView extends FrameLayout {
    private TextView tvCopy;
    private TextView tvDelete;
    private OnPopClickListener mListener;

    public PopCustomView(Context context) {
        super(context);
        init();
    }

    public PopCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public enum PopType {
        ONLY_COPY,
        ONLY_DELETE,
        COPY_DELETE
    }

    public interface OnPopClickListener {
        void clickDelete();
        void clickCopy();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_pop, this, false);
        // Inflated without attaching and then added, so the layout root keeps its own params
        // inside the frame.
        addView(v);
        tvCopy = (TextView) v.findViewById(R.id.tv_copy);
        tvDelete = (TextView) v.findViewById(R.id.tv_delete);
        tvCopy.setOnClickListener(mOnClickListener);
        tvDelete.setOnClickListener(mOnClickListener);
    }

    /**
     * Overloads the private no-argument init and only toggles visibility, so it can be called
     * again to switch modes; the labels already exist from construction.
     */
    public PopCustomView init(PopType type) {
        switch (type) {
            case ONLY_COPY:
                tvCopy.setVisibility(VISIBLE);
                tvDelete.setVisibility(GONE);
                break;
            case ONLY_DELETE:
                tvCopy.setVisibility(GONE);
                tvDelete.setVisibility(VISIBLE);
                break;
            case COPY_DELETE:
                tvCopy.setVisibility(VISIBLE);
                tvDelete.setVisibility(VISIBLE);
                break;
        }
        return this;
    }

    /**
     * 设置监听器
     * @param listener
     * @return
     */
    public PopCustomView setOnPopClickListener(OnPopClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 设置PopView位置
     * @param position
     * @return
     */
    public PopCustomView setPosition(Point position) {
        return this;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * private init attaches it to both labels.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    // With no listener set, taps on either label do nothing.
                    if (mListener != null) mListener.clickDelete();
                    break;
                case R.id.tv_copy:
                    if (mListener != null) mListener.clickCopy();
                    break;
            }
        }
    };

}
