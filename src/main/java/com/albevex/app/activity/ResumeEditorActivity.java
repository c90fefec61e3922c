/*
 * Shows one text field filled from the launching intent and hands the edited text back to the
 * caller. onCreate reads a title string and the initial text from the intent. onPostCreate copies
 * that text into the field and then asks for the soft keyboard. Tapping the commit button returns
 * the field's content as a RESULT_OK result. The action bar's back button only calls finish(), so
 * no result is set on that path.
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

/**
 * Edit my resume profile
 */
public class ResumeEditorActivity extends NormalBaseActivity implements View.OnClickListener {

    /**
     * Key for the edited text in the result intent; callers must read this constant, not the
     * differently valued key of ResumeExpEditorActivity.
     */
    public static final String EDITOR_DATA = "data";

    private ActionBarCustomView abcvActionBar;

    private Button btnCommit;
    private EditText etEditorText;
    /**
     * Read as a String extra here and passed to setTitle(CharSequence).
     */
    public static final String TITLE_KEY = "title_id";
    public static final String LAYOUT_TYPE_KEY = "layout_type";
    public static final String STRING_DATA_KEY = "string_data";
    /**
     * Initial text from STRING_DATA_KEY, held until onPostCreate puts it into the field; null when
     * the extra is absent.
     */
    private String strData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_modify_resume_editor);
        Intent intent = getIntent();
        if(intent != null) {
            String titleId =  intent.getStringExtra(TITLE_KEY);
            // The title is applied only when the extra is present; otherwise the activity keeps
            // its default title.
            if(titleId !=null) {
                setTitle(titleId);
            }
            strData = intent.getStringExtra(STRING_DATA_KEY);
        }

        // These lookups must follow setContentView, because findViewById searches only the
        // inflated layout.
        btnCommit = (Button)findViewById(R.id.resume_commit_btn);
        etEditorText = (EditText)findViewById(R.id.resume_editor_text);
        btnCommit.setOnClickListener(this);
    }

    private void initActionBar() {
        abcvActionBar = this.getActionBarCustomView();
        abcvActionBar.setTitle("修改").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // A missing or empty initial text leaves the field as the layout defines it. Moving the
        // selection to the text length puts the cursor at the end, so typing appends.
        if(!TextUtils.isEmpty(strData)) {
            etEditorText.setText(strData);
            etEditorText.setSelection(etEditorText.getText().length());
        }

        // Focus and the keyboard request are posted to the field and run 600 ms later, not during
        // onPostCreate itself.
        etEditorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                etEditorText.requestFocus();
                InputMethodManager imm = (InputMethodManager) etEditorText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etEditorText,0);
            }
        },600);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Takes the field's current content as a String; if nothing was typed, this is an empty
        // string, not null.
        intent.putExtra(EDITOR_DATA,etEditorText.getEditableText().toString());

        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
