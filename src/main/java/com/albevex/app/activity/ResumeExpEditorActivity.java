/*
 * Offers a single text editor whose layout and title the caller picks through intent extras, and
 * returns the edited text as a RESULT_OK result on submit. onCreate reads an int title resource, a
 * layout selector and the initial text, then inflates one of two layouts before looking up the
 * views. onPostCreate fills the field and asks for the soft keyboard after a delay. The back
 * button only finishes, without setting a result.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.albevex.app.R;
import com.albevex.app.widget.ActionBarCustomView;

public class ResumeExpEditorActivity extends NormalBaseActivity implements View.OnClickListener {

    /**
     * Result key for the edited text; it differs from ResumeEditorActivity.EDITOR_DATA, so callers
     * must use this class's constant.
     */
    public static final String EDITOR_DATA = "editor_data";

    private ActionBarCustomView abcvActionBar;

    private Button submitBtn;
    private EditText etSingleLineEditor;
    /**
     * Unlike ResumeEditorActivity, this title extra is an int string-resource id, passed to
     * setTitle(int).
     */
    public static final String TITLE_KEY = "title_key";
    public static final String LAYOUT_TYPE_KEY = "layout_type_key";
    public static final String STRING_DATA_KEY = "string_data_key";
    /**
     * Initial editor text from STRING_DATA_KEY; null when absent, and copied into the field in
     * onPostCreate.
     */
    private String strData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 when there is no intent, which selects the default layout below.
        int layoutID = 0;
        Intent intent = getIntent();
        if (intent != null) {
            int titleId = intent.getIntExtra(TITLE_KEY, 0);
            // A missing title extra reads as 0, and 0 means "keep the default title".
            if (titleId != 0) {
                setTitle(titleId);
            }

            layoutID = intent.getIntExtra(LAYOUT_TYPE_KEY, 0);

            strData = intent.getStringExtra(STRING_DATA_KEY);
        }
        // With selector 0 the experience layout is used; any other value, such as 1, uses the
        // profile editor layout. Both layouts must contain resume_exp_editor_done_btn and
        // resume_exp_editor_text. Otherwise findViewById returns null and setOnClickListener
        // throws.
        if (layoutID == 0) {
            setContentView(R.layout.activity_resume_exp_editor);
        } else {
            setContentView(R.layout.activity_modify_profile_editor);

        }
        submitBtn = (Button) findViewById(R.id.resume_exp_editor_done_btn);
        etSingleLineEditor = (EditText) findViewById(R.id.resume_exp_editor_text);

        submitBtn.setOnClickListener(this);
        initActionBar();
    }

    private void initActionBar() {
        abcvActionBar = this.getActionBarCustomView();
        abcvActionBar.setTitle("修改经验").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A missing or empty initial text leaves the field untouched. Otherwise the cursor is
        // placed after the last character.
        if (!TextUtils.isEmpty(strData)) {
            etSingleLineEditor.setText(strData);
            etSingleLineEditor.setSelection(etSingleLineEditor.getText().length());
        }

        // The focus and keyboard request run 600 ms after onPostCreate, posted through the field
        // rather than called directly.
        etSingleLineEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                etSingleLineEditor.requestFocus();
                InputMethodManager imm = (InputMethodManager) etSingleLineEditor.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSingleLineEditor, 0);
            }
        }, 600);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Returns exactly what is in the field, including an empty string.
        intent.putExtra(EDITOR_DATA, etSingleLineEditor.getEditableText().toString());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
