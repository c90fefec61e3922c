/*
 * A search bar combining a text input and one button that acts as "cancel" while editing. Focusing
 * the input shows the button as cancel and left-aligns the text. Tapping it hides the keyboard,
 * moves focus to the container, clears and re-centres the input, hides the button and notifies the
 * listener. Pressing the keyboard's search action with non-empty text hides the keyboard and
 * passes the text to the listener, while empty text only shows a toast. setActivity must be called
 * before either of those paths runs, because both read the activity's current focus to hide the
 * keyboard.
 */
package com.albevex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.util.Utils;

public class SearchCustomView extends RelativeLayout {

    /**
     * Button labels: the commit label is restored on cancel, and the cancel label is shown while
     * the input has focus.
     */
    private String mCommit = "搜索";
    private String mCancel = "取消";

    /**
     * inflate with this view as root attaches the layout and returns the root, so this refers to
     * the view itself.
     */
    private View vCustomView;
    private EditText etSearchInput;
    private TextView tvCommitBtn;
    /**
     * Optional; both callbacks are skipped while no listener is set.
     */
    private OnSearchClickListener mSearchListener;
    private Activity mActivity;

    public SearchCustomView(Context context) {
        super(context);
        init();
    }

    public SearchCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vCustomView = mInflater.inflate(R.layout.custom_view_search, this);
        etSearchInput = (EditText) vCustomView.findViewById(R.id.et_search_input);
        tvCommitBtn = (TextView) vCustomView.findViewById(R.id.tv_commit_btn);

        etSearchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus changes nothing, so the button only returns to its idle state
                // through the click handler.
                if (hasFocus) {
                    tvCommitBtn.setText(mCancel);
                    tvCommitBtn.setVisibility(VISIBLE);
                    etSearchInput.setGravity(Gravity.LEFT);
                }
            }
        });

        tvCommitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) etSearchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //清除edittext 焦点
                vCustomView.setFocusable(true);
                vCustomView.setFocusableInTouchMode(true);
                vCustomView.requestFocus();
                vCustomView.requestFocusFromTouch();
                tvCommitBtn.setText(mCommit);
                tvCommitBtn.setVisibility(GONE);
                etSearchInput.getText().clear();
                etSearchInput.setGravity(Gravity.CENTER);
                if (mSearchListener != null) {
                    mSearchListener.onCancelClick();
                }
            }
        });

        etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String word = etSearchInput.getText().toString();
                    // Null or empty text shows a toast and does not notify the listener.
                    if (TextUtils.isEmpty(word)) {
                        Utils.makeToast(AlbevexContext.getInstance(), "搜索信息不能为空");
                    } else {
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) etSearchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        if (mSearchListener != null) {
                            mSearchListener.onCommitClick(word);
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the input's default editor
                // handling still runs after this.
                return false;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mSearchListener = listener;
    }

    public interface OnSearchClickListener {
        void onCommitClick(String word);

        void onCancelClick();
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

}
