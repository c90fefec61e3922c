/*
 * Two-option gender switch. Tapping the male or female label calls switchGender with 0 or 1, which
 * swaps the two labels' backgrounds, stores the value and notifies any listener. init selects 0
 * before a listener can be set, so that first call notifies nobody. getGender returns the last
 * value passed to switchGender.
 */
package com.albevex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albevex.app.R;

public class GenderCustomView extends FrameLayout {
    private TextView tvMale;
    private TextView tvFemale;
    private OnSwitchChangeListener mListener;
    /**
     * 0 stands for male and 1 for female, as mapped in switchGender.
     */
    private Integer mGender = 0;

    public GenderCustomView(Context context) {
        super(context);
        init();
    }

    public GenderCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenderCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With a non-null root and no attach flag, the layout is attached to this frame and the
        // frame itself is returned, so the labels are found through it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_gender, this);
        tvMale = (TextView) v.findViewById(R.id.tv_male);
        tvFemale = (TextView) v.findViewById(R.id.tv_female);
        // mClickListener is a field initializer, and those run before the constructor body calls
        // init, so it is already non-null here.
        tvMale.setOnClickListener(mClickListener);
        tvFemale.setOnClickListener(mClickListener);
        switchGender(0);
    }

    /**
     * 控制切换性别
     *
     * @param gender
     */
    public void switchGender(Integer gender) {
        // Values other than 0 or 1 leave both backgrounds unchanged but are still stored and
        // passed to the listener; a null gender throws at equals.
        if (gender.equals(0)) {//男
            tvMale.setBackgroundResource(R.drawable.tv_gender_male_2);
            tvFemale.setBackgroundResource(R.drawable.tv_gender_female_1);
        } else if (gender.equals(1)){//女
            tvMale.setBackgroundResource(R.drawable.tv_gender_male_1);
            tvFemale.setBackgroundResource(R.drawable.tv_gender_female_2);
        }
        mGender = gender;
        // The listener fires on every call, including repeats of the current value and calls made
        // from code, not only on taps.
        if (mListener != null ) {
            mListener.onSwitchChangeListener(mGender);
        }
    }

    /**
     * 获取性别
     *
     * @return
     */
    public Integer getGender() {
        return mGender;
    }

    /**
     * 切换性别点击事件
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_male:
                    switchGender(0);
                    break;
                case R.id.tv_female:
                    switchGender(1);
                    break;
            }
        }
    };

    /**
     * 切换性别监听
     */
    public interface OnSwitchChangeListener {
        void onSwitchChangeListener(Integer gender);
    }

    /**
     * 性别切换监听设置
     * @param listener
     */
    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        mListener = listener;
    }
}
