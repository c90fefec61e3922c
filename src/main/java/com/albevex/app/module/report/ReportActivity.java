/*
 * Hosts the report screens and chooses which fragment to show from the report_type extra. The two
 * report types open a FragmentReport form, and the two pick types open a FragmentReportPickList.
 * Each fragment gets its id, its title and the same type copied into its arguments. The form
 * starts this activity again in a pick type; the pick list then calls saveContent, which returns
 * the chosen id to the form as PICK_OK.
 */
package com.albevex.app.module.report;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity {
    private FragmentManager mFragmentManager;
    public static final String REPORT_COMMENT_TYPE = "report_comment_type";
    public static final String REPORT_MESSAGE_TYPE = "report_message_type";
    public static final String REPORT_PICK_COMMENT_TYPE = "report_pick_comment_type";
    public static final String REPORT_PICK_MESSAGE_TYPE = "report_pick_message_type";
    public static final String REPORT_TYPE = "report_type";
    private String mFlaggableType;
    /**
     * Result code checked by FragmentReport.onActivityResult; a pick screen closed any other way
     * returns the activity's default result, not PICK_OK.
     */
    public static final int PICK_OK = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        init();
    }

    private void init() {
        mFragmentManager = getFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment mFragment = null;
        // The type decides the fragment and is also passed on, so the fragment knows which request
        // and labels to use.
        String type = getIntent().getStringExtra(REPORT_TYPE);

        switch (type) {
            case REPORT_COMMENT_TYPE:
                mFragment = new FragmentReport();
                Bundle bundle = new Bundle();
                // An id missing from the intent is passed on as 0.
                bundle.putInt(FragmentReport.REPORT_ID, getIntent().getIntExtra(FragmentReport.REPORT_ID, 0));
                bundle.putString(FragmentReport.REPORT_TITLE, getIntent().getStringExtra(FragmentReport.REPORT_TITLE));
                bundle.putString(REPORT_TYPE, type);
                mFragment.setArguments(bundle);
                break;
            case REPORT_MESSAGE_TYPE:
                mFragment = new FragmentReport();
                bundle = new Bundle();
                bundle.putInt(FragmentReport.REPORT_ID, getIntent().getIntExtra(FragmentReport.REPORT_ID, 0));
                bundle.putString(FragmentReport.REPORT_TITLE, getIntent().getStringExtra(FragmentReport.REPORT_TITLE));
                bundle.putString(REPORT_TYPE, type);
                mFragment.setArguments(bundle);
                break;
            case REPORT_PICK_COMMENT_TYPE:
                mFragment = new FragmentReportPickList();
                bundle = new Bundle();
                // Pick screens read the owner's id under the pick list key, which FragmentReport
                // fills from its own REPORT_ID.
                bundle.putInt(FragmentReportPickList.REPORT_PICK_LIST_SERVER_ID, getIntent().getIntExtra(FragmentReportPickList.REPORT_PICK_LIST_SERVER_ID, 0));
                bundle.putString(FragmentReportPickList.REPORT_PICK_LIST_TITLE, getIntent().getStringExtra(FragmentReportPickList.REPORT_PICK_LIST_TITLE));
                bundle.putString(REPORT_TYPE, type);
                mFragment.setArguments(bundle);
                break;
            case REPORT_PICK_MESSAGE_TYPE:
                mFragment = new FragmentReportPickList();
                bundle = new Bundle();
                bundle.putInt(FragmentReportPickList.REPORT_PICK_LIST_SERVER_ID, getIntent().getIntExtra(FragmentReportPickList.REPORT_PICK_LIST_SERVER_ID, 0));
                bundle.putString(FragmentReportPickList.REPORT_PICK_LIST_TITLE, getIntent().getStringExtra(FragmentReportPickList.REPORT_PICK_LIST_TITLE));
                bundle.putString(REPORT_TYPE, type);
                mFragment.setArguments(bundle);
                break;
        }

        // An unknown type adds no fragment, which leaves the content frame empty.
        if (mFragment != null) {
            ft.replace(R.id.content_frame, mFragment).commit();
        }
    }

    /**
     * Called by the Complete button in FragmentReportPickList. Finishing right after setResult
     * returns the intent to the screen that started this one for a result.
     */
    public void saveContent(Intent intent) {
        setResult(PICK_OK, intent);
        finish();
    }
}
